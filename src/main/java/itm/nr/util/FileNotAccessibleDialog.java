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

public class FileNotAccessibleDialog extends Dialog
{
	/**
     * Unable-to-write dialog message.  Has one button:  OK.
     * @param Frame dialog making me
     * @param String fileName
	 */
	public FileNotAccessibleDialog(Frame f, String fileName)
	{
		super(f, true);
		setTitle("Unable To Write To Directory");
		setLayout(new BorderLayout());
		setFont(new Font("Dialog", Font.BOLD, 12));
		setBackground(Color.lightGray);

		Panel labelPanel = new Panel();
		add("Center", labelPanel);
		labelPanel.add(new Label("Cannot write to directory " + fileName +
			".  Perhaps you do not have write permission or the disk is full." +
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
		if (evt.target instanceof Button)
		{
			dispose();
			return true;
		}
		return false;
	}
}
