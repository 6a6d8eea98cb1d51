/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.base;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.JComponent;

import com.objectshare.base.draw.OSIDisplayClient;
import com.objectshare.base.draw.OSIGraphicsDisplaySystem;

/**
 * The Swing component showing a drawing. Its mouse and key events go to the drawing manager;
 * Swing components hosted by objects of the drawing are laid over it where they are drawn.
 */
public class GFDrawingCanvas extends JComponent implements OSIDisplayClient {

    private GFDrawingManager manager;
    private OSIGraphicsDisplaySystem displaySystem;

    public GFDrawingCanvas() {
        setLayout(null);
        setOpaque(true);
        setFocusable(true);
        setDisplaySystem(new OSIGraphicsDisplaySystem());
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                resized();
            }
        });
    }

    public void setManager(GFDrawingManager dm) {
        manager = dm;
        dm.setCanvas(this);
    }

    public GFDrawingManager getManager() { return manager; }

    public void setDisplaySystem(OSIGraphicsDisplaySystem ds) {
        displaySystem = ds;
        ds.setCanvas(this);
    }

    public OSIGraphicsDisplaySystem getDisplaySystem() { return displaySystem; }

    /** Tells the manager the size the canvas now has. */
    public void resized() {
        if (manager != null && getWidth() > 0 && getHeight() > 0) {
            manager.displaySystemResized(new Rectangle(0, 0, getWidth(), getHeight()));
        }
    }

    protected void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
        if (manager != null && !e.isConsumed()) manager.processMouseEvent(e);
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        super.processMouseMotionEvent(e);
        if (manager != null && !e.isConsumed()) manager.processMouseEvent(e);
    }

    protected void processKeyEvent(KeyEvent e) {
        super.processKeyEvent(e);
        if (manager != null && !e.isConsumed()) manager.processKeyEvent(e);
    }

    protected void paintComponent(Graphics g) {
        displaySystem.awtPaint(g);
    }

    public void paintContents(Graphics g) {
        if (manager == null) return;
        Map<JComponent, Rectangle> hosted = manager.displayContents((Graphics2D) g);
        Component[] cs = getComponents();
        for (int i = 0; i < cs.length; i++) {
            if (!hosted.containsKey(cs[i])) remove(cs[i]);
        }
        for (Map.Entry<JComponent, Rectangle> e : hosted.entrySet()) {
            JComponent c = e.getKey();
            if (c.getParent() != this) add(c);
            if (!c.getBounds().equals(e.getValue())) {
                c.setBounds(e.getValue());
                c.validate();
            }
        }
    }

    public void paintOverlays(Graphics g) {
        if (manager != null) manager.displayOverlays((Graphics2D) g);
    }
}
