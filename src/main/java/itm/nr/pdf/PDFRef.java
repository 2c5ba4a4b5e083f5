package itm.nr.pdf;

import org.apache.pdfbox.cos.COSObject;

/**
 * An indirect reference (object number, generation) of a PDF read by PDFBox.
 */
class PDFRef {
  PDFRef(COSObject obj) {
    this.obj = obj;
  }

  public boolean equals(Object o) {
    return o instanceof PDFRef && ((PDFRef) o).obj.getObjectNumber() == obj.getObjectNumber()
      && ((PDFRef) o).obj.getGenerationNumber() == obj.getGenerationNumber();
  }

  public int hashCode() {
    return (int) obj.getObjectNumber() * 31 + obj.getGenerationNumber();
  }

  final COSObject obj;
}
