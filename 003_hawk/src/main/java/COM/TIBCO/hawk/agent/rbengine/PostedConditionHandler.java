package COM.TIBCO.hawk.agent.rbengine;

public interface PostedConditionHandler {
	
	/**
	 * Posts a condition into the fact base.
	 * 
	 * @param conditionName
	 */
	void postCondition(String conditionName);
	
	/**
	 * Unposts a condition from the fact base
	 * 
	 * @param conditionName
	 */
	void unpostCondition(String conditionName);

	/**
	 * Retrieves the value of a posted condition
	 * 
	 * @param conditionName
	 * @return the value of conditionName
	 */
	int getPostedConditionValue(String conditionName);
}
