/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.base.geometry;

import java.awt.Point;
import java.io.Serializable;

/** A point in world coordinates. */
public class GF2DPoint implements Serializable {

    public float x;
    public float y;

    public GF2DPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public GF2DPoint(Point p) {
        this(p.x, p.y);
    }

    public GF2DPoint add(float dx, float dy) {
        return new GF2DPoint(x + dx, y + dy);
    }

    public GF2DPoint subtract(GF2DPoint p) {
        return new GF2DPoint(x - p.x, y - p.y);
    }

    public float distance(GF2DPoint p) {
        return (float) Math.hypot(x - p.x, y - p.y);
    }

    public Point toPoint() {
        return new Point(Math.round(x), Math.round(y));
    }

    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
