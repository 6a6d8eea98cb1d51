/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.base;

import java.io.Serializable;

import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;

/** A graphic object of a drawing. */
public interface GFGO extends Serializable {

    GF2DRectangle displayBox();

    GF2DPoint displayCenter();

    boolean isSelected();

    void select();

    void unselect();

    GFGO copyForCreation();

    GFDrawingManager getManager();

    void display(GFGraphics g);
}
