/*
 * Wraps one microagent of an agent and answers questions about it through the shared console. The
 * descriptor is fetched from the console on each call, and its methods are split by impact code
 * into query and action lists. Alerts are picked from the console's active-alert cache. Names come
 * straight from the MicroAgentID, and the application name is parsed out of the display name.
 */
package com.tibco.hawkconsole.core.impl;

import COM.TIBCO.hawk.jshma.util.Text;
import COM.TIBCO.hawk.publisher.PublisherAlert;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentID;

import com.tibco.hawkconsole.core.Agent;
import com.tibco.hawkconsole.core.MicroAgent;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class MicroAgentImpl implements MicroAgent {

    private HawkMonitorConsole mConsole;
    private Agent mAgent;
    private MicroAgentID mMicroAgentID;
    
    /**
     * The agent is kept through its Agent interface; the AgentImpl type is needed only at
     * construction.
     */
    public MicroAgentImpl(
        MicroAgentID microAgentID, 
        AgentImpl agent, 
        HawkMonitorConsole console) 
    {
        this.mMicroAgentID = microAgentID;        
        this.mAgent = agent;
        this.mConsole = console;
    }
    
    public Agent getAgent() {
        return mAgent;
    }
    
    public String getName() {
        return mMicroAgentID.getName();
    }

    public String getDisplayName() {
        return mMicroAgentID.getDisplayName();
    }

    /**
     * For example, display name "Logger" with instance "2" gives "Logger:2"; toString uses this
     * same form.
     */
    public String getDisplayNameWithInstanceNumber() {
        return getDisplayName() + ":" + getInstanceNumber();
    }

    public String getInstanceNumber() {
        return mMicroAgentID.getInstance();
    }

    public MicroAgentID getMicroAgentID() {
        return mMicroAgentID;
    }

    public MicroAgentDescriptor getMicroAgentDescriptor() {
        // Not cached: each call asks the console again, so the query and action lists follow
        // whatever descriptor the console holds at that moment.
        return mConsole.getMicroAgentDescriptor(mMicroAgentID);
    }

    public List getQueryMethods() {
        MicroAgentDescriptor mdesc = getMicroAgentDescriptor();
        MethodDescriptor[] methods = mdesc.getMethodDescriptors();
        List queryMethods = new ArrayList();
        // A null method array yields an empty list rather than null.
        if (methods != null) {
            for (int i = 0; i < methods.length; i++) {
                int impact = methods[i].getImpact();
                // Impact codes 0 and 2 count as queries and code 1 as an action in
                // getActionMethods; any other code lands in neither list.
                if (impact == 0 || impact == 2) {
                    queryMethods.add(methods[i]);
                }
            }
        }
        return queryMethods;
    }

    public List getActionMethods() {
        MicroAgentDescriptor mdesc = getMicroAgentDescriptor();
        MethodDescriptor[] methods = mdesc.getMethodDescriptors();
        List actionMethods = new ArrayList();
        if (methods != null) {
            for (int i = 0; i < methods.length; i++) {
                int impact = methods[i].getImpact();
                if (impact == 1) {
                    actionMethods.add(methods[i]);
                }
            }
        }
        return actionMethods;
    }

    public String getMethodFormattedString(MethodDescriptor methodDescriptor, String indent) {
        return methodDescriptor.toFormattedString(indent);
    }

    /**
     * @return Iterator of Alert objects
     */
    public Iterator getAlerts() {
        ArrayList alertList = new ArrayList();
        // The cache is keyed by agent name and holds a Vector of that agent's alerts. They are
        // narrowed to this microagent by their DataSource property matching getName(), and alerts
        // with no post-event properties or another source are skipped.
        Hashtable alertTable = mConsole.getActiveAlertCache();
        Vector alerts = (Vector) alertTable.get(mAgent.getName());
        // An agent missing from the cache gives an empty iterator.
        if (alerts != null) {
            Enumeration alertEnum = alerts.elements();
            while (alertEnum.hasMoreElements()) {
                PublisherAlert alert = (PublisherAlert) alertEnum.nextElement();
                Properties props = alert.mPostAlertEventProperties;
                if (props != null) {
                    String dataSource = (String) props.get("DataSource");
                    if (getName().equals(dataSource)) {
                        alertList.add(new AlertImpl(alert, this, mConsole));
                    }
                }
            }
        }
        return alertList.iterator();
    }

    /**
     * @return Application name, or null if the name could not be determined.
     */
    public String getApplicationName() {
        String appName = null;
        String displayName = getDisplayName();
        if (displayName.startsWith("COM.TIBCO.ADAPTER")) {
            // domain is at index 4, application name at index 5
            String[] elements = Text.cut(getDisplayName(), ".");
            // Exactly seven pieces are required, and the fifth must equal the console's domain.
            // For example, COM.TIBCO.ADAPTER.a.dom.app.b with domain dom yields app, while any
            // other piece count or domain leaves null.
            if (elements.length == 7 && elements[4].equals(mConsole.getDomain())) {
                appName = elements[5];
            }
        }
        return appName;
    }

    public String toString() {
        return getDisplayNameWithInstanceNumber();
    }

}
