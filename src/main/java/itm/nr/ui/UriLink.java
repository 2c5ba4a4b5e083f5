package itm.nr.ui;

//========================================
// class UriLink
//
//========================================
class UriLink extends Link {

    //------------------------------------
    // instance variables
    //
    //------------------------------------
    String  uri;

    //------------------------------------
    // UriLink(Object o)
    //
    // Reads the uri from the given UriProvider.
    //------------------------------------
    UriLink(Object o) throws LinkException {
	if (o instanceof UriProvider) {
	    UriProvider    up;

	    up = (UriProvider)o;
	    uri = up.getUri();
	} else {
	    throw new LinkException("Illegal URI-type link");
	}
    }

    //------------------------------------
    // String getUri()
    //
    // returns the uri read at construction.
    //------------------------------------
    String getUri() { return uri; }
}
