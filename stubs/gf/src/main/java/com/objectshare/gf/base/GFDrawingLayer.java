/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.base;

/** A layer of a drawing: the objects drawn at one depth. */
public class GFDrawingLayer extends GFCompositeGO {

    private transient GFDrawingManager manager;

    public GFDrawingLayer() {
        setGroupMode(false);
    }

    public GFDrawingManager getManager() {
        return manager;
    }

    void setManager(GFDrawingManager manager) {
        this.manager = manager;
    }
}
