/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.java.util;

/** A list whose iterator is this package's Iterator. */
public interface List extends java.util.List {

    Iterator iterator();
}
