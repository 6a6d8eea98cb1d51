/*
 * Table of rulebase mappings. Each row shows the rulebase name and its agents or groups, and the
 * panel validates and applies edits to the model. The super constructor loads and sorts the
 * model's rulebase member list, and buildTable must then be called to build the table. Validation
 * limits names to letters, digits, '_' and '-', and rejects a new name that already exists.
 */
package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.rbmap.impl.RBMapUiModel;
import COM.TIBCO.hawk.config.rbengine.rbmap.impl.RulebaseMapping;

import java.util.Enumeration;
import java.util.Vector;

public class RBMRuleBaseMemberPanel extends RBMTablePanel
{
	static final String CNAME = RBMRuleBaseMemberPanel.class.getName();
	private final String[] _colunnHeaders = {"Rulebase", "Agents/Groups"};
	private final int[] _columnSizes =  { 120, 275 };
	
	public RBMRuleBaseMemberPanel(RBMapUiModel rbmDataModel, RBMActionManager actionManager)
	{
		// buildTable runs after super returns, so the header and size fields are initialised by
		// the time the table asks for them.
		super(rbmDataModel,actionManager, rbmDataModel.getRulebaseMemberList());
		buildTable();
	}
	
	public void resetDataModel(RBMapUiModel rbmDataModel)
	{
		setListData(rbmDataModel.getRulebaseMemberList());
	}
	
	public String getPanelTitle()
	{
		return "Rulebase to Agents/Groups Mapping";
	}

	public String[] getColumnHeadings()
	{
		return _colunnHeaders;
	}
	
	public int[] getColumnSizes()
	{
		return _columnSizes;
	}
	
	public Object getValueAt (int row, int column, Object obj)
	{
		RulebaseMapping item = (RulebaseMapping)obj;
		if (column == 0) {
			return item.getRulebase();
		}
		
		// Column 1 shows the member array converted to a Vector.
		return toVector(item.getMembers());
	}
	
	public RBMItemEditor getItemEditor(Object rbmItem) {
		RBMRuleBaseMemberItemEditor editor = null;
		if (rbmItem == null) {
			editor = new RBMRuleBaseMemberItemEditor(_rbmDataModel);
		} else {
			editor = new RBMRuleBaseMemberItemEditor(_rbmDataModel, (RulebaseMapping)rbmItem);
		}
		return editor;
	}
	
	void setList(Object rbmItem, Vector v, Object removedItem) {
		RulebaseMapping gmi = (RulebaseMapping)rbmItem;
		// The model looks up the mapping by rulebase name and replaces its members with v.
		// removedItem is not used here.
		_rbmDataModel.updateMembersInRuleBases(gmi.getRulebase(), v);
	}
	
	public String checkItem(Object o, boolean isNew, Vector listElements)
	{
		RulebaseMapping rbmGMI = (RulebaseMapping)o;
		
		// check field non empty
		String newName = rbmGMI.getRulebase();
		// Rejects a null or empty name before the character checks, so charAt never runs on an
		// empty string.
		if (newName == null || newName.equals("") || newName.length() == 0) {
			return "Rulebase Name field cannot be empty !";
		}
		
		// check name characters
		if (newName.indexOf(" ") >= 0) {
			return "Rulebase Name cannot contain spaces !";
		}
		
		// For example, "cpu.check" passes the space test but fails here at '.', returning
		// "Rulebase Name cannot contain character: .!".
		for (int i = 0; i < newName.length(); i++) {
			if (!Character.isLetterOrDigit(newName.charAt(i)) && 
				newName.charAt(i) != '_' && newName.charAt(i) != '-') {
				return "Rulebase Name cannot contain character: " + 
						newName.charAt(i) + "!";
			}
		}
		
		// check name conflict
		if (isNew) {
			Enumeration e = listElements.elements();
			while (e.hasMoreElements()) {
				Object listItem = e.nextElement();
				RulebaseMapping item = (RulebaseMapping)listItem;
				// The comparison uses equals, so it is case-sensitive: "Disk" and "disk" can both
				// exist.
				if (item.getRulebase().equals(newName)) {
					return "Rulebase mapping '"+newName+"' already exists!";
				}
			}
		}
		
		return null;
	}
	
	void addItem(Object rbmItem) {
		_rbmDataModel.addRuleBaseMemberItem((RulebaseMapping)rbmItem);
	}
	void removeItem(Object rbmItem) {
		_rbmDataModel.removeRuleBaseMemberItem((RulebaseMapping)rbmItem);
	}
	
	Object clone(Object rbmItem) throws CloneNotSupportedException {
		return ((RulebaseMapping)rbmItem).clone();
	}
}
