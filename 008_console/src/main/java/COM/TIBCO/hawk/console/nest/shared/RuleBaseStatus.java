/*
 * Describes one rule base by a non-empty name, a 64-bit checksum, an int state and the IDs of its
 * active alerts. Two statuses are equal only when all four match, and the alert IDs are compared
 * element by element in order, so the same IDs in a different order make the statuses unequal.
 */
package COM.TIBCO.hawk.console.nest.shared;

import java.io.Serializable;

public class RuleBaseStatus implements Serializable
{
	// Serialization ID
	static final long		serialVersionUID	= -6964811336437140407L;

	private String		name;
	private long			chksum;
    private int             state;
    private long            alertIDs[];

    /**
     * Get the Rule Base's unique name
     * */
    public String getName() {
        return name;
    }

    /**
     * Get the check sum for this Rule Base
     * */
    public long getChecksum() {
        return chksum;
    }

    /**
     * Returns the state of the rule base.
     */
    public int getState() {
        return state;
    }


    /**
     * Returns a list of active alert ids.
     */
    public long[] getAlertIDs() {
        return alertIDs;
    }

    public int hashCode() {
        // XORs the low and high 32-bit halves of the checksum; for 0xFFFFFFFF00000001 this is 1 ^
        // -1 = -2. Only the checksum feeds the hash, so statuses that differ only in name, state
        // or alerts get the same hash.
        return ((int)chksum) ^ ((int)(chksum>>32)); 
    }

    public boolean equals(Object obj) {
        if (obj instanceof RuleBaseStatus == false) return false;

        RuleBaseStatus rbs = (RuleBaseStatus)obj;

        if (chksum != rbs.chksum) return false;
        if (name.equals(rbs.name) == false) return false;

        if (state != rbs.state) return false;

        if (alertIDs.length != rbs.alertIDs.length) return false;
        for (int i=0; i<alertIDs.length; i++) {
            if (alertIDs[i] != rbs.alertIDs[i]) return false;
        }

        return true;

    }

    public RuleBaseStatus(String name,
                          long chksum,
                          int state,
                          long[] alertIDs) {
        this.name = name;
        this.chksum = chksum;
        this.state = state;
        this.alertIDs = alertIDs;

        if ( (name == null) || (name.equals("")) ){
            throw new IllegalArgumentException("name may not be null or empty string");
        }
        // The array is stored as passed, so the caller and getAlertIDs share the same array. An
        // empty array is allowed.
        if (alertIDs == null){
            throw new IllegalArgumentException("alertIDs may not be null");
        }
    }

}
