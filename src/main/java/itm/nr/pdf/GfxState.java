/*
 * Holds the page-rendering graphics state: page geometry, the transform from page coordinates to a
 * device raster, colors, line and text parameters, the path being built and the current point. The
 * constructor derives the transform and the pixel page size from the dpi, the page corners, the
 * rotation and a flip flag. Path and text operations update the path, curPt and linePt, while the
 * getters and transform helpers map values through ctm and textMat. save() returns a deep copy
 * linked back to the current object and restore() walks that link, so states form a stack that the
 * caller must replace with each returned object.
 */
package itm.nr.pdf;

//------------------------------------------------------------------------
// Graphics State
//------------------------------------------------------------------------

class GfxState implements Cloneable {

    /**
     * Starts as the page-to-pixel mapping built in the constructor; concatCTM() then combines
     * further matrices into it.
     */
    private TransMat ctm;               // coord transform matrix
    private UserPoint pt1;                    // PDF coords of upper-left
                                        //   corner of page
    private UserPoint pt2;                    // PDF coords of lower-right
                                        //   corner of page
    private int pageWidth;             // width of page (pixels)
    private int pageHeight;             // height of page (pixels)
    private GfxColorSpace fillColorSpace; // fill color space
    private GfxColor fillColor;         // fill color
    private GfxColorSpace strokeColorSpace; // stroke color space
    private GfxColor strokeColor;       // stroke color
    private double lineWidth;         // line width
    /**
     * Null means no dash pattern has been set; setLineDash() keeps the caller's array reference,
     * and clone() copies it only when non-null.
     */
    private double[] lineDash;        // line dash
    private double lineDashStart;     // line dash start
    private int flatness;               // curve flatness
    private int lineJoin;               // line join style
    private int lineCap;                // line cap style
    private double miterLimit;        // line miter limit
    private GfxFont font;                // font
    private double fontSize;          // font size
    private TransMat textMat;           // text transformation matrix
    private double charSpace;         // character spacing
    private double wordSpace;         // word spacing
    /**
     * Held as a fraction: setHorizScaling(100) stores 1.0, matching the constructor default.
     */
    private double horizScaling;      // horizontal scaling
    private double leading;           // text leading
    private double rise;              // text rise
    private int render;                 // text rendering mode
    /**
     * Replaced with a fresh path by clearPath(), while curPt is deliberately kept.
     */
    private GfxPath path;          // array of subpaths
    private UserPoint curPt;             // current point
    /**
     * Text-space point passed to textMoveTo(), stored untransformed, unlike curPt.
     */
    private UserPoint linePt;            // start point of current line
                                        //   segment

    // previously saved state
    private GfxState saved;

    //------------------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------------------

    GfxState(int dpi, UserPoint pt1, UserPoint pt2, int rotate,
             boolean upsideDown)
    {
        this.pt1 = pt1;
        this.pt2 = pt2;
        // Scale from points (72 per inch) to pixels; dpi 144 gives k = 2.0.
        double k = dpi / 72.0;
        // Only 90, 180 and 270 are special-cased; any other value, including 360 or a negative
        // angle, falls through to the unrotated branch. upsideDown flips the sign of one axis
        // scale and moves the matching offset to the opposite page edge.
        if (rotate == 90) {
            ctm = new TransMat(0, upsideDown ? k : -k, k, 0,
                                    -k * pt1.y, k * (upsideDown ? -pt1.x : pt2.x));
            // Adding 0.5 before the int cast rounds positive sizes to nearest: k = 2 and a
            // 612-wide page gives (int)(1224.5) = 1224.
            pageWidth = (int)((pt2.y - pt1.y) * k + 0.5);
            pageHeight = (int)((pt2.x - pt1.x) * k + 0.5);
        } else if (rotate == 180) {
            ctm = new TransMat(-k, 0, 0, upsideDown ? k : -k,
                                    k * pt2.x, k * (upsideDown ? -pt1.y : pt2.y));
            pageWidth = (int)((pt2.x - pt1.x) * k + 0.5);
            pageHeight = (int)((pt2.y - pt1.y) * k + 0.5);
        } else if (rotate == 270) {
            ctm = new TransMat(0, upsideDown ? -k : k, -k, 0,
                                    k * pt2.y, k * (upsideDown ? pt2.x : -pt1.x));
            pageWidth = (int)((pt2.y - pt1.y) * k + 0.5);
            pageHeight = (int)((pt2.x - pt1.x) * k + 0.5);
        } else {
            // Unrotated case: with upsideDown false the matrix is (k, 0, 0, k, -k*pt1.x,
            // -k*pt1.y), so the page corner pt1 lands on the origin.
            ctm = new TransMat(k, 0, 0, upsideDown ? -k : k,
                                    -k * pt1.x, k * (upsideDown ? pt2.y : -pt1.y));
            pageWidth = (int)((pt2.x - pt1.x) * k + 0.5);
            pageHeight = (int)((pt2.y - pt1.y) * k + 0.5);
        }
        // Defaults applied to every new state: color spaces built with 1, line width 1, miter
        // limit 10, identity text matrix, no font, and an empty path with the current point at (0,
        // 0).
        fillColorSpace = new GfxColorSpace(1);
        strokeColorSpace = new GfxColorSpace(1);
        fillColor = new GfxColor();
        strokeColor = new GfxColor();
        lineWidth = 1;
        lineDash = null;
        lineDashStart = 0;
        flatness = 0;
        lineJoin = 0;
        lineCap = 0;
        miterLimit = 10;
        font = null;
        fontSize = 0;
        textMat = new TransMat(1, 0, 0, 1, 0, 0);
        charSpace = 0;
        wordSpace = 0;
        horizScaling = 1;
        leading = 0;
        rise = 0;
        render = 0;
        path = new GfxPath();
        curPt = new UserPoint(0, 0);
        linePt = new UserPoint(0, 0);
        saved = null;
    }

    //------------------------------------------------------------------------
    // Copy
    //------------------------------------------------------------------------

    public Object clone() {
        // Deep copy, so that edits to a saved state's matrices, colors, path or points do not
        // reach the copy. The font object is the one field reference shared between copies.
        GfxState fielddressDup;
        try {
            fielddressDup = (GfxState)super.clone();
            fielddressDup.ctm = (TransMat)(this.ctm.clone());
            fielddressDup.pt1 = (UserPoint)(this.pt1.clone());
            fielddressDup.pt2 = (UserPoint)(this.pt2.clone());

            fielddressDup.fillColorSpace = (GfxColorSpace)(this.fillColorSpace.clone());
            fielddressDup.fillColor = (GfxColor)(this.fillColor.clone());
            fielddressDup.strokeColorSpace = (GfxColorSpace)(this.strokeColorSpace.clone());
            fielddressDup.strokeColor = (GfxColor)(this.strokeColor.clone());

            // A null dash array stays null in the copy; super.clone() has already copied that
            // null.
            if (this.lineDash != null) {
                fielddressDup.lineDash = (double[])(this.lineDash.clone());
            }

            fielddressDup.textMat = (TransMat)(this.textMat.clone());
            fielddressDup.path = (GfxPath)(this.path.clone());
            fielddressDup.curPt = (UserPoint)(this.curPt.clone());
            fielddressDup.linePt = (UserPoint)(this.linePt.clone());
            // The copy starts with no saved link; save() sets it afterward.
            fielddressDup.saved = null;
        } catch (CloneNotSupportedException exc) {
            // this exception is impossible, but the compiler demands it
            throw new JpdfInternalException(exc.getMessage());
        }
        return fielddressDup;
    }

    //------------------------------------------------------------------------
    // Accessors
    //------------------------------------------------------------------------

    TransMat getCTM() { return ctm; }
    UserPoint getPt1() { return pt1; }
    UserPoint getPt2() { return pt2; }
    int getPageWidth() { return pageWidth; }
    int getPageHeight() { return pageHeight; }
    GfxColor getFillColor() { return fillColor; }
    GfxColor getStrokeColor() { return strokeColor; }
    double getLineWidth() { return lineWidth; }
    double[] getLineDash() { return lineDash; }
    double getLineDashStart() { return lineDashStart; }
    int getFlatness() { return flatness; }
    int getLineJoin() { return lineJoin; }
    int getLineCap() { return lineCap; }
    double getMiterLimit() { return miterLimit; }
    GfxFont getFont() { return font; }
    double getFontSize() { return fontSize; }
    TransMat getTextMat() { return textMat; }
    double getCharSpace() { return charSpace; }
    double getWordSpace() { return wordSpace; }
    double getHorizScaling() { return horizScaling; }
    double getLeading() { return leading; }
    double getRise() { return rise; }
    int getRender() { return render; }
    GfxPath getPath() { return path; }
    UserPoint getCurPt() { return curPt; }
    UserPoint getLinePt() { return linePt; }
    /**
     * Delegates to the path, so these answers follow path state, not the curPt field.
     */
    boolean isCurPt() { return path.isCurPt(); }
    boolean isPath() { return path.isPath(); }

    UserPoint transform(UserPoint pt)
    { return ctm.transformToUser(pt); }
    UserPoint transformDelta(UserPoint pt)
    { return ctm.transformDeltaToUser(pt); }
    UserPoint textTransform(UserPoint pt)
    { return textMat.transformToUser(pt); }
    UserPoint textTransformDelta(UserPoint pt)
    { return textMat.transformDeltaToUser(pt); }
    /**
     * Scales a width by the ctm's width factor and rounds by truncating after adding 0.5; w = 1.2
     * with factor 2 gives (int)2.9 = 2. Negative results truncate toward zero.
     */
    int transformWidth(double w)
    { return (int)(w * ctm.getWidth() + 0.5); }
    int getTransformedLineWidth()
    { return (int)(lineWidth * ctm.getWidth() + 0.5); }
    /**
     * Takes the vertical vector of length fontSize through textMat and then ctm as deltas, so
     * translations are ignored, and returns the Euclidean length of the result.
     */
    double getTransformedFontSize() {
        UserPoint delta = new UserPoint(0, fontSize);
        delta = textMat.transformDeltaToUser(delta);
        delta = ctm.transformDeltaToUser(delta);
        return Math.sqrt(delta.x * delta.x + delta.y * delta.y);
    }

    /**
     * Combines textMat with ctm and then scales by fontSize; textMat is the receiver of the first
     * multiply.
     */
    TransMat getFontTransMat() {
        TransMat m = textMat.multiply(ctm);
        return m.multiply(fontSize);
    }

    //------------------------------------------------------------------------
    // Update coord transform matrix
    //------------------------------------------------------------------------

    void concatCTM(double a11, double a12,
                          double a21, double a22,
                          double a31, double a32) {
        // The new matrix is the receiver and the existing ctm the argument, so repeated calls
        // layer each new matrix onto the result of the previous ones.
        TransMat m1 = new TransMat(a11, a12, a21, a22, a31, a32);
        ctm = m1.multiply(ctm);
    }

    //------------------------------------------------------------------------
    // Update color
    //------------------------------------------------------------------------

    void setFillGray(double gray) { fillColor.setGray(gray); }
    void setFillCMYK(double c, double m, double y, double k)
    { fillColor.setCMYK(c, m, y, k); }
    void setFillRGB(double r, double g, double b)
    { fillColor.setRGB(r, g, b); }
    void setStrokeGray(double gray) { strokeColor.setGray(gray); }
    void setStrokeCMYK(double c, double m, double y, double k)
    { strokeColor.setCMYK(c, m, y, k); }
    void setStrokeRGB(double r, double g, double b)
    { strokeColor.setRGB(r, g, b); }

    void setFillColorSpace(GfxColorSpace colorSpace) {
        fillColorSpace = colorSpace;
    }
    void setStrokeColorSpace(GfxColorSpace colorSpace) {
        strokeColorSpace = colorSpace;
    }
    /**
     * Converts raw components through the current fill color space into fillColor in place, so
     * setFillColorSpace() must come first for the components to be read in the intended space.
     */
    void setFillColor(double[] x) { fillColorSpace.getColor(x, fillColor); }
    void setStrokeColor(double[] x) { strokeColorSpace.getColor(x, strokeColor); }

    //------------------------------------------------------------------------
    // Update other graphics state
    //------------------------------------------------------------------------

    void setLineWidth(double width) { lineWidth = width; }
    /**
     * Stores the caller's array without copying; changes the caller makes to it later show up in
     * this state.
     */
    void setLineDash(double[] dash, double start)
    { lineDash = dash; lineDashStart = start; }
    void setFlatness(int flatness) { this.flatness = flatness; }
    void setLineJoin(int lineJoin) { this.lineJoin = lineJoin; }
    void setLineCap(int lineCap) { this.lineCap = lineCap; }
    void setMiterLimit(double miterLimit) { this.miterLimit = miterLimit; }
    void setFont(GfxFont font, double fontSize) {
        this.font = font;
        this.fontSize = fontSize;
    }
    void setTextMat(double a11, double a12, double a21, double a22,
                           double a31, double a32) {
        textMat = new TransMat(a11, a12, a21, a22, a31, a32);
    }
    void setCharSpace(double space) {
        charSpace = space;
    }
    void setWordSpace(double space) {
        wordSpace = space;
    }
    void setHorizScaling(double scale) {
        horizScaling = 0.01 * scale;
    }
    void setLeading(double leading) {
        this.leading = leading;
    }
    void setRise(double rise) {
        this.rise = rise;
    }
    void setRender(int render) {
        this.render = render;
    }

    //------------------------------------------------------------------------
    // Path processing
    //------------------------------------------------------------------------

    void moveTo(UserPoint pt) {
        // The same point object becomes both curPt and the path's new point.
        path.moveTo(curPt = pt);
    }

    void lineTo(UserPoint pt) {
        path.lineTo(curPt = pt);
    }

    void curveTo(UserPoint pt1, UserPoint pt2, UserPoint pt3) {
        path.curveTo(pt1, pt2, curPt = pt3);
    }

    void closePath() {
        path.close();
        // After closing, the current point is whatever point the path reports as last, which may
        // be the subpath start appended by the close.
        curPt = path.getLastPt();
    }

    void clearPath() {
        // Any earlier GfxPath object handed out by getPath() is left unchanged; only this state's
        // reference moves.
        path = new GfxPath();
        // leave the current point as-is
    }

    //------------------------------------------------------------------------
    // Text position processing
    //------------------------------------------------------------------------

    void textMoveTo(UserPoint pt) {
        // linePt keeps the text-space point, while curPt gets its textMat image.
        linePt = pt;
        curPt = textTransform(pt);
    }

    void textShift(double tx) {
        // Moves curPt by tx along the text matrix's x direction, using the delta transform so the
        // matrix translation is not added again.
        UserPoint pt = textTransformDelta(new UserPoint(tx, 0));
        curPt = new UserPoint(curPt.x + pt.x, curPt.y + pt.y);
    }

    //------------------------------------------------------------------------
    // state save/restore
    //------------------------------------------------------------------------

    GfxState save() {
        GfxState newState;
        // The returned copy becomes the active state and links back to this object, which stays
        // unchanged as the saved one.
        newState = (GfxState)clone();
        newState.saved = this;
        return newState;
    }

    GfxState restore() {
        // With nothing saved, the same object comes back, so extra restores do nothing and never
        // return null.
        return saved != null ? saved : this;
    }

    boolean hasSaves() {
        return saved != null;
    }

}
