/*
 * Receives console monitor callbacks and, only while the EventService reports itself active,
 * passes them on to its sinks. Agent alive and expired, rulebase added and removed, microagent and
 * posted or cleared alert events go to the EventServiceMA, and also to the JDBCAccess when one was
 * supplied. Handled events are also written as one-line records through the EventLogger when one
 * is set. Rulebase and alert states are mapped onto a 0/25/50/75 scale before they are logged.
 * When an agent comes alive, its existing rulebases and microagents are replayed as ADDED records;
 * when it expires, an optional external script is launched.
 */
package COM.TIBCO.hawk.event;

import COM.TIBCO.hawk.console.hawkeye.AgentID;
import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitorEvent;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitorListener;
import COM.TIBCO.hawk.console.hawkeye.AlertMonitorEvent;
import COM.TIBCO.hawk.console.hawkeye.AlertMonitorListener;
import COM.TIBCO.hawk.console.hawkeye.ClearAlertEvent;
import COM.TIBCO.hawk.console.hawkeye.ErrorExceptionEvent;
import COM.TIBCO.hawk.console.hawkeye.ErrorExceptionListener;
import COM.TIBCO.hawk.console.hawkeye.MicroAgentListMonitorEvent;
import COM.TIBCO.hawk.console.hawkeye.MicroAgentListMonitorListener;
import COM.TIBCO.hawk.console.hawkeye.PostAlertEvent;
import COM.TIBCO.hawk.console.hawkeye.RuleBaseListMonitorEvent;
import COM.TIBCO.hawk.console.hawkeye.RuleBaseListMonitorListener;
import COM.TIBCO.hawk.console.hawkeye.RuleBaseStatus;
import COM.TIBCO.hawk.console.hawkeye.WarningExceptionEvent;
import COM.TIBCO.hawk.console.hawkeye.WarningExceptionListener;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.io.IOException;
import java.util.Date;

/**
 * 
 * Forwards console events to the event sinks that are attached to the current EventService.
 * 
 */
public class ConsoleListener 
  implements AgentMonitorListener,
             RuleBaseListMonitorListener,
             AlertMonitorListener,
             MicroAgentListMonitorListener,
             ErrorExceptionListener,
             WarningExceptionListener {
						 	
	public static String CNAME = ConsoleListener.class.getName();    
	/**
	 * Shared runtime, used only to launch the expiry script in onAgentExpired.
	 */
	private static Runtime rt = Runtime.getRuntime();

	/**
	 * May be null; every log call below is guarded, so events still reach the sinks when no log is
	 * configured.
	 */
	EventLogger logger;
	/**
	 * Never null-checked, so it must be set before any event arrives.
	 */
	EventServiceMA esma;
	/**
	 * Checked first by each handler that has a body; while areWeActive() is false, the event is
	 * dropped before any sink or log sees it.
	 */
	EventService es;
	/**
	 * Path of an external program run when an agent expires; null disables the launch.
	 */
	String script = null;
	/**
	 * Optional database sink; when it is null, events go only to the EventServiceMA and the log.
	 */
	JDBCAccess jdbcAccess = null;
						 	
	/**
	 * Only stores the references; script, el and access may be null, but es and esm are
	 * dereferenced by the handlers.
	 */
	public ConsoleListener (String script, EventLogger el, EventService es, EventServiceMA esm, JDBCAccess access) {
		this.script = script;


		logger = el;
		this.es = es;
		this.esma = esm;
		this.jdbcAccess = access;
	}

	/**
	 * The agent is passed to esma and the database before AGENT_ALIVE is logged, and
	 * logInitialValues runs last, so the ADDED records for existing rulebases and microagents
	 * follow that record.
	 */
	public void onAgentAlive(AgentMonitorEvent e) {
		if (!es.areWeActive()) {
			return;
		}

		AgentInstance ais = e.getAgentInstance();

		if ( Log.isOn(2) ) {
			Log.debug(CNAME, MsgId.MSG_ID_05,"AgentAlive Domain: " + ais.getAgentID().getHawkDomain() + " AgentId:" + ais.getAgentID());
		}

		
		convertState(ais.getRuleBaseEngineState());

		esma.onAgentAlive(ais);

		if (jdbcAccess != null) {
			jdbcAccess.onAgentAlive(ais);
		}
	
		StringBuffer buf = new StringBuffer();
		buf.append("AGENT_ALIVE : agent="); 
		buf.append(agentIDString(ais));
		buf.append(", alert-state=");
		// The engine state is logged on the converted scale; for example, an engine state of 4
		// appears as alert-state=75.
		buf.append(convertState(ais.getRuleBaseEngineState()));
		if (logger != null) {
			logger.log(buf.toString());
		}
		
		logInitialValues(ais);
	}

	/**
	 * When an agent has just become alive, the ConsoleListerner needs to know about the state of
	 * the agent.
	 */
	public void logInitialValues(AgentInstance ais) {
		// Either array may be null, and then that half is skipped. Each entry goes through the
		// same logRuleBaseAdded or logMicroAgentAdded path as a live event, so the sinks receive
		// identical calls. This method does not check areWeActive itself.
		RuleBaseStatus rbs[] = ais.getStatusRuleBases();
		if (rbs != null) {
			for (int i = 0; i < rbs.length; i++) {
				RuleBaseStatus r = rbs[i];
				int rbState = convertState(r.getState());
				logRuleBaseAdded(ais, r.getName(), rbState);
			}
		}

		MicroAgentID maids[] = ais.getStatusMicroAgents();
		if (maids != null) {
			for (int j = 0; j < maids.length; j++) {
				MicroAgentID m = maids[j];
				logMicroAgentAdded(ais, m);
			}
		}
	}


	/**
	 * The sinks are notified first; the script launch and the AGENT_EXPIRED record come after.
	 */
	public void onAgentExpired(AgentMonitorEvent e) {
		if (!es.areWeActive()) {
			return;
		}

		AgentInstance ais = e.getAgentInstance();

		if ( Log.isOn(2) ) {
			Log.debug(CNAME, MsgId.MSG_ID_05,"AgentExpired Domain: " + ais.getAgentID().getHawkDomain() + " AgentId:" + ais.getAgentID());
		}

		esma.onAgentExpired(ais);

		if (jdbcAccess != null) {
			jdbcAccess.onAgentExpired(ais);
		}

		try {
			if (script != null) {
				// The script gets two arguments, the agent name and its IP address; a null IP
				// address is passed as an empty string.
				String toExec [] = {script,ais.getAgentID().getName(),ais.getIPAddress() == null ? "" : ais.getIPAddress()};
				// exec starts the process and returns without waiting for it to finish.
				rt.exec(toExec);
			}
		} catch(IOException ioe) {
			ioe.printStackTrace();
		} finally {
			// Runs whether or not the script started, so the expiry is logged even after exec
			// throws an IOException.
			StringBuffer buf = new StringBuffer();
			buf.append("AGENT_EXPIRED : agent="); 
			buf.append(agentIDString(ais));
			if (logger != null) {
				logger.log(buf.toString());
			}
		}
	}

	public void onRuleBaseAdded(RuleBaseListMonitorEvent e) {
		if (!es.areWeActive()) {
			return;
		}

		AgentInstance ais = e.getAgentInstance();

		RuleBaseStatus rbs = e.getRuleBaseStatus();

		if ( Log.isOn(2) ) {
			Log.debug(CNAME, MsgId.MSG_ID_05,"RuleBaseAdded Domain: " + ais.getAgentID().getHawkDomain() + " AgentId:" + ais.getAgentID() + " RuleName=" + rbs.getName());
		}

		// For example, a RuleBaseStatus state of 2 is recorded as state=25.
		int state = convertState(rbs.getState());

		logRuleBaseAdded(ais, rbs.getName(), state);
	}


	public void onRuleBaseRemoved(RuleBaseListMonitorEvent e) {
		if (!es.areWeActive()) {
			return;
		}

		AgentInstance ais = e.getAgentInstance();

		RuleBaseStatus rbs = e.getRuleBaseStatus();
		

		if ( Log.isOn(2) ) {
			Log.debug(CNAME, MsgId.MSG_ID_05,"RuleBaseRemoved Domain: " + ais.getAgentID().getHawkDomain() + " AgentId:" + ais.getAgentID() + " RuleName=" + rbs.getName());
		}

		logRuleBaseRemoved(ais, rbs.getName());
	}
 

	public void onMicroAgentAdded(MicroAgentListMonitorEvent e) {
		if (!es.areWeActive()) {
			return;
		}

		AgentInstance ais = e.getAgentInstance();

		if ( Log.isOn(2) ) {
			Log.debug(CNAME, MsgId.MSG_ID_05,"MicroAgentAdded Domain: " + ais.getAgentID().getHawkDomain() + " AgentId:" + ais.getAgentID() + " MicroAgent=" + e.getMicroAgentID());
		}

		logMicroAgentAdded(ais, e.getMicroAgentID());
	}

 
	public void onMicroAgentRemoved(MicroAgentListMonitorEvent e) {
		if (!es.areWeActive()) {
			return;
		}

		AgentInstance ais = e.getAgentInstance();

		if ( Log.isOn(2) ) {
			Log.debug(CNAME, MsgId.MSG_ID_05,"MicroAgentRemoved Domain: " + ais.getAgentID().getHawkDomain() + " AgentId:" + ais.getAgentID() + " MicroAgent=" + e.getMicroAgentID());
		}

		logMicroAgentRemoved(ais, e.getMicroAgentID());
	}


	/**
	 * One event can produce several records. The engine-state check, the rulebase-state check and
	 * the post/clear branch are independent, so a posted alert that changes both states logs
	 * AGENT_STATE_CHANGE, RULEBASE_STATE_CHANGED and ALERT_RECEIVED, in that order.
	 */
	public void onAlertMonitorEvent(AlertMonitorEvent e) {
		if ( !es.areWeActive()) {
			return;
		}

		AgentInstance ais = e.getAgentInstance();

		AgentID id = ais.getAgentID();

		if ( Log.isOn(2) ) {
			Log.debug(CNAME, MsgId.MSG_ID_05,"onAlert Domain: " + ais.getAgentID().getHawkDomain() + " AgentId:" + id + " AlertId="
				+ e.getAlertID()
				+ " RuleName=" + e.getRuleBaseStatus().getName()
				+ " State=" + e.getRuleBaseStatus().getState()
				+ " EventClass=" + e.getClass().getName());
		}

		if ( e.ruleBaseEngineStateChanged() ) {
			int newAlertState = convertState(ais.getRuleBaseEngineState());
			StringBuffer buf = new StringBuffer();
			buf.append("AGENT_STATE_CHANGE : agent="); 
			buf.append(agentIDString(ais));
			buf.append(", new-alert-state=");
			buf.append(newAlertState);
			if (logger != null) {
				logger.log(buf.toString());
			}
		}

		// Rulebase state changes are only logged; unlike added or removed rulebases, they are not
		// forwarded to esma or the database.
		if ( e.ruleBaseStateChanged() ) {
			RuleBaseStatus rbs = e.getRuleBaseStatus();
			int newState = convertState(rbs.getState());
			logRuleBaseStateChange(ais, rbs.getName(), newState);
		}

		// Only PostAlertEvent and ClearAlertEvent reach the sinks; any other AlertMonitorEvent
		// stops after the state checks.
		if ( e instanceof PostAlertEvent ) {
			PostAlertEvent pae = (PostAlertEvent) e;

			esma.onPostAlert(pae);
			
			if (jdbcAccess != null) {
				jdbcAccess.onAlert(pae);
			}

			StringBuffer b = new StringBuffer();
			b.append("ALERT_RECEIVED : alert=");
			b.append(alertString(pae));
			if (logger != null) {
				logger.log(b.toString());
			}
		}
		else if ( e instanceof ClearAlertEvent ) {
			ClearAlertEvent cae = (ClearAlertEvent) e;

			esma.onClearAlert(cae);
			
			if (jdbcAccess!= null) {
				jdbcAccess.onClear(cae);
			}

			StringBuffer sb = new StringBuffer();
			sb.append("ALERT_CLEARED : agent="); 
			sb.append(agentIDString(ais));
			sb.append(" alert-id=");
			sb.append(cae.getAlertID());
			sb.append(", reason=");
			sb.append(cae.getReasonClearedText());
			if (logger != null) {
				logger.log(sb.toString());
			}
		}
	}
	
	public void onRetransmittedAlert(AlertMonitorEvent e) {
	}

	/**
	 * Console errors and warnings are only written to the log and are never forwarded to esma or
	 * the database.
	 */
	public void onErrorExceptionEvent(ErrorExceptionEvent e) {
		if (!es.areWeActive()) {
			return;
		}

		if ( Log.isOn(2) ) {
			Log.debug(CNAME, MsgId.MSG_ID_05,"onErrorExceptionEvent Message: " + e.getConsoleError().getMessage());
		}

		StringBuffer buf = new StringBuffer();
		buf.append("CONSOLE_ERROR : message="); 
		buf.append(e.getConsoleError().getMessage());
		if (logger != null) {
			logger.log(buf.toString());
		}
	}


	public void onWarningExceptionEvent(WarningExceptionEvent e) {
		if (!es.areWeActive()) {
			return;
		}

		if ( Log.isOn(2) ) {
			Log.debug(CNAME, MsgId.MSG_ID_05,"onWarningExceptionEvent Message: " + e.getConsoleWarning().getMessage());
		}
		StringBuffer buf = new StringBuffer();
		buf.append("CONSOLE_WARNING : message="); 
		buf.append(e.getConsoleWarning().getMessage());
		if (logger != null) {
			logger.log(buf.toString());
		}
	}


	/**
	 * Converts HawkEye alert state values into original Hawk alert state values.
	 */
	private int convertState(int hawkEyeState) {
		// For example, 3 maps to 50; any value outside 1–4, including 0 and negatives, maps to 0,
		// the same result as 1.
		switch (hawkEyeState) {
		case 1:
			return 0;
		case 2:
			return 25;
		case 3:
			return 50;
		case 4:
			return 75;
		}
		return 0;
	}

	/**
	 * Takes the same 1–4 input as convertState but returns names; unknown values fall back to
	 * NO_ALERT, which matches convertState's 0.
	 */
	public static String getAlertStateString(int hawkEyeState) {
		switch (hawkEyeState) {
		case 1:
			return "NO_ALERT";
		case 2:
			return "ALERT_LOW";
		case 3:
			return "ALERT_MEDIUM";
		case 4:
			return "ALERT_HIGH";
		}
		return "NO_ALERT";
	}


	/**
	 * Shared by onRuleBaseAdded and logInitialValues. The kind of change travels as a string
	 * literal, so editing it changes what onRBChange and onRulebaseChange receive.
	 */
	public void logRuleBaseAdded(AgentInstance ais, String rbname, int state) {
		StringBuffer buf = new StringBuffer();
		buf.append("RULEBASE_ADDED : AgentID="); 
		buf.append(agentIDString(ais));
		buf.append(", rulebase=");
		buf.append(rbname);
		buf.append(", state=");
		buf.append(state);
		if (logger != null) {
			logger.log(buf.toString());
		}
				
		esma.onRBChange(ais, "onRulebaseAdded", rbname);

		if (jdbcAccess != null) {
			jdbcAccess.onRulebaseChange(ais, "onRulebaseAdded", rbname);
		}
	}


	/**
	 * Same shape as logRuleBaseAdded; it differs only in the record tag and the onRulebaseUpdated
	 * action string.
	 */
	public void logRuleBaseUpdated(AgentInstance ais, String rbname, int state) {
		StringBuffer buf = new StringBuffer();
		buf.append("RULEBASE_UPDATED : AgentID="); 
		buf.append(agentIDString(ais));
		buf.append(", rulebase=");
		buf.append(rbname);
		buf.append(", state=");
		buf.append(state);
		if (logger != null) {
			logger.log(buf.toString());
		}

		esma.onRBChange(ais, "onRulebaseUpdated", rbname);

		if (jdbcAccess != null) {
			jdbcAccess.onRulebaseChange(ais, "onRulebaseUpdated", rbname);
		}
	}


	/**
	 * No state is recorded for a removal, only the agent and the rulebase name.
	 */
	public void logRuleBaseRemoved(AgentInstance ais, String rbname) {
		StringBuffer buf = new StringBuffer();
		buf.append("RULEBASE_REMOVED : AgentID="); 
		buf.append(agentIDString(ais));
		buf.append(", rulebase=");
		buf.append(rbname);
		if (logger != null) {
			logger.log(buf.toString());
		}


		esma.onRBChange(ais, "onRulebaseRemoved", rbname);

		if (jdbcAccess != null) {
			jdbcAccess.onRulebaseChange(ais, "onRulebaseRemoved", rbname);
		}
	}


	/**
	 * Log only; unlike the other rulebase methods, it calls neither esma nor the database.
	 */
	public void logRuleBaseStateChange(AgentInstance ais, String rbname, int state) {
		StringBuffer buf = new StringBuffer();
		buf.append("RULEBASE_STATE_CHANGED : AgentID="); 
		buf.append(agentIDString(ais));
		buf.append(", rulebase=");
		buf.append(rbname);
		buf.append(", new-rulebase-state=");
		buf.append(state);
		if (logger != null) {
			logger.log(buf.toString());
		}
	}
	 

	public void logMicroAgentAdded(AgentInstance ais, MicroAgentID maid) {
		StringBuffer buf = new StringBuffer();
		buf.append("MICROAGENT_ADDED : AgentID="); 
		buf.append(agentIDString(ais));
		buf.append(", MicroAgentID=");
		// The microagent is written as name:instance; for example, name Foo with instance 1 gives
		// MicroAgentID=Foo:1.
		buf.append(maid.getName() + ":" + maid.getInstance());
		if (logger != null) {
			logger.log(buf.toString());
		}

		esma.onMAChange(ais, "onMicroAgentAdded", maid);

		if (jdbcAccess != null) {
			jdbcAccess.onMicroAgentChange(ais, "onMicroAgentAdded", maid);
		}
	}

	public void logMicroAgentRemoved(AgentInstance ais, MicroAgentID maid) {
		StringBuffer buf = new StringBuffer();
		buf.append("MICROAGENT_REMOVED : AgentID="); 
		buf.append(agentIDString(ais));
		buf.append(", MicroAgentID=");
		buf.append(maid.getName() + ":" + maid.getInstance());
		if (logger != null) {
			logger.log(buf.toString());
		}
		
		esma.onMAChange(ais, "onMicroAgentRemoved", maid);

		if (jdbcAccess != null) {
			jdbcAccess.onMicroAgentChange(ais, "onMicroAgentRemoved", maid);
		}
	}

					
	/**
	 * Create an AgentID string suitable for printing to the logs.
	 */
	public String agentIDString(AgentInstance ais) {
		// Each null field is written as a single space, so every label is always followed by a
		// value; network-ip takes the agent's getCluster() value.
		StringBuffer buf = new StringBuffer();
		buf.append("{ ");
		buf.append("hawk-domain=");
		buf.append(ais.getAgentID().getHawkDomain() == null ? " " : ais.getAgentID().getHawkDomain()); 
		buf.append(", ");
		buf.append("host-name=");
		buf.append(ais.getAgentID().getName() == null ? " " : ais.getAgentID().getName()); 
		buf.append(", ");
		buf.append("dns=");
		buf.append(ais.getAgentID().getDns() == null ? " "  : ais.getAgentID().getDns());
		buf.append(", ");
		buf.append("host-ip=");
		buf.append(ais.getIPAddress() == null ? " " : ais.getIPAddress());
		buf.append(", ");
		buf.append("network-ip=");
		buf.append(ais.getCluster() == null ? " " : ais.getCluster());
		buf.append(" }");
		return buf.toString();
	}
	
	
	/**
	 * Create an Alert string suitable for printing to the logs.
	 */
	public String alertString(PostAlertEvent pae) {
		// alert-state is on the converted 0–75 scale, and time-received comes from
		// getTimeGenerated(), printed by Date.toString in the default time zone.
		StringBuffer buf = new StringBuffer();
		buf.append("{ agent=");
		buf.append(agentIDString(pae.getAgentInstance()));
		buf.append(", ");
		buf.append("alert-id=");
		buf.append(pae.getAlertID());
		buf.append(", ");
		buf.append("rulebase=");
		buf.append(pae.getRuleBaseStatus().getName());
		buf.append(", ");
		buf.append("alert-state=");
		buf.append(convertState(pae.getAlertState()));
		buf.append(", ");
		buf.append("alert-text=");
		buf.append(pae.getAlertText());
		buf.append(", ");
		buf.append("time-received=");
		buf.append(new Date(pae.getTimeGenerated()));
		buf.append(" }");
		return buf.toString();
	}

}
