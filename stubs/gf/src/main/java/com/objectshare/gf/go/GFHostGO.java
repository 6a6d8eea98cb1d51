/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.go;

import java.awt.Dimension;

import javax.swing.JComponent;

import com.objectshare.gf.base.GF2DGraphicObject;
import com.objectshare.gf.base.GFGraphics;
import com.objectshare.gf.base.geometry.GF2DRectangle;

/** Hosts a Swing component: while the object is drawn, the component lies over its box. */
public class GFHostGO extends GF2DGraphicObject {

    private final transient JComponent component;
    private GF2DRectangle box;

    public GFHostGO(JComponent component) {
        this.component = component;
        Dimension d = component.getPreferredSize();
        box = new GF2DRectangle(0, 0, d.width, d.height);
    }

    public JComponent getComponent() { return component; }

    public GF2DRectangle displayBox() { return box.copy(); }

    protected void basicTranslate(float dx, float dy) { box.translateBy(dx, dy); }

    public boolean basicReshape(float x, float y, float width, float height) {
        box = new GF2DRectangle(x, y, width, height);
        return true;
    }

    public void display(GFGraphics g) {
        if (component != null) g.host(component, g.worldToView(box));
    }
}
