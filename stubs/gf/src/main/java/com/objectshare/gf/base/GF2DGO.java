/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.base;

import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.event.GF2DGOLocationListener;

/** A graphic object placed in the 2D world: it can be moved and reshaped. */
public interface GF2DGO extends GFGO {

    GF2DPoint displayLeftTop();

    float displayLeft();

    float displayRight();

    float displayTop();

    float displayBottom();

    void translate(float dx, float dy);

    void translateLeftTop(GF2DPoint p);

    void translateCenter(float x, float y);

    void translateCenter(GF2DPoint p);

    void reshape(GF2DRectangle r);

    void addLocationListener(GF2DGOLocationListener l);

    void removeLocationListener(GF2DGOLocationListener l);
}
