/*
 * Sets up the generic item editor for giving rulebases to an agent: the item name is picked from
 * the model's host list, and the member list holds rulebase names. New items get the chosen
 * rulebases and an empty group list. Existing AgentMapping objects are wrapped so the editor works
 * on their rulebases.
 */
package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.rbmap.impl.AgentMapping;
import COM.TIBCO.hawk.config.rbengine.rbmap.impl.RBMapUiModel;

import java.util.Vector;

/**
 * Item Editor UI
 */
public class RBMHostRuleBaseItemEditor
    extends RBMItemEditor
{
    static final String CNAME = RBMHostRuleBaseItemEditor.class.getName();
    
    public RBMHostRuleBaseItemEditor (RBMapUiModel rbmDataModel)
	{
	    super(rbmDataModel, null, new RBMListProvider());
    }

    public RBMHostRuleBaseItemEditor (RBMapUiModel rbmDataModel, AgentMapping agentMapping)
	{
	    super(rbmDataModel, new RBMHostRuleBaseViewItem(agentMapping), new RBMListProvider());
    }

    @Override
	protected RBMItem createItem(Object o)
	{
        return new RBMHostRuleBaseViewItem((AgentMapping)o);
    }

    @Override
	protected Object createItem(String name, Vector v)
	{
        // The constructor takes the name, then the groups, then the rulebases, so v fills the
        // rulebase slot and the group list starts empty.
        return new RBMHostRuleBaseViewItem(name, new Vector(), v);
    }

    @Override
	protected Vector getSelectableItems()
	{
        return getDataModel().getHostListNotIn(null);
    }

    @Override
	protected Vector getValueListNotIn(Vector notInList)
	{
        // The caller's exclusion list is passed on unchanged, with no marker added, unlike the
        // group editor.
        return getRuleBaseList(notInList);
    }

    @Override
	protected String getItemLabel()
	{
        return "Agent:";
    }

    @Override
	protected String getMemberListLabel()
	{
        return "Using:";
    }

    @Override
	protected String getAvailableListLabel()
	{
        return "Rulebase Available:";
    }

    @Override
	public String getRequestReason()
	{
        return "Rulebase";
    }
}
