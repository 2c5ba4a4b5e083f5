package itm.nr.pdf;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;

/**
 * Fetches the objects of a PDF that PDFBox has read, as the PDF code sees them: Integer,
 * Double, Boolean, names as interned Strings starting with "/", strings as byte arrays,
 * PDFDict, PDFArray, PDFStream, PDFRef, or null.
 */
class XRef {
  static Object fetch(PDFRef ref) {
    return value(ref.obj.getObject());
  }

  static Object value(COSBase b) {
    // A reference to a missing object resolves to null.
    if (b instanceof COSObject)
      return value(((COSObject) b).getObject());
    if (b instanceof COSInteger)
      return Integer.valueOf(((COSInteger) b).intValue());
    // The float PDFBox keeps is widened, so the result has only float precision.
    if (b instanceof COSFloat)
      return Double.valueOf(((COSFloat) b).floatValue());
    if (b instanceof COSBoolean)
      return Boolean.valueOf(((COSBoolean) b).getValue());
    if (b instanceof COSName)
      return ("/" + ((COSName) b).getName()).intern();
    if (b instanceof COSString)
      return ((COSString) b).getBytes();
    // COSStream extends COSDictionary, so it must be tested first or streams come back as PDFDict.
    if (b instanceof COSStream)
      return new PDFStream((COSStream) b);
    if (b instanceof COSDictionary)
      return new PDFDict((COSDictionary) b);
    if (b instanceof COSArray)
      return new PDFArray((COSArray) b);
    // Anything else, COSNull included, gives null.
    return null;
  }
}
