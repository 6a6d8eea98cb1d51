package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.rbmap.impl.CommandMapping;
import COM.TIBCO.hawk.config.rbengine.rbmap.impl.ListMap;
import COM.TIBCO.hawk.config.rbengine.rbmap.impl.RBMapUiModel;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;

import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The item editor class for group command mapping
 */
public class RBMGroupCommandItemEditor extends RBMItemEditor {
   static final String CNAME = RBMGroupCommandItemEditor.class.getName();
   private JTextField _itemCommand;

   /**
    * constructor for creating a new RBMGroupCommandItem
    * @param rbmDataModel the rulebasemap data model
    */
   public RBMGroupCommandItemEditor(RBMapUiModel rbmDataModel) {
      super(rbmDataModel, null, new RBMListProvider());
   }

   /**
    * constructor for editing a RBMGroupCommandItem
    * @param rbmDataModel the rulebasemap data model
    * @param commandMapping the CommandMapping to be edited
    */
   public RBMGroupCommandItemEditor(RBMapUiModel rbmDataModel,
                                    CommandMapping commandMapping) {
      super(rbmDataModel, new RBMGroupCommandViewItem(commandMapping), new RBMListProvider());
   }

   /**
    * Create an RBMGroupCommandViewItem based upon the passed in RBMItem or CommandMapping
    * @param item the RBMItem or CommandMapping to be wrapped
    * @return the newly created RBMGroupCommandViewItem
    */
   protected RBMItem createItem(Object item) {
      return new RBMGroupCommandViewItem((CommandMapping)item);
   }

   /**
    * create a RBMGroupCommandViewItem for the specified command and group list
    * @param name the command
    * @param members the groups
    * @return the newly created RBMGroupCommandViewItem
    */
   protected Object createItem(String name, String[] members) {
      return new RBMGroupCommandViewItem(name, members);
   }

   /**
    * create a RBMGroupCommandViewItem for the specified command and group list
    * @param name the command
    * @param list the groups
    * @return the newly created RBMGroupCommandViewItem
    */
   protected Object createItem(String name, Vector list) {
      return new RBMGroupCommandViewItem(name, ListMap.toArray(list));
   }

   /**
    * get the list of groups
    * @return the list of groups
    */
   protected Vector getSelectableItems() {
      // For a command mapping the selectable items are groups, although the labels name the list
      // "Command".
      return getGroupList(null);
   }

   /**
    * get the unused list of commands
    * @param notInList the command list to be excluded
    * @return the unused list of command
    */
   protected Vector getValueListNotIn(Vector notInList) {
      return getTargetList(notInList);
   }

   /**
    * get the item editor label
    * @return the item editor label
    */
   protected String getItemLabel() {
      return "Group:";
   }

   /**
    * get the item  list label
    * @return the item list label
    */
   protected String getMemberListLabel() {
      return "Command:";
   }

   /**
    * get the available list label
    * @return the available list label
    */
   protected String getAvailableListLabel() {
      return "Command Available";
   }

   /**
    * get the request reason for the list of selectable items
    * @return the request reason
    */
   public String getRequestReason() {
      return "Command";
   }

   /**
    * add swing controls to the editor
    * @return true if success, false otherwise
    */
   public boolean addControls() {
      add(new JLabel("Group:"), 10, 5, 80, 20);
      add(new JLabel("Command:"), 10, 35, 80, 20);

      _itemCommand = new JTextField();

      // itemField must exist before resetContent() fills it in.
      itemField = new EditItemField(sortVector(getSelectableItems()));

      add(itemField, 85, 5, 275, 20);
      add(_itemCommand, 85, 35, 275, 20);

      resetContent();

      return true;
   }

   /**
    * display the item editor
    * @param frame the parent frame
    * @param title the editor title
    * @param panel the caller
    */
   public void display(TopLevelFrame frame, String title,
                       RBMTablePanel panel) {
      super.display(frame, title, panel);

      // The dialog size matches the control layout set up in addControls().
      getDialog().center(375, 145);
   }

   /**
    * sync the component of RBMVItem
    */
   protected void resetContent() {
      // A new item has no _rbmItem, so the fields stay blank; only the first member is shown
      // because this editor holds one group.
      if (_rbmItem != null) {
         String[] members = ((RBMGroupCommandViewItem)_rbmItem).getAgentsOrGroups();
         if (members.length > 0)
            itemField.setText(members[0]);

         _itemCommand.setText(((RBMGroupCommandViewItem)_rbmItem).getCommand());
      }
   }

   /**
    * if "OK" is clicks, get the modified content  within the controls
    * of RBMItem
    * @return RBMItem object
    **/
   protected Object getItem() {
      // The text field holds the command, not a group, whatever the variable is called; an empty
      // command returns null.
      String newGroupName = _itemCommand.getText();
      if (newGroupName.length() == 0)
         return null;

      String[] members = new String[1];
      members[0] = itemField.getText();
      // Group names are kept with a leading '+', so "ops" becomes "+ops"; an empty group stays
      // empty so checkItem can report it.
      if (members[0].length() > 0 && members[0].charAt(0) != '+') {
         members[0] = "+" + members[0];
      }

      return createItem(newGroupName, members);
   }


   /**
    * get the members list updated in the editor
    * @return the members list updated in the editor
    */
   protected Vector getUpdatedList() {
      // The editor holds one group, so the list always has exactly one entry, which may be empty.
      Vector rtnVector = new Vector(1);
      rtnVector.addElement(itemField.getText());
      return rtnVector;
   }
}
