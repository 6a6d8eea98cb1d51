/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.tool;

import java.util.Vector;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GF2DGraphicObject;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.tool.event.GFCreationToolEvent;
import com.objectshare.gf.tool.event.GFCreationToolListener;

/**
 * Puts a copy of its prototype where the mouse is pressed; dragging sizes shapes. On release the
 * listeners hear of the new object, then completed is called.
 */
public class GFCreationTool extends GFTool {

    private GFGO prototype;
    private final Vector creationListeners = new Vector();
    private GFGO creating;
    private GF2DPoint anchor;

    public GFCreationTool() {
    }

    public void setPrototype(GFGO go) { prototype = go; }

    public GFGO getPrototype() { return prototype; }

    public void addCreationToolListener(GFCreationToolListener l) { creationListeners.addElement(l); }

    protected void basicProcessMouseDown(GFDrawingMouseEvent e) {
        processMouseDownCreatingGO(e);
    }

    /** Places a copy of the prototype at the mouse and adds it to the drawing. */
    protected void processMouseDownCreatingGO(GFDrawingMouseEvent e) {
        e.setHandled(true);
        if (prototype == null) return;
        GFGO go = prototype.copyForCreation();
        if (go == null) return;
        anchor = e.getWorldPoint();
        if (go instanceof GF2DGO) ((GF2DGO) go).translateLeftTop(anchor);
        creating = go;
        GFDrawingManager m = e.getManager();
        m.add(go);
        if (m.includes(go)) {
            m.unselectAll();
            m.select(go);
        }
    }

    protected void basicProcessMouseDrag(GFDrawingMouseEvent e) {
        if (creating == null) return;
        if (creating instanceof GF2DGraphicObject && e.getManager().includes(creating)) {
            ((GF2DGraphicObject) creating).creationResize(anchor, e.getWorldPoint());
        }
        e.setHandled(true);
    }

    protected void basicProcessMouseUp(GFDrawingMouseEvent e) {
        if (creating == null) return;
        GFGO go = creating;
        creating = null;
        e.setHandled(true);
        Object[] ls = creationListeners.toArray();
        for (int i = 0; i < ls.length; i++) {
            ((GFCreationToolListener) ls[i]).toolGOCreationCompleted(new GFCreationToolEvent(this, go));
        }
        completed();
    }

    /** Called after an object was made. */
    public void completed() {
    }
}
