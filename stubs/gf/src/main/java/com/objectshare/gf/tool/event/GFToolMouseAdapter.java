/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.tool.event;

/** A tool mouse listener that ignores everything. */
public class GFToolMouseAdapter implements GFToolMouseListener {

    public void toolMouseDown(GFToolMouseEvent anEvent) {
    }

    public void toolMouseUp(GFToolMouseEvent anEvent) {
    }

    public void toolMouseClick(GFToolMouseEvent anEvent) {
    }

    public void toolMouseDrag(GFToolMouseEvent anEvent) {
    }
}
