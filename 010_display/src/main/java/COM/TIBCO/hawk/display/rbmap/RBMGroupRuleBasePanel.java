/*
 * Shows a two-column table of agent or group names with their rulebases, filled from the model's
 * combined list, so a row may be a GroupMapping or an AgentMapping. Each hook first checks whether
 * the row is a GroupMapping. Group rows are handled here with the model's group methods, and other
 * rows fall back to the agent-rulebase logic of the parent panel. The table is built once in the
 * constructor and refilled through resetDataModel, and edits return to the model through setList,
 * addItem and removeItem.
 */
package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.rbmap.impl.AgentMapping;
import COM.TIBCO.hawk.config.rbengine.rbmap.impl.GroupMapping;
import COM.TIBCO.hawk.config.rbengine.rbmap.impl.RBMapUiModel;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Table panel mapping agents or groups to their rulebases
 **/
public class RBMGroupRuleBasePanel
    extends RBMHostRuleBasePanel
{
    static final String CNAME	= RBMGroupRuleBasePanel.class.getName();

    private final String[] _colunnHeaders =
    {
        "Agent/Group", "Rulebases"
    };
    private final int[] _columnSizes =
    {
        // please modify display header if had to update this array
        120, 275
    };

    public  RBMGroupRuleBasePanel (RBMapUiModel rbmDataModel, RBMActionManager actionManager)
    {
		// Uses the parent's protected constructor, which only stores the list and does not build
		// the table, so buildTable runs exactly once, just below.
		super(rbmDataModel, actionManager, rbmDataModel.getHostOrGroupWithRulebases());

        buildTable();
    }

    public void resetDataModel(RBMapUiModel rbmDataModel)
    {
	    // update table
        setListData(rbmDataModel.getHostOrGroupWithRulebases());
    }

    public String getPanelTitle()
    {
        return "Member to Rulebases Mapping";
    }

    public String[] getColumnHeadings()
    {
        return _colunnHeaders;
    }

    public int[] getColumnSizes()
    {
        return _columnSizes;
    }

    public Object getValueAt(int row, int column, Object obj)
    {
        // Rows that are not group mappings go to the parent, which reads them as agent rows.
        if (!(obj instanceof GroupMapping))
            return super.getValueAt(row, column, obj);
        
        GroupMapping item = (GroupMapping)obj;
        // Column 0 shows the group name, and any other column index shows its rulebases as a
        // Vector.
        if (column==0)
            return item.getGroup();
        else
            return toVector(item.getRulebases());
    }

	public RBMItemEditor getItemEditor(Object rbmItem)
	{
		// A null item means a new entry is being created, and new entries here always open the
		// group editor, not the agent one.
		if (rbmItem==null)
		    return new RBMGroupRuleBaseItemEditor(_rbmDataModel);

		if (!(rbmItem instanceof GroupMapping))
		    return super.getItemEditor(rbmItem);
		
		return new RBMGroupRuleBaseItemEditor(_rbmDataModel, (GroupMapping)rbmItem);
	}

    void setList(Object rbmItem, Vector v, Object removedItem)
    {
        if (!(rbmItem instanceof GroupMapping))
		{
            // Agent rows update their rulebases through the parent, and the return keeps them out
            // of the group update below.
            super.setList(rbmItem, v, removedItem);
		    return;
		}

        GroupMapping gmi = (GroupMapping)rbmItem;

        // Replaces the group's rulebases in the model with v; removedItem plays no part for group
        // rows.
        _rbmDataModel.updateGroupWithRuleBases(gmi.getGroup(), v);
    }

	/**
	 * Check if item can be added to list
	 * @param listElements list of all elements
	 */
    @Override
    public String checkItem(Object o, boolean isNew, Vector listElements)
	{
        if (!(o instanceof GroupMapping))
        {
            return super.checkItem(o, isNew, listElements);
        }

        GroupMapping rbmGMI = (GroupMapping)o;

        String newName = rbmGMI.getGroup();
        // Only null and empty names are refused, so a name made of spaces passes.
        if (newName==null || newName.equals("") || newName.length()==0)
        {
            return "Group cannot be empty!";
        }

        // Duplicates are checked only for new entries, so saving an existing row never matches
        // itself. A new group is compared with agent names as well, so a new group 'web' is
        // refused when an agent 'web' is listed.
        if (isNew)
        {
            for (Enumeration e=listElements.elements(); e.hasMoreElements();)
            {
                Object listItem = e.nextElement();
                if (listItem instanceof GroupMapping)
                {
                    GroupMapping item = (GroupMapping)listItem;
                    if (item.getGroup().equals(newName))
                    {
                        return "Group mapping '"+newName+"' already exists!";
                    }
                }
                else
                {
                    // Any list element that is not a GroupMapping is cast to AgentMapping here.
                    AgentMapping item = (AgentMapping)listItem;
                    if (item.getAgent().equals(newName))
                    {
                        return "Agent mapping '"+newName+"' already exists!";
                    }
                }
            }
        }

        // Null means the item is accepted, and any returned string is the message to show.
        return null;
    }

    @Override
	void addItem(Object rbmItem)
	{
		// Agent rows go to the model's agent add method and group rows to its group add method.
		if (!(rbmItem instanceof GroupMapping))
		{
			_rbmDataModel.addHostGroupItem((AgentMapping)rbmItem);
		}
		else
		{
			_rbmDataModel.addGroupMemberItem((GroupMapping)rbmItem);
		}
	}

    @Override
	void removeItem(Object rbmItem)
	{
        if (!(rbmItem instanceof GroupMapping))
		{
            super.removeItem(rbmItem);
		    return;
		}
		
        GroupMapping hgi = (GroupMapping)rbmItem;

        String hostName = hgi.getGroup();

        // The group's name and current rulebases go to the same model delete call that the parent
        // uses for agents.
        _rbmDataModel.deleteHostInRuleBases(hostName, toVector(hgi.getRulebases()));
	}

	Object clone(Object rbmItem) throws CloneNotSupportedException
	{
		if (rbmItem instanceof GroupMapping)
		    return ((GroupMapping)rbmItem).clone();
		
		if (rbmItem instanceof AgentMapping)
		    return ((AgentMapping)rbmItem).clone();
		
		// Returns null for an item that is neither mapping type.
		return null;
	}
}
