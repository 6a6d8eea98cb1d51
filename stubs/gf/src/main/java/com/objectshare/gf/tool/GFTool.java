/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.tool;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Vector;

import javax.imageio.ImageIO;

import com.objectshare.base.draw.OSIImage;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGraphics;
import com.objectshare.gf.base.event.GFDrawingKeyEvent;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.tool.event.GFToolKeyEvent;
import com.objectshare.gf.tool.event.GFToolKeyListener;
import com.objectshare.gf.tool.event.GFToolMouseEvent;
import com.objectshare.gf.tool.event.GFToolMouseListener;

/**
 * Something the user does on a drawing with mouse and keys. Each event goes to the basicProcess
 * method for its kind, then to the tool's listeners; an event the tool did not handle goes on to
 * its sub tool.
 */
public abstract class GFTool implements GFToolPaletteElement {

    private static URL defaultImageURL;

    private GFTool subTool;
    private GFDrawingManager manager;
    private final Vector mouseListeners = new Vector();
    private final Vector keyListeners = new Vector();
    protected String imageName;

    public static void setDefaultImageURL(URL url) {
        defaultImageURL = url;
    }

    /** The image of the given name next to the default image URL, or a blank image. */
    static Image loadImage(String name) {
        if (name != null && defaultImageURL != null) {
            try {
                Image image = ImageIO.read(new URL(defaultImageURL, name));
                if (image != null) return image;
            } catch (Exception e) {
                // a missing image shows blank
            }
        }
        BufferedImage blank = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics g = blank.getGraphics();
        g.setColor(Color.gray);
        g.drawRect(0, 0, 15, 15);
        g.dispose();
        return blank;
    }

    public OSIImage getOSIImage() {
        return new OSIImage(loadImage(imageName));
    }

    /** Sets the tool getting the events this one leaves; answers this tool. */
    public GFTool setSubTool(GFTool aTool) {
        subTool = aTool;
        return this;
    }

    public GFTool getSubTool() { return subTool; }

    public GFDrawingManager getManager() { return manager; }

    public void activated(GFDrawingManager aManager) {
        manager = aManager;
        if (subTool != null) subTool.activated(aManager);
    }

    public void deactivated(GFDrawingManager aManager) {
        if (subTool != null) subTool.deactivated(aManager);
        manager = null;
    }

    public void addToolMouseListener(GFToolMouseListener l) { mouseListeners.addElement(l); }

    public void addToolKeyListener(GFToolKeyListener l) { keyListeners.addElement(l); }

    // ---- mouse

    public void processMouseEvent(GFDrawingMouseEvent e) {
        if (manager == null) manager = e.getManager();
        switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            basicProcessMouseDown(e);
            triggerMouseDownEvent(e);
            break;
        case MouseEvent.MOUSE_RELEASED:
            basicProcessMouseUp(e);
            triggerMouseUpEvent(e);
            break;
        case MouseEvent.MOUSE_CLICKED:
            basicProcessMouseClick(e);
            triggerMouseClickEvent(e);
            break;
        case MouseEvent.MOUSE_DRAGGED:
            basicProcessMouseDrag(e);
            triggerMouseDragEvent(e);
            break;
        default:
            break;
        }
        if (!e.isHandled() && subTool != null) subTool.processMouseEvent(e);
    }

    protected void basicProcessMouseDown(GFDrawingMouseEvent e) {
    }

    protected void basicProcessMouseUp(GFDrawingMouseEvent e) {
    }

    protected void basicProcessMouseClick(GFDrawingMouseEvent e) {
    }

    protected void basicProcessMouseDrag(GFDrawingMouseEvent e) {
    }

    private Object[] mouseListeners() { return mouseListeners.toArray(); }

    protected void triggerMouseDownEvent(GFDrawingMouseEvent e) {
        Object[] ls = mouseListeners();
        for (int i = 0; i < ls.length; i++) ((GFToolMouseListener) ls[i]).toolMouseDown(new GFToolMouseEvent(this, e));
    }

    protected void triggerMouseUpEvent(GFDrawingMouseEvent e) {
        Object[] ls = mouseListeners();
        for (int i = 0; i < ls.length; i++) ((GFToolMouseListener) ls[i]).toolMouseUp(new GFToolMouseEvent(this, e));
    }

    public void triggerMouseClickEvent(GFDrawingMouseEvent e) {
        Object[] ls = mouseListeners();
        for (int i = 0; i < ls.length; i++) ((GFToolMouseListener) ls[i]).toolMouseClick(new GFToolMouseEvent(this, e));
    }

    protected void triggerMouseDragEvent(GFDrawingMouseEvent e) {
        Object[] ls = mouseListeners();
        for (int i = 0; i < ls.length; i++) ((GFToolMouseListener) ls[i]).toolMouseDrag(new GFToolMouseEvent(this, e));
    }

    // ---- keys

    public void processKeyEvent(GFDrawingKeyEvent e) {
        Object[] ls = keyListeners.toArray();
        switch (e.getID()) {
        case KeyEvent.KEY_PRESSED:
            basicProcessKeyDown(e);
            for (int i = 0; i < ls.length; i++) ((GFToolKeyListener) ls[i]).toolKeyDown(new GFToolKeyEvent(this, e));
            break;
        case KeyEvent.KEY_RELEASED:
            basicProcessKeyUp(e);
            for (int i = 0; i < ls.length; i++) ((GFToolKeyListener) ls[i]).toolKeyUp(new GFToolKeyEvent(this, e));
            break;
        case KeyEvent.KEY_TYPED:
            basicProcessKeyTyped(e);
            for (int i = 0; i < ls.length; i++) ((GFToolKeyListener) ls[i]).toolKeyTyped(new GFToolKeyEvent(this, e));
            break;
        default:
            break;
        }
        if (!e.isHandled() && subTool != null) subTool.processKeyEvent(e);
    }

    protected void basicProcessKeyDown(GFDrawingKeyEvent e) {
    }

    protected void basicProcessKeyUp(GFDrawingKeyEvent e) {
    }

    protected void basicProcessKeyTyped(GFDrawingKeyEvent e) {
    }

    /** Draws what the tool is doing (rubber band, new line) over the drawing. */
    public void displayFeedback(GFGraphics g) {
        if (subTool != null) subTool.displayFeedback(g);
    }
}
