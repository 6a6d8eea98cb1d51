package COM.TIBCO.hawk.display.diagram;

import COM.TIBCO.hawk.display.ClusterViewProxy;

import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.connect.GF2DConnector;
import com.objectshare.gf.connect.GF2DIndexedPointPlug;
import com.objectshare.gf.connect.GFDisplayBoxLocator;
import com.objectshare.gf.connect.GFLocator;

import javax.swing.JPopupMenu;

/**
 *  Connector graphic object:  models a line that knows its connections to other objects.
 *
 *
 */

public class
        DiagramConnectorGO extends DiagramLineGO 
            implements CanvasPersistanceObject {
    static final long serialVersionUID = -2493696372008661116L;
    static final String CNAME = DiagramConnectorGO.class.getName();

    /**
     * An index of -1 means no endpoint; other values are positions in the parent's saved parts
     * array.
     */
    private int sourceGOIndex = -1;
    private GF2DPoint sourceConnectionPoint = new GF2DPoint(0.0F, 0.0F);
    private int targetGOIndex = -1;
    private GF2DPoint targetConnectionPoint = new GF2DPoint(0.0F, 0.0F);
    private transient GFGO sourceGO;
    private transient GFGO targetGO;
    private transient GFLocator sourceLocator;
    private transient GFLocator targetLocator;

    /**
     * Transient, so after deserialization it starts false and a re-entrant damage call is never
     * seen as already running.
     */
    private transient boolean doingDamage = false;

    /**
     * DiagramConnectorGO constructor comment.
     */
    DiagramConnectorGO() {
        super();
    }
    
    /**
     * Creates a copy of me for use in palettes, etc.
     *
     * @return a copy of this.
     */
    public GFGO copyForCreation() {
        return new DiagramConnectorGO();
    }
    
    /**
     * damaged method comment, guards against re-entrant damage.
     * @param r r
     * @return r
     */
    @Override
    protected GF2DRectangle damaged(GF2DRectangle r) {
        // A nested call while damage is already being computed returns the rectangle unchanged,
        // which stops infinite recursion.
        if (this.doingDamage)
            return (r);
        this.doingDamage = true;
        GF2DRectangle box = super.damaged(r);
        // If super.damaged throws, this is skipped and the flag stays set, so later damage calls
        // are ignored.
        this.doingDamage = false;
        return (box);
    }
    
    /**
     * @return Returns the source goArray index.
     */
    public int getSourceGOIndex() {
        return(this.sourceGOIndex);
    }

    /**
     * set the index  Takes effect only if the source is not set.
     * @param idx index
     */
    public void setSourceGOIndex(int idx) {
        this.sourceGOIndex = idx;
    }
    
    /**
     * @return Returns the source connection point.
     */
    public GF2DPoint getSourceConnectionPoint() {
        return(this.sourceConnectionPoint);
    }

    /**
     * set the connection point
     * @param pt GF2DPoint
     */
    public void setSourceConnectionPoint(GF2DPoint pt) {
        this.sourceConnectionPoint = pt;
    }
    
    /**
     * @return Returns the target goArray index.
     */
    public int getTargetGOIndex() {
        return(this.targetGOIndex);
    }

    /**
     * set the index  Takes effect only if the target is not set.
     * @param idx int
     */
    public void setTargetGOIndex(int idx) {
        this.targetGOIndex = idx;
    }
    
    /**
     * @return Returns the target connection point.
     */
    public GF2DPoint getTargetConnectionPoint() {
        return(this.targetConnectionPoint);
    }

    /**
     * set the connection point.
     *
     * @param pt - connection point.
     */
    public void setTargetConnectionPoint(GF2DPoint pt) {
        this.targetConnectionPoint = pt;
    }
    
    /**
     * get the source locator
     *
     */
    public GFLocator getSourceLocator() {
        return(this.sourceLocator);
    }

    /**
     * set the source locator
    * @param sl locator
     */
    public void setSourceLocator(GFLocator sl) {
        this.sourceLocator = sl;
    }

    /**
     * set the source GO
     * @param go GFGO
     */
    public void setSourceGO(GFGO go) {
        this.sourceGO = go;
    }
    /**
     * get the source GO, or the source locator's target
     * @return GFGO source
     */   
    public GFGO getSourceGO() {
        // An explicitly set GO takes precedence over the locator's target.
        if (this.sourceGO != null)
            return(this.sourceGO);
        if (this.sourceLocator == null)
            return null;
        return(this.sourceLocator.getTarget());
    }

    /**
     * get actual source cooridnates
     */   
    public GF2DPoint getSourceOffset() {
        // Returns the stored connection point, not a computed absolute position.
        return(this.sourceConnectionPoint);
    }

    /**
     * get the target locator
     *
     */
    public GFLocator getTargetLocator() {
        return(this.targetLocator);
    }

    /**
     * set the target locator
    * @param tl locator
     */
    public void setTargetLocator(GFLocator tl) {
        this.targetLocator = tl;
    }

    /**
     * set the target GO
     * @param go GFGO target
     */
    public void setTargetGO(GFGO go) {
        this.targetGO = go;
    }
    /**
     * get the target GO, or the target locator's target
     * @return GFGO target
     */   
    public GFGO getTargetGO() {
        if (targetGO != null)
            return(this.targetGO);
        if (this.targetLocator == null)
            return null;
        return(this.targetLocator.getTarget());
    }

    /**
     * get actual target cooridnates
     */   
    public GF2DPoint getTargetOffset() {
        return(this.targetConnectionPoint);
    }

    /**
     * find graphic object index in an array
     * @param goArray go array
     * @param go GFGO
     * @return  go index in array
     */
    public int getGOIndexInArray(Object[] goArray, GFGO go) {
        for (int i=0; i<goArray.length; i++) {
            // Compares by identity, not equals; when nothing matches it returns -1.
            if (go == goArray[i]) {
                return(i);
            }
        }
        return(-1);
    }
    /*
     * return a restorable object for containers
     * @param goArray @see CanvasPersistanceObject#getPersistanceObject()
     */
    public CanvasPersistanceObject getPersistanceObject(Object[] goArray) {
        DiagramConnectorGO r = new DiagramConnectorGO();
        
        super.getPersistanceObject(r);
        // When there is a live endpoint, its index is saved; without one, an index within range is
        // turned back into a GO reference.
        if (this.getSourceGO() != null) { // use the GO
            // An endpoint not in goArray gives -1, and restoring then leaves that end unattached.
            r.setSourceGOIndex(this.getGOIndexInArray(goArray, this.getSourceGO()));
        } else {
            if (this.getSourceGOIndex() >= 0) {
                if (this.getSourceGOIndex() < goArray.length) { // there is an object
                    r.setSourceGO((GFGO)goArray[this.getSourceGOIndex()]);
                    r.setSourceGOIndex(this.getSourceGOIndex());
                }
            }
        }
        if (this.getSourceLocator() != null) { // restore offset
            r.setSourceConnectionPoint(this.getSourceOffset());
        } else { // what's the cooridinate?
            // Reached only when there is no locator; the point starts at (0,0), so displayCenter
            // is used only if it was set to null.
            if (this.getSourceConnectionPoint() != null) { // use it
                r.setSourceConnectionPoint(this.getSourceConnectionPoint());
            } else { // compute it
                if (this.getSourceGO() != null) {
                    r.setSourceConnectionPoint(this.getSourceGO().displayCenter());
                }
            }
        }

        if (this.getTargetGO() != null) { // use the GO
            r.setTargetGOIndex(this.getGOIndexInArray(goArray, this.getTargetGO()));
        } else {
            if (this.getTargetGOIndex() >= 0) {
                if (this.getTargetGOIndex() < goArray.length) { // there is an object
                    r.setTargetGO((GFGO)goArray[this.getTargetGOIndex()]);
                    r.setTargetGOIndex(this.getTargetGOIndex());
                }
            }
        }
        if (this.getTargetLocator() != null) { // restore offset
            r.setTargetConnectionPoint(this.getTargetOffset());
        } else { // what's the cooridinate?
            if (this.getTargetConnectionPoint() != null) { // use it
                r.setTargetConnectionPoint(this.getTargetConnectionPoint());
            } else { // compute it
                if (this.getTargetGO() != null) {
                    r.setTargetConnectionPoint(this.getTargetGO().displayCenter());
                }
            }
        }
        return(r);
    }

    /*
     * restore a specific goArray objects are added later
     * @param hnc @see CanvasPersistanceObject#restorePersistanceObject(hnc)
     * @param goArray array
     */
    public Object restorePersistanceObject(ClusterViewProxy hnc, GFGO[] goArray) {
        // This assumes each index is valid for goArray; an index out of range throws
        // ArrayIndexOutOfBoundsException.
        if (this.sourceGOIndex != -1) this.sourceGO = goArray[this.sourceGOIndex];
        if (this.targetGOIndex != -1) this.targetGO = goArray[this.targetGOIndex];
        return this.restorePersistanceObject(hnc);
    }
 
    /**
     * return a restorable object for stand alone me
     * @return CanvasPersistanceObject
     */
    public CanvasPersistanceObject getPersistanceObject() {
        DiagramConnectorGO r = new DiagramConnectorGO();
        
        super.getPersistanceObject(r);
        r.setSourceGO(this.getSourceGO()); // save the GO reference
        r.setSourceGOIndex(this.getSourceGOIndex()); // save the index
        r.setSourceConnectionPoint(this.getSourceConnectionPoint());
        r.setTargetGO(this.getTargetGO()); // save the GO reference
        r.setTargetGOIndex(this.getTargetGOIndex()); // save the index
        r.setTargetConnectionPoint(this.getTargetConnectionPoint());
        return(r);
    }

    /**
     * restore the me
     * but make sure GOs that I was attachesd to still exist
     * @param hnc ref
     * @return   Object
     */
    public Object restorePersistanceObject(ClusterViewProxy hnc) {
        super.restorePersistanceObject(hnc);
        GFDrawingManager mgr = this.getManager();
        if (mgr != null) {
           if (this.sourceGO != null) {
              // Drops an endpoint that is no longer in the drawing, so it is never attached to a
              // removed object.
              if (!mgr.includes(this.sourceGO)) { // no source GO
                 this.sourceGO = null;
              }
           }
           if (this.targetGO != null) {
              if (!mgr.includes(this.targetGO)) { // no target GO
                 this.targetGO = null;
              }
           }
        }

        // Both ends must exist; a half-attached connector stays a plain line.
        if (this.sourceGO != null && this.targetGO != null) {
            // The locators follow each GO's center shifted by the saved point, so the ends move
            // with the objects.
            this.sourceLocator = GFDisplayBoxLocator.centerOffset(
                    this.sourceGO, this.sourceConnectionPoint);
            this.targetLocator = GFDisplayBoxLocator.centerOffset(
                    this.targetGO, this.targetConnectionPoint);
    
            // Plug index 0 is the line's first point, tied to the source; index 1 is tied to the
            // target.
            new GF2DConnector(this.sourceLocator, new GF2DIndexedPointPlug(this, 0));
            new GF2DConnector(this.targetLocator, new GF2DIndexedPointPlug(this, 1));
        }
        
        // Connectors draw behind the shapes they link.
        this.sendToBack();
        return(this);
    }

    /**
     * cpo has no menu 
     * @return JPopupMenu
     */
     public JPopupMenu getPopupMenu() {
         return null;
     }
}
