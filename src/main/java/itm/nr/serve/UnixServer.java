/*
 * Unix form of the install prompt: resolves the chosen directory to its astaware subdirectory,
 * copies etc/Server.cfg and every file in temp there with /bin/cp, then points ServerProperties at
 * the copied config and derives its paths and URLs.
 */
package itm.nr.serve;

import itm.nr.util.ServerProperties;
import itm.nr.util.dirTree;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

public class UnixServer extends OSServer
{
    public UnixServer( String title, String tempdir)
    {
        super(title, tempdir);
    }
    
    
    @Override
    protected String getPath() throws IOException
    {
		try
		{   
		    CD_PATH_ =System.getProperty("user.dir");
		    String input = txt_.getText().trim();
		    // A missing directory is created one level deep and the typed text is used; an
		    // existing one goes through dirTree; either result gets /astaware/ appended, e.g.
		    // /tmp/nr becomes /tmp/nr/astaware/.
		    if( !dirTree.dir_exists(input))
	 	    {
			    createNetresults(input);
			    PATH_= input + "/astaware/";
	    	} 
		    else 
		    {
	   		    dtree_ =   new dirTree(input);
				PATH_ = dtree_.PATH + "/astaware/";
	   		}
		}
		catch(Exception ioe)
		{
		    System.exit(0);
		}
		return PATH_;
	}
	
	@Override
	protected void installAndUpdate() throws IOException
    {
	cfgFile_ =  PATH_ +"Server.cfg";
	// install takes its destination from getPath(), so the text field must still hold the same
	// directory for cfgFile_ to name the copied file.
	install(PATH_);
        ServerProperties.init( cfgFile_ );
        if( ServerProperties.isMultiCDVersion() )
        {
                ServerProperties.setCDPath( ServerProperties.getCDPath());
        }
        else
        {
                ServerProperties.setCDPath(getCDPathSingleCD() );
        }
        // Example: /tmp/nr/astaware/ has no backslash or colon, giving file:/tmp/nr/astaware/ and
        // file:/tmp/nr/astaware/noResults.html.
        PATH_  = PATH_.replace('\\','/');
        ServerProperties.setTempHTMLDirectory(PATH_);
        PATH_  = PATH_.replace(':','|');
        ServerProperties.setTempHTMLURL("file:"+PATH_ );
        ServerProperties.setNoResultURL ("file:"+PATH_  + "noResults.html" );

        ServerProperties.reload();

    }    


    @Override
    protected String className()
    {
	    return "UnixServer";
    }
    
    private String createNetresults(String s) throws IOException
    {
    	File f = new File(s);
		if( !f.exists())
			if( f.mkdir() )
				System.out.println(f.toString()+" created!");
		return f.toString();
    }

    private String getCDPathSingleCD()
    {
    	String tmp = System.getProperty("user.dir");
    	// Delimiters come back as tokens so the rebuilt path keeps its slashes;
    	// /home/u/astaware/bin stops at astaware, builds /home/u/ and returns /home/u, while a
    	// path without an astaware component is returned whole.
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

    private void install(String str)
    {
		Runtime r = Runtime.getRuntime();
		OS_VER_ = System.getProperty("os.name");
		try
		{
		    // Nothing is copied when os.name starts with Win.
		    if( !OS_VER_.startsWith("Win"))
		    {
			String tmp = System.getProperty("user.dir");
			StringBuffer sb = new StringBuffer(createNetresults(getPath()));
			String temp = sb.toString();		
			try
			{
			    Process p = r.exec("/bin/cp  "+ tmp+ File.separator+"etc"+File.separator+"Server.cfg "+temp );
			    p.waitFor();
		    
			    String[] s = listDir();
			    for( int i = 0; i < s.length; i++)
			    {	
							p = r.exec("/bin/cp  "+ tmp +File.separator+"temp"+File.separator+ s[i] +" "+ temp );
							p.waitFor();
							
							// Only each copy's error output is echoed; the chmod processes are
							// started without waiting.
							InputStream err = p.getErrorStream();
							int c;
							while( (c = err.read()) != -1)
								System.out.print((char)c);
							err.close();
							
							p = r.exec("/bin/chmod 777 "+temp+File.separator+ s[i] );
					}
							
					p = r.exec("/bin/chmod 644 "+ temp+File.separator+"Server.cfg" );
				}
				catch(Exception inex) { inex.printStackTrace(); }
				
			}
		}
		catch(Exception e) { e.printStackTrace(); }
    }

}
