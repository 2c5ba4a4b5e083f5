/*
 * Maps a mode number to a component count and turns a component array into a GfxColor. Any mode
 * other than 1 or 2 is treated as RGB with three components.
 */
package itm.nr.pdf;

/**
 * A device color space: 1 gray, 2 CMYK, 3 RGB.
 */
class GfxColorSpace implements Cloneable {
  GfxColorSpace(int mode) {
    this.mode = mode;
  }

  public Object clone() {
    return new GfxColorSpace(mode);
  }

  int getMode() {
    return mode;
  }

  boolean isIndexed() {
    return false;
  }

  int getNumPixelComps() {
    return mode == 1 ? 1 : mode == 2 ? 4 : 3;
  }

  /**
   * x must hold at least getNumPixelComps() values for this mode.
   */
  void getColor(double[] x, GfxColor color) {
    if (mode == 1)
      color.setGray(x[0]);
    else if (mode == 2)
      color.setCMYK(x[0], x[1], x[2], x[3]);
    else
      color.setRGB(x[0], x[1], x[2]);
  }

  private final int mode;
}
