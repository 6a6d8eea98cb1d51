package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.rbmap.impl.RulebaseMapping;

import java.util.Vector;

/**
 * RBMRuleBaseMemberViewItem is used as a temporary item in item editing
 * for the changes of members in the rulebase mapping list are made to view
 * but not to the orginal map model
 * It will be dropped after it is used in the editor dialog and returned
 * the updated item.
 */
class RBMRuleBaseMemberViewItem extends RulebaseMapping 
	implements RBMItem {
	RBMRuleBaseMemberViewItem() {
	}
	/**
	 * The members vector is cloned so that edits in the dialog do not reach the original mapping.
	 */
	RBMRuleBaseMemberViewItem(RulebaseMapping rbi) {
		super(rbi.getRulebase(), (Vector)rbi.getMembersAsVector().clone());
	}
	RBMRuleBaseMemberViewItem(String g, Vector ml) {
		super(g, ml);
	}
	public void setList(Vector v) {
		setMembers(v);
	}
	public Vector getList(){
		return getMembersAsVector();
	}
	/**
	 * The view item itself is what gets stored into the model when the edit is confirmed.
	 */
	public Object getUpdatedItem() {
		return this;
	}
}
