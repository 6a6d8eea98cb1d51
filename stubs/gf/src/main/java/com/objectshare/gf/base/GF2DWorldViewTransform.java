/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.base;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;

/** Maps the world port (world units) onto the view port (pixels of the canvas). */
public class GF2DWorldViewTransform {

    private GF2DRectangle worldPort = new GF2DRectangle(0, 0, 1600, 1280);
    private Rectangle viewPort = new Rectangle(0, 0, 1600, 1280);

    public GF2DRectangle getWorldPort() { return worldPort.copy(); }

    public void setWorldPort(GF2DRectangle r) {
        if (r.width > 0 && r.height > 0) worldPort = r.copy();
    }

    public Rectangle getViewPort() { return new Rectangle(viewPort); }

    public void setViewPort(Rectangle r) {
        if (r.width > 0 && r.height > 0) viewPort = new Rectangle(r);
    }

    public float getXScale() { return viewPort.width / worldPort.width; }

    public float getYScale() { return viewPort.height / worldPort.height; }

    public Point worldToView(GF2DPoint p) {
        return new Point(Math.round(viewPort.x + (p.x - worldPort.x) * getXScale()),
                         Math.round(viewPort.y + (p.y - worldPort.y) * getYScale()));
    }

    public Rectangle worldToView(GF2DRectangle r) {
        float sx = getXScale();
        float sy = getYScale();
        return new GF2DRectangle(viewPort.x + (r.x - worldPort.x) * sx, viewPort.y + (r.y - worldPort.y) * sy,
                                 r.width * sx, r.height * sy).toRectangle();
    }

    public GF2DPoint viewToWorld(Point p) {
        return new GF2DPoint(worldPort.x + (p.x - viewPort.x) / getXScale(),
                             worldPort.y + (p.y - viewPort.y) / getYScale());
    }

    public AffineTransform toAffineTransform() {
        AffineTransform t = AffineTransform.getTranslateInstance(viewPort.x, viewPort.y);
        t.scale(getXScale(), getYScale());
        t.translate(-worldPort.x, -worldPort.y);
        return t;
    }
}
