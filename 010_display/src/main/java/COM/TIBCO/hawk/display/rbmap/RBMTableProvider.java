package COM.TIBCO.hawk.display.rbmap;

/**
 * data provider for the rulebase map list panels and item editors
 */
public interface RBMTableProvider
{
	/**
	 * Exposes the window; each edit method opens the editor for one kind of mapping.
	 */
	public RuleBaseMapWindow getRuleBaseMapWindow();
	public void editRuleBaseMember();
	public void editGroupRuleBase();
	public void editGroupExternalCommand();
	public void editGroupMember();
	public void editHostGroup();
	public void editHostRuleBase();
}
