/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.base.geometry;

import java.io.Serializable;

/** A size in world units. */
public class GF2DDimension implements Serializable {

    public float width;
    public float height;

    public GF2DDimension(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
