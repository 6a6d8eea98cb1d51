/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.base;

import java.io.Serializable;
import java.util.Vector;

/** The layers of a drawing, drawn first to last; new objects go to the active layer. */
public class GFDrawing implements Serializable {

    private final Vector layers = new Vector();
    private final GFDrawingLayer activeLayer = new GFDrawingLayer();
    private transient GFDrawingManager manager;

    public GFDrawing() {
        layers.addElement(activeLayer);
    }

    public GFDrawingLayer getActiveLayer() {
        return activeLayer;
    }

    void setManager(GFDrawingManager manager) {
        this.manager = manager;
        for (int i = 0; i < layers.size(); i++) ((GFDrawingLayer) layers.elementAt(i)).setManager(manager);
    }

    public void add(GFDrawingLayer layer) {
        if (layers.contains(layer)) return;
        layers.addElement(layer);
        layer.setManager(manager);
    }

    public void addFirst(GFDrawingLayer layer) {
        if (layers.contains(layer)) return;
        layers.insertElementAt(layer, 0);
        layer.setManager(manager);
    }

    public void remove(GFDrawingLayer layer) {
        if (layer == activeLayer || !layers.removeElement(layer)) return;
        layer.setManager(null);
    }

    public GFDrawingLayer[] getLayers() {
        GFDrawingLayer[] a = new GFDrawingLayer[layers.size()];
        layers.copyInto(a);
        return a;
    }

    public boolean includes(GFGO go) {
        GFDrawingLayer[] a = getLayers();
        for (int i = 0; i < a.length; i++) if (a[i].isContainerFor(go)) return true;
        return false;
    }

    public void display(GFGraphics g) {
        GFDrawingLayer[] a = getLayers();
        for (int i = 0; i < a.length; i++) a[i].display(g);
    }
}
