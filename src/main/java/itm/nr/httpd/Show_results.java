package itm.nr.httpd;

import itm.nr.util.ServerProperties;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;

/* streams the file named in a results URL back to the user,
 * with '|' in the path taken as ':'. The file must lie in the results directory.
 */

public class Show_results {
	public static void show(String url, PrintStream out) throws IOException {
		 try {
		   String temp = url.substring(8);
		   String str=temp.replace('|',':');
		   
		   System.out.println("TEMP " + str);
		   File f = new File(str);
		   // only files inside the results directory are shown
		   String root = new File(ServerProperties.getTempHTMLDirectory()).getCanonicalPath() + File.separator;
		   if (!f.getCanonicalPath().startsWith(root))
			   throw new IOException("not in the results directory: " + str);
		   
		   FileInputStream  fin = new FileInputStream(f);
		DataInputStream din = new DataInputStream( fin );


		int c;
		 while ((c =fin.read()) > -1 ) { 
		    out.write(c);
		 }

		fin.close();
		din.close();
		out.close();
		 } catch (IOException ex) {
			ex.printStackTrace();
		}

	}
}
