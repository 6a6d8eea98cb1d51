/*
 * Exposes one monitored domain through the HawkDomain interface, backed by a HawkMonitorConsole
 * and a config map. Agent lookups merge three sources held by the console: live agent instances,
 * the dead agent cache and, outside admin domains, the persisted agent map. Domain state and
 * cluster views are read from the console's cluster table, and rulebase views from its rulebase
 * status cache. The invoke methods send a list of microagents as one network call on the console
 * and tag each returned table with its MicroAgent and Agent. They then sort the tables into the
 * success, error and timeout lists of a GroupOpResultImpl.
 */
package com.tibco.hawkconsole.core.impl;

import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.jshma.plugin.HawkConsoleBase;
import COM.TIBCO.hawk.jshma.plugin.HawkConsoleException;
import COM.TIBCO.hawk.jshma.util.NamedArray;
import COM.TIBCO.hawk.jshma.util.NamedTabularData;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;

import com.tibco.hawkconfig.common.hawkdomain.Machine;
import com.tibco.hawkconsole.core.Agent;
import com.tibco.hawkconsole.core.GroupOpResult;
import com.tibco.hawkconsole.core.HawkDomain;
import com.tibco.hawkconsole.core.MicroAgent;
import com.tibco.hawkconsole.core.util.Logger;
import com.tibco.uac.monitor.AlertValue;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class HawkDomainImpl implements HawkDomain {
    /**
     * Source of every lookup and network call; domain data is read from it on each call rather
     * than kept here.
     */
    private HawkMonitorConsole mConsole;
    /**
     * Configuration map; only its emsTransport and security keys are read in this class.
     */
    private HashMap mConfig;

    public HawkDomainImpl(HawkMonitorConsole console, HashMap config) {
        mConsole = console;
        mConfig = config;
    }
    
    public String getHawkDomainName() {
        return mConsole.getDomain();
    }

    public String getTransportType() {
        // Any non-null value under emsTransport selects TRANSPORT_TYPE_EMS; a missing or null
        // entry falls back to TRANSPORT_TYPE_RV.
        return mConfig.get("emsTransport")!=null?TRANSPORT_TYPE_EMS:TRANSPORT_TYPE_RV;
    }

    public String getSecurityPolicy() {
        // Null when the map has no security entry; a non-String value would fail the cast.
        return (String) mConfig.get("security");
    }

    public AlertValue getState() {
        // Stays OK when the cluster table is null or empty, or when no row has a positive count in
        // columns 5, 1, 2 or 3.
        AlertValue alert = AlertValue.OK;
        NamedTabularData info = mConsole.getClusterInfo();
        if (info != null) {
            Object[][] data = info.getData();

            //==============================================
            // Severities are checked from DEAD down to LOW;
            // the first one found in any cluster row is
            // the domain state
            //==============================================
            for (int i = 0; i < data.length; i++) {
                // Column 5 maps to DEAD; one row with a positive count there is enough.
                if ( ((Number) data[i][5]).intValue() > 0) {
                    alert = AlertValue.DEAD;
                    break;
                }
            }
            // Returns before the next loop so that a lower severity found later cannot overwrite
            // the one just set.
            if (alert.compareTo(AlertValue.OK) > 0) {
                return alert;
            }

            for (int i = 0; i < data.length; i++) {
                // Column 1 maps to HIGH, column 2 to MEDIUM and column 3 to LOW. For example, rows
                // whose columns 5 and 1 are all 0, with one row holding 3 in column 2, give MEDIUM
                // whatever column 3 holds.
                if ( ((Number) data[i][1]).intValue() > 0) {
                    alert = AlertValue.HIGH;
                    break;
                }
            }
            if (alert.compareTo(AlertValue.OK) > 0) {
                return alert;
            }

            for (int i = 0; i < data.length; i++) {
                if ( ((Number) data[i][2]).intValue() > 0) {
                    alert = AlertValue.MEDIUM;
                    break;
                }
            }
            if (alert.compareTo(AlertValue.OK) > 0) {
                return alert;
            }

            for (int i = 0; i < data.length; i++) {
                if ( ((Number) data[i][3]).intValue() > 0) {
                    alert = AlertValue.LOW;
                    break;
                }
            }
        }

        return alert;
    }

    public int getNumberOfAgents() {
        List agents = getAllAgentList();
        // Counts live, dead and persisted agents alike; 0 when getAllAgentList finds none.
        return agents == null ? 0: agents.size();
    }

    public Agent getAgent(String agentName) {
        // Falls back to the dead agent cache; ai is null for a name found in neither, yet an
        // AgentImpl is still built for it.
        AgentInstance ai = mConsole.getAgentInstanceIncludingDead(agentName);
        return new AgentImpl(agentName,ai,mConsole);
    }

    public Iterator getAllAgents() {
        List agents = getAllAgentList();
        // Returns null, not an empty iterator, when no agents are known.
        return agents == null ? null: agents.iterator();
    }

    /**
     * Builds the list in this order: live instances, then dead agents, then persisted machines
     * whose names matched neither. Returns null only when all three sources are empty.
     */
    public List getAllAgentList() {
    	AgentInstance[] instances = mConsole.getAllAgentInstances();
        Hashtable deadTable = mConsole.getDeadAgentCache();
        // persisted agents are only returned for non-admin domains
        HashMap   persistedAgentMap = null;
        if (!mConsole.isAdminDomain())
            persistedAgentMap = mConsole.getPersistedAgentMapClone();
        
        if (instances==null && deadTable.size() == 0 
                && (persistedAgentMap == null || persistedAgentMap.size() == 0)) return null;

        ArrayList agentList = new ArrayList(instances == null ? 0 : instances.length);
        
        if (instances != null) {
        	for (int i = 0; i < instances.length; i++) {
                String agentName = instances[i].getAgentID().getName();
                agentList.add(new AgentImpl(agentName,instances[i],mConsole));
                // Drops the name from the persisted copy so the same machine is not added a second
                // time from it below.
                if (persistedAgentMap != null) persistedAgentMap.remove(agentName);
            }
        }
        
        // Add dead agents
        Enumeration deadElements = deadTable.elements(); 
        while (deadElements.hasMoreElements()) {
            AgentInstance dead = (AgentInstance) deadElements.nextElement();
            String agentName = dead.getAgentID().getName();
            agentList.add(new AgentImpl(agentName, dead, mConsole));                
            if (persistedAgentMap != null) persistedAgentMap.remove(agentName);
        }

        // Add "persisted" agents
        if (persistedAgentMap != null) {
            Iterator keys = persistedAgentMap.keySet().iterator();
            while (keys.hasNext()) {
                String agentName = (String)keys.next();
                // Persisted agents are built from their Machine record, because no AgentInstance
                // exists for them.
                agentList.add(new AgentImpl(agentName, 
                        (Machine)persistedAgentMap.get(agentName), mConsole));
            }
        }
        return agentList;
    }
    
    public Iterator getClusterViews() {
        // One ClusterViewImpl per cluster row; unlike getAllAgents, this returns an empty iterator
        // when there is no cluster table.
        ArrayList views = new ArrayList();
        NamedTabularData info = mConsole.getClusterInfo();
        if (info != null) {
            Object[][] data = info.getData();
            for (int i = 0; i < data.length; i++) {
                views.add(new ClusterViewImpl(data[i],mConsole));
            }
        }
        return views.iterator();
    }

    public Iterator getRulebaseViews() {
        ArrayList views = new ArrayList();
        Hashtable cache = mConsole.getRuleBaseStatusCache();
        Enumeration keys = cache.keys();
        while (keys.hasMoreElements()) {
            // Each key has the form name!checksum, so one view is made per distinct rulebase name
            // and checksum pair, not per agent.
            String rbID = (String)keys.nextElement();
            views.add(new RulebaseViewImpl(rbID,mConsole));
        }
        return views.iterator();
    }
    
    /**
     * Linear search that returns the first microagent whose agent name and display name with
     * instance number both match; null when the list is null or nothing matches.
     */
    private MicroAgent findMA(List microAgents,String agentName, String dispName) {

        if(microAgents==null)return null;
        
        Iterator it = microAgents.iterator();
        while(it.hasNext()) {
            MicroAgent ma = (MicroAgent)it.next();
            if(ma.getAgent().getName().equals(agentName) && ma.getDisplayNameWithInstanceNumber().equals(dispName) ) {
                // found it
                return ma;
            }
        }
        return null;
    }
    

    
    /**
     * Converts the parameter map into a NamedArray of parallel name and value arrays, in the map's
     * iteration order, then delegates to the overload that takes a NamedArray and returns its raw
     * tables. A null or empty map sends null parameters.
     */
    public NamedTabularData[] invokeHawkMethodOnNetwork(List microAgents, String methodName, HashMap inputParameters) throws MicroAgentException, HawkConsoleException {
        NamedArray inputParams = null;
        if (inputParameters != null && inputParameters.size() > 0) {
            int n= inputParameters.size();            
            String[] nameList = new String[n];
            Object[] elements = new Object[n];
            int i = 0;                
            Iterator keyIterator = inputParameters.keySet().iterator();            
            
            while(keyIterator.hasNext()) {              
                String key = (String) keyIterator.next();                
                nameList[i] = key;
                elements[i] = inputParameters.get(key);
                // A null value is sent as an empty string; e.g. {a=null, b=5} becomes names [a, b]
                // and values ["", 5], in whatever order the HashMap yields them.
                if (elements[i] == null) elements[i] = "";
                i++;
            }
            inputParams = new NamedArray(nameList,elements);
        }
        return invokeHawkMethodOnNetwork(methodName, inputParams, microAgents);
    }


    /**
     * Targets agents rather than microagents: every microagent with the given display name on
     * every agent goes into one network call, and the outcome is reported per agent.
     */
    public GroupOpResult invokeHawkMethodOnNetwork(List agents, String microAgentDisplayName, String methodName, NamedArray inputParameters) throws MicroAgentException, HawkConsoleException {
        // input: methodName , inputParameter, List of Agents, microagent display name
        // output: Group OP Result

        List lSuccess = new ArrayList();
        List lError = new ArrayList();
        List lTimeout = new ArrayList();

        // prepare agent list
        ArrayList maList = new ArrayList();
        List toDoList = new ArrayList();
        
        Iterator agentIterator = agents.iterator();
        while(agentIterator.hasNext()) {
            Agent ag = (Agent)agentIterator.next();
            List microAgentList = ag.getMicroAgentList(microAgentDisplayName);
           
            if(microAgentList.size() == 0) {
                // cannot find the microagent on the agent
                NamedTabularData errorData = new NamedTabularData(new String[]{new String("Exception")},new Object[][]{{new Exception("MicroAgent NOT found!")}});
                errorData.setTableAttr("Agent",ag);
                lError.add(errorData);
            }
            else {
                // add todolist
                toDoList.add(ag);
                // add microagents to maList
                maList.addAll(microAgentList);
            }
        }

        // The call is skipped when no agent had a matching microagent; in that case every agent is
        // already in the error list.
        if(maList.size()>0) {
            NamedTabularData[] results =  invokeHawkMethodOnNetwork(methodName,inputParameters,maList);
            
            for(int i=0; results!=null && i<results.length;++i) {
                if (results[i] == null) continue;
                
                Boolean hasError = (Boolean)results[i].getTableAttr("hasError");
                // Only an explicit true hasError attribute counts as an error; a missing attribute
                // counts as success.
                if(hasError!=null && hasError.booleanValue()) {
                    // error
                    lError.add(results[i]);
                }
                else {
                    // otherwise is success
                    lSuccess.add(results[i]);
                }
                // Relies on the Agent attribute that findMA set in the raw overload. The first
                // result from an agent takes that agent off the to-do list, and a result without
                // the attribute removes nothing.
                toDoList.remove(results[i].getTableAttr("Agent"));
            }
    
        }

        // Agents left here got no non-null result carrying them; each one becomes a timeout table
        // that holds only its Agent attribute.
        if(toDoList.size()>0) {
            // still has something left
            Iterator i = toDoList.iterator();
            while(i.hasNext()) {
                // add timeout
                NamedTabularData d = new NamedTabularData();
                d.setTableAttr("Agent",i.next());
                
                lTimeout.add(d);
            }
        }

        return new GroupOpResultImpl(lSuccess,lError,lTimeout);
    }

        
    /**
     * Sends one call for all microagents, with their ids in list order, and returns the console's
     * tables, which may contain null slots. Each non-null table is matched back to its MicroAgent
     * through its AgentName and MicroAgentName attributes, and gains the MicroAgent and Agent
     * attributes that the grouping overloads depend on.
     */
    public NamedTabularData[] invokeHawkMethodOnNetwork(String methodName, NamedArray inputParameters, List microAgents)
    throws MicroAgentException, HawkConsoleException
    {
        // Null input gives null output, whereas an empty list still makes the call with no ids.
        if (microAgents == null) return null;
        
        MicroAgentID[] maids = new MicroAgentID[microAgents.size()];

        int n = 0;
        Iterator it = microAgents.iterator();
        while(it.hasNext()) {
            maids[n] = ((MicroAgent)it.next()).getMicroAgentID();
            n++;
        }
        
        NamedTabularData[] results = mConsole.invokeHawkMethodOnNetwork(maids, methodName, inputParameters);
        
        if( results!=null) {
                        
            for( int i=0; i<results.length; ++i) {
                if(results[i]!=null) {
                    String agentName = (String) results[i].getTableAttr("AgentName");
                    String microAgentDisplayName = (String) results[i].getTableAttr("MicroAgentName");
                    
                    MicroAgent ma = findMA(microAgents,agentName,microAgentDisplayName);
                    if(ma!=null) {
                        results[i].setTableAttr("MicroAgent",ma);
                        results[i].setTableAttr("Agent",ma.getAgent());
                    } else {
                        // An unmatched table is still returned, just without MicroAgent and Agent
                        // attributes.
                        Logger.debug("findMA returns null on " + results[i]);
                    }
                }
            }

        }

        return results;
    }

            
    /**
     * Same grouping as the agent-based overload, but per microagent: results are sorted by
     * hasError, and any listed microagent that no tagged result names becomes a timeout.
     */
    public GroupOpResult invokeHawkMethodOnNetwork(List microAgents, String methodName, NamedArray inputParameters)
    throws MicroAgentException, HawkConsoleException
    {
        // Null or empty input returns three empty lists without any network call.
        if ((microAgents == null) || (microAgents.size() == 0)) {
            return new GroupOpResultImpl();
        }

        List lSuccess = new ArrayList();
        List lError = new ArrayList();
        List lTimeout = new ArrayList();

        List toDoList = new ArrayList();
        // A copy, so removing answered microagents does not change the caller's list.
        toDoList.addAll(microAgents);
        
        // Results can hold null slots, which are skipped below.
        NamedTabularData[] results = invokeHawkMethodOnNetwork(methodName,inputParameters,microAgents);
        
        if( results!=null) {
            for( int i=0; i<results.length; ++i) {
                if (results[i] == null) continue;
                 
                Boolean hasError = (Boolean)results[i].getTableAttr("hasError");
                if(hasError!=null && hasError.booleanValue()) {
                    // error
                    lError.add(results[i]);
                }
                else {
                    // otherwise is success
                    lSuccess.add(results[i]);
                }
                // Matches on the MicroAgent attribute; a table that findMA could not tag removes
                // nothing, so its microagent is later reported as a timeout.
                toDoList.remove(results[i].getTableAttr("MicroAgent"));
            }
        }

        if(toDoList.size()>0) {
            // still has something left
            Iterator i = toDoList.iterator();
            while(i.hasNext()) {
                // add timeout
                NamedTabularData d = new NamedTabularData();
                // Timeout tables carry both the MicroAgent and its Agent, so callers can read
                // either one.
                MicroAgent ma = (MicroAgent)i.next();
                d.setTableAttr("MicroAgent",ma);
                d.setTableAttr("Agent",ma.getAgent());
                lTimeout.add(d);
            }
        }
        
        return new GroupOpResultImpl(lSuccess,lError,lTimeout);
    }


    public HawkConsoleBase getHawkConsoleBase() {
        // Returns the underlying console base handed to HawkMonitorConsole, not the wrapper.
        return mConsole.getTrueHawkConsole();
    }
    
    public String toString() {
        return getHawkDomainName();
    }
    
    /**
     * Values returned by getTransportType.
     */
    public static final String TRANSPORT_TYPE_RV = "rv";
    public static final String TRANSPORT_TYPE_EMS = "ems";
}
