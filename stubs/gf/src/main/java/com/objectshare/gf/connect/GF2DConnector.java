/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.connect;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.go.event.GF2DGOEvent;
import com.objectshare.gf.go.event.GF2DGOLocationListener;
import com.objectshare.gf.go.event.GF2DGOTranslatingEvent;

/** Puts the plugged point at the located point now and whenever the located object moves. */
public class GF2DConnector implements GFConnector, GF2DGOLocationListener {

    private final GFLocator locator;
    private final GF2DIndexedPointPlug plug;

    public GF2DConnector(GFLocator locator, GF2DIndexedPointPlug plug) {
        this.locator = locator;
        this.plug = plug;
        if (locator.getTarget() instanceof GF2DGO) ((GF2DGO) locator.getTarget()).addLocationListener(this);
        plug.setPoint(locator.locate());
    }

    public GFLocator getLocator() { return locator; }

    public GF2DIndexedPointPlug getPlug() { return plug; }

    public void aboutToTranslateGO(GF2DGOTranslatingEvent anEvent) {
    }

    public void goTranslated(GF2DGOEvent anEvent) {
        plug.setPoint(locator.locate());
    }
}
