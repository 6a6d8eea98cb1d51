/*
 * Raises a 75-state alert saying a rule has no valid data source, and withdraws it on removal or
 * suspension. sendAlert reuses or obtains an alert ID, registers the node with the engine's
 * suspender under that ID, emits the alert and logs an error. clear emits the clear for the same
 * ID and deregisters the node. resume re-raises the alert only while the node has not been
 * removed.
 */
package COM.TIBCO.hawk.agent.rbengine;

import COM.TIBCO.hawk.config.rbengine.rulebase.Rule;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.util.Hashtable;

public
class NoValidDataSourceNode
extends RBETreeNode
implements Suspendable
{
    public static String CNAME = NoValidDataSourceNode.class.getName();
    static final boolean DEBUG = false;

    Rule rule;
    private RBEngine rbe;
    private int alertState = -1;
    private boolean removed = false;
    /**
     * 0 means no alert is outstanding; a nonzero ID is kept across repeated sendAlert calls until
     * a clear takes it.
     */
    private long currentAlertID = 0;
    private synchronized
    long getAlertIDForAlert() {
        if (currentAlertID == 0)
            currentAlertID = nextAlertID();
        return currentAlertID;
    }

    private synchronized
    long getAlertIDForClear() {
        // A clear without a preceding alert has no ID to release; log it.
        if (currentAlertID == 0)
            Log.error(CNAME,MsgId.MSG_ID_01,
                      "getAlertIDForClear found currentAlertID=0 : " +getTreePath());
        // The ID is returned and reset to 0, so the next alert draws a new one from nextAlertID().
        long tmpid = currentAlertID;
        currentAlertID = 0;
        return tmpid;
    }

    public NoValidDataSourceNode(Rule rule, RBEngine rbe, RBETreeNode parent)
    {
        super("NoValidDataSource", rule.getName(), parent);
        this.rule = rule;
        this.rbe = rbe;
    }

    public synchronized void sendAlert() {
        String alertText = "NoValidDataSourceError for Rule " + rule.getName() + " at " + getTreePath();
        // The state sent with this alert; clear() treats any value other than -1 as an alert in
        // force.
        alertState = 75;

        long alertID = getAlertIDForAlert();
        rbe.getSuspender().registerSuspendable(this,alertID);
        generateAlert(alertState, alertText, alertID, new Hashtable(3));
        Log.error(CNAME,MsgId.MSG_ID_02,
                "NoValidDataSource for " + rule.getName() + " at " + getTreePath());
    }

    public synchronized void removeHint(String reason) {
        // Marked removed before clearing, so a resume after removal does not re-raise the alert.
        removed = true;
        clear(reason);
        super.removeHint(reason);
        Log.info(CNAME, MsgId.MSG_ID_03, "NoValidDataSource Error Cleared for " + rule.getName() + " at " + getTreePath());
    }

    private synchronized void clear(String reason) {
        // Acts only while an alert is outstanding, so repeated clears emit just one clear.
        if (alertState != -1) {
            alertState = -1;
            long alertID = getAlertIDForClear();
            generateAlertClear(alertID, reason);
            rbe.getSuspender().deregisterSuspendable(this, alertID);
        }
    }

    public void suspend(String reason, long time) {
        // Suspension simply withdraws the alert; the time argument is ignored.
        clear(reason);
    }

    public synchronized void resume() {
        if (! removed)
            sendAlert();
    }
}
