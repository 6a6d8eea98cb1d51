/*
 * Carries a snapshot of one rulebase's name, checksum, alert state and current alert IDs.
 * RuleBaseNode.getRBStatus builds it under its lock, and RBEngineListener events pass it along.
 * The package-private constructor rejects a null or empty name and null alert IDs, so equals can
 * dereference both.
 */
package COM.TIBCO.hawk.agent.rbengine;

public class RBStatus
{
    public static String CNAME = RBStatus.class.getName();
    private String name;
    private long chksum;
    private int state;
    private long [] alertIDs;

    //geting the name of the RuleBase
    public String getName() 
    {
        return name;
    }

    public long getChecksum() 
    { 
        return chksum; 
    }

    public int getState() 
    { 
        return state; 
    }

    public long[] getAlertIDs()
    { 
        return alertIDs; 
    }
    
    public int hashCode()
    {
        // Folds the 64-bit checksum into an int by XOR of its low and high halves; statuses equal
        // under equals share a checksum, so they share a hash.
        return (int)chksum ^ (int)(chksum >> 32);
    }

    public boolean equals(Object obj)
    {
        if(!(obj instanceof RBStatus)) return false;
        RBStatus rbs = (RBStatus)obj;
        if(chksum != rbs.chksum) return false;
        if(!name.equals(rbs.name)) return false;
        if(state != rbs.state) return false;
        // IDs are compared position by position, so the same IDs in another order make two
        // statuses unequal.
        if(alertIDs.length != rbs.alertIDs.length) return false;
        for(int i=0; i<alertIDs.length; i++)
            if(alertIDs[i] != rbs.alertIDs[i]) return false;
        return true;
    }

    RBStatus(String name, long chksum, int state, long[] alertIDs)
    {
        this.name = name;
        this.chksum = chksum;
        this.state = state;
        this.alertIDs = alertIDs;
        if(name == null || name.equals(""))
        {
            throw new IllegalArgumentException("name may not be null or empty string");
        }
        if(alertIDs == null)
        {
            throw new IllegalArgumentException("alertIDs may not be null");
        }
    }
}
