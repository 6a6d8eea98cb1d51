/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.tool.event;

import java.util.EventObject;

import com.objectshare.gf.base.event.GFDrawingKeyEvent;
import com.objectshare.gf.tool.GFTool;

/** A key event a tool received. */
public class GFToolKeyEvent extends EventObject {

    private final GFDrawingKeyEvent keyEvent;

    public GFToolKeyEvent(GFTool tool, GFDrawingKeyEvent keyEvent) {
        super(tool);
        this.keyEvent = keyEvent;
    }

    public GFTool getTool() { return (GFTool) getSource(); }

    public GFDrawingKeyEvent getKeyEvent() { return keyEvent; }
}
