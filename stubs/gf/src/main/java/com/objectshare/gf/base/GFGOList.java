/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.base;

import java.util.Collection;

import com.objectshare.java.util.ArrayList;

/** A list of graphic objects whose toArray gives a GFGO[]. */
class GFGOList extends ArrayList {

    GFGOList() {
    }

    GFGOList(Collection c) {
        super(c);
    }

    public Object[] toArray() {
        return super.toArray(new GFGO[size()]);
    }
}
