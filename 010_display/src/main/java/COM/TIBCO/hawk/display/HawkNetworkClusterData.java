/*
 * Captures a cluster view's settings in a serializable record and later applies them back to a
 * view. saveDataForClucter reads the name, active flag and display mode from the proxy. For a
 * diagram view it also stores the graphic objects and the lock, grid and list-position settings
 * under string keys in properties. restoreDataForClucter pushes the mode and those settings back,
 * and each getter supplies a default for a missing key.
 */
package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.diagram.DiagramView;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFGOArray;
import com.objectshare.gf.base.geometry.GF2DDimension;

import java.awt.Point;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * Saves information of a cluster when it closes.
 */
public class HawkNetworkClusterData implements Serializable{
	static final long serialVersionUID = -7222511658537135333L;
	static final String CNAME = HawkNetworkClusterData.class.getName();

	private String clusterName;
	private boolean active;
	private int displayMode;
	/**
	 * Holds the diagram settings under "Lock", "GridOn", "SnapToGrid", "GridSpacing",
	 * "AddableListPosition" and "GOs"; it stays empty for non-diagram views, so the getters fall
	 * back to their defaults.
	 */
	private Hashtable properties = new Hashtable(8);

	//
	// constructor
	//
	HawkNetworkClusterData(ClusterViewProxy cvf) {
		saveDataForClucter(cvf);
	}
	//----------------------------------------------------------------------------------
	//
	// Public methods
	//
	// ----------------------------------------------------------------------------------
	public String getClusterName() { return clusterName; }
	public int getDisplayMode() { return displayMode; }
	public boolean isActive() { return active; }

	public boolean isLock() {
		Boolean lock = (Boolean)properties.get("Lock");
		if(lock == null)
			return(false);
		else
			return((boolean)lock);
	}

	public boolean isGridOn() {
		Boolean grid = (Boolean)properties.get("GridOn");
		if(grid == null)
			return(false);
		else
			return((boolean)grid);
	}
	
		public boolean isSnapToGrid() {
		Boolean snap = (Boolean)properties.get("SnapToGrid");
		if(snap == null)
			return(false);
		else
			return((boolean)snap);
	}
	
	/**
	 * Missing spacing defaults to 10 by 10.
	 */
	public GF2DDimension getGridSpacing() {
		GF2DDimension spacing = (GF2DDimension)properties.get("GridSpacing");
		if(spacing == null)
			return(new GF2DDimension(10.0F,10.0F));
		else
			return(spacing);
	}

	public Point getAddableListPosition() {
		Point pt = (Point)properties.get("AddableListPosition");
		if(pt == null)
			return(new Point(0,0));
		else
			return(pt);
	}
	
	public GFGOArray getGoArray() { 
		GFGOArray gos = (GFGOArray)properties.get("GOs");
		if(gos == null){
			return(null);
		}else{
			return(gos);
		}
	}

	/**
	 * The lock is saved as true only when the diagram holds at least one graphic object and the
	 * view is locked; a null or empty object array saves false.
	 */
	public Boolean isLockOnClosing(DiagramView dv) {
		GFGOArray drawingGOs = dv.getGOs();
		if((drawingGOs == null) || (drawingGOs.size() == 0))
			return(new Boolean(false));
		else{
			return(new Boolean(dv.isViewLocked()));
		}
	}

	public void saveDataForClucter(ClusterViewProxy cvf) {
		// A null proxy only clears the name; the other fields keep their current values.
		if(cvf != null){
			clusterName = cvf.getClusterName();
			active = cvf.isActive();
			displayMode = cvf.getDisplayMode();
			ClusterView view = cvf.getView();
			if(view instanceof DiagramView){
				DiagramView dv = (DiagramView)view;
				// The view pushes its on-screen objects into its object array before that array is
				// stored.
				dv.updateGOsFromView();
				properties.put("AddableListPosition",
										dv.getAddableListPosition());
				properties.put("GOs", dv.getGOs());
				properties.put("Lock", isLockOnClosing(dv));
				properties.put("GridOn", new Boolean(dv.isGridOn()));
				properties.put("SnapToGrid", new Boolean(dv.isSnapToGrid()));
				properties.put("GridSpacing", dv.getGridSpacing());
			}
		}else
			clusterName = null;
	}
	
	/**
	 * Precondition: properties saved when the cluster is closed
	 * or from properties file.
	 */
	public void restoreDataForClucter(ClusterViewProxy cvf) {
		// If the saved array holds only null slots, the list position is reset to the origin
		// before it is applied.
		GFGOArray goArray = getGoArray();
		if(goArray != null){
			boolean hasNoGOs = true;
			GFGO [] viewGOs = goArray.elements();
			for(int i = 0; i < viewGOs.length; i++)
				if(viewGOs[i] != null){
					hasNoGOs = false;	
					break;
				}
			if(hasNoGOs == true){
				properties.put("AddableListPosition", new Point(0,0));
			}
		}

		// The view is read only after the display mode is set, so the settings go to whatever view
		// the proxy holds after that call.
		cvf.setDisplayMode(displayMode);
		ClusterView view = cvf.getView();
		if(view instanceof DiagramView){
			DiagramView dv = (DiagramView)view;
			dv.setAddableListPosition(getAddableListPosition());
			dv.setGOs(goArray);
			dv.setViewLock(isLock());
			dv.setGridOn(isGridOn());
			dv.setSnapToGrid(isSnapToGrid());
			dv.setGridSpacing(getGridSpacing());
		}
	}
}
