/*
 * Extends NetUrl with static helpers for query values. stripQuotes drops every double quote,
 * wrapInQuotes surrounds the text with %22 (an encoded double quote), and toPlusSeparators turns
 * '&' into '+'. encodeQueryValue trims and then applies all three, while quoteCgiValue skips the
 * trim and the '+' step. For example, ` "a" & "b" ` becomes `%22a + b%22`. demo prints each stage.
 */
package itm.nr.url3;

import itm.nr.url2.NetUrl;

import java.net.URL;

public class BaseUrl extends NetUrl {

    public BaseUrl(URL c) {
        super(c);
    }

    private static String wrapInQuotes(String raw) {
        return new StringBuffer("%22").append(raw).append("%22").toString();
    }

    public static void demo(String argv[]) {
        String foo = "\"alpha\" & \"beta\" & \"theta\" & \"kumquat\"";
        System.out.println(foo);
        foo = stripQuotes(foo);
        System.out.println(foo);
        foo = wrapInQuotes(foo);
        System.out.println(foo);
        foo = toPlusSeparators(foo);
        System.out.println(foo);
    }

    private static String toPlusSeparators(String foo) {
        return foo.replace('&', '+');
    }

    protected static String quoteCgiValue(String clean) {
        return wrapInQuotes(stripQuotes(clean));
    }

    protected static String encodeQueryValue(String raw) {
        return toPlusSeparators(wrapInQuotes(stripQuotes(raw.trim())));
    }

    private static String stripQuotes(String raw) {
        StringBuffer clean = new StringBuffer();
        for (int x = 0; x < raw.length(); x++) {
            if (raw.charAt(x) != '"') {
                clean.append(raw.charAt(x));
            }
        }
        return clean.toString();
    }
}
