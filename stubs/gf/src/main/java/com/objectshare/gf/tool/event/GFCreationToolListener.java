/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.tool.event;

import java.util.EventListener;

/** Hears a creation tool finish an object. */
public interface GFCreationToolListener extends EventListener {

    void toolGOCreationCompleted(GFCreationToolEvent anEvent);
}
