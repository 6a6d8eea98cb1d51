/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.base.event;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DPoint;

/** A mouse event on a drawing canvas, with its world point and the object under it. */
public class GFDrawingMouseEvent extends GFDrawingEvent {

    private final MouseEvent event;
    private boolean handled;
    private GFGO go;
    private boolean looked;

    public GFDrawingMouseEvent(GFDrawingManager manager, MouseEvent event) {
        super(manager);
        this.event = event;
    }

    public MouseEvent getMouseEvent() { return event; }

    public int getID() { return event.getID(); }

    public int getX() { return event.getX(); }

    public int getY() { return event.getY(); }

    public Point getPoint() { return event.getPoint(); }

    public int getClickCount() { return event.getClickCount(); }

    public int getModifiers() { return event.getModifiers(); }

    public boolean isPopupTrigger() { return event.isPopupTrigger(); }

    public boolean isControlDown() { return event.isControlDown(); }

    public boolean isShiftDown() { return event.isShiftDown(); }

    /** A press of the popup button (or one the platform calls a popup trigger). */
    public boolean isPopupDown() {
        return event.getID() == MouseEvent.MOUSE_PRESSED && (event.isPopupTrigger()
            || (event.getModifiersEx() & InputEvent.BUTTON3_DOWN_MASK) != 0
            || (event.getModifiers() & InputEvent.BUTTON3_MASK) != 0);
    }

    public GF2DPoint getWorldPoint() {
        return getManager().getWorldViewTransform().viewToWorld(event.getPoint());
    }

    /** The topmost object of the drawing under the mouse, or null. */
    public GFGO getGraphicObject() {
        if (!looked) {
            go = getManager().graphicObjectAt(getWorldPoint());
            looked = true;
        }
        return go;
    }

    public boolean isHandled() { return handled; }

    public void setHandled(boolean handled) { this.handled = handled; }
}
