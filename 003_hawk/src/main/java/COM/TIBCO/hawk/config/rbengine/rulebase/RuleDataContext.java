package COM.TIBCO.hawk.config.rbengine.rulebase;

/**
 * An interface designed to provide additional access to a local 
 * RuleData for some advanced operators. 
 */ 
public interface RuleDataContext 
{
    /**
     * Retrieve a local RuleData object from this context by 
     * name.
     * 
     * @return the object referred by the name.
     * @param name The name of the object.
     */
    public Object getRuleData(String name);

    /**
     * Retrieve a posted condition by name.
     *
     * @param name the named posted condition.
     * @return int the enumerated value of the posted condition.
     */
    public int getPostedCondition(String name);
}
