package itm.nr.pdf;

import org.apache.pdfbox.cos.COSObject;

/**
 * An indirect reference (object number, generation) of a PDF read by PDFBox.
 */
class PDFRef {
  PDFRef(COSObject obj) {
    this.obj = obj;
  }

  /**
   * XRef.fetch resolves it; nothing here follows it.
   */
  final COSObject obj;
}
