/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.go.event;

import java.util.EventListener;

/** Hears an object being selected and unselected. */
public interface GFGOSelectionListener extends EventListener {

    void goSelected(GFGOEvent anEvent);

    void goUnselected(GFGOEvent anEvent);
}
