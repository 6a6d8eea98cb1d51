/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.base;

import java.awt.Rectangle;
import java.util.Vector;

import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.event.GF2DGOEvent;
import com.objectshare.gf.go.event.GF2DGOLocationListener;
import com.objectshare.gf.go.event.GF2DGOTranslatingEvent;
import com.objectshare.gf.go.event.GFGOEvent;
import com.objectshare.gf.go.event.GFGOSelectionListener;

/**
 * Base of the graphic objects: a box in world coordinates inside a parent composite. Moves are
 * announced to location listeners first, which may change or veto them.
 */
public abstract class GF2DGraphicObject implements GF2DGO {

    transient GFCompositeGO parent;
    private transient boolean selected;
    private transient Vector locationListeners;
    private transient Vector selectionListeners;

    public abstract GF2DRectangle displayBox();

    protected abstract void basicTranslate(float dx, float dy);

    public abstract void display(GFGraphics g);

    public GFGO copyForCreation() {
        return null;
    }

    /** Gives the object the box x, y, width, height; answers whether it changed. */
    public boolean basicReshape(float x, float y, float width, float height) {
        GF2DRectangle b = displayBox();
        basicTranslate(x - b.x, y - b.y);
        return true;
    }

    public GFCompositeGO getParent() { return parent; }

    public GFDrawingManager getManager() {
        return parent == null ? null : parent.getManager();
    }

    // ---- geometry

    public GF2DPoint displayLeftTop() { return displayBox().leftTop(); }

    public GF2DPoint displayCenter() { return displayBox().center(); }

    public GF2DPoint displayBottomCenter() {
        GF2DRectangle b = displayBox();
        return new GF2DPoint(b.x + b.width / 2, b.bottom());
    }

    public float displayLeft() { return displayBox().left(); }

    public float displayRight() { return displayBox().right(); }

    public float displayTop() { return displayBox().top(); }

    public float displayBottom() { return displayBox().bottom(); }

    /** Whether the point (world coordinates) hits the object. */
    public boolean containsPoint(GF2DPoint p) {
        return displayBox().expandBy(2, 2).inside(p);
    }

    public Rectangle worldToView(GF2DRectangle r) {
        GFDrawingManager m = getManager();
        return m == null ? r.toRectangle() : m.getWorldViewTransform().worldToView(r);
    }

    // ---- moving and reshaping

    public void translate(float dx, float dy) {
        GF2DGOTranslatingEvent ev = new GF2DGOTranslatingEvent(this, new GF2DPoint(dx, dy));
        Object[] ls = listeners(locationListeners);
        for (int i = 0; i < ls.length; i++) {
            ((GF2DGOLocationListener) ls[i]).aboutToTranslateGO(ev);
            if (ev.isVetoed()) return;
        }
        GF2DPoint t = ev.getTranslation();
        if (t.x == 0 && t.y == 0) return;
        GF2DRectangle old = displayBox();
        basicTranslate(t.x, t.y);
        damaged(old);
        fireTranslated();
    }

    public void translateLeftTop(GF2DPoint p) {
        translateLeftTop(p.x, p.y);
    }

    public void translateLeftTop(float x, float y) {
        GF2DRectangle b = displayBox();
        translate(x - b.x, y - b.y);
    }

    public void translateCenter(GF2DPoint p) {
        translateCenter(p.x, p.y);
    }

    public void translateCenter(float x, float y) {
        GF2DPoint c = displayCenter();
        translate(x - c.x, y - c.y);
    }

    public void reshape(GF2DRectangle r) {
        reshape(r.x, r.y, r.width, r.height);
    }

    public void reshape(float x, float y, float width, float height) {
        GF2DRectangle old = displayBox();
        if (basicReshape(x, y, width, height)) {
            damaged(old);
            fireTranslated();
        }
    }

    /** Turns the object by angle (radians) about the point; a box only moves its centre. */
    public void rotate(float angle, GF2DPoint about) {
        GF2DRectangle old = displayBox();
        basicRotate(angle, about);
        damaged(old);
        fireTranslated();
    }

    protected void basicRotate(float angle, GF2DPoint about) {
        GF2DPoint c = displayCenter();
        GF2DPoint r = rotated(c, angle, about);
        basicTranslate(r.x - c.x, r.y - c.y);
    }

    protected static GF2DPoint rotated(GF2DPoint p, float angle, GF2DPoint about) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        float dx = p.x - about.x;
        float dy = p.y - about.y;
        return new GF2DPoint((float) (about.x + dx * cos - dy * sin), (float) (about.y + dx * sin + dy * cos));
    }

    /** Whether the creation tool sizes a new copy by dragging. */
    protected boolean isCreationResizable() {
        return false;
    }

    /** Sizes a new object while the creation tool drags from anchor to p. */
    public void creationResize(GF2DPoint anchor, GF2DPoint p) {
        if (!isCreationResizable()) return;
        GF2DRectangle r = GF2DRectangle.fromCorners(anchor, p);
        reshape(r.x, r.y, Math.max(r.width, 1), Math.max(r.height, 1));
    }

    /** The handles shown on the selected object: one that resizes it from the bottom right. */
    public GFGOArray defaultHandles() {
        GFUnsortedGOArray answer = new GFUnsortedGOArray(1);
        answer.addLast(new GFHandle(this));
        return answer;
    }

    public void onMouseDoubleClick(GFGOEvent e) {
    }

    // ---- z order

    public void bringToFront() {
        if (parent != null) parent.bringToFront(this);
    }

    public void sendToBack() {
        if (parent != null) parent.sendToBack(this);
    }

    // ---- selection

    public boolean isSelected() { return selected; }

    public void select() {
        GFDrawingManager m = getManager();
        if (m != null) m.select(this);
        else setSelected(true);
    }

    public void unselect() {
        GFDrawingManager m = getManager();
        if (m != null) m.unselect(this);
        else setSelected(false);
    }

    void setSelected(boolean b) {
        if (selected == b) return;
        selected = b;
        Object[] ls = listeners(selectionListeners);
        for (int i = 0; i < ls.length; i++) {
            if (b) ((GFGOSelectionListener) ls[i]).goSelected(new GFGOEvent(this));
            else ((GFGOSelectionListener) ls[i]).goUnselected(new GFGOEvent(this));
        }
    }

    public void addSelectionListener(GFGOSelectionListener l) {
        if (selectionListeners == null) selectionListeners = new Vector();
        selectionListeners.addElement(l);
    }

    // ---- listeners and repaint

    public void addLocationListener(GF2DGOLocationListener l) {
        if (locationListeners == null) locationListeners = new Vector();
        if (!locationListeners.contains(l)) locationListeners.addElement(l);
    }

    public void removeLocationListener(GF2DGOLocationListener l) {
        if (locationListeners != null) locationListeners.removeElement(l);
    }

    protected void fireTranslated() {
        Object[] ls = listeners(locationListeners);
        for (int i = 0; i < ls.length; i++) {
            ((GF2DGOLocationListener) ls[i]).goTranslated(new GF2DGOEvent(this));
        }
    }

    private static Object[] listeners(Vector v) {
        return v == null ? new Object[0] : v.toArray();
    }

    /** Marks the old box and the new one for repaint; answers the damaged box. */
    protected GF2DRectangle damaged(GF2DRectangle r) {
        GF2DRectangle box = r == null ? displayBox() : r.union(displayBox());
        redraw();
        return box;
    }

    public void redraw() {
        GFDrawingManager m = getManager();
        if (m != null) m.redraw();
    }
}
