/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.go.adapter;

import java.io.Serializable;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.event.GF2DGOEvent;
import com.objectshare.gf.go.event.GF2DGOLocationListener;
import com.objectshare.gf.go.event.GF2DGOTranslatingEvent;

/** Listens to moves of objects and, while translations are constrained, snaps their left top to the grid. */
public class GF2DGridConstraint implements GF2DGOLocationListener, Serializable {

    protected GF2DDimension gridSpacing;
    private boolean constrainTranslation;

    public GF2DGridConstraint() {
        this(new GF2DDimension(10, 10));
    }

    public GF2DGridConstraint(GF2DDimension grid) {
        gridSpacing = new GF2DDimension(grid.width, grid.height);
    }

    public void setGridSpacing(float gridX, float gridY) {
        if (gridX > 0 && gridY > 0) gridSpacing = new GF2DDimension(gridX, gridY);
    }

    public GF2DDimension getGridSpacing() {
        return new GF2DDimension(gridSpacing.width, gridSpacing.height);
    }

    public void setConstrainTranslation(boolean b) { constrainTranslation = b; }

    public boolean getConstrainTranslation() { return constrainTranslation; }

    public void aboutToTranslateGO(GF2DGOTranslatingEvent anEvent) {
        if (!constrainTranslation) return;
        GF2DRectangle box = anEvent.getGraphicObject().displayBox();
        GF2DPoint t = anEvent.getTranslation();
        float x = Math.round((box.x + t.x) / gridSpacing.width) * gridSpacing.width;
        float y = Math.round((box.y + t.y) / gridSpacing.height) * gridSpacing.height;
        anEvent.setTranslation(new GF2DPoint(x - box.x, y - box.y));
    }

    public void goTranslated(GF2DGOEvent anEvent) {
    }
}
