/*
 * Turns a ranked FINDResult into a series of static HTML result pages, one file per page of hits,
 * by copying a template file line by line and swapping whole-line markers for generated content.
 * createPage works out the page count and calls buildNextPage once per page. buildNextPage chooses
 * the simple, expanded or custom layout from the marker it meets, and adds page navigation and,
 * when an NRSPParser is present, a search-within-results form. Each page's file is the prefix plus
 * a zero-padded suffix of its page index minus one, and the links between pages rebuild those
 * names from the prefix with its directory removed. createPage sets htmlNameFile_, totalHits_ and
 * totalPages_ before it builds any page, and the writer methods read them.
 */
package itm.nr.search;

import itm.nr.util.DocContents;
import itm.nr.util.ServerProperties;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
*
* Scans a search result and creates each result page of HTML in the desired style.
* Search output is only formatted in this class.
*
*/

public class HTMLPager {

   /**
    * Each marker must fill a whole template line, because buildNextPage compares the entire line
    * to it, ignoring case; a marker with other text on the same line is copied through unchanged.
    * Within each custom pair, either spelling is accepted as the opening or the closing marker.
    */
   private static final String NR_APPLET_PARAM = "<!NR_APPLET_PARAM>";
   private static final String NR_EXPANDED     = "<!NR_EXPANDED>";
   private static final String NR_SIMPLE       = "<!NR_SIMPLE>";
   private static final String NR_CUSTOM       = "<!NR_CUSTOM>";
   private static final String NR_CUSTOM2      = "<!/NR_CUSTOM>";
   private static final String NR_CUSTOM_HITS  = "<!NR_CUSTOM_HITS>";
   private static final String NR_CUSTOM_HITS2 = "<!/NR_CUSTOM_HITS>";

   private FINDResult 	  result_;
   private DocContents    dc_;

   PrintStream	       		serialOut;
   protected NRSPParser    nrsp_;
   private String     		templateName_;   // ie. format type
   private String     		htmlNameFile_;   // name of file written to after search.
   private String     		codeBase_;       // location of Applets
   private String     		prefix_;         // where to write files to
   /**
    * Scratch text shared by the simple, expanded and pointer writers; each one assigns it before
    * appending, so nothing carries over from one call to the next.
    */
   private String     		buffer_;

   /**
    * hpp_ is hits per page and the divisor of every page calculation. totalPages_ and totalHits_
    * are filled by createPage for the custom tags and writePageLink, and maxHitsCFG_ is only
    * substituted for NR_MAX_HITS_ALLOWED.
    */
   private int    			hpp_;
   private int				totalPages_;
   private int				totalHits_;
   private int				maxHitsCFG_;

   /**
    * Constructor for HTMLPager entity to write result pages in formatted style.
    * @param result  sorted result to be written.
    * @param templateName template to use - custom templates are located in template directory.
    * @param htmlPrefix file name to write to.
    */
   public HTMLPager(FINDResult result, String templateName, String htmlPrefix, NRSPParser nrsp) throws IOException {

	   // delegate to constructor
       this(result, templateName, htmlPrefix);
       // The parser's page size replaces the value the delegated constructor chose, so the
       // below-one fallback there is not applied again to it.
       nrsp_ = nrsp;

       // check if NRSPParser is set
       if (nrsp_ != null)
    	   hpp_  = nrsp_.getHitsPerPage();
       else
           hpp_  = ServerProperties.getHitsPerPage();
   }


   /**
    * Constructor for HTMLPager entity to write result pages in formatted style.
    * @param result  sorted result to be written.
    * @param templateName template to use - custom templates are located in template directory.
    * @param htmlPrefix file name to write to.
    */
   public HTMLPager(FINDResult result, String templateName, String htmlPrefix) throws IOException {

       result_       = result;
       templateName_ = templateName;
       prefix_       = htmlPrefix;
       nrsp_		 = null;
       hpp_          = ServerProperties.getHitsPerPage();
       maxHitsCFG_   = ServerProperties.getMaxSorted();

       // A configured page size of zero or less falls back to 3 hits per page.
       if (hpp_ < 1) hpp_ = 3;

       codeBase_ = ServerProperties.getAppletCodeBase();
       result_.getURLCount();
   }

   /**
    * Writes the pages and reports whether the caller has more than one page to show. Called with
    * firstPage true it writes pages 1 through the last; with false it writes pages 2 through the
    * last. The result is true only when firstPage is set, the hits do not fit on one page, and no
    * page contained the applet marker.
    */
   public boolean createPage(boolean firstPage) throws IOException {

       int          thePage;
       int			endHit;
       int			startPage   = 1;
       int          endPage     = 1;

       int			totalPages  = 0;
       int			reversHits  = 0;
       int			totalHits   = result_.getURLCount();
       boolean		finalPage   = false;
       boolean		multiPage   = true;
       boolean		appletPage;

       totalHits_   = totalHits;
       // Multiple pages are needed only when the hits strictly exceed one page: 10 hits at 10 per
       // page gives one page.
       multiPage    = (totalHits > hpp_);
       // Links inside the pages use only the file name, so they resolve relative to the page that
       // holds them.
       htmlNameFile_= extractName(prefix_);

       // how many pages are there in total?
       totalPages   = totalHits/hpp_;

       // hits if last page is full
       reversHits   = totalPages * hpp_;

       // last page is only partly filled
       if (reversHits < totalHits) totalPages++;
       // With 25 hits at 10 per page: 25/10 = 2 and 2*10 = 20 < 25, so there are 3 pages. With 0
       // hits there are 0 pages, and the first-page loop writes nothing.
       totalPages_  = totalPages;

       endPage  = totalPages;
       // The last page is recomputed by division and remainder, which gives the same count as
       // totalPages: 25 hits at 10 per page gives 2, then 3 because 25%10 is 5.
       if (!firstPage) {
    	   endPage  = startPage  = 2;
           endPage  = totalHits/hpp_;
           if (totalHits%hpp_ != 0) endPage++;
       }

       for (thePage = startPage;  thePage <= endPage;  thePage++) {

    	   // The last hit of a page is clamped to the total: page 3 of 25 hits gives 30, which
    	   // becomes 25, while buildNextPage derives its first hit as 21.
    	   endHit  = thePage * hpp_;
           if (totalHits < endHit) endHit = totalHits;
           finalPage = (thePage == endPage);
           appletPage= buildNextPage(thePage, endHit,  finalPage);
           // Any page that held the applet parameter marker makes the result false, whatever the
           // hit count.
           if(appletPage) multiPage = false;
       }

       return (firstPage && multiPage);
   }

   /**
    * Writes one page by streaming the template and replacing each marker line with generated HTML.
    * Every other line is copied as is. The return value tells createPage whether the applet marker
    * was met.
    */
   private boolean buildNextPage(int pageNo, int endHit, boolean finalPage) throws IOException {

	   boolean          firstPage  = (pageNo == 1);
       boolean          appletPage = false;
       BufferedReader   template;
       PrintWriter      page;
       int              Line=0;
       int         		startHit   = (pageNo - 1)*hpp_ + 1;
       String           pageName;
       String           line;

       // pageName is the next page of HTML being created
       pageName = prefix_ + fileSuffix(pageNo-1);

       // Page 1 goes to prefix + "_000.htm" and page 2 to prefix + "_001.htm". The template is
       // reopened for every page, so each page starts from the whole template.
       page     = new PrintWriter( new FileWriter(pageName) );
       template = new BufferedReader( new FileReader(templateName_) );

       for(;;) {

           line = template.readLine();
           if (line == null) break;

           Line++;

           // "Simple Format" - code
           if (line.equalsIgnoreCase(NR_SIMPLE)) {

               // The header shows the 1-based range of hits on this page, for example "Results 21
               // - 25 of 25".
               buffer_ = "Current Page:  "+ pageNo +"\n<BR>";
               buffer_ +="<font color=#000066 >";
               buffer_ +="Results&nbsp;" + (startHit) + "&nbsp;-&nbsp;"+endHit +
                		 "&nbsp;of&nbsp;" + result_.getURLCount() + "</font>";
               page.println(buffer_.toString());
               page.write("<HR>");
               writeSimpleHits(startHit, endHit, page);
               page.write("<HR>");

               // The numbered page links follow the hit list, and the search-within form comes
               // last when a parser was supplied.
               page.write(writePageLink(pageNo,pageNo == 1,finalPage));

               if (nrsp_ != null)
            	   page.println( search_within_template() );
               continue;
           }

           // "Custom Format" - code
           if (line.equalsIgnoreCase(NR_CUSTOM) || line.equalsIgnoreCase(NR_CUSTOM2)) {

               // The lines after the custom marker are split into three sections. Lines before the
               // first hits marker form the intro. Lines up to the second hits marker form the
               // per-hit pattern. Lines up to the closing custom marker form the outro.
               StringBuffer RP_S1  = new StringBuffer( 5000 );
               StringBuffer RP_S2  = new StringBuffer( 5000 );
               StringBuffer RP_S3  = new StringBuffer( 5000 );
               int			stage  = 1;

               // Template lines are appended without line breaks, so each section becomes a single
               // line of text. Reaching the end of the file stops collection and keeps whatever
               // has been gathered.
               for (;;) {

                   String tt = template.readLine();
                   if (tt == null) break;
                   Line++;

                   if (stage == 1)       {
                	   if (tt.equalsIgnoreCase(NR_CUSTOM_HITS) || tt.equalsIgnoreCase(NR_CUSTOM_HITS2))
                		   stage++;
                       else RP_S1.append( tt );
                   }
                   else if (stage == 2)  {
                	   if (tt.equalsIgnoreCase(NR_CUSTOM_HITS) || tt.equalsIgnoreCase(NR_CUSTOM_HITS2))
                		   stage++;
                       else RP_S2.append( tt );
                   }
                   else if (stage == 3)  {

                	   // The closing custom marker ends the block, and reading resumes with the
                	   // outer loop at the next template line.
                	   if (tt.equalsIgnoreCase(NR_CUSTOM) || tt.equalsIgnoreCase(NR_CUSTOM2))
                         {stage = -1; break;}
                       else RP_S3.append( tt );
                   }
               }

               // The intro and the outro get the same page-level substitutions, and the per-hit
               // pattern is expanded once for each hit between them.
               writeCustomIntroOutro(startHit, endHit, page, RP_S1,
                            		 pageNo, firstPage, finalPage);
               writeCustomHits(startHit, endHit, page, RP_S2);
               writeCustomIntroOutro(startHit, endHit, page, RP_S3,
            		   				 pageNo, firstPage, finalPage);
               continue;
           }

           // "Expanded Format"  - code
           if (line.equalsIgnoreCase(NR_EXPANDED)) {

               buffer_ ="<h4>Current page:  "+ pageNo +"\n</h4>\n";
               buffer_ ="Current page:  "+ pageNo +"\n<BR>";
               buffer_ +="<font color=#000066>";
               buffer_ +=" Results&nbsp;" + (startHit) + "&nbsp;-&nbsp;" + endHit +
            		     "&nbsp;of&nbsp;" + result_.getURLCount() + "</font>";
               page.println(buffer_.toString());
               page.println("<HR>");
               writeExpandedHits(startHit, endHit, page);
               page.println("<HR>");

               page.println( writePageLink(pageNo,pageNo == 1,finalPage));

               if (nrsp_ != null)
                       page.println( search_within_template() );

               continue;
           }

           // java search applet page
           if (line.equalsIgnoreCase(NR_APPLET_PARAM)) {    // "Applet Parameter"

               // The applet marker line is dropped from the output, and the page is flagged so
               // that createPage reports a single-page result.
               writeParameterHits(page);
               appletPage = true;
               continue;
           }

           // default!
           page.println(line);
       }

       // The template is closed before the page, and both are closed only on a normal return; an
       // IOException thrown while reading leaves them open.
       template.close();
       page.close();
       return appletPage;
   }

   /**
    *  Search for a pre-defined string <CODE>tag</CODE> within a string <CODE>str</CODE>
    *  and replace that tag with the string <CODE>newTag</CODE>.
    */
   private String replaceTag(String str, String tag, String newTag) {

       // Replaces every non-overlapping occurrence from left to right: replacing "<!X>" with "1"
       // in "a<!X>b<!X>" gives "a1b1". The search advances by the tag's length, so the tag must
       // not be empty.
       StringBuffer temp = new StringBuffer( 5000 );
       int   ofs  = 0, len = tag.length();
       int   start= 0;

      for(;;) {

          ofs = str.indexOf(tag, start);
          if (ofs == -1) break;

          temp.append( str.substring(start, ofs) );
          temp.append( newTag );
          start = ofs + len;
       }

       // The text after the last match, or the whole string when there is none, is appended
       // unchanged.
       temp.append( str.substring(start) );
       return temp.toString();
   }

   /**
    * Remove the text of <CODE>str</CODE> from the <!NR_PREV_BLOCK> marker up to
    * the <!/NR_PREV_BLOCK> marker, used on the first page.
    */
   private String remove_prev_block(String str) {

	   // The cut runs from the start marker up to, but not including, the end marker, so
	   // "a<!NR_PREV_BLOCK>x<!/NR_PREV_BLOCK>b" becomes "a<!/NR_PREV_BLOCK>b". If either marker is
	   // missing or they are out of order, the text is returned as is.
	   int block_begin = str.indexOf("<!NR_PREV_BLOCK>");
	   int block_end = str.indexOf("<!/NR_PREV_BLOCK>");
	   if (block_begin != -1 && block_end != -1 && block_end >= block_begin)
	       return new String(str.substring(0,block_begin)+str.substring(block_end));
	   return str;
   }

   /**
    * Remove the text of <CODE>str</CODE> from the <!NR_NEXT_BLOCK> marker up to
    * the <!/NR_NEXT_BLOCK> marker, used on the last page.
    */
   private String remove_next_block (String str) {

	   // Same cut as remove_prev_block, applied to the next-page block.
	   int block_begin = str.indexOf("<!NR_NEXT_BLOCK>");
	   int block_end = str.indexOf("<!/NR_NEXT_BLOCK>");

	   if (block_begin != -1 && block_end != -1 && block_end >= block_begin)
	       return new String(str.substring(0,block_begin)+str.substring(block_end));
	   return str;
   }

   private void writeCustomIntroOutro(int startHit, int endHit, PrintWriter page, 
   									  StringBuffer intro, int thisPage, 
   									  boolean firstPage, boolean lastPage) {

	   // Fills the page-level tags in an intro or outro section and prints the result as one line.
	   String finalstr = new String(intro);
	   // For page 3, next is name + "_003.htm", the file of page 4, and back is name + "_001.htm",
	   // the file of page 2. The back name is only used when this is not the first page.
	   String nextPage = htmlNameFile_+fileSuffix(thisPage);
	   String backPage = htmlNameFile_+fileSuffix(thisPage-2);
	   String currPage = " "+thisPage;

	   // On the last page the whole next-page block is removed. Otherwise only the next-page tag
	   // is replaced, and the block's own markers stay in the output.
	   if (!lastPage)
	        finalstr = replaceTag(finalstr, "<!NR_NEXT_PAGE>", nextPage);
	   else
	        finalstr = remove_next_block(finalstr);

	   if (!firstPage)
	        finalstr = replaceTag(finalstr, "<!NR_PREVIOUS_PAGE>", backPage);
	   else
	        finalstr = remove_prev_block(finalstr);

	   finalstr = replaceTag(finalstr, "<!NR_CURRENT_PAGE>", ""+currPage);
	   finalstr = replaceTag(finalstr, "<!NR_HITS_PER_PAGE>", ""+hpp_);
	   finalstr = replaceTag(finalstr, "<!NR_TOTAL_PAGES>", ""+totalPages_);
	   finalstr = replaceTag(finalstr, "<!NR_TOTAL_HITS>", ""+totalHits_);
	   finalstr = replaceTag(finalstr, "<!NR_MAX_HITS_ALLOWED>", ""+maxHitsCFG_);
	   // NR_RESULT receives the same numbered page links that the simple and expanded layouts
	   // print.
	   finalstr = replaceTag(finalstr, "<!NR_RESULT>",writePageLink(thisPage,firstPage,lastPage));
	   finalstr = replaceTag(finalstr, "<!NR_SEARCH_WITHIN_SEARCH>", (nrsp_ != null) ? search_within_template() : "");

	   page.println(finalstr.toString());
   }

   private void writeCustomHits(int startHit, int endHit, PrintWriter page, StringBuffer sb_hits) {

	   Hit 	h;

	   // Hit numbers are 1-based and the range includes both ends, matching what result_.getHitN
	   // is given in every layout.
	   for (int n = startHit; n <= endHit; n++) {
           h = result_.getHitN(n);
           writeOneCustom(h, page, sb_hits,n, startHit);
       }
   }

   /**
    * Expands the per-hit pattern for one hit by replacing each hit tag in turn, then prints it.
    */
   private void writeOneCustom(Hit h, PrintWriter page, StringBuffer str_buf, int hitNum, int startHitNum) {

	   String finalstr = new String(str_buf);
	   String id = "";

	   String udmve;
	   String tempTitle;
	   String url, pdfPageList;
	   String urlStr = h.toString();

	   // A "#1" anchor is added to the URL only when anchoring and accenting are both enabled and
	   // the hit's string form contains ".htm" after its first character.
	   int index_1   = urlStr.toLowerCase().indexOf(".htm");
	   int i, index_2;
	   int[] pageList = h.pageList();
	   int pageListSize = 0;
	   if (pageList != null)
		   pageListSize = pageList.length;

	   // check for anchoring ... check if anchor file is to be loaded.
	   if (ServerProperties.allowAnchoring() && ServerProperties.allowAccenting() && index_1 > 0)
		   id = new String("#1");

	   // The page hit number counts from 1 on each page: hit 23 on a page that starts at 21 gives
	   // 3, while the total hit number stays 23.
	   finalstr = replaceTag(finalstr, "<!NR_PAGE_HIT_NUM>", ""+(hitNum-startHitNum+1));
	   finalstr = replaceTag(finalstr, "<!NR_TOTAL_HIT_NUM>", ""+hitNum);

	   // A PDF hit with matched pages links straight to its first listed page, for example
	   // "#page=4"; other hits get the optional anchor.
	   if(h.getURL().toString().toLowerCase().endsWith(".pdf") && pageListSize != 0)
		   finalstr = replaceTag(finalstr, "<!NR_URL>", h.getURL().toString()+"#page="+pageList[0]);
	   else
		   finalstr = replaceTag(finalstr, "<!NR_URL>", h.getURL().toString()+id);

	   finalstr = replaceTag(finalstr, "<!NR_CONTENT>", h.getContent());

	   tempTitle = h.getTitle();

	   // An empty title falls back to the URL cut at its first '?', so "report.cgi?id=7" shows as
	   // "report.cgi".
	   if(tempTitle.equals("")) {

		   url     = h.getURL().toString();
		   index_2 = url.indexOf("?");
		   if(index_2>0)
			  tempTitle = url.substring(0, index_2);
			else
			  tempTitle = url;
		}

	    finalstr = replaceTag(finalstr, "<!NR_TITLE>", tempTitle);

	    // UDMVE tags are numbered from 1, and a null value is shown as "Not Defined".
	    for (i = 0; i < h.getNoUDMVE(); i++) {
	        udmve = h.getUDMVE(i);
	        if (udmve == null)  udmve = "Not Defined";
	        finalstr = replaceTag(finalstr, "<!NR_UDMVE"+(i+1)+">", udmve);
	    }

	    finalstr = replaceTag(finalstr, "<!NR_FREQ>", " "+h.getFrequency()+" ");
	    finalstr = replaceTag(finalstr, "<!NR_SIZE>", " "+h.getFileSize()+" ");

	    // The first page in the list is already used in the main link, so the extra links start at
	    // the second. A list of 3, 7, 9, 12 yields "Also Page: [7] [9] and [12]", a list of 3, 7
	    // yields "[7]" alone, and a single page adds nothing.
	    pdfPageList = "";
	    if (pageListSize > 1)
	    	pdfPageList = pdfPageList + "<br> Also Page:&nbsp;";

	    for (i = 1; i < pageListSize-1; i++)
	    	pdfPageList=pdfPageList+"<a href=\""+h.getURL()+"#page="+pageList[i]+"\">["+pageList[i]+"]</a>&nbsp;";

	    if (pageListSize==2)
	    	pdfPageList=pdfPageList+"<a href=\""+h.getURL()+"#page="+pageList[pageListSize-1]+"\">["+pageList[pageListSize-1]+"]</a>&nbsp;";
	    else if (pageListSize >2)
	    	pdfPageList=pdfPageList+"&nbsp;and&nbsp;<a href=\""+h.getURL()+"#page="+pageList[pageListSize-1]+"\">["+pageList[pageListSize-1]+"]</a>&nbsp;";

	    finalstr = replaceTag(finalstr, "<!NR_PDF_PAGING>", pdfPageList);

	    // This tag is spelled without the '!' used by the other tags. A URL ending in none of the
	    // listed extensions leaves the tag in the output.
	    if(h.getURL().toString().toLowerCase().endsWith(".pdf"))
	    	finalstr = replaceTag(finalstr, "<NR_DOC_IMAGE>", "<img src=\"pdf_image.gif\">");
	    else if(h.getURL().toString().toLowerCase().endsWith(".doc"))
	    	finalstr = replaceTag(finalstr, "<NR_DOC_IMAGE>", "<img src=\"doc_image.gif\">");
	    else if(h.getURL().toString().toLowerCase().endsWith(".xls"))
	    	finalstr = replaceTag(finalstr, "<NR_DOC_IMAGE>", "<img src=\"xls_image.gif\">");
	    else if(h.getURL().toString().toLowerCase().endsWith(".ppt"))
	    	finalstr = replaceTag(finalstr, "<NR_DOC_IMAGE>", "<img src=\"ppt_image.gif\">");
	    else if(h.getURL().toString().toLowerCase().endsWith(".ps"))
	    	finalstr = replaceTag(finalstr, "<NR_DOC_IMAGE>", "<img src=\"pdf_image.gif\">");
	    else if(h.getURL().toString().toLowerCase().endsWith(".txt"))
	    	finalstr = replaceTag(finalstr,"<NR_DOC_IMAGE>","<img src=\"txt_image.gif\">");

	    page.println(finalstr.toString());
   }


   private void writeSimpleHits(int startHit, int endHit, PrintWriter page)  {

	   Hit h;

	   for (int n  = startHit;  n <= endHit;  n++) {
           h = result_.getHitN(n);
           writeOneSimple(h, page,n);
       }
   }

   /**
    * Prints one hit as a definition-list entry with number, type icon, linked title, frequency and
    * size, then any extra PDF pages, then hands the writer to the hit's getUserFields.
    */
   private void writeOneSimple(Hit h, PrintWriter page,int n) {

	   String tempTitle = "";
       String id  ="";
       String urlStr=h.toString();
       int index_1 = urlStr.toLowerCase().indexOf(".htm");
       int[] pageList = h.pageList();
       int pageListSize=0;
       if (pageList != null)
    	   pageListSize = pageList.length;

       // check for anchoring ... check if anchor file is to be loaded.
       if (ServerProperties.allowAnchoring() && ServerProperties.allowAccenting() && index_1 > 0)
           id = new String("#1");

       String temp_="";

       if(h.getURL().toString().toLowerCase().endsWith(".pdf"))
    	   temp_="<img src=\"pdf_image.gif\">";
       else if(h.getURL().toString().toLowerCase().endsWith(".doc"))
    	   temp_="<img src=\"doc_image.gif\">";
       else if(h.getURL().toString().toLowerCase().endsWith(".xls"))
    	   temp_="<img src=\"xls_image.gif\">";
       else if(h.getURL().toString().toLowerCase().endsWith(".ppt"))
    	   temp_="<img src=\"ppt_image.gif\">";
       else if(h.getURL().toString().toLowerCase().endsWith(".ps"))
    	   temp_="<img src=\"pdf_image.gif\">";
       else if(h.getURL().toString().toLowerCase().endsWith(".txt"))
    	   temp_="<img src=\"txt_image.gif\">";

       // make our HTML Link
       if(h.getURL().toString().toLowerCase().endsWith(".pdf") && pageListSize != 0)
           buffer_="<dt><p>"+n+"&nbsp;"+temp_+".<a href= \""+ h.getURL()+ "#page=" + pageList[0];
      else
          buffer_="<dt><p>"+n+"&nbsp;"+temp_+".<a href= \""+ h.getURL()+ id;

       // use URL as default if no title
       tempTitle = h.getTitle();
       // Unlike the expanded and custom layouts, an empty title here shows the full URL, including
       // any query part.
       if(tempTitle.equals("")) {
          buffer_  += "\" style=\"text-decoration:none\">\n<strong>" + h.getURL();
          buffer_  += "</strong></a></dt>";
       }
       else {
          buffer_  = buffer_ +"\"style=\"text-decoration:none\">\n<strong>"+tempTitle;
          buffer_  += "</strong></a></dt>";
       }
       buffer_ += "\n<dd><font size=1> Frequency "+h.getFrequency()+" ";
       buffer_ += " - size " + h.getFileSize() + " bytes </font></dd>";
       page.println(buffer_.toString());
       buffer_="";
       // The extra page links are built like those in writeOneCustom and printed on their own
       // line.
       if (pageListSize > 1)
        	buffer_ = buffer_ + "<br> Also Page:&nbsp;";

       for (int i = 1; i < pageListSize-1; i++)
       		buffer_ = buffer_ + "<a href=\"" + h.getURL() + "#page=" + pageList[i]+ "\">["+pageList[i]+"]</a>&nbsp;";

       if (pageListSize == 2)
           buffer_ = buffer_ + "<a href=\"" + h.getURL() + "#page=" + pageList[pageListSize-1] + "\">["+pageList[pageListSize-1]+"]</a>&nbsp;";
       else if (pageListSize > 2)
           buffer_ = buffer_ + "&nbsp;and&nbsp;<a href=\"" + h.getURL() + "#page=" + pageList[pageListSize-1] + "\">["+pageList[pageListSize-1]+"]</a>&nbsp;";
	   page.println(buffer_.toString());
	  buffer_="";


	   h.getUserFields(page, true);
	   page.println( "</p>\n" );
   }


   private void writeExpandedHits(int startHit, int endHit, PrintWriter page) {

	   Hit h;

       for (int n= startHit;  n <= endHit;  n++) {
           h = result_.getHitN(n);
           writeOneExpanded(h, page,n);
       }
   }

   /**
    * Like writeOneSimple, but it also prints the hit's content and a second link showing the URL
    * itself.
    */
   private void writeOneExpanded(Hit h, PrintWriter page,int n) {

       String tempTitle="";
       tempTitle=h.getTitle();
       int[] pageList = h.pageList();
       int pageListSize=0;
       if (pageList != null)
    	   pageListSize = pageList.length;

       String id = "";
       String urlStr = h.toString();
       int index_1   = urlStr.toLowerCase().indexOf(".htm");

       if (ServerProperties.allowAnchoring() && ServerProperties.allowAccenting() && index_1 > 0)
           id = new String("#1");

       String temp_="";

       if(h.getURL().toString().toLowerCase().endsWith(".pdf"))
    	   temp_="<img src=\"pdf_image.gif\">";
       else if(h.getURL().toString().toLowerCase().endsWith(".doc"))
    	   temp_="<img src=\"doc_image.gif\">";
       else if(h.getURL().toString().toLowerCase().endsWith(".xls"))
    	   temp_="<img src=\"xls_image.gif\">";
       else if(h.getURL().toString().toLowerCase().endsWith(".ppt"))
    	   temp_="<img src=\"ppt_image.gif\">";
       else if(h.getURL().toString().toLowerCase().endsWith(".ps"))
    	   temp_="<img src=\"pdf_image.gif\">";
       else if(h.getURL().toString().toLowerCase().endsWith(".txt"))
    	   temp_="<img src=\"txt_image.gif\">";

       // Format the Title Name
       if(h.getURL().toString().toLowerCase().endsWith(".pdf") && pageListSize != 0)
           buffer_ = "<dt><p>" + n + "&nbsp;"+temp_+".<a href= \""+ h.getURL()+ "#page="+pageList[0];
      else
          buffer_ = "<dt><p>" + n + "&nbsp;"+temp_+".<a href= \"" + h.getURL() + id;

       // An empty title falls back to the URL cut at its first '?', as in writeOneCustom.
       if(tempTitle.equals("")) {
    	   String url = h.getURL().toString();
    	   int index = url.indexOf("?");
    	   if(index>0)
              buffer_ += "\" style=\"text-decoration:none\">\n<strong>"+url.substring(0, index);
           else
              buffer_ +=  "\" style=\"text-decoration:none\">\n<strong>"+url;
       }
       else
          buffer_ +="\"style=\"text-decoration:none\">\n<strong>"+tempTitle;

       buffer_ +="</strong></a></dt> <br>";
       page.println(buffer_.toString());
       buffer_ = h.getContent();
       page.println(buffer_.toString());

       // For a PDF with matched pages, the anchor is replaced so that the URL link below also
       // opens at the first listed page.
       if(h.getURL().toString().toLowerCase().endsWith(".pdf") && pageListSize != 0)
           id = "#page=" + pageList[0];

       buffer_ = "<font size=2 color=\"#000000\"><a href= \""+ h.getURL() + id + "\" style=\"text-decoration:none\">";
       page.println(buffer_.toString());
       if(h.getURL().toString().toLowerCase().endsWith(".pdf") && pageListSize != 0)
           buffer_ = "<br>" + h.getURL()+ "#page=" + pageList[0] + "</a>";
       else
           buffer_ = "<br>" + h.getURL() + "</a>";
       page.println(buffer_.toString());
       // The frequency and size line ends the font span opened before the URL link, and the extra
       // page links are appended after it.
       buffer_ = "&nbsp;&nbsp;&nbsp;Frequency "+h.getFrequency()+" ";
       buffer_+= "&nbsp;&nbsp;&nbsp;Size "+h.getFileSize()+" bytes </font>";
       if (pageListSize > 1)
    	   buffer_ = buffer_ + "<br> Also Page:&nbsp;";

       for (int i = 1; i < pageListSize-1; i++)
    	   buffer_ = buffer_ + "<a href=\"" + h.getURL() + "#page=" + pageList[i]+ "\">["+pageList[i]+"]</a>&nbsp;";

       if (pageListSize == 2)
           buffer_ = buffer_ + "<a href=\"" + h.getURL() + "#page=" + pageList[pageListSize-1] + "\">["+pageList[pageListSize-1]+"]</a>&nbsp;";
       else if (pageListSize > 2)
           buffer_ = buffer_ + "&nbsp;and&nbsp;<a href=\"" + h.getURL() + "#page=" + pageList[pageListSize-1] + "\">["+pageList[pageListSize-1]+"]</a>&nbsp;";
       page.println(buffer_.toString());
       buffer_="";

       h.getUserFields(page, true);
       page.println( "</p>\n" );
   }

   // fetches every hit; no applet parameters are written
   private void writeParameterHits(PrintWriter page) {

       Hit  h;

       for (int n = 1;  n <= result_.getURLCount();  n++)
           h = result_.getHitN(n);
   }

   /**
    * Builds a previous-page image link unless this is the first page, and a next-page image link
    * unless it is the last. Both use the same suffix arithmetic as writeCustomIntroOutro.
    */
   private void writePointer(boolean firstPage,
                             boolean finalPage, int thisPage,PrintWriter page) {

	   buffer_="";
       if (!firstPage) {
           buffer_+="<a href= \""+htmlNameFile_+fileSuffix(thisPage-2)+
           "\" TARGET=_self style=\"text-decoration:none\">\n<font color=#000066>";
           buffer_+="\n<IMG SRC=\"prev.gif\" ALT=\" Previous page \" ALIGN=\"left\"  BORDER=0>";
           buffer_+="\n</font></a>\n";
       }
       if (!finalPage) {
           buffer_+="<a href= \"" + htmlNameFile_+fileSuffix(thisPage)+
           "\" TARGET=_self>\n<font color=red>";
           buffer_+="\n<tab><IMG SRC=\"next.gif\" ALT=\"  Next  page \"  ALIGN=\"right\" BORDER=0>";
           buffer_+="\n</font></a>";
       }
       buffer_+= "\n<hr>\n";
       page.println(buffer_.toString());
   }

   /**
    * Prints only the previous-page image link, pointing at suffix thisPage-2, the file of the page
    * before.
    */
   private void writeBackPointer(int thisPage,PrintWriter page) {

	   buffer_ = "\n<a href= \""+htmlNameFile_+fileSuffix(thisPage-2)+"\">\n<font color=red>";
       buffer_ = buffer_ +
       "\n<IMG SRC=\"prev.gif\" ALT=\" Previous page \" ALIGN=\"top\" WIDTH=100 HEIGHT=26 BORDER=0>";
       buffer_ = buffer_ + "\n</font></a> \n";
       page.println(buffer_.toString());
   }

   /**
    * Prints only the next-page image link, pointing at suffix thisPage, the file of the following
    * page.
    */
   private void writeNextPointer(int thisPage,PrintWriter page) {

	   buffer_ = "\n<dt>\n<p>"+
       "<a href= \""+htmlNameFile_+fileSuffix(thisPage)+"\">\n<font color=red>";
       // Also logs the target file name to standard output.
       System.out.println(" *****  WrtNxtPntr.  Wrote link  to next page("+(thisPage+1)+"): "+htmlNameFile_+fileSuffix(thisPage));

       buffer_ = buffer_ + "\n  <IMG SRC=\"next.gif\" ALT=\"  Next  page \"  "+
                     "ALIGN=\"top\" WIDTH=100 HEIGHT=26 BORDER=0>";
       buffer_ = buffer_ + "\n</font></a>";
       page.println(buffer_.toString());
   }

   // file suffix from page number, zero-padded to at least 3 digits
   private String fileSuffix(int fileNumber) {

       // Pads the number to three digits: 7 gives "_007.htm", and 1234 gives "_1234.htm"
       // unchanged.
       String s = new Integer(fileNumber).toString();
       while (s.length() < 3)  s = "0"+s;
       return "_"+s+".htm";
   }

   // strip the directory part of pathFile
   private static String extractName(String pathFile) {

	   // Counts '/' and '\' separators up to the first newline, then copies the characters after
	   // that many separators. "out/res/page" gives "page", and a path with no separator is
	   // returned whole.
	   String fileName = "";
       char   ch = ' ';
       int j=0,k=0,l=0,p=pathFile.length();

       for (int i = 0;  i < p;  i++) {

           ch = pathFile.charAt(i);
           if (ch == '/' || ch == '\\') j++;
           if (ch == '\n') break;
       }

       if (j != 0) {

    	   for (l = 0;  l < p;  l++) {

               if (k == j) {
                   ch = pathFile.charAt(l);
                   fileName += ch;
                   if (ch == '\n') break;
               }
            ch = pathFile.charAt(l);
            if (ch == '/' || ch == '\\') k++;
        }
       }
       else fileName = pathFile;
       return fileName;
   }

   public void serial(PrintStream page, Hit h, DocContents dc) {

    // serialization has not yet been implemented
   }


   // search_within template
   private String search_within_template() {

	    // Builds a script plus a GET form. On submit, the script copies the original search term
	    // into the hidden terms field and prefixes the user's new terms with the original optional
	    // terms, so the new query narrows the old one.
	    String FORM_NAME      = "SEARCH_WITHIN_SEARCH";

	    String template       = "<script>\n";
	    String search_term    = nrsp_.get_search_term();
	    search_term  		  = search_term.trim();
	    String optTerms       = nrsp_.getOptTerms();

	    // remove leading '#' char for multiple
	    // word search and set string in single quotes javascript literal
	    if (search_term.charAt(0) == '#') {
	         // For a term starting with '#', the '#' is dropped and the rest is wrapped in escaped
	         // single quotes, so the script places the quotes themselves into the terms field.
	         search_term = search_term.substring(1).trim();
	         search_term = "\\\'"+escapeJs(search_term) +"\\\'";
	    }
	    else
	         search_term = escapeJs(search_term);

	    template = template + "<!-- \nfunction mergeQuery() { document." + FORM_NAME + ".terms.value = '" + search_term +"';\n";

	    // test opt_terms field ...
	    if (optTerms != null && optTerms.length() != 0) {

		     // If the user's new text contains " or " or '|', it is bracketed so that the old
		     // terms apply to the whole alternative: old "cat " and new "dog or fish" give "cat
		     // (dog or fish)".
		     optTerms = escapeJs(optTerms);
		     template +=  "if ( document." + FORM_NAME + ".opt_terms.value.indexOf( \" or \" ) != -1 || ";
		     template +=  "document." + FORM_NAME + ".opt_terms.value.indexOf( \'|\' ) != -1 )\n";
		     template +=  "    document." + FORM_NAME + ".opt_terms.value = '"+optTerms+"(' + document." + FORM_NAME + ".opt_terms.value + ')';\n";
		     template +=  "else\n";
		     template +=  "    document." + FORM_NAME + ".opt_terms.value = '"+optTerms+"' + document." + FORM_NAME +".opt_terms.value;\n";
	    }

	    template += "return true; } \n// --> \n</script>\n";

	    // The form posts either to the servlet URL or to the configured host and port, depending
	    // on the server mode.
	    if ( ServerProperties.isServletVersion() )
	          template +=  "<FORM NAME =\"" + FORM_NAME + "\" onSubmit=\"mergeQuery()\" ACTION=" + ServerProperties.getServletURL() + "itm.nr.search.SKServlet ";
	    else
	          template +=  "<FORM NAME =\"" + FORM_NAME + "\" onSubmit=\"mergeQuery()\" ACTION=http://" + ServerProperties.getHostName() + ":" + ServerProperties.getNRServletHttpPort() + "/ ";

	    // submit method (GET)
	    template += "METHOD=GET NAME=search>";

	    // NoSort
        template += "<INPUT TYPE=hidden NAME=nosort VALUE=\"" +  escapeHtml(nrsp_.isNoSort()) + "\">";

        // query method
        template += "<INPUT TYPE=hidden NAME=method VALUE=\"" +  escapeHtml(nrsp_.getMethod()) + "\">";

        // min scope to check with each key word
        template += "<INPUT TYPE=hidden NAME=scope VALUE=\"" + escapeHtml(nrsp_.getScope()) + "\">";

        // result format
        template += "<INPUT TYPE=hidden NAME=format VALUE=\"" + escapeHtml(nrsp_.getFormat()) + "\">";

	    // search terms
	    template += "<INPUT TYPE=hidden NAME=terms VALUE=\"\">";

	    // network information, if available
	    if (nrsp_.getDatabaseName() != null)
              template += "<INPUT TYPE=hidden NAME=database VALUE=\"" + escapeHtml(nrsp_.getAllDatabaseNames()) + "\">";

	    // URL filter, if not null
        if ( nrsp_.getFilterUrl() != null )
              template += "<INPUT TYPE=hidden NAME=filter_url VALUE=\"" + escapeHtml(nrsp_.getFilterUrl()) + "\">";


        // form to enter optional search
        template += "<P> <B>Search terms:</B><BR> <INPUT TYPE=TEXT NAME=opt_terms SIZE=30>";

        template += "</FONT> <INPUT type =submit NAME=submit  VALUE=Search&nbsp;within&nbsp;results><B></BR>";
        return template;
   }

   // escape text for a single-quoted JavaScript string literal inside a script block
   private static String escapeJs(String s) {

	   StringBuilder sb = new StringBuilder(s.length() + 16);
	   for (int i = 0; i < s.length(); i++) {
		   char c = s.charAt(i);
		   switch (c) {
		   case '\\': sb.append("\\\\"); break;
		   case '\'': sb.append("\\'"); break;
		   case '"':  sb.append("\\\""); break;
		   case '\n': sb.append("\\n"); break;
		   case '\r': sb.append("\\r"); break;
		   default:
			   if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029)
				   sb.append(String.format("\\u%04x", (int) c));
			   else
				   sb.append(c);
		   }
	   }
	   return sb.toString();
   }

   // escape a value for a double-quoted HTML attribute
   private static String escapeHtml(Object o) {

	   // String.valueOf turns a null into the text "null", and the five markup characters become
	   // entities: a"b gives a&quot;b.
	   String s = String.valueOf(o);
	   StringBuilder sb = new StringBuilder(s.length() + 16);
	   for (int i = 0; i < s.length(); i++) {
		   char c = s.charAt(i);
		   switch (c) {
		   case '&':  sb.append("&amp;"); break;
		   case '<':  sb.append("&lt;"); break;
		   case '>':  sb.append("&gt;"); break;
		   case '"':  sb.append("&quot;"); break;
		   case '\'': sb.append("&#39;"); break;
		   default:   sb.append(c);
		   }
	   }
	   return sb.toString();
   }


   private String  writePageLink(int PageNumb, boolean firstPage, boolean isLastPage) {

	   String string = "";

   		// With all hits on one page this returns an empty string. Otherwise it returns a Prev
   		// link, one link per page with the current page number as plain text, and a Next link.
   		if(totalHits_ > hpp_) {

   			String str = null;
   			// The last page number is the rounded-up quotient: 25 hits at 10 per page gives 3.
   			int lastPage = (int)Math.ceil((double)totalHits_/ (double)hpp_);
   			string = string+"<p><span> <font color=#000066> Result Pages: </font>";

   			if(!firstPage){
   				str = new StringBuilder().append("<a href=\"").append(htmlNameFile_).append(fileSuffix(PageNumb-2)).append("\"").append("style=\"text-decoration:none\">").append("[&lt;&lt; Prev]").append("</a>").toString();
   				string += str;
   			}

   			// Page n links to suffix n-1, the same naming buildNextPage uses when it writes the
   			// files.
   			for(int pagePointer = 1; pagePointer <= lastPage; pagePointer++){
   				if(pagePointer != PageNumb){
   					str = new StringBuilder().append("<a href=\"").append(htmlNameFile_).append(fileSuffix(pagePointer-1)).append("\"").append("style=\"text-decoration:none\">").append("&nbsp;").append(pagePointer).append("&nbsp;").append("</a>").toString();
   					string += str;
   				}
   				else
   					string = string+pagePointer;
				}

   			if(!isLastPage){
   				str = new StringBuilder().append("<a href=\"").append(htmlNameFile_).append(fileSuffix(PageNumb)).append("\"").append("style=\"text-decoration:none\">").append("[Next &gt;&gt;]").append("</a>").toString();
   				string += str;
   			}

   			string += "</span>";
   		}
   		return string;
   }

}
