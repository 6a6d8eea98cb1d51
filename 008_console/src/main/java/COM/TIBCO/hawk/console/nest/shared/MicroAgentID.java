/*
 * Identifies a micro agent by a required name, a required instance string and a display name that
 * falls back to the name. Equality compares all three fields, while the hash uses only name and
 * instance; the two stay consistent because objects that are equal share both values.
 */
package COM.TIBCO.hawk.console.nest.shared;

import java.io.Serializable;

/**
 * MicroAgent ID class
 */
public class MicroAgentID implements Serializable
{
	// Serialization ID
	static final long		serialVersionUID	= -6668743969051137189L;

	private String		name;
	private String		displayName;
    private String          instance;

    /**
     * Get the unique name of this MicroAgent.
     * */
    public String getName() {
        return name;
    }


    /**
     * Get the display name of this MicroAgent.
     * */
    public String getDisplayName() {
        return displayName;
    }


    /**
     * Get instance identifier.
     */
    public String getInstance() {
        return instance;
    }

    public int hashCode() {
        // Hashes the joined string, so ("ab", "c") and ("a", "bc") get the same hash; equals still
        // tells them apart.
        return (name + instance).hashCode(); 
        
    }

    public boolean equals(Object obj) {
        if (obj instanceof MicroAgentID == false) return false;

        MicroAgentID maid = (MicroAgentID)obj;

        if (name.equals(maid.name) == false) return false;
        if (displayName.equals(maid.displayName) == false) return false;
        if (instance != null) {
            if (instance.equals(maid.instance) == false) return false;
        } else {
            if (maid.instance != null) return false;
        }

        return true;

    }

    public MicroAgentID(String name,
                        String displayName,
                        String instance) {
        this.name = name;
        this.displayName = displayName;
        this.instance = instance;

        if ( (name == null) || (name.equals("")) ){
            throw new IllegalArgumentException("name may not be null or empty string");
        }
        if (instance == null){
            throw new IllegalArgumentException("instance may not be null");
        }
        // The fields are assigned before these checks, so an empty or null displayName is replaced
        // only after validation: ("cpu", "", "1") gives displayName "cpu". An empty instance
        // string passes, because only null is rejected.
        if ((displayName == null) || (displayName.equals(""))){
            this.displayName = name;
        }
    }

}
