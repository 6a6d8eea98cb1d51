/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.java.util;

/** An iterator over a List of this package. */
public interface Iterator extends java.util.Iterator {
}
