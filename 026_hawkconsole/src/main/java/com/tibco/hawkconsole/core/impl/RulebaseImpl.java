/*
 * Represents one rulebase loaded on one agent, identified by an ID whose part before '!' is the
 * rulebase name. Its alert level is read from the console's rulebase status for that agent and ID.
 * Its XML is fetched on demand by invoking getRuleBases on the RuleBaseEngine microagent of the
 * owning agent.
 */
package com.tibco.hawkconsole.core.impl;

import COM.TIBCO.hawk.config.rbengine.rulebase.RulebaseXML;
import COM.TIBCO.hawk.console.hawkeye.RuleBaseStatus;
import COM.TIBCO.hawk.jshma.util.NamedArray;
import COM.TIBCO.hawk.jshma.util.NamedTabularData;

import com.tibco.hawkconsole.core.Agent;
import com.tibco.hawkconsole.core.Rulebase;
import com.tibco.hawkconsole.core.util.Logger;
import com.tibco.uac.monitor.AlertValue;
import com.tibco.uac.monitor.server.MonitorServer;

import java.util.Iterator;

public class RulebaseImpl implements Rulebase {
    
    public static final String RULEBASE_ENGINE_MICROAGENT_NAME="COM.TIBCO.hawk.microagent.RuleBaseEngine";
    
    private String mName;
    private HawkMonitorConsole mConsole;
    private Agent mAgent;
    private String mRbID;
    private String mRbXML;
    
    public RulebaseImpl(String rbName, String rbID,
            Agent agent, HawkMonitorConsole console) {
        // A null ID is rejected here because getName derives the name from it when none was given.
        if (rbID == null)
            throw new IllegalArgumentException("rbID is null");
        mName = rbName;
        mRbID = rbID;
        mAgent = agent;
        mConsole = console;
    }

    public Agent getAgent() {
        return mAgent;
    }

    public String getName() {
        if (mName == null) {
            // The name is derived lazily when none was passed in: ID "MyRulebase!7" gives
            // "MyRulebase". An ID without '!' makes substring throw
            // StringIndexOutOfBoundsException.
            mName = mRbID.substring(0, mRbID.indexOf('!'));
        }
        return mName;
    }
    public String getID() {
        return mRbID;
    }
    public Iterator getAlerts() {
        return null;
    }

    public AlertValue getHighestAlertValue() {
        AlertValue av = AlertValue.OK;
        RuleBaseStatus rbs = mConsole.getRuleBaseStatus(
                mAgent.getName(), mRbID);
        if (rbs != null) {
            int state = rbs.getState();
            // The status state is used directly as an index into the server's alert-value table;
            // with no status for this agent and ID, OK is returned.
            av = MonitorServer.sAlertValues[state];
        }
        return av;
    }

    public String toXML() {
        if (mRbXML != null)
            return mRbXML;
            
        try {
            // invoke
            //   RuleBaseEngineService.getRuleBases(rulebase)
            // on this agent
            // returns NamedTabularData. Get the RulebaseXMLs value
            NamedTabularData tabularData = mConsole.invokeHawkMethod(
                    mAgent.getName(),
                    RULEBASE_ENGINE_MICROAGENT_NAME,
                    "getRuleBases",
                    new NamedArray(new String[] { "RuleBase" },
                            new Object[] { getName() }));

            Object obj = null;
            // The table's first cell must hold a RulebaseXML array, and the XML of its first
            // element is returned; any other shape is logged at debug level and gives null.
            if (tabularData != null &&
                    (obj = tabularData.get(0, 0)) != null &&
                    obj instanceof RulebaseXML[]) {
                RulebaseXML rbXML[] = (RulebaseXML[]) obj;
                return rbXML[0].getXMLString();
            }
            Logger.debug("Bad RulebaseXML obj" + obj);
        } catch (Exception err) {
            Logger.debug("Failed to get RulebaseXML for " + mName 
                    + " on " + mAgent + " because of " + err);
        }
        return null;
    }
    
    /**
     * @return name, e.g. MyRulebase
     */
    public String toString() {
        return getName();
    }
}
