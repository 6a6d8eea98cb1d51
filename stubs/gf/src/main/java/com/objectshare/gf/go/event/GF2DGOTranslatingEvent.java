/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.go.event;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DPoint;

/** Sent before an object moves: listeners may change the translation or veto the move. */
public class GF2DGOTranslatingEvent extends GF2DGOEvent {

    private GF2DPoint translation;
    private boolean vetoed;

    public GF2DGOTranslatingEvent(GFGO go, GF2DPoint translation) {
        super(go);
        this.translation = translation;
    }

    public GF2DPoint getTranslation() { return translation; }

    public void setTranslation(GF2DPoint translation) { this.translation = translation; }

    public void veto() { vetoed = true; }

    public boolean isVetoed() { return vetoed; }
}
