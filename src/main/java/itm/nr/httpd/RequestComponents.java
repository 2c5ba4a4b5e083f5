/*
 * Holds a file name and its overlap-token string, both set once in the constructor and only read
 * back through the getters.
 */
package itm.nr.httpd;

/**
 * This class identifies  
 * 1. filename
 * 2. overlap tokens
 */
class RequestComponents {
	private String file_;
	private String tokens_;

	public RequestComponents(String file, String tokens) {
		file_ = file;
		tokens_ = tokens;
	}

	public String getFilename() {
		return file_;
	}

	public String getTokens() {
		return tokens_;
	}
}
