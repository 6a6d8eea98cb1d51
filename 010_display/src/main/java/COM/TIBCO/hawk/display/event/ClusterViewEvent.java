/*
 * Event whose source is the ClusterView being opened or closed; getClusterView casts the source
 * back to that type.
 */
package COM.TIBCO.hawk.display.event;

import COM.TIBCO.hawk.display.ClusterView;

import java.util.EventObject;

public class ClusterViewEvent extends EventObject {
	static final String CNAME = ClusterViewEvent.class.getName();
	
	public ClusterViewEvent(ClusterView cv) {
		super( cv );
	}
	
	public ClusterView getClusterView() {
		return ((ClusterView)getSource() );
	}
}
