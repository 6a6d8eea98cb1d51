/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.go;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.util.Vector;

import com.objectshare.gf.base.GF2DGraphicObject;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFGraphics;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;

/** Connected line segments through a list of GF2DPoint; drawn by dragging when created. */
public class GFPolylineGO extends GF2DGraphicObject {

    private Vector points = new Vector();
    private Color fillColor;
    private Color lineColor = Color.black;
    private int lineWidth = 1;

    public GFPolylineGO(Vector aPolygon) {
        setPoints(aPolygon);
    }

    private void setPoints(Vector v) {
        points = new Vector();
        for (int i = 0; i < v.size(); i++) {
            GF2DPoint p = (GF2DPoint) v.elementAt(i);
            points.addElement(new GF2DPoint(p.x, p.y));
        }
    }

    private GF2DPoint point(int i) {
        return (GF2DPoint) points.elementAt(i);
    }

    public Vector getPolygon() {
        Vector v = new Vector();
        for (int i = 0; i < points.size(); i++) v.addElement(new GF2DPoint(point(i).x, point(i).y));
        return v;
    }

    public void setPolygon(Vector aPolygon) {
        GF2DRectangle old = displayBox();
        setPoints(aPolygon);
        damaged(old);
    }

    public void addPoint(GF2DPoint p) {
        points.addElement(new GF2DPoint(p.x, p.y));
        redraw();
    }

    public Color getFillColor() { return fillColor; }

    public void setFillColor(Color c) { fillColor = c; redraw(); }

    public Color getLineColor() { return lineColor; }

    public void setLineColor(Color c) { lineColor = c; redraw(); }

    public int getLineWidth() { return lineWidth; }

    public void setLineWidth(int w) { lineWidth = w; redraw(); }

    public GF2DRectangle displayBox() {
        if (points.isEmpty()) return new GF2DRectangle(0, 0, 0, 0);
        GF2DRectangle r = new GF2DRectangle(point(0).x, point(0).y, 0, 0);
        for (int i = 1; i < points.size(); i++) r = r.union(new GF2DRectangle(point(i).x, point(i).y, 0, 0));
        return r;
    }

    protected void basicTranslate(float dx, float dy) {
        for (int i = 0; i < points.size(); i++) points.setElementAt(point(i).add(dx, dy), i);
    }

    public boolean basicReshape(float x, float y, float width, float height) {
        GF2DRectangle old = displayBox();
        for (int i = 0; i < points.size(); i++) {
            GF2DPoint p = point(i);
            float fx = old.width > 0 ? (p.x - old.x) / old.width : 0;
            float fy = old.height > 0 ? (p.y - old.y) / old.height : 0;
            points.setElementAt(new GF2DPoint(x + fx * width, y + fy * height), i);
        }
        return true;
    }

    protected void basicRotate(float angle, GF2DPoint about) {
        for (int i = 0; i < points.size(); i++) points.setElementAt(rotated(point(i), angle, about), i);
    }

    protected boolean isCreationResizable() { return true; }

    /** While created, the line follows the mouse: a point is added every few units. */
    public void creationResize(GF2DPoint anchor, GF2DPoint p) {
        if (points.isEmpty()) points.addElement(new GF2DPoint(anchor.x, anchor.y));
        if (point(points.size() - 1).distance(p) >= 5) addPoint(p);
    }

    public boolean containsPoint(GF2DPoint p) {
        for (int i = 1; i < points.size(); i++) {
            GF2DPoint a = point(i - 1);
            GF2DPoint b = point(i);
            if (Line2D.ptSegDist(a.x, a.y, b.x, b.y, p.x, p.y) <= 3 + lineWidth) return true;
        }
        return false;
    }

    public GFGO copyForCreation() {
        GFPolylineGO copy = new GFPolylineGO(points);
        copy.fillColor = fillColor;
        copy.lineColor = lineColor;
        copy.lineWidth = lineWidth;
        return copy;
    }

    public void display(GFGraphics g) {
        if (points.size() < 2) return;
        Path2D.Float path = new Path2D.Float();
        path.moveTo(point(0).x, point(0).y);
        for (int i = 1; i < points.size(); i++) path.lineTo(point(i).x, point(i).y);
        Graphics2D w = g.createWorldGraphics();
        try {
            if (fillColor != null && points.size() > 2) {
                w.setColor(fillColor);
                w.fill(path);
            }
            if (lineColor != null) {
                w.setColor(lineColor);
                w.setStroke(new BasicStroke(lineWidth));
                w.draw(path);
            }
        } finally {
            w.dispose();
        }
    }
}
