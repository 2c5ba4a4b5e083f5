/*
 * Windows form of the install prompt: resolves the typed directory, copies etc/Server.cfg and
 * every file in temp into it with plain streams, then configures ServerProperties with
 * slash-separated paths and file:/ URLs.
 */
package itm.nr.serve;

import itm.nr.util.ServerProperties;
import itm.nr.util.dirTree;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

public class WinServer extends OSServer
{
   public WinServer( String title , String tempdir)
   {
	   super(title,tempdir);
   }

    
    @Override
    protected String getPath() throws IOException
    {
		try
		{   
		    CD_PATH_ =System.getProperty("user.dir");
		    String input = new String(txt_.getText().trim() );
		    
			// A bare drive such as D: or D:\ becomes D:\ with cdLetter_ D; anything else goes
			// through dirTree. Empty input makes nextToken throw, which exits.
			StringTokenizer st = new StringTokenizer(input, ":" );
			cdLetter_ = st.nextToken();
			boolean b = true;
			if( input.equals(cdLetter_ + ":") ) 
			{
				b = false;
				PATH_ = cdLetter_ + ":\\";
	    	} 
	    	if( input.equals(cdLetter_+ ":\\") )
		    {
		    	b = false;
		    	PATH_ = cdLetter_ + ":\\";
	    	}				
		    
		    if(b)
		    {
				dtree_ =   new dirTree(input);
				PATH_ = dtree_.PATH;
	    	}
		}
		catch(Exception ioe)
		{
		    System.exit(0);
		}
		return PATH_;
    }

    @Override
    protected void installAndUpdate()throws IOException
    {
		install( PATH_ );
        
        ServerProperties.init(PATH_+File.separator+"Server.cfg");
        if( ServerProperties.isMultiCDVersion() )
        {
    	    ServerProperties.setCDPath( ServerProperties.getCDPath());
        }                
        else
        {
    	    ServerProperties.setCDPath(getCDPathSingleCD());
        }
        
	// If PATH_ is C:\tmp\nr, the directory becomes C:/tmp/nr/ and the URL file:/C|/tmp/nr/, with
	// noResults.html under it.
	PATH_  = PATH_.replace('\\', '/');
	ServerProperties.setTempHTMLDirectory(PATH_+ '/');
	
	PATH_  = PATH_.replace(':','|');
	ServerProperties.setTempHTMLURL("file:/"+ PATH_ + '/');
	ServerProperties.setNoResultURL ("file:/"+ PATH_  + '/' + "noResults.html" );
	
	ServerProperties.reload();
    }    
    
    @Override
    protected String className()
    {
	    return "WinServer";
    }
	
	private String getCDPathSingleCD()
	{
		String tmp = System.getProperty("user.dir");
		// Keeps only the first component of the working directory, prefixed with a slash:
		// C:\apps\nr gives /C:.
		StringTokenizer st= new StringTokenizer(tmp, File.separator);

		tmp = "/" + st.nextToken();
		return tmp;
	}

	private void install(String str)
	{
		try
		{
			File file = new File( getPath() );
			// If the directory cannot be created, nothing is copied.
			if( !file.exists())
				if( !file.mkdir() )
						return;
				
			String tmp = System.getProperty("user.dir");
			copy( new File(tmp+File.separator+"etc"+File.separator+"Server.cfg") , new File(getPath()+File.separator+"Server.cfg")  );
			
			File tempDir = new File( tmp + File.separator + "temp" );
			File[] files = tempDir.listFiles();
			// listFiles returns null if temp is missing, which lands in the catch and prints the
			// trace.
			for( int i = 0; i < files.length; i++)
				copy( files[i], new File( getPath() + File.separator + files[i].getName()) );

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void copy(File file1, File file2)
	{
		try
		{
			FileInputStream input = new FileInputStream( file1 );
			FileOutputStream out = new FileOutputStream(file2);
	
			// The buffer is sized from available(); an empty file gives a zero-length buffer, read
			// returns 0 and the output file stays empty.
			byte[] in = new byte[input.available()];
			int byteRead = 0;    
			while( (byteRead = input.read( in)) > 0 )
			{
				out.write(in, 0, byteRead);
			}
			input.close();	
			out.flush();
			out.close();		
		} 
		catch (IOException io)
		{
			System.out.println("EXCEPTION RAISED");
	    	io.printStackTrace();
		}	    
	}
}
