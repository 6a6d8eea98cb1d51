package COM.TIBCO.hawk.display.diagram;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFCompositeGO;
import com.objectshare.gf.base.GFDrawingLayer;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFGridGO;
import com.objectshare.gf.go.adapter.GF2DGridConstraint;
import com.objectshare.gf.go.event.GF2DGOTranslatingEvent;
import com.objectshare.gf.go.event.GFCompositeGOChildEvent;
import com.objectshare.gf.go.event.GFCompositeGOListener;

import java.awt.Color;

/**
 * Extends the GF2DgridConstraint in order to provide grid lines on the view.
 * 
 */
public class DiagramConstraint
       extends GF2DGridConstraint
         implements GFCompositeGOListener {
    
    static final String CNAME = DiagramConstraint.class.getName();
    private boolean gridVisible;
    
    protected GFGridGO gridGO;
    protected GFDrawingLayer gridLayer;
    
    /*
    default constructor, no grid layer.
     */
    public DiagramConstraint() {
        super();
    }
    
    /**
    builds the grid and its layer, initially hidden.
     */
    protected DiagramConstraint(GF2DDimension grid) {
        super(grid);
        
        // The grid drawing uses the same spacing as the snapping constraint.
        this.gridGO = new GFGridGO(this.gridSpacing);
        this.gridGO.setVerticalColor(Color.lightGray);
        this.gridGO.setHorizontalColor(Color.lightGray);
        this.gridLayer = new GFDrawingLayer();
        this.gridLayer.add(this.gridGO);
        // The grid starts hidden; this flag only records the state, and the layer is still built.
        this.gridVisible = false;
    }
    
    /**
    builds the grid from x and y spacing.
     */
    protected DiagramConstraint(float gridX, float gridY) {
        // For example, (10, 10) gives a square grid of 10 by 10 units.
        this(new GF2DDimension(gridX, gridY));
    }
    
    /**
     * sets whether grid is visible or not.
     *
     * @param b grid or not
     */
    public void setGridVisible(boolean b) {
        this.gridVisible = b;
    }
    
    /**
     * is grid visible or not.
     *
     * @return grid or not
     */
    public boolean isGridVisible() {
        return this.gridVisible;
    }
    
    /**
     * returns the grid layer.
     *
     * @return grid layer
     */
    public GFDrawingLayer getGridLayer() {
        return this.gridLayer;
    }
    
    /**
     *  a method to change the grid spacing.
     * @param gridX the grid size on the x axis.
     * @param gridY the grid size on the y axis.
     */
    public void setGridSpacing(float gridX, float gridY) {
        // The drawn grid and the snap spacing are updated together so they stay matched.
        if (this.gridGO != null) {
            this.gridGO.setGridSpacing(gridX, gridY);
        }
        super.setGridSpacing(gridX, gridY);
    }
    
    /** A notification that the CompositeGO iscomming.
     *
     * @param anEvent the supplied event.
     */
    public void aboutToAddGO(GFCompositeGOChildEvent anEvent) {}
	
	/**
	 * Hot point event: enforce the grid pinning and ensure items stay within the drawing area!
     * @param anEvent the supplied event
	 */
	public void aboutToTranslateGO(GF2DGOTranslatingEvent anEvent) {
		GF2DGO go= (GF2DGO) anEvent.getGraphicObject();
		GF2DRectangle oldRect= go.displayBox();
		GF2DRectangle newRect= oldRect.translateBy(anEvent.getTranslation());
		// A move is vetoed when the new top or left would be negative; otherwise snapping applies.
		if (newRect.top()<0 || newRect.left()<0) {	// verify the GO doesn't move outside the drawing area
			anEvent.veto();
		}
		else {
			super.aboutToTranslateGO(anEvent);
		}
	}
    
    /** A notification that the CompositeGO has arrived.
     *
     * @param anEvent the supplied event.
     */
    public void goAdded(GFCompositeGOChildEvent anEvent) {
        GFGO go= anEvent.getChildGO();
        // Each new 2D child is listened to so its moves go through aboutToTranslateGO.
        if (go instanceof com.objectshare.gf.base.GF2DGO) {
            ((GF2DGO)go).addLocationListener(this);
        }
        
        // ***!!! When the item is already part of the drawing !!!***
        if (go instanceof com.objectshare.gf.base.GFCompositeGO) {
            // Children of a composite stop being listened to, so the group snaps as one unit
            // instead of each child snapping on its own.
            Object gos[] = ((GFCompositeGO)go).getChildren().toArray();
            for (int i=0;
                i<gos.length;
                i++) {
                if (gos[i] instanceof com.objectshare.gf.base.GF2DGO) {
                    ((GF2DGO)gos[i]).removeLocationListener(this);
                }
            }
        }
    }
    
    /** A notification that the CompositeGO is going.
     *
     * @param anEvent the supplied event.
     */
    public void aboutToRemoveGO(GFCompositeGOChildEvent anEvent) {}
    
    /** A notification that the CompositeGO has left.
     *
     * @param anEvent the supplied event.
     */
    public void goRemoved(GFCompositeGOChildEvent anEvent) {
        GFGO go = anEvent.getChildGO();
        // Stops listening once the child leaves, so the constraint no longer affects it.
        if (go instanceof com.objectshare.gf.base.GF2DGO) {
            ((GF2DGO)go).removeLocationListener(this);
        }
    }
}
