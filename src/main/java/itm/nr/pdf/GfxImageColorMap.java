/*
 * Converts raw image samples to colors by precomputing a table with one row per possible sample
 * value, 0..2^bits−1. For an indexed color space each row holds the RGB triple of that palette
 * index. Otherwise each row holds every component's decoded value. Decode ranges come from a
 * /Decode array of low/high pairs, or from defaults. getColor then only indexes the table with the
 * sample bytes.
 */
package itm.nr.pdf;

//------------------------------------------------------------------------
// GfxImageColorMap
//------------------------------------------------------------------------

class GfxImageColorMap {
  private GfxColorSpace colorSpace;
  private int bits;
  private int numComps;
  private boolean indexed;
  private int mode;
  private double[][] lookup;
  double[] decodeLow;
  double[] decodeRange;


  GfxImageColorMap(int bitsA, Object decode, GfxColorSpace colorSpaceA) throws JpdfException {
    
    // set up color space
    this.bits = bitsA;
    // Eight bits per sample gives maxPixel 255.
    int maxPixel = (1 << bits) - 1;
    this.colorSpace = colorSpaceA;
    this.mode = colorSpace.getMode();

    // get decode map
    if (decode == null) {
      if (colorSpace.isIndexed()) {
		this.indexed = true;
        this.numComps = 1;
        this.decodeLow = new double[this.numComps];
        this.decodeRange = new double[this.numComps];
        this.decodeLow[0] = 0;
        // With the default range 0..maxPixel, a sample value is used directly as the palette
        // index.
        this.decodeRange[0] = maxPixel;
      } else {
        this.indexed = false;
        this.numComps = colorSpace.getNumPixelComps();
		this.decodeLow = new double[this.numComps];
        this.decodeRange = new double[this.numComps];
        for (int i = 0; i < this.numComps; ++i) {
          this.decodeLow[i] = 0;
          this.decodeRange[i] = 1;
        }
      }
    } else {
	  
      if (!(decode instanceof PDFArray)) 
        throw new JpdfException("Bad image color map");
      PDFArray array = (PDFArray)decode;
      // The array holds low/high pairs, so [0 1 0 1 0 1] gives 3 components. This count must match
      // the color space, and only Integer entries are accepted.
      this.numComps = array.getLength() / 2;
      if (numComps != colorSpace.getNumPixelComps()) 
        throw new JpdfException("Bad image color map");
	  
      this.indexed = colorSpace.isIndexed();
      this.decodeLow = new double[this.numComps];
      this.decodeRange = new double[this.numComps];
      Object obj;
      for (int i = 0; i < numComps; ++i) {
		  if (!((obj = array.get(2*i)) instanceof Integer)) {
          throw new JpdfException("Bad image color map");
        }
        decodeLow[i] = (Integer)obj;
        if (!( (obj = array.get(2*i+1 ))instanceof Integer)) {
          throw new JpdfException("Bad image color map");
        }
        // The range is stored as high minus low, so getDecodeHigh adds it back.
        decodeRange[i] = (Integer)obj - decodeLow[i];
      }
    }

    // construct lookup table
	double[] x = new double[4];
    if (indexed) {
      lookup = new double[maxPixel + 1][3];
      GfxColor color = new GfxColor();
      for (int i = 0; i <= maxPixel; ++i) {
        x[0] = i;
        colorSpace.getColor(x, color);
		lookup[i][0] = color.getR();
        lookup[i][1] = color.getG();
        lookup[i][2] = color.getB();
      }
    } else {
      lookup = new double[maxPixel + 1][this.numComps];
      for (int i = 0; i <= maxPixel; ++i) {
        for (int j = 0; j < this.numComps; ++j) {
          // With 8 bits and decode [0 1], sample 128 maps to 0 + 128·1/255 ≈ 0.502.
          lookup[i][j] = decodeLow[j] + ((double)i * decodeRange[j]) / (double)maxPixel;
        }
        
      }
    }
  }

  GfxColorSpace getColorSpace() {
	  return colorSpace;
  }

  int getNumPixelComps() {
	   return numComps;
  }

  int getBits() {
	   return bits;
   }

  double getDecodeLow(int i) {
	   return decodeLow[i];
  }

  double getDecodeHigh(int i) {
	  return decodeLow[i] + decodeRange[i];
  }

  // Convert an image pixel to a color.
  void getColor(byte[] x, GfxColor color) {
    if (indexed) {
      // Masking with 0xff reads each byte as unsigned 0..255, so only values up to the table size,
      // that is bits of 8 or less, index correctly.
      color.setRGB(lookup[x[0] & 0xff][0],
		   lookup[x[0] & 0xff][1],
		   lookup[x[0] & 0xff][2]);
    } else {
      // Modes other than 1, 2 and 3 leave color unchanged.
      switch (mode) {
        case 1: // gray
	    color.setGray(lookup[x[0] & 0xff][0]);
	    break;
        case 2: // CMYK
	    color.setCMYK(lookup[x[0] & 0xff][0], lookup[x[1] & 0xff][1], lookup[x[2] & 0xff][2], lookup[x[3] & 0xff][3]);
	    break;
        case 3: // RGB
	    color.setRGB(lookup[x[0] & 0xff][0], lookup[x[1] & 0xff][1], lookup[x[2] & 0xff][2]);
	    break;
      }
    }
  }
}
