/*
 * Serves one HTTP GET request per thread, using the socket and document root given to the
 * constructor, which starts the thread itself. run reads the raw request and parseRequest turns it
 * into a checked file path plus optional highlight terms, or applies configuration values to
 * ServerProperties when the query holds '&'. run then writes one of three things: an HTML
 * directory listing, the file's bytes as they are, or, for small HTML files with highlight terms,
 * the page with matched words wrapped in accent tags and optional prev/next anchors. out_ is
 * opened before parseRequest because parseRequest writes its own error replies, and counter_
 * numbers anchors across all text runs of one page.
 */
package itm.nr.httpd;

import itm.nr.url.URLUtil;
import itm.nr.util.KNRHTTPFinals;
import itm.nr.util.Log;
import itm.nr.util.ServerProperties;
import itm.nr.util.SockInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One instance handles exactly one connection and then closes it; constructing it is enough to
 * serve the request, because the constructor calls start().
 */
public class HandleGet extends Thread implements KNRHTTPFinals
{
   /**
    * Document root, joined to the request path by plain string concatenation, so request paths are
    * expected to start with '/'. parseRequest may replace it with the update drive, and
    * isUnderRoot then checks against whichever value it holds at that point.
    */
   private String webRoot_;
   private Socket sock_;
   /**
    * Assigned in run only after the request passes the "GET " check; writeOut and parseRequest
    * both write through it and assume it is set.
    */
   private OutputStream out_;
   /**
    * Opened only when the target is a regular file; the finally block in run closes it on every
    * path.
    */
   private InputStream input_;
   /**
    * Raw request text. parseRequest and the multi-CD branch slice it by space positions, so it
    * must begin with "GET <path> ".
    */
   private String request_;
   /**
    * Fields are assigned before start() so the new thread sees them set.
    */
   public HandleGet(Socket sock,String docRoot)
   {
      webRoot_=docRoot;
      sock_=sock;
      start();
   }
   public void run()
   {
      SockInputStream sis=null;

      try
      {
         // Thread.MAX_PRIORITY is 10, so this sets priority 5.
         setPriority(Thread.MAX_PRIORITY-5);
         // Reads block for at most 15000 ms; a stalled client raises an InterruptedIOException,
         // which the first catch below logs as a timeout.
         sock_.setSoTimeout(15000);
         sis=new SockInputStream(sock_.getInputStream());
         request_=NRHTTPUtil.getRawRequest(sis);

         // Any request that does not begin with "GET ", other methods included, is logged and
         // dropped without a reply; out_ is still null here, so the finally block only closes the
         // input stream and the socket.
         if(!request_.startsWith("GET "))
         {
            Log.log(className(),"Garbage on port: "+request_,0);
            return;
         }
         else
            Log.log(className(),request_+'\n',0);


         // Has to be opened before parseRequest, which writes 404 and CD-prompt replies itself.
         out_=sock_.getOutputStream();
         //URL,tokens


         RequestComponents rc=parseRequest();
         // A null means parseRequest has already written its reply, so nothing more is sent.
         if(rc==null)
            return;


         // parseRequest returns the canonical absolute path, so this File points at the resolved
         // target.
         String filename=rc.getFilename();
         File f=new File(filename);

         if(!f.exists())
         {
            // The status code, reason text and path go to NRHTTPUtil.error, and its bytes are sent
            // as the whole reply.
            writeOut(NRHTTPUtil.error(404,"Not Found",filename));
            return;
         }
         else if(!f.canRead())
         {
            writeOut(NRHTTPUtil.error(406,"Permission Denied",filename));
            return;
         }

         //directory
         if(f.isDirectory())
         {
            // The listing is written on its own, without a mimeHeader call in front of it.
            byte[] buf=getDirectoryList(f,filename);
            writeOut(buf);
         }

         //file
         else
         {
            // Left open in the highlighting branch as well, where a FileReader does the reading;
            // the finally block closes it.
            input_=new FileInputStream(f);

            // On a freshly opened FileInputStream this is normally the file length; it is used
            // both as the header length and for the size limit on highlighting.
            int n=input_.available();
            // Trimmed so the exact comparison with "text/html" below can match.
            String mime_header=NRHTTPUtil.mimeTypeString(filename).trim();
            // Used as a 2048-byte copy buffer on the plain path, and passed as the chunk buffer
            // the highlighting writers use for output.
            byte[] buf=new byte[2048];

            //if possible do highlighting

            String htokens=rc.getTokens();
            // Highlighting needs all three: a query with terms, a file no larger than
            // ServerProperties.getFileSize(), and an HTML mime type. Anything else is streamed
            // unchanged.
            if(htokens!=null &&
               n<=ServerProperties.getFileSize() &&
               mime_header.equals("text/html"))
            {
              // A character reader so the highlighter works on text; it uses the platform default
              // charset.
              FileReader in=new FileReader(f);

              //add mime-type
              writeOut(NRHTTPUtil.mimeHeader(mime_header,0,""));

              // The header above passes length 0 because the rewritten page is longer than the n
              // bytes on disk.
              doHighlighting(in,htokens,buf,out_,n);


              // Only the reader is closed here; input_ is closed in finally.
              in.close();
            }
            else
            {
              //add mime-type
              writeOut(NRHTTPUtil.mimeHeader(mime_header,n,""));

              //put on web
              while((n=input_.read(buf))>=0)
                 writeOut(buf,0,n);
            }
         }

      }

      catch(InterruptedIOException iioe)
      {
         // Caught ahead of the general Exception handler so timeouts are logged with their own
         // message.
         Log.log(className(),"Timedout on: "+request_+'\n',0);
         Log.log(className(),iioe,"Unable to handle GET request");
      }
      catch(Exception e)
      {
         // Also reached when a configuration query carries a non-numeric file_size; in that case
         // the client gets no reply.
         Log.log(className(),request_+'\n',0);
         Log.log(className(),e,"Unable to handle GET request");

      }
      finally
      {
         // Each resource is closed on its own with close errors ignored, so a failure on one still
         // lets the rest close.
         if(out_!=null)
         {
            try
            {
              // Flushed before close so any buffered reply bytes are pushed out first.
              out_.flush();
              out_.close();
            }
            catch(IOException e){}
         }

         if(input_!=null)
         {
            try{input_.close();}catch(IOException e){}
         }

         if(sis!=null)
         {
            try{sis.close();}catch(IOException e){}
         }

         if(sock_!=null)
         {
            // The socket is closed last, after the streams that came from it.
            try{sock_.close();}catch(IOException e){}
         }
      }
   }
   /**
    * Every write is flushed straight away and followed by a yield, so each chunk reaches the
    * client at once and other handler threads get a turn.
    */
   private void writeOut(byte[] b)throws IOException
   {
      out_.write(b);
      out_.flush();
      Thread.yield();
   }
   /**
    * Same as the single-array form, but writes only len bytes starting at first; run uses it with
    * the count returned by read.
    */
   private void writeOut(byte[] b,int first,int len)throws IOException
   {
      out_.write(b,first,len);
      out_.flush();
      Thread.yield();
   }
   /**
    * Builds an HTML page with one numbered list entry per name from f.list(), each linked by its
    * bare name so the link resolves relative to the request URL. For example, an entry "a.html"
    * gives <li><a href="a.html" ...>a.html</a>. It returns null for a non-directory, which run
    * never passes in.
    */
   private byte[] getDirectoryList(File f,String filename)
   {
      byte[] buf=null;

      if(!f.isDirectory())
         return buf;

      String[] dir_list=f.list();

      StringBuffer sb=new StringBuffer();
      sb.append("<html>");
      sb.append("<title> Contents of directory "+filename+"</title>");
      sb.append("<body bgcolor=white leftmargin=30 topmargin=10>");
      sb.append("<H3 align=center> Contents of directory "+filename+"</h3>");
      sb.append("<hr>");
      sb.append("<ol>");


       for(int i=0;i<dir_list.length;i++)
       {
          sb.append("<li><a href=\""+dir_list[i]+"\" style=\"text-decoration:none\">");

           sb.append(dir_list[i]+"</a>");
       }

       sb.append("</ol>");
       sb.append("</body>");
       sb.append("</html>");


       // Encoded with the platform default charset.
       buf=sb.toString().getBytes();

       return buf;
    }
    /**
     * Splits the query on '&' and returns the value from the first piece that contains param
     * anywhere, skipping param.length()+1 characters to step past "name=". For
     * "font_size=3&font_color=BLUE" and "font_size", the piece is "font_size=3", index is 10, and
     * the result is "3". It returns "" when no piece matches.
     */
    private String getParameter(String param,String request) {
       StringTokenizer stzr=new StringTokenizer(new String(request),"&");
       while (stzr.hasMoreTokens()) {
         String token=stzr.nextToken();
         if(token.indexOf(param, 0)>=0) {
           int index=param.length()+1;
           String str=token.substring(index);
           if(str!=null) return str;
        }
      }
      return "";
    }
   /**
    * Turns request_ into a checked canonical path. A query with no '&' becomes highlight terms. A
    * query with '&' is applied to ServerProperties and then dropped. Paths that resolve outside
    * the root, and files that do not exist, get a reply written here and null returned.
    */
   private RequestComponents parseRequest()throws IOException
   {
      // The path is the text between the first two spaces. For "GET /docs/a.html?java HTTP/1.0",
      // fsp is 3, nsp is 21, and filename becomes "/docs/a.html?java".
      int fsp=request_.indexOf(' ');
      int nsp=request_.indexOf(' ',fsp+1);
      String filename=request_.substring(fsp+1,nsp);
      String htokens=null;
      String ctokens=null;

      // A bare trailing '?' is removed so an empty query is treated as no query.
      if(filename.endsWith("?"))
       filename=filename.substring(0,filename.length()-1);

      //update and get file
      //with tokens
      int index=filename.indexOf('?');
      // A '?' with no '&' after position 0 marks highlight terms. "/docs/a.html?java" gives
      // htokens "java" and filename "/docs/a.html".
      if(index>=0&&!filename.endsWith("?")&&filename.indexOf('&')<=0)
      {
         htokens=filename.substring(index+1);
         filename=filename.substring(0,index);
      }

      //update configuration properties
     else if(index>=0&&!filename.endsWith("?")&&filename.indexOf('&')>0)
     {
       // A query containing '&' is treated as a settings form. Every setting is written on each
       // such request, and any that are missing are reset to the defaults below. htokens stays
       // null, so the reply is never highlighted.
       ctokens=filename.substring(index+1);

       String parameter=null; //to hold the parameter
       int size=0; //to hold the file size

       //configuration processing

           //font size
           parameter = getParameter("font_size", ctokens);
           // Default values are used whenever getParameter returns "".
           if (parameter.length()==0) parameter="0";
           ServerProperties.setFontSize(parameter);

           //font color
           parameter = getParameter("font_color", ctokens);
           if (parameter.length()==0) parameter="RED";
           ServerProperties.setFontColor(parameter);

           //font face
           parameter = getParameter("font_face", ctokens);
           if (parameter.length()==0) parameter="HELVETICA";
           ServerProperties.setFontFace(parameter);

           //file size
           if (getParameter("file_size", ctokens).equals("")) size=0;
           else size=Integer.parseInt(getParameter("file_size", ctokens));
           // An empty value and "0" both become 20480. A non-numeric value makes Integer.parseInt
           // throw NumberFormatException, which leaves parseRequest and lands in run's general
           // catch.
           if (size==0) size=20480;
           ServerProperties.setFileSize(size);

           //accenting tag
           parameter = getParameter("accenting_tag", ctokens);
           if (parameter.length()==0) parameter="FONT";
           ServerProperties.setAccentTag(parameter);

           //highlighting on or off
           parameter = getParameter("highlighting", ctokens);
           if (parameter.length()==0) parameter="F";
           // Form values "TRUE" and "FALSE" are stored as "T" and "F"; any other value, such as
           // "T" itself, is stored unchanged.
           if(parameter.equals("TRUE"))
             parameter = "T";
           if(parameter.equals("FALSE"))
             parameter = "F";
           ServerProperties.setAccenting(parameter);

           //anchoring on or off
           parameter = getParameter("anchoring", ctokens);
           if (parameter.length()==0) parameter = "F";
           // Handled the same way as the highlighting flag just above.
           if(parameter.equals("TRUE"))
             parameter = "T";
           if(parameter.equals("FALSE"))
             parameter = "F";
           ServerProperties.setAnchoring(parameter);

          // if the url is /?font.. get the configuration html page
                          //the configuration html page name is accentconfig.html and it must be in the HTTP server root directory
          if(filename.startsWith("/?"))
          {
             // Called only after all the setters have run. A settings request aimed at the root is
             // answered with the configuration page, while any other path just loses its query.
             ServerProperties.reload();
             // Replaced before decoding and the root checks, so it goes through the same checks as
             // any other path.
             filename="/accentconfig.html";
          }
          else
          filename=filename.substring(0,index);
      }

      //URL-decode file name
      filename=URLUtil.URLDecode(filename);
      // The query was split off before URLDecode, so only the path part is decoded.
      String updateDocRoot=ServerProperties.getUpdateDocRoot();
      File toGet;


      //if update page
        if(!updateDocRoot.equals("") &&
       filename.startsWith(ServerProperties.getUpdateDocRoot()))
        {
           // webRoot_ is an instance field and this instance serves one request, so the swap below
           // remains in effect for isUnderRoot and the path built here.
           String webRoot_tmp=webRoot_;

           // Paths under the update prefix are looked up under the update drive first.
           webRoot_=ServerProperties.getUpdateDocRootDrive();

           // For example, with update root "/upd/" and drive "D:", "/upd/x.html" is tried as
           // "D:/upd/x.html".
           toGet=new File(webRoot_+filename);
           //if doesn't exist, try in default location
           if(!toGet.exists())
           {
              // Falls back to the normal root when the file is not on the update drive.
              webRoot_=webRoot_tmp;
              // Drops all but the last character of the prefix. With "/upd/" (length 5),
              // substring(4) turns "/upd/x.html" into "/x.html", which keeps the leading slash.
              filename=filename.substring(updateDocRoot.length()-1);

              // The fallback path is built from the restored root.
              toGet=new File(webRoot_+filename);
           }
      }
      // general case
      else
         toGet=new File(webRoot_+filename);

      //outside of the document root
      if(!isUnderRoot(toGet,webRoot_))
      {
         // A path that resolves outside the root, for example through "..", gets the same 404 as a
         // missing file, reported with the request path.
         writeOut(NRHTTPUtil.error(404,"Not Found",filename));
         return null;
      }

      //file not found
      if(!toGet.exists())
      {
         //multi-disk version, prompt user
         if(ServerProperties.isMultiCDVersion())
         {
          // first_ is the space after "GET" (index 3), and last_ is the first space from index 5
          // on, which ends the path. For "GET /a.html HTTP/1.0" they are 3 and 11, giving the raw
          // "/a.html", query included, before any decoding.
          int first_ = request_.indexOf(' ',1);
          int last_ = request_.indexOf(' ',5);

          // The raw request path is appended to the configured prefix to form the URL sent back
          // with the prompt.
          String urlStr_ = ServerProperties.getNewURLPrefix() + request_.substring(first_+1, last_);

          // The multi-CD reply gets both the decoded filename and the rebuilt URL.
          writeOut(NRHTTPUtil.CDPrompt(filename, urlStr_));
         }
         //give error
         else
            {
              // Unlike the root check, this message shows the full resolved path rather than the
              // request path.
              writeOut(NRHTTPUtil.error(404,"Not Found",toGet.toString()));
            }

         return null;
      }

      // Canonical form resolves "." and ".." segments, and run opens this exact path.
      String toGetName=toGet.getCanonicalPath();
      filename=toGetName;

      // htokens is null unless the query had no '&'.
      return new RequestComponents(filename,htokens);
   }
   /**
    * Both paths are canonicalised first, so ".." segments and links cannot slip past the prefix
    * test. The separator added to the prefix stops "/www2/x" from passing as being under "/www".
    * For root "/www", base is "/www" and prefix "/www/"; "/www/x" passes, "/www" itself passes by
    * equality, and "/www2/x" fails.
    */
   private static boolean isUnderRoot(File f,String root)throws IOException
   {
      // Adding "/" before canonicalising gives the same base with or without a trailing slash on
      // root.
      String base=new File(root+"/").getCanonicalPath();
      String path=f.getCanonicalPath();
      if(path.equals(base))
         return true;
      String prefix=base.endsWith(File.separator)?base:base+File.separator;
      return path.startsWith(prefix);
   }
   /**
    * Replaces &, ", <, > and ' with entity forms so a property value cannot end the double-quoted
    * attribute it is placed in. For example, Times "New" becomes Times &quot;New&quot;. A null
    * value becomes the text "null" through String.valueOf.
    */
   private static String escapeAttr(Object value)
   {
      String s=String.valueOf(value);
      StringBuffer sb=new StringBuffer();
      for(int i=0;i<s.length();i++)
      {
         char c=s.charAt(i);
         if(c=='&') sb.append("&amp;");
         else if(c=='"') sb.append("&quot;");
         else if(c=='<') sb.append("&lt;");
         else if(c=='>') sb.append("&gt;");
         else if(c=='\'') sb.append("&#39;");
         else sb.append(c);
      }
      return sb.toString();
   }
   /**
    * Byte-stream form of the highlighter. Each byte is cast straight to a char, so bytes above 127
    * become Latin-1 characters, and every text run outside title and script is passed to process1
    * with the raw term string. Tag handling matches the FileReader form below.
    */
   public void doHighlighting(BufferedInputStream bufin,String strhtok,byte[] buffer,OutputStream out)
    {
        int counter = 1;

        String start_accenting_tag;
        String end_accenting_tag;
        int index=0;


        //get pair of accenting tags
        if(ServerProperties.getAccentTag().equals("FONT"))
            index=0;
        else if(ServerProperties.getAccentTag().equals("BOLD"))
            index=1;
        else if(ServerProperties.getAccentTag().equals("BOLD-BIGGER"))
            index=2;
        else if(ServerProperties.getAccentTag().equals("BOLD-RED"))
            index=3;
        else if(ServerProperties.getAccentTag().equals("BLINK"))
            index=4;
        else if(ServerProperties.getAccentTag().equals("BOLD-BIGGER-RED"))
            index=5;


        // An accent tag name that is not recognised leaves index at 0, which gives the FONT form.
        switch(index)
        {

            case 0 :
                // With size "3", colour "RED" and face "Arial", this yields <FONT SIZE="3"
                // COLOR="RED" FACE="Arial,HELVETICA">, so HELVETICA always follows the configured
                // face in the list.
                start_accenting_tag="<FONT SIZE="+"\""+escapeAttr(ServerProperties.getFontSize())+"\""+
                                         " COLOR="+"\""+escapeAttr(ServerProperties.getFontColor())+
                                         "\""+" FACE="+"\""+escapeAttr(ServerProperties.getFontFace())+
                                         ","+"HELVETICA"+
                                        "\""+">";
                end_accenting_tag="</FONT>";
                break;

            case 1 :

                start_accenting_tag="<B>";
                end_accenting_tag="</B>";
                break;

            case 2 :

                start_accenting_tag="<B><FONT SIZE=+2>";
                end_accenting_tag="</FONT></B>";
                break;

            case 3 :
                start_accenting_tag="<B><FONT COLOR=RED>";
                end_accenting_tag="</FONT></B>";
                break;

            case 4 :

                start_accenting_tag="<BLINK>";
                end_accenting_tag="</BLINK>";
                break;

            case 5 :

                start_accenting_tag="<B><FONT SIZE=+2 COLOR=RED>";
                end_accenting_tag="</FONT></B>";
                break;

            default :

                start_accenting_tag="<FONT SIZE="+"\""+escapeAttr(ServerProperties.getFontSize())+"\""+
                                         " COLOR="+"\""+escapeAttr(ServerProperties.getFontColor())+
                                         "\""+" FACE="+"\""+escapeAttr(ServerProperties.getFontFace())+
                                         ","+"HELVETICA"+
                                        "\""+">";
                end_accenting_tag="</FONT>";
                break;


        }


        // strbuf1 collects the text between tags and strbuf2 the tag being read. title, script and
        // link record the most recent relevant tag, which decides how the next text run is
        // treated.
        StringBuffer strbuf1=new StringBuffer();
        StringBuffer strbuf2=new StringBuffer();
        boolean intag=false;
        boolean title=false;
        boolean script=false;
        boolean link=false;
        int count=0;
        // Read buffer sized by the configured highlight size limit.
        byte [] buf=new byte[ServerProperties.getFileSize()];


        try{
           while((count=bufin.read(buf,0,buf.length))>0)
            {
                int k=0;
                for(int i=0;i<count;i++)
                {
                    char c=(char)buf[i];

                     // While inside a tag, characters are collected until '>' completes it.
                     if(intag==true)
                    {

                        if(c=='>')
                        {
                                 strbuf2.append(c);

                                 // The checks run on the whole tag text. A bare <TITLE>, matched
                                 // without regard to case, sets title. Any tag starting "<script"
                                 // sets script and one starting "</script" clears it. A tag
                                 // starting "<a href=", for example <A HREF="x">, sets link, so
                                 // the following text gets no anchors.
                                 if((strbuf2.toString()).equalsIgnoreCase("<TITLE>"))
                                  title=true;

                                 if((strbuf2.toString()).toLowerCase().startsWith("<script"))
                                  script=true;

                                  if((strbuf2.toString()).toLowerCase().startsWith("</script"))
                                  script=false;


                                if((strbuf2.toString()).toLowerCase().startsWith("<a href="))
                                  link=true;

                                 try
                                 {
                                   // Each complete tag is written out unchanged.
                                   process(strbuf2,buffer,out);
                                 }
                                 catch(IOException e)
                                 {
                                     // A failed write ends highlighting quietly; run still flushes
                                     // and closes everything.
                                     return;
                                 }


                                 intag=false;
                                 strbuf2=new StringBuffer();
                        }
                        else
                        {
                            strbuf2.append(c);
                        }

                    }

                    else if(c=='<')
                    {
                        // '<' opens a tag only when the next character is '!', '/' or a letter;
                        // the next character is consumed in both cases, so "a < b" keeps "< " as
                        // ordinary text.
                        char ch=(char)buf[i+1];
                        if((ch=='!')||(ch=='/')||Character.isLetter(ch))
                        {
                           i++;
                           intag=true;
                           strbuf2.append(c);
                           strbuf2.append(ch);


                           // A new tag ends the current text run, which has to be written before
                           // the tag itself. Title text and script text go out unchanged, and
                           // everything else is highlighted.
                           if(title==true)
                           {
                              try
                             {
                               process(strbuf1,buffer,out);
                             }
                             catch(IOException e)
                             {
                                 return;
                             }

                             // title lasts for just one text run, the one right after <TITLE>.
                             title=false;
                             strbuf1=new StringBuffer();
                            }
                            else if (script==true)
                          {
                              try
                             {
                               process(strbuf1,buffer,out);
                             }
                             catch(IOException e)
                             {
                                 return;
                             }
                             // script stays set until a closing script tag, so every text run
                             // inside a script is written unchanged.
                             strbuf1=new StringBuffer();
                          }
                            else
                            {

                                try
                                  {
                                    // link is cleared after one run, so only the text directly
                                    // after an <a href=...> tag is spared anchors.
                                    process1(strbuf1,strhtok,buffer,start_accenting_tag,end_accenting_tag,out,link);
                                    link=false;
                                  }
                                catch(IOException e)
                                    {
                                 return;
                                 }
                                strbuf1=new StringBuffer();

                            }

                        }
                        else
                        {
                            // Not a tag: both characters are kept as text and the tag state is
                            // unchanged.
                            i++;
                            intag=false;
                            strbuf1.append(c);
                            strbuf1.append(ch);

                        }

                    }


                    else
                    {
                        strbuf1.append(c);

                    }
              }
           }

        }

        catch(IOException e){e.printStackTrace();return;}

     }

    /**
     * Converts the text with NRHTTPUtil.toBytes and writes it in chunks of buf.length, flushing
     * and yielding after each. For example, 5000 bytes through a 2048 buffer go out as 2048, 2048
     * and 904; the loop stops when read returns -1.
     */
    public void process(StringBuffer sbuf,byte[] buf,OutputStream out)throws IOException
    {

        ByteArrayInputStream bais=new ByteArrayInputStream(NRHTTPUtil.toBytes(sbuf.toString()));
        int n;
        while((n=bais.read(buf,0,buf.length))>=0)
                 {
                      out.write(buf,0,n);
                      out.flush();
                     Thread.yield();


                  }

         }



       //get the non tagged data
       public void doHighlighting(FileReader in,String strhtok,byte[] buffer,OutputStream out,int size)
    {


        // FileReader form of the highlighter, the one run uses. The tag scanning matches the byte
        // form, but before each ordinary text run is highlighted the query is split into single
        // words and '='-joined phrases, which are passed to process3.
        int counter = 1;

        String start_accenting_tag;
        String end_accenting_tag;
        int index=0;


        //get pair of accenting tags
        if(ServerProperties.getAccentTag().equals("FONT"))
            index=0;
        else if(ServerProperties.getAccentTag().equals("BOLD"))
            index=1;
        else if(ServerProperties.getAccentTag().equals("BOLD-BIGGER"))
            index=2;
        else if(ServerProperties.getAccentTag().equals("BOLD-RED"))
            index=3;
        else if(ServerProperties.getAccentTag().equals("BLINK"))
            index=4;
        else if(ServerProperties.getAccentTag().equals("BOLD-BIGGER-RED"))
            index=5;


        // The tag name is mapped exactly as in the byte form, with unknown names giving FONT.
        switch(index)
        {

            case 0 :
                start_accenting_tag="<FONT SIZE="+"\""+escapeAttr(ServerProperties.getFontSize())+"\""+
                                         " COLOR="+"\""+escapeAttr(ServerProperties.getFontColor())+
                                         "\""+" FACE="+"\""+escapeAttr(ServerProperties.getFontFace())+
                                         ","+"HELVETICA"+
                                        "\""+">";
                end_accenting_tag="</FONT>";
                break;

            case 1 :

                start_accenting_tag="<B>";
                end_accenting_tag="</B>";
                break;

            case 2 :

                start_accenting_tag="<B><FONT SIZE=+2>";
                end_accenting_tag="</FONT></B>";
                break;

            case 3 :
                start_accenting_tag="<B><FONT COLOR=RED>";
                end_accenting_tag="</FONT></B>";
                break;

            case 4 :

                start_accenting_tag="<BLINK>";
                end_accenting_tag="</BLINK>";
                break;

            case 5 :

                start_accenting_tag="<B><FONT SIZE=+2 COLOR=RED>";
                end_accenting_tag="</FONT></B>";
                break;
            default :

                start_accenting_tag="<FONT SIZE="+"\""+escapeAttr(ServerProperties.getFontSize())+"\""+
                                         " COLOR="+"\""+escapeAttr(ServerProperties.getFontColor())+
                                         "\""+" FACE="+"\""+escapeAttr(ServerProperties.getFontFace())+
                                         ","+"HELVETICA"+
                                        "\""+">";
                end_accenting_tag="</FONT>";
                break;
            }



        StringBuffer strbuf1=new StringBuffer();
        StringBuffer strbuf2=new StringBuffer();
        boolean intag=false;
        boolean title=false;
        boolean script=false;
        boolean link=false;
        int count=0;
        // Sized to the same limit run checks the file against, though the loop also copes with
        // several reads.
        char [] buf=new char[ServerProperties.getFileSize()];

        try{
           while((count=in.read(buf,0,buf.length))>0)
            {
                int k=0;
                for(int i=0;i<count;i++)
                {
                    char c=(char)buf[i];

                     if(intag==true)
                    {

                        if(c=='>')
                        {
                                 strbuf2.append(c);

                                 if((strbuf2.toString()).equalsIgnoreCase("<TITLE>"))
                                  title=true;

                                 if((strbuf2.toString()).toLowerCase().startsWith("<script"))
                                  script=true;

                                  if((strbuf2.toString()).toLowerCase().startsWith("</script"))
                                  script=false;


                                if((strbuf2.toString()).toLowerCase().startsWith("<a href="))
                                  link=true;

                                 try
                                 {
                                   process(strbuf2,buffer,out);
                                 }
                                 catch(IOException e)
                                 {
                                     return;
                                 }


                                 intag=false;
                                 strbuf2=new StringBuffer();
                        }
                        else
                        {
                            strbuf2.append(c);
                        }

                    }

                    else if(c=='<')
                    {
                        // The character after '<' decides whether a tag starts, and it is consumed
                        // in either case.
                        char ch=buf[i+1];
                        if((ch=='!')||(ch=='/')||Character.isLetter((char)ch))
                        {
                           i++;
                           intag=true;
                           strbuf2.append(c);
                           strbuf2.append(ch);


                           // The title text is written unchanged and the flag is cleared.
                           if(title==true)
                           {
                              try
                             {
                               process(strbuf1,buffer,out);
                             }
                             catch(IOException e)
                             {
                                 return;
                             }

                             title=false;
                             strbuf1=new StringBuffer();
                            }
                            else if (script==true)
                          {
                              try
                             {
                               // Script content is written unchanged, and the flag stays set for
                               // later runs.
                               process(strbuf1,buffer,out);
                             }
                             catch(IOException e)
                             {
                                 return;
                             }
                             strbuf1=new StringBuffer();
                          }
                            else
                            {

                                try
                                  {
                                    //add highlighting tags to contents

                                     Vector tokens=new Vector();
                                     // The terms are re-split for every text run, so this costs
                                     // the same work each time a tag ends a run.
                                     Vector phrases=new Vector();

                                    // With a '+' after position 0, each '+' piece containing '='
                                    // after its first character is a phrase and the rest are
                                    // single words; for "java+virtual=machine", tokens is ["java"]
                                    // and phrases is ["virtual=machine"]. Without such a '+', the
                                    // whole string is one phrase, even when it has no '='.
                                    if(strhtok.indexOf("+")>0)
                                    {
                                    StringTokenizer strtkz=new StringTokenizer(strhtok,"+");

                                       while(strtkz.hasMoreTokens())
                                       {
                                           String tok=new String(strtkz.nextToken());

                                           if(tok.indexOf("=")>0)
                                           phrases.addElement(tok);
                                           else
                                           tokens.addElement(tok);

                                        }

                                     }
                                   else
                                        phrases.addElement(strhtok);


                                   int phraseCount=phrases.size();
                                   String [] arr;

                                   if(phraseCount>0)
                                   {
                                     arr=new String[phraseCount];

                                     for(int m=0;m<phraseCount;m++)
                                     arr[m]=(String)phrases.elementAt(m);
                                    }
                                   else
                                   {
                                      // The single " " entry is the marker process3 reads as "no
                                      // phrases".
                                      arr=new String[1];
                                      arr[0]=" ";

                                   }
                                   String str="";

                                   // The single words are joined again with '+', for example
                                   // ["java","jvm"] becomes "java+jvm", because process3 splits
                                   // them itself.
                                   for(int j=0;j<tokens.size();j++)
                                    {
                                        str+=(String)tokens.elementAt(j)+"+";
                                    }

                                   if(str.length()>0)
                                    str=str.substring(0,str.length()-1);



                                    // process3 gets the pending text, the word string, the phrase
                                    // array and the link flag.
                                    process3(strbuf1,str,arr,buffer,start_accenting_tag,
                                    end_accenting_tag,out,link);

                                    // Cleared after one run, as in the byte form.
                                    link=false;
                                 }
                                catch(IOException e)
                                    {
                                 return;
                                 }
                                // A fresh buffer starts the next text run.
                                strbuf1=new StringBuffer();

                            }

                        }
                        else
                        {
                            // Not a tag: both characters stay in the text run.
                            i++;
                            intag=false;
                            strbuf1.append(c);

                            strbuf1.append(ch);

                        }

                    }


                    else
                    {
                        strbuf1.append(c);

                    }
              }
           }

        }

        catch(IOException e){e.printStackTrace();return;}

     }
    /**
     * Wraps each whole-word occurrence of the '+'-separated terms in start_tag and end_tag, adding
     * anchors when anchoring is on and the text does not follow a link. It loops on findFirst over
     * the unprocessed remainder: the earliest match and everything before it move into resultBuf,
     * and the loop stops when no term is found.
     */
    public void process1(StringBuffer sbuf,String strhtok,byte[] buf,String start_tag,String end_tag,OutputStream out,boolean href)throws IOException
    {
        //put html tags on rest-of-the-page

        boolean link=href;
        int index=0;
        int n;
        StringBuffer strBuf=sbuf;
        StringBuffer resultBuf=new StringBuffer();
        TermPosition termPosition=null;
        String str=null;
        StringTokenizer strtkz=new StringTokenizer(strhtok,"+");

        while(true) {
            //get first occurrence of one of tokens in stringbuffer
            termPosition=findFirst(strBuf,strtkz);
            strtkz=new StringTokenizer(strhtok,"+");
            // null means none of the terms occurs in the remaining text.
            if(termPosition == null){
              break;
            }
            // A match flagged by findFirst as lying inside a longer word is passed over: the text
            // up to its end is copied unchanged so the search moves past it.
            if (termPosition.isSubstring())
            {
                    index=termPosition.getWhere()+termPosition.getLength();
                    str = strBuf.toString();

                    resultBuf.append(str.substring(0,index));
                    strBuf=new StringBuffer(str.substring(index));
             }

             else if(ServerProperties.allowAnchoring() && !link)
             {
               // Anchor ids come from counter_, which carries across the whole page, so each match
               // is named counter_ and links to counter_-1 and counter_+1; the first match links
               // to "#-1".
               String curr_id = Integer.toString(counter_);
               String prev_id = Integer.toString(counter_-1);
               String next_id = Integer.toString(counter_+1);
               String prev_anchor;
               String next_anchor;

              // Image arrows are used only when both gif files exist in the temp HTML directory;
              // otherwise the anchors use the text "prev" and "next".
              File prev = new File(ServerProperties.getTempHTMLDirectory()+System.getProperty("file.separator")+"prev_anchor.gif");
              File next = new File(ServerProperties.getTempHTMLDirectory()+System.getProperty("file.separator")+"next_anchor.gif");

              if(prev.exists() && next.exists())
              {

                prev_anchor = "<a name=\""+curr_id+"\"" +
                              "><a href="+"\""+"#"+prev_id+"\"" +
                              "><img src="+"\""+"http://localhost:"+ ServerProperties.getSearchResultsHttpPort()+"/"+"prev_anchor.gif"+
                              "\"" +" border=0></a>"+" ";

                next_anchor = " <a href=\""+"#"+next_id+"\""+
                               "><img src="+"\""+"http://localhost:"+ ServerProperties.getSearchResultsHttpPort()+"/"+"next_anchor.gif"+
                               "\"" +" border=0></a></a>";
              }
              else
              {
                prev_anchor = "<a name=\""+curr_id+"\"" +
                              "><a href="+"\""+"#"+prev_id+"\"" +
                              ">prev</a>";

               next_anchor = "<a href=\""+"#"+next_id+"\""+
                               ">next</a></a>";
              }

              // The opening markup goes in before the term and the closing markup after it. For
              // "use java now" with where 4, length 4 and start_tag "<B>", the second insert lands
              // at 4+4+3+prev_anchor.length(), right after "java".
              strBuf.insert(termPosition.getWhere(),start_tag+prev_anchor);
              strBuf.insert(termPosition.getWhere()+termPosition.getLength()+start_tag.length()
              +prev_anchor.length(),next_anchor+end_tag);

              str = strBuf.toString();
              // index is the end of the closing markup, so everything up to and including this
              // match moves to resultBuf.
              index = termPosition.getWhere()+termPosition.getLength()+start_tag.length()+
                                prev_anchor.length()+next_anchor.length()+end_tag.length();

              resultBuf.append(str.substring(0,index));
              strBuf=new StringBuffer(str.substring(index));

              // Advanced only for anchored matches, so ids stay consecutive.
              counter_++;
              }

           else
           {
              // Without anchors only the tags go in, e.g. "use <B>java</B> now" with index
              // 4+4+3+4=15.
              strBuf.insert(termPosition.getWhere(),start_tag);
              strBuf.insert(termPosition.getWhere()+termPosition.getLength()+start_tag.length(),
                            end_tag);
              str = strBuf.toString();
              index = termPosition.getWhere()+termPosition.getLength()+start_tag.length()+end_tag.length();

              resultBuf.append(str.substring(0,index));
              strBuf=new StringBuffer(str.substring(index));

            }



         }

                    //write the rest of the stuff
                    resultBuf.append(strBuf.toString());
                    // The rebuilt text is written in chunks of buf.length, as in process.
                    ByteArrayInputStream bais=new ByteArrayInputStream(NRHTTPUtil.toBytes(resultBuf.toString()));


                    while((n=bais.read(buf,0,buf.length))>=0)
                   {
                      out.write(buf,0,n);
                      out.flush();
                      Thread.yield();
                   }

            }

            /**
             * Highlights whole words and multi-word phrases in one text run. It records each
             * word's offsets, finds phrases (most words first) and then single words (longest
             * first) in a copy whose words are joined by single spaces, and maps each hit back to
             * its first and last words. Tags are then inserted at the recorded offsets from the
             * back, so offsets not yet used stay valid.
             */
            public void process3(StringBuffer sbuf,String strhtok,String[] strhphrase,byte[] buf,String start_tag,String end_tag,OutputStream out,boolean href)throws IOException
            {

             int index=0;
             int length=0;
             int previndex=0;
             int currindex=0;
             int n=0;
             StringBuffer strBuf=sbuf;
             // Offsets are found on the lowercased copy and applied to strBuf in its original
             // case, which depends on lowercasing not changing the length.
             String str=new String(strBuf).toLowerCase();
             String strorig=new String(str);
             // Default delimiters, so words are split on any whitespace.
             StringTokenizer strtkz=new StringTokenizer(str);


             Vector hphrasetkzs=new Vector();

             // Phrase tokenizers are built only when the array is not the " " marker from
             // doHighlighting.
             if(strhphrase.length!=0 && !strhphrase[0].equals(" "))
             {
              for(int i=0;i<strhphrase.length;i++)
              {

                  hphrasetkzs.addElement(new StringTokenizer(strhphrase[i],"="));
              }
              }


             Vector results=new Vector();
             Vector image=new Vector();


             // Builds image, one TokenPosition per word holding its start offset in the run. For
             // "hello  world", "hello" is at 0 with end 5; the rest becomes "  world", and "world"
             // gets end 5+5+2=12 and start 7.
             while(strtkz.hasMoreTokens()) {
              String token=new String(strtkz.nextToken());
              currindex=str.indexOf(token);
              length =token.length();
              index=previndex+length+currindex;
              image.addElement(new TokenPosition(index-length,length,token));

              // The remainder is cut past each word so indexOf cannot find an earlier copy of the
              // next word.
              if(strtkz.hasMoreTokens())
              {
                  str=str.substring(currindex+length);
                  previndex=index;

              }

             }

             StringTokenizer htoktkz=null;
             if(strhtok.length()>0) {
              htoktkz=new StringTokenizer(strhtok,"+");
             }
             Vector patterns=new Vector(); 

             // Each phrase becomes a Phrase holding its word count, its words joined by single
             // spaces, and the original text. For example, "virtual=machine" gives count 2 and
             // "virtual machine". A word ending in '.' gets a second '.', so "etc." becomes
             // "etc..".
             for(int i=0;i<hphrasetkzs.size();i++)
             {
                StringBuffer htoktkzsb=new StringBuffer();
                String collphrase="";
                String phrase=strhphrase[i];
                int countphrase=0;

                while(((StringTokenizer)hphrasetkzs.elementAt(i)).hasMoreTokens())
                {
                   countphrase++;
                   String token=new String(((StringTokenizer)(StringTokenizer)hphrasetkzs.elementAt(i)).nextToken());

                   if(token.endsWith(".")) {

                        token=token+".";

                    }
                    if(token.length()>0)
                    htoktkzsb.append(token+" ");
                 }

                collphrase=new String(htoktkzsb);
               if(collphrase.length()>0)
                collphrase=collphrase.substring(0,collphrase.length()-1);
               patterns.addElement(new Phrase(countphrase,collphrase,phrase));
             }

            Vector singpatterns=new Vector();


             // Each single word becomes a Phrase of count 1, with the same '.' doubling as for
             // phrase words.
             if(!strhtok.equals("")) {
              while(htoktkz.hasMoreTokens())
             {
              String onetokenphrase=htoktkz.nextToken();

              if(onetokenphrase.endsWith(".")) {

                        onetokenphrase=onetokenphrase+".";

                    }
               singpatterns.addElement(new Phrase(1,onetokenphrase,onetokenphrase));
             }
            }

           if(!singpatterns.isEmpty())
           {
            //hphrases are first
            if(singpatterns.size()>1) {
            // Selection sort by length, longest first, so "javascript" is found and blanked before
            // "java" is searched for.
            for(int i=0;i<singpatterns.size();i++) {
             int max=i;

             for(int j=i;j<singpatterns.size();j++) {
               if(((Phrase)singpatterns.elementAt(j)).getPhrase().length()>((Phrase)singpatterns.elementAt(max)).getPhrase().length()) max=j;
              }
              Phrase tmp=(Phrase)singpatterns.elementAt(i);
              singpatterns.setElementAt((Phrase)singpatterns.elementAt(max),i);
              singpatterns.setElementAt(tmp,max);
            }
            }
           }

            if(!patterns.isEmpty())
            if(patterns.size()>1)
             for(int i=0;i<patterns.size();i++) {
             int max=i;

             for(int j=i;j<patterns.size();j++) {
               if(((Phrase)patterns.elementAt(j)).getCount()>((Phrase)patterns.elementAt(max)).getCount()) max=j;
              }
              Phrase tmp=(Phrase)patterns.elementAt(i);
              patterns.setElementAt((Phrase)patterns.elementAt(max),i);
              patterns.setElementAt(tmp,max);
            }


           // Single words go after all phrases, so words already inside a matched phrase are
           // blanked and not matched again.
           if(!singpatterns.isEmpty())
           for(int sIndex=0;sIndex<singpatterns.size();sIndex++) {

           patterns.addElement((Phrase)singpatterns.elementAt(sIndex));

           }

            StringBuffer strtkzsb=new StringBuffer();
            // subject is the run's words joined by single spaces; its offsets differ from the
            // original, so matches are mapped back through the word list.
            strtkz=new StringTokenizer(strorig);


            while(strtkz.hasMoreTokens())
            {
                String token=new String(strtkz.nextToken());
                  token=token+" ";

                if(token.length()>0)
                strtkzsb.append(token);

            }

            String subject=new String(strtkzsb);

            if(subject.length()>0)
            subject=subject.substring(0,subject.length()-1);


            String converted=new String(subject);


            Vector container=new Vector();

            // For each pattern, every occurrence in subject is found in turn; each is blanked, and
            // its first and last words are added as a pair to container.
            if(patterns.size()>0)
            for(int i=0;i<patterns.size();i++) {
            boolean punct=false;
            boolean tpunct=false;

            boolean substr=false;

            int collphraselen=((Phrase)patterns.elementAt(i)).getCollapsedPhrase().length();
            StringBuffer convertedsb=null;
            int countphrase=((Phrase)patterns.elementAt(i)).getCount();
            int inpoint=0;
            while(true) {
             punct=false;
            convertedsb=new StringBuffer();
            int where=subject.indexOf(((Phrase)patterns.elementAt(i)).getCollapsedPhrase());
            if(where<0) break;
            // punct notes that the match is directly followed by . , ? ; : or !, which shifts the
            // end comparison below by one.
            if(where+collphraselen<subject.length()) {
             char c=subject.charAt(where+collphraselen);
             if((c=='.') || (c==',') || (c=='?') || (c==';') || (c==':') || (c=='!')) punct=true;
             }
             // The match is replaced with the same number of spaces, keeping later offsets fixed
             // and stopping this occurrence from being found again.
             convertedsb.append(subject.substring(0,where));
             for(int j=0;j<collphraselen;j++) {
                convertedsb.append(" ");
              }
            subject=convertedsb.toString()+subject.substring(where+collphraselen);

            inpoint=where+collphraselen;
            int span=0;
            // span adds each word's length plus one space, so span-1 is the end of word k in
            // subject. For "use the java vm", "java" has where 8 and inpoint 12; the spans are 4,
            // 8 and 13, and 13-1 matches at k=2.
            for(int k=0;k<image.size();k++) {

            tpunct=false;
            String token=((TokenPosition)image.elementAt(k)).getToken();
            if((token.endsWith(".")) || (token.endsWith(",")) || (token.endsWith("?")) || (token.endsWith(";")) || (token.endsWith(":")) ) tpunct=true;

            // A single word that only contains the pattern, like "javascript" for "java", is
            // skipped. "java," is kept because it is the pattern plus one trailing punctuation
            // mark.
            substr=((countphrase==1) && (token.indexOf(((Phrase)patterns.elementAt(i)).getPhrase())>=0) && !token.equals(((Phrase)patterns.elementAt(i)).getPhrase()));

            if((substr && !tpunct) || (substr && tpunct && (token.length()-1!=((Phrase)patterns.elementAt(i)).getPhrase().length())))
            {

             span+=(token.length()+1);
             continue;
             }


             span+=token.length()+1;

            // With trailing punctuation the word is one character longer than the match, so span-2
            // is compared; for "java." span reaches 14 and 14-2 equals 12.
            if(punct) {
                if(span-2==inpoint) {
                // The phrase starts countphrase-1 words before word k; for a single word both
                // entries are the same TokenPosition.
                container.addElement((TokenPosition)image.elementAt(k-countphrase+1));
                container.addElement((TokenPosition)image.elementAt(k));
                break;
                }
               }
             else {
                if(span-1==inpoint) {
                container.addElement((TokenPosition)image.elementAt(k-countphrase+1));
                container.addElement((TokenPosition)image.elementAt(k));
                break;
                }
               }





            }
           }

            }

             String strcopy;
             StringBuffer wipedsb=new StringBuffer();

             if(!container.isEmpty())
             {
              // Sorted by start offset ascending; for hits that do not overlap, each start entry
              // stays next to its end entry.
              if(container.size()>1) {
              for(int i=0;i<container.size();i++) {
                int min=i;

                for(int j=i;j<container.size();j++) {
                if(((TokenPosition)container.elementAt(j)).getWhere()<((TokenPosition)container.elementAt(min)).getWhere()) min=j;
               }
               TokenPosition tmp=(TokenPosition)container.elementAt(i);
               container.setElementAt((TokenPosition)container.elementAt(min),i);
               container.setElementAt(tmp,min);
              }
             }

             strcopy=new String(strorig);

              for(int m=0;m<container.size();m++) {
             int start=((TokenPosition)container.elementAt(m)).getWhere();
             int end=((TokenPosition)container.elementAt(m+1)).getWhere();

              m++;
              wipedsb.append(strcopy.substring(0,start));

              for(int p=0;p<end-start+((TokenPosition)container.elementAt(m)).getLength();p++) {

              wipedsb.append(" ");
              }


            strcopy=wipedsb.toString()+strcopy.substring(end+((TokenPosition)container.elementAt(m)).getLength());
            wipedsb=new StringBuffer();
             }
                 wipedsb=new StringBuffer(strcopy);
            }


              // Each pair of entries gives a start offset and an end offset, where the end is the
              // last word's start plus its length.
              if(container.size()>0) {
              for(int pair=0;pair<container.size();pair++) {

                    results.addElement(new Integer(((TokenPosition)container.elementAt(pair++)).getWhere()));
                    results.addElement(new Integer(((TokenPosition)container.elementAt(pair)).getWhere()+((TokenPosition)container.elementAt(pair)).getLength()));
                }
              }


           //sort results in descending endpoint order

           if(!results.isEmpty())
           if(results.size()>1)
            for(int i=0;i<results.size();i++) {
             int max=i;

             for(int j=i;j<results.size();j++) {
               if(((Integer)results.elementAt(j)).intValue()>((Integer)results.elementAt(max)).intValue()) max=j;
              }
              Integer tmp=(Integer)results.elementAt(i);
              results.setElementAt((Integer)results.elementAt(max),i);
              results.setElementAt(tmp,max);
            }

           //get prev and next anchor images


          File prev = new File(ServerProperties.getTempHTMLDirectory()+System.getProperty("file.separator")+"prev_anchor.gif");
          File next = new File(ServerProperties.getTempHTMLDirectory()+System.getProperty("file.separator")+"next_anchor.gif");

          // counter_ moves ahead by the number of hits first and ids are then given out counting
          // down from the last hit, so with counter_ 0 and two hits the ids are 2 and 1 and
          // counter_ ends at 2.
          counter_+=results.size()/2;

          int counter = counter_;



          for(int p=0;p<results.size();p++)
          {
             // Anchors are skipped when anchoring is off or the run follows an <a href> tag.
             if(ServerProperties.allowAnchoring() && !href)
             {
               String curr_id = Integer.toString(counter);
               String prev_id = Integer.toString(counter-1);
               String next_id = Integer.toString(counter+1);
               String prev_anchor;
               String next_anchor;

              if(prev.exists() && next.exists())
              {

                // Unlike process1, the image URL uses ServerProperties.getHostName() rather than
                // localhost.
                prev_anchor = "<a name=\""+curr_id+"\"" +
                              "><a href="+"\""+"#"+prev_id+"\"" +
                              "><img src="+"\""+"http://"+ ServerProperties.getHostName()+":"+ServerProperties.getSearchResultsHttpPort()+"/"+"prev_anchor.gif"+
                              "\"" +" border=0></a>"+" ";

                next_anchor = " <a href=\""+"#"+next_id+"\""+
                               "><img src="+"\""+"http://"+ ServerProperties.getHostName()+":"+ServerProperties.getSearchResultsHttpPort()+"/"+"next_anchor.gif"+
                               "\"" +" border=0></a></a>";
              }
              else
              {
                prev_anchor = "<a name=\""+curr_id+"\"" +
                              "><a href="+"\""+"#"+prev_id+"\"" +
                              ">prev</a>";

               next_anchor = "<a href=\""+"#"+next_id+"\""+
                               ">next</a></a>";
              }


             // The end markup goes in first, at the higher offset, so the start offset is
             // unaffected. For (4,8) in "use java now", "</B>" goes in at 8 and then "<B>" at 4,
             // giving "use <B>java</B> now".
             strBuf.insert(((Integer)results.elementAt(p)).intValue(),end_tag+next_anchor);
             strBuf.insert(((Integer)results.elementAt(p+1)).intValue(),prev_anchor+start_tag);

             // Counts down because matches are handled from the last to the first.
             counter--;
             p++;



             }
           else
           {
            // Without anchors only the tags are inserted, in the same end-then-start order.
            strBuf.insert(((Integer)results.elementAt(p)).intValue(),end_tag);
            strBuf.insert(((Integer)results.elementAt(p+1)).intValue(),start_tag);

            p++;
            }

     }

             // Written in chunks of buf.length, as in process.
             ByteArrayInputStream bais=new ByteArrayInputStream(NRHTTPUtil.toBytes(strBuf.toString()));

              while((n=bais.read(buf,0,buf.length))>=0)
                   {
                     out.write(buf,0,n);
                     out.flush();
                     Thread.yield();
                   }



    }

     /**
      * Reads every term from stz and, for each term found in the lowercased text, records a
      * TermPosition with the match offset, the term length and a flag meaning "not a whole word".
      * It returns the entry with the smallest offset, or null when no term occurs. A trailing '*'
      * stretches the match to the end of the word.
      */
     public TermPosition findFirst(StringBuffer buf,StringTokenizer stz) {

     Vector descriptors=new Vector();
     boolean flag=false;
     StringTokenizer stkz=stz;
     String target=buf.toString();

     while(stkz.hasMoreTokens()) {

      flag=false;
      int currIndex=0;
      String hterm=stkz.nextToken();


      // For "program*" against "Programming is fun", the '*' is dropped, "program" is found at 0,
      // and characters are added until the space at 11, so hterm becomes "programming" with length
      // 11.
      if(hterm.endsWith("*")) {

      try {



        String whterm=hterm.substring(0,hterm.length()-1);

          char startChar='\0';


          // Searched on a lowercased copy, so terms only match when they are lowercase themselves.
          currIndex=target.toLowerCase().indexOf(whterm);


          // Terms that do not occur add no entry.
          if(currIndex==-1)
            continue;

          if(currIndex!=0) {

            String testStr="";
            char wtestChar='\0';

           // Appends target characters one at a time until whitespace, one of . , ? ! :, or the
           // end of the text, so the length covers the whole word.
           do {
            whterm=whterm+testStr;
            if((whterm.length()+currIndex)>=target.length()) break;
            wtestChar=target.charAt(currIndex+whterm.length());
            char [] testArray=new char[1];
            testArray[0]=wtestChar;
            testStr=new String(testArray);
            }

            while(!Character.isWhitespace(wtestChar) && !testStr.equals(".") && !testStr.equals(",") && !testStr.equals("?") && !testStr.equals("!") && !testStr.equals(":"));

            hterm=whterm;




            startChar=target.charAt(currIndex-1);

            // A wildcard match with a non-space character just before it starts inside a word and
            // is flagged.
            if(!Character.isWhitespace(startChar)) {

              flag=true;
             }
          }
          else if(!target.toLowerCase().trim().equals(whterm)) {

              String testStr="";
              char wtestChar='\0';

              // A wildcard match at offset 0 is extended the same way unless the whole trimmed
              // text is exactly the term.
              do {
                whterm=whterm+testStr;
                if((whterm.length())>=target.length()) break;
                wtestChar=target.charAt(whterm.length());
                char [] testArray=new char[1];
                testArray[0]=wtestChar;
                testStr=new String(testArray);
              }

              while(!Character.isWhitespace(wtestChar) && !testStr.equals(".") && !testStr.equals(",") && !testStr.equals("?") && !testStr.equals("!") && !testStr.equals(":"));

              hterm=whterm;

          }

          else {
            // The text is exactly the term, so it counts as a whole word.
            flag=false;
            hterm=whterm;


          }

        }

         //e.g. ^"A program*"
         //target text: A program
         catch(Exception ee)

          { System.out.println("Exception-wildcard"); ee.printStackTrace(); }

       }



       else {

          // Non-wildcard terms keep their own length; only the flag is worked out.
          try {

            currIndex=target.toLowerCase().indexOf(hterm);

            if(currIndex==-1)
               continue;


            if(currIndex==0) {

               // At offset 0 the term is flagged when the next character is not whitespace or
               // punctuation, so "java" in "javascript rocks" is flagged because of the 's'. A
               // one-character term at offset 0 is always flagged unless it is the whole text.
               if(target.toLowerCase().equals(hterm)) flag=false;
               else {
                  char testChar=target.charAt(hterm.length());
                  char [] testArray=new char[1];
                  testArray[0]=testChar;
                  String testStr=new String(testArray);

                  boolean test=false;
                  if(hterm.length()==1) test=true;

                  if(!Character.isWhitespace(testChar) &&
                     !testStr.equals(".") && !testStr.equals(",") &&
                     !testStr.equals("?") && !testStr.equals("!") &&
                     !testStr.equals(";") && !testStr.equals(":") || test)
                       flag=true;
              }
            }


          //e.g. ^A program**
          //target text: "A program"

          else {
            boolean end=false;
            char endChar='\0';


            // endChar stays '\0' when the match reaches the end of the text.
            if(hterm.length()+currIndex<target.length())
            endChar=target.charAt(currIndex+hterm.length());

            char [] endArray=new char[1];
            endArray[0]=endChar;

            String endStr=new String(endArray);

            // Matching at the end of the trimmed text also satisfies the end-of-word test.
            end=target.trim().toLowerCase().endsWith(hterm);

              char startChar=target.charAt(currIndex-1);


            // A match is flagged when the character before it is not whitespace, or when it
            // neither ends the text nor is followed by whitespace or punctuation.
            if(!Character.isWhitespace(startChar) ||

               !end && !Character.isWhitespace(endChar) &&

              (!endStr.equals(".") && !endStr.equals(",") &&
               !endStr.equals("?") && !endStr.equals("!") &&
               !endStr.equals(":") && !endStr.equals(";"))) {

               flag=true;
             }
          }

       }
       catch(Exception ee)

           { System.out.println("Exception - nowildcard"); ee.printStackTrace(); }


    }

    // Also reached after a caught exception, and then the entry holds whatever currIndex and hterm
    // had at that moment.
    descriptors.addElement(new TermPosition(currIndex,hterm.length(),flag));


   } //end of while


  // With no entries no term occurred, and process1 stops its loop.
  if(descriptors.isEmpty()) return null;
  if(descriptors.size()==1) return (TermPosition)descriptors.elementAt(0);

  // Selection sort by offset ascending; only the first entry is used.
  for(int i=0;i<descriptors.size();i++) {

     int min=i;

     for(int j=i;j<descriptors.size();j++) {

      if(((TermPosition)descriptors.elementAt(j)).getWhere()<((TermPosition)descriptors.elementAt(min)).getWhere()) min=j;
    }

    TermPosition tmp=(TermPosition)descriptors.elementAt(i);
    descriptors.setElementAt((TermPosition)descriptors.elementAt(min),i);
    descriptors.setElementAt(tmp,min);

   }

   return (TermPosition)descriptors.elementAt(0);
}


   /**
    * Tag passed to Log for every message from this class.
    */
   public static String className(){return "HandleGet";}

   /**
    * Anchor number for this page. It starts at 0, process1 increments it after each anchored
    * match, and process3 advances it by its hit count, so ids continue across text runs.
    */
   private int counter_ = 0;
   private String cdrom_;
}
