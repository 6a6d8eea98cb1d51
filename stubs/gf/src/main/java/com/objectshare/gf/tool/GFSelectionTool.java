/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.tool;

import java.util.Hashtable;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GF2DGraphicObject;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.go.event.GFGOEvent;

/**
 * Selects the object under the mouse (Ctrl toggles, Shift adds) and drags the selection; a
 * selected object's handle resizes it. A press on empty space is left to the sub tool.
 */
public class GFSelectionTool extends GFTool {

    private GF2DPoint pressPoint;
    private Hashtable startPoints;
    private GFHandle handle;

    protected void basicProcessMouseDown(GFDrawingMouseEvent e) {
        GFDrawingManager m = e.getManager();
        GF2DPoint p = e.getWorldPoint();
        handle = m.handleAt(p);
        if (handle != null) {
            e.setHandled(true);
            return;
        }
        GFGO go = e.getGraphicObject();
        if (go == null) {
            if (!e.isShiftDown() && !e.isControlDown()) m.unselectAll();
            return;
        }
        if (e.isControlDown()) {
            if (go.isSelected()) m.unselect(go);
            else m.select(go);
        } else if (!go.isSelected()) {
            if (!e.isShiftDown()) m.unselectAll();
            m.select(go);
        }
        if (e.getClickCount() == 2 && go instanceof GF2DGraphicObject) {
            ((GF2DGraphicObject) go).onMouseDoubleClick(new GFGOEvent(go));
        }
        pressPoint = p;
        startPoints = new Hashtable();
        Object[] sel = m.getSelectedGOs().toArray();
        for (int i = 0; i < sel.length; i++) {
            if (sel[i] instanceof GF2DGO) startPoints.put(sel[i], ((GF2DGO) sel[i]).displayLeftTop());
        }
        e.setHandled(true);
    }

    protected void basicProcessMouseDrag(GFDrawingMouseEvent e) {
        GF2DPoint p = e.getWorldPoint();
        if (handle != null) {
            handle.dragTo(p);
            e.setHandled(true);
            return;
        }
        if (pressPoint == null) return;
        float dx = p.x - pressPoint.x;
        float dy = p.y - pressPoint.y;
        java.util.Enumeration k = startPoints.keys();
        while (k.hasMoreElements()) {
            GF2DGO go = (GF2DGO) k.nextElement();
            GF2DPoint start = (GF2DPoint) startPoints.get(go);
            go.translateLeftTop(start.add(dx, dy));
        }
        e.setHandled(true);
    }

    protected void basicProcessMouseUp(GFDrawingMouseEvent e) {
        if (pressPoint != null || handle != null) e.setHandled(true);
        pressPoint = null;
        startPoints = null;
        handle = null;
    }
}
