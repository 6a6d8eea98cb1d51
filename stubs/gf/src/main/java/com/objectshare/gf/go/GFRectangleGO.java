/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.go;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DRectangle;

/** A rectangle. */
public class GFRectangleGO extends GFBoxGO {

    public GFRectangleGO(float x, float y, float width, float height) {
        super(x, y, width, height);
    }

    protected Shape shape(GF2DRectangle r) {
        return new Rectangle2D.Float(r.x, r.y, r.width, r.height);
    }

    public GFGO copyForCreation() {
        GFRectangleGO copy = new GFRectangleGO(box.x, box.y, box.width, box.height);
        copyStyleTo(copy);
        return copy;
    }
}
