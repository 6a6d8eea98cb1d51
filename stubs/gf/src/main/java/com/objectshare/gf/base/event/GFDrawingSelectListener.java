/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.base.event;

import java.util.EventListener;

/** Hears changes of the selection of a drawing. */
public interface GFDrawingSelectListener extends EventListener {

    void drawingSelectionChanged(GFDrawingEvent anEvent);
}
