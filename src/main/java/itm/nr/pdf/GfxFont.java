/*
 * Reads a PDF font dictionary into the font's name, subtype, flags, embedded font reference and
 * name, font matrix, a 256-code encoding of glyph names and a 256-code width table. The
 * constructor does all the work, and the order of its steps matters. Subtype and flags come first.
 * The embedded font reference is set next, because makeBaseEncoding reads it. The font matrix is
 * read before widths, because Type 3 widths are scaled by it. makeEncoding runs before makeWidths,
 * because widths are looked up through the encoding's glyph names. Subtype and encoding names are
 * compared with == against the interned constants, so they match only when the dictionary returns
 * those same String objects.
 */
package itm.nr.pdf;

import java.util.StringTokenizer;

//------------------------------------------------------------------------
// GfxFont
//------------------------------------------------------------------------

class GfxFont {
  // flags
  static final int fontFixedWidth =    (1<<0);
  static final int fontSerif =         (1<<1);
  static final int fontSymbolic =      (1<<2);
  static final int fontItalic =        (1<<6);
  static final int fontBold =        (1<<18);

  // font types
  static final int fontUnknownType =   0;
  static final int fontType1 =         1;
  static final int fontType3 =         2;
  static final int fontTrueType =      3;

  // interned PDF names, compared by identity
  private static final String nameBaseFont = "/BaseFont".intern();
  private static final String nameFontDescriptor = "/FontDescriptor".intern();
  private static final String nameFlags = "/Flags".intern();
  private static final String nameFontFile = "/FontFile".intern();
  private static final String nameFontFile2 = "/FontFile2".intern();
  private static final String nameFontName = "/FontName".intern();
  private static final String nameFontMatrix = "/FontMatrix".intern();
  private static final String nameEncoding = "/Encoding".intern();
  private static final String nameBaseEncoding = "/BaseEncoding".intern();
  private static final String nameDifferences = "/Differences".intern();
  private static final String nameSubtype = "/Subtype".intern();
  private static final String nameFirstChar = "/FirstChar".intern();
  private static final String nameLastChar = "/LastChar".intern();
  private static final String nameWidths = "/Widths".intern();
  private static final String nameMacRomanEncoding = "/MacRomanEncoding".intern();
  private static final String nameWinAnsiEncoding = "/WinAnsiEncoding".intern();
  private static final String nameStandardEncoding = "/StandardEncoding".intern();
  private static final String nameType1 = "/Type1".intern();
  private static final String nameType3 = "/Type3".intern();
  private static final String nameTrueType = "/TrueType".intern();



  private String tag;             // PDF font tag
  private PDFRef id;               // reference (used as unique ID)
  private String name;            // font name
  private int flags;              // font descriptor flags
  private int type;               // font type
  private String embFontName;     // name of embedded font
  private PDFRef embFontID;        // ref to embedded font file stream
  /**
   * Six affine entries, starting as the identity [1 0 0 1 0 0].
   */
  private double[] fontMat;         // font matrix
  /**
   * Indexed by character code 0..255; filled by makeWidths in text-space units.
   */
  private double[] widths;          // character widths
  /**
   * Maps codes 0..255 to glyph names such as "/A"; built by makeEncoding and getType1Encoding.
   */
  private FontEncoding encoding;

  // Build a GfxFont object.
  GfxFont(String tagA, PDFRef idA, PDFDict fontDict) throws Exception {

    this.tag = tagA;
    this.id = idA;
    
    Object obj;

    // get base font name
    if ((obj = fontDict.lookup(nameBaseFont)) instanceof String  && ((String)obj).startsWith("/")) {
		// The name keeps its leading slash, for example "/Helvetica".
		name =  (String)obj;
	} else {
		name = null;
	}
	 

    // When a built-in font is found, its encoding becomes the fallback base encoding and its width
    // table replaces any /Widths array.
    BuiltinFont builtinFont = BuiltinFont.find(name);


    // get info from font descriptor
    type = fontUnknownType;
    
    
    obj = fontDict.lookup(nameSubtype);
    if (obj == nameType1) {
      type = fontType1;
    } else if (obj == nameType3) {
      type = fontType3;
    } else if (obj == nameTrueType) {
      type = fontTrueType;
	}

	
	// Serif is the default flag set; a /Flags integer in the descriptor replaces the whole value
	// below.
	flags = fontSerif;
	if (type == fontTrueType && "Arial".equals(name)) {
		flags = 0;
    } else if (type == fontTrueType && "CourierNew".equals(name)) {
		flags = fontFixedWidth;
	}

    embFontID = null;
    embFontName = null;
    // For Type 1 fonts the /FontFile reference is kept in embFontID and then fetched explicitly.
    // For TrueType fonts only the /FontFile2 reference is kept. Other types get no embedded font.
    if ((obj = fontDict.lookup(nameFontDescriptor)) instanceof PDFDict) {
		
      PDFDict fontDesc = (PDFDict) obj;
      if ((obj = fontDesc.lookup(nameFlags)) instanceof Integer ) {
          flags = (Integer)obj;
      }

      if (type == fontType1) {
        if ((obj = fontDesc.lookupNF(nameFontFile)) instanceof PDFRef) {
          embFontID = (PDFRef)obj;
		  obj = XRef.fetch(embFontID);
          if (obj instanceof PDFStream) {
            PDFStream fontFile = (PDFStream)obj;
            // The stream is rewound and only its first 64 lines are scanned for a line starting
            // with "/FontName".
            fontFile.reset();

            /* look for a FontName line */
            for (int i = 0; i < 64; ++i) {
              String line  = fontFile.getLine();
              if (line == null) {
                break;
              }
              if (line.startsWith("/FontName")) {
				int j;
                // Character 47 is '/', and the search starts at index 9, just past "/FontName".
                // The name runs to the next whitespace, so "/FontName /Times-Roman def" gives
                // "/Times-Roman".
                if ((j = line.indexOf(47, 9))>=0) {
                  int k = j;
                  for (; k < line.length() && !Lexer.isSpace(line.charAt(k)); ++k) ;
                  embFontName = line.substring(j, k);
                }
                break;
              }
            }

            fontFile.close();
          }

          // HACK - if FontName is not in the font file, use it from
          // the font descriptor
          if (embFontName == null && (obj = fontDesc.lookup(nameFontName)) instanceof String && ((String)obj).startsWith("/")) {
			  embFontName = (String)obj;
		  }
        }
      } else if (type == fontTrueType) {
        if ((obj = fontDesc.lookupNF(nameFontFile2)) instanceof PDFRef) {
          embFontID = (PDFRef)obj;
        }
      }
    }

    // get font matrix
    fontMat = new double[6];
    // Entries that are missing or not numeric in /FontMatrix keep their identity value; entries
    // past the sixth are ignored.
    fontMat[0] = fontMat[3] = 1;
    fontMat[1] = fontMat[2] = fontMat[4] = fontMat[5] = 0;
    if ((obj = fontDict.lookup(nameFontMatrix)) instanceof PDFArray) {
      PDFArray array = (PDFArray)obj;
      for (int i = 0; i < 6 && i < array.getLength(); ++i) {
        obj = array.get(i);
        if (obj instanceof Number) 
          fontMat[i] = ((Number)obj).doubleValue();
      }
    }


    // get encoding and widths
    if (builtinFont!=null) {
      makeEncoding(fontDict, builtinFont.encoding);
      makeWidths(fontDict, builtinFont);
    } else {
      makeEncoding(fontDict, null);
      makeWidths(fontDict, null);
    }
  }


  /**
   * Differences entries are written into encoding first. Then names that look numeric are remapped
   * through WinAnsi, and codes still without a name are filled from the base encoding. /Encoding
   * may be a dictionary (with /BaseEncoding and /Differences) or a value passed straight to
   * makeBaseEncoding.
   */
  private void makeEncoding(PDFDict fontDict, FontEncoding builtinEncoding)
	throws Exception {

    FontEncoding baseEnc = null;
    encoding = new FontEncoding();
    Object obj;

    if ((obj = fontDict.lookup(nameEncoding)) instanceof PDFDict) {
      PDFDict encDict = (PDFDict) obj;
      // makeBaseEncoding runs before the Differences loop, so for Type 1 fonts any names read from
      // the embedded font are added before the Differences names.
      baseEnc = makeBaseEncoding(encDict.lookup(nameBaseEncoding), fontDict, builtinEncoding);
      // entries of a differences array are set directly; codes it leaves
      // out are filled from the base encoding below
      if ( (obj = encDict.lookup(nameDifferences)) instanceof PDFArray) {
          PDFArray diffArray = (PDFArray) obj;
        // An integer sets the next code, and each name takes the current code and advances it. [32
        // /space /exclam 65 /A] maps 32 to /space, 33 to /exclam and 65 to /A. Codes outside
        // 0..255 are not stored but still advance the counter.
        int code = 0;
		for (int i = 0; i < diffArray.getLength(); ++i) {
          obj = diffArray.get(i);
          if (obj instanceof Integer ) {
			code = (Integer)obj;
          } else if (obj instanceof String) {
			  String nameStr = (String) obj;
            if (nameStr.startsWith("/")) {
              if (code >= 0 && code < 256) encoding.addChar(code, nameStr);
              ++code;
            } else {
              PDFError.error("Wrong type in font encoding resource differences");
            }
          } else {
            PDFError.error("Wrong type in font encoding resource differences");
          }
        }
      }
    } else {
      // Here obj is whatever /Encoding held (a name, or null if absent), and it selects the base
      // encoding.
      baseEnc = makeBaseEncoding(obj, fontDict, builtinEncoding);
    }
	

    // check whether the char names are hex codes (/Bxx, /Cxx, /Gxx)
    boolean hex = false;
    // A single 4-character name whose prefix is B, C or G, and whose next two characters include a
    // hex letter (a-f or A-F), marks the whole encoding as hex. So "/B1F" sets hex, but an
    // all-digit name such as "/C12" does not.
    for (int code = 0; code < 256; ++code) {
      String name;
      if ((name = encoding.getCharName(code))!=null && name.length() == 4) {
        char c0 = name.charAt(1);
        char c1 = name.charAt(2);
        char c2 = name.charAt(3);
        if ((c0 == 'B' || c0 == 'C' || c0 == 'G') && ((c1 >= 'a' && c1 <= 'f') || (c1 >= 'A' && c1 <= 'F') || (c2 >= 'a' && c2 <= 'f') || (c2 >= 'A' && c2 <= 'F'))) {
          hex = true;
          break;
        }
      }
    }

    /* construct (possibly partial) encoding */
    for (int code = 0; code < 256; ++code) {
      String name;
      /* use the base encoding if there's no differences array (or if
       * it doesn't specify a char for this index) */
      if ((name = encoding.getCharName(code))!=null) {
          int n;
        // In hex mode "/G1F" parses "1F" as 31. Otherwise a name of up to 6 characters whose
        // second and third characters are decimal digits has everything after them parsed,
        // whatever its prefix letter. So "/C65" gives 65 and "/g123" gives 123. The result indexes
        // the WinAnsi table.
        if ((n = name.length()) >= 4) {
          int i = -1;
          char c0 = name.charAt(1);
          char c1 = name.charAt(2);
          char c2 = name.charAt(3);
          // map numeric character names to the WinAnsi character names
          if (hex && n == 4 && (c0 == 'B' || c0 == 'C' || c0 == 'G') && Character.digit(c1, 16) >= 0 && Character.digit(c2, 16) >= 0) {
			  try{
            i = Integer.parseInt(name.substring(2), 16);
			}catch(NumberFormatException exc){
				i = -1;
			}
          } else if (!hex && n <= 6 && Character.digit(c1, 10) >= 0 && Character.digit(c2, 10) >= 0) {
			  try{
			i = Integer.parseInt(name.substring(2));
          }catch(NumberFormatException exc){
				i = -1;
			}
          }
          if (i >= 0 && i < BuiltinFont.winAnsiEncoding.getSize()) {
            if (i == 262) {
              i = 45;
            } else if (i == 266) {
              i = 208;
            }
            // If WinAnsi has no name at that index, or the number was out of range, the original
            // numeric name stays in place.
            if ((name = BuiltinFont.winAnsiEncoding.getCharName(i))!=null) {
				encoding.addChar(code, name);
			}
          }
        }
      } else if ((name = baseEnc.getCharName(code))!=null) {
          // This fills only codes that neither Differences nor the embedded font named.
          encoding.addChar(code, name);
      }
    }


  }

  /**
   * Order of choice: an explicit MacRoman, WinAnsi or Standard name; then the built-in font's
   * encoding; then by subtype. Type 1 uses Standard and also copies the embedded font's own
   * encoding array into encoding. TrueType uses MacRoman, and anything else uses Standard.
   */
  private FontEncoding makeBaseEncoding(Object obj, PDFDict fontDict, FontEncoding builtinEncoding) throws Exception {
	  
    FontEncoding enc;

    if (obj == nameMacRomanEncoding) {
      enc = BuiltinFont.macRomanEncoding;
    } else if (obj == nameWinAnsiEncoding) {
      enc = BuiltinFont.winAnsiEncoding;
    } else if (obj == nameStandardEncoding) {
      enc = BuiltinFont.standardEncoding;
    } else if (builtinEncoding!=null) {
      enc = builtinEncoding;
    } else if (type == fontType1) {
      enc = BuiltinFont.standardEncoding;
      // embFontID is non-null here only when the descriptor gave a /FontFile reference for this
      // Type 1 font.
      if (embFontID!=null && (obj = XRef.fetch(embFontID)) instanceof PDFStream) {
        getType1Encoding((PDFStream)obj);
      }
	} else if (type==fontTrueType) {
		enc = BuiltinFont.macRomanEncoding;
    } else {
      enc = BuiltinFont.standardEncoding;
    }
    return enc;
  }

  /**
   * Scans up to 100 lines for the encoding declaration. "StandardEncoding def" ends the scan with
   * nothing added. "256 array" switches to reading up to 300 further lines of "dup code /name put"
   * entries.
   */
  private void getType1Encoding(PDFStream stream) {
    String buf;

    stream.reset();

    boolean found = false;
    for (int i = 0; i < 100; ++i) {
      if ( (buf = stream.getLine()) == null) {
          break;
	  }
      if (buf.startsWith("/Encoding StandardEncoding def")) {
        break;
      }
      if (buf.startsWith("/Encoding 256 array")) {
        found = true;
        break;
      }
    }
    if (found) {
      StringTokenizer tok;
      for (int i = 0; i < 300; ++i) {
        if ( (buf = stream.getLine()) == null) {
          break;
        }
        tok = new StringTokenizer(buf, " \t");
        // "dup 65 /A put" stores "/A" at code 65. Lines whose code is not an integer are skipped,
        // and codes outside 0..255 or names without a slash are ignored.
        if (tok.countTokens() >= 3 && tok.nextToken().equals("dup")) {
			try{
          int code = Integer.parseInt(tok.nextToken());
          String name = tok.nextToken();
          if (code >= 0 && code < 256 && name.startsWith("/")) {
            encoding.addChar(code, name.intern());
          }
          }catch(NumberFormatException exc){}
        }	
      }
    }

    stream.close();
  }

  /**
   * Codes with no width found stay 0.
   */
  private void makeWidths(PDFDict fontDict, BuiltinFont builtinFont) {
    widths = new double[256];

    for (int code = 0; code < 256; ++code) {
      widths[code] = 0;
    }
    if (builtinFont!=null) {
      for (int code = 0; code < 256; ++code) {
        String name;
        int code2;
        if ((name = encoding.getCharName(code) )!=null &&
            (code2 = builtinFont.encoding.getCharCode(name )) >= 0) {
          // Widths are found by glyph name in the built-in font's own encoding. If code 65 is /A
          // at built-in position code2 with width 722, widths[65] becomes 0.722.
          widths[code] = 0.001 * (double)builtinFont.widths[code2];
        }
      }
    } else {
      
      Object obj;
      int firstChar;
      // Without /FirstChar or /LastChar, the range defaults to 0..255.
      if ((obj = fontDict.lookup(nameFirstChar)) instanceof Integer ) {
          firstChar = (Integer)obj;
          } else {
        firstChar = 0;
      }
      int lastChar;
      if ( (obj = fontDict.lookup(nameLastChar)) instanceof Integer) {
          lastChar = (Integer)obj;
	  } else {
        lastChar = 255;
      }
      double mult;
      // Type 3 widths are in glyph space and are scaled by the matrix's first entry, so 50 with
      // fontMat[0] = 0.01 gives 0.5. Other types use thousandths.
      if (type == fontType3) {
        mult = fontMat[0];
      } else {
        mult = 0.001;
      }
      
      if ((obj = fontDict.lookup(nameWidths)) instanceof PDFArray) {
        PDFArray widthsArray = (PDFArray) obj;
        int code;
        // The loop stops at LastChar or at the end of the array. FirstChar 32 with three widths
        // covers codes 32..34, and codes outside 0..255 are skipped.
        for (code = firstChar; code <= lastChar && (code - firstChar) < widthsArray.getLength(); ++code) {
          if (code >= 0 && code < widths.length && (obj = widthsArray.get(code - firstChar)) instanceof Number) {
            widths[code] = ((Number)obj).doubleValue() * mult;
		  }
        }
      } else {
		int index;
        // The row is 0 for fixed-width, 8 for serif and 4 otherwise, plus 2 for bold and 1 for
        // italic, giving 0..11. Bold italic serif is row 11, and fixed-width outranks serif.
        if (isFixedWidth()) {
          index = 0;
        } else if (isSerif()) {
          index = 8;
        } else {
          index = 4;
        }
        if (isBold()) {
          index += 2;
        }
        if (isItalic()) {
          ++index;
        }
        short[] defWidths = BuiltinFont.defCharWidths[index];
        for (int code = 0; code < 256; ++code) {
          String name;
          int code2;
          // Default widths are indexed by the glyph name's position in StandardEncoding, not by
          // the code itself.
          if ((name = encoding.getCharName(code))!=null && (code2 = BuiltinFont.standardEncoding.getCharCode(name )) >= 0) {
            widths[code] = 0.001 * (double)defWidths[code2];
          }
        }
      }
    }

    
    
  }

  String getTag() {
	  return tag;
  }

  PDFRef getID() {
	  return id;
  }

  boolean matches(String tagA) {
	   // This compares references, so only the same String object matches; an equal but separate
	   // string does not.
	   return tagA == tag;
  }

  String getName() {
	  return name; 
  }

  int getType() {
	   return type; 
  }

  PDFRef getEmbeddedFontID() {
	  return embFontID;
  }

  String getEmbeddedFontName() {
	   return embFontName;
  }

  boolean isFixedWidth() {
	  return (flags & fontFixedWidth)!=0;
   }
  
  boolean isSerif() {
	  return (flags & fontSerif)!=0; 
  }

  boolean isSymbolic() {
	  return (flags & fontSymbolic)!=0;
  }

  boolean isItalic() {
	   return (flags & fontItalic)!=0;
  }

  boolean isBold() {
	  return (flags & fontBold)!=0;
  }
  
// Returns the width of a character.
	double getWidth(int c) {
		// c must be 0..255.
		return widths[c] ;
	}

  double getWidth(String s) {
	    double w = 0;
	    for (int i = 0; i < s.length(); ++i) {
	      // Each char value indexes the table directly, so every char must be below 256.
	      w += widths[s.charAt(i)];
      }
	    return w;
  }

  
  String getCharName(int code) {
	  return encoding.getCharName(code);
  }

  int getCharCode(String name) {
	  return encoding.getCharCode(name);
  }


  // Return the font matrix.
  double[] getFontMatrix() {
	  // This returns the field itself, so changes made by a caller alter this font's matrix.
	  return fontMat;
  }

}
