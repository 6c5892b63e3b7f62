/*
 * Holds a crop rectangle, hit-tests touches against it, applies drags as moves or edge grows, and
 * paints the shaded surround and outline. setup must run first, since cropRect, imageRect and
 * aspect are set only there. Every accepted change to cropRect ends in update(), so bounds follows
 * it. move shifts a moved window back inside imageRect, and drops a grow that would leave it. The
 * cropRect passed to setup is kept by reference and changed in place, so the caller sees each
 * edit.
 */
package com.dalvodex.wallpapers.crop;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop rectangle over the image. cropRect is in image coordinates; bounds is the same
 * rectangle on screen, through matrix. Edges are grabbed and moved in screen pixels.
 */
class CropWindow {
    /**
     * Distinct powers of two, so GROW flags can be OR-ed for corners. hitTest never mixes MISS or
     * MOVE with them.
     */
    static final int MISS = 1;
    static final int GROW_LEFT = 2;
    static final int GROW_RIGHT = 4;
    static final int GROW_TOP = 8;
    static final int GROW_BOTTOM = 16;
    static final int MOVE = 32;

    /** Distance in screen pixels within which an edge is grabbed. */
    private static final float EDGE_SLOP = 20f;
    /** Smallest side, in image pixels, that a grow may leave. */
    private static final float MIN_SIZE = 16f;

    final View view;
    Rect bounds = new Rect();
    RectF cropRect;
    /**
     * Maps image coordinates to screen coordinates; bounds is derived from it.
     */
    Matrix matrix = new Matrix();
    boolean autoZoom = false;

    private RectF imageRect;
    private boolean keepAspect;
    /**
     * Width over height, fixed at setup and used only when keepAspect is set.
     */
    private float aspect;
    private float ratio;
    private boolean focused;
    private ModifyMode mode = ModifyMode.None;
    private final Paint outlinePaint = new Paint();
    private final Paint shadePaint = new Paint();

    CropWindow(View view) {
        this.view = view;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3f);
        outlinePaint.setAntiAlias(true);
    }

    void setup(Matrix m, Rect imageRect, RectF cropRect, boolean centerCrop, boolean keepAspect) {
        // Copied, so later changes to the caller's matrix do not shift this window; null means
        // identity.
        this.matrix = m == null ? new Matrix() : new Matrix(m);
        this.imageRect = new RectF(imageRect);
        this.cropRect = cropRect;
        this.keepAspect = keepAspect;
        // For example, a 300×200 crop gives 1.5. The crop's height must not be zero here.
        this.aspect = cropRect.width() / cropRect.height();
        update();
    }

    /** Short over long side of the screen; above 0 it marks the part one screen shows. */
    void setRatio(float ratio) {
        this.ratio = ratio;
    }

    void setFocused(boolean focused) {
        this.focused = focused;
    }

    void setMode(ModifyMode mode) {
        // The view is invalidated only on a real change, so repeated calls with the same mode
        // cause no redraw.
        if (mode != this.mode) {
            this.mode = mode;
            view.invalidate();
        }
    }

    void update() {
        RectF r = new RectF(cropRect);
        // mapRect yields the axis-aligned box of the mapped rectangle, so under a 90° rotation the
        // screen width is the image height.
        matrix.mapRect(r);
        r.round(bounds);
    }

    Rect getCropRect() {
        // The casts truncate toward zero: a left of 10.7 becomes 10 and a right of 99.9 becomes
        // 99.
        return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
    }

    /** 1 for a miss, 32 inside the window, else the GROW_ flags of the edges under the point. */
    int hitTest(float x, float y) {
        // Worked case with bounds left 100, top 50, right 300, bottom 150. A touch at (105, 100)
        // is within 20 of left, so it returns GROW_LEFT. At (90, 55) it returns
        // GROW_LEFT|GROW_TOP, which is 10. At (200, 100) no edge is near, so it returns MOVE. At
        // (400, 100) it returns MISS.
        boolean withinHeight = y >= bounds.top - EDGE_SLOP && y < bounds.bottom + EDGE_SLOP;
        boolean withinWidth = x >= bounds.left - EDGE_SLOP && x < bounds.right + EDGE_SLOP;
        int edges = 0;
        if (withinHeight && Math.abs(x - bounds.left) < EDGE_SLOP) {
            edges |= GROW_LEFT;
        }
        if (withinHeight && Math.abs(x - bounds.right) < EDGE_SLOP) {
            edges |= GROW_RIGHT;
        }
        if (withinWidth && Math.abs(y - bounds.top) < EDGE_SLOP) {
            edges |= GROW_TOP;
        }
        if (withinWidth && Math.abs(y - bounds.bottom) < EDGE_SLOP) {
            edges |= GROW_BOTTOM;
        }
        // Edges take precedence over moving, so the 20-pixel band just inside the outline grows
        // the window instead of moving it.
        if (edges == 0 && bounds.contains((int) x, (int) y)) {
            edges = MOVE;
        }
        return edges == 0 ? MISS : edges;
    }

    /**
     * Moves the window, or grows it from the grabbed screen edges, by a drag of dx, dy screen
     * pixels. The drag and the edges are turned back through matrix into the image's own, so they
     * act on screen alike at every rotation.
     */
    void move(int edge, float dx, float dy) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] drag = {dx, dy};
        // mapVectors ignores translation, so only scale and rotation apply. Under a 2× zoom, a
        // 10-pixel screen drag becomes 5 image pixels.
        inverse.mapVectors(drag);
        dx = drag[0];
        dy = drag[1];
        if (edge != MOVE) {
            int grabbed = edge;
            edge = 0;
            // Each grabbed screen edge becomes the image edge facing that way. Under a 90°
            // rotation, the screen's left edge can be the image's top or bottom.
            if ((grabbed & GROW_LEFT) != 0) edge |= imageEdge(inverse, -1, 0);
            if ((grabbed & GROW_RIGHT) != 0) edge |= imageEdge(inverse, 1, 0);
            if ((grabbed & GROW_TOP) != 0) edge |= imageEdge(inverse, 0, -1);
            if ((grabbed & GROW_BOTTOM) != 0) edge |= imageEdge(inverse, 0, 1);
        }
        RectF r = new RectF(cropRect);
        if (edge == MOVE) {
            r.offset(dx, dy);
            // Shifts the window back inside the image. For example, with imageRect.left 0 and
            // r.left at -12, r moves right by 12, keeping its size.
            r.offset(Math.max(0, imageRect.left - r.left) + Math.min(0, imageRect.right - r.right),
                    Math.max(0, imageRect.top - r.top) + Math.min(0, imageRect.bottom - r.bottom));
        } else {
            if ((edge & GROW_LEFT) != 0) r.left += dx;
            if ((edge & GROW_RIGHT) != 0) r.right += dx;
            if ((edge & GROW_TOP) != 0) r.top += dy;
            if ((edge & GROW_BOTTOM) != 0) r.bottom += dy;
            if (keepAspect) {
                // Width leads when a side edge is grabbed, and either no top or bottom edge is
                // grabbed or the horizontal drag dominates after scaling by aspect. With aspect
                // 1.5, a corner drag of dx 30 and dy 10 has 30 ≥ 15, so width leads.
                boolean widthLeads = (edge & (GROW_LEFT | GROW_RIGHT)) != 0
                        && ((edge & (GROW_TOP | GROW_BOTTOM)) == 0 || Math.abs(dx) >= Math.abs(dy) * aspect);
                if (widthLeads) {
                    // At aspect 1.5, a width of 300 gives a height of 200. A grabbed top or bottom
                    // edge moves while the opposite one stays put; otherwise the vertical centre
                    // stays put.
                    float height = r.width() / aspect;
                    if ((edge & GROW_TOP) != 0) {
                        r.top = r.bottom - height;
                    } else if ((edge & GROW_BOTTOM) != 0) {
                        r.bottom = r.top + height;
                    } else {
                        r.top = r.centerY() - height / 2;
                        r.bottom = r.top + height;
                    }
                } else {
                    float width = r.height() * aspect;
                    if ((edge & GROW_LEFT) != 0) {
                        r.left = r.right - width;
                    } else if ((edge & GROW_RIGHT) != 0) {
                        r.right = r.left + width;
                    } else {
                        r.left = r.centerX() - width / 2;
                        r.right = r.left + width;
                    }
                }
            }
            // A grow that is too small or pokes outside the image is dropped whole. cropRect keeps
            // its old value and nothing is redrawn.
            if (r.width() < MIN_SIZE || r.height() < MIN_SIZE || !imageRect.contains(r)) {
                return;
            }
        }
        cropRect.set(r);
        update();
        view.invalidate();
    }

    /** The GROW_ flag of the cropRect edge that lies, on screen, outward along x, y. */
    private static int imageEdge(Matrix inverse, float x, float y) {
        float[] outward = {x, y};
        inverse.mapVectors(outward);
        // The dominant axis wins; an exact tie picks top or bottom.
        if (Math.abs(outward[0]) > Math.abs(outward[1])) {
            return outward[0] < 0 ? GROW_LEFT : GROW_RIGHT;
        }
        return outward[1] < 0 ? GROW_TOP : GROW_BOTTOM;
    }

    void draw(Canvas canvas) {
        Rect viewRect = new Rect();
        view.getDrawingRect(viewRect);
        shadePaint.setColor(focused ? 0x88000000 : 0x44000000);
        // Four strips shade above, below, left of and right of the window, so the crop interior
        // stays clear.
        canvas.drawRect(viewRect.left, viewRect.top, viewRect.right, bounds.top, shadePaint);
        canvas.drawRect(viewRect.left, bounds.bottom, viewRect.right, viewRect.bottom, shadePaint);
        canvas.drawRect(viewRect.left, bounds.top, bounds.left, bounds.bottom, shadePaint);
        canvas.drawRect(bounds.right, bounds.top, viewRect.right, bounds.bottom, shadePaint);
        // The outline is orange when idle and white while a move or grow is in progress.
        outlinePaint.setColor(mode == ModifyMode.None ? 0xFFFF8A00 : 0xFFFFFFFF);
        canvas.drawRect(bounds, outlinePaint);
        if (ratio > 0) {
            // Uses the window's height times ratio. For example, height 1000 and ratio 0.5625 give
            // half 281.25, so two lines bound a 562.5-pixel band around the centre.
            float half = bounds.height() * ratio / 2;
            canvas.drawLine(bounds.centerX() - half, bounds.top, bounds.centerX() - half, bounds.bottom, outlinePaint);
            canvas.drawLine(bounds.centerX() + half, bounds.top, bounds.centerX() + half, bounds.bottom, outlinePaint);
        }
    }
}
