package itm.nr.pdf;

import org.apache.pdfbox.cos.COSArray;

/**
 * A PDF array.
 */
class PDFArray {
  PDFArray(COSArray array) {
    this.array = array;
  }

  int getLength() {
    return array.size();
  }

  /** Element i, references followed. */
  Object get(int i) {
    // i runs from 0 to getLength() - 1, and the result is one of the XRef.value types.
    return XRef.value(array.getObject(i));
  }

  private final COSArray array;
}
