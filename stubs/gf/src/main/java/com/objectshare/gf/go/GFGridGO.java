/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.go;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import com.objectshare.gf.base.GF2DGraphicObject;
import com.objectshare.gf.base.GFGraphics;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;

/** Grid lines over the whole visible world, every spacing units. */
public class GFGridGO extends GF2DGraphicObject {

    private GF2DDimension spacing;
    private Color verticalColor = Color.lightGray;
    private Color horizontalColor = Color.lightGray;

    public GFGridGO(GF2DDimension spacing) {
        this.spacing = new GF2DDimension(spacing.width, spacing.height);
    }

    public void setGridSpacing(float x, float y) {
        if (x > 0 && y > 0) spacing = new GF2DDimension(x, y);
        redraw();
    }

    public void setVerticalColor(Color c) { verticalColor = c; }

    public void setHorizontalColor(Color c) { horizontalColor = c; }

    public GF2DRectangle displayBox() { return new GF2DRectangle(0, 0, 0, 0); }

    protected void basicTranslate(float dx, float dy) {
    }

    public boolean containsPoint(GF2DPoint p) { return false; }

    public void display(GFGraphics g) {
        Graphics gg = g.getGraphics();
        Rectangle clip = gg.getClipBounds();
        GF2DRectangle world = g.getTransform().getWorldPort();
        if (clip == null) clip = g.worldToView(world);
        for (float x = (float) Math.floor(world.x / spacing.width) * spacing.width; x <= world.right(); x += spacing.width) {
            Point p = g.getTransform().worldToView(new GF2DPoint(x, world.y));
            gg.setColor(verticalColor);
            gg.drawLine(p.x, clip.y, p.x, clip.y + clip.height);
        }
        for (float y = (float) Math.floor(world.y / spacing.height) * spacing.height; y <= world.bottom(); y += spacing.height) {
            Point p = g.getTransform().worldToView(new GF2DPoint(world.x, y));
            gg.setColor(horizontalColor);
            gg.drawLine(clip.x, p.y, clip.x + clip.width, p.y);
        }
    }
}
