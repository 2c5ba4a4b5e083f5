/*
 * Same install flow as the Unix prompt, as a subclass of OSServer2, using DirectoryTree for
 * existing directories and ServerConfig for settings. It resolves the astaware subdirectory,
 * copies etc/Server.cfg and the files in temp there with /bin/cp, marks them 777, then sets the CD
 * path, temp HTML directory and file URLs before ServerConfig.reload().
 */
package itm.nr.serve;

import itm.nr.util.DirectoryTree;
import itm.nr.util.ServerConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

public class UnixServerImpl extends OSServer2
{
    public UnixServerImpl( String title, String tempdir)
    {
    	super(title, tempdir);
    }
    
    protected String className()
    {
		return "UnixServer";
    }
    
    private String createDirectory(String s) throws IOException
    {
    	File f = new File(s);
		if( !f.exists())
			if( f.mkdir() )
				System.out.println(new StringBuffer( f.toString()).append(" created!").toString());
		return f.toString();
    }

    private String getCDPathSingleCD()
    {
    	String tmp = System.getProperty("user.dir");
    	// Returns the working directory up to its astaware component without the trailing slash,
    	// e.g. /opt/astaware/bin gives /opt; a component merely containing astaware does not
    	// match.
    	StringTokenizer st= new StringTokenizer( tmp, "/" , true );
    	
    	boolean flag = true;
		StringBuffer str= new StringBuffer(""); 
		while(flag && st.hasMoreElements())
		{
		    String s = st.nextToken();
		    if( s.equals("astaware"))
		    {
		    	flag = false;
				break;
		    }
		    str.append( s );
		}
		String x = str.toString();
		if( x.endsWith("/"))
		    x = x.substring(0, x.length()-1);
		return x;
    }

    protected String getPath() throws IOException
    {
		try
		{   
		    CD_PATH_ =System.getProperty("user.dir");
		    String input = txt_.getText().trim();
		    // Existing directory: its DirectoryTree path plus /astaware/; otherwise the directory
		    // is created one level deep and the typed text gets /astaware/ appended.
		    if( DirectoryTree.dirExists(input))
		    {
		    	dtree_ =   new DirectoryTree(input);
		    	PATH_ = new StringBuffer(String.valueOf(dtree_.path)).append("/astaware/").toString();
	    	} 
	    	else 
	    	{
		    	
			    createDirectory(input);
			    PATH_= new StringBuffer( input).append("/astaware/").toString();
	   		}
		}
		catch(Exception ioe)
		{
	    	System.exit(0);
		}
		return PATH_;
	}

	private void install(String str)
    {
		Runtime r = Runtime.getRuntime();
		OS_VER_ = System.getProperty("os.name");
		try
		{
		    // Copies only when os.name does not start with Win; a null list from listDir fails at
		    // s.length and is caught and printed.
		    if( !OS_VER_.startsWith("Win"))
		    {
				String tmp = System.getProperty("user.dir");
				StringBuffer sb = new StringBuffer(createDirectory(getPath()));
				String temp = sb.toString();		
				try
				{
		    		Process p = 
		    				r.exec(
		    						new StringBuffer("/bin/cp  ")
		    						.append(tmp)
		    						.append(File.separator)
		    						.append("etc")
		    						.append(File.separator)
		    						.append("Server.cfg")
		    						.append(" ")
		    						.append(temp)
		    						.toString()
		    						);
	    		
	    			p.waitFor();
	    	    
	    			String[] s = listDir();
	    			for( int i = 0; i < s.length; i++)
	    			{	
						p = r.exec(
								new StringBuffer("/bin/cp  ")
								.append(tmp)
								.append(File.separator)
								.append("temp")
								.append(File.separator)
								.append(s[i])
								.append(" ")
								.append(temp )
								.toString()
								);
						p.waitFor();
						
						// Each copy's stderr is echoed after the copy finishes; the chmod commands
						// are not waited on.
						InputStream err = p.getErrorStream();
						int c;
						
						while( (c = err.read()) != -1)
							System.out.print((char)c);
						err.close();
						
						r.exec(
								new StringBuffer("/bin/chmod 777")
								.append(" ")
								.append(temp)
								.append(File.separator)
								.append(s[i])
								.toString()
								);
	        			}
				
	    			r.exec(
	    					new StringBuffer("/bin/chmod 777")
	    					.append(" ")
	    					.append(temp)
	    					.append(File.separator)
	    					.append("Server.cfg")
	    					.toString()
	    					);
				}
				catch(Exception e) { e.printStackTrace(); }
			}
		}
		catch(Exception e) { e.printStackTrace(); }
	}

	protected void installAndUpdate() throws IOException
    {
		// String.valueOf turns a null PATH_ into the text null, so getPath() must have run first.
		cfgFile_ = new StringBuffer(String.valueOf(PATH_)).append("Server.cfg").toString();
		install(PATH_);
        ServerConfig.init( cfgFile_);
        // Multi-CD setups write back the CD path ServerConfig already holds; single-CD ones take
        // it from the working directory.
        if( ServerConfig.multiCDVersion )
        {
            ServerConfig.setCDPath( ServerConfig.getCDPath());
        }
        else
        {
           	ServerConfig.setCDPath( getCDPathSingleCD());
        }
        
       	PATH_  = PATH_.replace('\\','/');
       	ServerConfig.setTempHTMLDirectory( PATH_ );
        // Colons become | for the file: URLs; e.g. /tmp/nr/astaware/ gives
        // file:/tmp/nr/astaware/noResults.html.
        PATH_  = PATH_.replace(':','|');
        ServerConfig.setTempHTMLURL( new StringBuffer("file:").append(PATH_).toString());
        ServerConfig.setNoResultURL ( new StringBuffer("file:").append(PATH_).append( "noResults.html" ).toString() );

        ServerConfig.reload();

    }    
}
