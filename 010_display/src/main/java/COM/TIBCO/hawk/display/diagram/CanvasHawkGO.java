package COM.TIBCO.hawk.display.diagram;

import COM.TIBCO.hawk.display.ClusterViewProxy;
import COM.TIBCO.hawk.display.HawkDisplayObject;
import COM.TIBCO.hawk.display.HawkDisplayObjectEvent;
import COM.TIBCO.hawk.display.HawkDisplayObjectListener;

import com.objectshare.gf.base.geometry.GF2DRectangle;

/**
 * CanvasHawkGO
 * Composite Hawk component with icon and label
 */

public class CanvasHawkGO extends DiagramCompositeGO implements HawkDisplayObjectListener
{
	final static long serialVersionUID = 1934975447906954996L;
 	static final String CNAME = CanvasHawkGO.class.getName();

 	protected transient HawkDisplayObject goDisplayProxyObject;	
	
 	/** 	
 	 * Default constructor
 	 */
	CanvasHawkGO()
    {
        super();
        setGroupMode(true);
        goImageName = "";
        goDisplayProxyObject = null;
    }

 	/** 	
 	 * Constructor from HawkDisplayObject 
 	 */
	CanvasHawkGO(HawkDisplayObject hdo)
    {
        super();
        setGroupMode(true);
        goImageName = "";
        goDisplayProxyObject = hdo;
        // The starting size is the same 175 by 85 default used for container icons.
        reshape(new GF2DRectangle(0, 0, 175, 85));
    }
	
    /**
     * Sets the wrapped HawkDisplayObject
     * @param hdo
     */
    public void
    setHawkDisplayObject(HawkDisplayObject hdo)
    {
    	goDisplayProxyObject = hdo;
    }
	
	/**
     * Access to HawkDisplayObject
     */
    public HawkDisplayObject
    getHawkDisplayObject()
    {
        return goDisplayProxyObject;
    }
	
	
    /**
     * Update Composite GO state from HawkDisplayObject parameter
     * @param dpo
     */
    public void
    update(HawkDisplayObject dpo)
    {
    }

    /**
     * Changes wrapped object reference
     * @param hnc:ClusterViewProxy defines the Hawk Easy Map
     */
    public void
    reset(ClusterViewProxy hnc)
    {
    }

   /**
     * Enforce restored composite GO generation
     * @param cvf:ClusterViewProxy defines the Hawk Easy Map
     */
    public void
    reviveGO(ClusterViewProxy cvf)
    {
    }
    
    /**
     * Access to HawkDisplayObject
     */
    public HawkDisplayObject
    getDisplayObject()
    {
        if (goDisplayProxyObject != null)
            return goDisplayProxyObject;
        return null;
    }

 	/** 	
 	 * Group current composition:
 	 */
	public void group()
    {
        setGroupMode(true);
    }

    /** 	
 	 * Ungroup current composition:
 	 */
	public void ungroup()
    {
        setGroupMode(false);
    }

    /** 	
 	 * change icon:
 	 */
    public void changeImage(String newImage)
    {
        setImageName(newImage);
        // The current position is saved first so the rebuilt group keeps its place.
        setLocation(displayLeftTop());        
        update(getHawkDisplayObject());
    }

    /**
     * Remove all basic part
     */
    public void removeBasicParts()
    {
    	if (goLabel != null)
    	    remove(goLabel);
    	if (goImage != null)
    	    remove(goImage);
    } 
    
    /**
     * There are a large number of event that could cause change of display states.
     */
    public void nameChanged(HawkDisplayObjectEvent e)
    {
    	update((HawkDisplayObject)e.getSource());
    }
    
    /**
     * There are a large number of event that could cause change of display states.
     */
    public void stateChanged(HawkDisplayObjectEvent e)
    {
    	// The position is saved before rebuilding so a state change does not move the group; the
    	// name and image callbacks skip this step.
    	setLocation(displayLeftTop());
    	update((HawkDisplayObject)e.getSource());
    }

    /**
     * There are a large number of event that could cause change of display states.
     */
    public void imageChanged(HawkDisplayObjectEvent e)
    {
    	update((HawkDisplayObject)e.getSource());
    }
}
