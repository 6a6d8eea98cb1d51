/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.go;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

import com.objectshare.gf.base.GF2DGraphicObject;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFGraphics;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.lineend.GFGOLineEnd;

/** A straight line from a start point (index 0) to an end point (index 1, or -1). */
public class GFLineGO extends GF2DGraphicObject {

    private GF2DPoint[] points = {new GF2DPoint(0, 0), new GF2DPoint(0, 0)};
    private final GFGOLineEnd[] ends = new GFGOLineEnd[2];
    private Color lineColor = Color.black;
    private int lineWidth = 1;

    public GFLineGO() {
    }

    public GFLineGO(float x1, float y1, float x2, float y2) {
        points = new GF2DPoint[] {new GF2DPoint(x1, y1), new GF2DPoint(x2, y2)};
    }

    private static int index(int i) {
        return i < 0 ? 1 : Math.min(i, 1);
    }

    public Color getLineColor() { return lineColor; }

    public void setLineColor(Color c) { lineColor = c; redraw(); }

    public int getLineWidth() { return lineWidth; }

    public void setLineWidth(int w) { lineWidth = w; redraw(); }

    public void setLineEnd(int i, GFGOLineEnd end) { ends[index(i)] = end; redraw(); }

    public GF2DPoint[] getLine() {
        return new GF2DPoint[] {getStartPoint(), getEndPoint()};
    }

    public void setLine(GF2DPoint[] line) {
        setPoint(0, line[0]);
        setPoint(1, line[line.length - 1]);
    }

    public GF2DPoint getStartPoint() { return new GF2DPoint(points[0].x, points[0].y); }

    public GF2DPoint getEndPoint() { return new GF2DPoint(points[1].x, points[1].y); }

    /** Moves one end of the line. */
    public void setPoint(int i, GF2DPoint p) {
        GF2DRectangle old = displayBox();
        points[index(i)] = new GF2DPoint(p.x, p.y);
        damaged(old);
        fireTranslated();
    }

    public GF2DRectangle displayBox() {
        return GF2DRectangle.fromCorners(points[0], points[1]);
    }

    protected void basicTranslate(float dx, float dy) {
        points = new GF2DPoint[] {points[0].add(dx, dy), points[1].add(dx, dy)};
    }

    public boolean basicReshape(float x, float y, float width, float height) {
        GF2DRectangle old = displayBox();
        GF2DPoint[] n = new GF2DPoint[2];
        for (int i = 0; i < 2; i++) {
            float fx = old.width > 0 ? (points[i].x - old.x) / old.width : 0;
            float fy = old.height > 0 ? (points[i].y - old.y) / old.height : 0;
            n[i] = new GF2DPoint(x + fx * width, y + fy * height);
        }
        points = n;
        return true;
    }

    protected void basicRotate(float angle, GF2DPoint about) {
        points = new GF2DPoint[] {rotated(points[0], angle, about), rotated(points[1], angle, about)};
    }

    protected boolean isCreationResizable() { return true; }

    public void creationResize(GF2DPoint anchor, GF2DPoint p) {
        setPoint(0, anchor);
        setPoint(1, p);
    }

    public boolean containsPoint(GF2DPoint p) {
        return Line2D.ptSegDist(points[0].x, points[0].y, points[1].x, points[1].y, p.x, p.y) <= 3 + lineWidth;
    }

    public GFGO copyForCreation() {
        GFLineGO copy = new GFLineGO(points[0].x, points[0].y, points[1].x, points[1].y);
        copy.lineColor = lineColor;
        copy.lineWidth = lineWidth;
        copy.ends[0] = ends[0];
        copy.ends[1] = ends[1];
        return copy;
    }

    public void display(GFGraphics g) {
        Graphics2D w = g.createWorldGraphics();
        try {
            if (lineColor != null) {
                w.setColor(lineColor);
                w.setStroke(new BasicStroke(lineWidth));
                w.draw(new Line2D.Float(points[0].x, points[0].y, points[1].x, points[1].y));
            }
            w.setStroke(new BasicStroke(1));
            if (ends[0] != null) ends[0].display(w, points[0], points[1]);
            if (ends[1] != null) ends[1].display(w, points[1], points[0]);
        } finally {
            w.dispose();
        }
    }
}
