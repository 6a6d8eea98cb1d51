/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.go.event;

import com.objectshare.gf.base.GFGO;

/** A child being added to or removed from a composite (the source). */
public class GFCompositeGOChildEvent extends GFGOEvent {

    private final GFGO child;

    public GFCompositeGOChildEvent(GFGO composite, GFGO child) {
        super(composite);
        this.child = child;
    }

    public GFGO getChildGO() { return child; }
}
