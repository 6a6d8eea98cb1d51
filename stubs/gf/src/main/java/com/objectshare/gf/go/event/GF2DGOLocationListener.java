/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.go.event;

import java.util.EventListener;

/** Hears the moves of a 2D graphic object. */
public interface GF2DGOLocationListener extends EventListener {

    void aboutToTranslateGO(GF2DGOTranslatingEvent anEvent);

    void goTranslated(GF2DGOEvent anEvent);
}
