/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.tool.event;

import java.util.EventListener;

/** Hears the key events of a tool. */
public interface GFToolKeyListener extends EventListener {

    void toolKeyDown(GFToolKeyEvent anEvent);

    void toolKeyUp(GFToolKeyEvent anEvent);

    void toolKeyTyped(GFToolKeyEvent anEvent);
}
