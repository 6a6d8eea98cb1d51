/*
 * Raises an alert reporting an error from a named data source, and clears it when the node is
 * removed or suspended. sendAlert takes an alert ID, registers the node with the engine's
 * suspender under that ID and emits the alert. clear emits the matching clear and deregisters the
 * node. suspend clears the alert, and resume sends it again unless removeHint has already run.
 */
package COM.TIBCO.hawk.agent.rbengine;

import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.util.Hashtable;

public class
DataSourceErrorNode
extends RBETreeNode
implements Suspendable
{
    public static String CNAME = DataSourceErrorNode.class.getName();
    public static boolean DEBUG = false;

    private String myname;
    private String error;
    private RBEngine rbe;
    private int alertState = -1;
    private boolean removed = false;

    /**
     * 0 means no alert is outstanding; a nonzero ID is reused by repeated sendAlert calls until a
     * clear resets it to 0.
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
        // The ID is handed back and then zeroed, so the next alert obtains a fresh one from
        // nextAlertID().
        long tmpid = currentAlertID;
        currentAlertID = 0;
        return tmpid;
    }

    public DataSourceErrorNode(String name, RBEngine rbe,
                RBETreeNode parent, String error)
    {
        super("DataSourceError", name, parent);
        this.myname = name;
        this.rbe = rbe;
        this.error = error;
    }

    public synchronized void sendAlert() {
        String alertText = "DataSourceError with " + myname + ": " + error + ", at " + getTreePath();
        // 50 is the state sent with this alert; -1 marks the cleared state that clear() tests.
        alertState = 50;
        long alertID = getAlertIDForAlert();
        rbe.getSuspender().registerSuspendable(this,alertID);
        generateAlert(alertState, alertText, alertID, new Hashtable(3));
        Log.warning(CNAME,MsgId.MSG_ID_02, alertText);
    }

    public void removeHint(String reason) {
        // Set before clearing, so a resume arriving later does not raise the alert again.
        removed = true;
        clear(reason);
        super.removeHint(reason);
        Log.warning(CNAME,MsgId.MSG_ID_03,
            "DataSourceError Cleared for " + myname + " at " + getTreePath());
    }

    private synchronized void clear(String reason) {
        // Acts only while an alert is outstanding, so repeated clears emit a single clear.
        if (alertState != -1) {
            alertState = -1;
            long alertID = getAlertIDForClear();
            generateAlertClear(alertID, reason);
            rbe.getSuspender().deregisterSuspendable(this, alertID);
        }
    }

    public void suspend(String reason, long time) {
        // Suspension withdraws the alert; the time argument is not used.
        clear(reason);
    }

    public synchronized void resume() {
        if (! removed)
            sendAlert();
    }
}
