/*
 * Turns a raw search-result file into HTML pages on disk. getPage first counts the lines before
 * the terminator line. With none, it writes a no-results page; otherwise it divides the count by
 * five, since each record spans five lines (URL, frequency, size, title, contents). It then hands
 * off to generateText for paged text listings or to generateGraph for one page whose applet
 * parameters carry each record's frequency and URL. Output files are named from a caller-given
 * prefix plus a three-digit page number and .htm, and pages can be wrapped in a user template
 * split at a marker line. The methods pass work through instance fields such as statusRawData,
 * templateFile and buffer, so getPage must run before the generators, and one instance cannot
 * serve overlapping calls.
 */
package itm.nr.search;

import itm.nr.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

/**
 * Page generators keep their record count, file names, template path and the text being written in
 * instance fields that outlive a call. generateText resets oneFileName, currentFilename and
 * currentTable at entry. graphicFilename, currentButton, previousButton and the rawDataLine fields
 * keep values from earlier calls.
 */
public
class HTMLResults
{

// global variables
 long  statusRawData;




/**
 * Reading loops stop when a line they check equals this text. In generateGraph the last three
 * lines of each record are read without this check.
 */
private static final String    SEARCH_TERMINATOR  = "search terminator";

/**
 * Written as the applet CodeBase by generateGraph when the code-base argument is the very String
 * object of the literal "default"; its text is identical to that literal.
 */
private static final String    TypeCodeBase  = "default";


/**
 * rawDataEmpty writes the HTML_HEADER_EMPTY strings and HTML_END_SECTION one after another, in the
 * order FIRST, MIDDLE, LAST, LAST2, END, to build the built-in no-results page.
 */
private static final String HTML_HEADER_EMPTY_FIRST  =
	"\n<html><head><title>No Search Result</title></head>";
  
private static final String HTML_HEADER_EMPTY_MIDDLE  =
	"\n<body><h1><img src=\"innotchg.gif\"align=\"center\"hspace=\"30\">No Search Results";
  
private static final String HTML_HEADER_EMPTY_LAST  =
	"<h2>This server contains no documents matching your request.</h2>";	
  
private static final String HTML_HEADER_EMPTY_LAST2  =
	"\n<P><I><SUB>\n(In rare cases, this may indicate that your request has exceeded a database limit)\n</SUB></I><P>";

private static final String HTML_END_SECTION  =
	"\n</body></html>";

/**
 * Built-in text header: generateText writes TEXT1, a newline, TEXT2, the background image path,
 * TEXT3, the logo path and TEXT4. TEXT2 and TEXT3 therefore each end inside an open attribute
 * value that the path completes.
 */
private static final String HTML_HEADER_SECT_TEXT1  =   "\n<html><head><title>Search Results</title></head>";

private static final String HTML_HEADER_SECT_TEXT2  =   "\n<BODY BGCOLOR=\"FFFFFF\" BACKGROUND=\"";	
private static final String HTML_HEADER_SECT_TEXT3  =   "\"> \n<h3><font size=4>Thank you for choosing SampleSearch by SampleSoft!\n<table border=4><td>\n<IMG SRC=\"";
private static final String HTML_HEADER_SECT_TEXT4  =   "\" ALT=\"Search Results\" WIDTH=\"600\" HEIGHT=\"55\">\n<BR><small><em><HR WIDTH=600><center>\nCopyright: 1996-97 <b> SampleSoft Ltd, \n</b> Sampletown, Sampleland.  <b>  Tel: (555) 010 0199 <b>\n<HR WIDTH=600></center></em></td></table>";

/**
 * Written once per page after the page number and any previous link, before the first record.
 */
private static final String HTML_RULER  =
	"\n<hr>";

private static final String HTML_PAGE_NUMBER_SECTION  =
	"\n<h3>Current page:  ";

/**
 * A record link is SECTION_1, the escaped URL, SECTION_2, the escaped title and SECTION_3, so the
 * anchor text is the title.
 */
private static final String HTML_DISPLAY_URL_SECTION_1  =
	"\n<dt><p><a href= \"";
private static final String HTML_DISPLAY_URL_SECTION_2  =
	"\">\n<strong>";
private static final String HTML_DISPLAY_URL_SECTION_3  =
	"</strong></a></dt>";
    
/**
 * Previous link: ACTION, the previous page's file name, ACTION_CLOSE and a newline, then SUMIT
 * with the image and the closing anchor.
 */
private static final String HTML_PREVIOUS_SECTION_ACTION  =
	"\n<p><a href=\"";
private static final String HTML_PREVIOUS_SECTION_ACTION_CLOSE  =
	"\"><font color=red>\n";
private static final String HTML_PREVIOUS_SECTION_SUMIT   =
      "<IMG SRC=\"prev.gif\" ALT=\" Previous page \" ALIGN=\"top\" WIDTH=100 HEIGHT=26 BORDER=0>\n</font></a>";
	
/**
 * Next link: HTML_NEXT_SECTION, a file name built from the base name and the padded page number,
 * then HTML_NEXT_SECTION_SUMIT, after which generateText appends <HR>.
 */
private static final String HTML_NEXT_SECTION  =
	"\n<center><a href= \"";   
private static final String HTML_NEXT_SECTION_SUMIT   =
	"\">\n<font color=red><IMG SRC=\"next.gif\" ALT=\" Next page \"  ALIGN=\"top\" WIDTH=100 HEIGHT=26 BORDER=0></font></a></center>";

/**
 * Graph header, written only when no template file exists: GRAPH1_1, the background path,
 * GRAPH1_2, the logo path, then GRAPH1_3, which opens the table cell the applet sits in.
 */
private static final String HTML_HEADER_SECT_GRAPH1_1  =
	"\n<html><head><title>Frequency Distribution</title></head><body>\n"
	+ "\n<BODY BGCOLOR=\"FFFFFF\" BACKGROUND=\"";
private static final String HTML_HEADER_SECT_GRAPH1_2  =
	"\"> \n<h5><font size=4>Thank you for choosing SampleSearch by SampleSoft! \n<table border=4><td>\n<IMG SRC=\"";

private static final String HTML_HEADER_SECT_GRAPH1_3  =
	"\"  ALT=\"Search Results\" WIDTH=\"600\" HEIGHT=\"55\">\n<BR><small><em><center><font size = -1>\nCopyright; 1996-97 <b> SampleSoft Ltd,  \n</b> Sampletown, Sampleland.  <b>  Tel: (555) 010 0199 <b> \n</center></em></td></table> \n\n<h3><table border=4><td>\n";
/**
 * The code base text goes between SECTION1_2 and SECTION1_3; SECTION1_3 closes that attribute and
 * sets the applet size.
 */
private static final String HTML_HEADER_SECTION1_2  =
	"\n<APPLET PARAM CodeBase=\"";

private static final String HTML_HEADER_SECTION1_3  =
	"\n\" CODE=\"Histogram.class\" WIDTH=480 HEIGHT=420>\n"; 

/**
 * Closing tags for a graph page whose template had no applet marker line, or when there is no
 * template at all.
 */
private static final String HTML_END_SECTION1  =
	"\n</APPLET></td></table>"; 

private static final String HTML_END_SECTION1_0  =
	"\n</body></html>";

/**
 * Appended after the next link in the footer that generateText writes when there is no template.
 */
private static final String HTML_NEXT_SECTION_SUMIT_TEMPLATE =   "</body></html>";

/**
 * The four trailing spaces are a placeholder; generateGraph later seeks back and overwrites them
 * with the record count and the closing quote and bracket.
 */
private static final String HTML1_LINE1_BEGIN  =
	"\n<PARAM NAME=\"count\"VALUE=\"    ";
private static final String HTML1_LINE_END  =
	"\">\n";
private static final String HTML1_LINE_END0  =
	"\n";	
/**
 * A frequency parameter is LINE2_BEGIN, the record number, MIDDLE1, MIDDLE, the escaped value and
 * LINE_END. For example, record 3 with frequency 17 gives <PARAM NAME="freq_3"VALUE="17">. URL
 * parameters use LINE3_BEGIN in the same way.
 */
private static final String HTML1_LINE2_BEGIN  =
	"\n<PARAM NAME=\"freq_";
private static final String HTML1_LINE_MIDDLE  =
	"VALUE=\"";
private static final String HTML1_LINE_MIDDLE1  =
        "\"";
private static final String HTML1_LINE3_BEGIN  =
	"\n<PARAM NAME=\"URL_";


//--- Text for templates
private static final String NR_APPLET_PARAM = "<!NR_APPLET_PARAM>";
/**
 * Marker lines are compared after trimming, ignoring case. In a text template, an NR_SIMPLE or
 * NR_EXPANDED line splits the header from the footer; generateGraph treats an NR_APPLET_PARAM line
 * the same way. The marker line itself is never copied.
 */
private static final String NR_EXPANDED     = "<!NR_EXPANDED>";
private static final String NR_SIMPLE       = "<!NR_SIMPLE>";

 /**
  * Writes the page files as side effects and returns localFirstPage unchanged, except that it
  * becomes false when the record count is at most localHitsPP or the format is graph. For example,
  * 12 data lines make 2 records, so with 10 per page the result is false; 60 lines (12 records)
  * with localFirstPage true give true. The comparison uses the caller's page size, not the
  * enlarged size generateText may choose.
  */
 public
  boolean getPage( String  localFileName
	   , String  localFrmResults
	   , String  localHtmlTemplate
	   , String  localPrefixFile
	   , long    localHitsPP
	   , String  localCodeBase
	   , String  localNoResTmplFile
	   , String  localTrueVolume
       , boolean localFirstPage 
       ) throws IOException
  { 
    //  --- Check the raw data file -----
    
     statusRawData = rawDataEmpty( localFileName
                                 , localPrefixFile
                                 , localNoResTmplFile
				);
    //  --- Form HTML pages ------
     statusRawData /= 5L;
     // statusRawData now counts records, five lines each, with any remainder dropped: 12 lines
     // give 2. The raw format zeroes it, so no pages are generated and, for any non-negative page
     // size, false is returned.
     if( localFrmResults.equalsIgnoreCase("raw")){
         statusRawData = 0;
        }
    try{
        // One to four data lines also give zero records here, so nothing is generated, yet
        // rawDataEmpty wrote no empty-result page for them either.
        if(statusRawData>0L){
            // The generators read the template path from the templateFile field, not a parameter,
            // so it must be set first; rawDataEmpty may have left the no-results template path
            // there.
            templateFile = localHtmlTemplate;
            // Simple, expanded and any unrecognised format all go to generateText, the last being
            // forced to simple; only graph goes to generateGraph.
            if( localFrmResults.equalsIgnoreCase("simple")){
                generateText( localFileName
                                , localFrmResults
                                , localHtmlTemplate
                                , localPrefixFile
                                , localHitsPP 
                                , localTrueVolume
                                , localFirstPage);
            }
            else{
                if( localFrmResults.equalsIgnoreCase("expanded")){
                    generateText( localFileName
                                , localFrmResults
                                , localHtmlTemplate
                                , localPrefixFile
                                , localHitsPP 
                                , localTrueVolume
                                , localFirstPage);
                }
                else{
                    if( localFrmResults.equalsIgnoreCase("graph")){
                        generateGraph( localFileName
                                     , localFrmResults
                                     , localHtmlTemplate
                                     , localPrefixFile
                                     , localHitsPP
                                     , localCodeBase
                                     , localTrueVolume);
                    }else{
                        /*else simple text */
                        generateText( localFileName
                                        , "simple"
                                        , localHtmlTemplate
                                        , localPrefixFile
                                        , localHitsPP  
                                        , localTrueVolume
                                        , localFirstPage);
                    }
                }
            }
        }// end if 
    }catch(IOException e_io){
        // The error is logged and rethrown, so a flag is returned only when generation succeeded.
        Log.log( toString()
             , "HTMLResults--getPage. --Error page's generate: "+e_io
             , 1);
        throw e_io;
    }   
    if(statusRawData<=localHitsPP){ 
        localFirstPage = false;
    }
    if(localFrmResults.equalsIgnoreCase("graph")){ 
            localFirstPage = false;
    }
    return localFirstPage ;
  }



 // to fill volume name correctly
 public static String verifyVolume( String   pathFile
			       , String   newVolume
			       ) 
  {
    if(null==newVolume ){
      return pathFile;
    }
    if( newVolume.length() == 0 ){
      return pathFile;
    }
    String protocol = "file:///";
    if( ! pathFile.regionMatches( true, 0, protocol, 0, protocol.length()) ){
      return pathFile;
    }
    return protocol+newVolume+pathFile.substring(protocol.length());
  }


 /**
  * Replaces &, <, >, the double quote and the single quote with entities, so record text can sit
  * in element content and in quoted attribute values; a&b<c becomes a&amp;b&lt;c. A null argument
  * throws NullPointerException.
  */
 private static String escapeHtml( String text )
  {
    StringBuffer out = new StringBuffer( text.length() );
    for( int i = 0; i < text.length(); i++ ){
      char c = text.charAt( i );
      switch( c ){
        case '&':  out.append( "&amp;" );  break;
        case '<':  out.append( "&lt;" );   break;
        case '>':  out.append( "&gt;" );   break;
        case '"':  out.append( "&quot;" ); break;
        case '\'': out.append( "&#39;" );  break;
        default:   out.append( c );
      }
    }
    return out.toString();
  }

 /**
  * Drops the first startText characters: removeText(5, "abcdefg") gives "fg". A start past the
  * end, or a negative one, is swallowed and the text returned whole, so removeText(5, "abc") gives
  * "abc". A text exactly startText long gives an empty string.
  */
 public static String removeText ( int    startText
			         , String existText
			         )
  {
    String newText = existText;
    try{
      newText = existText.substring(startText);
    }catch( StringIndexOutOfBoundsException e_soob ){}
    return newText;
  }

/**
 * Looks fStyle up in a whitespace-separated table file: the first line whose first token equals
 * fStyle, ignoring case, supplies the result as its second token. A matching line with one token,
 * no match or a read error all give an empty string; a read error is also logged.
 */
private String matchFormat( String  table
					 , String  fStyle )
  {
  String aLine = "";
   try{
    RandomAccessFile dataIn = new RandomAccessFile( table, "r" );
  
    while( ( aLine = dataIn.readLine() ) != null )
    { 
        StringTokenizer st = new StringTokenizer( aLine );
        // Blank lines are skipped so nextToken below never runs on an empty tokenizer.
        if( st.countTokens() == 0 ) continue; 
        if( fStyle.equalsIgnoreCase( st.nextToken() ) )
	    {
            dataIn.close();
            if( st.hasMoreTokens() )return  st.nextToken();
            break;
        }
    }
    dataIn.close();
    return "";
   }catch( IOException e_io ){
       Log.log( toString()
             , "HTMLResults--matchFormat. --Error of readLine: "+e_io
             , 1);
    return "";
   }

  }



 /**
  * Counts data lines up to the terminator or end of file, and returns that count when it is
  * positive. With no lines, it writes prefix_000.htm and returns 0. The no-results template is
  * copied if the file exists, and the built-in page follows when the template gave at most one
  * line. Open and write failures outside the template copy are logged and rethrown.
  */
 private int rawDataEmpty( String  fileNameE
			, String  htmlPrefixFileE
		  , String  noResTmplFileE
			)
  throws IOException
  {
    String currentFilenameE = "";
    int numberRecordsLine = 0;
    int transferLines = 0;


    try{
      DataInputStream dataIn =
        new DataInputStream( 
	    new BufferedInputStream( 
            new FileInputStream( fileNameE )));
        numberRecordsLine = 0;
        // rawDataLine is the shared field. The count excludes the terminator, so a file holding
        // only the terminator counts as empty.
        while( ( rawDataLine = dataIn.readLine() ) != null &&
		!rawDataLine.equals(SEARCH_TERMINATOR )) numberRecordsLine++;
        if( numberRecordsLine > 0 ) 
        {
            dataIn.close();
            return  numberRecordsLine; 
         }
         
      currentFilenameE = htmlPrefixFileE;
     // request base on raw file with no records
      currentFilenameE = currentFilenameE +"_000.htm";
      // The empty-result page takes the fixed suffix _000.htm, the same name the first text or
      // graph page uses.
      DataOutputStream  htmlPage = new DataOutputStream( new FileOutputStream( currentFilenameE ));
      rawDataLine = "";

      // read user template
      templateFile = noResTmplFileE;
      File inpTemplateFile = new File( templateFile ); 
    DataInputStream  dataInCustom = null; 
        boolean dataEntryTempalte = false;
    // templateFile keeps pointing at the no-results template; getPage only generates pages, after
    // resetting it, when records exist.
    if(inpTemplateFile.exists()) {
            if(null!=inpTemplateFile){
                inpTemplateFile = null;
            }
	    dataInCustom = new DataInputStream( new FileInputStream( templateFile ));
            dataEntryTempalte = true;
            // readLine strips line endings and writeBytes adds none, so the copied template lines
            // run together without separators. A failed write is logged and copying goes on.
            while(dataEntryTempalte&&((rawDataLine = dataInCustom.readLine()) != null) ){
                StringBuffer modifiedLine = new StringBuffer( rawDataLine );
                try{
                    htmlPage.writeBytes( modifiedLine.toString());
                }catch(IOException e_io){
                    Log.log( toString()
                     , "HTMLResults--rawDataEmpty. --Writing on htmlPage: "+e_io
                     , 1);
                }
                transferLines++;
            }
        
    }
        if(dataEntryTempalte){
            dataInCustom.close();
        }

        // A missing template leaves transferLines at 0 and a one-line template leaves it at 1; in
        // both cases the built-in page is written, after that one line if there was one.
        if(transferLines<=1){
            try{
                StringBuffer modifiedLine1 = new StringBuffer( HTML_HEADER_EMPTY_FIRST );
                htmlPage.writeBytes( modifiedLine1.toString());

                StringBuffer modifiedLine2 = new StringBuffer( HTML_HEADER_EMPTY_MIDDLE );
                htmlPage.writeBytes( modifiedLine2.toString());

                StringBuffer modifiedLine3 = new StringBuffer( HTML_HEADER_EMPTY_LAST );
                htmlPage.writeBytes( modifiedLine3.toString() );

                StringBuffer modifiedLine5 = new StringBuffer( HTML_HEADER_EMPTY_LAST2 );
                htmlPage.writeBytes( modifiedLine5.toString() );

                StringBuffer modifiedLine4 = new StringBuffer( HTML_END_SECTION );
                htmlPage.writeBytes( modifiedLine4.toString() );
            }catch( IOException e_io){
                Log.log( toString()
                , "HTMLResults--rawDataEmpty. --Error htmlPage-writeBytes: "+e_io
                , 1);
                throw e_io;
            }
        }
        
      // On the empty path all three streams are closed here; the counting path closed dataIn
      // before returning.
      if( null != dataIn )dataIn.close(); 
        if(null != htmlPage) htmlPage.close();  
            if(null != dataInCustom) dataInCustom.close(); 
			}catch( IOException e_io){ 
      Log.log( toString()
             , "HTMLResults--rawDataEmpty. --Error dataIn-readLine: "+e_io
             , 1);
      throw e_io;
			}
	    
    return  0;  
  }



 // Generate HTML files
 private void generateText( String  fileNameT
	      	      , String  frmResultsT
                  , String  htmlTemplateT
	              , String  htmlPrefixFileT
	              , long    hitsPerPageT
                  , String  localTrueVolume
                  , boolean FirstPage )
	throws IOException
  {
    // When FirstPage is true, writes one results page to prefix_000.htm. Otherwise it skips the
    // first page's records and writes the rest, one file per page from prefix_001.htm, until the
    // terminator. Each page has a header (the template up to its marker line, or the built-in
    // header), a page number, a previous link after the first page, a ruler, up to hitsPerPageT
    // records and a footer with a next link.
    String currentFilenameE = "";
    String strPageNum = "";
    String strPageNext = "";
    String rawData_SIZE_New = "";
    String pathBack ="";
    String pathAlogo = "";
    String newLineAfterAnyPage = "";
    String finalData = "";

    char ch = ' ';
    int pageNumber = 0;
    int stopGeneratingPages = 0;
    int pageOpen = 0;
    int continueRead = 0;
    int j = 0;
    int k = 0;
    int l =0;
    int p = htmlPrefixFileT.length( );
    int numberCicles = 0;
    long kk = 0L;
    long maximDataOnPage = 0L;
    long parityDataOnPage = 0L;
    long reversDocumentsRaw = 0L;
    long totalDocumentPerPage = 0L;
    boolean WriteNextPage = true;
    boolean nextButton = false;
    boolean nextFirstButton = false;
    boolean isReadAlreadyUrl = false;
    boolean integerDevide = false;
    boolean moreLines = true;
    oneFileName = "";
    currentFilename = "";
    currentTable = "";

   // ---- define the name of the file --------
      for( int i = 0; i < p; i++ )
         {
          // Counts the slashes before any newline, so the loop below can keep what follows the
          // last one.
          ch = htmlPrefixFileT.charAt( i );
          if( ch == '/')j++;
          if( ch == '\n')break;
         }
      if( j != 0 )
         {
          for( l = 0; l < p; l++ )
            {
             // oneFileName becomes the prefix after its last slash, so /out/run/res gives res.
             // Links between pages are therefore relative, while files are written under the full
             // prefix. A prefix without slashes is used whole.
             if( k == j )
             {
              ch = htmlPrefixFileT.charAt( l );
              oneFileName = oneFileName + ch;
              if( ch == '\n')break;
             }

             ch = htmlPrefixFileT.charAt( l );
             if( ch == '/')k++;
            }
          }else{
                oneFileName = htmlPrefixFileT;
               }
   // request base on espired HITSPERPAGE limit for first page
    currentFilename = htmlPrefixFileT + "_000.htm";
    currentTable = htmlTemplateT;

    // A page size below 1 becomes 3.
    if( hitsPerPageT < 1L )hitsPerPageT = 3L;
    
    maximDataOnPage = statusRawData;
    parityDataOnPage = statusRawData;

    // grow the page size until the number of records is not a multiple of it
    integerDevide = false;
    // Enlarges the page size until the record count is no exact multiple of it, so the last page
    // is never exactly full. With 10 records at 5 per page, 10/5*5 is 10, so 6 is tried; 10/6*6 is
    // 6, so 6 stays. A count equal to the size, 5 and 5, moves straight to 6.
    while(!integerDevide){
        if( statusRawData == hitsPerPageT )
        {
         hitsPerPageT++;
         integerDevide = true;
         }
        else
        {
         parityDataOnPage = parityDataOnPage/hitsPerPageT;
         reversDocumentsRaw = parityDataOnPage*hitsPerPageT;
       
         if( reversDocumentsRaw==statusRawData )
         {
            hitsPerPageT = hitsPerPageT + 1L;
            parityDataOnPage = statusRawData;
            continue;
           }
         else
         {
          integerDevide = true;
         }

        }

        
    }

    DataOutputStream htmlPage      = null;
    DataInputStream dataIn = null;
    // Both icon paths come from pathIcons, which is then cleared, so a later call on this instance
    // builds them from an empty prefix.
    pathBack = pathIcons + "backLogo.gif";
    pathAlogo = pathIcons + "alogo.gif";
    pathIcons = "";  

    try{
      File inpTemplateFile = new File(templateFile );
      DataInputStream  dataInCustom = null;
      // continueRead 1 means the template is readable and is used for header and footer; 0 selects
      // the built-in text.
      if(inpTemplateFile.canRead()) {
        continueRead = 1;
      }
        FileInputStream   entryFile =
                new FileInputStream( fileNameT );
                BufferedInputStream bufferedInput =
                new BufferedInputStream( entryFile );
                dataIn =
                    new DataInputStream( bufferedInput );

          //Process the next-Page Request------
         if(!FirstPage){
         // Read from previous state records.
          WriteNextPage = true;
          // A next-page call starts as page 1 in file _001, with the previous link aimed at the
          // first page's _000 file.
          pageNumber++;
          previousFilename = htmlPrefixFileT + "_000.htm";
          previousButton = oneFileName + "_000.htm";
          currentFilename = htmlPrefixFileT + "_001.htm";

         // skip the records of the first page
          long  finlRead = 0L;
          // A first-page call with the same record count and page size made the same size
          // adjustment, so it wrote exactly hitsPerPageT five-line records; at 6 per page the
          // first 30 lines are skipped here. Meeting the terminator while skipping means no page
          // is written.
          long  totlRead = hitsPerPageT*5L;
          finlRead = 0L;
          while( finlRead < totlRead ){
            rawData_CONTENTS = dataIn.readLine();
            if( rawData_CONTENTS.equals(SEARCH_TERMINATOR )){
              finalData = rawData_CONTENTS;
              stopGeneratingPages = 2;
              moreLines = false;  
              break;
            }
            finlRead++;           
          }// end while             
         }//end NextPage
          
         if(moreLines){
        int numar = 0;
            // Each pass of this loop builds one page; the line read here is the URL of that page's
            // first record.
            while( ( rawData_URL = dataIn.readLine() ) != null ){
          numar++;
             if(   rawData_URL.equals(SEARCH_TERMINATOR )||moreLines==false )
         {
            finalData = rawData_URL;
            stopGeneratingPages = 2;
            moreLines = false;
            break;
     
           }
        // On a first-page call, the second pass ends its page at once without writing records and
        // the third pass leaves here, so only _000.htm is produced.
        if(FirstPage&&pageOpen>1){
             stopGeneratingPages = 1;
            break;
        }
	        // The volume name is inserted before a path is written as a link.
	        rawData_URL = verifyVolume( rawData_URL, localTrueVolume );
            kk = 0L;
            stopGeneratingPages = 0;
          kk = 0L;
         // One record per pass, up to hitsPerPageT; the kk 0 pass also opens the page and writes
         // its header.
         while( kk < hitsPerPageT )
         {
            if( kk == 0L )
            {
     
            // From the second page on, the page number names the new file, zero-padded to three
            // digits: 2 becomes _002.htm. currentButton holds the same name without the directory.
            if( pageOpen > 0  )
            {
             if( stopGeneratingPages != 0 )
             {
                break;
                   }else{
                            strPageNum = Integer.toString( pageNumber );
                            if( ( l =strPageNum.length( ) )< 3 )
                            {
                             for( j = 0; j < 3 - l; j++)
                             {
                              strPageNum = "0" + strPageNum;
                             }
    
                            }
    
                             currentButton = oneFileName + "_" + strPageNum + ".htm";
    
                                currentFilename = htmlPrefixFileT + "_" + strPageNum + ".htm";
                            if(FirstPage){
                                // On a first-page call the second pass sets kk to the page size,
                                // so that pass reads one more record without writing it and then
                                // ends.
                                if(pageOpen==1){
                                    htmlPage.writeBytes( buffer.toString());
                                    stopGeneratingPages = 1;
                                    kk = hitsPerPageT;
                                    WriteNextPage = false;
                                }
                                if( pageOpen > 2){
                                    stopGeneratingPages = 1;
                                    kk = hitsPerPageT;
                                    WriteNextPage = false;
                                }
                            }//end  if FirstPage
                            if(FirstPage==false&&pageOpen>0){
                                htmlPage.writeBytes( buffer.toString());
                            }
                }

            }
         // Next-page calls close the finished page before opening the next; a first-page call
         // keeps its only page open until the finally block.
         if( null != htmlPage ){
            if(FirstPage==false){
                htmlPage.close();
            }
         }
	     //begin write page main
     
             pageOpen++;

             // Header writing runs for the single page of a first-page call and for every page of
             // a next-page call.
             if( WriteNextPage||FirstPage==false&&pageOpen>1 )
            {

            // Creating the stream truncates any existing page of the same name.
            if( WriteNextPage&&pageOpen==1||FirstPage==false&&pageNumber>0) {
                htmlPage = new DataOutputStream( new FileOutputStream( currentFilename ));
            }
	    // write the page header from the template file
	    if( continueRead == 1 )
         {
          // read user template
          if( null != dataInCustom ) dataInCustom.close();
          // The template is reopened from the start for every page. Copying stops at the first
          // marker line, which leaves dataInCustom positioned for the footer.
          dataInCustom = new DataInputStream( new FileInputStream( templateFile ));
          while( ( rawDataLine = dataInCustom.readLine() ) != null )
             {
                try{
                    if( rawDataLine.trim().equalsIgnoreCase(NR_SIMPLE)||
                        rawDataLine.trim().equalsIgnoreCase(NR_EXPANDED)){
                        buffer = "\n";
                        if(WriteNextPage&&pageOpen==1||FirstPage==false&&pageNumber>0){
                            htmlPage.writeBytes( buffer.toString());
                            break;   
                        }
                    }
                    // Template lines are copied with a newline restored after each, unlike in
                    // rawDataEmpty.
                    if(WriteNextPage&&pageOpen==1||FirstPage==false&&pageNumber>0){
                        htmlPage.writeBytes( rawDataLine.toString() );
                        htmlPage.writeBytes( "\n".toString() );
                    }
                 }catch( FileNotFoundException fnf_e){
                    Log.log( toString()
                    , "HTMLResults--generateText. --Error FileNotFind: "+fnf_e
                    , 1);
                    throw fnf_e;
                 }catch( IOException e_io){
                    Log.log( toString()
                    , "HTMLResults--generateText. --Error writeBytes: "+e_io
                    , 1);
                    throw e_io;
                 }
             }
          }
          else{
               if(FirstPage&&pageNumber==0||FirstPage==false&&pageNumber>0){
                    htmlPage.writeBytes( HTML_HEADER_SECT_TEXT1.toString() );
                    htmlPage.writeBytes( "\n".toString() );
                    htmlPage.writeBytes( HTML_HEADER_SECT_TEXT2.toString() );
                    htmlPage.writeBytes( pathBack.toString() );
                    htmlPage.writeBytes( HTML_HEADER_SECT_TEXT3.toString() );
                    htmlPage.writeBytes( pathAlogo.toString());
                    htmlPage.writeBytes( HTML_HEADER_SECT_TEXT4.toString() );
                    htmlPage.writeBytes( "\n".toString() );
               }
          }

                   // to write Current page number
            buffer = HTML_PAGE_NUMBER_SECTION;
            // write Current page number
            pageNumber++;

            // pageNumber starts at 0 on a first-page call and at 1 on a next-page call, so the
            // displayed number is one more than the file's: _000 shows 1 and _001 shows 2.
            buffer = buffer + pageNumber + "</h3> ";

            if(FirstPage&&pageNumber==1||FirstPage==false&&pageNumber>1 ){
                htmlPage.writeBytes( buffer.toString() );
                htmlPage.writeBytes( "\n".toString() );
            }
	    // add a previous Button link here
	    // it check the number of page
            if( pageNumber > 1 )
	      {
            // previousButton starts as the first page's name on a next-page call; afterwards it is
            // set from currentButton at the end of each pass.
            buffer = HTML_PREVIOUS_SECTION_ACTION;
            htmlPage.writeBytes( buffer.toString());
	    
            buffer=previousButton;
	                   
            buffer = buffer + HTML_PREVIOUS_SECTION_ACTION_CLOSE;

            // blank between buttons
            buffer = buffer  + "\n";
            htmlPage.writeBytes( buffer.toString());

            buffer = HTML_PREVIOUS_SECTION_SUMIT;
            htmlPage.writeBytes( buffer.toString());
            // blank between buttons
            htmlPage.writeBytes( "\n".toString() );
	      }

            // add the ruller before first record
            if( FirstPage&&pageNumber==1 ||FirstPage==false&&pageNumber>1){
                htmlPage.writeBytes( HTML_RULER.toString() );
                htmlPage.writeBytes( "\n".toString() );
            }

             } // WriteNextPage
             } // end of kk = 0

             // On kk 0 the URL read by the main loop is used; later records read theirs here.
             if( kk > 0L )
             {
              // A null from readLine, at end of file with no terminator, makes the equals calls
              // below throw NullPointerException, which the handler at the end logs and rethrows.
              rawData_URL = dataIn.readLine();
             }

            // A terminator at any of a record's five lines ends the page and the run, and that
            // partly read record is not written.
            if( rawData_URL.equals(SEARCH_TERMINATOR ))
             {
              finalData = rawData_URL;
              stopGeneratingPages = 2;
              moreLines = false;              
              break;
             }
            rawData_URL = verifyVolume( rawData_URL, localTrueVolume );
            rawData_FREQ = dataIn.readLine();
            if( rawData_FREQ.equals(SEARCH_TERMINATOR ))
             {
              finalData = rawData_FREQ;
              stopGeneratingPages = 2;
              moreLines = false;  
              break;
             }
      

            rawData_SIZE = dataIn.readLine();
            if( rawData_SIZE.equals(SEARCH_TERMINATOR ))
             {
              finalData = rawData_SIZE;
              stopGeneratingPages = 2;
              moreLines = false; 
              break;
             }
            // Size, title and contents drop their first 5, 6 and 9 characters; a shorter line is
            // kept whole by removeText.
            rawData_SIZE = removeText( 5, rawData_SIZE );
            
            
            rawData_TITLE = dataIn.readLine();
            if( rawData_TITLE.equals(SEARCH_TERMINATOR ))
             {
              finalData = rawData_TITLE;
              stopGeneratingPages = 2;
              moreLines = false;              
              break;
             }
     
            rawData_TITLE = removeText( 6, rawData_TITLE );
     
            // An empty title after stripping falls back to the URL as the link text.
            if( rawData_TITLE.length( ) == 0 )
             {
              rawData_TITLE = rawData_URL;
             }
            
            rawData_CONTENTS = dataIn.readLine();
            if( rawData_CONTENTS.equals(SEARCH_TERMINATOR ))
             {
              finalData = rawData_CONTENTS;
              stopGeneratingPages = 2;
              moreLines = false;
              break;
             }
      
            rawData_CONTENTS = removeText( 9, rawData_CONTENTS );
            
            // write record
            buffer = HTML_DISPLAY_URL_SECTION_1;  // <dt> <a href=
            // All record text is escaped before it goes into the markup or the href attribute.
            buffer = buffer  + escapeHtml( rawData_URL );  // href=
            buffer = buffer  + HTML_DISPLAY_URL_SECTION_2;  // ...>
            buffer = buffer  + escapeHtml( rawData_TITLE );  // name of document
            buffer = buffer  + HTML_DISPLAY_URL_SECTION_3;   // </a>

    
            // WriteNextPage is false only during a first-page call's second pass, so records read
            // there are not written.
            if( WriteNextPage )htmlPage.writeBytes( buffer.toString());
            if( !WriteNextPage && pageOpen > 2 )
                htmlPage.writeBytes( buffer.toString());

            //       expanded  output format
            if( frmResultsT.trim().equalsIgnoreCase("expanded") )
            {
            // The expanded format adds the contents line, a link showing the URL, the frequency
            // and the size; the simple format shows only frequency and size.
            buffer = "\n<dd> " + escapeHtml( rawData_CONTENTS ) + " \n";  // contents of document
       
            if( WriteNextPage )htmlPage.writeBytes( buffer.toString());
            if( !WriteNextPage && pageOpen > 2 )
                htmlPage.writeBytes( buffer.toString());
    
            // write a line for url link
            buffer = "<dd><font size=-1><a href= \"";
            buffer = buffer  + escapeHtml( rawData_URL );
            buffer=  buffer + "\">\n" + escapeHtml( rawData_URL ) + "</a>";
            buffer=  buffer + "\nFrequency " + escapeHtml( rawData_FREQ ) + " ";
            if( WriteNextPage )htmlPage.writeBytes( buffer.toString());
            if( !WriteNextPage && pageOpen > 2 )
                htmlPage.writeBytes( buffer.toString());
    
            buffer = " - size " + escapeHtml( rawData_SIZE ) + " bytes </font></dd></p>\n";
            if( WriteNextPage )htmlPage.writeBytes( buffer.toString());
            if( !WriteNextPage && pageOpen > 2 )
                htmlPage.writeBytes( buffer.toString());
           
            }
            else // simple output format
            {
            buffer = "<dd><font size=-1> Frequency " + escapeHtml( rawData_FREQ ) + " ";
    
            if( WriteNextPage )htmlPage.writeBytes( buffer.toString());
            if( !WriteNextPage && pageOpen > 2 )
                htmlPage.writeBytes( buffer.toString());
            buffer = " - size " + escapeHtml( rawData_SIZE ) + " bytes </font></dd> </p> ";
          
            if( WriteNextPage || !WriteNextPage && pageOpen > 2 )
                {
                htmlPage.writeBytes( buffer.toString());
                buffer = "";
                }
            }
            kk++;
        } // end while for 1 page

        if( stopGeneratingPages == 0 ||
        stopGeneratingPages == 1 ||
        stopGeneratingPages == 2 )
       {

        // numberCicles counts finished pages for the next-link check below.
        numberCicles++;
        // With a template, everything after the marker becomes the footer. The next link goes
        // right after the first footer line that reads <hr>, compared after trimming and ignoring
        // case.
        if( continueRead > 0 )
        {
        buffer = "";
        nextButton = false;
        while((rawDataLine = dataInCustom.readLine()) != null )
             {
                try{
                    htmlPage.writeBytes(rawDataLine.toString());
                    if(rawDataLine.toLowerCase().trim().equalsIgnoreCase("<hr>")){
                        if(nextButton==false){
                            buffer = HTML_NEXT_SECTION;  // <center> <a href
    
                            // After the increment above, pageNumber names the next file: page 1
                            // links to _001.htm.
                            strPageNext = Integer.toString( pageNumber );
                            if( ( l =strPageNext.length( ) )< 3 )
                            {
                             for( j = 0; j < 3 - l; j++)
                             {
                              strPageNext = "0" + strPageNext;
                             }
    
                            }
    
    
    
                            buffer = buffer  + oneFileName + "_" + strPageNext + ".htm"; // href=
                            buffer = buffer  + HTML_NEXT_SECTION_SUMIT + "<HR>";  // ...>
                            if( continueRead == 0 )buffer = buffer  + HTML_NEXT_SECTION_SUMIT_TEMPLATE;
                            // No next link is written when the terminator was read on this page,
                            // when kk ends above the page size as on a first-page call's second
                            // pass, or when the pages so far hold exactly the record count.
                            if( finalData.equals(SEARCH_TERMINATOR )||
                                kk > hitsPerPageT ||
                                maximDataOnPage == hitsPerPageT*numberCicles )
                            {
                            }else{
                            htmlPage.writeBytes( buffer.toString());
    
                                                        }
                            nextButton = true;
                            buffer="";
                        }
                    }
                 }catch( FileNotFoundException fnf_e){
                    Log.log( toString()
                    , "HTMLResults--generateText. --Error FileNotFind: "+fnf_e
                    , 1);
                    throw fnf_e;
                 }catch( IOException e_io){
                    Log.log( toString()
                    , "HTMLResults--generateText. --Error writeBytes: "+e_io
                    , 1);
                    throw e_io;
                 }
             }// end while dataInCustom
        }
        else{     // no template
        // Without a template, the footer is <HR>, the next link and the closing tags, written
        // unless the terminator was read. nextFirstButton stops a first-page call from writing it
        // again on its second pass.
        buffer = "";
        // last line in the additional Button
        buffer = "<HR>";
        buffer = buffer  + HTML_NEXT_SECTION;  // <center> <a href
    
        strPageNext = Integer.toString( pageNumber );
        if( ( l =strPageNext.length( ) )< 3 )
        {
         for( j = 0; j < 3 - l; j++)
         {
          strPageNext = "0" + strPageNext;
         }
        }
        buffer = buffer  + oneFileName + "_" + strPageNext + ".htm";   // href=
        buffer = buffer  + HTML_NEXT_SECTION_SUMIT + "<HR>";  // ...>
        buffer = buffer  + HTML_NEXT_SECTION_SUMIT_TEMPLATE;
        
        if( !finalData.equals(SEARCH_TERMINATOR ) && !nextFirstButton )
            {
            htmlPage.writeBytes( buffer.toString());
            if( pageNumber == 1 )nextFirstButton = true;
            if( pageNumber > 1 )nextFirstButton = false;
            }
            nextButton = false;
            buffer = "";
            // finalData is cleared so the next page's terminator check starts fresh.
            finalData = "";
        } //end no template

        }

        // The finished page's names become the previous ones for the next pass.
        previousFilename = currentFilename;
        previousButton = currentButton;

        } // end main while
        // dataInCustom is closed here on normal exit; the finally block closes the page and the
        // data file on every path.
        if( null != dataInCustom ) dataInCustom.close();
        } // end if record file opened

          }
     
          catch( IOException e_io)
          {
           Log.log( toString()
             , "HTMLResults--generateText. --Error writeBytes: "+e_io
             , 1);
           throw e_io;
          }
     
          catch( NullPointerException npe )
          {
           // A NullPointerException, such as one from data that ends without the terminator, is
           // logged and rethrown like an IOException.
           Log.log( toString()
             , "HTMLResults--generateText. --Error writeBytes: "+npe
             , 1);
            throw npe;
          }
     
          finally
          {
        // A failure while closing is logged and rethrown, which replaces any exception already
        // leaving the try block.
        try{    
           if( null != htmlPage  )
             {
               htmlPage.close();
             }
            if(null != dataIn )  dataIn.close();
        }catch( FileNotFoundException fnf_e){
                Log.log( toString()
             , "HTMLResults--generateText. --Error FileNotFind: "+fnf_e
             , 1);
            throw fnf_e;
        }     
          catch( IOException e_io)
          {
           Log.log( toString()
             , "HTMLResults--generateText. --Error close: "+e_io
             , 1);
           throw e_io;
          }
           catch( NullPointerException npe )
          {
           Log.log( toString()
             , "HTMLResults--generateText. --Error FinalyError: "+npe
             , 1);
            throw npe;
          }
     
         }
  }


// Generate HTML graphical file
 private void generateGraph( String  filenameG
	     	  , String  frmResultsG
	     	  , String  htmlTemplateG
          , String  htmlPrefixFileG
	          , long    customGraphG
              , String  localCodeBaseG
              , String  localTrueVolume
            ) throws IOException
  { 
    // Writes a single page whose applet gets a count parameter plus freq_N and URL_N parameters
    // for each record, numbered from 1. The page is wrapped in the template split at its applet
    // marker line, or in built-in header and closing tags. The count is filled in last by seeking
    // back to a placeholder, which is why the page is a RandomAccessFile and every byte before the
    // placeholder is tallied in offset1.
    int graphNumber = 0;
    int offset1 = 0;
    int pageOpen = 0;
    int continueRead = 0;
    int j = 0;
    int k = 0;
    int l = 0;
    int p = htmlPrefixFileG.length( );
    String rawData_SIZE = "";
    String pathBack ="";
    String pathAlogo = "";
    char ch = ' ';

    pathBack = pathIcons + "backLogo.gif";
    pathAlogo = pathIcons + "alogo.gif";
    pathIcons = "";
    // The prefix and _000.htm are appended to whatever graphicFilename already holds, which is
    // empty on a fresh instance.
    graphicFilename = graphicFilename + htmlPrefixFileG;
    graphicFilename = graphicFilename + "_000.htm"; 

    try
        {
            FileInputStream   entryFile =
                new FileInputStream( filenameG );
            BufferedInputStream bufferedInput =
               new BufferedInputStream( entryFile );

	    DataInputStream   dataIn =
                    new DataInputStream( bufferedInput );

            // Mode rw does not truncate, so an existing longer file keeps its old bytes past the
            // end of what is written.
            RandomAccessFile htmlGraph = new RandomAccessFile( graphicFilename, "rw" );

	    // Checking for user's own templates
	    File inpTemplateFile = new File( templateFile );
	    DataInputStream dataInCustom = null;
	    // An existing template sets continueRead to 1; finding the marker raises it to 2, which
	    // later picks the template's remaining lines as the page's closing part.
	    if(inpTemplateFile.exists()) {
                continueRead = 1;
	        // read user template
	        dataInCustom = new DataInputStream( new FileInputStream( templateFile ));
	        while( ( rawDataLine = dataInCustom.readLine() ) != null )
                {
                // The last three template lines shift through rawDataLine3, 2 and 1, and each pass
                // writes the oldest, so output lags two lines behind. The first two passes write
                // the window's starting values, empty on a fresh instance, each followed by a
                // newline.
                rawDataLine3 = rawDataLine2;
                rawDataLine2 = rawDataLine1;
                rawDataLine1 = rawDataLine;
                try{
	    	        // At the marker, the two lines still held back are written and the marker is
	    	        // dropped, so every line before it reaches the page; reading stops with
	    	        // dataInCustom positioned after the marker.
	    	        if( rawDataLine.trim().equalsIgnoreCase(NR_APPLET_PARAM)){
                    htmlGraph.writeBytes( rawDataLine3.toString() );
                    // Adding each string's length matches the bytes written, since writeBytes
                    // emits one byte per char.
                    offset1 = offset1 + rawDataLine3.length();
                    htmlGraph.writeBytes( rawDataLine2.toString() );
                    offset1 = offset1 + rawDataLine2.length();
                    buffer = "\n";
                    htmlGraph.writeBytes( buffer.toString() );
		            offset1 = offset1 + buffer.length();
		            rawDataLine1 = "";
                    rawDataLine2 = "";
                    rawDataLine3 = "";
                    continueRead = 2; 
                    break;   
	    	        }
	    	                htmlGraph.writeBytes( rawDataLine3.toString() );
	    	            offset1 = offset1 + rawDataLine3.length();
		            htmlGraph.writeBytes( "\n".toString() );
	    	            offset1 = offset1 + "\n".length();
                 }catch( IOException e_io){
                    Log.log( toString()
                    , "HTMLResults--generateGraph. --Error dataInCustom: "+e_io
                    , 1);
                    throw e_io;
                 }
	    	}
    	    }

	    // Without a template, the built-in header, applet opening and code base are written and
	    // counted into offset1. A template without the marker gets none of these but still gets
	    // the built-in closing tags.
	    if( continueRead < 1 ){
            htmlGraph.writeBytes( HTML_HEADER_SECT_GRAPH1_1.toString() );
                offset1 = offset1 + HTML_HEADER_SECT_GRAPH1_1.length();
                htmlGraph.writeBytes( pathBack.toString() );
                    offset1 = offset1 + pathBack.length();
                htmlGraph.writeBytes( HTML_HEADER_SECT_GRAPH1_2.toString() );
                    offset1 = offset1 + HTML_HEADER_SECT_GRAPH1_2.length();
                htmlGraph.writeBytes( pathAlogo.toString() );
                offset1 = offset1 + pathAlogo.length();
            htmlGraph.writeBytes( HTML_HEADER_SECT_GRAPH1_3.toString() );
                offset1 = offset1 + HTML_HEADER_SECT_GRAPH1_3.length();

            htmlGraph.writeBytes( HTML_HEADER_SECTION1_2.toString() );
            offset1 = offset1 + HTML_HEADER_SECTION1_2.length();

            // Compares object identity; a code base equal to "default" but not the same object is
            // written as given, and either branch puts the same text on the page.
            if( localCodeBaseG != "default" ){ 
               htmlGraph.writeBytes( localCodeBaseG.toString()  );
	       offset1 = offset1 + localCodeBaseG.length();
	    }else{
                htmlGraph.writeBytes( TypeCodeBase.toString()  );
	        offset1 = offset1 + TypeCodeBase.length();
	    }
            
	    // HTML_HEADER_SECTION1_3 is written after the code base value and closes the CodeBase
	    // attribute.
	    htmlGraph.writeBytes( HTML_HEADER_SECTION1_3.toString() );
	    offset1 = offset1 + HTML_HEADER_SECTION1_3.length(); 

            htmlGraph.writeBytes( "\n".toString() );
            offset1 = offset1 + "\n".length();
          }

          // offset1 now points just past the blank count placeholder
          htmlGraph.writeBytes( HTML1_LINE1_BEGIN.toString() );
          // offset1 now ends just after the four placeholder spaces; the newline written next is
          // not counted.
          offset1 = offset1 + HTML1_LINE1_BEGIN.length();

          htmlGraph.writeBytes( "\n".toString() );

        // Each record contributes its URL and frequency lines. The loop ends at end of file or at
        // a terminator in either of those two lines.
        while( ( rawDataLine1 = dataIn.readLine() ) != null &&
		!rawDataLine1.equals(SEARCH_TERMINATOR ) )
         {

             // save the data
            
            rawDataLine2 = dataIn.readLine();
            if( rawDataLine2.equals(SEARCH_TERMINATOR ))
             {
              break;
             }

            // rawData_URL gets the volume-adjusted path, which the parameter below writes.
            rawData_URL = verifyVolume( rawDataLine1, localTrueVolume );
            // graphNumber numbers the records from 1 and ends as the count written into the
            // placeholder.
            graphNumber++;
	    // write down the number of current frequency

            htmlGraph.writeBytes( HTML1_LINE2_BEGIN.toString() );

	    buffer = "" + graphNumber;
            htmlGraph.writeBytes( buffer.toString() );
            htmlGraph.writeBytes( HTML1_LINE_MIDDLE1.toString() );

            // write frequency now
            htmlGraph.writeBytes( HTML1_LINE_MIDDLE.toString() );
            htmlGraph.writeBytes( escapeHtml( rawDataLine2 ) );
            htmlGraph.writeBytes( HTML1_LINE_END.toString() );

            htmlGraph.writeBytes( HTML1_LINE3_BEGIN.toString() );

	    buffer = "" + graphNumber;
            htmlGraph.writeBytes( buffer.toString() );
            htmlGraph.writeBytes( HTML1_LINE_MIDDLE1.toString() );
            // write URL now
            htmlGraph.writeBytes( HTML1_LINE_MIDDLE.toString() );
            htmlGraph.writeBytes( escapeHtml( rawData_URL ) );
            htmlGraph.writeBytes( HTML1_LINE_END.toString() );

            // Size, title and contents are read and dropped without the terminator check.
            rawDataLine3 = dataIn.readLine();
            rawDataLine4 = dataIn.readLine();

            rawDataLine5 = dataIn.readLine();

         }

        // When the marker was found, the template's remaining lines close the page; otherwise the
        // built-in applet and page closing tags do.
        if( continueRead == 2 ){
             
            while( ( rawDataLine = dataInCustom.readLine() ) != null )
            {
                try{
                    htmlGraph.writeBytes( rawDataLine.toString());
                    htmlGraph.writeBytes( "\n".toString() );
                }catch( IOException e_io){
                    Log.log( toString()
                    , "HTMLResults--generateGraph. --Error writeBytes: "+e_io
                    , 1);
                    throw e_io;
                }
            }
        }
        else{
	        htmlGraph.writeBytes(HTML_END_SECTION1.toString() );
          htmlGraph.writeBytes(HTML_END_SECTION1_0.toString() );
        }
         // fill the count placeholder with the number of entries
         htmlGraph.seek( offset1-4 );
         // The seek lands on the first placeholder space, and the count with its closing quote and
         // bracket overwrites it. For 12 records, 12"> fills the four spaces exactly; a one-digit
         // count leaves one space, and a three-digit count runs into the newline after the spaces.
         buffer = ""+graphNumber+"\">";
         htmlGraph.writeBytes(buffer.toString());
         if( continueRead > 0 )dataInCustom.close();
         dataIn.close();
         htmlGraph.close();

        } //end tryMain
        catch( IOException e_io)
        {
          Log.log( toString()
             , "HTMLResults--generateGraph. --Error writeBytes: "+e_io
             , 1);
          throw  e_io;
        }

  }


 /**
  * Scratch text shared by all the writers; generateText also writes its leftover value when a
  * next-page pass starts a page.
  */
 String buffer = "";
 /**
  * Full path of the page generateText is writing; previousFilename takes its value when a page is
  * finished.
  */
 String currentFilename = "";
 String currentTable = "";
 /**
  * Grows on each generateGraph call, since the prefix and suffix are appended to it.
  */
 String graphicFilename = "";
 String oneFileName = "";
 /**
  * Directory prefix for the two header images; both generators clear it after building the paths.
  */
 String pathIcons = "";
 String previousFilename = "";
 /**
  * In generateGraph, rawDataLine1 to 3 first form the template look-behind window and then hold
  * record lines; 4 and 5 receive lines that are read and dropped.
  */
 String rawDataLine1 = "";
 String rawDataLine2 = "";
 String rawDataLine3 = "";
 String rawDataLine4 = "";
 String rawDataLine5 = "";
 /**
  * Line last read from a template or, in rawDataEmpty, from the data file.
  */
 String rawDataLine = "";
 /**
  * Fields of the current record in generateText; generateGraph also stores the volume-adjusted URL
  * here.
  */
 String rawData_URL = "";
 String rawData_FREQ = "";
 String rawData_SIZE = "";
 String rawData_TITLE = "";
 String rawData_CONTENTS = "";
 /**
  * currentButton and previousButton are page file names without the directory, used as relative
  * link targets.
  */
 String currentButton = "";
 String previousButton = "";
 /**
  * Template path read by both generators; set by getPage, or by rawDataEmpty to the no-results
  * template.
  */
 String templateFile = "";
  

} // end class
