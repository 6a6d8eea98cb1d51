/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.tool.event;

/** A tool key listener that ignores everything. */
public class GFToolKeyAdapter implements GFToolKeyListener {

    public void toolKeyDown(GFToolKeyEvent anEvent) {
    }

    public void toolKeyUp(GFToolKeyEvent anEvent) {
    }

    public void toolKeyTyped(GFToolKeyEvent anEvent) {
    }
}
