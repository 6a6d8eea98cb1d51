/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.base.draw;

import java.awt.Rectangle;

/** The damaged region of a display: the union of the rectangles added since it was emptied. */
public class OSIRegion {

    private Rectangle bounds;

    public void invalidate() {
        bounds = null;
    }

    public void add(Rectangle r) {
        if (r == null) return;
        bounds = bounds == null ? new Rectangle(r) : bounds.union(r);
    }

    public boolean isEmpty() {
        return bounds == null || bounds.isEmpty();
    }

    public Rectangle getBounds() {
        return bounds == null ? new Rectangle() : new Rectangle(bounds);
    }
}
