/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.base;

import java.awt.Rectangle;
import java.io.Serializable;

import com.objectshare.gf.base.geometry.GF2DRectangle;

/** Decides how world and view ports follow a resized canvas or a new world port. */
public abstract class GFWorldViewPortPolicy implements Serializable {

    private transient GFDrawingManager manager;

    public GFDrawingManager getManager() { return manager; }

    public void setManager(GFDrawingManager manager) { this.manager = manager; }

    /** The canvas now shows aRect. */
    protected abstract void displaySystemResized(Rectangle aRect);

    /** The world port was set to aRect. */
    protected abstract void worldPortResized(GF2DRectangle aRect);
}
