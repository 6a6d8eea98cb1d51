/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.tool.swing;

import javax.swing.JPopupMenu;

import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.tool.GFTool;

/**
 * Shows a popup menu on a popup click; a popup press selects the object under the mouse. Other
 * events go to the sub tool.
 */
public class GFJPopupMenuTool extends GFTool {

    private JPopupMenu menu;

    public GFJPopupMenuTool() {
    }

    public void setMenu(JPopupMenu aMenu) { menu = aMenu; }

    public JPopupMenu getMenu() { return menu; }

    /** The menu to show for the event; null shows none. */
    protected JPopupMenu triggerNeedsMenuEvent(GFDrawingMouseEvent mouseEvent) {
        return getMenu();
    }

    protected void processPopupTrigger(GFDrawingMouseEvent anEvent) {
        JPopupMenu m = triggerNeedsMenuEvent(anEvent);
        GFDrawingManager mgr = anEvent.getManager();
        if (m != null && mgr.getCanvas() != null) m.show(mgr.getCanvas(), anEvent.getX(), anEvent.getY());
    }

    /** Makes the object the selection, unless it is already selected or Ctrl or Shift is held. */
    protected void selectGO(GFGO go, GFDrawingMouseEvent anEvent) {
        GFDrawingManager mgr = anEvent.getManager();
        if (go.isSelected()) return;
        if (!anEvent.isControlDown() && !anEvent.isShiftDown()) mgr.unselectAll();
        mgr.select(go);
    }

    protected void basicProcessMouseDown(GFDrawingMouseEvent anEvent) {
        if (anEvent.isPopupDown()) {
            GFGO go = anEvent.getGraphicObject();
            if (go != null) selectGO(go, anEvent);
            anEvent.setHandled(true);
        }
    }

    public void triggerMouseClickEvent(GFDrawingMouseEvent anEvent) {
        if (anEvent.isPopupTrigger() || (anEvent.getModifiers() & java.awt.event.InputEvent.BUTTON3_MASK) != 0) {
            processPopupTrigger(anEvent);
            anEvent.setHandled(true);
        } else {
            super.triggerMouseClickEvent(anEvent);
        }
    }
}
