/*
 * Builds a path from move, line, curve and close calls as a list of subpaths. moveTo only records
 * a pending start point, and the next segment or close creates the subpath from it. So consecutive
 * moveTo calls leave no empty subpath, and the later point wins.
 */
package itm.nr.pdf;

import java.util.Vector;

//------------------------------------------------------------------------
// GfxPath
//------------------------------------------------------------------------

class GfxPath implements Cloneable {
  private boolean justMoved;		// set if last point was a "move"
  private UserPoint firstPt;			// first point on path
  private Vector subpaths;

  GfxPath() {
    justMoved = false;
    subpaths = new Vector(16,16);
  }

  @Override
  public Object clone() {
    GfxPath p = null;
    try {
        p = (GfxPath) super.clone();
    }
    catch (CloneNotSupportedException exc) {
        throw new JpdfInternalException(exc.getMessage());
    }
    
    // The subpaths are cloned one by one so the copy can be extended without changing this path;
    // firstPt is still shared by the shallow clone.
    p.subpaths = new Vector(subpaths.capacity(), 16);

    for (int i = 0, n = subpaths.size(); i < n; ++i) {
      p.subpaths.addElement(((GfxSubpath)subpaths.elementAt(i)).clone());
    }
    return p;
  }

  boolean isCurPt() {
	// A pending moveTo counts as a current point even before any subpath exists.
	return !subpaths.isEmpty() || justMoved;
  }

  boolean isPath() {
	return !subpaths.isEmpty();
  }

  int getNumSubpaths() {
	return subpaths.size();
  }
  
  GfxSubpath getSubpath(int i) {
	return (GfxSubpath)subpaths.elementAt(i);
  }

  UserPoint getLastPt() {
	// Vector.lastElement throws when there are no subpaths, so this needs isPath() to be true.
	return ((GfxSubpath)subpaths.lastElement()).getLastPt();
  }


  void moveTo(UserPoint pt) {
	justMoved = true;
	firstPt = pt;
  }

  void lineTo(UserPoint pt) {
      
	  // Without a prior moveTo or an existing subpath, lastElement below throws, so a current
	  // point is required.
	  if (justMoved) {
      subpaths.addElement(new GfxSubpath(firstPt));
      justMoved = false;
    }
    ((GfxSubpath)subpaths.lastElement()).lineTo(pt);
  }

  void curveTo(UserPoint pt1, UserPoint pt2, UserPoint pt3) {
    if (justMoved) {
      subpaths.addElement(new GfxSubpath(firstPt));
      justMoved = false;
    }
    ((GfxSubpath)subpaths.lastElement()).curveTo(pt1, pt2, pt3);
  }

  void close() {
    if (justMoved) {
      subpaths.addElement(new GfxSubpath(firstPt));
      justMoved = false;
    }
    ((GfxSubpath)subpaths.lastElement()).close();
  }

  
}
