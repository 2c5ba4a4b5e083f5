package itm.nr.httpd;

import itm.nr.url.URLUtil;

import java.util.StringTokenizer;
import java.util.Vector;

/* parses the parameters from the GET request.
 */
public class Parse_request {
	/**
	 * These static fields are shared by every call of getParsed and parse_equals.
	 */
	static StringTokenizer st = null;
	static String res[] = new String[4];
	static String temp = null;

	//		 this method returns the number of "="-separated tokens in a String
	//		 (e.g. : title=joe ----> returns 2)

	private static int check_equals(String str) {
		// Runs of '=' count as one delimiter, so "a==b" gives 2 and "a=" gives 1.
		StringTokenizer st = new StringTokenizer(str, "=");
		return (st.countTokens());
	}

	//		 this method checks whether a String contains an "=" and returns respectively.
	private static boolean contains_equal(String str) {

		// A parameter like "a=" has one token and so counts as having no '='.
		StringTokenizer st = new StringTokenizer(str, "=");
		int count = st.countTokens();
		System.out.println("COUNT :::: " + count);
		if (count == 1)
			return false;
		else
			return true;
	}

	public static String get_first_page(Vector v) {
		Vector test = new Vector();
		String resultat = "";
		String rstr = "";
		StringTokenizer st = null;
		for (int i = 0; i < v.size(); i++) {
			test.removeAllElements();
			rstr = (String) v.elementAt(i);
			st = new StringTokenizer(rstr);
			while (st.hasMoreTokens()) {
				test.addElement(st.nextToken());
			}
			if (test.size() > 0 && ((String) test.elementAt(0)).equals("URL")) {
				resultat = (String) test.elementAt(2);
				break;
			}
		}
		return (!resultat.equals(null) ? resultat : null);
	}

	// this method gets a string and returns a Vector of all its quote characters contents

	public static Vector get_quoted_terms(String str) {
		Vector v = new Vector();
		String temp = "";
		// Text outside the quotes is returned too; `a "b c" d` gives "a ", "b c" and " d".
		StringTokenizer st = new StringTokenizer(str, "\"");
		int idx = st.countTokens();
		for (int i = 0; i < idx; i++) {
			temp = (String) st.nextElement();
			System.out.println("TEMP QUOTE " + temp);
			v.addElement(temp);
		}
		return v;
	}

	// this method parses the request and returns two vectors - one for model names & the second for values.

	public static Vector[] getParsed(String request) {
		Vector[] v = new Vector[2];
		Vector vec = new Vector();
		String get;

		// drop the request prefix and cut the query at the first space

		request = request.substring(6);
		// The first six chars are dropped, and the rest is cut at the first space. For example
		// "GET /?terms=x HTTP/1.0" gives "terms=x". A request with no space after that point
		// throws.
		int first_blank = request.indexOf(" ");
		request = request.substring(0, first_blank);

		// rewrite quoted terms into near / # queries

		request = handleNearOperation(request);

		st = new StringTokenizer(request, "&");

		while (st.hasMoreElements())
			vec.addElement(st.nextToken());

		v[0] = new Vector();
		v[1] = new Vector();

		try {
			for (int i = 0; i < vec.size(); i++) {
				get = (String) vec.elementAt(i);
				// Each parameter is decoded only after the split on '&', so an encoded %26 inside
				// a value does not split it.
				temp = URLUtil.URLDecode(get);

				// if buttons are pressed ..
				if (temp.startsWith("submit"))
					continue;

				// if there are more than one "=" signs ..

				if (check_equals(temp) > 2) {
					// The name is the text before the first '=' and the value is the rest;
					// "terms=a=b" gives "terms" and "a=b". Such a value has three tokens, so the
					// check below does not add it again.
					res = parse_equals(temp);
					v[0].addElement(res[0]);
					v[1].addElement(res[1]);
				}

				// if normal model name and value ..

				StringTokenizer st = new StringTokenizer(temp, "=");

				if (st.countTokens() == 2) {
					String t1 = st.nextToken();


					// if the request is for imagemap ..

					if (t1.endsWith(".x".toLowerCase()) || t1.endsWith(".y".toLowerCase()))
						continue;

					// Values that are blank after trimming are not added.
					String t2 = st.nextToken().replace('+', ' ').trim();

					if (!t2.equals("")) {
						v[0].addElement(t1);
						v[1].addElement(t2);
					}
				}
			}
		} catch (NullPointerException e) {
			System.out.println("The Vector[] raised this exception !!");
			e.printStackTrace();
		}
		return v;
	}
	/**
	 * applies switchNear to each "&"-separated parameter of the request
	 */
	private static String handleNearOperation(String request) {
		// Empty parts from "&&" are dropped when the request is rejoined; "a=1&&b=2" gives
		// "a=1&b=2".
		String fixed_request = "";
		StringTokenizer st = new StringTokenizer(request, "&");
		int num_tokens = st.countTokens();
		int counter = 1;

		while (st.hasMoreTokens()) {
			String smaller_string = st.nextToken();

			if (counter == num_tokens)
				fixed_request += switchNear(smaller_string);
			else
				fixed_request += switchNear(smaller_string) + "&";

			counter++;
		}
		return fixed_request;
	}
	// this method parses the vec for more than one "=", and returns 2 strings for mName & mValue

	private static String[] parse_equals(String str) {
		String tmp[] = new String[2];
		// The indices come from str but are applied to the static temp, so callers must pass temp
		// itself.
		tmp[0] = temp.substring(0, str.indexOf("="));
		tmp[1] = temp.substring(str.indexOf("=") + 1);
		return tmp;
	}

	// the method responsible for getting "OP" as an & or as | --> generates a valid terms field.

	public static String set_or_and_query(String pre, String what) {

		// Quoted words are stored as StringBuffers and unquoted words as padded Strings, so only
		// unquoted lowercase operator words match the contains() checks below. With pre "t:", `"a"
		// "b"` gives `"t:a" & "t:b" ` and `"a" and "b"` gives `"t:a" and "t:b"`.
		StringTokenizer st = new StringTokenizer(what);
		Vector stor = new Vector();
		Vector retrieve = new Vector();
		String temp = "";

		while (st.hasMoreElements()) {
			temp = (String) st.nextElement();
			stor.addElement(temp);
		}

		for (int i = 0; i < stor.size(); i++) {

			String test = (String) stor.elementAt(i);
			int idx = test.indexOf("\"");
			StringBuffer strb = new StringBuffer(test);

			// if quote char is found, insert the prefix right after it

			if (test.startsWith("\"")) {
				// items containing "=" are kept as they are ..
				if (Parse_request.check_equals(test) >= 2) {
					retrieve.addElement(strb);
					continue;
				} else {
					strb.insert(idx+1, pre);
					retrieve.addElement(strb);
					continue;
				}
			} else {
				// otherwise just add it to the Vector
				// (usually will happen when having AND/OR connected to each other.. !!)
				retrieve.addElement(" " + strb + " ");
				continue;
			}
		}

		// build a new String object for all elements of the Vector and return it..

		StringBuffer ret = new StringBuffer();
		boolean logic = false;

		if (retrieve.contains(" not ") || retrieve.contains(" ! ") || retrieve.contains(" & ") || retrieve.contains(" and ") || retrieve.contains(" | ") || retrieve.contains(" or ") || retrieve.contains(" ~ ") || retrieve.contains(" near ") || retrieve.contains(" ^ ") || retrieve.contains(" # ")) {
			logic = true;
			for (int x = 0; x < retrieve.size(); x++)
				ret.append(retrieve.elementAt(x) + "");
		} else {
			logic = false;
			for (int x = 0; x < retrieve.size(); x++)
				ret.append(retrieve.elementAt(x) + " & ");
		}

		String res = "";

		if (logic == false)
			res = ret.toString().substring(0, ret.toString().lastIndexOf('&'));
		else
			res = ret.toString().substring(0, ret.length());

		return res;
	}
	
	/**
	 * rewrites a quoted terms parameter: double quotes become a "near" query,
	 * single quotes a "#" query.
	 */
	private static String switchNear(String req) {
		String fixed_request = "";
		boolean changed = false;

		// if it is of the format <terms="...">

		if (req.startsWith("terms=") && req.length() >= 10 && req.substring(6, 9).equals("%22") && req.endsWith("%22")) {
			fixed_request += "terms=near+" + req.substring(9, req.length() - 3);
			changed = true;
		}

		// if it is of the format <terms='...'>

		if (!changed) {

			if (req.startsWith("terms=")) {
				String s1 = req.substring(6);
				s1 = s1.trim();
				// The value is trimmed first; "terms=%27a%27" becomes "terms=#+a".
				if (s1.startsWith("%27") && s1.endsWith("%27")) {
					fixed_request += "terms=#+" + s1.substring(3, s1.length() - 3);
					changed = true;
				}
			}

		}

		if (changed)
			return fixed_request;
		return req;
	}
}
