package COM.TIBCO.hawk.util.variables;

import java.util.Hashtable;

/**
 * HashVariableDictionary is a VariableDictionary implemented over a Hashtable.
 * It allows variable Values dictionary to be stored as a Hashtable and variables to
 * be evaluated from this dictionary.
 */

public class HashVariableDictionary implements VariableDictionary {
    Hashtable h;

    /**
     * Constructs with the hashtable for the variable values
     * @param h variable values
     */
    public HashVariableDictionary(Hashtable h) {
        // Rejecting null here means getVarValue never needs to check h.
        if (h == null) {
            throw new IllegalArgumentException("Hashtable h is null");
        }
        this.h = h;
    }

    /**
     * Returns the value corresponding to the variable name
     * @param name variable name
     * @return value
     */
    public String getVarValue(String name) {
        // A null name returns null before Hashtable.get, which would throw on a null key.
        if (name == null)
            return null;
        Object value = h.get(name);
        if (value == null)
            return null;

        return value.toString();

    }
}
