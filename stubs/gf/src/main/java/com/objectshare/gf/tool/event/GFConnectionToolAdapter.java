/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.tool.event;

/** A connection tool listener that ignores everything. */
public class GFConnectionToolAdapter implements GFConnectionToolListener {

    public void toolConnectionEnding(GFConnectionEndingEvent anEvent) {
    }

    public void toolConnectionEnded(GFConnectionToolEvent anEvent) {
    }
}
