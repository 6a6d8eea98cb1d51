/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.go;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DRectangle;

/** An ellipse filling its box. */
public class GFEllipseGO extends GFBoxGO {

    public GFEllipseGO(float x, float y, float width, float height) {
        super(x, y, width, height);
    }

    protected Shape shape(GF2DRectangle r) {
        return new Ellipse2D.Float(r.x, r.y, r.width, r.height);
    }

    public GFGO copyForCreation() {
        GFEllipseGO copy = new GFEllipseGO(box.x, box.y, box.width, box.height);
        copyStyleTo(copy);
        return copy;
    }
}
