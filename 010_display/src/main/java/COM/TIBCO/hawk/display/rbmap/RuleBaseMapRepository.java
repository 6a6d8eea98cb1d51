package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.rbmap.impl.RBMapUiModel;

/**
 * Loads and stores the rulebase map model for the display.
 */
public interface RuleBaseMapRepository 
{
	/**
	 * loads the rule base map
	 */
	RBMapUiModel loadRulebaseMap();
	
	/**
	 * stores the current rule base map
	 */
	void storeRulebaseMap(RBMapUiModel rbmDataModel);
}
