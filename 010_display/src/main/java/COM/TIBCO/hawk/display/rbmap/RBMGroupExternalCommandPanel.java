package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.rbmap.impl.CommandMapping;
import COM.TIBCO.hawk.config.rbengine.rbmap.impl.RBMapUiModel;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Swing component that contains the list of Groups and external commands
 * defined for them in the Main window of the RuleBase Map viewer.
 */
public class RBMGroupExternalCommandPanel extends RBMTablePanel {
   static final String CNAME = RBMGroupExternalCommandPanel.class.getName();
   
   private final String[] _colunnHeaders = new String[] { "Group", "Command" } ;
   private final int[] _columnSizes = new int[]{ 125, 250 };

   /**
    * constructor of RBMGroupExternalCommandPanel
    * @param rbmDataModel the rulebasemap data model
    * @param actionManager the created action manager
    */
   public RBMGroupExternalCommandPanel(RBMapUiModel rbmDataModel, RBMActionManager actionManager) {
      super(rbmDataModel, actionManager, rbmDataModel.getCommandMappings());
      
      // The result of this call is not used.
      rbmDataModel.getCommandMappings();
      
      buildTable();
   }
   
   /**
    * reset list data
    * @param rbmDataModel the new data model
    */
   public void resetDataModel(RBMapUiModel rbmDataModel) {
      Vector v = rbmDataModel.getCommandMappings();
      setListData(v);
   }

   /**
    * protected constructor of RBMGroupExternalCommandPanel
    * @param rbmDataModel the rulebasemap data model
    * @param actionManager the created action manager
    * @param list the list data of the table
    */
   protected RBMGroupExternalCommandPanel(RBMapUiModel rbmDataModel, RBMActionManager actionManager, Vector list) {
      super(rbmDataModel, actionManager, list);
   }

   /**
    * get the title of the panel 
    * @return the panel title
    */
   public String getPanelTitle() {
      return "Group's External Command Mapping";
   }

   /**
    * get the column headings of the table
    * @return the table column names
    */
   public java.lang.String[] getColumnHeadings() {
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
    * get value at the specific row and column of the RBMGroupCommandItem
    * @param row the request row of the table
    * @param column the request column of the table
    * @param rbmItem the RBMGroupCommandItem object
    * @return object of the request column value
    */
   public Object getValueAt(int row, int column, Object rbmItem) {
      CommandMapping item = (CommandMapping) rbmItem;

      if (column == 0) {
         String[] members = item.getAgentsOrGroups();
         // Only the first member is shown; if the item has no members, this throws an index error.
         return members[0];
      } else {
         return item.getCommand();
      }
   }

   /**
    * get a item editor object for creating/updating a RBMGroupCommandItem
    * @param rbmItem the RBMItem to be updated, or null for a new one
    * @return object of the item editor
    */
   public RBMItemEditor getItemEditor(Object rbmItem) {
      RBMGroupCommandItemEditor editor = null;

      if (rbmItem == null)
         editor = new RBMGroupCommandItemEditor(_rbmDataModel);
      else
         editor = new RBMGroupCommandItemEditor(_rbmDataModel,
                                                (CommandMapping) rbmItem);

      return editor;
   }

   /**
    * not supported for the RBMGroupCommandItem
    * @param rbmItem the RBMItem to be modified
    * @param v the list of to be set
    * @param removedItem the remove RBMItem
    */
   void setList(Object rbmItem, Vector v, Object removedItem) {
   }

   /**
    * check whether the RBMGroupCommandItem is valid
    * @param rbmItem the RBMItem which was created or edited by user
    * @param isNew the new created or edited item
    * @param listElements the existing command mappings
    * @return the status string
    */
   public String checkItem(Object rbmItem, boolean isNew, Vector listElements) {
      CommandMapping rbmGCI = (CommandMapping) rbmItem;

      String newCommand = rbmGCI.getCommand();

      // The equals("") and length() tests repeat each other; either one rejects an empty command.
      if ( ( newCommand == null) || ( newCommand.equals("")) ||
          ( newCommand.length() == 0)) {
         return "Command cannot be empty!";
      }

      // Duplicates are checked only for new items, and a match with the same object is not
      // counted, so an item does not clash with itself.
      if (isNew) {
         Enumeration e = listElements.elements();
         while (e.hasMoreElements()) {
            Object listItem = e.nextElement();

            CommandMapping item = (CommandMapping) listItem;
            if (item.getCommand().equals(newCommand)) {
               if (item != rbmGCI) {
                  return "Command mapping '" + newCommand + "' already exists!";
               }
            }
         }
      }

      String[] members = rbmGCI.getAgentsOrGroups();

      // Checked after the duplicate test, so a duplicate command is reported before a missing
      // group.
      if ( ( members == null) || (members.length == 0) || (members[0].equals(""))) {
         return "Please specify a group!";
      }

      return null;
   }

   /**
    * add a new RBMGroupCommandItem to the rulebase map
    * @param rbmItem the newly created RBMGroupCommandItem
    */
   void addItem(Object rbmItem) {
      _rbmDataModel.addCommandItem((CommandMapping) rbmItem);
   }

   /**
    * remove a RBMGroupCommandItem from the rulebase map
    * @param rbmItem the RBMGroupCommandItem to be removed
    */
   void removeItem(Object rbmItem) {
      _rbmDataModel.removeCommandItem((CommandMapping) rbmItem);
   }

   /**
    * clone interface
    * @param rbmItem the RBMGroupCommandItem
    */
   Object clone(Object rbmItem) throws CloneNotSupportedException {
      // The panel can edit a copy, leaving the model unchanged if the edit is cancelled.
      return ( (CommandMapping) rbmItem).clone();
   }

   /**
    * disable/enable the table
    * @param enabled the enabled tag
    */
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      getTable().setEnabled(enabled);
   }
}
