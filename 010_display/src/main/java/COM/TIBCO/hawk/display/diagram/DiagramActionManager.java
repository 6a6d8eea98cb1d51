/*
 * Supplies the editing commands of a diagram canvas: cut, copy, paste, delete, grouping, z-order,
 * nudging, alignment, rotation, zoom, drawing tools, bitmap picking and grid settings. Each
 * command is a CommandAction subclass that this manager records in its own list and also registers
 * with the base manager, so the set can be enabled, disabled, added to or removed from the display
 * together. Most commands read the current selection from the shared DiagramManager, change the
 * graphic objects and then damage or redraw the view. Cut and copy fill a static clipboard array
 * that paste later rebuilds from each object's persisted form, and connectors are restored last so
 * they can be tied to the newly pasted objects. Grouping and ungrouping rebuild connectors whose
 * ends move into or out of a composite.
 */
package COM.TIBCO.hawk.display.diagram;

import COM.TIBCO.hawk.display.ClusterViewProxy;
import COM.TIBCO.hawk.display.ContainerComponent;
import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.HawkEventManager;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.ui.BaseActionManager;
import COM.TIBCO.hawk.display.ui.CommandAction;
import COM.TIBCO.hawk.display.ui.DialogControlPanel;
import COM.TIBCO.hawk.display.ui.ExtensionFileFilter;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GF2DGraphicObject;
import com.objectshare.gf.base.GF2DWorldViewTransform;
import com.objectshare.gf.base.GFCompositeGO;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFUnsortedGOArray;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.java.util.ArrayList;
import com.objectshare.java.util.Iterator;
import com.objectshare.java.util.List;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Besides owning the commands, it listens for "lock" and "unlock" action commands and forwards
 * them to the tool manager.
 */
public class DiagramActionManager extends BaseActionManager implements ActionListener {
	static final String CNAME = DiagramActionManager.class.getName();

    private transient DiagramManager _drawingManager;
    private transient DiagramToolManager _toolManager;
    private transient DiagramCanvas _drawingCanvas;
    private transient DiagramConstraint _DiagramConstraint;
    /**
     * Fetched once at construction; activateActions and deactivateActions add this manager's
     * commands to it or remove them from it.
     */
    private transient HawkDisplay _hawkDisplay = HawkDisplay.getDisplay();
    /**
     * Every command passed through newAction, in creation order; getActions, activateActions and
     * deactivateActions walk this list and nothing else.
     */
    private transient List _dragramActions;
    /**
     * Clipboard contents. It is static, so all instances share one clipboard; cut and copy set it,
     * while delete, clearEditingGOs and a paste that moved a host or container set it back to
     * null.
     */
    private static transient Object[] _editingGOs = null;
    private transient float _viewScale;
    /**
     * Restored copies made by the current paste, at the same index as their source in cuttingGOs;
     * rebuilt empty at the start of each paste.
     */
    private transient GFUnsortedGOArray pastingGOs;
    /**
     * Source objects handled by the current paste, nested composite children included; it and
     * pastingGOs are handed to each connector's persistence calls.
     */
    private transient GFUnsortedGOArray cuttingGOs;
 
    /**
     * The open grid dialog, or null; onOk on success and onCancel clear it, and onOk's error path
     * uses it to show the message and bring the dialog back.
     */
    private transient ModalDialog _dlg;

    /**
     * Command names passed to each CommandAction; ToolAction and BitmapAction hand their "Name"
     * value to the tool manager, so for those commands the string doubles as the tool or bitmap
     * key.
     */
    public static final String cutAction = "cut";
    public static final String pasteAction = "paste";
    public static final String copyAction = "copy";
    public static final String deleteAction = "delete";
    public static final String colorFillAction = "colorFill";
    public static final String colorLineAction = "colorLine";
    public static final String colorTextAction = "colorText";
    public static final String groupAction = "group";
    public static final String ungroupAction = "ungroup";
    public static final String bringToFrontAction = "bringToFront";
    public static final String sendToBackAction = "sendToBack";
    public static final String bringForwardAction = "bringForward";
    public static final String sendBackwordAction = "sendBackword";
    public static final String nudgeUpAction = "nudgeUp";
    public static final String nudgeDownAction = "nudgeDown";
    public static final String nudgeLeftAction = "nudgeLeft";
    public static final String nudgeRightAction = "nudgeRight";
    public static final String alignLeftAction = "alignLeft";
    public static final String alignCenterAction = "alignCenter";
    public static final String alignRightAction = "alignRight";
    public static final String alignTopAction = "alignTop";
    public static final String alignMiddleAction = "alignMiddle";
    public static final String alignBottomAction = "alignBottom";
    public static final String rotateClockwiseAction = "rotateClockwise";
    public static final String rotateAntiClockwiseAction = "rotateAntiClockwise";
    public static final String distributeHorzAction = "distributeHorz";
    public static final String distributeVertAction = "distributeVert";
    public static final String gridAction = "grid";
    public static final String selectAllAction = "selectAll";
    public static final String selectToggleAction = "selectToggle";
    public static final String textAction = "text";
    public static final String labelAction = "label";
    public static final String rectangleAction = "rectangle";
    public static final String roundedRectangleAction = "roundedRectangle";
    public static final String ellipseAction = "ellipse";
    public static final String lineAction = "line";
    public static final String polylineAction = "polyline";
    public static final String connectionAction = "connector";
    public static final String cloudAction = "cloud";
    public static final String workstationAction = "workstation";
    public static final String serverAction = "server";
    public static final String ntboxAction = "ntbox";
    public static final String hpboxAction = "hpbox";
    public static final String aixboxAction = "aixbox";
    public static final String minicomputerAction = "minicomputer";
    public static final String mainframeAction = "mainframe";
    public static final String appleboxAction = "applebox";
    public static final String sunboxAction = "sunbox";
    public static final String modemAction = "modem";
    public static final String routerAction = "router";
    public static final String switchAction = "switch";
    public static final String hubAction = "hub";
    public static final String muxAction = "multiplexer";
    public static final String bitmapAction = "bitmap";
    public static final String zoomInAction = "zoomIn";
    public static final String zoomOutAction = "zoomOut";
    public static final String zoom100pAction = "zoom100p";
    public static final String zoomFitAction = "zoomFit";
    
	/**
	 * Start directory of the bitmap chooser; it starts from the hawk.hawk_root system property and
	 * may be null, and after each accepted choice it holds the chosen directory for all instances.
	 */
	public static String _dirName = System.getProperty("hawk.hawk_root");
 
    /**
     * Default 10 by 10 grid spacing given to the DiagramConstraint built in the constructor.
     */
    protected static GF2DDimension gridSpacing = new GF2DDimension(10.0f, 10.0f);
 
    /**
     * Order matters: the canvas is built on the drawing manager, and the action list must exist
     * before createActions, because newAction appends to it.
     */
    public DiagramActionManager(DiagramToolManager tm) {
        super();
        _drawingManager = new DiagramManager(this);
        _drawingCanvas = new DiagramCanvas(_drawingManager);
        _DiagramConstraint = new DiagramConstraint(gridSpacing);
        _toolManager = tm;
        _viewScale = 1.0f;
        _dlg = null;
        _dragramActions = new ArrayList();
        createActions();
    }

    protected String getMenuBarKey() {
    	return "CanvasViewMenuBar";
    }
    
    public DiagramManager getDrawingManager() {
        return _drawingManager;
    }

    public DiagramCanvas getDrawingCanvas() {
        return _drawingCanvas;
    }

    public void setDiagramConstraint(DiagramConstraint c) {
        _DiagramConstraint = c;
    }

    public DiagramConstraint getDiagramConstraint() {
        return _DiagramConstraint;
    }

    /**
     * Empties the clipboard and disables paste; getAction can return null when no paste command is
     * registered, hence the check.
     */
    public void clearEditingGOs() {
        _editingGOs = null;
        CommandAction pa = getAction(pasteAction);
        if (pa != null) 
        	pa.setEnabled(false);
      
    }
    
    /**
     * True as soon as some element that is not a CanvasHawkGO is a DiagramCompositeGO; for example
     * [rectangle, composite] gives true, and an empty array gives false.
     */
    private boolean isComposite(Object[] gos) {
        boolean ret = false;
		for (int i = 0; i < gos.length; i++) {
			if (!(gos[i] instanceof CanvasHawkGO)) {
				if (gos[i] instanceof DiagramCompositeGO) {
					ret = true;
					break;
				}				
			}
          }
        return ret;
    }
    
    /**
     * Checks every child rather than stopping at the first match; through the GFGO overload it
     * reaches composites nested at any depth.
     */
    private boolean includesHostOrContainer(DiagramCompositeGO cgo) {
    	boolean include = false;
        Object[] gos = cgo.getChildren().toArray();
		for (int i = 0; i < gos.length; i++) {
			if (includesHostOrContainer((GFGO)gos[i]))
				include = true;
		}  
        return include;
    }
    
    /**
     * A CanvasHawkGO counts directly, a DiagramCompositeGO is searched recursively, and every
     * other object counts as false.
     */
    private boolean includesHostOrContainer(GFGO go) {
		if (go instanceof CanvasHawkGO) 
			return true;
		else if (go instanceof DiagramCompositeGO)
			return includesHostOrContainer((DiagramCompositeGO)go);
	    return false;
    }
    
    /**
     * Pastes every object in gos, with connectors deferred until the end. Returns true when any
     * non-connector handled was a host or container that was moved rather than copied.
     */
    private boolean pastingCutGOs(Object[] gos, DiagramCompositeGO inComposite) {
		Object[] cops = gos;
    	boolean beDisabled = false;
    	boolean isConnector = false;
    	Vector connections = new Vector();
        // Non-connectors are pasted in order at once, while connectors wait, so the objects they
        // link are already recorded in cuttingGOs and pastingGOs when they are restored.
        for (int i = 0; i < cops.length; i++) {
        	if (cops[i] instanceof DiagramConnectorGO) {
        		connections.addElement(cops[i]);
        	}
        	else
        		beDisabled |= checkPastingHostOrContainer((CanvasPersistanceObject)cops[i], inComposite);
        }
        
        // connectors are restored after the objects they link, at top level only
        if (inComposite == null) {
	        Enumeration e = connections.elements();
	        while(e.hasMoreElements()) {
				DiagramConnectorGO connection = (DiagramConnectorGO)e.nextElement();
				// The connector is first turned into its persisted form using the originals, then
				// restored against the pasted copies, then added to the drawing.
				connection = (DiagramConnectorGO)connection.getPersistanceObject(cuttingGOs.elements());
				connection = (DiagramConnectorGO)connection.restorePersistanceObject(_toolManager.getClusterViewFrame(), pastingGOs.elements());
				_drawingManager.add(connection);
	        }
        }
        	
        return beDisabled;
    }


	/**
	 * Restores a fresh graphic object from goToPaste's persisted form and places it, returning
	 * true when goToPaste is, or contains, a host or container that was moved to this view's
	 * cluster instead of duplicated. If the restore yields null it returns false at once and
	 * records nothing in the paste lists.
	 */
	public boolean checkPastingHostOrContainer(CanvasPersistanceObject goToPaste, DiagramCompositeGO inComposite) {
		boolean beDisabled = false;
	    CanvasPersistanceObject cpo = goToPaste;
    	
		ClusterViewProxy hnc = _toolManager.getClusterViewFrame();
		cpo = cpo.getPersistanceObject();
		// Restored against the current cluster view frame, which also supplies the destination
		// cluster name below.
		GF2DGraphicObject goToAdd = (GF2DGraphicObject)cpo.restorePersistanceObject(hnc);
		if (goToAdd == null)
			return beDisabled;

		if (goToPaste instanceof CanvasHawkHostGO) {
			HawkHostNode hhn = (HawkHostNode)((CanvasHawkHostGO)goToPaste).getHawkDisplayObject();
			HawkEventManager hem = hnc.getHawkEventManager();
			// The destination container is found by the current view's cluster name, and the
			// source container by the host's own cluster name; moveHost then moves the host
			// between them.
			DefaultMutableTreeNode tnTo = HawkEventManager.locateContainer(hnc.getClusterName()); 
			DefaultMutableTreeNode tnFrom = HawkEventManager.locateContainer(hhn.getClusterName());
			hem.moveHost(hhn, tnFrom, tnTo);
			beDisabled = true;
		}
		else if (goToPaste instanceof CanvasHawkContainerGO) {
			ContainerComponent cc = (ContainerComponent)((CanvasHawkContainerGO)goToPaste).getHawkDisplayObject();
			HawkEventManager hem = cc.getHawkEventManager();
			String ccTo = hnc.getClusterName();
			String ccFrom = cc.getClusterName();
			hem.moveContainer(ccFrom, ccTo);
			beDisabled = true;			
		}
		else if (goToPaste instanceof DiagramCompositeGO) {
			DiagramCompositeGO cgo = (DiagramCompositeGO)goToPaste;
			// Children are pasted with this composite as inComposite, so they are recorded in the
			// paste lists but not added to the drawing on their own; a composite holding a host
			// therefore returns true.
			beDisabled = pastingCutGOs(cgo.getChildren().toArray(), cgo);
		}
		
		// Shifts the copy by 5 on each axis from where the restore placed it, e.g. from (100, 100)
		// to (105, 105).
		goToAdd.translate(5.0f, 5.0f);
		
		// Only top-level objects go onto the drawing; nested children come in as part of their
		// restored composite.
		if (inComposite == null) {
		    _drawingManager.add(goToAdd);

		}
		
		// Recorded even for nested children, so a top-level connector pasted later can reach
		// endpoints inside composites.
		cuttingGOs.addLast(goToPaste);
	    pastingGOs.addLast(goToAdd);

	    return beDisabled;
	}
 
	/**
	 * An empty selection disables the commands and a non-empty one enables them; neither call adds
	 * commands to the display or removes them, and each command's updateState still applies its
	 * own rules.
	 */
	public void updateActionState() {
    	if(_drawingManager.getSelectedGOs().isEmpty())
    		deactivateActions(false);
    	else
    		activateActions(false);
    }
    
    protected void createActions() {
        newAction(new CutAction());
        newAction(new CopyAction());
        newAction(new PasteAction());
        newAction(new DeleteAction());
        newAction(new SelectAllAction());
        newAction(new GridAction());
        newAction(new GroupAction());
        newAction(new UngroupAction());
        newAction(new ToolAction(textAction));
        newAction(new ToolAction(labelAction));
        newAction(new ToolAction(rectangleAction));
        newAction(new ToolAction(roundedRectangleAction));
        newAction(new ToolAction(lineAction));
        newAction(new ToolAction(polylineAction));
        newAction(new ToolAction(connectionAction));
        newAction(new ToolAction(ellipseAction));
        newAction(new BringToFrontAction());
        newAction(new SendToBackAction());
        newAction(new BringForwardAction());
        newAction(new SendBackwardAction());
        newAction(new NudgeUpAction());
        newAction(new NudgeDownAction());
        newAction(new NudgeLeftAction());
        newAction(new NudgeRightAction());
        newAction(new AlignLeftAction());
        newAction(new AlignCenterAction());
        newAction(new AlignRightAction());
        newAction(new AlighTopAction());
        newAction(new AlignMiddleAction());
        newAction(new AlignBottomAction());
        newAction(new RotateClockwiseAction());
        newAction(new RotateAntiClockwiseAction());
        newAction(new DistributeHorzAction());
        newAction(new DistributeVertAction());
        newAction(new ZoomInAction());
        newAction(new ZoomOutAction());
        newAction(new Zoom100pAction());
        newAction(new ZoomFitAction());
        newAction(new BitmapAction(cloudAction));
        newAction(new BitmapAction(workstationAction));
        newAction(new BitmapAction(serverAction));
        newAction(new BitmapAction(ntboxAction));
        newAction(new BitmapAction(hpboxAction));
        newAction(new BitmapAction(aixboxAction));
        newAction(new BitmapAction(minicomputerAction));
        newAction(new BitmapAction(mainframeAction));
        newAction(new BitmapAction(appleboxAction));
        newAction(new BitmapAction(sunboxAction));
        newAction(new BitmapAction(modemAction));
        newAction(new BitmapAction(switchAction));
        newAction(new BitmapAction(hubAction));
        newAction(new BitmapAction(muxAction));
        newAction(new BitmapAction(routerAction));
        newAction(new BitmapFromFileAction());
        newAction(new ViewAction("iconview"));
        newAction(new ViewAction("detailview"));
        newAction(new ViewAction("diagramview"));
    }
   
    /**
     * Keeping a local list as well lets this manager switch only its own commands on and off, not
     * everything the base manager holds.
     */
    public void newAction(CommandAction a) {
    	_dragramActions.add(a);
    	super.newAction(a);
    }
    
	public Object[] getActions() {
		return _dragramActions.toArray();
	}


  	/**
  	 * With addActions true each command is also added to the display; updateState(true) lets each
  	 * command apply its own rule, and PasteAction, for one, ignores the argument and looks only at
  	 * the clipboard.
  	 */
  	public void activateActions(boolean addActions) {
    	for (int i = 0; i < _dragramActions.size(); i++) {
    		CommandAction ca = (CommandAction)_dragramActions.get(i);
    		if (addActions)
    			_hawkDisplay.addAction(ca);
    		ca.updateState(true);
    	}
    }
 
  	/**
  	 * With a tool manager present, only commands whose isAllowDisabled returns true are disabled,
  	 * and without one every command is disabled; removal from the display follows removeActions
  	 * alone.
  	 */
  	public void deactivateActions(boolean removeActions) {
    	for (int i = 0; i < _dragramActions.size(); i++) {
    		CommandAction ca = (CommandAction)_dragramActions.get(i);
			if (_toolManager == null || ca.isAllowDisabled())
				ca.updateState(false);
			if (removeActions)
    			_hawkDisplay.removeAction(ca);
   		}

    }

 	/**
 	 * Shows a modal open dialog limited to files, with a gif filter, starting in _dirName. On
 	 * approval it remembers the chosen directory and returns the absolute path; on cancel or when
 	 * no file is chosen it returns null.
 	 */
 	public String getBitmapFileName() {
  		ExtensionFileFilter eff = new ExtensionFileFilter(new String[] {"gif"}, "Select Bitmap");
		JFileChooser fc = new JFileChooser();
		fc.setDialogType(JFileChooser.OPEN_DIALOG);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setBackground(Color.lightGray);
		fc.setSelectedFile(new File ("*.gif"));
		if (_dirName != null) {
			fc.setCurrentDirectory(new File(_dirName));
		}
		fc.addChoosableFileFilter(eff);
		fc.setFileFilter(eff);
		int retVal = fc.showDialog(new Frame(), "Open");
		if (retVal == JFileChooser.APPROVE_OPTION) {
			File f = fc.getSelectedFile();
			if (f != null && !f.getName().equals("nullnull")) {
				_dirName = fc.getCurrentDirectory().getAbsolutePath();
 				return f.getAbsolutePath();
			}
		}
		return null;
 	}

 	
	/**
	 * Only "lock" and "unlock" do anything; every other command is ignored.
	 */
	public void actionPerformed(ActionEvent event) {
String cmd = event.getActionCommand();   
		if (cmd.equals("lock")) {
			_toolManager.setLock(true);       
		}
		else if (cmd.equals("unlock")) {
			_toolManager.setLock(false);       
		}
 	}

    /**
     * Cut puts the selection on the clipboard and removes it from the drawing; unlike copy it does
     * not refuse hosts or containers, and paste later moves those instead of copying them.
     */
    protected class CutAction extends MultipleObjectsInGroupAction {
        CutAction() {
            super(cutAction);
        }

        public void doAction(Object[] gos) {
            _editingGOs = gos;
            _drawingManager.removeAll(gos);
            _drawingManager.redraw();
        }
    }

    /**
     * Copy leaves the clipboard unchanged when any selected object is, or contains, a host or
     * container.
     */
    protected class CopyAction extends MultipleObjectsInGroupAction {
        CopyAction() {
            super(copyAction);
        }

        public void doAction(Object[] gos) {
           	for (int i = 0; i < gos.length; i++) {
            	if (includesHostOrContainer((GFGO)gos[i])) {
             		return;
            	}
           }
            _editingGOs = gos;
        }
        
        /**
         * Disables copy under the same host or container test that doAction uses; otherwise it
         * falls back to the enabled-when-selected rule.
         */
        public void updateState(boolean enabled) {
            Object[] gos = _drawingManager.getSelectedGOs().toArray();
           	for (int i = 0; i < gos.length; i++) {
            	if (includesHostOrContainer((GFGO)gos[i])) {
            		setEnabled(false);
            		return;
            	}
            }
           	super.updateState(enabled);
        }        
    }

    protected class PasteAction extends CommandAction {
        PasteAction() {
            super(pasteAction);
        }

        /**
         * The paste lists are rebuilt each time. When the paste moved a host or container, the
         * clipboard is emptied and paste disabled, because the source has been moved; otherwise
         * the clipboard stays set and can be pasted again.
         */
        public void actionPerformed(ActionEvent e) {
            if (_editingGOs == null  )
                return;
            cuttingGOs = new GFUnsortedGOArray();
            pastingGOs = new GFUnsortedGOArray();
           	if (pastingCutGOs(_editingGOs, null)) {
           		_editingGOs = null;
           		setEnabled(false);
           	}
             _drawingManager.redraw();
        }

       /**
        * Ignores the enabled argument: paste is enabled exactly when the clipboard holds at least
        * one object.
        */
       public void updateState(boolean enabled) {
            if (_editingGOs != null && _editingGOs.length > 0)
                setEnabled(true);
            else
                setEnabled(false);
        }
        
        public boolean isAllowDisabled() {
        	return true;
        }

    }

    protected class DeleteAction extends MultipleObjectsInGroupAction {
        DeleteAction() {
            super(deleteAction);
        }

        /**
         * Deleting also empties the clipboard.
         */
        public void doAction(Object[] gos) {
            _editingGOs = null;
            _drawingManager.removeAll(gos);
        }
    }

	protected class ViewAction extends CommandAction {
		ViewAction(String actionName) {
			super(actionName);
		}

		/**
		 * Picks the cluster view's display mode from the action command; commands other than
		 * iconview and diagramview change nothing.
		 */
		public void actionPerformed(ActionEvent event) {
			ClusterViewProxy cvf = _toolManager.getClusterViewFrame();  
			String cmd = event.getActionCommand();
			if (cmd.equals("iconview")) {
				cvf.setDisplayMode(ClusterViewProxy.DISPLAY_ICON);
			}
			else if (cmd.equals("diagramview")) {
				cvf.setDisplayMode(ClusterViewProxy.DISPLAY_DIAGRAM);
			}
		}
	}


    protected class ToolAction extends CommandAction {
        public ToolAction(String actionName) {
            super(actionName);
        }

        /**
         * The command's own "Name" value selects the drawing tool; nothing happens without a tool
         * manager.
         */
        public void actionPerformed(ActionEvent e) {
            if (_toolManager != null)
                _toolManager.setTool((String)getValue("Name"));
        }
    }

 	/**
 	 * For each connector, an end whose object lies inside the composite is moved onto the
 	 * composite itself, with its connection point set to the old end's center minus the
 	 * composite's center. For example, an end centered at (120, 80) in a composite centered at
 	 * (100, 100) gets the offset (20, -20), so the line still meets the same spot. The connector
 	 * is then rebuilt from its persisted form, added and sent to the back.
 	 */
 	protected void reconnectToCompositeGO(DiagramConnectorGO[] connectors, GFCompositeGO dcGO) {
		for (int i = 0; i < connectors.length; i++) {
			DiagramConnectorGO c = connectors[i];
            if (dcGO.isContainerFor(c.getSourceGO())) {
                GF2DPoint offset = c.getSourceGO().displayCenter().subtract(dcGO.displayCenter());
                c.setSourceConnectionPoint(offset);
                c.setSourceGO(dcGO);
            }
            if (dcGO.isContainerFor(c.getTargetGO())) {
                GF2DPoint offset = c.getTargetGO().displayCenter().subtract(dcGO.displayCenter());
                c.setTargetConnectionPoint(offset);
                c.setTargetGO(dcGO);
            }
			
            DiagramConnectorGO connection = (DiagramConnectorGO)c.getPersistanceObject();
			connection = (DiagramConnectorGO)connection.restorePersistanceObject(_toolManager.getClusterViewFrame());
            _drawingManager.add(connection);
            connection.sendToBack();
		}
 	}
 	
	/**
	 * Handles connectors left on the drawing, for example unselected ones, that touch the new
	 * composite: those whose two ends are both set and that have at least one end inside are
	 * removed and rebuilt through reconnectToCompositeGO.
	 */
	protected void reconnectMissSelectedConnectionGO(GFCompositeGO dcGO) {
		Object[] gos = _drawingManager.getChildren().toArray();

		Vector v = new Vector();
        for (int i = 0; i < gos.length; i++) {
             if (gos[i] instanceof DiagramConnectorGO) {
            	 DiagramConnectorGO c = (DiagramConnectorGO)gos[i];
            	 if (c.getSourceGO() != null && c.getTargetGO() != null) {
					if (dcGO.isContainerFor(c.getSourceGO()) || dcGO.isContainerFor(c.getTargetGO())) {
						v.addElement(c);
						_drawingManager.remove(c);
					}
            	}
           }
         }

		DiagramConnectorGO[] connectors = new DiagramConnectorGO[v.size()];
		v.copyInto(connectors);
		reconnectToCompositeGO(connectors, dcGO);	
	}

    /**
     * Among the objects that were selected before grouping, connectors with at least one end
     * outside the composite are taken out of it and returned, so only connectors with both ends
     * inside stay in the group. Selecting A, B and a connector from A to an unselected C returns
     * that connector.
     */
    protected DiagramConnectorGO[] removeDanglingConnectionGO(Object[] gos, GFCompositeGO cgo) {
	
		Vector v = new Vector();
        for (int i = 0; i < gos.length; i++) {
             if (gos[i] instanceof DiagramConnectorGO) {
            		 DiagramConnectorGO c = (DiagramConnectorGO)gos[i];
            		 c.getSourceGO();
            		 c.getTargetGO();
                     if (!cgo.isContainerFor(c.getSourceGO()) || !cgo.isContainerFor(c.getTargetGO())) {
                      	v.addElement(c);
                    	cgo.remove(c);
                    }
            }
          }
		DiagramConnectorGO[] connectors = new DiagramConnectorGO[v.size()];
		v.copyInto(connectors);
		return connectors;

    }

    /**
     * For each connector with an end on the composite being ungrouped, finds the first child whose
     * display box contains that end point and reattaches the end there with a zero
     * connection-point offset. If no child contains the point, that end is left unchanged. Changed
     * connectors are removed from the drawing and added to v, so the caller can rebuild them.
     */
    protected void fillUngroupConnectionGO(Object[] gos, GFCompositeGO ucGo, Vector v) {
        for (int i = 0; i < gos.length; i++) {
            if (gos[i] instanceof DiagramConnectorGO) {
            	boolean neenToBeReconnect = false;
                DiagramConnectorGO c = (DiagramConnectorGO)gos[i];
                if (ucGo.includes(c.getSourceGO())) {
                    GFGO goAtPoint = null;
                    GFGO go;
                  Iterator j = ucGo.getChildren().iterator();
                  while (goAtPoint == null && j.hasNext()) {
                      go = (GFGO)j.next();
                      // The composite itself is skipped as a candidate, so the end lands on one of
                      // its children.
                      if (go.displayBox().inside(c.getStartPoint()) && go != ucGo)
                          goAtPoint = go;
                  }
                  if (goAtPoint != null) {
                      c.setSourceConnectionPoint(new GF2DPoint(0.0f, 0.0f));
                      c.setSourceGO(goAtPoint);
                      neenToBeReconnect = true;
                  }
                }
                if (ucGo.includes(c.getTargetGO())) {
                    GFGO goAtPoint = null;
                    GFGO go;
                  Iterator j = ucGo.getChildren().iterator();
                  while (goAtPoint == null && j.hasNext()) {
                      go = (GFGO)j.next();
                      if (go.displayBox().inside(c.getEndPoint()) && go != ucGo)
                          goAtPoint = go;
                  }
                  if (goAtPoint != null) {
                      c.setTargetConnectionPoint(new GF2DPoint(0.0f, 0.0f));
                      c.setTargetGO(goAtPoint);
                      neenToBeReconnect = true;
                  }
                }
                if (neenToBeReconnect) {
                	v.addElement(c);
                	_drawingManager.remove(c);
                }
            }
          }
  
    }

    protected class GroupAction extends CommandAction {
        GroupAction() {
            super(groupAction);
        }

        /**
         * Grouping is flagged on the tool manager for the whole operation, and the selection is
         * copied before groupSelection replaces it. Dangling connectors leave the group first, the
         * plain composite is then swapped for a DiagramCompositeGO, and only after that are the
         * selected and then the unselected outside connectors attached to it.
         */
        public void actionPerformed(ActionEvent e) {
        	_toolManager.setGrouping(true);
            Object[] gos = _drawingManager.getSelectedGOs().toArray();
            GFCompositeGO cgo = _drawingManager.groupSelection();
            if (cgo == null)
            	return;
            
            DiagramConnectorGO[] connectors = removeDanglingConnectionGO(gos, cgo);
         
        	// The plain composite from groupSelection is replaced by a DiagramCompositeGO built
        	// from it; the tool manager listens to it when present.
        	_drawingManager.remove(cgo);
            DiagramCompositeGO dcGO = new DiagramCompositeGO(cgo);
            if (_toolManager != null)
            	dcGO.addCompositeListener(_toolManager);

            _drawingManager.add(dcGO);
            
            reconnectToCompositeGO(connectors, dcGO);
            reconnectMissSelectedConnectionGO(dcGO);

            _drawingManager.redraw();
            _drawingManager.select(dcGO);
            _toolManager.setGrouping(false);
        }
        
        /**
         * Grouping needs at least two selected objects.
         */
        public void updateState(boolean enabled) {
            Object[] gos = _drawingManager.getSelectedGOs().toArray();
            if (gos == null || gos.length <= 1 )
                setEnabled(false);
            else
                setEnabled(enabled);
        }

        
       public boolean isAllowDisabled() {
        	return true;
        }
        
   }

    protected class UngroupAction extends CommandAction {
        UngroupAction() {
            super(ungroupAction);
        }

        public void actionPerformed(ActionEvent e) {
        	_toolManager.setGrouping(true);
        	Vector vMissConnectors = new Vector();
        	Iterator i;
            GFGO go;
            
            // The drawing's children are copied before any ungroup, so connectors are reattached
            // while each composite still holds its children, which ucGo.includes and the box
            // search depend on.
            Object[] children = _drawingManager.getChildren().toArray();
            i = _drawingManager.getSelectedGOs().iterator();
             while (i.hasNext()) {
                go = (GFGO)i.next();
                if (go instanceof GFCompositeGO) {
                	GFCompositeGO cgo = (GFCompositeGO)go;
                	fillUngroupConnectionGO(children, cgo, vMissConnectors);
                    _drawingManager.ungroup(go);
                }
            }
             
        	DiagramConnectorGO[] connectors = new DiagramConnectorGO[vMissConnectors.size()];
        	vMissConnectors.copyInto(connectors);
        	// Each reattached connector is rebuilt from its persisted form, added back and sent to
        	// the back, in the same way as after grouping.
        	for (int k = 0; k < connectors.length; k++) {
        		DiagramConnectorGO c = connectors[k];
        		DiagramConnectorGO connection = (DiagramConnectorGO)c.getPersistanceObject();
    			connection = (DiagramConnectorGO)connection.restorePersistanceObject(_toolManager.getClusterViewFrame());
    			_drawingManager.add(connection);
    			connection.sendToBack();
        	 }
             _drawingManager.redraw();
             _toolManager.setGrouping(false);
         }
        
         public void updateState(boolean enabled) {
            Object[] gos = _drawingManager.getSelectedGOs().toArray();
            if (gos == null || gos.length <= 0)
                setEnabled(false);
            else if (isComposite(gos))
                setEnabled(enabled);
        }
        
         public boolean isAllowDisabled() {
         	return true;
         }
         
     }

    protected class SelectAllAction extends CommandAction {
        SelectAllAction() {
            super(selectAllAction);
        }

        public void actionPerformed(ActionEvent e) {
            // Selects every child of the drawing.
            _drawingManager.selectAll(_drawingManager.getChildren());
        }
    }

    protected class GridAction extends CommandAction {
        GridAction() {
            super(gridAction);
        }

        /**
         * Opens the grid dialog, centered at 325 by 200; the same panel is passed as both the
         * content and the listener that gets onOk and onCancel.
         */
        public void actionPerformed(ActionEvent e) {
            DiagramGridPanel menuItemDetail = new DiagramGridPanel();
            _dlg = new ModalDialog("Grid Properties", menuItemDetail, menuItemDetail, true, true, false);
            _dlg.center(325, 200);
            _dlg.activate();
       }
    }

    protected class BringToFrontAction extends SingleObjectAction {
        BringToFrontAction() {
            super(bringToFrontAction);
        }

        /**
         * SingleObjectAction supplies the object, the last element of the z-ordered selection.
         */
        public void doAction(GF2DGO go) {
            _drawingManager.bringToFront(go);
        }
    }

    protected class SendToBackAction extends SingleObjectAction {
        SendToBackAction() {
            super(sendToBackAction);
        }

        public void doAction(GF2DGO go) {
            _drawingManager.sendToBack(go);
        }
    }

    protected class BringForwardAction extends SingleObjectAction {
        BringForwardAction() {
            super(bringForwardAction);
        }

        public void doAction(GF2DGO go) {
            _drawingManager.bringForward(go);
        }
    }

    protected class SendBackwardAction extends SingleObjectAction {
        SendBackwardAction() {
            super(sendBackwordAction);
        }

        public void doAction(GF2DGO go) {
            _drawingManager.sendBackward(go);
        }
    }

    /**
     * Snap-to-grid is switched off around the move, so the one-unit step is not subject to the
     * grid constraint, and the previous setting is restored afterwards.
     */
    protected abstract class NudgeAction extends MultipleObjectsAction {
        NudgeAction(String actionName) {
            super(actionName);
        }

        /**
         * Every nudge repaints at once; MultipleObjectsAction calls this once per selected object,
         * so each object is nudged by the same offset.
         */
        public void nudge(GF2DGO go, int x, int y) {
            boolean bConstrain = _DiagramConstraint.getConstrainTranslation();
            _DiagramConstraint.setConstrainTranslation(false);
            go.translate(x, y);
            _drawingManager.damageViewPort();
            _drawingManager.redraw();
            _DiagramConstraint.setConstrainTranslation(bConstrain);
        }
    }

    protected class NudgeUpAction extends NudgeAction {
        NudgeUpAction() {
            super(nudgeUpAction);
        }

        /**
         * A negative y moves up, matching NudgeDownAction's positive y.
         */
        public void doAction(GF2DGO go) {
            nudge(go, 0, -1);
        }
    }

    protected class NudgeDownAction extends NudgeAction {
        NudgeDownAction() {
            super(nudgeDownAction);
            }

        public void doAction(GF2DGO go) {
            nudge(go, 0, 1);
        }
    }

    protected class NudgeLeftAction extends NudgeAction {
        NudgeLeftAction() {
            super(nudgeLeftAction);
        }

        public void doAction(GF2DGO go) {
            nudge(go, -1, 0);
        }
    }

    protected class NudgeRightAction extends NudgeAction {
        NudgeRightAction() {
            super(nudgeRightAction);
        }

        public void doAction(GF2DGO go) {
            nudge(go, 1, 0);
        }
    }

    protected class RotateClockwiseAction extends SingleObjectAction {
        RotateClockwiseAction() {
            super(rotateClockwiseAction);
       }

        public void doAction(GF2DGO go) {
            GF2DGraphicObject goObject = (GF2DGraphicObject) go;
            // Turns the object by 0.5 about its own display center; RotateAntiClockwiseAction uses
            // -0.5.
            goObject.rotate(0.5f, goObject.displayCenter());
        }
    }

    protected class RotateAntiClockwiseAction extends SingleObjectAction {
        RotateAntiClockwiseAction() {
            super(rotateAntiClockwiseAction);
        }

        public void doAction(GF2DGO go) {
            GF2DGraphicObject goObject = (GF2DGraphicObject) go;
            goObject.rotate(-0.5f, goObject.displayCenter());        }
    }

    /**
     * Edges and center come from selectionDisplayBox, which MultipleObjectsAction captures before
     * any object moves, so every object lines up with the original selection box and not with one
     * already moved.
     */
    protected abstract class AlignAction extends MultipleObjectsAction {
        AlignAction(String actionName) {
            super(actionName);
        }

        float top() {
            return this.selectionDisplayBox.top();
        }
        float bottom() {
            return this.selectionDisplayBox.bottom();
       }
        float left() {
            return this.selectionDisplayBox.left();
        }
        float right() {
            return this.selectionDisplayBox.right();
        }
        GF2DPoint center() {
            return this.selectionDisplayBox.center();
        }

        /**
         * Alignment needs at least two selected objects.
         */
        public void updateState(boolean enabled) {
        	Object[] gos = _drawingManager.getSelectedGOs().toArray();
            if (gos != null && gos.length < 2)
                setEnabled(false);
            else
    		setEnabled(enabled);
        }
    }

    protected class AlignLeftAction extends AlignAction {
        AlignLeftAction() {
            super(alignLeftAction);
        }
        public void doAction(GF2DGO go) {
            // Moves horizontally by the gap between left edges; with the box's left edge at 50 and
            // the object's at 80 the shift is -30.
            go.translate(this.left()-go.displayLeft(), 0f);
        }
    }

    protected class AlignCenterAction extends AlignAction {
        AlignCenterAction() {
            super(alignCenterAction);
        }

        public void doAction(GF2DGO go) {
            // Keeps the object's y center and moves its x center to the box's center x.
            go.translateCenter(this.center().x, go.displayCenter().y);
        }
    }

    protected class AlignRightAction extends AlignAction {
        AlignRightAction() {
            super(alignRightAction);
        }

        public void doAction(GF2DGO go) {
            // Moves horizontally so the object's right edge meets the box's right edge.
            go.translate(this.right()-go.displayRight(), 0.0f);
        }
    }

    protected class AlighTopAction extends AlignAction {
        AlighTopAction() {
            super(alignTopAction);
        }

        public void doAction(GF2DGO go) {
            // Moves vertically so the object's top edge meets the box's top edge.
            go.translate(0.0f, this.top()-go.displayTop());
        }
    }

    protected class AlignMiddleAction extends AlignAction {
        AlignMiddleAction() {
            super(alignMiddleAction);
        }

        public void doAction(GF2DGO go) {
            // Keeps the object's x center and moves its y center to the box's center y.
            go.translateCenter(go.displayCenter().x, this.center().y);
        }
    }

    protected class AlignBottomAction extends AlignAction {
        AlignBottomAction() {
            super(alignBottomAction);
        }

        public void doAction(GF2DGO go) {
            // With the box's bottom edge at 200 and the object's at 170, the object moves by 30.
            go.translate(0.0f, this.bottom()-go.displayBottom());
       }
    }

    protected class DistributeHorzAction extends AlignAction {
        DistributeHorzAction() {
            super(distributeHorzAction);
        }

        public void doAction(GF2DGO go) {
            go.translate(0.0f, 0.0f);
        }
    }

    protected class DistributeVertAction extends AlignAction {
        DistributeVertAction() {
            super(distributeVertAction);
        }

        public void doAction(GF2DGO go) {
            go.translate(0.0f, 0.0f);
        }
    }

    protected abstract class SingleObjectAction extends CommandAction {
        SingleObjectAction(String actionName) {
            super(actionName);
        }

        /**
         * Acts only on the last element of the z-ordered selection, and does nothing when nothing
         * is selected.
         */
        public void actionPerformed(ActionEvent e) {
            Object[] gos = _drawingManager.getZOrderedSelectedGOs().toArray();
            if (gos != null && gos.length > 0) {
                int i = gos.length;
                i--;
                doAction((GF2DGO)gos[i]);
                _drawingManager.damageViewPort();
                _drawingManager.redraw();
            }
        }

        public abstract void doAction(GF2DGO go);

       public boolean isAllowDisabled() {
        	return true;
        }

        
    }

    /**
     * Hands the whole selection to doAction in one call, for commands that treat it as a set, such
     * as the clipboard.
     */
    protected abstract class MultipleObjectsInGroupAction extends CommandAction {
        MultipleObjectsInGroupAction(String actionName) {
            super(actionName);
        }

        /**
         * The view is damaged and redrawn even when the selection is empty.
         */
        public void actionPerformed(ActionEvent e) {
            Object[] gos = _drawingManager.getSelectedGOs().toArray();
            if (gos != null && gos.length > 0) {
                doAction(gos);
           }
            _drawingManager.damageViewPort();
            _drawingManager.redraw();
        }

        public void updateState(boolean enabled) {
            Object[] gos = _drawingManager.getSelectedGOs().toArray();
            if (gos != null && gos.length > 0) {
                setEnabled(enabled);
            }
            else
                setEnabled(false); 
        }

        public abstract void doAction(Object[] gos);

        public boolean isAllowDisabled() {
        	return true;
        }

     }

    /**
     * Calls doAction once per selected object, after recording the selection box for subclasses
     * that align to it.
     */
    protected abstract class MultipleObjectsAction extends CommandAction {
        protected GF2DRectangle selectionDisplayBox;
    
        MultipleObjectsAction(String actionName) {
            super(actionName);
        }

        public void actionPerformed(ActionEvent e) {
            // The box is taken before any doAction call, so it reflects the selection as it was.
            selectionDisplayBox = _drawingManager.getSelectionDisplayBox();
            Object[] gos = _drawingManager.getSelectedGOs().toArray();
            if (gos != null && gos.length > 0) {
                _drawingManager.getSelectionDisplayBox();
               for (int i = 0; i < gos.length; i++)
                    doAction((GF2DGO)gos[i]);
                _drawingManager.damageViewPort();
                _drawingManager.redraw();
            }
        }

        public void updateState(boolean enabled) {
            Object[] gos = _drawingManager.getSelectedGOs().toArray();
            if (gos != null && gos.length > 0) {
                setEnabled(enabled);
            }
            else
                setEnabled(false); 
        }


        public abstract void doAction(GF2DGO go);

        public boolean isAllowDisabled() {
        	return true;
        }


     }


    protected abstract class ZoomAction extends CommandAction {
        ZoomAction(String actionName) { 
            super(actionName);
        }

        public abstract void zoom();

        public void actionPerformed(ActionEvent e) {
            zoom();
        }

        /**
         * Multiplies the current x scale by the factor and applies it to both axes around the
         * world port's center. Starting at 1.0, zooming in twice gives 1.25, then 1.5625, and
         * zooming out from 1.25 gives 0.9375, so one step in and one step out does not return to
         * the start.
         */
        public void zoom(float scale) {
            if (_toolManager == null || _drawingManager == null) {
                return;
            }
            float viewScale = _drawingManager.getWorld2ViewXScale() * scale; 
            _drawingManager.setWorld2ViewCentered(_drawingManager.getWorldPort().center(), viewScale, viewScale);
            _drawingManager.redraw();
        }

        /**
         * Sets a fixed 1600 by 1280 world port, makes the current selection box the view port, and
         * then sets scale 1 at the world port's top-left corner.
         */
        public void zoomToFit() {
            if (_toolManager == null || _drawingManager == null) {
                return;
            }
            GF2DRectangle selectionDisplayBox = _drawingManager.getSelectionDisplayBox();
            GF2DWorldViewTransform transform = _drawingManager.getWorldViewTransform();
            GF2DRectangle worldPort = new GF2DRectangle(0.0f, 0.0f, 1600.0f, 1280.0f);
            transform.setWorldPort(worldPort);
            transform.setViewPort(selectionDisplayBox.toRectangle());
            _drawingManager.setWorld2ViewScale(_drawingManager.getWorldPort().leftTop(), 1.0f, 1.0f);
            _drawingManager.redraw();
        }

        /**
         * Same fixed 1600 by 1280 world port, but the view port is the same rectangle, giving a
         * one-to-one mapping.
         */
        public void zoomTo100p() {
            if (_toolManager == null || _drawingManager == null) {
                return;
            }
            GF2DWorldViewTransform transform = _drawingManager.getWorldViewTransform();
            GF2DRectangle worldPort = new GF2DRectangle(0.0f, 0.0f, 1600.0f, 1280.0f);
            transform.setWorldPort(worldPort);
            transform.setViewPort(worldPort.toRectangle());
           _drawingManager.setWorld2ViewScale(_drawingManager.getWorldPort().leftTop(), 1.0f, 1.0f);
           _drawingManager.redraw();
       }

    }

    protected class ZoomInAction extends ZoomAction {
        ZoomInAction() {
            super(zoomInAction);
        }

        public void zoom() {
            zoom(1.25f);
        }
     }

    protected class ZoomOutAction extends ZoomAction {
        ZoomOutAction() {
            super(zoomOutAction);
        }

       public void zoom() {
            zoom(0.75f);
        }
    }

    protected class Zoom100pAction extends ZoomAction {
        Zoom100pAction() {
            super(zoom100pAction);
        }

        public void zoom() {
            zoomTo100p();
        }
    }

    protected class ZoomFitAction extends ZoomAction {
        ZoomFitAction() {
            super(zoomFitAction);
        }

        public void zoom() {
            zoomToFit();
        }
    }

    protected class BitmapAction extends CommandAction {
        BitmapAction(String actionName) {
            super(actionName);
        }

        /**
         * The command's own "Name" value, such as "router", is passed to the tool manager as the
         * bitmap to place.
         */
        public void actionPerformed(ActionEvent e) {
            if (_toolManager != null)
                _toolManager.setBitmap((String)getValue("Name"));
        }
    }

    protected class BitmapFromFileAction extends CommandAction {
        BitmapFromFileAction() {
            super(bitmapAction);
       }

        /**
         * A cancelled or empty choice leaves the tool manager's bitmap unchanged.
         */
        public void actionPerformed(ActionEvent e) {
        	if (_toolManager != null) {
        		String bitmapFile = getBitmapFileName();
        		if (bitmapFile != null && bitmapFile.length() > 0)
            		_toolManager.setBitmap(bitmapFile);
            }
        }
    }

    /**
     * Dialog body for grid spacing, visibility and snapping; it reads and writes the shared
     * _DiagramConstraint.
     */
    private class DiagramGridPanel extends DialogControlPanel implements ModalDialogListener {
    	JTextField goTextField;
        JRadioButton gridVisible;
        JRadioButton snapToGrid;
    
      public DiagramGridPanel() {
    		super(null, new Dimension(200, 200));
    		addControls();
    	}

		public boolean addControls() {
	    	goTextField = new JTextField();
	    	// Only the width is shown, as float text such as "10.0"; onOk writes the typed value
	    	// to both width and height.
	    	goTextField.setText((new Float(_DiagramConstraint.getGridSpacing().width)).toString());
	    	gridVisible = new JRadioButton("Visible");
	    	gridVisible.setSelected(_DiagramConstraint.isGridVisible());
	    	snapToGrid = new JRadioButton("Snap To Grid");
	    	// The snap control reflects the constraint's translation-constraint flag, which onOk
	    	// writes back.
	    	snapToGrid.setSelected(_DiagramConstraint.getConstrainTranslation());
				
			add(new JLabel("Spacing:"), 10, 0, 130, 20);
			add(goTextField, 135, 0, 165, 20);
			add(gridVisible, 10, 35, 130, 20);
			add(snapToGrid, 10, 70, 130, 20);
			return true;
		}

		/**
		 * Parses the spacing as a float, so "12.5" is accepted, then updates spacing, snapping and
		 * visibility. The grid layer is always removed, then re-added at the front of the drawing
		 * only when visible, so applying twice never leaves two copies.
		 */
		public boolean onOk() {
			try {
				Float spacing = new Float(goTextField.getText());
				float grid = spacing.floatValue();
				_DiagramConstraint.setGridSpacing(grid, grid);
				_DiagramConstraint.setConstrainTranslation(snapToGrid.isSelected());
				_DiagramConstraint.setGridVisible(gridVisible.isSelected());
				_drawingManager.getDrawing().remove(_DiagramConstraint.getGridLayer());
				if (gridVisible.isSelected())
					_drawingManager.getDrawing().addFirst(_DiagramConstraint.getGridLayer());
				_drawingManager.redraw();
				_dlg = null;
			}
			catch(NumberFormatException nfe) {
				// Text that is not a number shows an error over the dialog, makes the dialog
				// visible again and returns false.
				if (_dlg != null) {
					JOptionPane.showMessageDialog(_dlg, "Please enter an interger for grid spacing!", "TIBCO Hawk Display", JOptionPane.ERROR_MESSAGE);
					_dlg.setVisible(true);
					_dlg.toFront();
				}
				return false;
			}
			return true;
		}

		/**
		 * Only forgets the dialog; the constraint is left as it was.
		 */
		public void onCancel() {
			_dlg = null;			
		}
    }

  }
