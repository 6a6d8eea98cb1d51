/*
 * Pairs a micro agent ID with a 64-bit checksum and a service flag. Two statuses are equal only
 * when all three match, and the checksum is compared first, so a differing checksum returns false
 * without comparing the IDs.
 */
package COM.TIBCO.hawk.console.nest.shared;

import java.io.Serializable;

public class MicroAgentStatus implements Serializable
{
	// Serialization ID
	static final long		serialVersionUID	= 6316574820713542815L;

	private MicroAgentID	id;
	private long			chksum;
    private boolean         service;

    /**
     * Get the MicroAgent's unique ID
     * */
    public MicroAgentID getMicroAgentID() {
        return id;
    }
    

    /**
     * Get the check sum for this MicroAgent
     * */
    public long getChecksum() {
        return chksum;
    }

    /**
     * Returns true if this MicroAgent is a service or false if not.
     */
    public boolean isService() {
        return service;
    }


    public int hashCode() {
        // Folds the 64-bit checksum into an int by XORing its low and high 32-bit halves; for
        // 0x0000000100000002 this gives 2 ^ 1 = 3. Equal statuses share a checksum, so they also
        // share a hash.
        return ((int)chksum) ^ ((int)(chksum>>32)); 
    }

    public boolean equals(Object obj) {
        if (obj instanceof MicroAgentStatus == false) return false;

        MicroAgentStatus mas = (MicroAgentStatus)obj;

        if (chksum != mas.chksum) return false;
        if (id.equals(mas.id) == false) return false;
        if (service != mas.service) return false;

        return true;

    }

    public MicroAgentStatus(MicroAgentID id,
                            long chksum,
                            boolean service) {
        this.id = id;
        this.chksum = chksum;
        this.service = service;

        if (id == null){
            throw new IllegalArgumentException("id may not be null");
        }
    }
}
