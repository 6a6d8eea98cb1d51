/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.tool.event;

/** A creation tool listener that ignores everything. */
public class GFCreationToolAdapter implements GFCreationToolListener {

    public void toolGOCreationCompleted(GFCreationToolEvent anEvent) {
    }
}
