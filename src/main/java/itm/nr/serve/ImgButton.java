/*
 * A button that shows a loaded image and sizes itself to it: the constructor blocks until the
 * image is loaded, the first complete paint copies the image onto a filled back buffer, and later
 * paints draw that buffer at the same 10, 8 offset.
 */
package itm.nr.serve;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

class ImgButton extends Button {
	private Dimension dimension_;
	private Image image_;
	private Image backBuffer_;
	private Graphics backBufferG_;

	ImgButton(Image image) {
		super();
		setBackground(new Color(0, 100, 204));
		image_ = image;
		waitForImage(image_); // Wait for image to load
		// Padding is 10 on each side horizontally and 8 vertically, matching the draw offset, so a
		// 64 by 32 image gives an 84 by 48 button.
		dimension_ = new Dimension(image_.getWidth(this) + 20, image_
				.getHeight(this) + 16);
	}

	public void paint(Graphics g) {
		update(g);
	}

	public void update(Graphics g) {
		if (backBuffer_ == null) {
			// Build the back buffer once the image has been fully drawn.
			if (g.drawImage(image_, 10, 8, this)) {
				int w = image_.getWidth(this);
				int h = image_.getHeight(this);
				backBuffer_ = createImage(w, h);
				backBufferG_ = backBuffer_.getGraphics();
				backBufferG_.setColor(new Color(102, 153, 204));
				backBufferG_.fillRect(0, 0, w, h);
				backBufferG_.drawImage(image_, 0, 0, this);
			}
		} else {
			g.drawImage(backBuffer_, 10, 8, this);
		}
	}

	public Dimension getPreferredSize() {
		return dimension_;
	}

	public Dimension getMinimumSize() {
		return dimension_;
	}

	// The button always keeps the size of its image.
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, dimension_.width, dimension_.height);
	}

	private void waitForImage(Image im) {
		try {
			MediaTracker tracker = new MediaTracker(this);
			tracker.addImage(im, 0);
			tracker.waitForID(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
