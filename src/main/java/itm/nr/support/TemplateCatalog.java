package itm.nr.support;

import itm.nr.util.PropertyFile;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
  * Class for producing defaultable templates
  * for formatting results for web display
  */
  
public class TemplateCatalog implements FormatConstants
{
	
	/**
	  * the available templates
	  */

  private static final PropertyFile templates = new PropertyFile();	
  
  
  static {
  	
  	// Runs once, when the class loads; a failed mkdir is not checked.
  	File htmlDir = new File(HTML_DIR);
  	
  	if (!htmlDir.exists())
  	{
  		htmlDir.mkdir();
  	}
  	  	
  	// Only these two default templates are registered.
  	templates.put("SIMPLE","simple.html");
  	templates.put("EXPANDED","expanded.html");
  	
  }

  /**
    * produce class name
    * @return the class name
    */
   
  private static String catalogName()
  {
  	return "FormatTemplateCatalog";
  }
  
  
  /**
  	* save the templates to the format list file in the given directory
  	*/
  
  public static void saveFormatList(String directory_) throws java.io.IOException
  {
  	// E.g. directory "conf" writes conf/Format.lst on Unix.
  	templates.save(directory_+File.separator+FORMAT_LIST_FILE,"");
  }
  
  /**
  	* list the available template files
  	*/
  
  public static Vector listTemplateFiles()
  {
  	Vector list = new Vector();
  	
  	File dir = new File(HTML_DIR);
  	
    // HTML must exist and be readable; otherwise list() returns null and the loop throws.
    String files[] = dir.list();
    
    for (int i = 0; i < files.length; i++) 
    {
      // Hidden names and subdirectories are skipped; bare file names are returned, without the
      // HTML prefix.
      if (files[i].startsWith(".")) 
      {
        continue;
      }
      
      File f = new File(HTML_DIR,files[i]);
      
      if (!f.isDirectory())
      	list.addElement(files[i]);
    }
    
  	return list;
  }

  public static PropertyFile getTemplates()
  {
  	// Returns the single shared table, so changes made by one caller are seen by all.
  	return templates;
  }

  public static boolean isNullTemplate(String nopeFile_)
  {
  	return NullTemplateList.getInstance().contains(nopeFile_);
  }  
}
