/*
 * Adapts a HawkConsoleBase for subclasses: it forwards queries to that base, registers itself for
 * publisher and microagent-list events, and passes each event to an abstract process_ method.
 * synchronizeHawkDomain replays the current domain state, meaning every live agent's microagents
 * and active alerts, through the same process_ methods. Until that replay has queued the agents,
 * every event is dropped. After that, an event for an agent still queued waits on that agent's
 * lock while the agent is being replayed, and is dropped if its replay has not started. Events for
 * agents no longer queued go straight through.
 */
package com.tibco.hawkconsole;

import COM.TIBCO.hawk.console.hawkeye.AgentID;
import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.console.hawkeye.AgentManager;
import COM.TIBCO.hawk.console.hawkeye.MicroAgentListMonitorEvent;
import COM.TIBCO.hawk.console.hawkeye.MicroAgentListMonitorListener;
import COM.TIBCO.hawk.jshma.plugin.HawkConsoleBase;
import COM.TIBCO.hawk.jshma.plugin.HawkConsoleException;
import COM.TIBCO.hawk.jshma.util.ContextControl;
import COM.TIBCO.hawk.jshma.util.NamedArray;
import COM.TIBCO.hawk.jshma.util.NamedTabularData;
import COM.TIBCO.hawk.publisher.PublisherAgent;
import COM.TIBCO.hawk.publisher.PublisherAlert;
import COM.TIBCO.hawk.publisher.PublisherListener;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.utilities.trace.Trace;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class ProxyHawkConsoleBase implements PublisherListener, MicroAgentListMonitorListener {
	private HawkConsoleBase m_hawkConsoleBase = null;
	private String m_domain;
	private Trace m_trace;
	/**
	 * The value comes from "new String", so it is a distinct object and not the interned ""
	 * literal. Other code that locks that literal therefore never shares this monitor. It guards
	 * the agent-list snapshot and the agent alive and dead events.
	 */
	private String mAgentListCheck = new String("");
	/**
	 * Set true once synchronizeHawkDomain has queued the agents. It stays true afterwards, so
	 * later calls to the event methods process their events.
	 */
	private boolean mAgentListSyncDone = false;
	/**
	 * The two to-be-sync tables hold the names of agents still waiting for microagent and alert
	 * replay; their values are empty strings. The two in-processing tables map an agent name to
	 * the lock held while that agent is replayed.
	 */
	private Hashtable mAgentToBeSyncTable = new Hashtable();
	private Hashtable mAgentInProcessingSyncTable = new Hashtable();
	private Hashtable mAgentAlertToBeSyncTable = new Hashtable();
	private Hashtable mAgentAlertInProcessingSyncTable = new Hashtable();

	/**
	 * Leaves the base, domain and trace null and registers no listeners.
	 */
	public ProxyHawkConsoleBase() {
	}

	public ProxyHawkConsoleBase(HawkConsoleBase hawkConsoleBase) {
		if (hawkConsoleBase == null) {
			System.out.println("****** Input parameter 'hawkConsoleBase' is null");
			throw new IllegalArgumentException("Input parameter 'hawkConsoleBase' is null");
		}
		
		m_domain = hawkConsoleBase.getDomain();
		m_hawkConsoleBase = hawkConsoleBase;

		m_trace = ContextControl.getTrace();

		// Registration lets events arrive at once. This is why every event handler checks
		// mAgentListSyncDone before doing anything.
		m_hawkConsoleBase.registerPublisherListener(this);
		m_hawkConsoleBase.registerMicroAgentListMonitorListener(this);
}
	public HawkConsoleBase getHawkConsoleBase() {
		return m_hawkConsoleBase;
	}

	public String getDomain() {
		return m_domain;
	}

	public AgentManager getAgentManager() {
		return m_hawkConsoleBase.getTIBHawkConsole().getAgentManager();
	}

	AgentInstance getAgentInstance(String agentName) {
		return m_hawkConsoleBase.getAgentInstance(agentName);
	}

	public MicroAgentID getMicroAgentID(String agentName, String microAgentName) throws COM.TIBCO.hawk.jshma.plugin.HawkConsoleException {
		return m_hawkConsoleBase.getMicroAgentID(agentName, microAgentName);
	}

	public MicroAgentDescriptor getMicroAgentDescriptor(String agentName, String maName) throws HawkConsoleException, MicroAgentException {
		return m_hawkConsoleBase.getMicroAgentDescriptor(agentName, maName);
	}
	public MicroAgentDescriptor getMicroAgentDescriptor(MicroAgentID microAgentID) {
		return m_hawkConsoleBase.getMicroAgentDescriptor(microAgentID);
	}

	public NamedTabularData invokeHawkMethod(String agentName, String microAgentName, String methodName, NamedArray inputParameters) throws MicroAgentException, HawkConsoleException {
		return m_hawkConsoleBase.invokeHawkMethod(agentName, microAgentName, methodName, inputParameters);
	}

	/**
	 * Runs in two phases. The first, under mAgentListCheck, queues every known agent and sets the
	 * done flag. The second replays each queued agent under its own lock and then removes it from
	 * the tables.
	 */
	public void synchronizeHawkDomain() {
		if (m_trace.isLevelOn(8) == true) m_trace.log(8, "*** synchronizeHawkDomain " + getDomain());

		// Synchronize the current state into Plugin private cache
		synchronized(mAgentListCheck) {
			AgentInstance[] agents = m_hawkConsoleBase.getAllAgentInstances();
   			if (m_trace.isLevelOn(8) == true) m_trace.log(8, "Number of agents to sync = " + (agents!=null?agents.length:0));
			// A null or empty agent array queues nothing, but the done flag is still set, so live
			// events start flowing.
			if (agents != null && agents.length > 0) {
				for (int i=0; i<agents.length; i++) {
					AgentInstance ai = agents[i];
					AgentID agentID = ai.getAgentID();
		    		String agentName=agentID.getName();
					mAgentToBeSyncTable.put(agentName, "");
					mAgentAlertToBeSyncTable.put(agentName, "");
				}
			}
			mAgentListSyncDone = true;
		}

		Enumeration e = mAgentToBeSyncTable.keys();
		while(e.hasMoreElements()) {
			String agentName =(String)e.nextElement();
			// A dead agent is removed from both tables without replay, so its later events bypass
			// the lock path.
			if (m_hawkConsoleBase.isAgentAlive(agentName) == false) {
				if (m_trace.isLevelOn(8) == true) m_trace.log(8, "*** dead agent " + agentName);
				mAgentToBeSyncTable.remove(agentName);
				mAgentAlertToBeSyncTable.remove(agentName);
				continue;
			}

			if (m_trace.isLevelOn(8) == true) m_trace.log(8, "*** sync agent " + agentName);

			// sync AgentList - MicroAgentList
			Object lock = new String("");
			mAgentInProcessingSyncTable.put(agentName, lock);

			synchronized(lock) {
				AgentInstance agentInst = m_hawkConsoleBase.getAgentInstance(agentName);
				MicroAgentID[] MicroAgentList = agentInst.getStatusMicroAgents();
				for (int j=0; j<MicroAgentList.length; j++) {
					process_microagentAdded(agentName, MicroAgentList[j]);
				}
				// Both removals happen while the lock is still held, so a waiting event runs only
				// after its agent has left the to-be-sync table.
				mAgentInProcessingSyncTable.remove(agentName);
				mAgentToBeSyncTable.remove(agentName);
			}

			// sync AgentList - Alert
			Vector alerts;
			lock = new String("");
			if (m_trace.isLevelOn(8) == true) m_trace.log(8, "*** sync alerts on agent " + agentName);
			mAgentAlertInProcessingSyncTable.put(agentName, lock);
			
			synchronized(lock) {
				// The active alert cache is keyed by agent name and holds a Vector of
				// PublisherAlert. When an agent has no entry, there is nothing to replay.
				if ((alerts = (Vector)(m_hawkConsoleBase.getActiveAlertCache().get(agentName))) != null) {
					Enumeration e2 = alerts.elements();
					while(e2.hasMoreElements()) {
						PublisherAlert a = (PublisherAlert) e2.nextElement();
						process_publishAlert(agentName, a); 
					}
				}
				mAgentAlertInProcessingSyncTable.remove(agentName);
				mAgentAlertToBeSyncTable.remove(agentName);
			}
		}

		if (m_trace.isLevelOn(8) == true) m_trace.log(8, "*** synchronizeHawkDomain " + getDomain() + " DONE");
	}

	// Publisher Listener
	public void publisherStartup() {
	}

	public void publisherShutdown() {
	}

	public void publishAlert(PublisherAlert inPublisherAlert) {
		if (mAgentListSyncDone == false) return; // initial sync
		AgentInstance agentInst = inPublisherAlert.mAgentInstance;
		String agentName=agentInst.getAgentID().getName();

		Object lock = null;

		// Suppose agent "A" is still queued for alert sync. If its alert replay lock exists, this
		// alert waits and is then processed. If the lock does not exist yet, the alert is not
		// passed on. Once "A" is removed from the table, alerts go straight to
		// process_publishAlert.
		if (mAgentAlertToBeSyncTable.get(agentName) != null) { // sync table
			if ((lock = mAgentAlertInProcessingSyncTable.get(agentName)) != null) {
				synchronized(lock) {
					process_publishAlert(agentName, inPublisherAlert);
				}
			}
		} else {
			process_publishAlert(agentName, inPublisherAlert);
		}
	}

	protected abstract void process_publishAlert(String agentName, PublisherAlert inPublisherAlert);

	public void publishAlertClear(AgentID inAgentID, PublisherAlert inPublisherAlert, String inReason) {
		if (mAgentListSyncDone == false) return; // initial sync
		String agentName=inAgentID.getName();

		Object lock = null;

		if (mAgentAlertToBeSyncTable.get(agentName) != null) { // sync table
			if ((lock = mAgentAlertInProcessingSyncTable.get(agentName)) != null) {
				synchronized(lock) {
					process_publishAlertClear(agentName, inPublisherAlert, inReason);
				}
			}
		} else {
			process_publishAlertClear(agentName, inPublisherAlert, inReason);
		}
	}

	protected abstract void process_publishAlertClear(String agentName, PublisherAlert inPublisherAlert, String inReason);

	/**
	 * Agent alive and dead events lock mAgentListCheck instead of a per-agent lock. They wait for
	 * the snapshot phase to finish and are dropped if it has not run.
	 */
	public void publishAgentAlive(PublisherAgent inPublisherAgent) {
		synchronized(mAgentListCheck) {
			AgentInstance agentInst = inPublisherAgent.mAgentInstance;
			if (mAgentListSyncDone == true) { // initial sync
				process_publishAgentAlive(agentInst);
			}
		}
	}

	protected abstract void process_publishAgentAlive(AgentInstance agentInst);

	public void publishAgentDead(PublisherAgent inPublisherAgent) {
		synchronized(mAgentListCheck) {
			if (mAgentListSyncDone == true) { // initial sync
				process_publishAgentDead(inPublisherAgent.mAgentInstance);
			}
		}
	}

	protected abstract void process_publishAgentDead(AgentInstance agentInst);

	// MicroAgentListMonitorListener
	public void onMicroAgentAdded(MicroAgentListMonitorEvent ev) {
		MicroAgentID maID = ev.getMicroAgentID();
		String agentName = ev.getAgentInstance().getAgentID().getName();
		Object lock = null;
		if (mAgentListSyncDone == false) return; // initial sync

		if (mAgentToBeSyncTable.get(agentName) != null) { // sync table
			if ((lock = mAgentInProcessingSyncTable.get(agentName)) != null) {
				synchronized(lock) {
					process_microagentAdded(agentName, maID);
				}
			}
		} else {
			process_microagentAdded(agentName, maID);
		}
	}

	protected abstract void process_microagentAdded(String agentName, MicroAgentID maID);

	public void onMicroAgentRemoved(MicroAgentListMonitorEvent ev) {
		MicroAgentID maID = ev.getMicroAgentID();
		String agentName = ev.getAgentInstance().getAgentID().getName();
		Object lock = null;
		if (mAgentListSyncDone == false) return; // initial sync
		if (mAgentToBeSyncTable.get(agentName) != null) { // sync table
			if ((lock = mAgentInProcessingSyncTable.get(agentName)) != null) {
				synchronized(lock) {
		        	process_microagentRemoved(agentName, maID);
				}
			}
		} else {
			process_microagentRemoved(agentName, maID);
		}
	}

	protected abstract void process_microagentRemoved(String agentName, MicroAgentID maID);
}
