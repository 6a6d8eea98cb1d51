package COM.TIBCO.hawk.agent.rbengine;

import COM.TIBCO.hawk.config.rbengine.rulebase.Rule;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The RuleBaseNode represents a collection of Rule elements.
 * A Rule represents a set of actions to be taken on a set of
 * data source elements.  Each rule is also associated with
 * an alert to be generated.  The RuleBaseNode runs its rule
 * nodes periodically on its own thread.
 */
public class RuleBaseNode extends RBETreeNode
    implements Runnable, Schedulable, SuspendableGroup, PostedConditionHandler
{
    public static String CNAME = RuleBaseNode.class.getName();
    public static boolean DEBUG = false;

    private Rulebase ruleBase;
    private Thread thread;
    private boolean active = false;
    private boolean stopThread = false;
    /**
     * Keys are Long alert IDs and values are RBAlert. Access is guarded by synchObj.
     */
    private Hashtable currentAlerts = new Hashtable();
    /**
     * Highest state among currentAlerts, or 0 when there are none.
     */
    private int state = 0;
    /**
     * A lock separate from this object's monitor, which activate, deactivate and runRuleNodes hold
     * while rule nodes run.
     */
    private Object synchObj = new Object();
    private RBEngine rbe;
    private long checksum;
    //a table to keep track of posted conditions within this rulebase
    private PCTable pctable;


    /**
     * One ID per rulebase node. It is used to register this node with the suspender.
     */
    private long alertID;

    /**
     * The constructor is given the Rulebase object from which
     * it is to be created.
     *
     * @param rb the Rulebase object from which this node is derived
     * @param rbe the RBEngine to which this Rulebase belongs.
     * @param parent the parent of this RuleBaseNode, typically an RBEngine.
     */
    public RuleBaseNode(Rulebase rb, RBEngine rbe, RBETreeNode parent)
    {
	super("RuleBase", rb.getName(), parent);
	ruleBase = rb;
	this.rbe = rbe;
	checksum = rb.getChecksum();
	pctable = new PCTable();

	alertID = nextAlertID();
    }

    /**
     * Used to start this RuleBaseNode's thread.
     */
    public void start() throws RBEngineException
    {
	// The thread starts before activation. Until active is set, each pass of runRuleNodes returns
	// immediately.
	thread = new Thread(this, ruleBase.getName());;
	thread.setPriority(Thread.MIN_PRIORITY);
	thread.start();
	// With no schedule the node activates at once. Otherwise it waits for the scheduler to call
	// inSchedule.
	if(getSchedule() == null)
	{
	    activate();
	}
	else
	{
	    rbe.getScheduler().register(this, getSchedule());
	}
    }

     /**
     * getter for RBStatus objects used by RBEngineListener
     *
     * @return value of RBStatus
     */
    public RBStatus getRBStatus()
    {
        
	RBStatus rst;
        synchronized(synchObj)
        {
            // The array is sized and filled under the same lock, so the count matches the
            // enumeration. The ID order follows the Hashtable, which affects RBStatus.equals.
            long[] alertids = new long[currentAlerts.size()];
            int i=0;
            Enumeration e = currentAlerts.keys();
            while(e.hasMoreElements())
            {
                alertids[i] = ((Long)e.nextElement()).longValue();
                i++;
            }
            rst =  new RBStatus(ruleBase.getName(), checksum, 
				state, alertids);
            
            return rst;
        }
    }

    private String getSchedule()
    {
	return ruleBase.getSchedule();
    }

    Rulebase getRuleBase()
    {
	return ruleBase;
    }

    /**
     * activate - creates the RuleNode's for this RuleBaseNode.
     * Also registers with Alert Suspension manager for suspensions
     * on current alertID.
     */
    private synchronized void activate() throws RBEngineException
    {
	// A second activation is logged and ignored rather than adding a duplicate set of RuleNode
	// children.
	if(!isActive())
	{
            Log.info(CNAME, MsgId.MSG_ID_01, "Activating RuleBase " + ruleBase.getName());
	    Rule[] rules = ruleBase.getRules();
	    for(int i=0; i < rules.length; i++)
	    {
		RuleNode rn = new RuleNode(rules[i], rbe, this);
		addChild(rn);
	    }
	    rbe.getSuspender().registerSuspendable(this, getAlertID());
	    active = true;
	}
	else
	{
	    Log.error(CNAME, MsgId.MSG_ID_02, "Attempted activation of already active node: " + 
		getTreePath());
	}

    }

    /**
     * Cause the rulebase node to "shut down" in the sense
     * that it stops processing data sources, it does not.
     * terminate its execution.
     */
    private synchronized void deactivate(String reason)
    {
	if(isActive())
	{
            if(DEBUG) {
	        Log.debug(CNAME, MsgId.MSG_ID_03, "Deactivating " + 
		    getTreePath() + " Reason: " + reason);
            }
	    active = false;
	    rbe.getSuspender().deregisterSuspendable(this, getAlertID());
	    // nuke all RuleNode children
	    removeAllChildren(reason);
	}
    }

    /**
     * Refresh the data sources on all the rule children
     * of this RuleBaseNode.
     */
    synchronized void refresh(String reason) throws RBEngineException
    {
	Vector children = getChildren();
	for(Enumeration e = children.elements(); e.hasMoreElements(); )
	{
	    RuleNode rbn = (RuleNode)e.nextElement();
	    rbn.refresh(reason);
	}
    }

    /**
     * Determines if this rulebase node is currently activated.
     */
    private boolean isActive()
    {
	return active;
    }
    
    /* Creates children by calling activate
     * @see COM.TIBCO.hawk.agent.rbengine.Schedulable#inSchedule()
     */
    public void inSchedule() throws RBEngineException
    {
	Log.info(CNAME, MsgId.MSG_ID_04, "In Schedule " + 
	    getSchedule() + " for node " + getTreePath());
	activate();
    }
    
    /** Deactivate and remove all children
     * @see COM.TIBCO.hawk.agent.rbengine.Schedulable#outOfSchedule()
     */
    public void outOfSchedule()
    {
	Log.info(CNAME, MsgId.MSG_ID_05, "Out of Schedule " + 
	    getSchedule() + " for node " + getTreePath());
	deactivate("RuleBase out of schedule: " + getSchedule());
    }

    /**
     * Overridden from super to stops our operation.
     */
    public void removeHint(String reason)
    {
	// Deregisters from the scheduler before deactivating. stopThread is set last, and the run loop
	// sees it after its current sleep.
	if(getSchedule() != null)
	{
	    rbe.getScheduler().deregister(this, getSchedule());
	}
	deactivate(reason);
	stopThread = true;
    }
    
    /**
     * Suspend(long timeBeforeExpiration) - when a ruleBase is suspended
     * 1. Set suspension wait time
     * 2. Suspend all current alertIDs
     * 3. Set _suspendClears = true
     * 4. Send a RuleBaseSuspendedAlert
     */
    private boolean _suspendClears = false; //only set during suspension
    private boolean _suspendAlerts = false; //says ruleNodes should "record" but not generate alerts

    private long _suspendStartTime = 0;
    private long _suspendDuration = 0;  
    
    //rulebase suspend alerts will stay around this long beyond the suspension period.
    private long _rbAlertSuspensionDelay = 5000; //5 seconds default

    long getAlertID()
    {
	return alertID;
    }

    public void suspend(String reason, long suspensionTime)
    {
        _suspendStartTime = System.currentTimeMillis();
        _suspendDuration = suspensionTime;
	
        // Set first so alerts raised while existing ones are being suspended go to the suspender
        // instead of into currentAlerts.
        _suspendAlerts = true;

	 // Suspend all current alert IDs
        Suspender s = rbe.getSuspender();
        // Alerts stay suspended past the rulebase suspension. For example, 60000 ms plus the 5000
        // ms delay gives 65000 ms.
        long alertSuspendTime = _suspendDuration + _rbAlertSuspensionDelay;

	// Seconds are truncated, so a suspension of 1500 ms is reported as 1 second.
	String reason2 = "Rulebase " + ruleBase.getName()+ " has been suspended" +
		" for " + (int)(suspensionTime/1000) + " seconds." +
		" Reason:" + reason;

        // Iterates a copy because suspending an alert is expected to clear it, which removes it
        // from currentAlerts.
        Hashtable clonedAlerts = (Hashtable)currentAlerts.clone();
        for(Enumeration e = clonedAlerts.keys(); e.hasMoreElements();)
        {
	    long alertID = ((Long)e.nextElement()).longValue();
	    try {
                s.suspend(alertID, alertSuspendTime, reason2);
	    }
	    catch (RBEngineException e1) {
                Log.warning(CNAME, MsgId.MSG_ID_08, "An error while suspending alert, AlertId " + alertID + " not found.");
	    }
        }

	if (currentAlerts.size() != 0) {
            Log.error(CNAME,MsgId.MSG_ID_08,"Rulebase suspension did not clear all alerts, rulebase: " + ruleBase.getName());
	}
	
	_suspendClears = true; //only available during suspension
	
	// The suspended-alert child raises through generateAlert2, which bypasses the _suspendAlerts
	// check, so it shows even while the rulebase is suspended.
	RuleBaseSuspendedAlert rbsa = new RuleBaseSuspendedAlert(ruleBase.getName(), rbe, this,"RuleBaseSuspendedAlert: " + reason2);
	try
	{
            addChild(rbsa);
	    rbsa.sendAlert();
	} 
	catch (RBEngineException rbee)
	{
            Log.error(CNAME, MsgId.MSG_ID_09, "Unable to generate RuleBaseSuspendAlert for rulebase " + ruleBase.getName());
	}
    }
    
    public void resume()
    {
        _suspendClears = false;
	Enumeration e = getChildren().elements();
	while(e.hasMoreElements())
	{
            RBETreeNode child = (RBETreeNode)e.nextElement();
            if(child instanceof RuleBaseSuspendedAlert) 
            {
                removeChild(child, "Rulebase has resumed.");
            }
	}
        _suspendAlerts = false;
	
	// Zeroing these fields restores the state seen before any suspension.
	_suspendStartTime = 0;
	_suspendDuration = 0;
    }
    
    /**
     * Function used to override RuleNode method
     * 1. If ruleBase is suspended: suspend the alert id until the
     *    ruleBase's alert suspension period is past and return.
     * 2. Otherwise generate the alert.
     * Note: all suspension times are relative to start time, not strictly end time
     */
    void generateAlert(int state, String text, long alertID, Hashtable descriptor)
    {	
        if(_suspendAlerts)
        {
            long now = System.currentTimeMillis();
            long rbResumeTime = _suspendStartTime + _suspendDuration;
	    // The remaining suspension plus the delay. With start 0, duration 60000 and now 50000,
	    // this gives 10000 + 5000 = 15000 ms. At now 70000 it gives -5000, which the check below
	    // raises to 5000.
	    long alertSuspendTime = (rbResumeTime - now) + _rbAlertSuspensionDelay; //suspend until rulebase's alert suspension period is past
	    
	    String reason = "Rulebase " + ruleBase.getName () + " is suspended."; //reason

	    if (alertSuspendTime < _rbAlertSuspensionDelay) { //could happen if we end up generating this alert again inside a suspension delay period
	        alertSuspendTime = _rbAlertSuspensionDelay;
	    }

	    try {
	        rbe.getSuspender().suspend(alertID, alertSuspendTime, reason);
	    }
            catch (RBEngineException e) {
                Log.warning(CNAME, MsgId.MSG_ID_08, "An error while suspending alert, AlertId " + alertID + " not found.");
	    }
	}
	else
	{
	    generateAlert2(state, text, alertID, descriptor);
	}
    }
    
    //Generate the alert for various RuleNodes (called by RuleNode)
    void generateAlert2(int state, String text, long alertID, Hashtable descriptor) {
	//set descriptor's RuleBase
	boolean rbStateChanged = false;
	// Adds this rulebase's type and name to the caller's descriptor map, which is modified in
	// place.
	descriptor.put(getNodeType(), getNodeName());
	
	RBAlert rba = new RBAlert(state, text, alertID, descriptor);
	synchronized(synchObj) {
	    currentAlerts.put(new Long(alertID), rba);
	    // An alert can only raise the rulebase state. Lowering happens in generateAlertClear by
	    // recomputing the maximum.
	    if (state > getState()) {
		setState(state);
		rbStateChanged = true;
	    }
	    ((RBEngine)getParent()).sendAlertEvent(rba, getRBStatus(), rbStateChanged);
	}
    }
    
    void generateAlertClear(long alertID, String reason) {
	
	if (_suspendClears) {
	}
	
	//do the clear
	synchronized (synchObj) {
	boolean rbStateChanged = false;
	RBClear clear = new RBClear(alertID, reason);
	// A clear for an unknown ID is logged, but the state is still recomputed and a clear event is
	// still sent.
	RBAlert oldAlert = (RBAlert)currentAlerts.remove(new Long(alertID));
	
	if (oldAlert == null) {
	    Log.error(CNAME, MsgId.MSG_ID_06, "Processed clear for non-existent alert. ID:" + alertID + " Reason:" + reason);
	}
	//now find out what our current state is by iterating through the remaining RBAlert's
	int tmpState = 0;
	for(Enumeration e = currentAlerts.elements(); e.hasMoreElements();) {
	    RBAlert alert = (RBAlert)e.nextElement();
	    if(alert.getState() > tmpState)
		tmpState = alert.getState();
	}
	
	if (tmpState != getState()) { //if new state maximum is different from current
	    setState(tmpState); //update new maximum state
	    rbStateChanged = true;
	} 
	  ((RBEngine) getParent()).sendClearEvent(clear, getRBStatus(), rbStateChanged);
	}
    }
    
    /**
     * Returned highest state alert of our children
     */
    int getState()
    {
	return state;
    }
    
    private void setState(int state)
    {
	this.state = state;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
	// Runs at least one pass, then sleeps one second between passes. Interrupts are ignored, so
	// only stopThread ends the loop.
	do
	{
	    runRuleNodes();
	    try
	    {
		Thread.sleep(1000);
	    }
	    catch(InterruptedException ie)
	    {
		// who cares
	    }
	} while(!stopThread);
    }
    
    /**
     * Iterates through all RuleNodes beneath this RuleBaseNode
     */
    private synchronized void runRuleNodes()
    {
	// Nothing runs while the node is inactive, either before activation or out of schedule.
	if(!isActive())
	{
	    return;
	}
	
	
	if(DEBUG) Log.debug(CNAME, MsgId.MSG_ID_07, "In runRuleNodes for: " + ruleBase.getName());
	Enumeration eRules = getChildren().elements();
	while(eRules.hasMoreElements())
	{
	    RBETreeNode stn = (RBETreeNode)eRules.nextElement();
	    if(stn instanceof RuleNode)
	    {
		((RuleNode)stn).runDataSourceNodes();
	    }
	    if(stopThread)
	    {
		return;
	    }
	}
    } //runRuleNodes()
    
    /**
     * postCondition
     * upmarshalls RuleNodes post condition to RBEngine
     * @see COM.TIBCO.hawk.agent.rbengine.PostedConditionHandler#postCondition(java.lang.String)
     */
    public void postCondition(String c) 
    {
    	// Records the condition locally, then forwards it up the tree so ancestors see it too.
    	pctable.post(c);
    	//forward upmarshall the condition
    	if (getParent() instanceof PostedConditionHandler)
    		((PostedConditionHandler)getParent()).postCondition(c);
    }
    
    public void unpostCondition(String c)
    {
    	pctable.unpost(c);
    	//forward upmarshall the condition
    	if (getParent() instanceof PostedConditionHandler)
    		((PostedConditionHandler)getParent()).unpostCondition(c);
    }
    	
    /**
     * getPostedConditionValue
     * to return posted condition value, asking the parent if it is not in the local table
     * @see COM.TIBCO.hawk.agent.rbengine.PostedConditionHandler#getPostedConditionValue(java.lang.String)
     * @param c String - the posted condition
     * @return int - the posted condition value, 0 if not found
     */
    public int getPostedConditionValue(String c)
    {
		// A local value takes precedence over the parent's. The result is 0 when no handler in the
		// chain has the condition.
		Integer v = pctable.get(c);
        if (v != null)
            return v.intValue();
        if (getParent() instanceof PostedConditionHandler)
        	return ((PostedConditionHandler)getParent()).getPostedConditionValue(c);
        return 0;
    }

}
