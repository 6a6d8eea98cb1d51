package COM.TIBCO.hawk.agent.rbengine;

import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.util.Hashtable;

/**
 * The RuleBaseSuspendedAlert is placed underneath a RuleBaseNode to explicitly inform administrators that
 * the Rulebase has been suspended.  It is cleared when it is removed or suspended.
 *
 */
public class RuleBaseSuspendedAlert extends RBETreeNode implements Suspendable {

    public static String CNAME = RuleBaseSuspendedAlert.class.getName();

    static final boolean DEBUG = false;

    String _rbname;
    private RBEngine rbe;
    private int alertState = -1;
    private boolean removed = false;
    private String  _alertText;

	
	//special alert id set because each
	//alert that is lowered must be raised with the same ID.
    private long currentAlertID = 0;
    private synchronized long getAlertIDForAlert() {
	if (currentAlertID == 0) {
            currentAlertID = nextAlertID();
	}
	return currentAlertID;
    }
    /**
     * Returns the outstanding ID and resets it to 0, so the next sendAlert gets a fresh ID.
     */
    private synchronized long getAlertIDForClear() {
	if (currentAlertID == 0) {
            Log.error(CNAME, MsgId.MSG_ID_01, "getAlertIDForClear found currentAlertID=0 : " + getTreePath());
	}
	long tmpid = currentAlertID;
	currentAlertID = 0;
	return tmpid;
    }

    public RuleBaseSuspendedAlert(String rbname, RBEngine rbe, RBETreeNode parent, String alertText)
    {
	super("NoValidDataSource", rbname, parent);
	this._rbname = rbname;
	this.rbe = rbe;
	_alertText = alertText;
    }
	
     /**
     * Raises the suspension alert through the parent RuleBaseNode.
     */
	
    public synchronized void sendAlert()
    {
	alertState = 75;
	long alertID = getAlertIDForAlert();	
	// Registers under its own alert ID. Suspending that ID calls suspend, which clears the alert.
	// Resume raises it again unless the node was removed.
	rbe.getSuspender().registerSuspendable(this, alertID);
	((RuleBaseNode)getParent()).generateAlert2(alertState, _alertText, alertID, new Hashtable(3));
	Log.info(CNAME, MsgId.MSG_ID_02, "RuleBaseSuspendedAlert generated for "+_rbname);
    }

    public synchronized void removeHint(String reason) {
	// Set before clearing so a later resume does not raise the alert again.
	removed = true;
	clear(reason);
	super.removeHint(reason);
	Log.info(CNAME, MsgId.MSG_ID_03, "RuleBaseSuspendedAlert cleared for "+_rbname);
    }

    /**
     * If our node is in alert, then clear the alert.
     */
    private synchronized void clear(String reason)
    {
	// -1 means not in alert, so repeated clears do nothing.
	if (alertState != -1) 
	{
            alertState = -1;
            long alertID = getAlertIDForClear();
            generateAlertClear(alertID, reason);
            rbe.getSuspender().deregisterSuspendable(this, alertID);
	}
    }

    //Suspension code
		
    public void suspend(String reason, long time) {
	//Suspend the node (send a clear)
	clear(reason);
    }
	
	
    public synchronized void resume() {
	if (!removed)
	    sendAlert();
    }
}
