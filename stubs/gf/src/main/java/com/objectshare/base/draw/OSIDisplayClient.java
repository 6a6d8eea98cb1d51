/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.base.draw;

import java.awt.Graphics;

/** A component whose contents and overlays a display system paints. */
public interface OSIDisplayClient {

    void paintContents(Graphics g);

    void paintOverlays(Graphics g);
}
