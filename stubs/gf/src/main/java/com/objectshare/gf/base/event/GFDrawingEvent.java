/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.base.event;

import java.util.EventObject;

import com.objectshare.gf.base.GFDrawingManager;

/** An event of a drawing manager (its source). */
public class GFDrawingEvent extends EventObject {

    public GFDrawingEvent(GFDrawingManager manager) {
        super(manager);
    }

    public GFDrawingManager getManager() {
        return (GFDrawingManager) getSource();
    }
}
