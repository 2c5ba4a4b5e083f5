package itm.nr.pdf;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;

/**
 * A PDF dictionary; keys are names with their "/".
 */
class PDFDict {
  PDFDict(COSDictionary dict) {
    this.dict = dict;
  }

  /** The value of the key, references followed. */
  Object lookup(String key) {
    // key must start with "/", which is stripped for PDFBox.
    return XRef.value(dict.getDictionaryObject(COSName.getPDFName(key.substring(1))));
  }

  /** The value of the key, a PDFRef where it is a reference. */
  Object lookupNF(String key) {
    // getItem does not follow references, so a reference stays a PDFRef here.
    COSBase b = dict.getItem(COSName.getPDFName(key.substring(1)));
    return b instanceof COSObject ? new PDFRef((COSObject) b) : XRef.value(b);
  }

  final COSDictionary dict;
}
