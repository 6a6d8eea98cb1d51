/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.base;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Vector;

import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.event.GFCompositeGOChildEvent;
import com.objectshare.gf.go.event.GFCompositeGOListener;
import com.objectshare.java.util.List;

/**
 * A graphic object made of children, drawn and moved together. The children are not saved with
 * it (only its place is); owners keep what they need to rebuild them.
 */
public class GFCompositeGO extends GF2DGraphicObject {

    private transient GFGOList children;
    private transient Vector compositeListeners;
    private GF2DPoint origin = new GF2DPoint(0, 0);
    private boolean groupMode;

    public GFCompositeGO() {
    }

    /** A composite taking over the given objects as its children. */
    public GFCompositeGO(List gos) {
        Object[] a = gos.toArray();
        for (int i = 0; i < a.length; i++) add((GFGO) a[i]);
    }

    private GFGOList kids() {
        if (children == null) children = new GFGOList();
        return children;
    }

    public List getChildren() {
        return new GFGOList(kids());
    }

    public void setGroupMode(boolean b) { groupMode = b; }

    public boolean isGroupMode() { return groupMode; }

    public void addCompositeListener(GFCompositeGOListener l) {
        if (compositeListeners == null) compositeListeners = new Vector();
        if (!compositeListeners.contains(l)) compositeListeners.addElement(l);
    }

    public void removeCompositeListener(GFCompositeGOListener l) {
        if (compositeListeners != null) compositeListeners.removeElement(l);
    }

    private Object[] compositeListeners() {
        return compositeListeners == null ? new Object[0] : compositeListeners.toArray();
    }

    /**
     * Adds a child, taking it from its former parent. A composite that its listeners emptied while
     * hearing about it (for instance by moving its children into the drawing) is not added.
     */
    public void add(GFGO go) {
        if (go == null || kids().contains(go)) return;
        boolean hadChildren = go instanceof GFCompositeGO && !((GFCompositeGO) go).kids().isEmpty();
        GFCompositeGOChildEvent ev = new GFCompositeGOChildEvent(this, go);
        Object[] ls = compositeListeners();
        for (int i = 0; i < ls.length; i++) ((GFCompositeGOListener) ls[i]).aboutToAddGO(ev);
        if (hadChildren && ((GFCompositeGO) go).kids().isEmpty()) return;
        GF2DGraphicObject g = (GF2DGraphicObject) go;
        if (g.parent != null && g.parent != this) g.parent.remove(go);
        kids().add(go);
        g.parent = this;
        for (int i = 0; i < ls.length; i++) ((GFCompositeGOListener) ls[i]).goAdded(ev);
        redraw();
    }

    public void remove(GFGO go) {
        if (go == null || !kids().contains(go)) return;
        GFCompositeGOChildEvent ev = new GFCompositeGOChildEvent(this, go);
        Object[] ls = compositeListeners();
        for (int i = 0; i < ls.length; i++) ((GFCompositeGOListener) ls[i]).aboutToRemoveGO(ev);
        GFDrawingManager m = getManager();
        if (go.isSelected()) {
            if (m != null) m.unselect(go);
            else ((GF2DGraphicObject) go).setSelected(false);
        }
        if (kids().size() == 1) origin = displayLeftTop();
        kids().remove(go);
        ((GF2DGraphicObject) go).parent = null;
        for (int i = 0; i < ls.length; i++) ((GFCompositeGOListener) ls[i]).goRemoved(ev);
        if (m != null) m.redraw();
    }

    public void removeAll() {
        Object[] a = kids().toArray();
        for (int i = 0; i < a.length; i++) remove((GFGO) a[i]);
    }

    /** Whether go is this object or lies within it. */
    public boolean includes(GFGO go) {
        return go != null && (go == this || isContainerFor(go));
    }

    /** Whether go lies within this composite, at any depth. */
    public boolean isContainerFor(GFGO go) {
        if (go == null) return false;
        Object[] a = kids().toArray();
        for (int i = 0; i < a.length; i++) {
            if (a[i] == go) return true;
            if (a[i] instanceof GFCompositeGO && ((GFCompositeGO) a[i]).isContainerFor(go)) return true;
        }
        return false;
    }

    // ---- z order of the children

    public void bringToFront(GFGO go) {
        if (go != null && kids().remove(go)) {
            kids().add(go);
            redraw();
        }
    }

    public void sendToBack(GFGO go) {
        if (go != null && kids().remove(go)) {
            kids().add(0, go);
            redraw();
        }
    }

    public void bringForward(GFGO go) {
        int i = kids().indexOf(go);
        if (i >= 0 && i < kids().size() - 1) {
            kids().remove(i);
            kids().add(i + 1, go);
            redraw();
        }
    }

    public void sendBackward(GFGO go) {
        int i = kids().indexOf(go);
        if (i > 0) {
            kids().remove(i);
            kids().add(i - 1, go);
            redraw();
        }
    }

    int indexOf(GFGO go) {
        return kids().indexOf(go);
    }

    // ---- geometry

    public GF2DRectangle displayBox() {
        GF2DRectangle box = null;
        Object[] a = kids().toArray();
        for (int i = 0; i < a.length; i++) {
            GF2DRectangle b = ((GFGO) a[i]).displayBox();
            box = box == null ? b : box.union(b);
        }
        return box == null ? new GF2DRectangle(origin.x, origin.y, 0, 0) : box;
    }

    protected void basicTranslate(float dx, float dy) {
        origin = origin.add(dx, dy);
        Object[] a = kids().toArray();
        for (int i = 0; i < a.length; i++) {
            GF2DGraphicObject g = (GF2DGraphicObject) a[i];
            g.basicTranslate(dx, dy);
            g.fireTranslated();
        }
    }

    /** Scales and moves the children so that together they fill the new box. */
    public boolean basicReshape(float x, float y, float width, float height) {
        GF2DRectangle old = displayBox();
        Object[] a = kids().toArray();
        if (a.length == 0) {
            origin = new GF2DPoint(x, y);
            return true;
        }
        float sx = old.width > 0 ? width / old.width : 1;
        float sy = old.height > 0 ? height / old.height : 1;
        for (int i = 0; i < a.length; i++) {
            GF2DGraphicObject g = (GF2DGraphicObject) a[i];
            GF2DRectangle b = g.displayBox();
            g.basicReshape(x + (b.x - old.x) * sx, y + (b.y - old.y) * sy, b.width * sx, b.height * sy);
            g.fireTranslated();
        }
        return true;
    }

    protected void basicRotate(float angle, GF2DPoint about) {
        Object[] a = kids().toArray();
        for (int i = 0; i < a.length; i++) {
            GF2DGraphicObject g = (GF2DGraphicObject) a[i];
            g.basicRotate(angle, about);
            g.fireTranslated();
        }
    }

    public boolean containsPoint(GF2DPoint p) {
        Object[] a = kids().toArray();
        for (int i = 0; i < a.length; i++) {
            if (((GF2DGraphicObject) a[i]).containsPoint(p)) return true;
        }
        return false;
    }

    /** The topmost child hit by the point; children of a non-group composite are looked into. */
    public GFGO graphicObjectAt(GF2DPoint p) {
        Object[] a = kids().toArray();
        for (int i = a.length - 1; i >= 0; i--) {
            GF2DGraphicObject g = (GF2DGraphicObject) a[i];
            if (g.containsPoint(p)) {
                if (g instanceof GFCompositeGO && !((GFCompositeGO) g).isGroupMode()) {
                    GFGO inner = ((GFCompositeGO) g).graphicObjectAt(p);
                    if (inner != null) return inner;
                }
                return g;
            }
        }
        return null;
    }

    public void display(GFGraphics g) {
        Object[] a = kids().toArray();
        for (int i = 0; i < a.length; i++) ((GFGO) a[i]).display(g);
    }

    public GFGO copyForCreation() {
        GFCompositeGO c = new GFCompositeGO();
        c.setGroupMode(groupMode);
        Object[] a = kids().toArray();
        for (int i = 0; i < a.length; i++) {
            GFGO copy = ((GFGO) a[i]).copyForCreation();
            if (copy != null) c.add(copy);
        }
        return c;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        origin = displayLeftTop();
        out.defaultWriteObject();
    }
}
