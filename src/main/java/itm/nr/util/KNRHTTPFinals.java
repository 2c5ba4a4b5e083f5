package itm.nr.util;

public interface KNRHTTPFinals
{
	public static final String version = "1.0";

	public static final String mime_text_plain = "text/plain";
	public static final String mime_text_html = "text/html";
	public static final String mime_image_gif = "image/gif";
	public static final String mime_image_jpg = "image/jpg";
	public static final String mime_app_os = "application/octet-stream";

	/**
	 * HTTP lines end with CR LF.
	 */
	public static final String CRLF = "\r\n";

	public static final String indexfile = "search.html";

	/**
	   Size for the buffer that holds content files for transfer back
	   to client.
	*/
	public static final int buffer_size = 2048;

	/**
	   GET (GET, CGI), first word in request.
	*/
	public static final int RT_GET = 1;

	/**
	   Unsupported command, first word in request.
	*/
	public static final int RT_UNSUP = 2;

	/**
	   Complete HTTP header has been received at end of request.
	*/
	public static final int RT_END = 4;
}
