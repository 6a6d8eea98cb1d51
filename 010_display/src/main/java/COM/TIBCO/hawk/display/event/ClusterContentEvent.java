/*
 * Carries a change in a cluster's contents to listeners: the source is the HawkNetworkCluster that
 * changed, and a second object travels with it.
 */
package COM.TIBCO.hawk.display.event;

import COM.TIBCO.hawk.display.HawkNetworkCluster;

import java.util.EventObject;

public class ClusterContentEvent extends EventObject {
	static final String CNAME = ClusterContentEvent.class.getName();
	
	/**
	 * The object the change concerns, stored as given (null included) and handed back by
	 * getAssociatedObject.
	 */
	Object object;
	
  static final int HOST_ADDED     = 0x01;
  static final int HOST_REMOVED   = 0x02;
  static final int CONTAINER_ADDED   = 0x03;
  static final int CONTAINER_REMOVED = 0x04;
  
	public ClusterContentEvent(HawkNetworkCluster hnc, Object associatedObj) {
		super( hnc );
		object = associatedObj;
	}
	
	public HawkNetworkCluster getHawkNetworkCluster() {
		// The cast holds because the only constructor takes a HawkNetworkCluster as the source.
		return ( (HawkNetworkCluster)getSource() );
	}
	
	public Object getAssociatedObject() {
		return object;
	}
}
