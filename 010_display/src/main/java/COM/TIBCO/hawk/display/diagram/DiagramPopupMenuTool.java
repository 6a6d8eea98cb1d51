package COM.TIBCO.hawk.display.diagram;

import COM.TIBCO.hawk.display.HawkDisplayObject;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.tool.swing.GFJPopupMenuTool;

import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

/**
 * This extends the popup menu mouse tool to supply the diagram's
 * popup menus and double click handling.
 *    There are 3 styles of menu operation
 *      1) "normal hawk" where the popup menu is selected
 *         based on the GO under the click of the mouse
 *      2) Menu items defined for the go interface
 *         CanvasPersistanceObject
 *      3) The general " must be locked " Hawk Obj  selection
 *         model
 */
public class DiagramPopupMenuTool
  extends GFJPopupMenuTool
{
    static final String  CNAME = DiagramPopupMenuTool.class.getName();
    private DiagramManager _drawingManager;
    private DiagramActionManager _diagramActionManager;
    private DiagramView    _diagramView;      ///< default menu if needed
    private JPopupMenu _popupMenu;
    private JMenuItem  _lockMenu;
    private JMenuItem  _propertyMenu;
    private int        _baseSize;

    DiagramPopupMenuTool(DiagramManager dm, DiagramView dt, DiagramActionManager am)
    {
        super();
        _drawingManager = dm;
        _diagramView = dt;
        _diagramActionManager = am;
        // The item count of the first view menu is kept as the base size for trimming added items.
        _popupMenu = _diagramView.getPopupMenu();  //get the canonical popup menu from the view
        MenuElement [] me = _popupMenu.getSubElements();
        _baseSize = me.length;
        addToolKeyListener(_diagramView.getKeyAdapter());
        addToolMouseListener(_diagramView.getMouseAdapter());
    }

    /**
     * Signals that the listeners need a menu (or will not inturn if null
     * @return JPopupMenu to be shown, if not null
     */
    protected JPopupMenu triggerNeedsMenuEvent(GFDrawingMouseEvent mouseEvent)
    {
         return getMenu(mouseEvent);
    }

    public JPopupMenu  getMenu()
    {
        return getMenu(null);
    }

    /**
     * Returns the popup menu for the GO under the mouse, or the
     * view's menu with a lock item added.
     */
    public JPopupMenu getMenu(GFDrawingMouseEvent mouseEvent)
    {
        GFGO go = null;
        if ( mouseEvent != null)
        {
            go = mouseEvent.getGraphicObject();
            // A Hawk object gets its own menu only when locked, and a persistence object only when
            // unlocked, so they never show at once.
            if ( go instanceof CanvasHawkGO && _diagramView.isLocked())
            {
                HawkDisplayObject hdo = ((CanvasHawkGO)go).getHawkDisplayObject();
                if ( hdo != null)
                {
                   return _diagramView.createPopupMenu(hdo);
                }
            }
            if ( go instanceof CanvasPersistanceObject && !_diagramView.isLocked())
            {
                CanvasPersistanceObject cpo = (CanvasPersistanceObject)go;
                _popupMenu = cpo.getPopupMenu();
                if ( _popupMenu != null)
                    return _popupMenu;
            }
        }

        // fall back to the view's popup menu plus the lock item
        _popupMenu = _diagramView.getPopupMenu();
        // A separator and lock item are added each time this path runs, to the menu the view
        // returns.
        _popupMenu.addSeparator();
        _lockMenu = new JMenuItem(_diagramView.getLockLabel());
        _lockMenu.setActionCommand(_diagramView.getLockCmd());
        _lockMenu.addActionListener(_diagramActionManager);
        _popupMenu.add(_lockMenu);
        _popupMenu.pack();
        return _popupMenu;
    }


    private void resetPopupMenuState()
    {
        MenuElement [] allItems = _popupMenu.getSubElements();
        // Removes items past the base size from the end, assuming each is a JMenuItem.
        for ( int i = allItems.length; i > _baseSize ; i-- )
        {
            JMenuItem mi = (JMenuItem)allItems[i-1];
            _popupMenu.remove(mi);
        }
    }


    /**
     * Called by the DiagramManager after it deals with the effect of a double click on the GOs
     */
    public void doDoubleClick(GFDrawingMouseEvent mouseEvent)
    {
        // Double click only acts when locked, and only for Hawk objects that have a display
        // object.
        if (!_diagramView.isLocked() ) // only handled when locked
            return;

        GFGO go = null;
        go = mouseEvent.getGraphicObject();
        if ( go instanceof CanvasHawkGO)
        {
            HawkDisplayObject hdo = ((CanvasHawkGO)go).getHawkDisplayObject();
            if ( hdo != null)
            {
               _diagramView.doDoubleClick(hdo);
            }
        }

    }

    // for right click menu selection. ensure only one is selected
    protected void basicProcessMouseDown(GFDrawingMouseEvent anEvent)
    {
        // Only a popup press selects here; other presses are not passed to the base tool.
        if ( anEvent.isPopupDown())
        {
            GFGO go = anEvent.getGraphicObject();
            if ( go != null)
                selectGO(go, anEvent);
            anEvent.setHandled(true);
        }
    }


    /**
     * Process the trigger event. Button 3 or a popup trigger
     * starts the popup menu processing.
     */
    public void triggerMouseClickEvent(GFDrawingMouseEvent anEvent)
    {
        // Button 3 or the platform popup trigger opens the menu; the event is marked handled
        // either way.
        if (  (anEvent.getModifiers() & MouseEvent.BUTTON3_MASK) != 0
              || anEvent.isPopupTrigger() )
            processPopupTrigger(anEvent);
        anEvent.setHandled(true);
    }
}
