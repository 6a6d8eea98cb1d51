/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.base;

import java.awt.Rectangle;

import com.objectshare.gf.base.geometry.GF2DRectangle;

/** Keeps the scale when the canvas is resized: the world port grows or shrinks with the view. */
public class GFScaledWorldViewPolicy extends GFWorldViewPortPolicy {

    protected void displaySystemResized(Rectangle aRect) {
        GFDrawingManager mgr = getManager();
        if (mgr == null || aRect.width <= 0 || aRect.height <= 0) return;
        GF2DWorldViewTransform t = mgr.getWorldViewTransform();
        float sx = t.getXScale();
        float sy = t.getYScale();
        GF2DRectangle w = t.getWorldPort();
        t.setWorldPort(new GF2DRectangle(w.x, w.y, aRect.width / sx, aRect.height / sy));
        t.setViewPort(aRect);
        mgr.triggerTransformChangedEvent();
    }

    protected void worldPortResized(GF2DRectangle aRect) {
    }
}
