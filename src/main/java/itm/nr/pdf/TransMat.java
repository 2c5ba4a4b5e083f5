package itm.nr.pdf;

/**
 * An affine transform [a b c d e f]: (x, y) goes to (a x + c y + e, b x + d y + f).
 */
class TransMat implements Cloneable {
  TransMat(double a, double b, double c, double d, double e, double f) {
    this.a = a; this.b = b; this.c = c; this.d = d; this.e = e; this.f = f;
  }

  public Object clone() {
    return new TransMat(a, b, c, d, e, f);
  }

  UserPoint transformToUser(UserPoint p) {
    return new UserPoint(a * p.x + c * p.y + e, b * p.x + d * p.y + f);
  }

  /** A distance, without the translation. */
  UserPoint transformDeltaToUser(UserPoint p) {
    return new UserPoint(a * p.x + c * p.y, b * p.x + d * p.y);
  }

  /** How much a line width is scaled: the square root of the area factor. */
  double getWidth() {
    // A scale of 2 by 3 gives sqrt(6), about 2.45.
    return Math.sqrt(Math.abs(a * d - b * c));
  }

  /** This transform followed by m. */
  TransMat multiply(TransMat m) {
    // Translating by e = 10 and then scaling by 2 gives e = 20: (0, 0) ends at (20, 0).
    return new TransMat(a * m.a + b * m.c, a * m.b + b * m.d,
                        c * m.a + d * m.c, c * m.b + d * m.d,
                        e * m.a + f * m.c + m.e, e * m.b + f * m.d + m.f);
  }

  /** The linear part scaled by s, as for a font size. */
  TransMat multiply(double s) {
    // The translation e, f is kept unscaled.
    return new TransMat(a * s, b * s, c * s, d * s, e, f);
  }

  private final double a, b, c, d, e, f;
}
