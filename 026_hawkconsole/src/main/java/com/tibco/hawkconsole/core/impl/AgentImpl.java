/*
 * Implements Agent over one of two sources: a live AgentInstance from the console, or a configured
 * Machine used when there is no instance. Platform and address come from whichever source is
 * present. Rulebases, microagents, uptime and alert state need the live instance, and without it
 * they fall back to zero, empty, null or a fixed value. Rulebase and microagent objects are built
 * fresh on each call and share this agent and its console.
 */
package com.tibco.hawkconsole.core.impl;

import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.console.hawkeye.RuleBaseStatus;
import COM.TIBCO.hawk.talon.MicroAgentID;

import com.tibco.hawkconfig.common.hawkdomain.Machine;
import com.tibco.hawkconsole.core.Agent;
import com.tibco.hawkconsole.core.MicroAgent;
import com.tibco.hawkconsole.core.Rulebase;
import com.tibco.hawkconsole.core.util.Logger;
import com.tibco.uac.monitor.AlertValue;
import com.tibco.uac.monitor.server.MonitorServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AgentImpl implements Agent {
    /**
     * Maps the exact OS name reported by the agent or machine to a platform code; several names
     * share one code, and getOsType scans the table in order.
     */
    private Object sOsTypeTable[][] = {
        {"Windows NT", new Integer(Agent.WINDOWS_TYPE)},
        {"Windows 95", new Integer(Agent.WINDOWS_TYPE)},
        {"Windows 98", new Integer(Agent.WINDOWS_TYPE)},
        {"Solaris", new Integer(Agent.SOLARIS_TYPE)},
        {"SunOS", new Integer(Agent.SOLARIS_TYPE)},
        {"SUN", new Integer(Agent.SOLARIS_TYPE)},
        {"HP-UX", new Integer(Agent.HPUX_TYPE)},
        {"AIX", new Integer(Agent.AIX_TYPE)},
        {"Linux", new Integer(Agent.LINUX_TYPE)},
        {"Digital UNIX", new Integer(Agent.DEC_UNIX_TYPE)},
        {"Compaq's Digital UNIX", new Integer(Agent.DEC_UNIX_TYPE)},
        {"OSF1", new Integer(Agent.DEC_UNIX_TYPE)},
        {"OpenVMS", new Integer(Agent.VMS_TYPE)},
        {"AlphaVMS", new Integer(Agent.VMS_TYPE)},
        {"VaxVMS", new Integer(Agent.VMS_TYPE)},
        {"OS/400", new Integer(Agent.OS400_TYPE)},
        {"Apple", new Integer(Agent.APPLE_TYPE)},
    };

    /**
     * Console for this agent's domain, passed on to each rulebase, microagent and lookup built
     * here.
     */
    private HawkMonitorConsole mConsole;
    /**
     * Null when the agent was built from a Machine or the console had no instance for the name;
     * most getters branch on it.
     */
    private AgentInstance mAgentInstance;
    private String mName;
    /**
     * Set only by the Machine constructor; it supplies platform, address and repository when there
     * is no instance.
     */
    private Machine mMachine;

	/**
	 * Either argument may be null but not both. A missing instance is fetched from the console by
	 * name, dead agents included. A missing name is taken from the instance's agent ID.
	 */
	public AgentImpl (String agentName, AgentInstance agentInstance,
			HawkMonitorConsole console) {
        if (agentName == null && agentInstance == null) {
            throw new IllegalArgumentException("Both agentName and agentInstance are null");
        }
        mConsole = console;
		    mAgentInstance = (agentInstance != null) ? agentInstance : 
                mConsole.getAgentInstanceIncludingDead(agentName);
		    mName = (agentName != null) ? agentName : agentInstance.getAgentID().getName();
	}

    /**
     * Builds an agent from configuration alone; name and machine are both required.
     */
    public AgentImpl(String agentName, Machine machine, HawkMonitorConsole console) {
        if (agentName == null) {
            throw new IllegalArgumentException("AgentName is null");
        }
        if (machine == null) {
            throw new IllegalArgumentException("Hawk Config Machine instance is null");
        }
        mConsole = console;
        mName = agentName;
        mMachine = machine;
    }


    public String getName(){
   		return mName;
    }

    public String getHawkDomain() {
        return mConsole.getDomain();
    }

    public String getHawkClusterName() {
        // Returns an empty string rather than null when there is no instance.
        return (mAgentInstance == null) ? "" : mAgentInstance.getCluster();
    }

    public Long getUptime() {
        // Uptime is the current time minus the agent's start time, in milliseconds. For example,
        // an agent started at 1,000,000 and asked at 1,060,000 reports 60,000. A missing or
        // invalid instance reports 0.
        if (mAgentInstance != null && mAgentInstance.isValid()) {
            long startTime = mAgentInstance.getStartTime();
            return new Long(System.currentTimeMillis()-startTime);
        } else {
            return new Long(0);
        }
    }

    public String getOsVersion() {
        return (mAgentInstance == null) ? mMachine.getOSVersion() : mAgentInstance.getAgentPlatform().getOsVersion();
    }

    public String getOsName() {
        return (mAgentInstance == null) ? mMachine.getOSName() : mAgentInstance.getAgentPlatform().getOsName();
    }

    public int getOsType() {
        // Case-sensitive exact match where the first hit wins; "linux" or "Windows 2000" finds
        // nothing and gives UNKNOWN_TYPE (-1).
        String osName = getOsName();
        int type = UNKNOWN_TYPE;
        for (int i = 0; i < sOsTypeTable.length; i++) {
            if (osName.equals((String)sOsTypeTable[i][0])) {
                type = ((Integer)sOsTypeTable[i][1]).intValue();
                break;
            }
        }
        return type;
    }

    public String getOsArch() {
        return (mAgentInstance == null) ? mMachine.getOSArch() : mAgentInstance.getAgentPlatform().getOsArch();
    }
    
    public String getIPAddress() {
        return (mAgentInstance == null) ? mMachine.getIPAddress() : mAgentInstance.getIPAddress();
    }
    
    public int getNumberOfRulebases() {
        if (mAgentInstance == null) {
            return 0;
        }
		    RuleBaseStatus[] ruleBaseList = mAgentInstance.getStatusRuleBases();
	
		    // A null status array counts as no rulebases.
		    return (ruleBaseList == null) ? 0 : ruleBaseList.length;
    }

    public AlertValue getHighestAlertValue() {
        // The engine state reported by the instance is used directly as an index into
        // MonitorServer.sAlertValues. Without a valid instance the fixed index 5 is used, the same
        // number as Alert.DEAD.
        if (mAgentInstance != null && mAgentInstance.isValid()) {
            int state = mAgentInstance.getRuleBaseEngineState();
            return MonitorServer.sAlertValues[state];
        }
        return MonitorServer.sAlertValues[5];
    }
    
    public Iterator getRulebases() {
        if (mAgentInstance == null) {
            return (new ArrayList().iterator());
        }
		    RuleBaseStatus[] rbs = mAgentInstance.getStatusRuleBases();
		    ArrayList rulebases = new ArrayList();
        if (rbs != null) {
            for (int i = 0; i < rbs.length; i++) {
                String rbName = rbs[i].getName();
                // IDs take the form name!checksum; for example, rulebase "disk" with checksum 42
                // gives "disk!42", which is the form getRulebaseByID expects.
                String rbID = rbName + "!" + rbs[i].getChecksum();
                rulebases.add(new RulebaseImpl(rbName, rbID, this, mConsole));
            }
        }
		    return rulebases.iterator();
    }

    public Rulebase getRulebase(String rulebaseName) {
        if (mAgentInstance == null) {
            return null;
        }
		    RulebaseImpl rulebase = null;
		    RuleBaseStatus[] rbs = mAgentInstance.getStatusRuleBases();
        if (rbs != null) {
            // Linear scan by exact name; returns the first match, or null if the name is absent or
            // the status array is null.
            for (int i = 0; i < rbs.length; i++) {
                String rbName = rbs[i].getName();
                if (rbName.equals(rulebaseName)) {
                    String rbID = rbName + "!" + rbs[i].getChecksum();
                    rulebase = new RulebaseImpl(rbName, rbID, this, mConsole);
                    break;
                }
			      }
		    }
        return rulebase;
    }

	  public Rulebase getRulebaseByID(String rulebaseID) {
        if (mAgentInstance == null) {
            return null;
        }
        // Builds the rulebase from the ID alone, with a null name and no check that this agent
        // holds it.
        return new RulebaseImpl(null, rulebaseID, this, mConsole);
    }

    public int getNumberOfMicroAgents() {
        if (mAgentInstance == null) {
            return 0;
        }
		    MicroAgentID[] microAgentList = mAgentInstance.getStatusMicroAgents();
		    return (microAgentList == null) ? 0 : microAgentList.length;
    }

    public Iterator getMicroAgents() {
        ArrayList microAgents = new ArrayList();
        if (mAgentInstance == null) {
            return microAgents.iterator();
        }

		    MicroAgentID[] microAgentList = mAgentInstance.getStatusMicroAgents();
		    if (microAgentList != null) {
		        for (int i = 0; i < microAgentList.length; i++) {
                // Each call builds new objects, so two calls return distinct objects for the same
                // microagent.
                microAgents.add(new MicroAgentImpl(microAgentList[i], this, mConsole));
		        }
		    }
		    return microAgents.iterator();
    }

    public MicroAgent getMicroAgent(String microAgentName) {
      if (mAgentInstance == null) {
          return null;
      }
      MicroAgentID mid = null;
      // A lookup failure is logged at debug level and treated as not found, so the caller gets
      // null either way.
      try {
          mid = mConsole.getMicroAgentID(mName, microAgentName);
      } catch (Exception err) {
          Logger.debug("getMicroAgentID failed because of " + err);
      }		

      if (mid == null) {
        return null;
      }

      return new MicroAgentImpl(mid, this, mConsole);
    }
      
    public List getMicroAgentList(String microAgentDisplayName) {
      ArrayList maList = new ArrayList();
      if (mAgentInstance == null) {
          return maList;
      }
      try {
          // A display name can match several microagent IDs. On any failure the list built so far
          // is returned, which may be empty.
          List midList = mConsole.getMicroAgentIDList(mName, microAgentDisplayName);
          for (Iterator i = midList.iterator(); i.hasNext(); ) {
              MicroAgentID mid = (MicroAgentID)i.next();
              maList.add(new MicroAgentImpl(mid, this, mConsole));
          }
      } catch (Exception err) {
          Logger.debug("getMicroAgentIDList failed because of " + err);
      }		
			
      return maList;
    }
     
    public String getRepositoryName() {
        // Without an instance the repository name comes from the machine's configuration;
        // otherwise the console looks it up by agent name.
        if (mAgentInstance == null) {
            return mMachine.getRepositoryName();     		    
        }
        return mConsole.getAgentRepositoryName(mName);
    }
    
    public String toString() {
    		return getName();
    }

}
