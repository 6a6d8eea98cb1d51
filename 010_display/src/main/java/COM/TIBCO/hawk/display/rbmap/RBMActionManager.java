/*
 * Creates and runs the actions of the rulebase map window in one of two views chosen at
 * construction. The rulebase-table view gets a label header and Apply handling; the group-table
 * view (showGroupTables) gets a map combo box header, no extra toolbar buttons and no Apply
 * handling. Apply is enabled only for a host repository and only while the current model's
 * checksum differs from a baseline taken when a model is first set or after Apply. Table panels
 * report selections through onSelectionChanged, which records the panel that Add, Edit, Copy and
 * Delete act on. addMenuItem puts mapping menu items into two button groups, so at most one item
 * per group shows as selected.
 */
package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.rbmap.impl.RBMapUiModel;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.ui.BaseActionManager;
import COM.TIBCO.hawk.display.ui.CommandAction;
import COM.TIBCO.hawk.display.ui.ToolBarButton;

import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class RBMActionManager extends BaseActionManager {
    /**
        Class Name.
    */
    static final String CNAME = RBMActionManager. class. getName();

    public static final String groupAction = "groupMapping";

    /**
     * Action keys. addMenuItem matches these to place each menu item in the rulebase group or the
     * group group.
     */
    public static final String hostAction = "hostMapping";
    public static final String rulebaseToMemberAction = "rulebaseToMember";
    public static final String memberToRuleBaseAction = "memberToRulebase";
    public static final String memberToExternalAction = "memberToExternalCommand";

    public static final String groupToMemberAction = "groupToMember";
    public static final String hostToGroupItemAction = "hostToGroupItem";
    private RBMTableProvider tableProvider;
    /**
     * The model last passed to setRuleBaseMapDataModel, which getRuleBaseMapDataModel returns.
     * _rbmDataModel is the one compared against _checksum, and setDataModel alone can replace it.
     */
    private RBMapUiModel rbmDataModel;
    /**
     * The panel from the latest selection change. It is null until the first one, and while it is
     * null Add, Edit, Copy and Delete do nothing.
     */
    private RBMTablePanel rbmTablePanel;
    private RBMapUiModel _rbmDataModel;


    ButtonGroup _ruleBaseGroup = new ButtonGroup();
    ButtonGroup _groupGroup = new ButtonGroup();
    JMenuItem rulebaseToMemberBM, memberToRuleBaseBM, memberToExternalBM,
        groupToMemberBM, hostToGroupItemBM;

    private int _viewPanel;
    /**
     * Checksum of the model at the last baseline. 0 means no baseline yet, so the next
     * setDataModel takes one even when isNew is false.
     */
    private long _checksum;
    private Object tableSelectedObject;
    private JComponent mapComboBox;
    private JLabel _listLabel;

    /**
     * View modes passed as viewPanel. Any value other than showGroupTables is treated as the
     * rulebase view.
     */
    static final int showRulebaseTables = 1;
    static final int showGroupTables = 2;


    /**
     * The header component depends on the view. initialize() runs after the view mode, the header
     * component and the label are set.
     */
    public RBMActionManager(RBMTableProvider tableProvider,
                            int viewPanel) {
        this.tableProvider = tableProvider;
        _viewPanel = viewPanel;
        if (_viewPanel == showGroupTables)
            mapComboBox = new RBMMapControl(tableProvider, this);
        else
            mapComboBox = new JLabel("Rulebases to Agents/Groups Mapping");

        _checksum = 0;
        tableSelectedObject = null;
        _listLabel = new JLabel("Rulebase Map", JLabel.LEFT);
        _listLabel.setFont(DisplayDefines.boldFont);

        initialize();
    }

    protected String getMenuBarKey() {
        return "RulebaseMapMenuBar";
    }


    /* (non-Javadoc)
     * @see COM.TIBCO.hawk.display.ui.BaseActionManager#getExtraButtons(java.lang.String)
     */
    public ToolBarButton[] getExtraButtons(String key) {
        // The group view returns an empty array instead of the inherited buttons.
        if (_viewPanel == showGroupTables)
            return new ToolBarButton[] {};
        else
            return super.getExtraButtons(key);
    }

    /**
     * Registers the file, window and table-editing actions, plus the three mapping actions used by
     * the rulebase view.
     */
    protected void createActions() {
        newAction(new ApplyAction());
        newAction(new SendToAction());
        newAction(new PropertyAction());
        newAction(new LoadFromFileAction());
        newAction(new SaveToFileAction());

        newAction(new AddAction());
        newAction(new EditAction());
        newAction(new CopyAction());
        newAction(new DeleteAction());
        newAction(new GroupAction());
        newAction(new CloseAction());

        RulebaseToMemberAction rulebaseToMemberCA = new RulebaseToMemberAction();
        MemberToRuleBaseAction memberToRuleBaseCA = new MemberToRuleBaseAction();
        MemberToExternalAction memberToExternalActionCA = new MemberToExternalAction();

        GroupToMemberAction groupToMemberCA = new GroupToMemberAction();
        HostToGroupItemAction hostaToGroupItemCA = new HostToGroupItemAction();

        newAction(rulebaseToMemberCA);
        newAction(memberToRuleBaseCA);
        newAction(memberToExternalActionCA);
    }

    protected RuleBaseMapWindow getRuleBaseMapWindow() {
        return tableProvider.getRuleBaseMapWindow();
    }

    protected RBMapUiModel getRuleBaseMapDataModel() {
        return rbmDataModel;
    }

    /**
     * Only the five mapping keys are handled, and any other key is ignored. Items sharing a
     * ButtonGroup are mutually exclusive, and the rulebase-to-member item starts selected. key
     * must not be null.
     */
    public void addMenuItem(JMenuItem menu, String key) {
        if (key.equals(rulebaseToMemberAction)) {
            _ruleBaseGroup.add(menu);
            rulebaseToMemberBM = menu;
            rulebaseToMemberBM.setSelected(true);
        }
        else if (key.equals(memberToRuleBaseAction)) {
            _ruleBaseGroup.add(menu);
            memberToRuleBaseBM = menu;
        }
        else if (key.equals(memberToExternalAction)) {
            _ruleBaseGroup.add(menu);
            memberToExternalBM = menu;
        }
        else if (key.equals(groupToMemberAction)) {
            _groupGroup.add(menu);
            groupToMemberBM = menu;
        }
        else if (key.equals(hostToGroupItemAction)) {
            _groupGroup.add(menu);
            hostToGroupItemBM = menu;
        }
    }
    
    public JComponent getHeaderComponent() {
        if (_viewPanel == showGroupTables)
            return mapComboBox;
        else
            return _listLabel;
    }

    /**
     * Sets both model fields and re-evaluates Apply. With isNew false an existing baseline is
     * kept, so a model swapped in this way counts as changed if its checksum differs.
     */
    protected void setRuleBaseMapDataModel(RBMapUiModel dataModel) {
        rbmDataModel = dataModel;
        setDataModel(rbmDataModel, false);
    }


    protected RBMapUiModel getDataModel() {
        return _rbmDataModel;
    }

    /**
     * Example: the first call with a model whose checksum is 42 stores 42, and Apply stays off.
     * After edits change it to 57, isChanged is true. Apply then calls this with isNew true, which
     * stores 57.
     */
    protected void setDataModel(RBMapUiModel dataModel, boolean isNew) {
        _rbmDataModel = dataModel;
        if (isNew || _checksum == 0) {
            _checksum = _rbmDataModel.getChecksum();
        }
        updateApplyStatus();
    }

    /**
     * Disables the five actions that work on the whole map or window. enableSuspendedActions
     * restores the same five, so keep the two lists matched.
     */
    protected void disableSuspendedActions() {
        disableAction(propertyAction);
        disableAction(sendToAction);
        disableAction(loadFromFileAction);
        disableAction(saveToFileAction);
        disableAction(closeAction);
    }

    protected void enableSuspendedActions() {
        enableAction(propertyAction);
        enableAction(sendToAction);
        enableAction(loadFromFileAction);
        enableAction(saveToFileAction);
        enableAction(closeAction);
    }

    /**
     * Checks in order: the group view never touches Apply, a non-host repository always disables
     * it, and otherwise Apply follows isChanged.
     */
    protected void updateApplyStatus() {
        //no applyChanges action for group view panel.
        if (_viewPanel == showGroupTables)
            return;
        if (!getRuleBaseMapWindow().isHostRepository()) {
            disableApplyChanges();
        }
        else {
            if (isChanged()) {
                enableApplyChanges();
            }
            else {
                disableApplyChanges();
            }
        }
    }

    /**
     * With no model, nothing counts as changed.
     */
    protected boolean isChanged() {
        if (_rbmDataModel == null)
            return false;
        return _rbmDataModel.getChecksum() != _checksum;
    }


    /**
     * Always returns true. A null selection disables editing and any other selection enables it.
     */
    public boolean onSelectionChanged(RBMTablePanel tablePanel,
                                      Object selectedObject)
    {
        this.rbmTablePanel = tablePanel;
        tableSelectedObject = selectedObject;
        if (selectedObject == null) {
            disableEditing();
        }
        else {
            enableEditing();
        }
        return true;
    }

    /**
     * Needs _rbmDataModel to be set. It asks only when all three mapping lists are empty. Only the
     * Yes button (index 0) continues; No or closing the dialog, which returns -1, cancels.
     */
    public boolean continueEventIfEmpty() {
        if (_rbmDataModel.getRulebaseMappings().size() <= 0 &&
            _rbmDataModel.getGroupMappings().size() <= 0 &&
            _rbmDataModel.getCommandMappings().size() <= 0) {
            String message = "Rulebase Map is empty. This command will remove all the" +
                "\nexisting entries." + "\n" + "\n" +
                "Do you want to continue?";
            final String[] options = new String[]{"Yes", "No"};
            final int result = JOptionPane.showOptionDialog (getRuleBaseMapWindow().getFrame(),
                                                            message, "Warning",
                                                            JOptionPane.DEFAULT_OPTION,
                                                            JOptionPane.WARNING_MESSAGE,
                                                            null, options, options [0]);
            if (result == 0) {
                return true;
            }
            else {
                return false;
            }
        }
        return true;
    }

    private class ApplyAction
            extends CommandAction
    {
        ApplyAction() {
            super(applyAction);
        }

        public void actionPerformed(ActionEvent event) {
            RuleBaseMapWindow rbmWindow = getRuleBaseMapWindow();
            // On cancel, nothing is applied and the baseline is kept.
            if (!continueEventIfEmpty())
                return;

            rbmWindow.applyChanges();
            // Re-baselines the checksum to the applied model, which turns Apply off again through
            // updateApplyStatus.
            setDataModel(_rbmDataModel, true);
        }

        public void updateState(boolean enabled) {
            setEnabled(enabled);
        }
    }

    private class SendToAction
            extends CommandAction
    {
        SendToAction() {
            super(sendToAction);
        }

        public void actionPerformed(ActionEvent event) {
            RuleBaseMapWindow rbmWindow = getRuleBaseMapWindow();
            rbmWindow.sendRuleBaseMapTo();
        }

        public void updateState(boolean enabled) {
            // Without a repository the action stays disabled, whatever state is requested.
            if (!getRuleBaseMapWindow().hasRepository()) {
                setEnabled(false);
            }
            else {
                setEnabled(enabled);
            }
        }
    }

    private class PropertyAction
            extends CommandAction
    {
        PropertyAction() {
            super(propertyAction);
        }

        public void actionPerformed(ActionEvent event) {
            // Opens an editor on the model from setRuleBaseMapDataModel, which may differ from
            // _rbmDataModel.
            new RBMPropertyEditor(getRuleBaseMapWindow(), getRuleBaseMapDataModel());
        }
    }

    private class LoadFromFileAction
            extends CommandAction
    {
        LoadFromFileAction() {
            super(loadFromFileAction);
        }

        public void actionPerformed(ActionEvent event) {
            RuleBaseMapWindow rbmWindow = getRuleBaseMapWindow();
            rbmWindow.loadRuleBaseMapFromFile();
            // Loading can change the model contents, so the Apply state is recomputed.
            updateApplyStatus();
        }

        public void updateState(boolean enabled) {
            setEnabled(enabled);
        }
    }

    private class SaveToFileAction
            extends CommandAction
    {
        SaveToFileAction() {
            super(saveToFileAction);
        }

        public void actionPerformed(ActionEvent event) {
            RuleBaseMapWindow rbmWindow = getRuleBaseMapWindow();
            rbmWindow.saveRuleBaseMapToFile();
        }

        public void updateState(boolean enabled) {
            setEnabled(enabled);
        }
    }

    private class CloseAction
            extends CommandAction
    {
        CloseAction() {
            super(closeAction);
        }

        public void actionPerformed(ActionEvent event) {
            RuleBaseMapWindow rbmWindow = getRuleBaseMapWindow();
            rbmWindow.close();
        }

        public void updateState(boolean enabled) {
            setEnabled(enabled);
        }
    }

    private class AddAction
            extends CommandAction
    {
        AddAction() {
            super(addAction);
        }

        public void actionPerformed(ActionEvent event) {
            if (rbmTablePanel == null) {
                return;
            }
            rbmTablePanel.onNew();
        }

        public void updateState(boolean enabled) {
            setEnabled(enabled);
        }
    }

    private class EditAction
            extends CommandAction
    {
        EditAction() {
            super(editAction);
        }

        public void actionPerformed(ActionEvent event) {
            if (rbmTablePanel == null) {
                return;
            }
            // Uses the panel's own selected index, not tableSelectedObject.
            rbmTablePanel.onEdit(rbmTablePanel.getSelectedIndex());
        }
    }

    private class CopyAction
            extends CommandAction
    {
        CopyAction() {
            super(copyAction);
        }

        public void actionPerformed(ActionEvent event) {
            if (rbmTablePanel == null) {
                return;
            }
            rbmTablePanel.onCopy(rbmTablePanel.getSelectedIndex());
        }
    }

    private class DeleteAction
            extends CommandAction
    {
        DeleteAction() {
            super(deleteAction);
        }

        public void actionPerformed(ActionEvent event) {
            if (rbmTablePanel == null) {
                return;
            }
            rbmTablePanel.onDelete(rbmTablePanel.getSelectedIndex());
        }
    }

    private class GroupAction
            extends CommandAction
    {
        GroupAction() {
            super(groupAction);
        }

        public void actionPerformed(ActionEvent event) {
            // Creates a new group window each time; GroupToMemberAction does the same.
            new RBMGroupWindow(RBMActionManager.this).displayGroupPanel();
        }
    }

    private class RulebaseToMemberAction
            extends CommandAction
    {
        RulebaseToMemberAction() {
            super(rulebaseToMemberAction);
        }

        public void actionPerformed(ActionEvent event) {
            // Requires the rulebase-to-member menu item to have been registered through
            // addMenuItem; otherwise rulebaseToMemberBM is null.
            rulebaseToMemberBM.setSelected(true);
            tableProvider.editRuleBaseMember();
        }

        /**
         * Returns the group that addMenuItem put the matching menu item in.
         */
        ButtonGroup getButtonGroup() {
            return _ruleBaseGroup ;
        }
    }

    private class MemberToRuleBaseAction
            extends CommandAction
    {
        MemberToRuleBaseAction() {
            super(memberToRuleBaseAction);
        }

        public void actionPerformed(ActionEvent event) {
            // Selecting through the item's model in the ButtonGroup deselects the other two
            // rulebase-view items.
            _ruleBaseGroup.setSelected (memberToRuleBaseBM.getModel(), true);
            tableProvider.editGroupRuleBase();
        }

        ButtonGroup getButtonGroup() {
            return _ruleBaseGroup;
        }
    }

    private class MemberToExternalAction
            extends CommandAction
    {
        MemberToExternalAction() {
            super(memberToExternalAction);
        }

        public void actionPerformed(ActionEvent event) {
            _ruleBaseGroup.setSelected (memberToExternalBM.getModel(), true);
            tableProvider.editGroupExternalCommand();
        }

        ButtonGroup getButtonGroup() {
            return _ruleBaseGroup;
        }
    }

    private class GroupToMemberAction
            extends CommandAction
    {
        GroupToMemberAction() {
            super(groupToMemberAction);
        }

        public void actionPerformed(ActionEvent event) {
            new RBMGroupWindow(RBMActionManager.this).displayGroupPanel();
        }

        ButtonGroup getButtonGroup() {
            return _groupGroup;
        }
    }

    private class HostToGroupItemAction
            extends CommandAction
    {
        HostToGroupItemAction() {
            super(hostToGroupItemAction);
        }

        public void actionPerformed(ActionEvent event) {
            // Opens the host panel of a new group window instead of its group panel.
            new RBMGroupWindow(RBMActionManager.this).displayHostPanel();
        }

        ButtonGroup getButtonGroup() {
            return _groupGroup;
        }
    }
}
