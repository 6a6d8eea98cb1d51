/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.go.lineend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.io.Serializable;

import com.objectshare.gf.base.geometry.GF2DPoint;

/** A decoration drawn at an end of a line: a circle or an arrow head. */
public class GFGOLineEnd implements Serializable {

    private final boolean arrow;
    private final float length;
    private final float width;
    private final Color lineColor;
    private final Color fillColor;

    private GFGOLineEnd(boolean arrow, float length, float width, Color lineColor, Color fillColor) {
        this.arrow = arrow;
        this.length = length;
        this.width = width;
        this.lineColor = lineColor;
        this.fillColor = fillColor;
    }

    public static GFGOLineEnd newCircle(float diameter, Color lineColor, Color fillColor) {
        return new GFGOLineEnd(false, diameter, diameter, lineColor, fillColor);
    }

    public static GFGOLineEnd newArrow(float length, float width, Color lineColor, Color fillColor) {
        return new GFGOLineEnd(true, length, width, lineColor, fillColor);
    }

    /** Draws the end at tip, for a line coming from the point from. */
    public void display(Graphics2D g, GF2DPoint tip, GF2DPoint from) {
        java.awt.Shape s;
        if (arrow) {
            double a = Math.atan2(tip.y - from.y, tip.x - from.x);
            double bx = tip.x - length * Math.cos(a);
            double by = tip.y - length * Math.sin(a);
            double nx = -Math.sin(a) * width / 2;
            double ny = Math.cos(a) * width / 2;
            Path2D.Float p = new Path2D.Float();
            p.moveTo(tip.x, tip.y);
            p.lineTo(bx + nx, by + ny);
            p.lineTo(bx - nx, by - ny);
            p.closePath();
            s = p;
        } else {
            s = new Ellipse2D.Float(tip.x - length / 2, tip.y - length / 2, length, length);
        }
        if (fillColor != null) {
            g.setColor(fillColor);
            g.fill(s);
        }
        if (lineColor != null) {
            g.setColor(lineColor);
            g.draw(s);
        }
    }
}
