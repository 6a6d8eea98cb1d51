/*
 * Keeps registered suspendable objects by alert id, suspends them on request for a set time and
 * resumes them once that time runs out. suspend records each suspension in one of two lists, with
 * groups kept apart from single objects. A thread started by the constructor checks both lists
 * every five seconds, resuming and dropping expired entries, and resumeAll ends all current
 * suspensions at once.
 */
package COM.TIBCO.hawk.agent.rbengine;

import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class Suspender implements java.lang.Runnable {

	public static String CNAME = Suspender.class.getName();
	/**
	 * Keyed by the alert id as a Long; registering again under the same id replaces the earlier
	 * object.
	 */
	private Hashtable _allSuspendables;
	private Vector _currentlySuspended;
	private Vector _currentlySuspendedGroups;

	Suspender() {
		_allSuspendables = new Hashtable();
		_currentlySuspended = new Vector();
		_currentlySuspendedGroups = new Vector();
		new Thread(this, "Alert suspention thread").start();
	}

	public void run() {
		Vector removeList = new Vector(1);
		int loopTime = 5000;	// 5 second loop
		while (true) {
			try {
				Thread.sleep(loopTime);
			}
			catch (InterruptedException ie) {
				Log.error(CNAME, MsgId.MSG_ID_01, "Alert suspension thread interrupted, terminating thread.");
				return;
			}
			long now = System.currentTimeMillis();
			SuspendedObject sa;
			// Expired entries are collected first and removed after each loop, because removing
			// from a Vector during its enumeration would skip elements.
			removeList.removeAllElements();
			synchronized (this) {
				for (Enumeration e = _currentlySuspendedGroups.elements(); e.hasMoreElements();) {
					sa = (SuspendedObject) e.nextElement();
					// Times are in milliseconds: an entry started at 10000 for 60000 resumes on
					// the first pass after 70000, so it can be up to one loop late.
					if ((sa.start + sa.time) < now) {
						sa.s.resume();
						removeList.addElement(sa);
					}
				}
				for (int i = 0; i < removeList.size(); i++) {
					_currentlySuspendedGroups.removeElement(removeList.elementAt(i));
				}
				removeList.removeAllElements();
				for (Enumeration e = _currentlySuspended.elements(); e.hasMoreElements();) {
					sa = (SuspendedObject) e.nextElement();
					if ((sa.start + sa.time) < now) {
						sa.s.resume();
						removeList.addElement(sa);
					}
				}
				for (int i = 0; i < removeList.size(); i++) {
					_currentlySuspended.removeElement(removeList.elementAt(i));
				}
			}
		}
	}

	void registerSuspendable(Suspendable s, long alertID) {
		_allSuspendables.put(new Long(alertID), s);
	}

	void deregisterSuspendable(Suspendable s, long alertID) {
		// Removes by id only; the passed object is unused, and any current suspension stays in its
		// list.
		_allSuspendables.remove(new Long(alertID));
	}

	synchronized void suspend(long id, long time, String reason) throws RBEngineException {
		Long lid = new Long(id);
		Suspendable s = (Suspendable) _allSuspendables.get(lid);
		if (s != null) {
			if (s instanceof SuspendableGroup) {
				// An object already held is not suspended again, so a repeat call neither restarts
				// nor extends its time.
				if (!isHeld(_currentlySuspendedGroups, s)) {
					s.suspend(reason, time);
					_currentlySuspendedGroups.addElement(new SuspendedObject(s, time, System.currentTimeMillis()));
				}
			}
			else {
				if (!isHeld(_currentlySuspended, s)) {
					s.suspend(reason, time);
					_currentlySuspended.addElement(new SuspendedObject(s, time, System.currentTimeMillis()));
				}
			}
			return;
		}
		throw new RBEngineException("AlertId " + lid + " does not exist.");
	}

	private boolean isHeld(Vector v, Suspendable s) {
		for (Enumeration e = v.elements(); e.hasMoreElements();) {
			// Matches by identity, not equals.
			if (((SuspendedObject) e.nextElement()).s == s) {
				return true;
			}
		}
		return false;
	}

	synchronized void resumeAll() {
		SuspendedObject sa;
		for (Enumeration e = _currentlySuspendedGroups.elements(); e.hasMoreElements();) {
			sa = (SuspendedObject) e.nextElement();
			sa.s.resume();
		}
		_currentlySuspendedGroups.removeAllElements();
		for (Enumeration e = _currentlySuspended.elements(); e.hasMoreElements();) {
			sa = (SuspendedObject) e.nextElement();
			sa.s.resume();
		}
		_currentlySuspended.removeAllElements();
	}

	class SuspendedObject {

		Suspendable s;
		long time;
		long start;

		SuspendedObject(Suspendable s, long time, long start) {
			this.s = s;
			this.time = time;
			this.start = start;
		}
	}
}
