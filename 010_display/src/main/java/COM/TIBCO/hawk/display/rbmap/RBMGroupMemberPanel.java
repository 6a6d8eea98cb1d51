package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.rbmap.impl.GroupMapping;
import COM.TIBCO.hawk.config.rbengine.rbmap.impl.RBMapUiModel;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Swing panel that contains the list of Groups and the agents/groups
 * they include in the Main window of the RuleBase Map viewer.
 */
public class RBMGroupMemberPanel extends RBMTablePanel {
   static final String CNAME = RBMGroupMemberPanel.class.getName();
   
   private final String[] _colunnHeaders = new String[] { "Group",
                                                         "Agents/Groups" } ;

   private final int[] _columnSizes = new int[]{ 120, 300 };

   /**
    * RBMGroupMemberPanel constructor
    * @param rbmDataModel the rulebasemap data model
    * @param actionManager  the created action manager
    */
   public RBMGroupMemberPanel(RBMapUiModel rbmDataModel, RBMActionManager actionManager) {
      super(rbmDataModel, actionManager, rbmDataModel.getGroupMappings());
      buildTable();
   }

   @Override
   public void resetDataModel(RBMapUiModel rbmDataModel) {
      setListData(rbmDataModel.getGroupMappings());
   }

   /**
    * get the title of the panel 
    * @return the group member panel title
    */
   public String getPanelTitle() {
      return "Group Definition";
   }

   /**
    * get the column headings of the table
    * @return the table column name
    */
   public String[] getColumnHeadings() {
      return _colunnHeaders;
   }

   /**
    * get the column with of the table
    * @return the table column with
    */
   public int[] getColumnSizes() {
      return _columnSizes;
   }

   /**
    * get value at the specific row and column of the RBMGroupMemberItem
    * @param row the request row of the table
    * @param column the request column of the table
    * @param rbmItem the RBMGroupMemberItem object
    * @return object of the request column value
    */
   public Object getValueAt(int row, int column, Object rbmItem) {
      GroupMapping item = (GroupMapping)rbmItem;

      return (column == 0? item.getGroup() : toVector(item.getMembers()));
   }

   /**
    * get a item editor object for creating/updating a RBMItem object
    * @param rbmItem the RBMItem to be updated
    * @return object of the item editor
    */
   public RBMItemEditor getItemEditor(Object rbmItem) {
      RBMGroupMemberItemEditor editor = null;

      if(rbmItem == null)
         editor = new RBMGroupMemberItemEditor(_rbmDataModel);
      else
         editor = new RBMGroupMemberItemEditor(_rbmDataModel,
                                       (GroupMapping)rbmItem);

      return editor;
   }

   /**
    * set list for specified RBMGroupItem
    * @param rbmItem the RBMGroupItem to be modified
    * @param v the list of to be set
    * @param removedItem the remove RBMItem
    */
   void setList(Object rbmItem, Vector v, Object removedItem) {
      GroupMapping gmi = (GroupMapping)rbmItem;
      // Members are updated in the model by group name, not on the item object.
      _rbmDataModel.updateMembersInGroups(gmi.getGroup(), v);

      // carry the rulebases of the removed item over to the group
      if (removedItem != null) {
         GroupMapping gmiRemoved = (GroupMapping)removedItem;
         _rbmDataModel.updateGroupWithRuleBases(gmi.getGroup(),
               toVector(gmiRemoved.getRulebases()));
      }
   }

   /**
    * check if the RBMGroupItem has been properly filled, whether the group
    * name is void
    * @param rbmItem the RBMGroupItem to be checked
    * @param isNew the new created or edited item
    * @param listElements the existing group mappings
    * @return  the error status string
    */
   public String checkItem(Object rbmItem, boolean isNew, Vector listElements) {
      GroupMapping rbmGMI = (GroupMapping)rbmItem;

      String newName = rbmGMI.getGroup();
      if(newName == null || newName.equals("") || newName.length()==0)
         return "Group name cannot be empty!";

      // The '+' prefix is added to the item itself, so "ops" is saved as "+ops" even if a later
      // check fails.
      if (newName.charAt(0) != '+') {
         newName = "+" + newName;
         rbmGMI.setGroup(newName);
      }

      // Tested after the prefix is added, so a name typed as "+x" becomes "++x"... no: "+x"
      // already starts with '+', so only names typed with "++" are rejected here.
      if (newName.startsWith("++")) {
         return "Group name that starts with '++' is reserved for auto group.";
      }

      // if the group mapping name is not unique, return an error
      if (isNew) {
         Enumeration e = listElements.elements();
         while (e.hasMoreElements()) {
            Object listItem = e.nextElement();

            // Unlike the command panel, there is no same-object test, so this relies on isNew
            // being false when an existing item is edited.
            GroupMapping item = (GroupMapping)listItem;
            if (item.getGroup().equals(newName)) {
               return "Group mapping '" + newName + "' already exists!";
            }
         }
      }

      return null;
   }

   /**
    * add the model data in the publicDataModel
    * @param rbmItem the new modified/created RBMItem
    */
   void addItem(Object rbmItem) {
      _rbmDataModel.addGroupMemberItem((GroupMapping)rbmItem);
   }

   /**
    * remove the model data in the publicDataModel
    * @param rbmItem the new modified/created RBMItem
    */
   void removeItem(Object rbmItem) {
      _rbmDataModel.removeGroupMemberItem((GroupMapping)rbmItem);
   }

   /**
    * implemented for cloneable interface
    * @param rbmItem the group member item to be cloned
    * @return the copy of the RBMGroupMemberItem
    */
   Object clone(Object rbmItem) throws CloneNotSupportedException {
      return ((GroupMapping)rbmItem).clone();
   }
}
