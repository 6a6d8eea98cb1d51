/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.go;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

import com.objectshare.gf.base.GF2DGraphicObject;
import com.objectshare.gf.base.GFGraphics;
import com.objectshare.gf.base.geometry.GF2DRectangle;

/** A shape filling a box, with a fill colour and an outline; a null colour is not drawn. */
public abstract class GFBoxGO extends GF2DGraphicObject {

    protected GF2DRectangle box;
    private Color fillColor = Color.white;
    private Color lineColor = Color.black;
    private int lineWidth = 1;

    protected GFBoxGO(float x, float y, float width, float height) {
        box = new GF2DRectangle(x, y, width, height);
    }

    protected abstract Shape shape(GF2DRectangle r);

    public Color getFillColor() { return fillColor; }

    public void setFillColor(Color c) { fillColor = c; redraw(); }

    public Color getLineColor() { return lineColor; }

    public void setLineColor(Color c) { lineColor = c; redraw(); }

    public int getLineWidth() { return lineWidth; }

    public void setLineWidth(int w) { lineWidth = w; redraw(); }

    public void setRectangle(GF2DRectangle r) {
        reshape(r);
    }

    public GF2DRectangle displayBox() { return box.copy(); }

    protected void basicTranslate(float dx, float dy) { box.translateBy(dx, dy); }

    public boolean basicReshape(float x, float y, float width, float height) {
        box = new GF2DRectangle(x, y, width, height);
        return true;
    }

    protected boolean isCreationResizable() { return true; }

    protected void copyStyleTo(GFBoxGO other) {
        other.fillColor = fillColor;
        other.lineColor = lineColor;
        other.lineWidth = lineWidth;
    }

    public void display(GFGraphics g) {
        Graphics2D w = g.createWorldGraphics();
        try {
            Shape s = shape(box);
            if (fillColor != null) {
                w.setColor(fillColor);
                w.fill(s);
            }
            if (lineColor != null) {
                w.setColor(lineColor);
                w.setStroke(new BasicStroke(lineWidth));
                w.draw(s);
            }
        } finally {
            w.dispose();
        }
    }
}
