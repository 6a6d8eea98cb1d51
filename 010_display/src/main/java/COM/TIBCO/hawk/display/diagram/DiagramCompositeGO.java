package COM.TIBCO.hawk.display.diagram;

import COM.TIBCO.hawk.display.ClusterViewProxy;
import COM.TIBCO.hawk.display.ui.DialogControlPanel;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;

import com.objectshare.gf.base.GFCompositeGO;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFUnsortedGOArray;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFImageGO;
import com.objectshare.gf.go.event.GFGOEvent;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * this is the composite object
 * 
 */
public class DiagramCompositeGO extends GFCompositeGO implements
        CanvasPersistanceObject {
    static final long serialVersionUID = -1348979690044543644L;
    static final String CNAME = DiagramCompositeGO.class.getName();

    // for save
    protected String goName; // ref to HQ name
    
    protected GF2DPoint goLocation; // user can set location

    protected String goImageName; // image icon name
    protected GF2DRectangle goImageBox; // image box
    protected transient DiagramLabelGO goLabel; // name
    protected transient GFImageGO goImage; // icon

    protected GFUnsortedGOArray compositeObjects; // objects' persistence objects

    /**
     * DiagramCompositeGO constructor comment.
     */
    DiagramCompositeGO() {
        // Group mode keeps the children moving as one unit; both constructors set it, so a new
        // constructor should too.
        this.setGroupMode(true);
        this.goImageName = "";
        this.compositeObjects = null;
        // The location starts at the composite's own left-top at creation time, not at a later
        // position.
        this.goLocation = displayLeftTop();
    }
    
    /**
     * DiagramCompositeGO constructor comment.
     * @param cgo cgo
     */
    DiagramCompositeGO(GFCompositeGO cgo) {
        // Takes over the children of the given composite rather than copying them.
        super(cgo.getChildren());
        this.setGroupMode(true);
        this.goImageName = "";
        this.compositeObjects = null;
        this.goLocation = displayLeftTop();
    }

    /**
     * @param s the goName.
     */
    public void setName(String s) {
       this.goName = s;
    }
    
    /**
     * @return Returns the goName.
     */
    public String getName() {
        return this.goName; 
    }
    
    /**
     * @param s the goLocation.
     */
    public void setLocation(GF2DPoint s) {
        this.goLocation = s;
     }
     
     /**
     * @return Returns the goLocation.
     */
    public GF2DPoint getLocation() { 
        // Fills in a null location lazily with the current left-top, so the getter never returns
        // null.
        if (this.goLocation == null) this.goLocation = this.displayLeftTop();
         return this.goLocation; 
     }
 
     /**
      * @param s the goImageName.
      */
     public void setImageName(String s) {
        this.goImageName = s;
     }
     
     /**
     * @return Returns the goImageName.
     */
    public String getImageName() { 
        return this.goImageName; 
    }
    
    /**
     * @param s the goImageBox.
     */
    public void setImageBox(GF2DRectangle s) {
        this.goImageBox = s;
     }
     
     /**
     * @return Returns the goImageBox.
     */
    public GF2DRectangle getImageBox() { 
        return this.goImageBox; 
    }
    /**
     * @param cos the compositeObjects.
     */
    public void setCompositeObjects(GFUnsortedGOArray cos) {
        this.compositeObjects = cos;
     }
 
    /**
    * @return Returns the compositeObjects.
    */
   public GFUnsortedGOArray getCompositeObjects() { 
       return this.compositeObjects; 
   }
    
    /*
     * copy for use as a palette item
     * 
     * @return @see com.objectshare.gf.base.GFGO#copyForCreation()
     */
    @Override
    public GFGO copyForCreation() {
        // A palette copy starts empty, with no children, name or saved parts.
        return new DiagramCompositeGO();
    }

    /**
     * remove label and icon children
     */
    public void removeBasicParts() {
        // Each part is removed only if it was created, since label and icon are transient and are
        // null after deserialization.
        if (this.goLabel != null)
            this.remove(this.goLabel);
        if (this.goImage != null)
            this.remove(this.goImage);
    }

    /**
     * Mouse double-click shows the property dialog.
     *
     * @param e the mouse event
     */
    public void onMouseDoubleClick(GFGOEvent e) {
    	this.showPropertyDialog();
    }
    
    /*
     * show property page if I made one
     * @return boolean
     */
    public boolean showPropertyDialog() {
    	// The base class returns no panel, so only subclasses that supply one ever open a dialog.
    	DiagramCompositeGOPropertyPanel dcPanel = getPropertyDialogPanel();
    	if (dcPanel == null) return false;
        String title = getPropertyDialogTitle();
        ModalDialog _dlg = new ModalDialog(title, 
        		dcPanel, 
                dcPanel, 
                true, 
                true, 
                false);
        // Centers the dialog for a 325 by 170 size.
        _dlg.center(325, 170);
        _dlg.setVisible(true);
        // Returns whether the user confirmed with OK; false also means no panel exists.
        return(_dlg.isOk());
    }
    /*
     * subclasses supply their specific panel
     */
    protected DiagramCompositeGOPropertyPanel getPropertyDialogPanel() {
    	return null; // nothing;
    }
    
    /*
     * subclasses supply their specific title
     */
    protected String getPropertyDialogTitle() {
    	return(""); // nothing;
    }
    /**
    * Inner class for the property panel
    * 
    */
    protected abstract class DiagramCompositeGOPropertyPanel extends DialogControlPanel implements ModalDialogListener {}
    
    /*
     * return a restorable object
     * 
     * @return @see CanvasPersistanceObject#getPersistanceObject()
     */
     public CanvasPersistanceObject getPersistanceObject() {
         CanvasPersistanceObject cpo;
         DiagramConnectorGO connection;
         // The returned holder is a fresh composite that carries only the saved parts, not this
         // one's children.
         DiagramCompositeGO dcGO = new DiagramCompositeGO();

         GFUnsortedGOArray oldGos = new GFUnsortedGOArray();
         java.util.Vector connections = new java.util.Vector();
         // This rebuilds this object's own compositeObjects as a side effect, then shares it with
         // the returned holder.
         this.compositeObjects = new GFUnsortedGOArray();
         Object[] gos = this.getChildren().toArray();
         for (int i = 0; i < gos.length; i++) {
             // Connectors are held back so they can be saved against the final list of
             // non-connector parts.
             if (gos[i] instanceof DiagramConnectorGO) {
                 connections.addElement(gos[i]);
             } else {
                 if (gos[i] instanceof CanvasPersistanceObject) {
                     cpo = ((CanvasPersistanceObject)gos[i]).getPersistanceObject();
                     this.compositeObjects.addLast(cpo);          
                     // oldGos keeps the live objects in the same order as their saved copies, so a
                     // connector's source and target positions match the saved indexes.
                     oldGos.addLast((GFGO)gos[i]);
                 }
             }
         }
         for (java.util.Enumeration e = connections.elements(); e.hasMoreElements();) {
             connection = (DiagramConnectorGO) e.nextElement();
             // The connector turns its live endpoints into indexes into oldGos; an endpoint
             // missing from oldGos becomes index -1.
             connection = (DiagramConnectorGO)connection.getPersistanceObject(oldGos.elements());
             if (connection != null) this.compositeObjects.addLast(connection);          
         }
         oldGos.removeAll();
         dcGO.setCompositeObjects(this.compositeObjects);
         return(dcGO);
     }

     /*
      * restore a set of parts. requires the CPO to have been properly restored
      */
     public Object restorePersistanceObject(ClusterViewProxy hnc) {
         CanvasPersistanceObject cpo;
         DiagramConnectorGO connection;
         if (this.compositeObjects != null) {
             java.util.Vector connections = new java.util.Vector();
             // Saved order matters here: the connector indexes refer to positions in this same
             // array.
             Object[] gos = this.compositeObjects.elements();
             for (int i = 0; i < gos.length; i++) {
                 if (gos[i] != null) {
                     cpo = (CanvasPersistanceObject)gos[i];
                     if (cpo instanceof DiagramConnectorGO) {
                         connections.addElement(cpo);
                     } else {
                         GFGO go = (GFGO)cpo.restorePersistanceObject(hnc);
                         // A part whose restore returns null is skipped and is not added.
                         if (go != null) this.add(go);
                     }
                 }
             }
             for (java.util.Enumeration e = connections.elements(); e.hasMoreElements();) {
                 connection = (DiagramConnectorGO) e.nextElement();
                 // Connectors are restored after the other parts so that their endpoints are
                 // already in the drawing when they are checked.
                 connection = (DiagramConnectorGO)connection.restorePersistanceObject(hnc, this.compositeObjects.elements());
                 if (connection != null) this.add(connection);          
                 // This also runs when the connector is null, so a failed restore still calls
                 // sendToBack with null.
                 this.sendToBack(connection);
             }
         }
         return this;
     }
 
     /**
      * cpo has no menu 
      * @return JPopupMenu
      */
     public JPopupMenu getPopupMenu() {
         // Returning null means no context menu is offered for a composite.
         return null;
     }

     /**
      * overrides, ease GFMenuItem constuction.
      */
     protected class CanvasMenuItem extends JMenuItem {
         /**
          * CanvasMenuItem constructor comment.
          *
          * @param cmd - label and command verb.
          * @param al  - command from menu item selection.
          */
         CanvasMenuItem(String cmd, ActionListener al) {
             this.setText(cmd);
             // The label doubles as the action command, so listeners compare against the displayed
             // text.
             this.setActionCommand(cmd);
             this.addActionListener(al);
             this.setEnabled(true);
         }

         /**
          * CanvasMenuItem constructor comment.
          *
          * @param label - label.
          * @param cmd   - command verb.
          * @param al    - command from menu item selection.
          */
         CanvasMenuItem(String label, String cmd, ActionListener al) {
             this.setText(label);
             // Lets the shown label differ from the command the listener checks.
             this.setActionCommand(cmd);
             this.addActionListener(al);
             this.setEnabled(true);
         }
     }
}
