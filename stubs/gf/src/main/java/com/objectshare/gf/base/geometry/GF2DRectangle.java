/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.base.geometry;

import java.awt.Rectangle;
import java.io.Serializable;

/** A rectangle in world coordinates; translateBy and insetBy change it and return it. */
public class GF2DRectangle implements Serializable {

    public float x;
    public float y;
    public float width;
    public float height;

    public GF2DRectangle() {
    }

    public GF2DRectangle(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static GF2DRectangle fromCorners(GF2DPoint a, GF2DPoint b) {
        return new GF2DRectangle(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(a.x - b.x), Math.abs(a.y - b.y));
    }

    public GF2DRectangle copy() {
        return new GF2DRectangle(x, y, width, height);
    }

    public float left() { return x; }

    public float top() { return y; }

    public float right() { return x + width; }

    public float bottom() { return y + height; }

    public GF2DPoint leftTop() { return new GF2DPoint(x, y); }

    public GF2DPoint center() { return new GF2DPoint(x + width / 2, y + height / 2); }

    public GF2DRectangle translateBy(GF2DPoint p) {
        return translateBy(p.x, p.y);
    }

    public GF2DRectangle translateBy(float dx, float dy) {
        x += dx;
        y += dy;
        return this;
    }

    /** Moves each side inwards by dx and dy (outwards for negative values). */
    public GF2DRectangle insetBy(float dx, float dy) {
        x += dx;
        y += dy;
        width -= 2 * dx;
        height -= 2 * dy;
        return this;
    }

    public GF2DRectangle expandBy(float dx, float dy) {
        return insetBy(-dx, -dy);
    }

    public boolean inside(GF2DPoint p) {
        return p != null && p.x >= x && p.x <= x + width && p.y >= y && p.y <= y + height;
    }

    public boolean contains(GF2DRectangle r) {
        return r.x >= x && r.y >= y && r.right() <= right() && r.bottom() <= bottom();
    }

    public GF2DRectangle union(GF2DRectangle r) {
        float l = Math.min(x, r.x);
        float t = Math.min(y, r.y);
        return new GF2DRectangle(l, t, Math.max(right(), r.right()) - l, Math.max(bottom(), r.bottom()) - t);
    }

    public Rectangle toRectangle() {
        int l = (int) Math.floor(x);
        int t = (int) Math.floor(y);
        return new Rectangle(l, t, (int) Math.ceil(x + width) - l, (int) Math.ceil(y + height) - t);
    }

    public String toString() {
        return "[" + x + "," + y + " " + width + "x" + height + "]";
    }
}
