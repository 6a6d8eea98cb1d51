package COM.TIBCO.hawk.publisher;

import COM.TIBCO.hawk.console.hawkeye.AgentID;
import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitorEvent;
import COM.TIBCO.hawk.console.hawkeye.TIBHawkConsole;

/**
 * This class holds data content and the methods to get data content about
 * a particular TIBCO Hawk agent.
 * @see PublisherListener
 * @see PublisherAlert
 */
public class PublisherAgent
{
    /**
     * The AgentInstance object of this agent.
     * @see COM.TIBCO.hawk.console.hawkeye.AgentInstance
     */
    public AgentInstance mAgentInstance;
    
    /**
     * Retrieve the HawkAgentID object that represents this agent in the Domain.
     * @see COM.TIBCO.hawk.console.hawkeye.AgentID
     */
    public AgentID mAgentID;

    /**
     * Retrieve the IP address of this agent.
     */
    public String mIPAddress = null;

    /**
     * Retrieve the cluster name of this agent.
     */
    public String mCluster = null;

    /**
     * Retrieve the Agent start timestamp in milliseconds since January 1, 1970, 00:00:00 GMT.
     * This method can be used in conjunction with the Java date constructor,
     * or UTC functions, to retrieve a human-readable time stamp.
     * E.g. Date dt = new Date(agentID.getStartTime()); new java.sql.Timestamp(agentID.getStartTime());
     * @see java.util.Date#Date(long)
     * @see java.sql.Timestamp#Timestamp(long)
     */
    public long mStartTime = 0;

    /**
     * Retrieve the state of rulebase engine for this agent.
     */
    public int mRuleBaseState = 0;
    
    /**
     * Retrieve the TIBCO Hawk console session to which this agent belongs.
     */
    public TIBHawkConsole mConsole = null;

    /**
     * Simple Constructor creates a new <CODE>PublisherAgent</CODE>.
     * @param inagentMonitorEvent The <CODE>AgentMonitorEvent</CODE> to initialize the agent data from.
     * @param inConsole The TIBCO Hawk console session to which this agent belongs.
     */
    public PublisherAgent(AgentMonitorEvent inagentMonitorEvent, TIBHawkConsole inConsole)
    {
        // Everything is copied from the event's AgentInstance once, so later changes to the agent
        // are not seen here.
        this.mAgentInstance = inagentMonitorEvent.getAgentInstance();
        // A null AgentInstance makes this constructor throw NullPointerException.
        this.mAgentID = inagentMonitorEvent.getAgentInstance().getAgentID();
        this.mIPAddress = inagentMonitorEvent.getAgentInstance().getIPAddress();
        this.mCluster = inagentMonitorEvent.getAgentInstance().getCluster();
        this.mStartTime = inagentMonitorEvent.getAgentInstance().getStartTime();
        this.mRuleBaseState = inagentMonitorEvent.getAgentInstance().getRuleBaseEngineState();
        this.mConsole = inConsole;
    }
}
