/*
 * Swing window for viewing and editing a rulebase map. The map can come from an agent's rulebase
 * engine microagent, from a repository microagent, or from a local file, and the constructor
 * chosen decides which RuleBaseMapRepository is used. Each constructor sets the frame and the
 * repository and then calls initialize. That builds the action manager, lays out the frame, loads
 * the map into _rbmDataModel and shows the rulebase member table. The edit methods swap table
 * panels over that shared model. Changes leave the window either through RBMSendMap threads
 * invoking "setRBMap" or through .hrm file saves.
 */
package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.RBEConfigObjectAttributes;
import COM.TIBCO.hawk.config.rbengine.RBEConfigObjectException;
import COM.TIBCO.hawk.config.rbengine.rbmap.Attributes;
import COM.TIBCO.hawk.config.rbengine.rbmap.RBMap;
import COM.TIBCO.hawk.config.rbengine.rbmap.RBMapException;
import COM.TIBCO.hawk.config.rbengine.rbmap.RBMapXML;
import COM.TIBCO.hawk.config.rbengine.rbmap.impl.RBMapUiModel;
import COM.TIBCO.hawk.console.hawkeye.AgentManager;
import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.HawkEventManager;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.RepositoryComponent;
import COM.TIBCO.hawk.display.SendToTreeWidget;
import COM.TIBCO.hawk.display.ShowMessageDialog;
import COM.TIBCO.hawk.display.StatusProgressPanel;
import COM.TIBCO.hawk.display.ui.ExtensionFileFilter;
import COM.TIBCO.hawk.display.ui.ModalDialogParentFrame;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.TabularData;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.SoftBevelBorder;

/**
 * Owns one editable map model and the frame that shows it. As RBMTableProvider it lets the action
 * manager switch tables. As ModalDialogParentFrame it receives clickedOKInSendTo and
 * clickedCancelInSendTo back from SendToTreeWidget.
 */
public class RuleBaseMapWindow implements ModalDialogParentFrame, RBMTableProvider {

    /** Classname use in logging */
    static final String CNAME = RuleBaseMapWindow.class.getName();

    /**
     * Passed to HawkHostNode.getMicroAgentID. The engine name is used when editing an agent's live
     * map, and the repository name when editing a repository's map.
     */
    static final String RULEBASEENGINE_MICROAGENT_NAME = "COM.TIBCO.hawk.microagent.RuleBaseEngine";
    static final String REPOSITORY_MICROAGENT_NAME = "COM.TIBCO.hawk.microagent.Repository";

    /**
     * Starting directory for the load and save choosers. It is seeded from the hawk.hawk_root
     * property, and the choosers keep their own default while it is null. Being static, the last
     * directory chosen in any window is reused by every window.
     */
    public static String _dirName = System.getProperty("hawk.hawk_root");

    // --------------------------------------------------------------------
    // Data Members


    private TopLevelFrame _frame;
    /**
     * Center panel that holds the single table panel placed by setFrameContent.
     */
    private JPanel _workarea;

    /**
     * Map being edited. Whenever it is replaced (repository load, file load or retrieval
     * callback), the action manager must be rebound through setRuleBaseMapDataModel.
     */
    private RBMapUiModel _rbmDataModel;

    /**
     * Table currently shown in _workarea. It is null after constructFrame until the first edit
     * method runs.
     */
    private RBMTablePanel contentPaneTable;
    private RBMActionManager _actionManager;

    private JPanel _externalPanel, _contentPane;
    private JRadioButton _customChoice;

    private RuleBaseMapRepository _rbmRepository;

    /**
     * Left null by the TopLevelFrame constructors, in which case repository error messages fall
     * back to the microagent ID.
     */
    private HawkHostNode _hawkHostNode;

    /**
     * Non-null only for the repository-component constructor. isHostRepository and applyChanges
     * branch on it.
     */
    private RepositoryComponent _repositoryComp;

    /**
     * Names from the microagent's getRuleBaseNames call. It stays null in file mode, or when that
     * call fails or returns no rows.
     */
    private Vector _rulebasesAvailable;

    /**
     * Created in constructFrame. RepositoryMicroAgent.loadRulebaseMap writes progress here, so the
     * frame must be constructed before the map is loaded.
     */
    private StatusProgressPanel _statusArea = null;

    // --------------------------------------------------------------------
    // Constructors

    public RuleBaseMapWindow(HawkHostNode hhn) {
        // Edits an agent's live map through its rulebase engine microagent, with store disallowed.
        _repositoryComp = null;
        _hawkHostNode = hhn;
        _frame = new RBMFrame("Rulebase Map From Agent - " + hhn);
        _rbmRepository = new RepositoryMicroAgent(hhn.getMicroAgentID(RULEBASEENGINE_MICROAGENT_NAME), false);

        initialize();
    }

    /**
     * Edits a repository's map: the host is the repository's host, the repository microagent is
     * queried, and store is allowed.
     */
    public RuleBaseMapWindow(RepositoryComponent rc) {
        _repositoryComp = rc;
        _hawkHostNode = rc.getHawkHostNode();
        _frame = new RBMFrame("Rulebase Map From Repository - " + rc);
        _rbmRepository = new RepositoryMicroAgent(rc.getHawkHostNode().getMicroAgentID(REPOSITORY_MICROAGENT_NAME), true);

        initialize();
    }

    /**
     * Local-file mode: no host or repository component is set, and display() opens a file chooser
     * to obtain the initial map.
     */
    public RuleBaseMapWindow(TopLevelFrame frame) {
        _frame = frame;
        _rbmRepository = new FileRuleBaseMapRepository();

        initialize();
    }

    /**
     * Targets the given repository microagent with store allowed. The host node and repository
     * component stay null.
     */
    public RuleBaseMapWindow(
            TopLevelFrame frame,
            AgentManager agentManager,
            MicroAgentID repositoryMicroAgent) {

        _frame = frame;

        _rbmRepository = new RepositoryMicroAgent(repositoryMicroAgent, true);

        initialize();
    }

    // --------------------------------------------------------------------
    // Public Methods

    public void initialize() {
        // The action manager must exist before display(), because constructFrame reads its menu
        // bar and gives it to RBMFrame for the close check.
        _actionManager = new RBMActionManager(this, RBMActionManager.showRulebaseTables);

        display();
    }

    public RBMActionManager getActionManager() {
        return _actionManager;
    }

    RBMapUiModel getRuleBaseMapDataModel() {
        return _rbmDataModel;
    }

    public HawkHostNode getHawkHostNode() {
        return _hawkHostNode;
    }

    public boolean isHostRepository() {
        return (_repositoryComp != null);
    }

    /**
     * True when the event manager can locate a container named "Repositories".
     */
    public boolean hasRepository() {
        if (HawkEventManager.locateContainer("Repositories") != null)
            return true;
        return false;
    }

    /**
     * Parses the file into a model, falling back to RBMap.ruleBaseMapFileName when the name is
     * null. A missing file or a parse error shows an error, and an empty model is returned instead
     * of null.
     */
    public RBMapUiModel loadXMLFile(String xmlFile) {

        RBMapUiModel rbmDataModel = null;

        if (xmlFile == null) xmlFile = RBMap.ruleBaseMapFileName;

        try {
            rbmDataModel = new RBMapUiModel(new FileReader(xmlFile));
        } catch (FileNotFoundException fnfe) {
            rbmDataModel = null;
            showError("Failed to load rulebase map:" + xmlFile);
            fnfe.printStackTrace();
        } catch (RBMapException rbme) {
            rbmDataModel = null;
            showError("Failed to load rulebase map:" + xmlFile);
            rbme.printStackTrace();
        }

        if (rbmDataModel == null)
            rbmDataModel = new RBMapUiModel();

        return rbmDataModel;
    }

    /**
     * Rebuilds the layout: the menu bar from the action manager, a center work area for tables and
     * a status panel to the south. contentPaneTable is reset so the next setFrameContent does not
     * try to remove a panel from an old work area.
     */
    public void constructFrame() {

        contentPaneTable = null;

        // Only RBMFrame takes the action manager, which its close() needs for the unsaved-changes
        // check. A caller-supplied frame does not get it.
        if (_frame instanceof RBMFrame) {
            ((RBMFrame) _frame).setActionManager(_actionManager);
        }

        _frame.setJMenuBar(_actionManager.getMenuBar());

        _workarea = new JPanel();
        _workarea.setLayout(new BorderLayout());

        _statusArea = new StatusProgressPanel(200, 150);

        _contentPane = new JPanel();
        _contentPane.setLayout(new BorderLayout());
        _contentPane.setBackground(Color.lightGray);

        _contentPane.add("Center", _workarea);
        _contentPane.add("South", _statusArea);


        _frame.getContentPane().add(_contentPane);
    }

    /**
     * Builds a panel with a radio button whose toggling enables or disables the current table and
     * refreshes the apply status. Clicking it needs contentPaneTable to be set.
     */
    public JPanel createExternalCommandPanel() {

        _rbmDataModel.getAttributes();

        ActionListener _customChoiceListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean selected = _customChoice.isSelected();
                if (selected)
                    contentPaneTable.setEnabled(true);
                else
                    contentPaneTable.setEnabled(false);
                _actionManager.updateApplyStatus();
            }
        };

        _customChoice =
                new JRadioButton("Use group's external command mapping to generate ruleBase list");
        _customChoice.addActionListener(_customChoiceListener);

        _externalPanel = new JPanel();
        _externalPanel.setLayout(new BorderLayout());
        _externalPanel.setBackground(Color.lightGray);
        _externalPanel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        _externalPanel.add("Center", _customChoice);

        return _externalPanel;
    }

    /**
     * Hides and removes the previous table before adding the new one, so the work area only ever
     * holds one table. The frame is then updated to relayout.
     */
    protected void setFrameContent(RBMTablePanel component, boolean hasEC) {
        if (contentPaneTable != null) {
            contentPaneTable.setVisible(false);
            _workarea.remove(contentPaneTable);
        }
        contentPaneTable = component;
        contentPaneTable.setParentFrame(_frame);
        _workarea.add(contentPaneTable);


        _frame.update();
    }

    // --------------------------------------------------------------------
    // Implementation of RBMTableProvider

    public RuleBaseMapWindow getRuleBaseMapWindow() {
        return this;
    }

    public void editHostGroup() {
        // Each edit method builds a fresh panel over the current model and action manager, so no
        // panel state survives a switch.
        setFrameContent(new RBMHostGroupPanel(_rbmDataModel, _actionManager), false);
    }

    public void editHostRuleBase() {
        setFrameContent(new RBMHostRuleBasePanel(_rbmDataModel, _actionManager), false);
    }

    public void editGroupMember() {
        setFrameContent(new RBMGroupMemberPanel(_rbmDataModel, _actionManager), false);
    }

    public void editGroupRuleBase() {
        setFrameContent(new RBMGroupRuleBasePanel(_rbmDataModel, _actionManager), false);
    }

    public void editGroupExternalCommand() {
        setFrameContent(new RBMGroupExternalCommandPanel(_rbmDataModel, _actionManager), true);
    }

    public void editRuleBaseMember() {
        setFrameContent(new RBMRuleBaseMemberPanel(_rbmDataModel, _actionManager), false);
    }

    /**
     * Order matters. The frame is built first so the status area exists for the microagent load,
     * then the map is loaded. If loading returns null (a microagent failure that already disposed
     * the frame, or a cancelled file choice), nothing is activated or shown.
     */
    public void display() {
        constructFrame();

	    if (_rbmRepository != null) {
            _rbmDataModel = _rbmRepository.loadRulebaseMap();
        }else
            _rbmDataModel = new RBMapUiModel();
		if (_rbmDataModel != null) {
			// Opens the window at the origin with a size of 475 by 400 before the table is placed.
			_frame.activate(0, 0, 475, 400);

           	_actionManager.setRuleBaseMapDataModel(_rbmDataModel);

           	editRuleBaseMember();
	    }
    }

    public void close() {
        _frame.close();
    }

    protected void enableWindow() {
        _frame.activate();
    }

    public TopLevelFrame getFrame() {
        return _frame;
    }

    /**
     * Disables the actions the manager treats as suspendable, then the whole frame. activate()
     * reverses both.
     */
    public void suspend() {
        _actionManager.disableSuspendedActions();
        _frame.setEnabled(false);
    }

    public void activate() {
        _actionManager.enableSuspendedActions();
        enableWindow();
    }

    // --------------------------------------------------------------------
    // Protected Methods

    static void updateLastModification(RBMapUiModel rbmDataModel) {

        // Fills in the author once, with a changed-stamp, when it is missing. The last
        // modification is stamped on every call, and the attributes are written back to the model.
        Attributes rbmProperty = rbmDataModel.getAttributes();

        if ((rbmProperty.getAuthor()) == null)
            rbmProperty.setAuthor(RBEConfigObjectAttributes.constructChangedStamp());

        rbmProperty.setLastModification(RBEConfigObjectAttributes.constructChangedStamp());
        rbmDataModel.setAttributes(rbmProperty);
    }

    protected void clickedOKInAdvancedEditor(Attributes rbmProperty) {
        // Takes the attributes from the advanced editor and refreshes the apply status so the
        // change can be applied.
        _rbmDataModel.setAttributes(rbmProperty);

        _actionManager.updateApplyStatus();
    }

    protected void clickedCancelInAdvancedEditor() {
    }

    /**
     * Retrieval callback. It re-enables the window; a null result keeps the current model but
     * still rebinds the action manager and resets the view to the rulebase member table.
     */
    protected void onRulebaseMapRetrieved(RBMapUiModel rbmXML) {
        activate();

        if (rbmXML != null) _rbmDataModel = rbmXML;

        _actionManager.setRuleBaseMapDataModel(_rbmDataModel);

        editRuleBaseMember();
    }

    protected void onRuleBaseNamesRetrieved(Vector v) {
        _rulebasesAvailable = v;
    }

    protected Vector getRulebasesAvailable() {
        return _rulebasesAvailable;
    }

    protected StatusProgressPanel getStatusArea() {
        return _statusArea;
    }

    /**
     * Pushes the current model into the visible table, if any, then recomputes the apply status.
     */
    public void refreshTable() {
        if (contentPaneTable != null) {
            contentPaneTable.updateDataModel(_rbmDataModel);
        }

        _actionManager.updateApplyStatus();
    }

    // --------------------------------------------------------------------
    // Apply Changes

    public void applyChanges() {

        boolean successFlag = false;

        // The single target is the repository component when one is set, otherwise the host node.
        Vector hostList = new Vector();

        if (_repositoryComp != null) {
            hostList.addElement((Object) _repositoryComp);
        } else {
            hostList.addElement((Object) _hawkHostNode);
        }

        // Stamped before sending so the transmitted map carries the new modification time.
        updateLastModification(_rbmDataModel);

        try {
            // Sending runs on its own thread so the Swing event thread is not blocked.
            // setApplyChange(true) marks it as an apply rather than a distribute. The catch only
            // covers construction and thread start.
            RBMSendMap srbm =
                    new RBMSendMap(this, hostList, "setRBMap", _rbmDataModel);
            srbm.setApplyChange(true);
            new Thread(srbm, "RBMSendMap").start();

        } catch (Exception e) {
            showError("Unable to send rulebase map.\n\nException:" + e);
            Log.info(CNAME, MsgId.MSG_ID_01, "Unable to send rulebase map.\n\nException:" + e);
        }
    }

    protected void sendRuleBaseMapTo() {
        // The widget calls back clickedOKInSendTo or clickedCancelInSendTo on this window.
        SendToTreeWidget stw = new SendToTreeWidget("Distribute Rulebase Map To ...", this);
    }

    /**
     * Stops when the action manager's continueEventIfEmpty says no, and stamps the map only if it
     * changed. For a container it asks first: "OK" is option index 0, which equals OK_OPTION, so
     * Cancel (1) or closing the dialog (-1) sends nothing. The window is re-enabled after either
     * path.
     */
    public void clickedOKInSendTo(Vector hostList, String containerName) {

        if (!_actionManager.continueEventIfEmpty())
            return;

        if (_actionManager.isChanged())
            updateLastModification(_rbmDataModel);

        try {

            if (containerName != null) {
                Object message[] = new Object[1];
                message[0] = "Distribute rulebase map to all agents\nin container(s)\n" + containerName + "?";

                String[] options = {"OK", "Cancel"};

                int result = JOptionPane.showOptionDialog(_frame, message, "Warning",
                        JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                        null, options, options[0]);

                if (result == JOptionPane.OK_OPTION) {

                    RBMSendMap srbm =
                            new RBMSendMap(this, hostList, "setRBMap", _rbmDataModel);
                    new Thread(srbm, "RBMSendMap").start();

                }
            } else {
                RBMSendMap srbm =
                        new RBMSendMap(this, hostList, "setRBMap", _rbmDataModel);
                new Thread(srbm, "RBMSendMap").start();

            }

        } catch (Exception e) {
            showError("Unable to send rulebase map.\n\nException:" + e);
            Log.info(CNAME, MsgId.MSG_ID_01, "Unable to send rulebase map.\n\nException:" + e);
        }

        enableWindow();

    }

    public void clickedCancelInSendTo() {
        enableWindow();
    }

    /**
     * Builds the "setRBMap" arguments: the model wrapped through RBMapUI into an RBMapXML element,
     * plus a Notify flag set to false.
     */
    protected MethodInvocation constructMethodInvocation(String methodName, RBMapUiModel rbMap)
            throws IOException, RBEConfigObjectException {

        DataElement[] dataElements = new DataElement[2];
        dataElements[0] = new DataElement("RBMapXML", new RBMapXML(new RBMapUI(rbMap)));
        dataElements[1] = new DataElement("Notify", new Boolean(false));

        return new MethodInvocation(methodName, dataElements);
    }

    /**
     * Type codes 2 and 0 are JOptionPane's WARNING_MESSAGE and ERROR_MESSAGE values.
     */
    private void showWarning(String msg) {
        showMessageDialog(msg, "RulebaseMap Window", 2);
    }

    private void showError(String msg) {
        showMessageDialog(msg, "RulebaseMap Window", 0);
    }

    /**
     * The dialog runs on its own thread, so the caller continues at once, and the window is
     * re-enabled immediately.
     */
    private void showMessageDialog(String msg, String title, int msgType) {
        ShowMessageDialog smd = new ShowMessageDialog(_frame, msg, title, msgType);
        new Thread(smd, "ShowMessageDialog").start();

        enableWindow();
    }

    // --------------------------------------------------------------------
    // Load from flat file

    public RBMapUiModel loadRuleBaseMapFromFile() {
        // Opens a chooser filtered to .hrm files, starting in _dirName. It returns null on cancel,
        // on an invalid selection or when the replace prompt is declined; on success it remembers
        // the chosen directory.
        RBMapUiModel rbmDataModel = null;

        ExtensionFileFilter eff =
                new ExtensionFileFilter(new String[]{"hrm"},
                        "TIBCO Hawk Rulebase Map File");

        JFileChooser fc = new JFileChooser();
        fc.setDialogType(JFileChooser.OPEN_DIALOG);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setBackground(Color.lightGray);
        if (_dirName != null) fc.setCurrentDirectory(new File(_dirName));
        fc.addChoosableFileFilter(eff);
        fc.setFileFilter(eff);
        int retVal = fc.showOpenDialog(HawkDisplay.getTopLevelFrame());

        if (retVal == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            // A selection that is null, named "nullnull", or not existing is rejected with a
            // message instead of being loaded.
            if (f == null || f.getName().equals("nullnull") || !f.exists()) {
                ShowMessageDialog smd = new ShowMessageDialog("Unable to load Rulebase Map from file !",
                        0);
            } else {
                String fileName = fc.getSelectedFile().getName();
                _dirName = fc.getCurrentDirectory().getAbsolutePath();

                // The path is rebuilt from the chooser's current directory plus the selected file
                // name.
                rbmDataModel = openRuleBaseMapFromFile(_dirName + File.separator + fileName);
            }
        }

        return rbmDataModel;
    }

    /**
     * With unsaved changes it asks first: "Yes" is index 0, which equals OK_OPTION, while Cancel
     * or closing returns null and leaves the model as it was. Otherwise it loads the file (an
     * empty model on error) and rebinds the action manager.
     */
    public RBMapUiModel openRuleBaseMapFromFile(String xmlFile) {

        if (_actionManager.isChanged()) {
            String message = "Current rulebase map will be replaced.\n\nDo you want to continue?";

            String[] options = {"Yes", "Cancel"};

            int result = JOptionPane.showOptionDialog(_frame, message, "Warning",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                    null, options, options[0]);

            if (result != JOptionPane.OK_OPTION)
                return null;
        }

        _rbmDataModel = loadXMLFile(xmlFile);
        _actionManager.setRuleBaseMapDataModel(_rbmDataModel);

        // Creates the rulebase member table when none exists yet, as on the first load in file
        // mode, so the update below has a panel to act on.
        if (contentPaneTable == null)
            editRuleBaseMember();

        contentPaneTable.updateDataModel(_rbmDataModel);
        // Index -1 clears the table selection so the button state matches the new data.
        contentPaneTable.setSelectedIndex(-1);
        contentPaneTable.updateButtonState();

        activate();

        return _rbmDataModel;
    }

    public void saveRuleBaseMapToFile() {

        ExtensionFileFilter eff =
                new ExtensionFileFilter(new String[]{"hrm"},
                        "TIBCO Hawk Rulebase Map File");

        JFileChooser fc = new JFileChooser();
        fc.setDialogType(JFileChooser.SAVE_DIALOG);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Preselects the default map file name. A cancelled or null selection saves nothing.
        fc.setSelectedFile(new File(RBMap.ruleBaseMapFileName));
        fc.setBackground(Color.lightGray);
        if (_dirName != null) fc.setCurrentDirectory(new File(_dirName));
        fc.addChoosableFileFilter(eff);
        fc.setFileFilter(eff);
        int retVal = fc.showSaveDialog(_frame);

        if (retVal == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            if (f != null && !f.getName().equals("nullnull")) {
                String fileName = fc.getSelectedFile().getName();
                _dirName = fc.getCurrentDirectory().getAbsolutePath();

                saveRuleBaseMapToFile(_dirName + File.separator + fileName);
            }
        }
    }

    /**
     * Writes the model as XML. Any exception, including one from toXML, is reported in an error
     * dialog.
     */
    public void saveRuleBaseMapToFile(String xmlFile) {
        try {
            FileWriter fos = new FileWriter(xmlFile);
            _rbmDataModel.toXML(fos);
            fos.close();
        } catch (Exception e) {
            showError("Failed to save rulebase map!\n\n" + e);
        }
    }

    // --------------------------------------------------------------------
    // inner classes

    class RBMFrame extends TopLevelFrame {
        /**
         * Set from constructFrame. close() dereferences it, so it must be set before the frame can
         * be closed.
         */
        private RBMActionManager _actionManager;

        RBMFrame(String title) {
            super(title);
        }

        public void setActionManager(RBMActionManager actionManager) {
            _actionManager = actionManager;
        }

        /**
         * Asks for confirmation only when there are unsaved changes, with "No" as the default.
         * "Yes" is index 0, which equals OK_OPTION, and closes the frame; "No" or dismissing the
         * dialog keeps it open.
         */
        public void close() {
            String message;
            String[] options;
            int result = JOptionPane.OK_OPTION;

            if (_actionManager.isChanged()) {
                message = "Rulebase Map has been changed.\n\n"
                        + "Do you really want to discard all changes and dismiss Rulebase Map Window?\n";

                options = new String[2];
                options[0] = "Yes";
                options[1] = "No";


                result = JOptionPane.showOptionDialog(this, message, "Warning",
                        JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                        null, options, options[1]);
            }

            if (result == JOptionPane.OK_OPTION)
                super.close();
        }
    }


    /**
     * Repository backed by a microagent: it loads with "getRBMap" and then "getRuleBaseNames", and
     * stores with "setRBMap".
     */
    class RepositoryMicroAgent implements RuleBaseMapRepository {

        /**
         * Fetched from HawkDisplay when each instance is created.
         */
        private AgentManager _agentManager = HawkDisplay.getAgentManager();

        private MicroAgentID _repositoryMicroAgent;

        private boolean _allowStore;

        RepositoryMicroAgent(MicroAgentID repositoryMicroAgent, boolean allowStore) {
            _repositoryMicroAgent = repositoryMicroAgent;
            _allowStore = allowStore;
        }

        /**
         * Shows progress while invoking "getRBMap". Error results or exceptions dispose the
         * window, show an error and return null. On success it also fetches the rulebase names and
         * returns the parsed map, or an empty model when the data was of another type.
         */
        public RBMapUiModel loadRulebaseMap() {
            RBMapUiModel rulebaseMap = null;

            getStatusArea().writeText("Retrieving RuleBaseMap...");
            getStatusArea().startProgressBar(true);

            try {
                MethodInvocation mi = new MethodInvocation("getRBMap", null);
                MicroAgentData mad = _agentManager.invoke(_repositoryMicroAgent, mi);

                // The result may be the map XML, or a MicroAgentException carried as data. Any
                // other type leaves rulebaseMap null and later becomes an empty model.
                Object o = mad.getData();

                if (o instanceof RBMapXML) {
                    RBMapXML rbXMLs = (RBMapXML) mad.getData();
                    rulebaseMap = new RBMapUiModel(rbXMLs.getXMLReader());

                } else if (o instanceof MicroAgentException) {
                    MicroAgentException e = (MicroAgentException) o;

                    getStatusArea().stopProgressBar();
                    // Disposing here is why display() receives null and shows nothing.
                    HawkDisplay.getDisplay().getDesktopManager().closeSessionWindow(_frame);
                    _frame.dispose();
                    ShowMessageDialog smd = new ShowMessageDialog(HawkDisplay.getTopLevelFrame(),
                            "Unable to retrieve rulebase map.\n" + e.getMessage(),
                            "Error",
                            0);
                    new Thread(smd, "ShowMessageDialog").start();
                    return null;
                }
            } catch (Exception e) {

                getStatusArea().stopProgressBar();
                HawkDisplay.getDisplay().getDesktopManager().closeSessionWindow(_frame);
                _frame.dispose();
		        String msg=null;
		        String msg2=null;
                // The message names the repository component if set, otherwise the host name or
                // the microagent ID. With a null microagent ID, a fixed not-found line replaces
                // the exception text.
                if (_repositoryComp != null){
		    msg = new String("Repository - " + _repositoryComp); 
            msg2 = "No rulebase repository microagent found.";
		}
                else{ 
		    msg = new String("Agent - " + (_hawkHostNode != null ? _hawkHostNode.getName() : String.valueOf(_repositoryMicroAgent)));
            msg2 = "No rulebase microagent found.";
                }
                ShowMessageDialog smd = new ShowMessageDialog(HawkDisplay.getTopLevelFrame(),
                        "Unable to retrieve rulebase map from "+msg+".\n" +
                        (_repositoryMicroAgent == null? msg2
                        : e.getMessage()),
                        "Error",
                        0);
                new Thread(smd, "ShowMessageDialog").start();
                return null;
            }

            // get rulebase names from microagent too...

            try {
                // Best effort: any failure, including a result that is not TabularData, is
                // swallowed and the previously stored names are kept.
                getStatusArea().writeText("Retrieving rulebase names...");
                MethodInvocation mi = new MethodInvocation("getRuleBaseNames", null);
                MicroAgentData mad = _agentManager.invoke(_repositoryMicroAgent, mi);

                TabularData tabData = (TabularData) mad.getData();

                if (tabData != null) {
                    Vector ruleBases = null;

                    DataElement d[][] = tabData.getAllDataElements();

                    if (d != null && d.length > 0) {
                        ruleBases = new Vector(d.length);

                        // The first column of each row is taken as a rulebase name. An empty or
                        // null table leaves the stored names unchanged.
                        for (int i = 0; i < d.length; i++)
                            ruleBases.addElement(d[i][0].getValue());

                    }

                    if (ruleBases != null)
                        onRuleBaseNamesRetrieved(ruleBases);

                }
            } catch (Exception exc) {
            }

            getStatusArea().stopProgressBar();

            if (rulebaseMap == null)
                return new RBMapUiModel();
            else
                return rulebaseMap;
        }

        /**
         * Sends the given map with "setRBMap" and Notify false. Exceptions are ignored.
         */
        public void storeRulebaseMap(RBMapUiModel rbm) {
            try {
                MethodInvocation mi = constructMethodInvocation("setRBMap", rbm);
                _agentManager.invoke(_repositoryMicroAgent, mi);
            } catch (Exception e) {
            }
        }

    }

    class RBMapUI extends RBMap {

        /**
         * Wraps the UI model as an RBMap so constructMethodInvocation can pass it to RBMapXML.
         */
        protected RBMapUI(RBMapUiModel rbMapUiModel) {
            super(rbMapUiModel);
        }

    }

    /**
     * File-backed repository that delegates to the window's chooser methods. Storing ignores its
     * argument and saves the window's current model.
     */
    class FileRuleBaseMapRepository implements RuleBaseMapRepository {

        public RBMapUiModel loadRulebaseMap() {
            return loadRuleBaseMapFromFile();
        }

        public void storeRulebaseMap(RBMapUiModel rbm) {
            saveRuleBaseMapToFile();
        }

    }

}
