/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.tool.event;

import java.util.EventListener;

/** Hears the mouse events of a tool. */
public interface GFToolMouseListener extends EventListener {

    void toolMouseDown(GFToolMouseEvent anEvent);

    void toolMouseUp(GFToolMouseEvent anEvent);

    void toolMouseClick(GFToolMouseEvent anEvent);

    void toolMouseDrag(GFToolMouseEvent anEvent);
}
