/*
 * Declares what a canvas tool manager offers: tool and bitmap selection, lock and grouping toggles
 * with getters, cluster-view access, and handling of composite-GO events.
 */
package COM.TIBCO.hawk.display.diagram;

import COM.TIBCO.hawk.display.ClusterViewProxy;

import com.objectshare.gf.go.event.GFCompositeGOListener;

/**
 * The interface <code>DiagramToolManager</code> defines the canvas operation modes.
 *
 */
public interface DiagramToolManager extends GFCompositeGOListener
{
	void setTool(String tool);
	void setBitmap(String bitmap);
	void setLock(boolean locked);
	boolean isLocked();
	void setGrouping(boolean grouping);
	boolean isGrouping();
	ClusterViewProxy getClusterViewFrame();
}
