/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.tool.event;

import java.util.EventObject;

import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.tool.GFTool;

/** A mouse event a tool received. */
public class GFToolMouseEvent extends EventObject {

    private final GFDrawingMouseEvent mouseEvent;

    public GFToolMouseEvent(GFTool tool, GFDrawingMouseEvent mouseEvent) {
        super(tool);
        this.mouseEvent = mouseEvent;
    }

    public GFTool getTool() { return (GFTool) getSource(); }

    public GFDrawingMouseEvent getMouseEvent() { return mouseEvent; }
}
