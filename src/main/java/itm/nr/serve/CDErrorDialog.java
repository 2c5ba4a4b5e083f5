package itm.nr.serve;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.Toolkit;

public class CDErrorDialog extends Dialog {

	/**
	 * Uses absolute positions with no layout manager, so bounds are set by hand and later shifted
	 * by the insets in addNotify.
	 */
	public CDErrorDialog(Frame parent, boolean modal) {
		super(parent, modal);
		frame = parent;
		setLayout(null);
		setSize(437, 135);

		setBackground(Color.lightGray);
		setVisible(false);

		// Each component's bounds are set after add, in the order the layout expects.
		okButton.setLabel(" OK ");
		add(okButton);
		okButton.setFont(new Font("Dialog", Font.BOLD, 12));
		okButton.setBounds(170, 80, 79, 22);

		label1.setFont(new Font("Dialog", Font.PLAIN, 12));
		label1.setAlignment(Label.CENTER);
		label1
				.setText("Please insert any CD-ROM in the CD-ROM drive and press OK.");
		add(label1);
		label1.setBounds(50, 33, 350, 23);
		setTitle("CD DRIVE ERROR");

		SymWindow aSymWindow = new SymWindow();
		this.addWindowListener(aSymWindow);

		SymAction lSymAction = new SymAction();
		okButton.addActionListener(lSymAction);
	}

	/**
	 * Resizes the dialog and moves its components to account for the insets,
	 * once the peer has been created.
	 */
	public void addNotify() {
		// Record the size of the window prior to calling parents addNotify.
		Dimension d = getSize();

		// Insets are only known once the peer exists, so the size is read before and adjusted
		// after this call.
		super.addNotify();

		// The flag keeps a second addNotify from growing the dialog and shifting the components
		// again.
		if (fComponentsAdjusted)
			return;

		// Adjust components according to the insets
		setSize(getInsets().left + getInsets().right + d.width, getInsets().top
				+ getInsets().bottom + d.height);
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

	/**
	 * Construct a named instance of this Dialog.
	 * 
	 * @param parent
	 *            Dialog's parent Frame
	 * @param title
	 *            Dialog title
	 * @param modal
	 *            Dialog modal behavior flag
	 */
	public CDErrorDialog(Frame parent, String title, boolean modal) {
		this(parent, modal);

		setTitle(title);
	}

	/**
	 * Shows or hides the component depending on the value of parameter b.
	 * 
	 * @param b
	 *            if true, show the component; otherwise, hide the component.
	 * @see java.awt.Component#isVisible
	 */
	public void setVisible(boolean b) {
		// Showing always moves the dialog to a fixed screen position and beeps; hiding does
		// neither.
		if (b) {
			setLocation(200, 300);
			Toolkit.getDefaultToolkit().beep();
		}
		super.setVisible(b);
	}

	Frame frame = null;

	Button okButton = new Button();

	Label label1 = new Label();

	class SymWindow extends java.awt.event.WindowAdapter {
		public void windowClosing(java.awt.event.WindowEvent event) {
			Object object = event.getSource();
			// Closing the window and pressing OK both just dispose of the dialog.
			if (object == CDErrorDialog.this)
				CDErrorDialog_WindowClosing(event);
		}
	}

	/**
	 * CDErrorDialog WindowClosing event handler
	 * 
	 * @param event
	 *            java.awt.event.WindowEvent
	 */
	void CDErrorDialog_WindowClosing(java.awt.event.WindowEvent event) {
		CDErrorDialog_WindowClosing_Interaction1(event);
	}

	/**
	 * CDErrorDialog WindowClosing event handler member
	 * 
	 * @param event
	 *            java.awt.event.WindowEvent
	 */
	void CDErrorDialog_WindowClosing_Interaction1(
			java.awt.event.WindowEvent event) {
		try {
			// Hide Dialog
			dispose();
		} catch (Exception e) {
		}
	}

	class SymAction implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent event) {
			Object object = event.getSource();
			if (object == okButton)
				okButton_ActionPerformed(event);
		}
	}

	void okButton_ActionPerformed(java.awt.event.ActionEvent event) {
		okButton_ActionPerformed_Interaction1(event);
	}

	void okButton_ActionPerformed_Interaction1(java.awt.event.ActionEvent event) {
		try {
			// Hide Dialog
			dispose();
		} catch (Exception e) {
		}
	}
}
