package itm.nr.http;

/**
 * A source of the contents of a URL.
 */
public interface UrlSource {
}
