/*
 * Fans out cluster view and cluster content events to a chain of listeners built from
 * HawkBasicEventMulticaster nodes. The static add methods wrap two listeners in a node and
 * normalize it, so adding to null gives back the other listener itself. The remove methods unlink
 * by identity. Each callback calls a, then b, so in chains grown as add(existing, new) earlier
 * listeners hear the event first.
 */
package COM.TIBCO.hawk.display.event;

import java.util.EventListener;

public class HawkDisplayEventMulticaster extends HawkBasicEventMulticaster implements ClusterViewListener, ClusterContentListener
{
	static final String CNAME = HawkDisplayEventMulticaster.class.getName();
	
	public HawkDisplayEventMulticaster(EventListener first, EventListener second) {
		super(first, second);
	}
	
	/**
	 * HawkBasicEventMulticaster.remove uses this constructor to rebuild a node of this class after
	 * a removal.
	 */
	public HawkDisplayEventMulticaster() { super(); }
	
	/**
	 * Example: add(null, v) returns v; add(u, v) returns a node with a = u and b = v.
	 */
	public static ClusterViewListener add(ClusterViewListener first, ClusterViewListener second) {
		return (ClusterViewListener)new HawkDisplayEventMulticaster(first, second).normalize();
	}
	
	public static ClusterViewListener remove(ClusterViewListener l, ClusterViewListener oldl) {
		return (ClusterViewListener)removeInternal(l, oldl);
	}
	
	/**
	 * Both sides must be ClusterViewListener, or the cast throws; a node built by the content add
	 * passes this only if its listeners implement both interfaces.
	 */
	public void viewOpened(ClusterViewEvent anEvent) {
		((ClusterViewListener)a).viewOpened(anEvent);
		((ClusterViewListener)b).viewOpened(anEvent);
	}
	
	public void viewClosed(ClusterViewEvent anEvent) {
		((ClusterViewListener)a).viewClosed(anEvent);
		((ClusterViewListener)b).viewClosed(anEvent);
	}
	
	/**
	 * The overload is picked by static type, so an argument implementing both listener interfaces
	 * needs a cast to choose one.
	 */
	public static ClusterContentListener add(ClusterContentListener first, ClusterContentListener second) {
		return (ClusterContentListener)new HawkDisplayEventMulticaster(first, second).normalize();
	}
	
	public static ClusterContentListener remove(ClusterContentListener l, ClusterContentListener oldl) {
		return (ClusterContentListener)removeInternal(l, oldl);
	}
	
	/**
	 * Forwarding is sequential: an exception thrown by a stops the event before it reaches b.
	 */
	public void contentsChanged(ClusterContentEvent anEvent) {
		((ClusterContentListener)a).contentsChanged(anEvent);
		((ClusterContentListener)b).contentsChanged(anEvent);
	}

	public void hostAdded(ClusterContentEvent anEvent) {
			((ClusterContentListener)a).hostAdded(anEvent);
			((ClusterContentListener)b).hostAdded(anEvent);
	}

	public void containerAdded(ClusterContentEvent anEvent) {
		((ClusterContentListener)a).containerAdded(anEvent);
		((ClusterContentListener)b).containerAdded(anEvent);
	}
	public void hostDeleted(ClusterContentEvent anEvent) {
		((ClusterContentListener)a).hostDeleted(anEvent);
		((ClusterContentListener)b).hostDeleted(anEvent);
	}
	public void containerDeleted(ClusterContentEvent anEvent) {
		((ClusterContentListener)a).containerDeleted(anEvent);
		((ClusterContentListener)b).containerDeleted(anEvent);
	}
	
	public void ruleBaseAdded(ClusterContentEvent anEvent) {
		((ClusterContentListener)a).ruleBaseAdded(anEvent);
		((ClusterContentListener)b).ruleBaseAdded(anEvent);
	}
	public void ruleBaseDeleted(ClusterContentEvent anEvent) {
		((ClusterContentListener)a).ruleBaseDeleted(anEvent);
		((ClusterContentListener)b).ruleBaseDeleted(anEvent);
	}
	
	public void ruleBaseStateCountChanged(ClusterContentEvent anEvent) {
		((ClusterContentListener)a).ruleBaseStateCountChanged(anEvent);
		((ClusterContentListener)b).ruleBaseStateCountChanged(anEvent);
	}

	/**
	 * Same pattern as the other callbacks: a is called first and b afterwards, recursing down any
	 * nested nodes.
	 */
	public void addRepository(ClusterContentEvent anEvent) {
			((ClusterContentListener)a).addRepository(anEvent);
			((ClusterContentListener)b).addRepository(anEvent);
	}
	public void deleteRepository(ClusterContentEvent anEvent) {
		((ClusterContentListener)a).deleteRepository(anEvent);
		((ClusterContentListener)b).deleteRepository(anEvent);
	}
	public void markRepositoryAsDead(ClusterContentEvent anEvent) {
		((ClusterContentListener)a).markRepositoryAsDead(anEvent);
		((ClusterContentListener)b).markRepositoryAsDead(anEvent);
	}
	
}
