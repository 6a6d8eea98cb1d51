/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.go.event;

import java.util.EventListener;

/** Hears children being added to and removed from a composite. */
public interface GFCompositeGOListener extends EventListener {

    void aboutToAddGO(GFCompositeGOChildEvent anEvent);

    void goAdded(GFCompositeGOChildEvent anEvent);

    void aboutToRemoveGO(GFCompositeGOChildEvent anEvent);

    void goRemoved(GFCompositeGOChildEvent anEvent);
}
