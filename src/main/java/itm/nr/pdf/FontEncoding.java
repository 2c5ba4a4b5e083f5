package itm.nr.pdf;

import java.util.Hashtable;

/**
 * The glyph names ("/A", "/space", ...) of the 256 codes of a font.
 */
class FontEncoding {
  FontEncoding() {
    names = new String[256];
  }

  void addChar(int code, String name) {
    // code must be 0 to 255. Adding a name again keeps its last code for getCharCode.
    names[code] = name;
    codes.put(name, Integer.valueOf(code));
  }

  /** The name of the code, or null. */
  String getCharName(int code) {
    return names[code];
  }

  /** A code of the name, or -1. */
  int getCharCode(String name) {
    Integer code = (Integer) codes.get(name);
    return code == null ? -1 : code.intValue();
  }

  int getSize() {
    return names.length;
  }

  private final String[] names;
  private final Hashtable codes = new Hashtable();
}
