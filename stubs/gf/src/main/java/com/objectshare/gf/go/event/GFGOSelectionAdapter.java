/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.go.event;

import java.io.Serializable;

/** A selection listener that ignores everything. */
public class GFGOSelectionAdapter implements GFGOSelectionListener, Serializable {

    public void goSelected(GFGOEvent anEvent) {
    }

    public void goUnselected(GFGOEvent anEvent) {
    }
}
