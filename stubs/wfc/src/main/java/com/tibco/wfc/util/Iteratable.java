/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.util;

import java.util.Iterator;

/** Something that gives a fresh iterator on each call. */
public interface Iteratable
{
    public Iterator iterator();
}
