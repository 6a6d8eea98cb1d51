/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.base;

import java.io.Serializable;
import java.util.Vector;

/** An ordered array of graphic objects, as kept with a saved drawing. */
public abstract class GFGOArray implements Serializable {

    protected Vector gos;

    protected GFGOArray(int capacity) {
        gos = new Vector(capacity);
    }

    public GFGO[] elements() {
        GFGO[] a = new GFGO[gos.size()];
        gos.copyInto(a);
        return a;
    }

    public int size() {
        return gos.size();
    }

    public boolean includes(Object go) {
        return gos.contains(go);
    }

    public boolean remove(Object go) {
        return gos.removeElement(go);
    }

    public void removeAll() {
        gos.removeAllElements();
    }
}
