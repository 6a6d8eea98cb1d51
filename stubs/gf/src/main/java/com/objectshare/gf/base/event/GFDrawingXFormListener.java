/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.base.event;

import java.util.EventListener;

/** Hears changes of the world to view transform of a drawing. */
public interface GFDrawingXFormListener extends EventListener {

    void drawingTransformChanged(GFDrawingEvent anEvent);
}
