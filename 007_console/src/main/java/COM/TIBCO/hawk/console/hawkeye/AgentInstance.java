package COM.TIBCO.hawk.console.hawkeye;

import COM.TIBCO.hawk.console.nest.console.AgentEventMonitor;
import COM.TIBCO.hawk.console.nest.shared.AgentInstanceID;
import COM.TIBCO.hawk.talon.MicroAgentID;

/**
 * Represents one instance of a hawk agent.
 * Instances of this class contain informatino about a running agent, including
 * the agent ID and version, hardware platform, microagents and rule bases available,
 * IP address, start time.
 * Instances of this class contain mutable state which describes the current state 
 * of the agent.
 */
public class AgentInstance
{
    private AgentID aid;
    private AgentVersion version;
    private AgentPlatform platform;
    private long starttime;
    private String cluster;
    /**
     * Four address bytes are expected; getIPAddress reads indexes 0 to 3 only.
     */
    private byte ip[];
    private int rbeState;
    private RuleBaseStatus rbStatus[];
    private MicroAgentID maStatus[];
    private Object userData;
    private boolean valid;
    private AgentInstanceID nestAIID;
    
    /**
     * Used only by retransmitAlerts, together with nestAIID, to name this instance to the monitor.
     */
    private AgentEventMonitor agentEventMonitor;

    /**
     * Get the agent ID.
     * @return The agent ID.
     */
    public AgentID getAgentID()
    {
        return aid;
    }
    
    /**
     * Get the agent version.
     * @return The agent version.
     */
    public AgentVersion getAgentVersion()
    {
        return version;
    }
    
    /**
     * Get the agent platform.
     * @return The agent's platform.
     */
    public AgentPlatform getAgentPlatform()
    {
        return platform;
    }
    
    /**
     * Get the agent's start time.<br>
     * @return A <code>long</code> representing the agent's start time.
     */
    public long getStartTime()
    {
        return starttime;
    }
    
    /**
     * Get the agent cluster identifier.
     * @return The agent cluster id.
     */
    public String getCluster()
    {
        return cluster;
    }
    
    /**
     * Get user data. The console user can "tie" some information 
     * (in the form of an Object) to the agent instance. This 
     * information can be obtained again using this method.
     * @return The user data "tied" to the agent instance, described by this class.
     */
    public Object getUserData()
    {
        return userData;
    }
    
    /**
     * Set user data. The console user can "tie" some information 
     * to the agent instance. This can be information in the form of an object.
     * To set this information then use this method.
     * @param userData The user data to be set.
     */
    public void setUserData(Object userData)
    {
        this.userData = userData;
    }
    
    /**
     * Check if an agent instance is valid or not. Instances of
     * this class become invalid once makeInvalid() has been called.
     * @return True if the agent instance is still valid, returns false otherwise.
     */
    public boolean isValid()
    {
        return valid;
    }
    
    /**
     * Get the rule base engine state.
     * @return A number representing the rule base engine state.
     */
    public int getRuleBaseEngineState()
    {
        return rbeState;
    }
    
    /**
     * Return the RuleBaseStatus of the rule bases currently loaed onto the agent.
     * @return The list of RuleBaseStatus of the agent.
     */
    public RuleBaseStatus[] getStatusRuleBases()
    {
        return rbStatus;
    }
    
    /**
     * Return the list of MicroAgentID that are currently installed on this agent.
     * @return The list of MicroAgentID installed on this agent.
     */
    public MicroAgentID[] getStatusMicroAgents()
    {
        return maStatus;
    }
    
    /**
     * Request the agent to retransmit alerts.
     * @param alertIDs array of alert ids for retransmisison
     */
    public void retransmitAlerts(long[] alertIDs){
        // Forwards the request under nestAIID; a null monitor makes this throw.
        agentEventMonitor.requestAlerts(nestAIID, alertIDs);
    }
    
    
    public String getIPAddress()
    {
        // Masks each byte with 0xff because Java bytes are signed, e.g. byte -64 prints as 192
        // instead of -64. Needs at least four bytes, else ArrayIndexOutOfBoundsException; extra
        // bytes are ignored.
        return (ip[0]&0xff) + "." + (ip[1]&0xff) + "." + (ip[2]&0xff) + "." + (ip[3]&0xff);
    }
    
    /**
     * The arrays are stored as given, so later changes by the caller show through the getters.
     * groupOpID is accepted but not stored.
     */
    public AgentInstance(AgentID aid, AgentVersion version, AgentPlatform platform,
        long starttime, String cluster, byte ip[],
        int rbeState, RuleBaseStatus rbStatus[], 
        MicroAgentID maStatus[], AgentInstanceID nestAIID, 
        byte[] groupOpID,
        AgentEventMonitor agentEventMonitor)
    {
        this.aid = aid;
        this.nestAIID = nestAIID;
        this.version = version;
        this.platform = platform;
        this.starttime = starttime;
        this.cluster = cluster;
        this.ip = ip;
        this.rbeState = rbeState;
        this.rbStatus = rbStatus;
        this.maStatus = maStatus;
        
        this.agentEventMonitor = agentEventMonitor;
        
        userData = null;
        // A new instance is always valid; only makeInvalid turns this off, and nothing here turns
        // it back on.
        valid = true;
    }
    
    // Method to make the AgentInstance invalid.
    public void makeInvalid()
    {
        // Only the flag changes; all other state stays readable after this call.
        valid = false;
    }
    
    // Method to set the rule base status of an instance.
    // This might need to be set when a RuleBase is loaded/unloaded, or 
    // the rule base state has changed.
    public void setRuleBaseStatusTable(RuleBaseStatus rbStatus[])
    {
        this.rbStatus = rbStatus;
    }
    
    // Method to set the rule base engine state of an instance.
    public void setRuleBaseEngineState(int rbeState)
    {
        this.rbeState = rbeState;
    }
    
    // Method to set the microagent status of an instance. This 
    // might need to be set when a Microagent is installed on the
    // agent.
    public void setMicroAgentStatusTable(MicroAgentID maStatus[])
    {
        this.maStatus = maStatus;
    }
    
    
    public String toString() 
    {
        return "AgentInstance [aid=" + aid + ", version=" + version + ", starttime=" + starttime + "]";
    }
}
