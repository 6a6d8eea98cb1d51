package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.rbmap.impl.CommandMapping;

import java.util.Vector;

/**
 * The wrapper class for viewing a CommandMapping. The only different from
 * CommandMapping is that it implements the RBMItem. This class can be used
 * in both the tree view and table view of the RBMItems.
 */
class RBMGroupCommandViewItem extends CommandMapping implements RBMItem {
   /**
    * constructor of RBMGroupCommandViewItem
    * @param commandMapping the CommandMapping to be wrapped
    */
   RBMGroupCommandViewItem(CommandMapping commandMapping) {
      // Builds a new mapping from the command and members of the one passed in; the result is not
      // the original object.
      super(commandMapping.getCommand(), commandMapping.getMembers());
   }

   /**
    * constructor of RBMGroupCommandViewItem
    * @param command the command
    * @param members the groups the command is mapped to
    */
   RBMGroupCommandViewItem(String command, String[] members) {
      super(command, members);
   }

   /**
    * not supported for group command item
    * @param list ignored
    */
   public void setList(Vector list) {
   }

   /**
    * not supported for group command item
    * @return  null
    */
   public Vector getList() {
      return null;
   }

   /**
    * get the group command viewed item
    * @return the group command item
    */
   public Object getUpdatedItem() {
      return this;
   }
}
