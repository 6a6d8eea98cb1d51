/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.tool.event;

import java.util.EventObject;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.tool.GFTool;

/** A creation tool made an object. */
public class GFCreationToolEvent extends EventObject {

    private final GFGO go;

    public GFCreationToolEvent(GFTool tool, GFGO go) {
        super(tool);
        this.go = go;
    }

    public GFGO getGraphicObject() { return go; }
}
