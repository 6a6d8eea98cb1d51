/*
 * A drawing manager for diagrams. It starts with a 1600 by 1280 world port, and it adds a locked
 * mode in which it handles mouse clicks itself and ignores keys. On a click it updates the
 * selection, sends double clicks to the popup tool, and shows that tool's popup menu for
 * right-button clicks. Popup menus are built by the display and bound to the diagram action
 * manager. Grouped Hawk objects cannot be ungrouped.
 */
package COM.TIBCO.hawk.display.diagram;

import COM.TIBCO.hawk.display.HawkDisplay;

import com.objectshare.gf.base.GF2DWorldViewTransform;
import com.objectshare.gf.base.GFDrawing;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFWorldViewPortPolicy;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.tool.GFTool;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Drawing manager for a diagram; in locked mode editing is disabled
 * and clicks only select objects and show popup menus.
 */
public class DiagramManager extends GFDrawingManager {
    static final String  CNAME = DiagramManager.class.getName();
    /**
     * When true, clicks only select objects and open menus, and key events are dropped.
     */
    private boolean   _lock;
    /**
     * Left null by the GFDrawing constructor, in which case createPopupMenu passes null as the
     * action manager.
     */
    private transient DiagramActionManager _diagramActionManager;

    public DiagramManager(DiagramActionManager dam)
    {
        super();
        _diagramActionManager = dam;
        GF2DWorldViewTransform transform = getWorldViewTransform();
        // The world port and the view port start out the same size, so the initial mapping is one
        // unit to one pixel.
        GF2DRectangle worldPort = new GF2DRectangle(0,0,1600,1280);
        transform.setWorldPort(worldPort);
        transform.setViewPort(worldPort.toRectangle());
    }

    public DiagramManager(GFDrawing aDrawing)
    {
        super(aDrawing);
    }

    public DiagramActionManager  getDiagramActionManager()
    {
        return(_diagramActionManager);
    }

    protected GFWorldViewPortPolicy defaultWorldViewPortPolicy()
    {
        return new DiagramScaledWorldViewPolicy();
    }

    public void setWorldViewPorts(GF2DRectangle worldPort, Rectangle viewPort)
    {
        GF2DWorldViewTransform transform = getWorldViewTransform();
        transform.setWorldPort(worldPort);
        transform.setViewPort(viewPort);
        // Listeners are told about the new ports after both have been set.
        triggerTransformChangedEvent();
    }

    public boolean isLocked()
    {
        return _lock;
    }

    public void setLock(boolean b)
    {
        _lock = b;
        // Toggling the lock in either direction clears the selection and redraws.
        unselectAll();
        redraw();
    }

    /**
     * can't ungroup from menu
     */
    public void ungroup(GFGO aGO)
    {
        // CanvasHawkGO groups are kept whole; every other object ungroups normally.
        if ( aGO instanceof CanvasHawkGO) //can't ungroup Hawk Go
            return;
        super.ungroup(aGO);
    }


    /**
     * Creates the popup menu for the given key, bound to the diagram action manager
     */
    public JPopupMenu createPopupMenu(String key)
    {
        return HawkDisplay.getDisplay().createPopupMenu(key, _diagramActionManager);
    }


    public void processMouseEvent(MouseEvent anEvent)
    {
        // A right-button event is rebuilt with META and BUTTON3_DOWN modifiers added, a timestamp
        // of 0 and the popup-trigger flag set, so that later checks treat it as a popup request.
        if ( (anEvent.getModifiersEx() & MouseEvent.BUTTON3_DOWN_MASK) != 0 ) // rebuild the event with popup modifiers
        {
            int mod = anEvent.getModifiers() & ~MouseEvent.BUTTON1_MASK;
            mod = anEvent.getModifiers() | MouseEvent.META_MASK | MouseEvent.META_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK;
            anEvent = new MouseEvent((Component)anEvent.getSource(), anEvent.getID(), 0, mod, anEvent.getX(), anEvent.getY(), anEvent.getClickCount(), true);
        }

        // In locked mode every mouse event is consumed here and never reaches the superclass, so
        // presses, drags and releases do nothing; only clicks are acted on.
        if (_lock)
        {
            GFDrawingMouseEvent mouseEvent = new GFDrawingMouseEvent(this, anEvent);
            switch( mouseEvent.getID() )
            {
            // 500 is the AWT id for a mouse click.
            case 500: //process popup here
                {
                    boolean needRedraw = false;
                    GFTool  tool = getTool();
                    if ( tool != null)
                    {
                        GFGO aGO = mouseEvent.getGraphicObject();
                        if ( aGO != null)  // update the selection of the clicked GO
                        {
                            // Clicking a selected object with Control held unselects it. Clicking
                            // an unselected object clears the other selections first, unless
                            // Control or Shift is held, and then selects it. Clicking empty space
                            // clears all selections.
                            if ( aGO.isSelected() )
                            {
                                if ( mouseEvent.isControlDown())
                                    aGO.unselect();
                                needRedraw = true;
                            }
                            else
                            {
                                if ( mouseEvent.isControlDown() || mouseEvent.isShiftDown())
                                {
                                }
                                else
                                {
                                    unselectAll();
                                }
                                aGO.select();
                                needRedraw = true;
                            }
                        }
                        else
                        {
                            unselectAll();
                        }
                        // The tool must be a DiagramPopupMenuTool for the double-click and menu
                        // calls.
                        if  ( mouseEvent.getClickCount() == 2)
                        {
                            ((DiagramPopupMenuTool)(Object)tool).doDoubleClick(mouseEvent);
                        }
                        else
                        {
                            // Either the old or the extended button-3 flag triggers the menu,
                            // which is shown at the click's coordinates on the canvas.
                            if ( (anEvent.getModifiers() & MouseEvent.BUTTON3_MASK) != 0 || (anEvent.getModifiersEx() & MouseEvent.BUTTON3_DOWN_MASK) != 0)
                            {
                                //the menu is not useable for the tool, it is for the view
                                GF2DPoint mp = new GF2DPoint (anEvent.getX(), anEvent.getY());
                                JPopupMenu pm = ((DiagramPopupMenuTool)(Object)tool).getMenu(mouseEvent);
                                if ( pm != null)
                                    pm.show(getCanvas(), anEvent.getX(), anEvent.getY());
                            }
                        }
                    }   //if (tool != null)
                    if ( needRedraw)
                        redraw();
                    mouseEvent.setHandled(true);
                }
                break;
            default:
                break;
            }       ///< switch ( mouseEvent.getID() )
            anEvent.consume();
            return;
        }
        super.processMouseEvent(anEvent);
    }

    public void processKeyEvent(KeyEvent anEvent)
    {
        // When locked, key events are dropped, so keyboard editing such as delete does nothing.
        if (!_lock)
        {
            super.processKeyEvent(anEvent);
            return;
        }
    }
}
