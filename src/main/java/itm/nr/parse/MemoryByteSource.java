package itm.nr.parse;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets you treat an InputStream as a random byte source. It does this by
 * copying the contents of the stream to memory
 */
public class MemoryByteSource extends RandomByteSource implements KParser {

  /** Called when we want to copy an input stream to memory */
  public MemoryByteSource(InputStream stbis, int inSize)
      throws IOException {
    className_ = getClass().getName();
    docSize_ = inSize;

    // The buffer belongs to this instance and is enlarged when the document is bigger than its
    // initial size.
    if (docSize_ > memArray_.length) {
      memArray_ = new byte[docSize_];
    }
    int offset = 0;
    int count = inSize;
    int bytesIn = 0;
    // Reads are repeated because read may return fewer bytes than asked for. A stream that ends
    // early shortens the document to the bytes actually read.
    do {
      bytesIn = stbis.read(memArray_, offset, count);
      if (bytesIn > 0) {
        offset += bytesIn;
        count -= bytesIn;
      }
    } while (bytesIn != -1 && count > 0);
    docSize_ = offset;

  }

  @Override
  public char readByte() throws EOFException {
    if (aIndex_ == docSize_) {
      throw new EOFException();
    }

    return (char) (memArray_[aIndex_++] & 0x00FF);
  }

  @Override
  public void setPosition(int offset) {
    aIndex_ = offset;
    // Offsets past the end are clamped, so the next readByte throws EOFException.
    if (aIndex_ > docSize_) {
      aIndex_ = docSize_;
    }
  }

  @Override
  public int getPosition() {
    return aIndex_;
  }

  private int aIndex_;
  private int docSize_;

  private byte memArray_[] = new byte[20000];
}
