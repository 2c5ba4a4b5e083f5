package itm.nr.util;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Properties subclass whose getters trim values and whose load reads key=value lines, turning
 * back the escapes that save writes, without the continuation handling of the base class.
 */
public class EProperties extends Properties {

	public String getProperty(String key) {
		if (super.getProperty(key) == null) {
			return null;
		} else {
			return super.getProperty(key).trim();
		}
	}

	/**
	 * The trim also applies to the default, so a default made only of spaces comes back as an
	 * empty string.
	 */
	public String getProperty(String key, String defaultValue) {
		if (super.getProperty(key, defaultValue) == null) {
			return null;
		} else {
			return super.getProperty(key, defaultValue).trim();
		}
	}

	/**
	 * The stream is opened here and so is closed here. Any read error is rethrown as a new
	 * IOException without its message.
	 */
	public synchronized void load(String file) throws IOException {
		// This is the correct practice. Open the file here.
		FileInputStream fi = new FileInputStream(file);
		try {
			load(fi);
		} catch (IOException e) {
			throw new IOException();
		} finally {
			// Need to close it here since it's not being passed on.
			try {
				fi.close();
			} catch (IOException e2) {
			}
		}
	}

	/**
	 * Existing entries are cleared first, so a load replaces the table rather than merging into
	 * it. Only the first '=' splits a line, so "a=b=c" stores key "a" with value "b=c". The key
	 * keeps any spaces before the '=', while the getters trim the value.
	 */
	public synchronized void load(InputStream in) throws IOException {
		//  Pattern of a line is key=value. if it is not in this format, skip it and look for the next
		// lines for properties. 
		DataInputStream in1 = new DataInputStream(in);
		String line;
		int index;
		String name;
		String value;
		// Clearing happens before any line is read, so a stream that fails partway leaves a
		// partial table.
		clear();

		while ((line = in1.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.charAt(0) == '#'
					|| line.charAt(0) == '!')
				continue;
			index = line.indexOf('=');
			if (index < 0)
				continue;

			name = line.substring(0, index);
			value = unescape(line.substring(index + 1));
			put(name, value);
		}
		try {
			in1.close();
		} catch (IOException e) {
		}

	}

	/**
	 * Turns the escapes that save writes, a backslash before \, r, n, t, or u and four hex
	 * digits, back into their characters. A backslash before anything else is kept, so
	 * "C:\Program Files" reads as written.
	 */
	private static String unescape(String value) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			char next = i + 1 < value.length() ? value.charAt(i + 1) : ' ';
			if (ch != '\\' || "\\rntu".indexOf(next) < 0) {
				sb.append(ch);
			} else if (next == 'u') {
				try {
					sb.append((char) Integer.parseInt(value.substring(i + 2, i + 6), 16));
					i += 5;
				} catch (RuntimeException e) {
					sb.append(ch);
				}
			} else {
				sb.append(next == 'r' ? '\r' : next == 'n' ? '\n' : next == 't' ? '\t' : next);
				i++;
			}
		}
		return sb.toString();
	}

	public synchronized void save(String file, String header)
			throws IOException {
		// This is the correct practice. Open the file here.
		FileOutputStream fo = new FileOutputStream(file);
		save(fo, header);
		try {
			fo.close();
		} catch (IOException e2) {
			// Nothing we can do here.
		}
	}

	public synchronized void save(OutputStream out, String header) {
		OutputStream localOut = out;
		PrintStream prnt = new PrintStream(localOut, false);
		boolean localize = (localOut != out);
		int ch, len, i;
		String key, val;
		boolean empty;

		if (header != null) {
			prnt.write('#');
			prnt.println(header);
		}

		prnt.write('#');
		prnt.println(new Date());

		Enumeration e = keys();
		while (e.hasMoreElements()) {
			key = (String) e.nextElement();
			prnt.print(key);
			prnt.write('=');
			val = (String) get(key);
			empty = false;
			len = val.length();
			for (i = 0; i < len; i++) {
				ch = val.charAt(i);
				switch (ch) {
				case '\\':
					prnt.write('\\');
					prnt.write('\\');
					break;
				case '\r':
					prnt.write('\\');
					prnt.write('r');
					break;
				case '\n':
					prnt.write('\\');
					prnt.write('n');
					break;
				case '\t':
					prnt.write('\\');
					prnt.write('t');
					break;
				default:
					// Because empty is never set to true, the space clause always passes and
					// spaces are written as-is.
					if ((' ' <= ch && ch < (char) 127)
							&& (!empty || ch != ' ')) {
						prnt.write(ch);
					} else {
						//we would like to keep unicode as it is. so the following
						// if statement is added
						if ((ch > 255) && localize) {
							prnt.write(ch);
						} else {
							prnt.write('\\');
							prnt.write('u');
							prnt.write(Character.forDigit(ch >> 12 & 0xF, 16));
							prnt.write(Character.forDigit(ch >> 8 & 0xF, 16));
							prnt.write(Character.forDigit(ch >> 4 & 0xF, 16));
							prnt.write(Character.forDigit(ch >> 0 & 0xF, 16));
						}
					}
					break;
				}
				empty = false;
			}
			prnt.write('\n');
		}
	}

}
