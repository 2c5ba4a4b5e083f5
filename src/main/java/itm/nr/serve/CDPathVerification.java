/*
 * Lets the user confirm a CD path and then serves that CD over HTTP. With noDialog set, the
 * constructor goes straight to setCDPath. Otherwise it builds a frame showing the path: Continue
 * passes the shown path to setCDPath and closes the frame, while Exit or closing the window opens
 * a QuitDialog. setCDPath turns the path into the root to serve, retrying with an error dialog
 * when the path cannot be resolved, and starts an NRHTTPDeamon on the documents port with that
 * root.
 */
package itm.nr.serve;

import itm.nr.httpd.NRHTTPDeamon;
import itm.nr.util.Log;
import itm.nr.util.ServerPriorities;
import itm.nr.util.ServerProperties;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

public class CDPathVerification extends Frame {

	public CDPathVerification(String currentCDPath, boolean noDialog) {

    // In this mode no window components are built, so the frame stays empty and hidden.
    if(noDialog){
        setCDPath(currentCDPath);
        return;
    }

		setLayout(null);
		setSize(523, 305);
		setBackground(Color.lightGray);
		setVisible(true);

		label2.setText("Insert a CD into CD drive and press continue to proceed.");
		add(label2);
		label2.setFont(new Font("Dialog", Font.PLAIN, 16));
		label2.setBounds(72, 72, 468, 36);

		label3.setText("CD PATH");
		add(label3);
		label3.setFont(new Font("Dialog", Font.PLAIN, 14));
		label3.setBounds(72, 120, 72, 24);
		add(CDFieldLabel);
		CDFieldLabel.setBounds(168, 120, 221, 26);
		CDFieldLabel.setText(currentCDPath);

		continueButton.setLabel("Continue");
		add(continueButton);
		continueButton.setBackground(Color.lightGray);
		continueButton.setBounds(84, 216, 159, 27);

		exitButton.setLabel("Exit");
		add(exitButton);
		exitButton.setBackground(Color.lightGray);
		exitButton.setBounds(312, 216, 160, 25);
		setTitle("CD Path Verification");

		SymWin aSymWindow = new SymWin();
		this.addWindowListener(aSymWindow);

		SymAc lSymAction = new SymAc(this);
		continueButton.addActionListener(lSymAction);
		exitButton.addActionListener(lSymAction);
	}

	/**
	 * Resizes the frame and moves its components to account for the insets,
	 * once the peer has been created.
	 */
	public void addNotify() {
		// Record the size of the window prior to calling parents addNotify.
		Dimension d = getSize();

		// Insets are only known once the peer exists, so the size is read before this call and the
		// adjustment is made after it.
		super.addNotify();

		if (fComponentsAdjusted)
			return;

		// Adjust components according to the insets
		setSize(getInsets().left + getInsets().right + d.width, getInsets().top
				+ getInsets().bottom + d.height);
		// Components were placed in inner coordinates, so each is shifted by the left and top
		// insets; with left, right, top and bottom insets of 4, 4, 23 and 4, the 523 by 305 frame
		// grows to 531 by 332 and the label at 72,120 moves to 76,143.
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++) {
			Point p = components[i].getLocation();
			p.translate(getInsets().left, getInsets().top);
			components[i].setLocation(p);
		}
		fComponentsAdjusted = true;

	}

	/**
	 * Used for addNotify check.
	 */
	boolean fComponentsAdjusted = false;

	Label label1 = new Label();

	Label label2 = new Label();

	Label label3 = new Label();

	Label CDFieldLabel = new Label();

	Button continueButton = new Button();

	Button exitButton = new Button();

	class SymWin extends WindowAdapter {
		public void windowClosing(WindowEvent event) {
			Object object = event.getSource();
			if (object == CDPathVerification.this)
				CDPathVerification_WindowClosing(event);
		}
	}

	/**
	 * CDPathVerification WindowClosing event handler
	 * 
	 * @param event
	 *            java.awt.event.WindowEvent
	 */
	void CDPathVerification_WindowClosing(WindowEvent event) {
		CDPathVerification_WindowClosing_Interaction1(event);
	}

	class SymAc implements java.awt.event.ActionListener {

		Frame frame_;

		public SymAc(Frame frame) {
			frame_ = frame;
		}

		public void actionPerformed(java.awt.event.ActionEvent event) {
			Object object = event.getSource();
			if (object == exitButton)
				exitButton_ActionPerformed(event);
			// Both checks run on every event, but a source matches at most one button.
			if (object == continueButton) {
				setCDPath(CDFieldLabel.getText());

				// frame_ is the frame that created this listener, so Continue hides and releases
				// the whole window after the daemon has been started.
				frame_.setVisible(false);
				frame_.dispose();
			}
		}
	}

	/**
	 * CDPathVerification WindowClosing event handler member
	 * 
	 * @param event
	 *            java.awt.event.WindowEvent
	 */
	void CDPathVerification_WindowClosing_Interaction1(WindowEvent event) {
		try {
			// Display Dialog
			new QuitDialog(this, true).setVisible(true);
		} catch (Exception e) {
		}
	}

	/**
	 * CDPathVerification exit button action handler
	 * 
	 * @param event
	 *            java.awt.event.ActionEvent
	 */
	void exitButton_ActionPerformed(java.awt.event.ActionEvent event) {
		exitButton_ActionPerformed_Interaction1(event);
	}

	/**
	 * CDPathVerification exit button action handler member
	 * 
	 * @param event
	 *            java.awt.event.ActionEvent
	 */
	void exitButton_ActionPerformed_Interaction1(
			java.awt.event.ActionEvent event) {
		try {
			// Display Dialog
			new QuitDialog(this, true).setVisible(true);
		} catch (Exception e) {
		}
	}

	void initiate_CDErrorDialog() {
		try {
			// Display Dialog
			new CDErrorDialog(this, true).setVisible(true);
		} catch (Exception e) {
		}
	}

	void setCDPath(String CDPath) {
		// A child named by a single space is added so the canonical path ends in a separator and a
		// space, which the branches below cut off.
		File here = new File(CDPath, " ");
		String hereName = "";
		// Starting at two, the loop allows three resolution tries: failures at 2 and 1 each show
		// the CD error dialog and count down, and a failure at 0 exits the program.
		int attempts_read_cddrive = 2;
		do {
			try {
				hereName = here.getCanonicalPath();
				break;
			} catch (java.io.IOException ioe) {
				Log.log(DesktopServer.className(), ioe,
						"unable to get CD path");
				Log.toScreen(ioe + " unable to get canonical CD path");
				if (attempts_read_cddrive == 0) {
					System.exit(1);
				}
				// The dialog is modal, so the retry waits until the user has dismissed it.
				initiate_CDErrorDialog();
				attempts_read_cddrive--;
				continue;
			}
		} while (true);
		if (System.getProperty("os.name").startsWith("Win")) {
			// Keep only the drive part of the path on Windows.
			int index = hereName.indexOf(':');
			// For example, D:\ plus the trailing space becomes D:, the drive alone; a path without
			// a colon ends the program.
			if (index > -1)
				hereName = hereName.substring(0, index + 1);
			else {
				Log.toScreen(" Webroot not recognized!");
				System.exit(1);
			}
		} else if (!System.getProperty("os.name").startsWith("SunOS")
				&& !System.getProperty("os.name").startsWith("Solaris")) {
			// Remove the trailing slash and space from the path.
			int index = hereName.lastIndexOf(' ');
			// substring(0, index - 1) drops both the separator and the trailing space, so /cdrom/
			// plus the space becomes /cdrom.
			if (index > -1)
				hereName = hereName.substring(0, index - 1);
		} else
			hereName = CDPath;
		// SunOS and Solaris skip the trimming and serve the given CD path unchanged; every
		// platform then starts the documents daemon on the resulting root.
		new NRHTTPDeamon(ServerPriorities.NRHTTPDeamon, ServerProperties
				.getDocumentsHttpPort(), hereName);
		return;
	}
}
