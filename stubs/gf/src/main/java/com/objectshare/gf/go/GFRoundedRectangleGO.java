/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.go;

import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DRectangle;

/** A rectangle with rounded corners. */
public class GFRoundedRectangleGO extends GFBoxGO {

    public GFRoundedRectangleGO(float x, float y, float width, float height) {
        super(x, y, width, height);
    }

    protected Shape shape(GF2DRectangle r) {
        return new RoundRectangle2D.Float(r.x, r.y, r.width, r.height, 16, 16);
    }

    public GFGO copyForCreation() {
        GFRoundedRectangleGO copy = new GFRoundedRectangleGO(box.x, box.y, box.width, box.height);
        copyStyleTo(copy);
        return copy;
    }
}
