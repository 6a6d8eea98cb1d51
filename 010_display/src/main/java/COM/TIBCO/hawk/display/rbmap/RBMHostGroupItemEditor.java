/*
 * Sets up the generic item editor for placing an agent in groups: the item name is picked from the
 * agent list, and the member list holds group names. New items get the chosen groups as members
 * and an empty rulebase list. Existing AgentMapping objects are wrapped in a view item, so the
 * editor works on their members.
 */
package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.rbmap.impl.AgentMapping;
import COM.TIBCO.hawk.config.rbengine.rbmap.impl.RBMapUiModel;

import java.util.Vector;

/**
 * Item Editor UI
 */
public class RBMHostGroupItemEditor
    extends RBMItemEditor
{
    static final String CNAME = RBMHostGroupItemEditor.class.getName();
    
    public RBMHostGroupItemEditor (RBMapUiModel rbmDataModel)
	{
	    super(rbmDataModel, null, new RBMListProvider());
    }

    public RBMHostGroupItemEditor (RBMapUiModel rbmDataModel, AgentMapping agentMapping)
	{
	    super(rbmDataModel, new RBMHostGroupViewItem(agentMapping), new RBMListProvider());
    }

    @Override
	protected RBMItem createItem(Object o)
	{
        return new RBMHostGroupViewItem((AgentMapping)o);
    }

    @Override
	protected Object createItem(String name, Vector v)
	{
        // The constructor takes the name, then the groups, then the rulebases, so v fills the
        // group slot.
        return new RBMHostGroupViewItem(name, v, new Vector());
    }

    @Override
	protected Vector getSelectableItems()
	{
        return getAgentList(null);
    }

    @Override
	protected Vector getValueListNotIn(Vector notInList)
	{
        // The string '++' is appended to the caller's exclusion list before the group lookup and
        // removed from the returned list afterwards, and it stays in notInList after the call.
        notInList.addElement("++");
        Vector v = getGroupList(notInList);
        v.removeElement("++");
        return v;
    }

    @Override
	protected String getItemLabel()
	{
        return "Agent:";
    }

    @Override
	protected String getMemberListLabel()
	{
        return "In Group:";
    }

    @Override
	protected String getAvailableListLabel()
	{
        return "Group Available:";
    }

    @Override
	public String getRequestReason()
	{
        return "Group";
    }
}
