/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.base.draw;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.Serializable;

import javax.swing.JComponent;

/**
 * Paints a canvas: background, contents and overlays of its client. Damage collected in
 * damagedRegion is repaired through the canvas graphics.
 */
public class OSIGraphicsDisplaySystem implements Serializable {

    protected transient Component canvas;
    protected OSIRegion damagedRegion = new OSIRegion();
    protected boolean paintContentsUsingCanvasCoordinates = true;
    private Rectangle bounds;

    public void setCanvas(Component canvas) {
        this.canvas = canvas;
    }

    public Component getCanvas() {
        return canvas;
    }

    public Rectangle getBounds() {
        if (bounds != null) return new Rectangle(bounds);
        return canvas == null ? new Rectangle() : new Rectangle(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    public void setBounds(Rectangle rectangle) {
        Rectangle oldBounds = getBounds();
        Rectangle oldContent = getContentBounds();
        bounds = new Rectangle(rectangle);
        updateDamagedRegionFromBoundsChange(oldBounds, oldContent, getBounds(), getContentBounds());
    }

    public Rectangle getContentBounds() {
        Rectangle r = getBounds();
        if (canvas instanceof JComponent) {
            Insets in = ((JComponent) canvas).getInsets();
            return new Rectangle(in.left, in.top, r.width - in.left - in.right, r.height - in.top - in.bottom);
        }
        return new Rectangle(0, 0, r.width, r.height);
    }

    protected void updateDamagedRegionFromBoundsChange(Rectangle oldBounds, Rectangle oldContentBounds,
            Rectangle newBounds, Rectangle newContentBounds) {
        damagedRegion.add(newBounds);
    }

    protected Rectangle getContentDamageLimit() {
        return getContentBounds();
    }

    protected Rectangle getCanvasDamageLimit() {
        return getBounds();
    }

    protected Graphics getCanvasGraphics() {
        return canvas == null ? null : canvas.getGraphics();
    }

    public void damageAllContents() {
        damagedRegion.add(getContentDamageLimit());
    }

    public void damageCanvasRegion(Rectangle r) {
        Rectangle limited = r.intersection(getCanvasDamageLimit());
        damagedRegion.add(limited);
        if (canvas != null) canvas.repaint(limited.x, limited.y, limited.width, limited.height);
    }

    public void repairDamage() {
        if (damagedRegion.isEmpty()) return;
        Rectangle r = damagedRegion.getBounds();
        damagedRegion.invalidate();
        repairCanvasDamage(r);
    }

    protected void repairCanvasDamage(Rectangle rect) {
        Graphics g = getCanvasGraphics();
        if (g == null) return;
        g.clipRect(rect.x, rect.y, rect.width, rect.height);
        try {
            paint(g);
        } finally {
            g.dispose();
        }
    }

    /** Paints the canvas with the graphics of a paint request. */
    public void awtPaint(Graphics g) {
        damagedRegion.invalidate();
        paint(g);
    }

    protected void paint(Graphics g) {
        paintBackground(g);
        Graphics contentG = paintContentsUsingCanvasCoordinates ? g : createContentGraphics(g);
        try {
            paintContents(contentG);
            paintChildren(g);
            paintOverlays(contentG);
        } finally {
            if (!paintContentsUsingCanvasCoordinates) contentG.dispose();
        }
        paintBorder(g);
    }

    protected Graphics createContentGraphics(Graphics g) {
        Rectangle c = getContentBounds();
        return g.create(c.x, c.y, c.width, c.height);
    }

    protected void paintBackground(Graphics g) {
        if (canvas == null) return;
        Rectangle r = getBounds();
        g.setColor(canvas.getBackground());
        g.fillRect(r.x, r.y, r.width, r.height);
    }

    protected void paintContents(Graphics g) {
        if (canvas instanceof OSIDisplayClient) ((OSIDisplayClient) canvas).paintContents(g);
    }

    /** Swing children of the canvas are painted by the canvas itself. */
    protected void paintChildren(Graphics g) {
    }

    protected void paintOverlays(Graphics g) {
        if (canvas instanceof OSIDisplayClient) ((OSIDisplayClient) canvas).paintOverlays(g);
    }

    protected void paintBorder(Graphics g) {
    }

    public void scroll(int dx, int dy) {
        if (dx != 0 || dy != 0) damageCanvasRegion(getContentBounds());
    }
}
