/*
 * Holds a color as red, green and blue doubles; the gray and CMYK setters convert into RGB, so the
 * getters return RGB whichever setter was used.
 */
package itm.nr.pdf;

/**
 * A color as red, green and blue, each 0 to 1.
 */
class GfxColor implements Cloneable {
  GfxColor() {
  }

  public Object clone() {
    GfxColor c = new GfxColor();
    c.setRGB(r, g, b);
    return c;
  }

  void setGray(double gray) {
    setRGB(gray, gray, gray);
  }

  void setRGB(double r, double g, double b) {
    this.r = r;
    this.g = g;
    this.b = b;
  }

  void setCMYK(double c, double m, double y, double k) {
    // Each channel is 1 minus min(1, ink + k); for example c = 0.2 and k = 0.5 give r = 1 - 0.7 =
    // 0.3.
    setRGB(1 - Math.min(1, c + k), 1 - Math.min(1, m + k), 1 - Math.min(1, y + k));
  }

  double getR() { return r; }
  double getG() { return g; }
  double getB() { return b; }

  private double r, g, b;
}
