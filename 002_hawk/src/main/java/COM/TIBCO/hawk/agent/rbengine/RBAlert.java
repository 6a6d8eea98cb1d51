/*
 * Holds one alert: its state, text, ID and descriptor, stamped with the construction time in epoch
 * milliseconds. Only getters are provided; the descriptor is returned exactly as it is stored.
 */
package COM.TIBCO.hawk.agent.rbengine;

import java.util.Hashtable;

public
class RBAlert {
    public static String CNAME = RBAlert.class.getName();

    private int state;
    private String text;
    private long alertID;
    private long time;
    private Hashtable descriptor;

    RBAlert(int state, String text, long alertID, Hashtable descriptor) {
        this.state = state;
        this.text = text;
        this.alertID = alertID;
        this.time = System.currentTimeMillis();
        this.descriptor = descriptor;
    }

    public int getState() {
        return state;
    }

    public String getText() {
        return text;
    }

    public long getAlertID() {
        return alertID;
    }

    public long getTime() {
        return time;
    }

    public Hashtable getDescriptor() {
        return descriptor;
    }
}
