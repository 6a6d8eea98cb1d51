/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.connect;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.go.GFLineGO;

/** Plugs a connector into one point (by index) of a line. */
public class GF2DIndexedPointPlug {

    private final GFGO go;
    private final int index;

    public GF2DIndexedPointPlug(GFGO go, int index) {
        this.go = go;
        this.index = index;
    }

    public GFGO getGraphicObject() { return go; }

    public void setPoint(GF2DPoint p) {
        if (go instanceof GFLineGO) ((GFLineGO) go).setPoint(index, p);
    }
}
