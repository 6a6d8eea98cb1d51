package COM.TIBCO.hawk.util.variables;

/**
 * VariableDictionary gives the values of Hawk variables by name.
 */
public interface VariableDictionary {

    /**
     * Returns the value of the named variable.
     * @param name variable name
     * @return value, or null if the variable is not defined
     */
    public String getVarValue(String name);
}
