/*
 * Configures the generic item editor for a single rulebase-to-members mapping, supplying its
 * labels and the lists it offers. The one-argument constructor starts with no item, for a new
 * mapping. The two-argument constructor wraps the given mapping in a view item that holds a cloned
 * member vector, so edits do not reach the model's mapping until the panel applies them.
 */
package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.rbmap.impl.RBMapUiModel;
import COM.TIBCO.hawk.config.rbengine.rbmap.impl.RulebaseMapping;

import java.util.Vector;

public class RBMRuleBaseMemberItemEditor extends RBMItemEditor 
{
	
    static final String CNAME = RBMRuleBaseMemberItemEditor.class.getName();
    
    public RBMRuleBaseMemberItemEditor(RBMapUiModel rbmDataModel)
    {
    	// A null item means the editor opens empty for creating a new mapping.
    	super(rbmDataModel, null, new RBMListProvider());
    }
    
    public RBMRuleBaseMemberItemEditor(RBMapUiModel rbmDataModel, RulebaseMapping rulebaseMapping)
    {
    	super(rbmDataModel, new RBMRuleBaseMemberViewItem(rulebaseMapping), new RBMListProvider());
    }

	@Override
	protected RBMItem createItem(Object o) {
		return new RBMRuleBaseMemberViewItem((RulebaseMapping)o);
	}
	
	protected Object createItem(String name, Vector v) {
		return new RBMRuleBaseMemberViewItem(name,v);
	}
	
	protected Vector getSelectableItems() {
		// Passes null to getRuleBaseList, so no rulebase is excluded from the choices.
		return getRuleBaseList(null);
	}
	
	protected Vector getValueListNotIn(Vector notInList) {
		// The available list is the targets not already in notInList, that is, agents and groups
		// not yet assigned to the rulebase.
		return getTargetList(notInList);
	}
	
	@Override
	protected String getItemLabel() {
		return "Rulebase:";
	}
	
	@Override
	protected String getMemberListLabel() {
		return "Use By:";
	}

	@Override
	protected String getAvailableListLabel() {	
		return "Agents/Groups Available:";
	}
	
	public String getRequestReason() {
		return "Agent/Group";
	}
}
