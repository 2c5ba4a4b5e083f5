/*
 * Stores one subpath as a list of points plus a same-length list of flags that mark Bezier control
 * points. Each add operation pushes onto both lists together, which keeps index i of one list
 * matched to index i of the other. A curve adds two flagged control points and an unflagged end
 * point, and closing appends the start point only when the subpath is not already back at it.
 */
package itm.nr.pdf;

import java.util.Vector;

//------------------------------------------------------------------------
// GfxSubpath
//------------------------------------------------------------------------

class GfxSubpath implements Cloneable {
    private Vector pts;      // array of points
    private Vector curve;    // curve[i] = true -> pts[i] is a control point
                                //               for a Bezier curve

    GfxSubpath(UserPoint pt) {
        // Starts with one point flagged false, so the lists are never empty and getLastPt() always
        // has an element.
        pts = new Vector(16, 16);
        pts.addElement(pt);
        curve = new Vector(16, 16);
        curve.addElement(false);
    }

    public Object clone() {
        GfxSubpath theClone;
        try {
            theClone = (GfxSubpath) super.clone();
        } catch (CloneNotSupportedException exc) {
            // this exception is impossible, but the compiler demands it
            throw new JpdfInternalException(exc.getMessage());
        }
        // Vector.clone() copies the list but shares the element objects, so the copy holds the
        // same UserPoint instances.
        theClone.pts = (Vector) this.pts.clone();
        theClone.curve = (Vector) this.curve.clone();
        return theClone;
    }

    int getNumPoints() { return pts.size(); }
    UserPoint getPt(int i) { return (UserPoint) pts.elementAt(i); }
    boolean getCurve(int i) { return ((Boolean) curve.elementAt(i)).booleanValue(); }
    UserPoint getLastPt() { return (UserPoint) pts.lastElement(); }

    void lineTo(UserPoint pt) {
        pts.addElement(pt);
        curve.addElement(false);
    }

    void curveTo(UserPoint pt1, UserPoint pt2, UserPoint pt3) {
        pts.addElement(pt1);
        curve.addElement(true);
        pts.addElement(pt2);
        curve.addElement(true);
        pts.addElement(pt3);
        curve.addElement(false);
    }

    void close() {
        UserPoint pt1 = (UserPoint) pts.firstElement();
        UserPoint pt2 = (UserPoint) pts.lastElement();
        // Closing twice adds nothing the second time: after (0,0) then (10,0), a close appends
        // (0,0), giving 3 points. A further close finds first and last equal and leaves the lists
        // unchanged.
        if (pt1.x != pt2.x || pt1.y != pt2.y) {
            pts.addElement(pt1);
            curve.addElement(false);
        }
    }


}
