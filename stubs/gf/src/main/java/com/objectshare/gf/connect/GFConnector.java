/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.connect;

/** Keeps a point of one object at a point located on another. */
public interface GFConnector {

    GFLocator getLocator();
}
