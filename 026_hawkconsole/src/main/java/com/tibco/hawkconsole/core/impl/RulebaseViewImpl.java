/*
 * Gives a cross-agent view of one rulebase ID from the console's rulebase status cache. That cache
 * is a table keyed by rulebase ID, whose inner table maps agent names to their RuleBaseStatus. The
 * agent list is rebuilt from it at most once per five seconds, and the highest alert is the
 * maximum state across all agents.
 */
package com.tibco.hawkconsole.core.impl;

import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.console.hawkeye.RuleBaseStatus;

import com.tibco.hawkconsole.core.RulebaseView;
import com.tibco.uac.monitor.AlertValue;
import com.tibco.uac.monitor.server.MonitorServer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class RulebaseViewImpl implements RulebaseView {
    
    /**
     * Milliseconds an agent list is reused before getAgents rebuilds it.
     */
    private final static long sStaleInterval = 5*1000;
    
    HawkMonitorConsole mConsole;
    String mRbName;
    String mRbID;
    long mAgentListTimeStamp = 0;
    ArrayList mAgentList = null;
    
    public RulebaseViewImpl(String rbID, HawkMonitorConsole console) {
        mConsole = console;
        mRbID = rbID;
        // The ID must contain '!': "Orders!3" gives the name "Orders", while an ID without it
        // makes substring throw.
        mRbName = rbID.substring(0, rbID.indexOf('!'));
    }

    public String getRulebaseName() {
        return mRbName;
    }

    public String getRulebaseID() {
        return mRbID;
    }

    public Iterator getAgents() {
        long now = System.currentTimeMillis();
        // The timestamp starts at 0, so the first call rebuilds. Later calls within five seconds
        // return the same list, which can miss agents added to the cache since then.
        if (now - mAgentListTimeStamp < sStaleInterval) {
            return mAgentList.iterator();
        }
        ArrayList agents = new ArrayList();
        
        // As in getHighestAlertValue, a rulebase ID missing from the cache yields no agents.
        Hashtable statusTable = (Hashtable) mConsole.getRuleBaseStatusCache().get(mRbID);
        Enumeration keys = (statusTable != null) ? statusTable.keys() : new Hashtable().keys();
        while (keys.hasMoreElements()) {
            String agentName = ((String) keys.nextElement());
            // Agents are built from their name alone, with no AgentInstance.
            agents.add(new AgentImpl(agentName, (AgentInstance) null, mConsole));
        }
        mAgentList = agents;
        mAgentListTimeStamp = now;
        return agents.iterator();
    }

    public AlertValue getHighestAlertValue() {
        // The search starts from state 1, so the result is never below sAlertValues[1], even with
        // no status entries; for example, states 0, 2 and 1 give index 2.
        int state = 1;
        
        Hashtable statusTable = (Hashtable) mConsole.getRuleBaseStatusCache().get(mRbID);        
        if (statusTable != null) {
            Enumeration statuses = statusTable.elements();
            while (statuses.hasMoreElements()) {
                RuleBaseStatus rbs = (RuleBaseStatus) statuses.nextElement();
                int st = rbs.getState();
                if (st > state)
                    state = st;
            }
        }
        return MonitorServer.sAlertValues[state];
    }
    
    public String toString() {
        return mRbName;
    }
}
