/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.go.event;

import com.objectshare.gf.base.GFGO;

/** An event about a 2D graphic object. */
public class GF2DGOEvent extends GFGOEvent {

    public GF2DGOEvent(GFGO go) {
        super(go);
    }
}
