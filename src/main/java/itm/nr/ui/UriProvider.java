package itm.nr.ui;

//========================================
// interface UriProvider
//
// An object that can give a uri.
//========================================
interface UriProvider {
    /**
     * Implementations decide the form; nothing here checks that it is a valid URI.
     */
    String getUri();
}
