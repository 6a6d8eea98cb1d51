/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.base.draw;

import java.awt.Rectangle;

/** A display system that leaves the repair of damage to the canvas's own repaint. */
public class OSISimpleDisplaySystem extends OSIGraphicsDisplaySystem {

    protected void repairCanvasDamage(Rectangle rect) {
        if (canvas != null) canvas.repaint(rect.x, rect.y, rect.width, rect.height);
    }
}
