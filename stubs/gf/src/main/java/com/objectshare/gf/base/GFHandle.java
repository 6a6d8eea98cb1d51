/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.base;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;

/** A handle at the bottom right of a selected object; dragging it resizes the object. */
public class GFHandle extends GF2DGraphicObject {

    private final GF2DGraphicObject owner;

    public GFHandle(GF2DGraphicObject owner) {
        this.owner = owner;
    }

    public GF2DGraphicObject getOwner() { return owner; }

    public GF2DRectangle displayBox() {
        GF2DRectangle b = owner.displayBox();
        return new GF2DRectangle(b.right() - 3, b.bottom() - 3, 7, 7);
    }

    protected void basicTranslate(float dx, float dy) {
    }

    public void dragTo(GF2DPoint p) {
        GF2DRectangle b = owner.displayBox();
        owner.reshape(b.x, b.y, Math.max(1, p.x - b.x), Math.max(1, p.y - b.y));
    }

    public void display(GFGraphics g) {
        GF2DRectangle b = owner.displayBox();
        Rectangle v = g.worldToView(new GF2DRectangle(b.right(), b.bottom(), 0, 0));
        Graphics gg = g.getGraphics();
        gg.setColor(Color.black);
        gg.fillRect(v.x - 3, v.y - 3, 7, 7);
    }
}
