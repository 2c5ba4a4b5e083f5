package itm.nr.util;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;

/**
 * Modal dialog, shown from the constructor, that blocks until OK is pressed or the window is
 * closed.
 */
public class FileCreationFailedDialog extends Dialog
{
	/**
     * File creation dialog message.  Has one button:  OK.
     * @param Frame dialog making me
     * @param String fileName
	 */
	public FileCreationFailedDialog(Frame f, String fileName)
	{
		super(f, true);
		setTitle("File Creation Failed");
		setLayout(new BorderLayout());
		setFont(new Font("Dialog", Font.BOLD, 12));
		setBackground(Color.lightGray);

		Panel labelPanel = new Panel();
		add("Center", labelPanel);
		labelPanel.add(new Label("Cannot create directory " + fileName +
			".  Perhaps the you do not have write permission or the disk is full." +
			"  Please choose again."));

		Panel buttonPanel = new Panel();
		add("South", buttonPanel);
		buttonPanel.add(new Button("OK"));

		pack();
		show();
	}

	/**
     * Process close events
     * @param Event current event
	 */
    public boolean handleEvent(Event e)
    {
        // Without this, closing the window with the title bar would leave the modal dialog open.
        if (e.id == Event.WINDOW_DESTROY)
		{
	        dispose();
            return true;
        }
        return super.handleEvent(e);
    }

	/**
	 * The user hit OK
	 * @param Event current event
	 * @param Object argument
	 */
	public boolean action(Event evt, Object arg)
	{
		// OK is the only button, so any button action closes the dialog.
		if (evt.target instanceof Button)
		{
			dispose();
			return true;
		}
		return false;
	}
}
