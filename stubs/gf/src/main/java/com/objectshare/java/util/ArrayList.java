/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.java.util;

import java.util.Collection;

/** An array list handing out this package's Iterator. */
public class ArrayList extends java.util.ArrayList implements List {

    public ArrayList() {
    }

    public ArrayList(int capacity) {
        super(capacity);
    }

    public ArrayList(Collection c) {
        super(c);
    }

    public Iterator iterator() {
        final java.util.Iterator it = super.iterator();
        return new Iterator() {
            public boolean hasNext() { return it.hasNext(); }
            public Object next() { return it.next(); }
            public void remove() { it.remove(); }
        };
    }
}
