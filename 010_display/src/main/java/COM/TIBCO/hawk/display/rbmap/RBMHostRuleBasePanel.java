/*
 * Shows each agent with the rulebases it uses, one row per AgentMapping in the model's rulebase
 * mappings. The public constructor loads that list and builds the table. The protected constructor
 * only stores a list from the caller and leaves the build to the subclass, which is how the group
 * variant reuses these hooks. Edits open RBMHostRuleBaseItemEditor, and setList, addItem and
 * removeItem write changes back to the model.
 */
package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.rbmap.impl.AgentMapping;
import COM.TIBCO.hawk.config.rbengine.rbmap.impl.RBMapUiModel;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Table panel mapping agents to their rulebases
 **/
public class RBMHostRuleBasePanel
    extends RBMTablePanel
{
    static final String CNAME	= RBMHostRuleBasePanel.class.getName();

    private final String[] _colunnHeaders =
    {
        "Agent", "Rulebases"
    };
    private final int[] _columnSizes =
    {
        // please modify display header if had to update this array
        120, 275
    };

    public  RBMHostRuleBasePanel (RBMapUiModel rbmDataModel, RBMActionManager actionManager)
    {
		super(rbmDataModel,
			actionManager,
			rbmDataModel.getRulebaseMappings());

        buildTable();
    }

	public void resetDataModel(RBMapUiModel rbmDataModel)
	{
		// update table
        setListData(rbmDataModel.getRulebaseMappings());
	}

	/**
	 * Does not call buildTable, so a subclass using this constructor must build the table itself.
	 */
	protected RBMHostRuleBasePanel (RBMapUiModel rbmDataModel, RBMActionManager actionManager, Vector list)
    {
	    super(rbmDataModel, actionManager, list);
    }

    public String getPanelTitle()
    {
        return "Agent's RuleBases Definition";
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
        // Casts without a check, so a subclass with other row types must handle them before
        // calling this.
        AgentMapping item = (AgentMapping)obj;
        if (column==0)
            return item.getAgent();
        else
            return toVector(item.getRulebases());
    }

	public RBMItemEditor getItemEditor(Object rbmItem)
	{
		if (rbmItem==null)
		    return new RBMHostRuleBaseItemEditor(_rbmDataModel);
			
        return new RBMHostRuleBaseItemEditor(_rbmDataModel, (AgentMapping)rbmItem);
	}

    void setList(Object rbmItem, Vector v, Object removedItem)
    {
        AgentMapping gmi = (AgentMapping)rbmItem;

        // Replaces the agent's rulebases in the model with v; removedItem plays no part.
        _rbmDataModel.updateHostWithRuleBases(gmi.getAgent(), v);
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

        if (isNew)
        {
            for (Enumeration e=listElements.elements(); e.hasMoreElements();)
            {
                Object listItem = e.nextElement();
                // Rows that are not agent mappings are skipped, so in a mixed list only agent
                // names count as duplicates here.
                if (!(listItem instanceof AgentMapping))
                    continue;

                AgentMapping item = (AgentMapping)listItem;
                if (item.getAgent().equals(newName))
                {
                    return "Agent mapping '"+newName+"' already exists!";
                }
            }
        }

        return null;
    }

    @Override
	void addItem(Object rbmItem)
	{
		// New agents are added through the model's addHostGroupItem, the same call the
		// agent-groups panel uses.
		_rbmDataModel.addHostGroupItem((AgentMapping)rbmItem);
	}

    @Override
	void removeItem(Object rbmItem)
	{
        AgentMapping hgi = (AgentMapping)rbmItem;

        String hostName = hgi.getAgent();

        // Passes the agent's name and its current rulebases to the model's delete call.
        _rbmDataModel.deleteHostInRuleBases(hostName, toVector(hgi.getRulebases()));
	}

	Object clone(Object rbmItem) throws CloneNotSupportedException
	{
		return ((AgentMapping)rbmItem).clone();
	}
}
