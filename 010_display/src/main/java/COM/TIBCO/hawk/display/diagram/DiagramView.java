/*
 * Shows a cluster as an editable diagram: hosts and containers appear as graphic objects next to
 * drawn shapes, text, bitmaps and connectors. The constructor gets the drawing manager, canvas and
 * grid constraint from a DiagramActionManager, builds the tool palette and then an addable list of
 * display objects not yet placed on the canvas. Objects live in two forms: as children of the
 * drawing manager, and in drawingGOs, a persistence array that updateClusterGOsFromView fills and
 * that refreshContent turns back into live objects through reviveGOs. _selectableGOs holds the
 * unplaced display objects. Placing a Hawk object on the canvas takes it out of that list, and
 * removing it puts it back; the addable list is shown only while the list is not empty. Cluster
 * content events and child add and remove callbacks from the active layer keep both in step, and
 * the _refreshing and _grouping flags mute removal handling during bulk changes.
 */
package COM.TIBCO.hawk.display.diagram;

import COM.TIBCO.hawk.display.AgentIdentifier;
import COM.TIBCO.hawk.display.ClusterView;
import COM.TIBCO.hawk.display.ClusterViewProxy;
import COM.TIBCO.hawk.display.ContainerComponent;
import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.HawkDisplayObject;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.HawkNetworkClusterData;
import COM.TIBCO.hawk.display.ImageIconLoader;
import COM.TIBCO.hawk.display.event.ClusterContentEvent;
import COM.TIBCO.hawk.display.ui.CommandAction;
import COM.TIBCO.hawk.display.ui.WorkspaceManager;

import com.objectshare.gf.base.GF2DWorldViewTransform;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFGOArray;
import com.objectshare.gf.base.GFUnsortedGOArray;
import com.objectshare.gf.base.event.GFDrawingEvent;
import com.objectshare.gf.base.event.GFDrawingKeyEvent;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.event.GFDrawingSelectListener;
import com.objectshare.gf.base.event.GFDrawingXFormListener;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.go.GFLineGO;
import com.objectshare.gf.go.event.GF2DGOEvent;
import com.objectshare.gf.go.event.GF2DGOLocationAdapter;
import com.objectshare.gf.go.event.GFCompositeGOChildEvent;
import com.objectshare.gf.go.lineend.GFGOLineEnd;
import com.objectshare.gf.tool.GFConnectionTool;
import com.objectshare.gf.tool.GFCreationTool;
import com.objectshare.gf.tool.GFRubberSelectionTool;
import com.objectshare.gf.tool.GFSelectionTool;
import com.objectshare.gf.tool.GFTool;
import com.objectshare.gf.tool.GFToolCategory;
import com.objectshare.gf.tool.GFToolPalette;
import com.objectshare.gf.tool.adapter.GFDefaultToolSelector;
import com.objectshare.gf.tool.event.GFCreationToolAdapter;
import com.objectshare.gf.tool.event.GFCreationToolEvent;
import com.objectshare.gf.tool.event.GFToolKeyAdapter;
import com.objectshare.gf.tool.event.GFToolKeyEvent;
import com.objectshare.gf.tool.event.GFToolMouseAdapter;
import com.objectshare.gf.tool.event.GFToolMouseEvent;
import com.objectshare.gf.tool.swing.GFJPopupMenuTool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DiagramView extends ClusterView
    implements DiagramToolManager,
    GFDrawingSelectListener,
    GFDrawingXFormListener
{
    final static String CNAME = DiagramView.class.getName();

    //DiagramManager objects
    protected             GFToolPalette       _paletteDraw;

    //diagram objects and drawing system
    private transient     DiagramManager      _drawingManager;
    private transient     DiagramActionManager _diagramActionManager;
    private transient     HostCreationTool   _hostCreationTool;
    private transient     DiagramAddableList  _diagramAddableList;
    private transient     GFGOArray            drawingGOs = null; //the diagram objects kept for persistence
    /**
     * Holds HawkDisplayObject entries, not graphic objects; it is null until buildViewObjects
     * first fills it, and the add, remove and count helpers treat null as an empty list.
     */
    private transient     Vector               _selectableGOs = null; //the list of GO that are not yet part of view
    /**
     * When true, setTool and setBitmap do nothing, the host tool clears any list selection, and
     * selecting a host or container also selects its components.
     */
    private transient     boolean             _lock = false;

    //tools for the drawing
    private               GFTool              _selectionTool;         // generic selection tool
    private               GFDefaultToolSelector _defaultToolSelector;
    private               BitmapCreationTool  _bitmapCreationTool;
    private               GFJPopupMenuTool     _popupMenuTool;

    //tool menu items
    private               GFToolCategory       _tpcDraw;        // draw tools
    private               GFToolCategory       _tpcHost;        // draw nodes (hosts)
    private               GFToolCategory       _tpcBitmap;      // bitmap tools
    private               GFToolCategory       _tpcEdit;        // edit tools

    /**
     * Maps a tool name to its tool; creation tools register themselves here as they are built, and
     * the connector tool is stored under "connector".
     */
    private               Hashtable           _toolsMap;
    private               JPopupMenu          _popUpMenu;
    /**
     * True while refreshContent or a host or container deletion removes objects in bulk, so
     * aboutToRemoveGO does not put their display objects back into the unmapped list.
     */
    private               boolean             _refreshing;
    /**
     * Set from outside through setGrouping; while true, both aboutToAddGO and aboutToRemoveGO
     * ignore child events.
     */
    private               boolean             _grouping;
    private               DiagramCanvas       _drawingCanvas;
    private               DiagramConstraint   _constraint;
    // positions beyond this constraint mean the addable list is hidden
    private static        Point               hidingConstraint = new Point(2000,2000);
    /**
     * Parking spot used by hideAddableList; it lies past hidingConstraint on both axes (2048 >
     * 2000), so showAddableList moves a list found there back to (0,0).
     */
    private static        Point               hidingLocation = new Point(2048,2048);

    
    public DiagramView(ClusterViewProxy cvf) {
        super(cvf);
        drawingGOs = null;
        _selectableGOs = null;
        _lock = false;

        // Runs before createDrawPalette builds the tool categories and tools further down.
        GFTool.setDefaultImageURL( ImageIconLoader.getImagePathUrl() );

        _toolsMap = new Hashtable();
        _tpcDraw = null;
        _tpcHost = null;
        _tpcBitmap = null;
        _tpcEdit = null;
        _paletteDraw = null;
       
        _refreshing = false;
        _grouping = false;

        // The action manager comes first because it supplies the drawing manager, canvas and
        // constraint that every later step uses.
        _diagramActionManager = new DiagramActionManager(this);
        _drawingManager = _diagramActionManager.getDrawingManager();
        _drawingManager.enableRedraw();
        _drawingCanvas = _diagramActionManager.getDrawingCanvas();
        _constraint = _diagramActionManager.getDiagramConstraint();

        _drawingManager.addSelectionListener(this);
        _drawingManager.addTransformListener(this);
        // Must run before the DiagramAddableList is built, because it assigns _hostCreationTool,
        // which is passed to that list.
        createDrawPalette(_drawingManager);
        
        // Saves the list position each time the addable list is translated on the canvas.
        GF2DGOLocationAdapter addableListLocationAdapter = new GF2DGOLocationAdapter(){
            public void goTranslated(GF2DGOEvent anEvent) {
                anEvent.getGraphicObject();
                _diagramAddableList.saveAddableListPosition();
            } 
        };
        _diagramAddableList = new DiagramAddableList("     Unmap ", _drawingManager, _drawingCanvas, _hostCreationTool );
        _diagramAddableList.addLocationListener(addableListLocationAdapter);
        // Adding and at once removing leaves the list off the drawing; showAddableList puts it
        // back only when there are unmapped objects.
        _drawingManager.add(_diagramAddableList);
        _drawingManager.remove(_diagramAddableList);
        add("Center", _drawingCanvas);
        
        // listener to all changes to the layer.
        _drawingManager.getActiveLayer().addCompositeListener(this);
    }

    /**
     * Returns the persistence array; it is null until setGOs or updateClusterGOsFromView has run.
     */
    public GFGOArray getGOs(){
        return drawingGOs;
    }

    public void updateGOsFromView() {
        updateClusterGOsFromView(getClusterViewFrame()); 
    }
    
    public void setGOs(GFGOArray gos) {
        drawingGOs = gos;
    }
    
    public void restoreNetworkClusterData(HawkNetworkClusterData hncd) {
        hncd.restoreDataForClucter(getClusterViewFrame());
    }

    /**
     * Rebuilds the unmapped list from scratch, then restores persisted objects in two passes.
     * Non-connectors go first, and each restored Hawk object is removed from the unmapped list.
     * Connectors go last and receive the whole persisted array once every other object has been
     * restored. When nothing is persisted, it returns before setSelectableObjects, so the addable
     * list is not updated here.
     */
    public void reviveGOs(){
        _selectableGOs = buildViewObjects();
        if (drawingGOs == null) {
            return;
        }
        Vector connections = new Vector();
        GFGO[] viewGOs = drawingGOs.elements();
        for (int i=0; i < viewGOs.length; i++) {
            Object viewObj = viewGOs[i];
            if (viewObj instanceof CanvasPersistanceObject) {
                CanvasPersistanceObject viewGO = (CanvasPersistanceObject)viewObj;
                if (viewGO instanceof DiagramConnectorGO) {
                    connections.addElement(viewGO);
                }
                else {
                    Object obj = viewGO.restorePersistanceObject(getClusterViewFrame());
                    if (obj != null && (obj instanceof CanvasHawkGO)) {
                        // remove this object from the list of unmap objects
                        removeUnmapObject(((CanvasHawkGO)viewGO).getHawkDisplayObject());
                    }
                }
            }
        }
        Enumeration connectionEnum = connections.elements();
        while (connectionEnum.hasMoreElements()) {
            DiagramConnectorGO connection = (DiagramConnectorGO)connectionEnum.nextElement();
            connection.restorePersistanceObject(getClusterViewFrame(), viewGOs);
        }
        // The unmapped list is already built at this point, so this only pushes it to the addable
        // list and shows or hides that list.
        setSelectableObjects();
    }
    
    /**
     * Only top-level composites in the persistence array are checked; the first one whose name
     * matches is removed, and objects with a null name never match. Does nothing when nothing is
     * persisted.
     */
    public void removeGO(String name) {
        if (drawingGOs == null) {
            return;
        }
        GFGO[] viewGOs = drawingGOs.elements();
        for (int i=0; i < viewGOs.length; i++) {
            Object viewObj = viewGOs[i];
            if (viewObj instanceof DiagramCompositeGO) {
                DiagramCompositeGO dcgo = (DiagramCompositeGO)viewObj;
                String goName = dcgo.getName();
                if (goName != null && goName.equals(name)) {
                    drawingGOs.remove(viewObj);
                    return;
                }
            }

        }
    }
    
    /**
     * Compares by identity and only checks top-level canvas children, without looking inside
     * composites.
     */
    public boolean hasHawkDisplayObject(HawkDisplayObject hdoCheck) {
        Object[] viewGOs = _drawingManager.getChildren().toArray();
        for (int i=0; i < viewGOs.length; i++) {
            Object viewObj = viewGOs[i];
            if (viewObj instanceof CanvasHawkGO) {
                HawkDisplayObject hdo = ((CanvasHawkGO)viewObj).getHawkDisplayObject();
                if (hdo != null) {
                    if (hdoCheck == hdo) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    public HawkDisplayObject  findHawkDisplayObject(AgentIdentifier goAgentIdentifier) {
        if (goAgentIdentifier == null) {
            return null;
        }
        // Searches by the agent's host name and DNS.
        return findHawkDisplayObject(goAgentIdentifier.getHostName(), goAgentIdentifier.getDns());
    }
    
    /**
     * Checks top-level canvas objects first, matching name and DNS with equals, and falls back to
     * the cluster view frame when none matches.
     */
    public HawkDisplayObject  findHawkDisplayObject(String name, String dns) {
        Object[] viewGOs = _drawingManager.getChildren().toArray();
        for (int i=0; i < viewGOs.length; i++) {
            Object viewObj = viewGOs[i];
            if (viewObj instanceof CanvasHawkGO) {
                HawkDisplayObject hdo = ((CanvasHawkGO)viewObj).getHawkDisplayObject();
                if (hdo != null) {
                    if (hdo.getName().equals(name) && hdo.getDns().equals(dns)) {
                        return hdo;
                    }
                }
            }
        }
        return getClusterViewFrame().findHawkDisplayObject(name, dns);
    }
    
    /**
     * Ignored until the unmapped list exists; duplicates are not added.
     */
    public void addUnmapObject(HawkDisplayObject hdo) {
        if (_selectableGOs == null) {
            return;
        }
        if (!_selectableGOs.contains(hdo)) {
            _selectableGOs.addElement(hdo);
        }
    }

    public void removeUnmapObject(HawkDisplayObject hdo) {
        if (_selectableGOs == null)
            return;
        if (hdo != null) {
            _selectableGOs.removeElement(hdo);
        }
    }
    
    /**
     * Returns 0 before the list is built, which makes showAddableList hide the addable list.
     */
    public int getUnmapObjectCount() {
        if (_selectableGOs == null) {
            return 0;
        }
        return _selectableGOs.size();
    }
    
    public boolean isViewLocked() {
        return _lock;
    }

    /**
     * Sets only the view flag; setLock also locks the drawing manager and clears the selection.
     */
    public void setViewLock(boolean locked) {
        _lock = locked;
    }

    /**
     * Ignored while doingMenuThing is set. Otherwise it clears the view's selected components,
     * adds the Hawk objects of every selected graphic object (looking inside composites), and then
     * refreshes the enabled state of the actions.
     */
    public void drawingSelectionChanged(GFDrawingEvent anEvent) {
        if (doingMenuThing) {
            return;
        }
        unselectComponents();
        Object[] gos = _drawingManager.getSelectedGOs().toArray();
        for (int i = 0; i < gos.length; i++) {
            addHostOrContainerSelected((GFGO)gos[i]);
        }
        _diagramActionManager.updateActionState();
    }
   
    private boolean addHostOrContainerSelected(DiagramCompositeGO cgo) {
        Object[] gos = cgo.getChildren().toArray();
        for (int i = 0; i < gos.length; i++) {
            return addHostOrContainerSelected((GFGO)gos[i]);
        }
        // An empty composite adds nothing and yields false.
        return false;
    }
    
    /**
     * Returns true only for a Hawk graphic object. When the view is locked, it also selects the
     * node's components, and any Hawk object that is not a host is treated as a container.
     */
    private boolean addHostOrContainerSelected(GFGO go) {
        if (go instanceof CanvasHawkGO) {
            addSelectedComponent( ((CanvasHawkGO)go).getDisplayObject());
            if (_lock) {
                HawkDisplayObject hdo = ((CanvasHawkGO)go).getHawkDisplayObject();
                if (go instanceof CanvasHawkHostGO) {
                    selectComponents((HawkHostNode)hdo, true);
                }
                else {
                    selectComponents((ContainerComponent)hdo, true);
                }
            }
            return true;
        }
        else if (go instanceof DiagramCompositeGO) {
            return addHostOrContainerSelected((DiagramCompositeGO)go);
        }
        return false;
    }


    /**
     * getUnmapObjects builds the list if needed, so this also works before the first refresh.
     */
    private void setSelectableObjects() {
        _selectableGOs = getUnmapObjects();
        _diagramAddableList.setDrawingObjects(_selectableGOs);
        showAddableList();
    }
    
    /**
     * Rebuilds the canvas from the persistence array. _refreshing stays set during removeAll, so
     * removing every object, the addable list included, does not return display objects to the
     * unmapped list. Each persisted object added back fires aboutToAddGO, which revives it and
     * takes it off the unmapped list. The lock is reapplied because setLock clears the selection
     * and locks the drawing manager. The flag is cleared before the addable list is shown again.
     */
    public synchronized void refreshContent(){
        getClusterViewFrame();
        _refreshing = true;
        _drawingManager.removeAll();
        reviveGOs();
        // This local shadows the field but holds the same array that reviveGOs just restored.
        GFGOArray drawingGOs = getGOs();
        if (drawingGOs != null) {
            GFGO[] gos = drawingGOs.elements();
            for (int i=0; i < gos.length; i++) {
                GFGO go = gos[i];
                if (go != null) {
                    _drawingManager.add(go);
                }
            }
        }
        setLock(isLocked());
        _diagramActionManager.updateActionState();
        _refreshing = false;
        setSelectableObjects();
    }
    
    public Vector getUnmapObjects() {
        if (_selectableGOs == null) {
            _selectableGOs = buildViewObjects();
        }
        return _selectableGOs;
    }
    
    /**
     * Opening the view rebuilds the canvas from the persisted objects.
     */
    public void openView() {
        refreshContent();
    }

    /**
     * Closing the view stores the current canvas into the persistence array.
     */
    public void closeView() {
        updateClusterGOsFromView(getClusterViewFrame());
    }

    public void printView() {        
    }

    /**
     * Enables the diagram actions before the base activation and then forces a redraw.
     */
    public void activateView() {
        _diagramActionManager.activateActions(false);
        super.activateView();
        refresh();
    }

    /**
     * Stores the canvas and the addable list position before the actions are disabled and the base
     * class deactivates.
     */
    public void deactivateView() {
        updateGOsFromView();
        saveAddableListLocation();
        _diagramActionManager.deactivateActions(false);
        super.deactivateView();
    }

    /**
     * Replaces drawingGOs with a new array built from the current top-level canvas objects. The
     * addable list is skipped, and objects that cannot be persisted are dropped. Non-connectors
     * are converted first, while their live originals are collected in oldGos in the same order.
     * Connectors are converted afterwards with that array of originals and appended last, matching
     * the order reviveGOs restores them in. A connector whose conversion returns null is left out.
     */
    public void updateClusterGOsFromView(ClusterViewProxy cvf) {
        GFUnsortedGOArray newGOs = new GFUnsortedGOArray();
        GFUnsortedGOArray oldGos = new GFUnsortedGOArray();
        Vector connections = new Vector();
        Object[] gos = _drawingManager.getChildren().toArray();
        for (int i = 0; i < gos.length; i++) {
            if (gos[i] != _diagramAddableList) {
                if (gos[i] instanceof DiagramConnectorGO) {
                    connections.addElement(gos[i]);
                }
                else {
                    if (gos[i] instanceof CanvasPersistanceObject) {
                        CanvasPersistanceObject cpo = (CanvasPersistanceObject)gos[i];
                        newGOs.addLast(cpo.getPersistanceObject());
                        oldGos.addLast((GFGO)gos[i]);
                    }
                }
            }
        }
        
        Enumeration connectionEnum = connections.elements();
        while (connectionEnum.hasMoreElements()) {
            DiagramConnectorGO connection = (DiagramConnectorGO)connectionEnum.nextElement();
            connection = (DiagramConnectorGO)connection.getPersistanceObject(oldGos.elements());
            if (connection != null) {
                newGOs.addLast(connection);
            }
        }
        setGOs(newGOs);
    }

    /**
     * A later tool with the same name replaces the earlier one.
     */
    public void addTool(String toolName, GFTool goTool) {
        _toolsMap.put(toolName , goTool);
    }

    /**
     * Ignored while locked. An unknown name falls back to the selection tool, and the palette
     * always switches to the draw category first.
     */
    public void setTool(String toolName) {
        if (isLocked()) {
            return;
        }
        GFTool tool = (GFTool) _toolsMap.get(toolName);
        if (tool == null) {
            tool = _selectionTool;
        }

        _paletteDraw.setCategory(_tpcDraw);
        _paletteDraw.setTool(tool);
    }

    /**
     * Ignored while locked. The bitmap tool is only activated when an icon was found for the name;
     * otherwise its prototype becomes a text object, but the current tool stays as it was.
     */
    public void setBitmap(String bmpName) {
        if (isLocked()) {
            return;
        }
        _bitmapCreationTool.setBitmap(bmpName);
        if (_bitmapCreationTool.getImageIcon() != null) {
            _paletteDraw.setCategory(_tpcBitmap);
            _paletteDraw.setTool(_bitmapCreationTool);
        }
    }
    
    /**
     * Rebuilds the unmapped list without updating the addable list.
     */
    public void contentsChanged(ClusterContentEvent cve){
        _selectableGOs = buildViewObjects();
    }

    /**
     * Stores the canvas before the new host is added to the unmapped list and the addable list is
     * refreshed.
     */
    public synchronized void hostAdded(ClusterContentEvent cve){
        updateGOsFromView();
        HawkHostNode hhn = (HawkHostNode) cve.getAssociatedObject();
        addUnmapObject(hhn);
        setSelectableObjects();
    }
    
    public synchronized void containerAdded(ClusterContentEvent cve){
        updateGOsFromView();
        ContainerComponent cc = (ContainerComponent) cve.getAssociatedObject();;
        addUnmapObject(cc);
        setSelectableObjects();
    }
    
    /**
     * _refreshing is set so that removing the host's canvas object does not put the host back into
     * the unmapped list through aboutToRemoveGO. The persisted composite named after the host is
     * also removed, so a later refresh does not restore it.
     */
    public synchronized void hostDeleted(ClusterContentEvent cve){
        _refreshing = true;
        HawkHostNode hhn = (HawkHostNode) cve.getAssociatedObject();
        removeGO(hhn.getName());
        removeUnmapObject(hhn);
        deleteCanvasHawkGO(_drawingManager.getChildren().toArray(), (HawkDisplayObject)cve.getAssociatedObject());
        _refreshing = false;
        setSelectableObjects();
    }
    
    /**
     * Same as hostDeleted, but the persistence array is not touched.
     */
    public synchronized void containerDeleted(ClusterContentEvent cve){
        _refreshing = true;
        ContainerComponent cc = (ContainerComponent) cve.getAssociatedObject();;
        removeUnmapObject(cc);
        deleteCanvasHawkGO(_drawingManager.getChildren().toArray(), (HawkDisplayObject)cve.getAssociatedObject());
        _refreshing = false;
        setSelectableObjects();
    }
    
    public void ruleBaseAdded(ClusterContentEvent cve){
    }
    public void ruleBaseDeleted(ClusterContentEvent cve){
    }
    public void ruleBaseStateCountChanged(ClusterContentEvent cve){
    }

    /**
     * Matches Hawk objects by identity and looks inside composites recursively. A match stops the
     * search within the array being scanned; a return from a nested call does not stop the outer
     * loop.
     */
    private void deleteCanvasHawkGO(Object[] gos, HawkDisplayObject hdoDeleting) {
        for (int i = 0; i < gos.length; i++) {
            if (gos[i] instanceof CanvasHawkGO) {
                HawkDisplayObject hdo = ((CanvasHawkGO)gos[i]).getHawkDisplayObject();
                if (hdo == hdoDeleting) {
                    _drawingManager.remove((GFGO)gos[i]);
                    return;
                }
            }
            else if (gos[i] instanceof DiagramCompositeGO) {
                Object[] dcGOs = ((DiagramCompositeGO)gos[i]).getChildren().toArray();
                deleteCanvasHawkGO(dcGOs, hdoDeleting);
            }
        }
    }

    /**
     * Removing before adding keeps the list in the drawing only once. A list found past the hiding
     * constraint on both axes, such as (2048,2048) after hideAddableList, is moved to (0,0) before
     * its saved position is restored; a list at (2048,100) keeps its position.
     */
    private void showAddableList() {
        if (getUnmapObjectCount() > 0) {
            _drawingManager.remove(_diagramAddableList);
            _drawingManager.add(_diagramAddableList);
            setAddableListPosition(getAddableListPosition());
            Point alpLocation = getAddableListPosition();
            if (alpLocation.x > hidingConstraint.x &&
            alpLocation.y > hidingConstraint.y){
                alpLocation.x = 0;
                alpLocation.y = 0;
                setAddableListPosition(alpLocation);
            }
            _diagramAddableList.restoreAddableListPosition();
        }
        else {
            hideAddableList();
        }
    }

    /**
     * Saves the position before parking the list at hidingLocation, so the parking spot is not
     * what gets saved.
     */
    private void hideAddableList() {
        saveAddableListLocation();
        setAddableListPosition(hidingLocation);
        _drawingManager.remove(_diagramAddableList);
    }
    
    /**
     * Only positions inside the constraint on both axes are stored; for example (150,80) is kept,
     * but (2048,2048) is not.
     */
    private void saveAddableListLocation() {
        Point alpLocation = getAddableListPosition();
        if (alpLocation.x < hidingConstraint.x &&
        alpLocation.y < hidingConstraint.y){
            setAddableListPosition(alpLocation);
        }
    }
    
    public Point getAddableListPosition() {
        return _diagramAddableList.getAddableListPosition();
    }
    
    public void setAddableListPosition(Point pt) {
        _diagramAddableList.setAddableListPosition(pt);
    }

    /**
     * The selection tool is built only once and then reused. It layers a popup menu tool over a
     * selection tool over a rubber-band selection tool. Building it also sets _popupMenuTool,
     * which createPopupMenu needs later.
     */
    public GFToolCategory createEditCategory() {
        GFToolCategory tpcEdit = new DiagramToolCategory("toolSelect.gif");
        if (_selectionTool == null) {
            GFSelectionTool selectionTool = new GFSelectionTool();
            _selectionTool = createMenuTool().setSubTool(selectionTool.setSubTool(new GFRubberSelectionTool()));
        }
        tpcEdit.addTool(_selectionTool);
        return tpcEdit;
    }

    /**
     * Each primitive and text tool registers itself in _toolsMap under its name, so setTool can
     * look it up; "text" and "label" share the same label prototype.
     */
    public GFToolCategory createToolCategory() {
        GFToolCategory tpcDraw = new DiagramToolCategory("new.gif");
        tpcDraw.addTool(new PrimitiveCreationTool("rectangle",new DiagramRectangleGO()));
        tpcDraw.addTool(new PrimitiveCreationTool("roundedRectangle",new DiagramRoundRectangleGO()));
        tpcDraw.addTool(new PrimitiveCreationTool("ellipse",new DiagramEllipseGO()));
        tpcDraw.addTool(new PrimitiveCreationTool("line",new DiagramLineGO()));
        tpcDraw.addTool(new PrimitiveCreationTool("polyline",new DiagramPolylineGO()));
        tpcDraw.addTool(new TextCreationTool("text",new DiagramLabelGO()));
        tpcDraw.addTool(new TextCreationTool("label",new DiagramLabelGO()));
        tpcDraw.addTool(new PrimitiveCreationTool("cloud",new DiagramCloudGO()));
        tpcDraw.addTool( createLineConnectionTool() );
        return tpcDraw;
    }

    /**
     * _hostCreationTool must already exist; createDrawPalette builds it before calling this.
     */
    public GFToolCategory createHostCategory() {
        GFToolCategory tpcHost = new DiagramToolCategory("toolHost.gif");
        tpcHost.addTool(_hostCreationTool);
        return tpcHost;
    }

    public GFToolCategory createBitmapCategory() {
        GFToolCategory tpcHost = new DiagramToolCategory("toolBitmap.gif");
        tpcHost.addTool(_bitmapCreationTool);
        
        return tpcHost;
    }


    protected GFJPopupMenuTool createMenuTool() {
        _popupMenuTool = new DiagramPopupMenuTool(_drawingManager, this, _diagramActionManager); 
        _popupMenuTool.setMenu( null);
        return _popupMenuTool;
    }

    /**
     * Hosts and containers get the base class popups. Any other object, or a null popup, falls
     * back to the menu of the popup menu tool.
     */
    protected JPopupMenu createPopupMenu(HawkDisplayObject displayProxyObject) {
        poppingUpMenu();
        JPopupMenu popupMenu = null;
        if (displayProxyObject instanceof HawkHostNode) {
            popupMenu = super.createHostNodePopup((HawkHostNode)displayProxyObject);
        }
        else if (displayProxyObject instanceof ContainerComponent) {
            popupMenu = super.createContainerPopup((ContainerComponent)displayProxyObject);
        }
        if ( popupMenu == null) {
            popupMenu = _popupMenuTool.getMenu();
        }

        return popupMenu;
    }

    /**
     * The grid layer is always removed first, so turning the grid on twice does not add it twice;
     * when visible, it is put back first in the drawing.
     */
    public void setGridOn( boolean visible ) {
        _constraint.setGridVisible( visible );
        _drawingManager.getDrawing().remove( _constraint.getGridLayer() );
        if ( visible ) {
            _drawingManager.getDrawing().addFirst( _constraint.getGridLayer() );
        }
        _drawingManager.redraw();
    }

    public boolean isGridOn() {
        return _constraint.isGridVisible();
    }


    public void setSnapToGrid( boolean snap ) {
        // this flag controls whether graphic objects move-to grid
        // that is, object translations conform to grid
        _constraint.setConstrainTranslation( snap );
    }

    public boolean isSnapToGrid() {
        // return the flag controlling whether a graphic object
        // move-to grid
        return _constraint.getConstrainTranslation();
    }

    /**
     * Uses the same spacing on both axes.
     */
    public void setGridSpacing ( int spacing ) {
        _constraint.setGridSpacing( spacing, spacing );
    }

    public void setGridSpacing ( GF2DDimension spacing ) {
        _constraint.setGridSpacing( spacing.width, spacing.height );
    }

    public GF2DDimension getGridSpacing () {
        return _constraint.getGridSpacing();
    }

    public void setGrouping(boolean grouping) {
        _grouping = grouping;
    }
    
    public boolean isGrouping() {
        return _grouping;
    }
    /**
     * Clears the selection so objects picked before locking do not stay selected.
     */
    public void setLock(boolean locked) {
        setViewLock(locked);
        _drawingManager.setLock(locked);
        _drawingManager.unselectAll();
        _drawingManager.redraw();
    }

    public boolean isLocked() {
        return isViewLocked();
    }

    public String getLockLabel() {
        return (isLocked()?"Unlock":"Lock");
    }

    
    public String getLockCmd() {
        return (isLocked()?"unlock":"lock");
    }
    

    public void unselectAll() {
        _drawingManager.unselectAll();
        super.unselectAll();
    }

    /**
     * When locked, the base popup is returned as is. Otherwise a "canvas" menu is built from the
     * diagram actions, and the base popup items are moved into its "View" submenu; adding a Swing
     * item to a new menu takes it out of its old one.
     */
    public JPopupMenu getPopupMenu() {
        if (isLocked()) {
            return super.getPopupMenu();
        }
        
        _popUpMenu = HawkDisplay.getDisplay().createPopupMenu("canvas", _diagramActionManager);
        JMenu viewMenu = new JMenu("View");
        MenuElement[] allItems = super.getPopupMenu().getSubElements();
        for (int i = 0; i < allItems.length; i++) {
            viewMenu.add((JMenuItem)allItems[i]);
        }
        _popUpMenu.add(viewMenu); 

        return _popUpMenu;
    }
    
    
    /**
     * Only containers respond to a double-click; hosts are ignored here.
     */
    protected void doDoubleClick(HawkDisplayObject displayProxyObject) {
        if (displayProxyObject instanceof ContainerComponent) {
            ((ContainerComponent)displayProxyObject).clickedOn();
        }
    }
    
    /**
     * Registered as "connector" so setTool can select it.
     */
    public GFConnectionTool createLineConnectionTool() {
        DiagramConnectorTool tool = new DiagramConnectorTool(this);
        addTool("connector", tool);
        return tool;
    }
    

    /**
     * Builds a connection tool whose line has a circle end at index 0 and an arrow end at index
     * -1.
     */
    public GFConnectionTool createArrowLineConnectionTool() {
        // arrow line looks
        GFLineGO lineGO = new GFLineGO(0.0f,0.0f,0.0f,0.0f);
        lineGO.setLineColor( new Color(64,160,220) );
        lineGO.setLineEnd(0, GFGOLineEnd.newCircle(8.0f, Color.black, Color.black));
        lineGO.setLineEnd(-1, GFGOLineEnd.newArrow(12.f, 14.f, Color.red, Color.pink));

        return new GFConnectionTool( lineGO );
    }

    /**
     * Also guards calls that arrive before the constructor has set the manager.
     */
    public void refresh() {
        if (_drawingManager == null)   // not yet initialized
            return;
        
        _drawingManager.damageViewPort();
        _drawingManager.redraw();
    }

    public void resetTool() {
        _paletteDraw.setCategory(_tpcEdit);
        _paletteDraw.setTool(_selectionTool);
    }

    public JMenuBar createMenuBar(WorkspaceManager dm) {
        return null;
    }

    public  boolean isCommandActive(String command) {
        return _diagramActionManager.isCommandActive(command);
    }


    /**
     * The transform listener is registered before the addable list exists, so early events are
     * ignored.
     */
    public void drawingTransformChanged(GFDrawingEvent anEvent) {
        if (_diagramAddableList == null) {
            return;
        }
        _diagramAddableList.drawingTransformChanged(anEvent);
        updateScrollbars(_drawingManager.getWorldViewTransform());
    }

    /**
     * Sizes the canvas to the width and height of the current world port.
     */
    protected void updateScrollbars (GF2DWorldViewTransform xform) {
        Rectangle worldPort = xform.getWorldPort().toRectangle();
        _drawingCanvas.setSize( new Dimension(worldPort.width, worldPort.height) );
    }


    /**
     * Acts on key release. Escape returns to the selection tool; most other keys work only with
     * Ctrl held. Delete without Ctrl deletes, and with Ctrl it cuts. Ctrl+Insert and Ctrl+V both
     * paste.
     */
    class DigramKeyAdapter extends GFToolKeyAdapter {
        public void toolKeyTyped(GFToolKeyEvent anEvent) {
        }
        
        public void toolKeyUp(GFToolKeyEvent anEvent) {
            GFDrawingKeyEvent keyEvent = anEvent.getKeyEvent();
            keyEvent.getKeyChar();
            int  keyCode = keyEvent.getKeyCode();
            boolean  keyCtrl = keyEvent.isControlDown();
            switch (keyCode) {
                case KeyEvent.VK_ESCAPE:
                    resetTool();
                    break;
                case KeyEvent.VK_RIGHT:
                    if (keyCtrl) doAction(DiagramActionManager.nudgeRightAction);
                    break;
                case KeyEvent.VK_LEFT:
                    if (keyCtrl) doAction(DiagramActionManager.nudgeLeftAction);
                    break;
                case KeyEvent.VK_UP:
                    if (keyCtrl) doAction(DiagramActionManager.nudgeUpAction);
                    break;
                case KeyEvent.VK_DOWN:
                    if (keyCtrl) doAction(DiagramActionManager.nudgeDownAction);
                    break;
                case KeyEvent.VK_INSERT:
                    if (keyCtrl) doAction(DiagramActionManager.pasteAction);
                    break;
                case KeyEvent.VK_DELETE:
                    if (keyCtrl) {
                        doAction(DiagramActionManager.cutAction);
                    }
                    else {
                        doAction(DiagramActionManager.deleteAction);
                    }
                    break;
                case KeyEvent.VK_X:
                    if (keyCtrl) doAction(DiagramActionManager.deleteAction);
                    break;
                case KeyEvent.VK_C:
                    if (keyCtrl) doAction(DiagramActionManager.copyAction);
                    break;
                case KeyEvent.VK_V:
                    if (keyCtrl) doAction(DiagramActionManager.pasteAction);
                    break;
                case KeyEvent.VK_G:
                    if (keyCtrl) doAction(DiagramActionManager.groupAction);
                    break;
                case KeyEvent.VK_U:
                    if (keyCtrl) doAction(DiagramActionManager.ungroupAction);
                    break;
                case KeyEvent.VK_B:
                    if (keyCtrl) doAction(DiagramActionManager.sendToBackAction);
                    break;
                case KeyEvent.VK_F:
                    if (keyCtrl) doAction(DiagramActionManager.bringToFrontAction);
                    break;
           }
       }
        /**
         * An unknown command is ignored; the action runs with a null event.
         */
        private void doAction(String actionCommand) {
            CommandAction action = _diagramActionManager.getAction(actionCommand);
            if (action != null) {
                action.actionPerformed(null);
            }            
        }
    }

    /**
     * A double-click opens the property dialog of a Hawk object, and any mouse release deselects
     * the addable list.
     */
    class DigramMouseAdapter extends GFToolMouseAdapter {
        public void toolMouseClick(GFToolMouseEvent anEvent) {
            GFDrawingMouseEvent mouseEvent = anEvent.getMouseEvent();
            if (mouseEvent.getClickCount() == 2){
                GFGO go = mouseEvent.getGraphicObject();
                if (go instanceof CanvasHawkGO) {
                    ((CanvasHawkGO)go).showPropertyDialog();
                }
            }
        }

        public void toolMouseUp(GFToolMouseEvent anEvent) {
            if (_diagramAddableList.isSelected()) {
                _diagramAddableList.unselect();
            }
            return;
        }

    } 


    public void setPalettesManager (GFDrawingManager drawingManager) {
        if (_paletteDraw != null) {
            _paletteDraw.setManager (drawingManager);
        }
    }

    public GFToolPalette createDrawPalette(GFDrawingManager drawingManager) {
        _paletteDraw =  new GFToolPalette(drawingManager);

        _defaultToolSelector = new GFDefaultToolSelector(_paletteDraw);

        _hostCreationTool  = new HostCreationTool(_defaultToolSelector);
        _bitmapCreationTool  = new BitmapCreationTool(_defaultToolSelector);

        _tpcEdit = createEditCategory();
        _tpcDraw = createToolCategory();
        _tpcHost = createHostCategory();
        _tpcBitmap = createBitmapCategory();

        _paletteDraw.addCategory(_tpcEdit);
        _paletteDraw.addCategory(_tpcDraw);
        _paletteDraw.addCategory(_tpcHost);
        _paletteDraw.addCategory(_tpcBitmap);

        return _paletteDraw;
    }
    
    /**
     * Ignored while grouping. A Hawk object is revived and taken off the unmapped list, and a host
     * group is split into its members. Other composites have their children handled recursively,
     * but editing objects are not cleared for them.
     */
    public void aboutToAddGO(GFCompositeGOChildEvent anEvent) {
        if (_grouping) {
            return;
        }
        Object child = anEvent.getChildGO();
        if (child instanceof CanvasHawkGO) {
            goAdded((CanvasHawkGO)child);
            _diagramActionManager.clearEditingGOs();
        }
        else if (child instanceof CanvasHawkHostGOList) {
            CanvasHawkHostGOList hhgol = (CanvasHawkHostGOList)child;
            ((CanvasHawkHostGOList)child).ungroup();
            _diagramActionManager.clearEditingGOs();
        } 
        else if (child instanceof DiagramCompositeGO) {
            goAdded((DiagramCompositeGO)child);
        }

    }
    /**
     * Connectors are sent to the back so they are drawn behind other objects, and the constraint
     * is told about every added child.
     */
    public void goAdded(GFCompositeGOChildEvent anEvent) {
        Object child = anEvent.getChildGO();
        if (child instanceof DiagramConnectorGO) {
            ((DiagramConnectorGO)child).sendToBack();
        }
        
        _constraint.goAdded(anEvent);
    }

    public void goAdded(DiagramCompositeGO cgo) {
        Object[] gos = cgo.getChildren().toArray();
        for (int i = 0; i < gos.length; i++) {
            if (gos[i] instanceof CanvasHawkGO) {
                goAdded((CanvasHawkGO)gos[i]);
            }
            if (gos[i] instanceof DiagramCompositeGO) {
                goAdded((DiagramCompositeGO)gos[i]);
            }
        }
    }

    /**
     * The left-top is read before reviveGO and put back afterwards only when both coordinates are
     * non-zero; for example (40,60) is restored, but (0,60) is not. When the last unmapped object
     * is placed, the addable list is hidden.
     */
    public void goAdded(CanvasHawkGO go) {
        GF2DPoint goLT = go.displayLeftTop();
        go.reviveGO(getClusterViewFrame());
        if (goLT.x != 0f && goLT.y != 0f) {
            go.translateLeftTop(goLT);
        }
        HawkDisplayObject hdo = go.getHawkDisplayObject();
        
        // remove this object from the list of unmap objects
        removeUnmapObject(hdo);
        if (getUnmapObjectCount() == 0) {
            hideAddableList();
        }
        
        refresh();
    }

    /**
     * Ignored during a refresh, a host or container deletion, or grouping. Otherwise the display
     * objects of removed Hawk objects, including those nested in composites, return to the
     * unmapped list.
     */
    public void aboutToRemoveGO(GFCompositeGOChildEvent anEvent) {
        if (_refreshing) {
            return;
        }
        if (_grouping) {
            return;
        }
        Object child = anEvent.getChildGO();
        if (child instanceof CanvasHawkGO) {
            goRemoved((CanvasHawkGO)child);
        }
        else if (child instanceof DiagramCompositeGO) {
            goRemoved((DiagramCompositeGO)child);
        }
    }
    public void goRemoved(GFCompositeGOChildEvent anEvent) {
    }

    public void goRemoved(DiagramCompositeGO cgo) {
        // The addable list is itself a composite and is skipped.
        if (cgo == _diagramAddableList) {
            return;
        }            

        Object[] gos = cgo.getChildren().toArray();
        for (int i = 0; i < gos.length; i++) {
            if (gos[i] instanceof CanvasHawkGO) {
                goRemoved((CanvasHawkGO)gos[i]);
            }
            if (gos[i] instanceof DiagramCompositeGO) {
                goRemoved((DiagramCompositeGO)gos[i]);
            }
        }
    }
    
    /**
     * Putting the object back into the unmapped list can make the addable list visible again.
     */
    public void goRemoved(CanvasHawkGO go) {
        HawkDisplayObject hdo = go.getHawkDisplayObject();
        
        // put this object back into the list of unmap objects
        addUnmapObject(hdo);
        setSelectableObjects();
    }
    
   
    /**
     * Field initializers run before the constructor body, so these adapters already exist when
     * createDrawPalette builds the creation tools that attach them.
     */
    private DigramKeyAdapter _digramKeyAdapter = new DigramKeyAdapter();
    private DigramMouseAdapter _digramMouseAdapter = new DigramMouseAdapter();

    public GFToolKeyAdapter getKeyAdapter() {
        return _digramKeyAdapter;
    }

    public GFToolMouseAdapter getMouseAdapter() {
        return _digramMouseAdapter;
    }
    public GFCreationToolAdapter getCreationToolAdapter(){
        return _creationToolAdapter;
    }
    /**
     * After any creation tool finishes an object, the palette goes back to the edit category and
     * the selection tool.
     */
    private GFCreationToolAdapter _creationToolAdapter = new GFCreationToolAdapter(){
        public void toolGOCreationCompleted(GFCreationToolEvent anEvent) {
            _paletteDraw.setCategory(_tpcEdit);
            _paletteDraw.setTool(_selectionTool);
        }
    };
            
    /**
     * Every creation tool shares the view's key, mouse and creation listeners. Releasing any key
     * while the tool is active switches back to the selection tool, and typed keys are ignored.
     */
    private class DiagramCreationTool extends GFCreationTool {
        DiagramCreationTool() {
            super();
            addToolKeyListener(getKeyAdapter());
            addToolMouseListener(getMouseAdapter());
            addCreationToolListener(_creationToolAdapter);
        }

        DiagramCreationTool(GFGO go) {
            // Calling this() first attaches the listeners before the prototype is set.
            this();
            setPrototype(go);
        }

        protected void basicProcessKeyUp(GFDrawingKeyEvent anEvent) {
            _paletteDraw.setCategory(_tpcEdit);
            _paletteDraw.setTool(_selectionTool);
        }

        protected void basicProcessKeyTyped(GFDrawingKeyEvent anEvent) {
        }
    };

    private class PrimitiveCreationTool extends DiagramCreationTool {
        PrimitiveCreationTool(String toolName,GFGO go) {
            super(go);
            addTool(toolName,this);
        }
    
        protected void basicProcessMouseDown(GFDrawingMouseEvent anEvent) {
            super.processMouseDownCreatingGO(anEvent);
        }
    };

    private class TextCreationTool extends DiagramCreationTool {
        TextCreationTool(String toolName,GFGO go) {
            super(go);
            addTool(toolName,this);
        }
    
        /**
         * The new text object is unselected right after it is created.
         */
        protected void basicProcessMouseDown(GFDrawingMouseEvent anEvent) {
            super.processMouseDownCreatingGO(anEvent);
            _drawingManager.unselectAll();
        }
    };
    /**
     * Activated by list selections: a non-empty selection picks this tool, and an empty one picks
     * the selection tool. While the view is locked, the selection is cleared instead. When
     * creation completes, the selection is cleared, which fires valueChanged with an empty
     * selection, and the palette returns to the selection tool.
     */
    private class HostCreationTool extends DiagramCreationTool implements ListSelectionListener {
        JList         list = null;
        Object[]     selectedObjects = null;



        HostCreationTool(GFDefaultToolSelector defaultToolSelector) {
            super();
            // The prototype builds the real object from the current list selection each time a
            // copy is made for creation.
            setPrototype(new PrototypeGO());
        }
 
        public void activate() {
            super.activated(_drawingManager);
        }

        public void valueChanged(ListSelectionEvent e) {
            if (isLocked()) {
                JList list = (JList)e.getSource();
                list.clearSelection();
                return;
            }
            
            this.list = (JList)e.getSource();
            selectedObjects = this.list.getSelectedValues();
            if (selectedObjects != null && selectedObjects.length > 0) {
                _paletteDraw.setCategory(_tpcHost);
                _paletteDraw.setTool(this);
            }
            else {
                _paletteDraw.setCategory(_tpcEdit);
                _paletteDraw.setTool(_selectionTool);
            }
        }
        
        public void completed() {
            if (list != null) {
                list.clearSelection();
            }
            list = null;
            selectedObjects = null;
            _paletteDraw.setCategory(_tpcEdit);
            _paletteDraw.setTool(_selectionTool);
            refresh();
        }

        /**
         * With no selection it returns an empty Hawk object, and with one it returns a single host
         * or container object. With several it returns a group whose members sit at left-top
         * (0,0), (10,10), (20,20) and so on. aboutToAddGO then ungroups it, so each member is
         * added to the drawing on its own.
         */
        class PrototypeGO extends CanvasHawkGO {
            public GFGO copyForCreation() {
                if (selectedObjects == null || selectedObjects.length <= 0) {
                    return new CanvasHawkGO(); 
                }
                if (selectedObjects.length == 1) {
                    return createCanvasHawkGO((HawkDisplayObject)selectedObjects[0]);
                }

                GF2DPoint pt = new GF2DPoint(0.0f,0.0f);
                CanvasHawkHostGOList cgo = new CanvasHawkHostGOList(_drawingManager);
                for (int i = 0; i < selectedObjects.length; i++) {
                    CanvasHawkGO go = createCanvasHawkGO((HawkDisplayObject)selectedObjects[i]);
                    cgo.add(go);
                    go.translateLeftTop(pt);
                    pt = pt.add(10f,10f);
                }
                return cgo;
            }
        }
    }; 

    /**
     * Containers get a container object; every other display object is drawn as a host.
     */
    private CanvasHawkGO createCanvasHawkGO(HawkDisplayObject hdo) {
        if (hdo.isContainer()) {
            return new CanvasHawkContainerGO(hdo);
        }
        else {
            return new CanvasHawkHostGO(hdo);
        }
    }
    
    private class BitmapCreationTool extends DiagramCreationTool {
        String      imageName = null;
        ImageIcon   imageIcon = null;

        BitmapCreationTool(GFDefaultToolSelector defaultToolSelector) {
            super();
        }

        public void setBitmap(String imageName) {
            this.imageName = imageName;
            imageIcon = HawkDisplay.getDisplay().getImageIcon(imageName);
            setPrototype();
        }

        public ImageIcon getImageIcon() {
            return imageIcon;
        }

        public void setPrototype() {
            if (imageIcon == null) {
                setPrototype( new DiagramTextGO(imageName));
            }
            else {
                setPrototype( new DiagramImageGO(imageName, imageIcon.getImage()));
            }
        }    
    }
    
    /**
     * Used only to carry several new Hawk objects at once. ungroup takes the group off the drawing
     * manager and adds every child directly, and each add fires aboutToAddGO for that child. Every
     * child must be a Hawk graphic object.
     */
    private class CanvasHawkHostGOList extends DiagramCompositeGO {
        DiagramManager drawingManager;
        
        CanvasHawkHostGOList(DiagramManager manager){
            drawingManager = manager;
            setGroupMode(false);
        }

        public void ungroup(){
            drawingManager.remove(this);
            Object[] gos = getChildren().toArray();
            for (int i = 0; i < gos.length; i++) {
                CanvasHawkGO go = (CanvasHawkGO)gos[i];
                drawingManager.add(go);
            }
        }
        
    }

    private class DiagramToolCategory extends GFToolCategory {
        DiagramToolCategory(String imageName){
            super(imageName);
        }
    }
}
