package COM.TIBCO.hawk.display.event;

import java.util.EventListener;

/**
 * Notified when a cluster view opens or closes.
 */
public interface ClusterViewListener extends EventListener
{
  //
  // ----------
  //  Listener
  // ----------
  //

	// This call is made when a cluster view is opened 
	void viewOpened(ClusterViewEvent anEvent);

	// This call is made when a cluster view is closed 
	void viewClosed(ClusterViewEvent anEvent);

} // ClusterViewListener
