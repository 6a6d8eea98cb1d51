/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.base;

/** A graphic object array kept in the order the objects were added. */
public class GFUnsortedGOArray extends GFGOArray {

    public GFUnsortedGOArray() {
        this(10);
    }

    public GFUnsortedGOArray(int capacity) {
        super(capacity);
    }

    public void addLast(GFGO go) {
        gos.addElement(go);
    }
}
