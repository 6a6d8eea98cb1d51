/*
 * Pairs the ID of a cleared alert with the reason given for the clear.
 */
package COM.TIBCO.hawk.agent.rbengine;

public
class RBClear {
    public static String CNAME = RBClear.class.getName();

    private String reason;
    private long alertID;

    RBClear(long alertID, String reason) {
        this.reason = reason;
        this.alertID = alertID;
    }

    public String getReason() {
        return reason;
    }

    public long getAlertID() {
        return alertID;
    }
}
