package itm.nr.util;

/**
	Constants needed by ServerProperties and frames that access
	it.
*/
public interface KServerProperties
{
	/**
		Indicates General property.
	*/
	public static final String GENERAL = "G";

	/**
		Indicates Advanced property.
	*/
	public static final String ADVANCED = "A";

	/**
		Indicates property is hidden.
	*/
	public static final String HIDDEN = "H";

	/**
		Indicates a Hummingbird property.
	*/
	public static final String HUMMINGBIRD = "M";

	/**
		Indicates a fields property.
	*/
	public static final String FIELDS = "F";

	/**
		There is to be no local processing of the search request.
	*/
	public static final String POD_NONE = "None";

	/**
		The search request is to be forwarded via CGI.
	*/
	public static final String POD_CGI = "CGI";

	/**
		The search request is to be processed locally and the results
		return is to be viewed by the Java viewer applet.
	*/
	public static final String POD_JAVA_VIEWER_CGI = "Java Viewer & CGI";

	/**
		The search request is to be processed locally and the results
		return is to be viewed by the Java viewer applet.
	*/
	public static final String POD_JAVA_VIEWER_BS = "Java Viewer & Byte Server";
}
