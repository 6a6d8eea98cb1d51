package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.rbmap.impl.GroupMapping;
import COM.TIBCO.hawk.config.rbengine.rbmap.impl.RBMapUiModel;

import java.util.Vector;

/**
 * The group member item editor class
 */
public class RBMGroupMemberItemEditor extends RBMItemEditor {
   static final String CNAME = RBMGroupMemberItemEditor.class.getName();

   /**
    * constructor for creating new RBMGroupMemberItem
    * @param rbmDataModel the rulebasemap data model
    */
   public RBMGroupMemberItemEditor(RBMapUiModel rbmDataModel) {
      super(rbmDataModel, null, new RBMListProvider());
   }

   /**
    * constructor for editing an RBMGroupMemberItem
    * @param rbmDataModel the rulebasemap data model
    * @param rbmGroupMemberItem the RBMGroupMemberItem to be edited
    */
   public RBMGroupMemberItemEditor(RBMapUiModel rbmDataModel,
                                   GroupMapping rbmGroupMemberItem) {
      super(rbmDataModel, new RBMGroupMemberViewItem(rbmGroupMemberItem),
            new RBMListProvider());
   }

   /**
    * Create  an RBMGroupMemberViewItem based upon the passed in RBMItem or
    * GroupMapping
    * @param item the RBMItem or GroupMapping belonging to an RBMGroup
    * @return the wrapped RBMGroupMemberViewItem
    */
   protected RBMItem createItem(Object item) {
      return new RBMGroupMemberViewItem((GroupMapping) item);
   }

   /**
    * create an RBMGroupMemberViewItem for the specified group name and
    * member list
    * @param name the group name
    * @param members the agents/groups included in the group
    * @return the wrapped RBMGroupMemberViewItem
    */
   protected Object createItem(String name, Vector members) {
      return new RBMGroupMemberViewItem(name, members, new Vector());
   }

   /**
    * get the list of all groups except auto groups
    * @return the list of groups
    */
   protected Vector getSelectableItems() {
      // Auto groups are left out so they cannot be edited as group definitions.
      return removeAutoGroup(super.getGroupList(null));
   }

   /**
    * get the agents/groups that can be added to the group
    * @param notInList    the names to be excluded
    * @return             the available agents/groups, without '++'
    */
   protected Vector getValueListNotIn(Vector notInList) {
      // "++" is added before the lookup so the auto-group entry is left out, then removed again.
      // Note that this changes the caller's vector.
      notInList.addElement("++");
      Vector v = getTargetList(notInList);
      // The entry is removed in case the lookup adds it anyway, so "++" never appears as an
      // available member.
      v.removeElement("++");

      return v;
   }

   /**
    * get the item editor label
    * @return the item editor label
    */
   protected String getItemLabel() {
      return "Group:";
   }

   /**
    * get the item list label
    * @return the item list label
    */
   protected String getMemberListLabel() {
      return "Includes:";
   }

   /**
    * get the available list label
    * @return the available list label
    */
   protected String getAvailableListLabel() {
      return "Agents/Groups Available:";
   }

   /**
    * get the request reason of the selectable items
    * @return the request reason of selectable items
    */
   public String getRequestReason() {
      return "Agent/Group";
   }
}
