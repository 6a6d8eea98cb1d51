/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.tool;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFGraphics;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;

/** Drags a rectangle and selects the objects lying wholly inside it. */
public class GFRubberSelectionTool extends GFTool {

    private GF2DPoint start;
    private GF2DRectangle band;

    protected void basicProcessMouseDown(GFDrawingMouseEvent e) {
        start = e.getWorldPoint();
        band = new GF2DRectangle(start.x, start.y, 0, 0);
        e.setHandled(true);
    }

    protected void basicProcessMouseDrag(GFDrawingMouseEvent e) {
        if (start == null) return;
        band = GF2DRectangle.fromCorners(start, e.getWorldPoint());
        e.getManager().redraw();
        e.setHandled(true);
    }

    protected void basicProcessMouseUp(GFDrawingMouseEvent e) {
        if (start == null) return;
        GFDrawingManager m = e.getManager();
        Object[] gos = m.getChildren().toArray();
        com.objectshare.java.util.ArrayList inside = new com.objectshare.java.util.ArrayList();
        for (int i = 0; i < gos.length; i++) {
            GF2DRectangle b = ((GFGO) gos[i]).displayBox();
            if (band.width > 0 && band.height > 0 && band.contains(b) && b.width + b.height > 0) inside.add(gos[i]);
        }
        start = null;
        band = null;
        m.selectAll(inside);
        m.redraw();
        e.setHandled(true);
    }

    public void displayFeedback(GFGraphics g) {
        if (band == null) return;
        Rectangle r = g.worldToView(band);
        Graphics gg = g.getGraphics();
        gg.setColor(Color.darkGray);
        gg.drawRect(r.x, r.y, r.width, r.height);
    }
}
