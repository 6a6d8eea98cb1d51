/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.connect;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DPoint;

/** Locates a point of the target's display box: its centre shifted by an offset. */
public class GFDisplayBoxLocator implements GFLocator {

    private final GFGO target;
    private final GF2DPoint offset;

    private GFDisplayBoxLocator(GFGO target, GF2DPoint offset) {
        this.target = target;
        this.offset = offset == null ? new GF2DPoint(0, 0) : offset;
    }

    public static GFDisplayBoxLocator centerOffset(GFGO target, GF2DPoint offset) {
        return new GFDisplayBoxLocator(target, offset);
    }

    public GFGO getTarget() { return target; }

    public GF2DPoint locate() {
        GF2DPoint c = target.displayCenter();
        return c.add(offset.x, offset.y);
    }
}
