package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.rbmap.impl.GroupMapping;
import COM.TIBCO.hawk.config.rbengine.rbmap.impl.RBMapUiModel;

import java.util.Vector;

/**
 * The item editor class for group rulebase mapping
 */
public class RBMGroupRuleBaseItemEditor extends RBMItemEditor {
   static final String CNAME = RBMGroupRuleBaseItemEditor.class.getName();
   
   /**
    * constructor for creating a new RBMGroupRuleBaseItem
    * @param rbmDataModel the rulebasemap data model
    */
   public RBMGroupRuleBaseItemEditor(RBMapUiModel rbmDataModel) {
      super(rbmDataModel, null, new RBMListProvider());
   }

   /**
    * constructor for editing an RBMGroupRuleBaseItem
    * @param rbmDataModel the rulebasemap data model
    * @param rbmGroupMemberItem the RBMGroupRuleBaseItem to be edited
    */
   public RBMGroupRuleBaseItemEditor(RBMapUiModel rbmDataModel, GroupMapping rbmGroupMemberItem) {
      super(rbmDataModel, new RBMGroupRuleBaseViewItem(rbmGroupMemberItem), new RBMListProvider());
   }

   /**
    * Create a RBMGroupRuleBaseViewItem based upon the passed in RBMItem or GroupMapping
    * @param item the RBMItem or GroupMapping to be wrapped
    * @return the wrapped RBMGroupRuleBaseViewItem
    */
   protected RBMItem createItem(Object item) {
      return new RBMGroupRuleBaseViewItem((GroupMapping)item);
   }

   /**
    * create RBMHostRuleBaseViewItem or RBMGroupRuleBaseViewItem based on the specified name and rule base list
    * @param name the group or host name
    * @param ruleBases the rulebase list
    * @return the wrapped view item
    */
   protected Object createItem(String name, Vector ruleBases) {
      // Names without a leading '+' are hosts and names with one are groups, so this editor can
      // return either kind of item.
      if (!name.startsWith("+")) {
         return new RBMHostRuleBaseViewItem(name, new Vector(), ruleBases);
      }
      else {
         return new RBMGroupRuleBaseViewItem(name, new Vector(), ruleBases);
      }
   }

   /**
    * get the list of agents or groups including '++'
    * @return the list of agents or groups
    */
   protected Vector getSelectableItems() {
      // Unlike the group-member editor, '++' is not removed here, so auto groups can be given
      // rulebases.
      return getTargetList(null);
   }

   /**
    * get the rulebases not in the given list
    * @param notInList the rulebase names to be excluded
    * @return the rulebase list not in the list
    */
   protected Vector getValueListNotIn(Vector notInList) {
      return getRuleBaseList(notInList);
   }

   /**
    * get the item editor label
    * @return the label
    */
   protected String getItemLabel() {
      return "Agent/Group:";
   }

   /**
    * get the member list label
    * @return the label
    */
   protected String getMemberListLabel() {
      return "Using:";
   }

   /**
    * get the available list label
    * @return the label
    */
   protected String getAvailableListLabel() {
      return "Rulebase Available:";
   }

   /**
    *  get the request reason of the available item list
    * @return selectable item reason
    */
   public String getRequestReason() {
      return "Rulebase";
   }
}
