/*
 * Wraps a console base for one domain and keeps in-memory caches that its callbacks update: agents
 * reported dead, rulebase statuses per agent, and repository names per agent. Agent alive and dead
 * events move an agent between live and dead tracking and add or drop its rulebase and repository
 * entries. Alert, alert-clear and rulebase list events refresh single status entries. For
 * non-admin domains each agent that comes alive is also queued on the monitor server, and
 * process_addMachineToPOF records unknown machines in the domain's mutable model and commits it.
 * HawkDomainImpl reads all of this through the getters at the end.
 */
package com.tibco.hawkconsole.core.impl;

import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.console.hawkeye.ErrorExceptionEvent;
import COM.TIBCO.hawk.console.hawkeye.ErrorExceptionListener;
import COM.TIBCO.hawk.console.hawkeye.RuleBaseListMonitorEvent;
import COM.TIBCO.hawk.console.hawkeye.RuleBaseListMonitorListener;
import COM.TIBCO.hawk.console.hawkeye.RuleBaseStatus;
import COM.TIBCO.hawk.console.hawkeye.WarningExceptionEvent;
import COM.TIBCO.hawk.console.hawkeye.WarningExceptionListener;
import COM.TIBCO.hawk.jshma.plugin.HawkConsoleBase;
import COM.TIBCO.hawk.jshma.util.ContextControl;
import COM.TIBCO.hawk.jshma.util.NamedTabularData;
import COM.TIBCO.hawk.publisher.PublisherAlert;
import COM.TIBCO.hawk.talon.MicroAgentID;

import com.tibco.hawkconfig.common.hawkdomain.build.MutableHawkDomain;
import com.tibco.hawkconfig.common.hawkdomain.build.MutableMachine;
import com.tibco.hawkconsole.ProxyHawkConsoleBase2;
import com.tibco.hawkconsole.core.util.Logger;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

class HawkMonitorConsole extends ProxyHawkConsoleBase2
	implements  RuleBaseListMonitorListener,
				ErrorExceptionListener, 
				WarningExceptionListener
{

    /**
     * Name of the microagent whose getName method supplies a machine's repository name.
     */
    static public final String REPOSITORY_MICROAGENT = "COM.TIBCO.hawk.microagent.Repository";
    
    private HawkConsoleBase m_console;
    
    /**
     * Filled when an agent is reported dead and cleared when it is reported alive again;
     * getAllAgentList lists these entries as dead agents.
     */
    private Hashtable mDeadAgentCache;     // key: machine, value: AgentInstance
    /**
     * A bucket is dropped as soon as its last agent entry is removed by the dead or
     * rulebase-removed handlers.
     */
    private Hashtable mRulebaseStatusCache; // key: ruleBaseName!checksum, value: Hashtable of machine to RuleBaseStatus
    private Hashtable mHawkRepositoryCache; // key: machine, value: repository name
    /**
     * Loaded once in the constructor and left null for admin domains; callers only ever get a
     * clone of it.
     */
    private HashMap   mPersistedAgentMap; // key: machine, value: com.tibco.hawkconfig.common.hawkdomain.Machine
    private boolean   mIsAdminDomain;   

    /**
     * Returns the same console base that the constructor also passed to the superclass.
     */
    public HawkConsoleBase getTrueHawkConsole() {
        return m_console;
    }

    public HawkMonitorConsole(HawkConsoleBase hawkConsoleBase) {
        super(hawkConsoleBase);

        mDeadAgentCache = new Hashtable();
        mRulebaseStatusCache = new Hashtable();
        mHawkRepositoryCache = new Hashtable();
        mPersistedAgentMap = null;
        mIsAdminDomain = false;

        m_console = hawkConsoleBase;
                
        mIsAdminDomain = 
            HawkMonitorServer.isAdminDomain(getDomain());

        // The caches above are created before this object registers itself as a listener, so
        // callbacks that arrive after registration find them in place.
        m_console.registerPublisherListener(this);
        m_console.registerMicroAgentListMonitorListener(this);
        
        if(HawkMonitorServer.sEnableDebugAsDefault) {
            ContextControl.setTraceLevel(-1);
        }

        // Admin domains keep no persisted agent map, so getPersistedAgentMapClone returns null for
        // them.
        if (!mIsAdminDomain)
            mPersistedAgentMap = HawkMonitorServer.getPersistedAgentMap(getDomain());
        
        // A failed synchronizeHawkDomain is only logged, so the console is still built and its
        // caches can fill from later events.
        try{
            synchronizeHawkDomain();
        } 
        catch (Throwable th) {
            Logger.debug("sync HawkMonitor console for "+
                         m_console.getDomain()+" failed because of "+th, th);
        }

        Logger.debug(" HawkMonitor console for '"+ hawkConsoleBase.getDomain() +"' initialized...");
    }

    //========================================
    // override parent implementation
    //========================================
    protected void process_publishAgentAlive(AgentInstance ai) {

        String agentName = ai.getAgentID().getName();
        Logger.debug("HawkMonitorConsole - Agent Alive from machine "+ agentName);
        // remove the agent from dead agent cache
        mDeadAgentCache.remove(agentName);
        
        // add rulebase status to the cache
        RuleBaseStatus[] rbs = ai.getStatusRuleBases();
        // Files each status under name!checksum. For example, a rulebase named cpu whose checksum
        // prints as 7 goes into the cpu!7 bucket, keyed there by this agent's name, replacing any
        // earlier entry for it.
        if (rbs != null) {
            for (int i = 0; i < rbs.length; i++) {             
                String rbName = rbs[i].getName();
                String rbID = rbName + "!" + rbs[i].getChecksum();
                Hashtable agentRbs = (Hashtable)mRulebaseStatusCache.get(rbID);
                if (agentRbs == null) {
                    agentRbs = new Hashtable();
                    mRulebaseStatusCache.put(rbID, agentRbs);
                }
                // the hashtable key is machine name
                agentRbs.put(agentName,rbs[i]);
            }
        }
        
        HawkMonitorServer monitorServer = 
            (HawkMonitorServer) HawkMonitorServer.instance();
        // Persistence is queued only for non-admin domains and only when a monitor server instance
        // exists. The queue entry pairs the domain name with the agent instance, and the
        // processing thread is started after each enqueue.
        if (!mIsAdminDomain && monitorServer != null) {
            Logger.debug("enqueue agent " + agentName + " on domain " + getDomain());
            // enqueue agent to be persisted 
            monitorServer.getPofProcessQueue().enqueue(
                        new Object[] {getDomain(), ai});
            monitorServer.startPofProcessThread();
        }
        
        MicroAgentID[] MicroAgentList = ai.getStatusMicroAgents();
        // Each microagent is handled on its own, so a failure is logged and the rest still run;
        // this is how a newly alive agent's repository name gets cached.
        for (int j = 0; j < MicroAgentList.length; j++) {
            try {
                process_microagentAdded(agentName, MicroAgentList[j]);
            }
            catch (Exception err) {
                Logger.debug("process_microagentAdded failed because of "+err, err);
            }
        }
    }

    /**
     * Adds a machine for the agent to the domain's mutable model only when none exists by that
     * name; an existing machine is left as is and nothing is committed.
     */
    void process_addMachineToPOF(Object object) {
        AgentInstance ai = (AgentInstance) object;
        String agentName = ai.getAgentID().getName();
        MutableHawkDomain mutableDomain;
        try {
            mutableDomain = HawkMonitorServer.getMutableHawkDomain(getDomain());
            if (mutableDomain == null) {
                Logger.debug("Failed to get mutableDomain for "+getDomain());
                return;
            }
            MutableMachine mach = 
                (MutableMachine) mutableDomain.getMachine(agentName);
            if (mach == null) {
                Logger.debug("Adding to POF "+agentName+" domain "+getDomain());
                mach = mutableDomain.addMachine(agentName);
                mach.setAgentName(agentName);
                mach.setIPAddress(ai.getIPAddress());
                mach.setDNS(ai.getAgentID().getDns());
                mach.setCluster(ai.getCluster());
                mach.setOSName(ai.getAgentPlatform().getOsName());
                mach.setOSVersion(ai.getAgentPlatform().getOsVersion());
                // The repository name is the first cell of the getName result, and it is set only
                // when the microagent exists and returns at least one row.
                if (m_console.hasMicroAgent(agentName,REPOSITORY_MICROAGENT)) {
                    NamedTabularData repoResult =
                        m_console.invokeHawkMethod(agentName, REPOSITORY_MICROAGENT, "getName", null);
                    if (repoResult != null && repoResult.rowCount > 0) {
                        String repoName = (String) repoResult.get(0,0);
                        mach.setRepositoryName(repoName);
                        Logger.debug("Hawk repository "+repoName+" on machine "+agentName);
                    } 
                }              
                // The commit happens only after the new machine is filled in; any exception before
                // it is logged and the commit is skipped.
                HawkMonitorServer.commitAppDomain();
            } 
        }
        catch (Exception e) {
            Logger.debug("Failed to addMchine for "+agentName+" because of "+e, e);
        }
    }
    
    /**
     * Marks the agent dead, then removes its entries from every rulebase bucket and drops its
     * repository name, discarding buckets that become empty.
     */
    protected void process_publishAgentDead(AgentInstance ai) {
        String agentName = ai.getAgentID().getName();
        mDeadAgentCache.put(agentName, ai);
        // remove rulebase status from cache
        Enumeration keys = mRulebaseStatusCache.keys();
        while (keys.hasMoreElements()) {
            String rbID = (String)keys.nextElement();
            Hashtable rbStatuses = (Hashtable)mRulebaseStatusCache.get(rbID);
            if (rbStatuses != null) {
                rbStatuses.remove(agentName);
                // remove
                if (rbStatuses.size() == 0) mRulebaseStatusCache.remove(rbID);
            }
        }
        mHawkRepositoryCache.remove(agentName);
        Logger.debug("HawkMonitorConsole Agent removed from machine "+ agentName);
    }
    
    protected void process_microagentAdded(String agentName, MicroAgentID maID) {
        // Only the repository microagent is acted on; any other microagent is ignored.
        if(maID.getName().equals(REPOSITORY_MICROAGENT)) {
            try {
                NamedTabularData repoResult =
                    m_console.invokeHawkMethod(agentName, REPOSITORY_MICROAGENT, "getName", null);
            
                if (repoResult != null && repoResult.rowCount > 0) {
                    String repoName = (String) repoResult.get(0,0);  
                    // Stores the first cell of the first row under the agent name.
                    mHawkRepositoryCache.put(agentName, (String) repoResult.get(0, 0));
                    Logger.debug("Hawk repository "+repoName+" on machine "+agentName+ " for domain "+getDomain());
                } 
            }
            catch (Exception err) {
                // Failures are logged without a stack trace and leave the cache unchanged.
                Logger.debug("Failed to get repository name for "+agentName+" for domain "+getDomain()+
                        " because of "+err);
            }
        }
    }

    protected void process_microagentRemoved(String agentName, MicroAgentID maID) {
        if(maID.getName().equals(REPOSITORY_MICROAGENT)) {
            mHawkRepositoryCache.remove(agentName);
            Logger.debug("Hawk repository removed from machine "+agentName + " on domain " + getDomain());
        }
    }

    protected void process_publishAlert(String agentName, PublisherAlert inPublisherAlert) {
        // Alert and alert-clear both file the rulebase status that the alert carries, so the cache
        // holds the latest status each agent reported.
        updateRulebaseStatusCache(inPublisherAlert.mRuleBaseStatus, agentName);
    }

    protected void process_publishAlertClear(String agentName, PublisherAlert inPublisherAlert, String inReason) {
        updateRulebaseStatusCache(inPublisherAlert.mRuleBaseStatus, agentName);
    }

    private void updateRulebaseStatusCache(RuleBaseStatus rbs, String agentName) {
        // Creates the bucket on first use, then puts or replaces this agent's entry in it.
        String rbID = rbs.getName() + "!" + rbs.getChecksum();
        Hashtable agentRbs = (Hashtable)mRulebaseStatusCache.get(rbID);
        if (agentRbs == null) {
            agentRbs = new Hashtable();
            mRulebaseStatusCache.put(rbID, agentRbs);
        }
        agentRbs.put(agentName,rbs);
    }

    
    //===============================================
    // implements rulebase list listener interface
    //===============================================
    public void onRuleBaseUpdated(RuleBaseListMonitorEvent ruleBaseListMonitorEvent) {
        // Removing before adding drops the agent's old entry, and a bucket left empty, before the
        // event's status is filed again.
        onRuleBaseRemoved(ruleBaseListMonitorEvent);
        onRuleBaseAdded(ruleBaseListMonitorEvent);
    }

    public void onRuleBaseAdded(RuleBaseListMonitorEvent event) {
        AgentInstance ai = event.getAgentInstance();
        String agentName = ai.getAgentID().getName();
        updateRulebaseStatusCache(event.getRuleBaseStatus(),agentName);
    }
    
    public void onRuleBaseRemoved(RuleBaseListMonitorEvent event) {
        AgentInstance ai = event.getAgentInstance();
        String agentName = ai.getAgentID().getName();
        RuleBaseStatus rbs = event.getRuleBaseStatus();
        String rbID = rbs.getName() + "!" + rbs.getChecksum();
        Hashtable agentRbs = (Hashtable)mRulebaseStatusCache.get(rbID);
        if (agentRbs != null) {
            agentRbs.remove(agentName);
            // remove
            if (agentRbs.size() == 0) mRulebaseStatusCache.remove(rbID);
        }
    }   

    /**
     * Error events are received but not acted on.
     */
    public void onErrorExceptionEvent(ErrorExceptionEvent event) {
    }  

    /**
     * Warning events are received but not acted on.
     */
    public void onWarningExceptionEvent(WarningExceptionEvent event) {
    }   
   
    //===============================================
    // add getter method
    //===============================================
    public AgentInstance getAgentInstanceIncludingDead(String agentName) {
        // Prefers the live instance, then falls back to the dead cache; null when the agent is in
        // neither.
        AgentInstance ai = getAgentInstance(agentName);
        if (ai == null) ai = (AgentInstance) mDeadAgentCache.get(agentName);            
        return ai;
    }
    
    public Hashtable getDeadAgentCache() {
        // Returns the cache itself, not a copy, so changes made through it affect this console.
        return mDeadAgentCache;
    }

    /**
     * Looks first among the live agent's current statuses for one whose name!checksum equals rbID,
     * then falls back to the cached status; null if neither has it. For example, rbID cpu!7
     * matches a status named cpu whose checksum prints as 7.
     */
    public RuleBaseStatus getRuleBaseStatus(String agentName, String rbID) {
        AgentInstance ai = getAgentInstance(agentName);
        if (ai != null) {
            RuleBaseStatus[] rbs = ai.getStatusRuleBases();
            if (rbs != null) {
                for (int i = 0; i < rbs.length; i++) {
                    if (rbID.equals(rbs[i].getName() + "!" + rbs[i].getChecksum()))
                        return rbs[i];                    
                }            
            }
        }
        RuleBaseStatus status = null;
        Hashtable agentRbs = (Hashtable)mRulebaseStatusCache.get(rbID);
        if (agentRbs != null) {
            status = (RuleBaseStatus) agentRbs.get(agentName);            
        }
        return status;
    }
    
    public Hashtable getRuleBaseStatusCache() {
        // Returns the cache itself; HawkDomainImpl builds one rulebase view per key.
        return mRulebaseStatusCache;
    }
    
    public boolean isAdminDomain() {
        return mIsAdminDomain;
    }
    
    public HashMap getPersistedAgentMapClone() {
    	// A shallow copy, so callers can remove entries without altering the stored map; null for
    	// admin domains.
    	return mPersistedAgentMap == null ? null: (HashMap)mPersistedAgentMap.clone();
    }
    
    public String getAgentRepositoryName(String agentName) {
    	// Null when no repository name has been cached for the agent.
    	return (String) mHawkRepositoryCache.get(agentName);
    }
}
