/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.go;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;

import com.objectshare.gf.base.GF2DGraphicObject;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFGraphics;
import com.objectshare.gf.base.geometry.GF2DRectangle;

/** An image scaled to its box; a new image gives an empty box the image's own size. */
public class GFImageGO extends GF2DGraphicObject {

    private transient Image image;
    private GF2DRectangle box = new GF2DRectangle(0, 0, 0, 0);

    public GFImageGO() {
    }

    public GFImageGO(Image image) {
        setImage(image);
    }

    public Image getImage() { return image; }

    public void setImage(Image image) {
        this.image = image;
        if (image != null && (box.width <= 0 || box.height <= 0)) {
            box = new GF2DRectangle(box.x, box.y, Math.max(image.getWidth(null), 0), Math.max(image.getHeight(null), 0));
        }
        redraw();
    }

    public GF2DRectangle displayBox() { return box.copy(); }

    protected void basicTranslate(float dx, float dy) { box.translateBy(dx, dy); }

    public boolean basicReshape(float x, float y, float width, float height) {
        box = new GF2DRectangle(x, y, width, height);
        return true;
    }

    protected boolean isCreationResizable() { return true; }

    public GFGO copyForCreation() {
        GFImageGO copy = new GFImageGO(image);
        copy.box = box.copy();
        return copy;
    }

    public void display(GFGraphics g) {
        Graphics2D w = g.createWorldGraphics();
        try {
            if (image != null) {
                w.drawImage(image, Math.round(box.x), Math.round(box.y), Math.round(box.width), Math.round(box.height), null);
            } else {
                w.setColor(Color.gray);
                w.draw(new Rectangle2D.Float(box.x, box.y, box.width, box.height));
            }
        } finally {
            w.dispose();
        }
    }
}
