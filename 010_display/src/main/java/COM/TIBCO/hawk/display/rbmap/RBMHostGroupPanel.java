/*
 * Shows each agent with the groups it belongs to, one row per AgentMapping in the model's agent
 * mappings. Every hook casts the row straight to AgentMapping, so the list must hold only agent
 * mappings. Edits open RBMHostGroupItemEditor, and setList, addItem and removeItem write changes
 * back to the model's agent-to-group data.
 */
package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.rbmap.impl.AgentMapping;
import COM.TIBCO.hawk.config.rbengine.rbmap.impl.RBMapUiModel;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Table panel mapping agents to their groups
 **/
public class RBMHostGroupPanel
    extends RBMTablePanel
{
    static final String CNAME	= RBMHostGroupPanel.class.getName();

    private final String[] _colunnHeaders =
    {
        "Agent", "Groups"
    };
    private final int[] _columnSizes =
    {
        // please modify display header if had to update this array
        120, 275
    };

    public  RBMHostGroupPanel (RBMapUiModel rbmDataModel, RBMActionManager actionManager)
    {
        super(rbmDataModel, actionManager, rbmDataModel.getAgentMappings());

        buildTable();
    }

	public void resetDataModel(RBMapUiModel rbmDataModel)
	{
		// update table
        setListData(rbmDataModel.getAgentMappings());
	}

    public String getPanelTitle()
    {
        return "Agent's Groups Definition";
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
        // Column 0 is the agent name, and any other column is its member groups as a Vector.
        AgentMapping item = (AgentMapping)obj;
        if (column==0)
            return item.getAgent();
        else
            return toVector(item.getMembers());
    }

	public RBMItemEditor getItemEditor(Object rbmItem)
	{
		// A null item opens an empty editor for a new agent.
		if (rbmItem==null)
		    return new RBMHostGroupItemEditor(_rbmDataModel);
			
        return new RBMHostGroupItemEditor(_rbmDataModel, (AgentMapping)rbmItem);
	}

    void setList(Object rbmItem, Vector v, Object removedItem)
    {
        AgentMapping gmi = (AgentMapping)rbmItem;

        // Replaces the agent's group list in the model with v; removedItem plays no part.
        _rbmDataModel.updateHostWithGroups(gmi.getAgent(), v);
    }

	/**
	 * Check if item can be added to list
	 * @param listElements list of all elements
	 */
    public String checkItem(Object o, boolean isNew, Vector listElements)
	{
        AgentMapping rbmGMI = (AgentMapping)o;

        String newName = rbmGMI.getAgent();
        // Only null and empty names are refused, so a name made of spaces passes.
        if (newName==null || newName.equals("") || newName.length()==0)
        {
            return "Agent cannot be empty!";
        }

        // Duplicates are checked only for new entries, so saving an existing agent never matches
        // its own row; names are compared case-sensitively.
        if (isNew)
        {
            for (Enumeration e=listElements.elements(); e.hasMoreElements();)
            {
                Object listItem = e.nextElement();
                AgentMapping item = (AgentMapping)listItem;
                if (item.getAgent().equals(newName))
                {
                    return "Agent mapping '"+newName+"' already exists!";
                }
            }
        }

        // Null means the item is accepted, and a string is the message to show.
        return null;
    }

    @Override
	void addItem(Object rbmItem)
	{
		_rbmDataModel.addHostGroupItem((AgentMapping)rbmItem);
	}

    @Override
	void removeItem(Object rbmItem)
	{
        AgentMapping hgi = (AgentMapping)rbmItem;

        String hostName = hgi.getAgent();

        // Passes the agent's name and its current groups to the model's delete call.
        _rbmDataModel.deleteHostInGroups(hostName, toVector(hgi.getMembers()));
	}

	Object clone(Object rbmItem) throws CloneNotSupportedException
	{
		return ((AgentMapping)rbmItem).clone();
	}
}
