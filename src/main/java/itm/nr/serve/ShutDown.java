package itm.nr.serve;

import itm.nr.util.ServerProperties;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

/**
 * Shows a stop button using stop.gif from the temp HTML directory; clicking it closes the window
 * and calls NRServer.shutdown, which waits four seconds and exits the VM.
 */
public class ShutDown extends Frame implements Runnable
{
	private ImgButton cvs_;
    public ShutDown(String title)
    {
        super(title);
        this.setLayout( new BorderLayout(100,100) );
        this.setResizable(false);
        Font f = new Font( "Dialog", Font.BOLD, 16 );
        setFont(f);
		try
		{
		    String gif_file = ServerProperties.getTempHTMLDirectory()+ File.separator + "stop.gif";
		    Image img = this.getToolkit().getImage(gif_file );
		    cvs_ = new ImgButton(img);
		    cvs_ .addActionListener( new ActionListener()
			{
			    public void actionPerformed( ActionEvent evt )
			    {
			    	ShutDown.this.dispose();
			    	NRServer.shutdown();
				}
		    } );
		    this.add(cvs_); 
		    // The window is packed and shown on a separate thread started here; if building the
		    // button throws, no thread starts and nothing is shown.
		    new Thread(this).start();
		}
		catch(Exception mal)
		{ 
			mal.printStackTrace(); 
		}    
    }
    public void run()
    {
    	this.pack();
    	this.show(); 
    }
}
