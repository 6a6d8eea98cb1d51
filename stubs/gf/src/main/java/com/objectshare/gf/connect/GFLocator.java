/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.connect;

import java.io.Serializable;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DPoint;

/** Finds a point on a target object. */
public interface GFLocator extends Serializable {

    GFGO getTarget();

    GF2DPoint locate();
}
