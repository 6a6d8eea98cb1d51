/*
 * Chains event listeners into a binary tree in the manner of AWT's AWTEventMulticaster: each node
 * holds two listeners, a and b, and either may itself be a node. Subclasses supply the typed
 * fan-out methods. Adding goes through the constructor plus normalize, and removal goes through
 * removeInternal, which recurses via remove and rebuilds changed nodes with the subclass's
 * zero-arg constructor. contains searches the tree, and save writes each serializable leaf after a
 * key.
 */
package COM.TIBCO.hawk.display.event;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.EventListener;

public abstract class HawkBasicEventMulticaster implements EventListener, Serializable {
	static final String CNAME = HawkBasicEventMulticaster.class.getName();
	protected EventListener a;
	protected EventListener b;

	public HawkBasicEventMulticaster(EventListener first, EventListener second) {
		this.a = first;
		this.b = second;
	}

	public HawkBasicEventMulticaster() {}

	/**
	 * Collapses a node with a null side to its other side, so adding a listener to an empty (null)
	 * chain yields that listener itself rather than a wrapper.
	 */
	public EventListener normalize() {
		if (a == null) return b;
		else if (b == null) return a;
		else return this;
	}

	/**
	 * Example: removing x from node(x, y) returns y; removing x from a lone x returns null; an
	 * unrelated plain listener comes back unchanged.
	 */
	public static EventListener removeInternal(EventListener l, EventListener oldl) {
		if ((l == oldl) || (l == null)) {
			return null;
		} else if (l instanceof HawkBasicEventMulticaster) {
			return ((HawkBasicEventMulticaster)l).remove(oldl);
		} else {
			return l;
		}
	}

	/**
	 * Matching is by identity; a direct child that matches is dropped and its sibling returned,
	 * otherwise both subtrees are searched.
	 */
	protected EventListener remove(EventListener oldl) {
		if (oldl == a) return b;
		else if (oldl == b) return a;
		else {
			EventListener firstResult = a;
			
			if (a instanceof HawkBasicEventMulticaster) {
				firstResult = ((HawkBasicEventMulticaster)a).remove(oldl);
			}
			
			EventListener secondResult = b;
			
			if (b instanceof HawkBasicEventMulticaster) {
				secondResult = ((HawkBasicEventMulticaster)b).remove(oldl);
			}
			
			// Returning the same node leaves the tree untouched when oldl was not found.
			if ((firstResult == a) && (secondResult == b)) {
				return this;
			} else {
				try {
					// A fresh node of the runtime subclass replaces this one; if newInstance fails
					// with a checked exception the method returns null, and NoSuchMethodError is
					// rethrown.
					HawkBasicEventMulticaster m = (HawkBasicEventMulticaster)
							getClass().newInstance();
					m.a = firstResult;
					m.b = secondResult;
					return m;
				}
				catch (NoSuchMethodError e) {
					System.out.println("Constructor with zero " + 
							"args not defined for " +
							getClass().getName());
					throw e;
				}
				catch (Exception e) {
					System.out.println("Zero arg constructor for " +
							getClass().getName() + 
							" is not accessible");
					System.out.println(e);
					return null;
				}
			}
		}
	}

	/**
	 * Identity search: both direct children first, then a's subtree, then b's.
	 */
	public boolean contains(EventListener l) {
		if ((a == l) || (b == l)) {
			return true;
		} else {
			boolean answer = false;
			if ((a != null) && (a instanceof HawkBasicEventMulticaster)) {
				answer = ((HawkBasicEventMulticaster)a).contains(l);
				if (answer) return true;
			}
			if ((b != null) && (b instanceof HawkBasicEventMulticaster)) {
				answer = ((HawkBasicEventMulticaster)b).contains(l);
				if (answer) return true;
			}
			return false;
		}
	}

	/**
	 * A bare listener counts only if it is l itself.
	 */
	public static boolean contains(EventListener list, EventListener l) {
		return ((list == l) || 
				((list instanceof HawkBasicEventMulticaster) &&
				(((HawkBasicEventMulticaster)list).contains(l))));
	}

	/**
	 * Writes each serializable leaf as the pair (k, listener), walking a before b; leaves that are
	 * neither nodes nor Serializable are skipped with no record.
	 */
	public void saveInternal(ObjectOutputStream s, String k) throws IOException {
		if (a instanceof HawkBasicEventMulticaster) {
			((HawkBasicEventMulticaster)a).saveInternal(s, k);
		} else if (a instanceof Serializable) {
			s.writeObject(k);
			s.writeObject(a);
		}

		if (b instanceof HawkBasicEventMulticaster) {
			((HawkBasicEventMulticaster)b).saveInternal(s, k);
		} else if (b instanceof Serializable) {
			s.writeObject(k);
			s.writeObject(b);
		}
	}

	/**
	 * Entry point for writing a whole chain under key k; a null chain writes nothing.
	 */
	public static void save(ObjectOutputStream s, String k, EventListener l)
			throws IOException {
		if (l == null) {
			return;
		} else if (l instanceof HawkBasicEventMulticaster) {
			((HawkBasicEventMulticaster)l).saveInternal(s, k);
		} else if (l instanceof Serializable) {
			s.writeObject(k);
			s.writeObject(l);
		}
	}
}
