/*
 * Declares the callbacks a party implements to hear about changes in a cluster, from hosts and
 * containers to rule bases and repositories; each callback receives a ClusterContentEvent.
 */
package COM.TIBCO.hawk.display.event;

import java.util.EventListener;

public interface ClusterContentListener extends EventListener
{
  //
  // ----------
  //  Listener
  // ----------
  //

	// This call is made when the contents of the cluster change 
	void contentsChanged(ClusterContentEvent anEvent);

	/**
	 * Implementers must define every method here; HawkDisplayEventMulticaster forwards each one to
	 * both listeners in its chain.
	 */
	void hostAdded(ClusterContentEvent anEvent);
	void containerAdded(ClusterContentEvent anEvent);
	void hostDeleted(ClusterContentEvent anEvent);
	void containerDeleted(ClusterContentEvent anEvent);
	void ruleBaseAdded(ClusterContentEvent anEvent);
	void ruleBaseDeleted(ClusterContentEvent anEvent);
	void ruleBaseStateCountChanged(ClusterContentEvent anEvent);
	void addRepository(ClusterContentEvent anEvent);
	void deleteRepository(ClusterContentEvent anEvent);
	void markRepositoryAsDead(ClusterContentEvent anEvent);
	
} // ClusterContentListener
