/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.go.event;

import java.util.EventObject;

import com.objectshare.gf.base.GFGO;

/** An event about a graphic object (its source). */
public class GFGOEvent extends EventObject {

    public GFGOEvent(GFGO go) {
        super(go);
    }

    public GFGO getGraphicObject() {
        return (GFGO) getSource();
    }
}
