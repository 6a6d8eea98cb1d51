package COM.TIBCO.hawk.display.event;

import java.util.EventListener;

/**
 * Receives selection changes in a cluster display. selectionChanged follows the specific host or
 * container call.
 */
public interface ClusterContentSelectionListener extends EventListener
{
  //
  // ----------
  //  Listener
  // ----------
  //

	// Called when a host is selected
	void hostSelected(ClusterContentEvent anEvent);
	
	// Called when a container is selected
	void containerSelected(ClusterContentEvent anEvent);
	
	// Called after a selection in the cluster display has changed
	void selectionChanged(ClusterContentEvent anEvent);
	
} // ClusterContentSelectionListener
