package COM.TIBCO.hawk.publisher;

import COM.TIBCO.hawk.console.hawkeye.AgentID;
import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.console.hawkeye.AlertMonitorEvent;
import COM.TIBCO.hawk.console.hawkeye.ClearAlertEvent;
import COM.TIBCO.hawk.console.hawkeye.PostAlertEvent;
import COM.TIBCO.hawk.console.hawkeye.RuleBaseStatus;

import java.util.Properties;

/**
 * This class holds data content and the methods to record data content obtained
 * from received alerts.
 */
public class PublisherAlert
{
    /** True if PublisherAlert is a ClearAlertEvent */
    public boolean clearAlert;
    
    /** Agent instance from which the Alert is received */
    public AgentInstance mAgentInstance;

    /**
     * Retrieve the HawkAgentID object that represents this agent in the Domain.
     * @see COM.TIBCO.hawk.console.hawkeye.AgentID
     */
    public AgentID mAgentID;

    /** Text of the Alert */
    public String mAlertText = null;

    /**
     * Retrieve the state of the Alert (4=High, 3=Medium, 2=Low, 1=Informational)
     */
    public int mAlertState = 0;

    /**
     * Id of the Alert
     */
    public long mAlertID = 0;

    /**
     * Retrieve the time stamp when alert occurred on the agent, milliseconds since January 1, 1970, 00:00:00 GMT.
     * This method can be used in conjunction with the Java date constructor,
     * or UTC functions, to retrieve a human readable time stamp.
     * @see java.util.Date#Date(long)
     * @see java.sql.Timestamp#Timestamp(long)
     */
    public long mTimeGenerated = 0;
    
    /**
     * Retrieve the state of rulebase engine for this alert.
     */
    public int mRuleBaseEngineState = 0;

    /**
     * Retrieve the name of the rulebase on which the alert is posted.
     */
    public String mRuleBaseName = null;

    /**
     * Retrieve the status of the rulebase for this alert.
     */
    public RuleBaseStatus mRuleBaseStatus = null;

    /**
     * Retrieve the alert rule.
     */
    public String mRule = null;

    /**
     * Retrieve the alert test.
     */
    public String mTest = null;

    /**
     * Retrieve the alert data source.
     */
    public String mDataSource = null;

    /**
     * Retrieve the alert data index.
     */
    public String mDataIndex = null;

    /**
     * Retrieve the alert action.
     */
    public String mAction = null;

    /**
     * Retrieve the list of key-value pairs for the Alert.
     */
    public Properties mPostAlertEventProperties = null;
    
    /**
     * Gets a String representing the reason text for why the alert was cleared.
     */
    public String mReasonCleared = null;


    /**
     * Simple Constructor creates a new <CODE>PublisherAlert</CODE>.
     * @param inalertMonitorEvent The <CODE>AlertMonitorEvent</CODE> to initialize the alert data from.
     */
    public PublisherAlert (AlertMonitorEvent inalertMonitorEvent)
    {
        // The rulebase name is read from the status object, so a null RuleBaseStatus throws
        // NullPointerException.
        this.mAgentInstance = inalertMonitorEvent.getAgentInstance();
        this.mAgentID = inalertMonitorEvent.getAgentInstance().getAgentID();
        this.mAlertID = inalertMonitorEvent.getAlertID();
        this.mTimeGenerated = inalertMonitorEvent.getTimeGenerated();
        this.mRuleBaseEngineState = inalertMonitorEvent.getRuleBaseEngineState();
        this.mRuleBaseStatus = inalertMonitorEvent.getRuleBaseStatus();
        this.mRuleBaseName = mRuleBaseStatus.getName();
        // Only PostAlertEvent fills state, text and properties; other events leave mAlertState at
        // 0, which AlertFilter rejects.
        if(inalertMonitorEvent instanceof PostAlertEvent)
        {
            this.clearAlert = false;
            this.mAlertState = ((PostAlertEvent)inalertMonitorEvent).getAlertState();
            this.mAlertText = ((PostAlertEvent)inalertMonitorEvent).getAlertText();
            this.mPostAlertEventProperties = ((PostAlertEvent)inalertMonitorEvent).getProperties();
            // Each property is cast to String, so a value of another type throws
            // ClassCastException; a missing key leaves the field null.
            this.mRule = (String)((PostAlertEvent)inalertMonitorEvent).getProperties().get("Rule");
            this.mTest = (String)((PostAlertEvent)inalertMonitorEvent).getProperties().get("Test");
            this.mDataSource = (String)((PostAlertEvent)inalertMonitorEvent).getProperties().get("DataSource");
            this.mDataIndex = (String)((PostAlertEvent)inalertMonitorEvent).getProperties().get("DataIndex");
            this.mAction = (String)((PostAlertEvent)inalertMonitorEvent).getProperties().get("Action");
        }
        else if(inalertMonitorEvent instanceof ClearAlertEvent)
        {
            // Events that are neither post nor clear leave clearAlert false, so they look like
            // posted alerts with empty fields.
            this.clearAlert = true;
            this.mReasonCleared = ((ClearAlertEvent)inalertMonitorEvent).getReasonClearedText();
        }
    }
}
