package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.rbmap.impl.GroupMapping;

import java.util.Vector;

/**
 * The wrapper class for viewing a GroupMapping. The only different from
 * GroupMapping is that it implements the RBMItem. This class can be used
 * in both the tree view and table view of the RBMItems.
 */
class RBMGroupMemberViewItem extends GroupMapping implements RBMItem {
   RBMGroupMemberViewItem() {
      super();
   }

   /**
    * constructor of RBMGroupMemberViewItem
    * @param groupMapping the GroupMapping to be wrapped
    */
   RBMGroupMemberViewItem(GroupMapping groupMapping) {
      super(groupMapping);
   }

   /**
    * constructor of RBMGroupMemberViewItem
    * @param name the group name
    * @param members the agents/groups included in the group
    * @param rulebases the rule bases used by the group
    */
   RBMGroupMemberViewItem(String name, Vector members, Vector rulebases) {
      super(name, members, rulebases);
   }

   /**
    * set modified list for  the member
    * @param list the list put under the set host or group
    */
   public void setList(Vector list) {
     // The list replaces the group's members; getList() reads them back as a Vector.
     setMembers(list);
   }

    /**
    * get the list  for  the member
    * @return the list put under the group
    */
   public Vector getList() {
      return getMembersAsVector();
   }

   /**
    * get the group member viewed item
    * @return the group member item
    */
   public Object getUpdatedItem() {
      return this;
   }
}
