/*
 * Builds a fixed-layout confirmation dialog with a centred label and two buttons. One SymAction
 * listener serves both buttons and tells them apart by event source. Yes calls System.exit(0); No
 * disposes the dialog, and closing the window also just disposes it.
 */
package itm.nr.serve;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;

/**
 * Asks whether to quit: Yes ends the program, No or closing the window goes back.
 */
public class QuitDialog extends Dialog {

	public QuitDialog(Frame parent, boolean modal) {
		super(parent, modal);
		// With a null layout, each setBounds call places its component; a layout manager would
		// override those bounds.
		setLayout(null);
		setSize(337, 135);
		setBackground(Color.lightGray);
		setTitle("Quit");

		label1.setFont(new Font("Dialog", Font.PLAIN, 12));
		label1.setAlignment(Label.CENTER);
		label1.setText("Do you really want to quit?");
		add(label1);
		label1.setBounds(50, 33, 240, 23);

		yesButton.setLabel(" Yes ");
		add(yesButton);
		yesButton.setFont(new Font("Dialog", Font.BOLD, 12));
		yesButton.setBounds(80, 80, 79, 22);

		noButton.setLabel(" No ");
		add(noButton);
		noButton.setFont(new Font("Dialog", Font.BOLD, 12));
		noButton.setBounds(180, 80, 79, 22);

		addWindowListener(new SymWindow());
		SymAction lSymAction = new SymAction();
		yesButton.addActionListener(lSymAction);
		noButton.addActionListener(lSymAction);
	}

	Button yesButton = new Button();

	Button noButton = new Button();

	Label label1 = new Label();

	class SymWindow extends java.awt.event.WindowAdapter {
		public void windowClosing(java.awt.event.WindowEvent event) {
			dispose();
		}
	}

	class SymAction implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent event) {
			// The source is compared by reference with yesButton. System.exit does not return, so
			// the dispose below runs only for No.
			if (event.getSource() == yesButton)
				System.exit(0);
			dispose();
		}
	}
}
