/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.go.event;

import java.io.Serializable;

/** A location listener that ignores everything. */
public class GF2DGOLocationAdapter implements GF2DGOLocationListener, Serializable {

    public void aboutToTranslateGO(GF2DGOTranslatingEvent anEvent) {
    }

    public void goTranslated(GF2DGOEvent anEvent) {
    }
}
