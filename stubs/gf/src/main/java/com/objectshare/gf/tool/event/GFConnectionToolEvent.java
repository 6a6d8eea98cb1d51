/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.tool.event;

import java.util.EventObject;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.tool.GFTool;

/** A connection tool made a connecting object. */
public class GFConnectionToolEvent extends EventObject {

    private final GFGO connectingGO;

    public GFConnectionToolEvent(GFTool tool, GFGO connectingGO) {
        super(tool);
        this.connectingGO = connectingGO;
    }

    public GFGO getConnectingGO() { return connectingGO; }
}
