/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.tool.event;

import java.util.EventListener;

/** Hears a connection tool connect two objects. */
public interface GFConnectionToolListener extends EventListener {

    void toolConnectionEnding(GFConnectionEndingEvent anEvent);

    void toolConnectionEnded(GFConnectionToolEvent anEvent);
}
