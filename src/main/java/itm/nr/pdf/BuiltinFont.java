package itm.nr.pdf;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.fontbox.afm.CharMetric;
import org.apache.fontbox.afm.FontMetrics;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.font.encoding.Encoding;
import org.apache.pdfbox.pdmodel.font.encoding.MacRomanEncoding;
import org.apache.pdfbox.pdmodel.font.encoding.StandardEncoding;
import org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding;

/**
 * One of the 14 standard PDF fonts, with its built-in encoding and widths (in 1/1000 of the
 * font size) from the font metrics that PDFBox ships; and the three standard encodings.
 */
class BuiltinFont {

  /** The standard font of that name ("/Helvetica"), or null. */
  static BuiltinFont find(String name) {
    // name must start with "/", which is dropped for the PDFBox lookup; an empty name throws.
    if (name == null || !Standard14Fonts.containsName(name.substring(1)))
      return null;
    return new BuiltinFont(Standard14Fonts.getAFM(name.substring(1)));
  }

  private BuiltinFont(FontMetrics afm) {
    encoding = new FontEncoding();
    widths = new int[256];
    List metrics = afm.getCharMetrics();
    for (Iterator i = metrics.iterator(); i.hasNext();) {
      CharMetric m = (CharMetric) i.next();
      int code = m.getCharacterCode();
      // Glyphs outside 0 to 255, such as AFM code -1 for unencoded glyphs, get no code and no
      // width.
      if (code >= 0 && code < 256) {
        // Names are interned as XRef interns them, so both yield the same String instance.
        encoding.addChar(code, ("/" + m.getName()).intern());
        widths[code] = Math.round(m.getWx());
      }
    }
  }

  FontEncoding encoding;
  int[] widths;

  /**
   * These must stay above the static block below, which reads standardEncoding while the class
   * initializes.
   */
  static FontEncoding standardEncoding = encoding(StandardEncoding.INSTANCE);
  static FontEncoding winAnsiEncoding = encoding(WinAnsiEncoding.INSTANCE);
  static FontEncoding macRomanEncoding = encoding(MacRomanEncoding.INSTANCE);

  /**
   * Widths of the standard encoding's codes for fonts with no widths of their own: fixed
   * (Courier) 0, sans (Helvetica) 4, serif (Times) 8; +2 bold, +1 italic.
   */
  static short[][] defCharWidths = new short[12][];

  static {
    // The order fixes the index: 0-3 Courier, 4-7 Helvetica, 8-11 Times, each plain, italic, bold,
    // then bold italic.
    String[] fonts = { "Courier", "Courier-Oblique", "Courier-Bold", "Courier-BoldOblique",
      "Helvetica", "Helvetica-Oblique", "Helvetica-Bold", "Helvetica-BoldOblique",
      "Times-Roman", "Times-Italic", "Times-Bold", "Times-BoldItalic" };
    for (int f = 0; f < fonts.length; f++) {
      FontMetrics afm = Standard14Fonts.getAFM(fonts[f]);
      defCharWidths[f] = new short[256];
      for (int code = 0; code < 256; code++) {
        String name = standardEncoding.getCharName(code);
        // Codes the standard encoding leaves empty keep width 0.
        if (name != null)
          defCharWidths[f][code] = (short) Math.round(afm.getCharacterWidth(name.substring(1)));
      }
    }
  }

  private static FontEncoding encoding(Encoding e) {
    FontEncoding enc = new FontEncoding();
    for (Iterator i = e.getCodeToNameMap().entrySet().iterator(); i.hasNext();) {
      Map.Entry entry = (Map.Entry) i.next();
      int code = ((Integer) entry.getKey()).intValue();
      if (code >= 0 && code < 256)
        enc.addChar(code, ("/" + entry.getValue()).intern());
    }
    return enc;
  }
}
