/*
 * Builds an AWT prompt asking for a directory to hold temporary files, and runs a
 * platform-specific install into it through the abstract getPath, installAndUpdate and className.
 * The constructor lays out the labels, text field and OK/Cancel buttons, then runs nrCheck at
 * once: with no Server.cfg under getPath() it installs, otherwise it reinstalls, and either way
 * go_ becomes true. Pressing OK repeats this for the typed directory after creating and checking
 * it. Path state sits in static fields shared by every instance and subclass.
 */
package itm.nr.serve;

import itm.nr.util.FileCreationFailedDialog;
import itm.nr.util.FileNotAccessibleDialog;
import itm.nr.util.FileNotDirectoryDialog;
import itm.nr.util.dirTree;

import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.io.File;
import java.io.IOException;

public abstract class OSServer extends Frame
{
    protected static String      OS_VER_;
    protected static String      CD_PATH_;
    protected static dirTree     dtree_;
    protected static String      cdLetter_;
    protected static String      PATH_;
    protected static boolean     go_;
    protected              String cfgFile_;
    Button                       ins_but;
    Button                       cancelButton;
    /**
     * Static so the subclasses' getPath() can read the typed directory; a second frame would
     * replace it.
     */
    static                 TextField  txt_;
    Label                       l_;
    String                      title_;

    public OSServer(String title, String tempdir)
    {
        super(title);
        cfgFile_ = "";
        GridBagConstraints cs = new GridBagConstraints ();
        GridBagLayout gridbag = new GridBagLayout ();
        setFont(new Font("Dialog", Font.BOLD, 12));
        this.setLayout(gridbag);
        this.setBackground(Color.lightGray);
        
        l_ = new Label("Please enter the directory to copy temporary files.");
        cs.gridx = 1;
        cs.gridy = 1;
        cs.gridwidth  = 4;
        cs.gridheight = 1;
        cs.weightx = 1.0;
        cs.weighty =0.0;
        cs.anchor = GridBagConstraints.NORTHWEST;
        cs.insets = new Insets (0, 30, 0, 0);  // top left bottom right
        gridbag.setConstraints(l_, cs);
        this.add(l_);
        
        l_ = new Label("Note: This installation will create the directory if it does not exist.");
        cs.gridx = 1;
        cs.gridy = 2;
        cs.gridwidth  = 4;
        cs.gridheight = 1;
        cs.weightx = 1.0;
        cs.weighty =0.0;
        cs.anchor = GridBagConstraints.NORTHWEST;
        cs.insets = new Insets (0, 30, 0, 0);  // top left bottom right
        gridbag.setConstraints(l_, cs);
        this.add(l_);

        // txt_ must exist before nrCheck() below, because getPath() in each subclass reads it.
        txt_ = new TextField(" ");
        txt_.setText(tempdir);
        cs.gridx = 1;
        cs.gridy = 3;
        cs.gridwidth  = 2;
        cs.gridheight = 1;
        cs.fill = GridBagConstraints.BOTH;
        cs.weightx = 1.0;
        cs.weighty =0.0;
        cs.anchor = GridBagConstraints.NORTHWEST;
        cs.insets = new Insets (20, 30, 0, 50);
        gridbag.setConstraints(txt_, cs);
        this.add(txt_);

        ins_but = new Button("OK");
        cs.gridx = 1;
        cs.gridy = 4;
        cs.gridwidth  = 1;
        cs.gridheight = 1;
        cs.fill = GridBagConstraints.BOTH;
        cs.weightx = 1.0;
        cs.weighty =0.0;
        cs.insets = new Insets (10, 30, 0, 50);
        gridbag.setConstraints(ins_but, cs);
        this.add(ins_but);
        
        cancelButton = new Button("Cancel");
        cs.gridx = 2;
        cs.gridy = 4;
        cs.gridwidth  = 1;
        cs.gridheight = 1;
        cs.fill = GridBagConstraints.BOTH;
        cs.weightx = 1.0;
        cs.weighty =0.0;     
        cs.insets = new Insets (10, 30, 0, 50);
        gridbag.setConstraints(cancelButton, cs);
        this.add(cancelButton);

        // The abstract methods run here, inside the superclass constructor, before the subclass
        // constructor body; the subclasses shown only touch static and OSServer fields.
        if (!nrCheck())
        {
    		try
    		{
    		    installAndUpdate();
    		}
            catch (IOException io)
            {
                io.printStackTrace();
            }
        }
    	else
    	{
    		reinstall();
    	}
    	// go_ is set even when installAndUpdate threw, since that exception is only printed, so
    	// waiting() then returns false.
    	go_ = true;
    }
    
	@Override
	public boolean handleEvent(Event e)
	{
	    if (e.id == e.WINDOW_DESTROY)
	    	exit();
	    return super.handleEvent(e);
	}

    public boolean nrCheck()
	{
		try
		{
		    String path = getPath();
		    // Installed means a Server.cfg sits directly inside the directory getPath() returns;
		    // any exception is printed and the method still returns true.
		    File f1 = new File(path+"/Server.cfg");
		    if( !f1.exists())
		    {   
				return false;
		    }
		    PATH_ = path;
		}
		catch(Exception e) { e.printStackTrace(); }
		return true;
	}
    
    @Override
    public boolean action(Event evt, Object arg)
    {
       // exit() ends the VM, so Cancel never reaches the Button branch below; every other Button
       // acts as OK.
       if (evt.target == cancelButton)
       {
	    	exit ();
       }
       if (evt.target instanceof Button)
       {
            try
            {
            		File dir = new File( txt_.getText().trim());
            		if( !dir.exists() )
            		{
            		    System.out.println("Directory "+ dir.toString()+" does not exist. creating ...");
            		    dir.mkdirs();
            		}
                	if( verifyPath())
                	{   	
				        if( !nrCheck() )
				        {
					    	System.out.println("Copying temp files on "+ getPath() +", please wait ...");
					    	// Not yet installed: copy files and configure, then close the prompt;
					    	// otherwise hide it and reinstall, which also ends in
					    	// installAndUpdate.
					    	installAndUpdate();
					    	dispose();
				        }
				    	else
				    	{
				    		hide();
				    		reinstall();
				    	}
					    go_ = true;
		            	return false;
		        }
		        else
		        {
		        	// Returning true marks the event handled and leaves the prompt open for
		        	// another directory.
		        	return true;
		        }
            }
            catch( Exception ex)
            {
				// Any failure here, including from installAndUpdate, ends the program; cfgFile_ is
				// still empty unless a subclass has set it.
				System.out.println( className() + " --> "+ ex );            	
				System.out.println("Please delete "+ cfgFile_ + " and reinstall.");
            	System.exit(0);
            }
        }
       	return false;
    }
    
    public boolean waiting()
    {
	    return !go_; 
    }
        
    public String configuration()
    {
	    return cfgFile_;
    }
    
    protected boolean verifyPath()
    {
    	boolean ret = true;
    	try 
    	{ 
    	    String dir = txt_.getText().trim();
		    File root = new File(dir);
		    // Checks in order that the directory can be created, is a directory and is writable;
		    // the first failure constructs its dialog and returns false.
		    if( !root.exists() )
		    {
				if( !root.mkdir() )
				{   
			    	new FileCreationFailedDialog(this, dir);
			    	ret = false;
				}
		    }
		    else
		    {
				if( !root.isDirectory() )
				{
					new FileNotDirectoryDialog(this, dir);
					ret = false;
				}
				else if( !root.canWrite() )
				{
		   		 	new FileNotAccessibleDialog(this, dir);
		    		ret = false;
				}   
    		}
    	}
    	catch(Exception ex)
    	{
			System.out.println("getPath() failed");
			System.exit(0);    		
    	}
    	return ret;
    }
	
	protected String[] listDir()
	{
		// Relative to the working directory; File.list returns null when temp is missing or not a
		// directory.
		File cur  = new File("temp");
		String[] file_list = cur.list();
		return file_list;
	}

	protected void reinstall()
	{
		try
		{
			// Runs the same installAndUpdate as a fresh install, so the files are copied again.
			System.out.println("Already installed, so starting NRServer.... ");
			installAndUpdate();
		}
		catch(Exception e) { e.printStackTrace(); }
	}
	protected void exit()
	{
		dispose();
		System.exit(0);
	}
	
	protected abstract String getPath() throws IOException;
	protected abstract void installAndUpdate() throws IOException;
	protected abstract String className();
}
