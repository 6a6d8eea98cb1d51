/*
 * Display system that treats every repaint as a full repaint of the content area. awtPaint marks
 * all content damaged and then repairs it, and repairs clip to the damaged rectangle before
 * drawing the background, contents, children, overlays and border. awtPaint and scroll hold a lock
 * object that the caller can supply, so they do not overlap other code that synchronizes on the
 * same object.
 */
package COM.TIBCO.hawk.display.diagram;

import com.objectshare.base.draw.OSIGraphicsDisplaySystem;

import java.awt.Graphics;
import java.awt.Rectangle;

public class CanvasViewDisplaySystem
       extends OSIGraphicsDisplaySystem
{

	static final long serialVersionUID = 1635673672844491654L;

    /**
     * Either the object passed to the constructor or a private object made by the no-argument
     * constructor.
     */
    Object syncLock;
    /**
     * Draws nothing when no canvas graphics are available; the graphics are disposed even if
     * painting throws.
     */
    protected void repairCanvasDamage(Rectangle rect) {
        Graphics g = getCanvasGraphics();
System.out.println(" 555  repairCanvasDamage  g:    " + g);
System.out.println(" 666  repairCanvasDamage  rect:    " + rect);
        if (g == null)
            return;
        g.clipRect(rect.x, rect.y, rect.width, rect.height);
        try {
            paint(g);
        } finally {
            g.dispose();
        }
    }

    public CanvasViewDisplaySystem(Object aSyncLock)
    {
        syncLock = aSyncLock;
    }

	protected void updateDamagedRegionFromBoundsChange(
		Rectangle oldBounds,
		Rectangle oldContentBounds,
		Rectangle newBounds,
		Rectangle newContentBounds) {
		// Clears any pending damage and marks only the new bounds, so areas covered only by the
		// old bounds are not repainted.
		damagedRegion.invalidate();
		damagedRegion.add(newBounds);
	}

    protected Rectangle getContentDamageLimit() {
        return getContentBounds();
    }

    protected Rectangle getCanvasDamageLimit()
    {
        return getBounds();
    }

    public void setBounds(Rectangle rectangle)
    {
        super.setBounds(rectangle);
    }

    public void awtPaint(Graphics g) {
        synchronized (syncLock) {
System.out.println(" 888  CanvasViewDisplaySystem   damageAllContents():   g: " + g);
            damageAllContents();
System.out.println(" 999  CanvasViewDisplaySystem   repairDamage():   getContentBounds(): " + getContentBounds());
            repairDamage();
        }
    }

    protected void paint(Graphics g) {
System.out.println(" 777  CanvasViewDisplaySystem   paint():    ");
        paintBackground(g);
        // Only content graphics created here are disposed; when contents use canvas coordinates,
        // the caller's graphics are reused and left open.
        Graphics contentG = paintContentsUsingCanvasCoordinates ? g : createContentGraphics(g);
        try {
            paintContents(contentG);
            paintChildren(g);
            paintOverlays(contentG);
        } finally {
            if (!paintContentsUsingCanvasCoordinates)
                contentG.dispose();
        }
        paintBorder(g);
    }

    public CanvasViewDisplaySystem()
    {
        syncLock = new Object();
    }

    /**
     * The size of the shift is ignored: any nonzero scroll damages the whole content area.
     */
    public void scroll(int dx, int dy) {
        synchronized (syncLock) {
            if (dx != 0 || dy != 0)
                damageCanvasRegion(getContentBounds());
        }
    }

}
