/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.tool.event;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.tool.GFTool;

/** A connection is about to be made between a source and a target object. */
public class GFConnectionEndingEvent extends GFConnectionToolEvent {

    private final GFGO source;
    private final GFGO target;

    public GFConnectionEndingEvent(GFTool tool, GFGO connectingGO, GFGO source, GFGO target) {
        super(tool, connectingGO);
        this.source = source;
        this.target = target;
    }

    public GFGO getSourceGO() { return source; }

    public GFGO getTargetGO() { return target; }
}
