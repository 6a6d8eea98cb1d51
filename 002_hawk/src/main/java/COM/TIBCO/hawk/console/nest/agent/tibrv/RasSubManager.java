/*
 * Tracks subscriptions by id and cancels any that have not been refreshed within _exp
 * milliseconds. The constructor starts a background thread that wakes every _loopInterval
 * milliseconds and calls checkRefresh. checkRefresh also sends a heartbeat when subscriptions
 * exist and nothing has gone out recently. Handlers report each send through sentMsg, and that
 * updates the shared _lastMsgTime. A static table maps ids to microagent and subscription pairs,
 * so the same pair always gets back the same id until releaseId removes it.
 */
package COM.TIBCO.hawk.console.nest.agent.tibrv;

import COM.TIBCO.hawk.agent.transport.tibrv.RVAgentTransports;
import COM.TIBCO.hawk.console.nest.shared.HawkSubjectNames;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*
Manages all subscriptions initiated from the RAS.  Subscriptions that are not
refreshed in time are canceled, and a heartbeat is sent when no message has
gone out recently.
*/
class RasSubManager implements Runnable {
	public static String CNAME =RasSubManager.class.getName();
	public static boolean DEBUG = false;

	/**
	 * This counter is shared by every instance. It makes suffixes unique across the process.
	 */
	private static long _subId = 0;
	private static synchronized String nextIdSuffix() {
		return String.valueOf(_subId++);
	}

	private static Hashtable _idTable = new Hashtable();
	private long _lastMsgTime = 0;
	/**
	 * Searches the static table linearly for an entry with an equal MicroAgentID and
	 * MethodSubscription, and returns its id if one is found. Otherwise it creates a new id such
	 * as prefix ".0", then ".1", and so on.
	 */
	static synchronized String generateId(MicroAgentID mid, MethodSubscription sub, String idPrefix) {
		// we don't want to create duplicate subs so see if we can reuse an id

		Enumeration e = _idTable.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			IdEntry value = (IdEntry) _idTable.get(key);
			if (value.mid.equals(mid) && value.msub.equals(sub))
				return key;
		}
		
		String id = idPrefix + "." + nextIdSuffix();
		_idTable.put(id, new IdEntry(mid, sub));
		return id;
	}
	static synchronized void releaseId(String id) {
        _idTable.remove(id);
	}

	
	private Hashtable _subs = new Hashtable();	// key=id, value=SubEntry
	/**
	 * Subscriptions expire after 150 seconds without a refresh. The check and the heartbeat
	 * interval are both 10 seconds.
	 */
	private long _exp = 150000;
	private long _loopInterval = 10000;
	private Thread _thread;
	private Vector _canned = new Vector();
	private RVAgentTransports _transport;  // _transport has what Tibrv transport to use
	TibrvMsg _hbMsg;
	
	RasSubManager(RVAgentTransports transport, Agent agent)
		throws TibrvException
	{
		_transport = transport;

		_hbMsg = new TibrvMsg();
		_hbMsg.add("type", "ras hb");
		_hbMsg.setSendSubject(HawkSubjectNames.getSubPrefix(
					agent.getHawkDomain(), agent) + ".ras");

		_thread = new Thread(this, "RasSubManager");
		_thread.start();		
	}

	boolean hasSub(String id)
	{
		return _subs.containsKey(id);
	}

	/**
	 * Returns the id of a registered subscription with the same microagent and method
	 * subscription, or null if there is none. Holding the lock on _subs keeps the enumeration
	 * consistent with checkRefresh.
	 */
	String getSubId(MicroAgentID mid, MethodSubscription sub)
	{
	// see if we already have this subscription in place
	synchronized(_subs) {
		Enumeration e = _subs.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			SubEntry value = (SubEntry) _subs.get(key);
			if (value.s.getMicroAgentID().equals(mid) && value.s.getMethodSubscription().equals(sub))
				return key;
		}
	}

		return null;
	}

	void register(Subscription s, RasSubHandler h, String id)
	{
		if (DEBUG)
			Log.debug(CNAME,MsgId.MSG_ID_84,"register() registering [" + id + "] subscription " + s + " with handler " + h);

		SubEntry se = new SubEntry(s,h);
		// The entry is stamped on registration so that it is not canceled at the next check.
		se.refresh();
		_subs.put(id, se);
	}

	boolean exists(String id)
	{
		return _subs.containsKey(id);
	}

	void refresh(String id)
	{
		synchronized(_subs) {
			SubEntry se = (SubEntry) _subs.get(id);
	
			if (se != null)
				se.refresh();
		}
	}

	/**
	 * The id is ignored. A single timestamp for the whole manager is enough to decide when to send
	 * a heartbeat.
	 */
	void sentMsg(String id)
	{
		_lastMsgTime = System.currentTimeMillis();
	}

	void reIssueStatus(String id)
	{
		SubEntry se = (SubEntry) _subs.get(id);

		if (se != null)
			se.h.reIssueStatus();
	}

	void drop(String id)
	{
		if (DEBUG)
			Log.debug(CNAME,MsgId.MSG_ID_84,"drop() dropping [" + id + "]");

		_subs.remove(id);
	}

	private void checkRefresh()
	{
		long refCutoff = System.currentTimeMillis() - _exp;
		long hbCutoff = System.currentTimeMillis() - _loopInterval;

		// Expired keys are collected first and removed afterwards, so the table is not changed
		// while its keys are being enumerated.
		_canned.removeAllElements();

		synchronized(_subs) {
			Enumeration e = _subs.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				SubEntry value = (SubEntry) _subs.get(key);
	
				// Example: an entry refreshed at 1,000,000 ms is canceled at a check at 1,160,000
				// ms, because the cutoff is 1,010,000.
				if (value.refreshTime < refCutoff) {
					_canned.addElement(key);
					if (DEBUG)
						System.out.println("Canceling subscription due to refresh timeout: " + value.s.getMethodSubscription());
				}
				
			}
	
			for (int i = 0; i < _canned.size(); i++) {
				SubEntry value = (SubEntry) _subs.remove(_canned.elementAt(i));
				if (value != null)
					value.s.cancel();
			}
		}

		// A heartbeat is sent only while at least one subscription exists and no message has gone
		// out for a full loop interval.
		if (_subs.size() > 0 && _lastMsgTime < hbCutoff) {
			if (DEBUG)
				System.out.println("Generating subscription hb");
			
			try {
				_transport.send(_hbMsg);
				_lastMsgTime = System.currentTimeMillis();
			} catch(TibrvException te) {te.printStackTrace();}
		}

	}

	void shutdown()
	{
		if (DEBUG)
			System.out.println("Subscription manager shutdown requested");

		_thread.interrupt();
	}

	public void run() {
		while(true)
		{
			try {
				Thread.sleep(_loopInterval);
			} catch(InterruptedException ie) {
				// The interrupt flag is restored here so that the check below sees it. That check
				// clears the flag and ends the thread before any further refresh runs.
				Thread.currentThread().interrupt();
			}

			if (Thread.interrupted())
			{
				if (DEBUG)
					System.out.println("Subscription manager interrupted, shutting down");
				return;
			}
			checkRefresh();
		}
	}

	/**
	 * Holds a subscription, its handler, and the time of its last refresh in milliseconds since
	 * the epoch.
	 */
	class SubEntry {
		long refreshTime = 0;
		Subscription s;
		RasSubHandler h;
		SubEntry(Subscription s, RasSubHandler h) {this.s = s; this.h = h;}
		void refresh() {refreshTime = System.currentTimeMillis();}
	}

	static class IdEntry {
		MicroAgentID mid;
		MethodSubscription msub;

		IdEntry(MicroAgentID mid, MethodSubscription msub){ this.mid = mid; this.msub = msub;}
	}
}
