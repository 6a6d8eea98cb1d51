/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.base.event;

import java.awt.event.KeyEvent;

import com.objectshare.gf.base.GFDrawingManager;

/** A key event on a drawing canvas. */
public class GFDrawingKeyEvent extends GFDrawingEvent {

    private final KeyEvent event;
    private boolean handled;

    public GFDrawingKeyEvent(GFDrawingManager manager, KeyEvent event) {
        super(manager);
        this.event = event;
    }

    public KeyEvent getKeyEvent() { return event; }

    public int getID() { return event.getID(); }

    public char getKeyChar() { return event.getKeyChar(); }

    public int getKeyCode() { return event.getKeyCode(); }

    public boolean isControlDown() { return event.isControlDown(); }

    public boolean isShiftDown() { return event.isShiftDown(); }

    public boolean isHandled() { return handled; }

    public void setHandled(boolean handled) { this.handled = handled; }
}
