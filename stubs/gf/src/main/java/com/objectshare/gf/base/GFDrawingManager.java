/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.base;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;

import com.objectshare.gf.base.event.GFDrawingEvent;
import com.objectshare.gf.base.event.GFDrawingKeyEvent;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.event.GFDrawingSelectListener;
import com.objectshare.gf.base.event.GFDrawingXFormListener;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.tool.GFTool;
import com.objectshare.java.util.List;

/**
 * Runs a drawing on a canvas: keeps the selection and the world to view transform, hands the
 * canvas's mouse and key events to the current tool and paints the drawing with its selection.
 */
public class GFDrawingManager {

    private final GFDrawing drawing;
    private final GF2DWorldViewTransform transform = new GF2DWorldViewTransform();
    private final GFWorldViewPortPolicy policy;
    private final Vector selection = new Vector();
    private final Vector selectListeners = new Vector();
    private final Vector xformListeners = new Vector();
    private GFDrawingCanvas canvas;
    private GFTool tool;
    private boolean redrawEnabled = true;

    public GFDrawingManager() {
        this(new GFDrawing());
    }

    public GFDrawingManager(GFDrawing aDrawing) {
        drawing = aDrawing;
        drawing.setManager(this);
        policy = defaultWorldViewPortPolicy();
        policy.setManager(this);
    }

    protected GFWorldViewPortPolicy defaultWorldViewPortPolicy() {
        return new GFScaledWorldViewPolicy();
    }

    public GFDrawing getDrawing() { return drawing; }

    public GFDrawingLayer getActiveLayer() { return drawing.getActiveLayer(); }

    public GFDrawingCanvas getCanvas() { return canvas; }

    void setCanvas(GFDrawingCanvas canvas) { this.canvas = canvas; }

    // ---- contents

    public List getChildren() { return getActiveLayer().getChildren(); }

    public void add(GFGO go) { getActiveLayer().add(go); }

    /** Removes the object from the composite holding it, at whatever depth. */
    public void remove(GFGO go) {
        if (go instanceof GF2DGraphicObject && ((GF2DGraphicObject) go).parent != null) {
            ((GF2DGraphicObject) go).parent.remove(go);
        }
    }

    public void removeAll() {
        unselectAll();
        getActiveLayer().removeAll();
    }

    public void removeAll(Object[] gos) {
        for (int i = 0; i < gos.length; i++) remove((GFGO) gos[i]);
    }

    public boolean includes(GFGO go) { return drawing.includes(go); }

    public GFGO graphicObjectAt(GF2DPoint p) { return getActiveLayer().graphicObjectAt(p); }

    // ---- selection

    public boolean isSelected(GFGO go) { return selection.contains(go); }

    public void select(GFGO go) {
        if (go == null || selection.contains(go)) return;
        selection.addElement(go);
        ((GF2DGraphicObject) go).setSelected(true);
        fireSelectionChanged();
    }

    public void unselect(GFGO go) {
        if (!selection.removeElement(go)) return;
        ((GF2DGraphicObject) go).setSelected(false);
        fireSelectionChanged();
    }

    public void unselectAll() {
        if (selection.isEmpty()) return;
        Object[] a = selection.toArray();
        selection.removeAllElements();
        for (int i = 0; i < a.length; i++) ((GF2DGraphicObject) a[i]).setSelected(false);
        fireSelectionChanged();
    }

    public void selectAll(List gos) {
        Object[] a = gos.toArray();
        boolean changed = false;
        for (int i = 0; i < a.length; i++) {
            if (a[i] != null && !selection.contains(a[i])) {
                selection.addElement(a[i]);
                ((GF2DGraphicObject) a[i]).setSelected(true);
                changed = true;
            }
        }
        if (changed) fireSelectionChanged();
    }

    public List getSelectedGOs() { return new GFGOList(selection); }

    /** The selected objects in drawing order, back to front. */
    public List getZOrderedSelectedGOs() {
        GFGOList answer = new GFGOList();
        Object[] all = getChildren().toArray();
        for (int i = 0; i < all.length; i++) if (selection.contains(all[i])) answer.add(all[i]);
        for (int i = 0; i < selection.size(); i++) if (!answer.contains(selection.elementAt(i))) answer.add(selection.elementAt(i));
        return answer;
    }

    public GF2DRectangle getSelectionDisplayBox() {
        GF2DRectangle box = null;
        for (int i = 0; i < selection.size(); i++) {
            GF2DRectangle b = ((GFGO) selection.elementAt(i)).displayBox();
            box = box == null ? b : box.union(b);
        }
        return box == null ? new GF2DRectangle(0, 0, 0, 0) : box;
    }

    /** The resize handle of a selected object at the point, or null. */
    public GFHandle handleAt(GF2DPoint p) {
        for (int i = 0; i < selection.size(); i++) {
            Object o = selection.elementAt(i);
            if (!(o instanceof GF2DGraphicObject)) continue;
            GFGO[] hs = ((GF2DGraphicObject) o).defaultHandles().elements();
            for (int j = 0; j < hs.length; j++) {
                if (hs[j] instanceof GFHandle && ((GFHandle) hs[j]).containsPoint(p)) return (GFHandle) hs[j];
            }
        }
        return null;
    }

    public void addSelectionListener(GFDrawingSelectListener l) { selectListeners.addElement(l); }

    protected void fireSelectionChanged() {
        Object[] ls = selectListeners.toArray();
        for (int i = 0; i < ls.length; i++) ((GFDrawingSelectListener) ls[i]).drawingSelectionChanged(new GFDrawingEvent(this));
        redraw();
    }

    // ---- grouping and z order

    /** Puts the selected objects into a new composite in the drawing; null if fewer than two. */
    public GFCompositeGO groupSelection() {
        Object[] gos = getZOrderedSelectedGOs().toArray();
        if (gos.length < 2) return null;
        unselectAll();
        GFCompositeGO group = new GFCompositeGO();
        group.setGroupMode(true);
        for (int i = 0; i < gos.length; i++) group.add((GFGO) gos[i]);
        add(group);
        return group;
    }

    /** Puts the children of a composite into its parent in its place. */
    public void ungroup(GFGO go) {
        if (!(go instanceof GFCompositeGO)) return;
        GFCompositeGO group = (GFCompositeGO) go;
        GFCompositeGO parent = group.getParent();
        if (parent == null) return;
        unselect(group);
        Object[] kids = group.getChildren().toArray();
        for (int i = 0; i < kids.length; i++) parent.add((GFGO) kids[i]);
        parent.remove(group);
    }

    public void bringToFront(GFGO go) { parentOf(go, true).bringToFront(go); }

    public void sendToBack(GFGO go) { parentOf(go, true).sendToBack(go); }

    public void bringForward(GFGO go) { parentOf(go, true).bringForward(go); }

    public void sendBackward(GFGO go) { parentOf(go, true).sendBackward(go); }

    private GFCompositeGO parentOf(GFGO go, boolean orLayer) {
        GFCompositeGO p = go instanceof GF2DGraphicObject ? ((GF2DGraphicObject) go).parent : null;
        return p != null || !orLayer ? p : getActiveLayer();
    }

    // ---- tools and events

    public GFTool getTool() { return tool; }

    public void setTool(GFTool aTool) {
        if (tool == aTool) return;
        if (tool != null) tool.deactivated(this);
        tool = aTool;
        if (tool != null) tool.activated(this);
        redraw();
    }

    public void processMouseEvent(MouseEvent anEvent) {
        if (anEvent.getID() == MouseEvent.MOUSE_PRESSED && canvas != null) canvas.requestFocusInWindow();
        if (tool != null) tool.processMouseEvent(new GFDrawingMouseEvent(this, anEvent));
    }

    public void processKeyEvent(KeyEvent anEvent) {
        if (tool != null) tool.processKeyEvent(new GFDrawingKeyEvent(this, anEvent));
    }

    // ---- world and view

    public GF2DWorldViewTransform getWorldViewTransform() { return transform; }

    public GF2DRectangle getWorldPort() { return transform.getWorldPort(); }

    public Rectangle getViewPort() { return transform.getViewPort(); }

    public float getWorld2ViewXScale() { return transform.getXScale(); }

    /** Shows the world from leftTop at the given scales. */
    public void setWorld2ViewScale(GF2DPoint leftTop, float sx, float sy) {
        Rectangle v = transform.getViewPort();
        setWorldPort(new GF2DRectangle(leftTop.x, leftTop.y, v.width / sx, v.height / sy));
    }

    /** Shows the world around center at the given scales. */
    public void setWorld2ViewCentered(GF2DPoint center, float sx, float sy) {
        Rectangle v = transform.getViewPort();
        float w = v.width / sx;
        float h = v.height / sy;
        setWorldPort(new GF2DRectangle(center.x - w / 2, center.y - h / 2, w, h));
    }

    private void setWorldPort(GF2DRectangle r) {
        if (r.width <= 0 || r.height <= 0) return;
        transform.setWorldPort(r);
        policy.worldPortResized(r);
        triggerTransformChangedEvent();
    }

    /** The canvas now has the given bounds. */
    public void displaySystemResized(Rectangle bounds) {
        policy.displaySystemResized(bounds);
    }

    public void addTransformListener(GFDrawingXFormListener l) { xformListeners.addElement(l); }

    public void triggerTransformChangedEvent() {
        Object[] ls = xformListeners.toArray();
        for (int i = 0; i < ls.length; i++) ((GFDrawingXFormListener) ls[i]).drawingTransformChanged(new GFDrawingEvent(this));
        redraw();
    }

    // ---- painting

    public void enableRedraw() {
        redrawEnabled = true;
        redraw();
    }

    public void disableRedraw() { redrawEnabled = false; }

    public void damageViewPort() {
        if (canvas != null) canvas.getDisplaySystem().damageAllContents();
    }

    public void redraw() {
        if (redrawEnabled && canvas != null) canvas.repaint();
    }

    /** Paints the drawing; answers the Swing components its objects host. */
    Map<JComponent, Rectangle> displayContents(Graphics2D g) {
        GFGraphics gg = new GFGraphics(g, transform);
        drawing.display(gg);
        return gg.hosted;
    }

    /** Paints the selection and the feedback of the current tool. */
    void displayOverlays(Graphics2D g) {
        GFGraphics gg = new GFGraphics(g, transform);
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(Color.blue);
        g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] {3, 3}, 0));
        for (int i = 0; i < selection.size(); i++) {
            Object o = selection.elementAt(i);
            Rectangle r = transform.worldToView(((GFGO) o).displayBox());
            g2.drawRect(r.x - 2, r.y - 2, r.width + 4, r.height + 4);
            if (o instanceof GF2DGraphicObject) {
                GFGO[] hs = ((GF2DGraphicObject) o).defaultHandles().elements();
                for (int j = 0; j < hs.length; j++) hs[j].display(gg);
            }
        }
        g2.dispose();
        if (tool != null) tool.displayFeedback(gg);
    }
}
