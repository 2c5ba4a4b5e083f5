package itm.nr.pdf;

/**
 * A point (x, y) in user or device space.
 */
class UserPoint implements Cloneable {
  UserPoint(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public Object clone() {
    return new UserPoint(x, y);
  }

  /**
   * The fields are mutable; clone before changing a shared point.
   */
  double x, y;
}
