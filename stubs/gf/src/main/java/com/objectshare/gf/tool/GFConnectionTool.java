/* Stand-in for the com.objectshare drawing framework: only the members this project calls. */
package com.objectshare.gf.tool;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFGraphics;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.connect.GF2DConnector;
import com.objectshare.gf.connect.GF2DIndexedPointPlug;
import com.objectshare.gf.connect.GFConnector;
import com.objectshare.gf.connect.GFDisplayBoxLocator;
import com.objectshare.gf.go.GFLineGO;
import com.objectshare.gf.tool.event.GFConnectionEndingEvent;
import com.objectshare.gf.tool.event.GFConnectionToolEvent;
import com.objectshare.gf.tool.event.GFConnectionToolListener;

/**
 * Drags from one object to another and joins their centres with a copy of the connecting
 * object, whose ends then follow the two objects.
 */
public class GFConnectionTool extends GFTool {

    private GFGO connectingGO;
    private final Vector connectionListeners = new Vector();
    protected GFConnector startConnector;
    protected GFConnector endConnector;
    private GFGO source;
    private GF2DPoint current;

    public GFConnectionTool() {
        this(new GFLineGO());
    }

    public GFConnectionTool(GFGO aConnectingGO) {
        connectingGO = aConnectingGO;
    }

    public void setConnectingGO(GFGO go) { connectingGO = go; }

    public GFGO getConnectingGO() { return connectingGO; }

    public void addConnectionToolListener(GFConnectionToolListener l) { connectionListeners.addElement(l); }

    protected void basicProcessMouseDown(GFDrawingMouseEvent e) {
        source = e.getGraphicObject();
        current = e.getWorldPoint();
        e.setHandled(true);
    }

    protected void basicProcessMouseDrag(GFDrawingMouseEvent e) {
        if (source == null) return;
        current = e.getWorldPoint();
        e.getManager().redraw();
        e.setHandled(true);
    }

    protected void basicProcessMouseUp(GFDrawingMouseEvent e) {
        GFGO from = source;
        source = null;
        current = null;
        e.setHandled(true);
        GFDrawingManager m = e.getManager();
        m.redraw();
        GFGO to = e.getGraphicObject();
        if (from == null || to == null || to == from || connectingGO == null) return;
        GFGO line = connectingGO.copyForCreation();
        GF2DPoint centre = new GF2DPoint(0, 0);
        startConnector = new GF2DConnector(GFDisplayBoxLocator.centerOffset(from, centre), new GF2DIndexedPointPlug(line, 0));
        endConnector = new GF2DConnector(GFDisplayBoxLocator.centerOffset(to, centre), new GF2DIndexedPointPlug(line, 1));
        Object[] ls = connectionListeners.toArray();
        for (int i = 0; i < ls.length; i++) {
            ((GFConnectionToolListener) ls[i]).toolConnectionEnding(new GFConnectionEndingEvent(this, line, from, to));
        }
        m.add(line);
        for (int i = 0; i < ls.length; i++) {
            ((GFConnectionToolListener) ls[i]).toolConnectionEnded(new GFConnectionToolEvent(this, line));
        }
    }

    public void displayFeedback(GFGraphics g) {
        if (source == null || current == null) return;
        Point a = g.getTransform().worldToView(source.displayCenter());
        Point b = g.getTransform().worldToView(current);
        Graphics gg = g.getGraphics();
        gg.setColor(Color.darkGray);
        gg.drawLine(a.x, a.y, b.x, b.y);
    }
}
