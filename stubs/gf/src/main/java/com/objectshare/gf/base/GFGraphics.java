/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.base;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;

import com.objectshare.gf.base.geometry.GF2DRectangle;

/**
 * The graphics a drawing is displayed with. getGraphics is in view (canvas) coordinates;
 * createWorldGraphics gives a copy drawing in world coordinates.
 */
public class GFGraphics {

    private final Graphics2D g;
    private final GF2DWorldViewTransform transform;
    final Map<JComponent, Rectangle> hosted = new LinkedHashMap<>();

    public GFGraphics(Graphics2D g, GF2DWorldViewTransform transform) {
        this.g = g;
        this.transform = transform;
    }

    public Graphics getGraphics() { return g; }

    public GF2DWorldViewTransform getTransform() { return transform; }

    /** A copy of the graphics drawing in world coordinates; the caller disposes it. */
    public Graphics2D createWorldGraphics() {
        Graphics2D w = (Graphics2D) g.create();
        w.transform(transform.toAffineTransform());
        return w;
    }

    public Rectangle worldToView(GF2DRectangle r) {
        return transform.worldToView(r);
    }

    /** Shows a Swing component over the canvas at the given view rectangle during this paint. */
    public void host(JComponent c, Rectangle viewRect) {
        hosted.put(c, viewRect);
    }
}
