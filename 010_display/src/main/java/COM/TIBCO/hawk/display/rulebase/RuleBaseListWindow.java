/*
 * Lets a user view and edit the rulebases of one Hawk agent or repository in a Swing window, and
 * push the changes back through a RuleBaseAgentBroker. A background GetRuleBaseNames thread fills
 * the name list, and rulebase bodies are fetched only when an action needs them. Edits happen in
 * child RuleBaseEditor or SendToTreeWidget dialogs that call back into the clickedOK/clickedCancel
 * methods. A clone snapshot of the last applied state is compared with the working list to enable
 * Apply, and applyChanges turns that difference into add and unload calls. Each dialog-opening
 * action calls suspend first, and the callbacks re-enable the window through activate or reset.
 */
package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.rulebase.data.RulebaseConversion;
import COM.TIBCO.hawk.console.rulebase.HawkRuleBase;
import COM.TIBCO.hawk.display.HawkEventManager;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.RepositoryComponent;
import COM.TIBCO.hawk.display.RepositoryData;
import COM.TIBCO.hawk.display.SendToTreeWidget;
import COM.TIBCO.hawk.display.StatusProgressPanel;
import COM.TIBCO.hawk.display.ui.ExtensionFileFilter;
import COM.TIBCO.hawk.display.ui.GenericListEditor;
import COM.TIBCO.hawk.display.ui.ModalDialogParentFrame;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.util.sort.QuickSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
  *
  * Window for editing list of RuleBases
  *
  */

public class RuleBaseListWindow extends GenericListEditor
                                   implements ModalDialogParentFrame,
                                              RuleBaseEditorParent {

    /**
     * Class name passed as the source to every Log.error call here.
     */
    static final String CNAME = RuleBaseListWindow.class.getName();

    private TopLevelFrame _frame;
    private JPanel _buttonPanel;
    private String _hostName;
    private boolean _createMode = false;
    /**
     * Position in _ruleBaseNames of the entry being edited or deleted, or -1 when none;
     * clickedOKInChildEditor reads it outside create mode.
     */
    private int _editedIndex  = -1;
    /**
     * Rulebase that the open editor, save or send/delete dialog works on; the callbacks read it
     * after the dialog closes.
     */
    private HawkRuleBase _editedHrb = null;
    /**
     * _ruleBaseNames is the full sorted list shown to the user, while _ruleBases holds only the
     * rulebases fetched, created or loaded so far, so a name may have no entry in _ruleBases;
     * _originalRBVector holds clones of the last applied state.
     */
    private Vector _ruleBases,
                   _originalRBVector,
                   _ruleBaseNames;
    /**
     * Set by deleteRuleBase so that clickedOKInSendTo deletes instead of distributing; cleared by
     * performAutoDelete or a cancel.
     */
    private boolean _deleteFromMode = false;
    private StatusProgressPanel _statusArea = null;
    private MicroAgentDescriptor[] _mads = null;
    private String[] _scheduleNames = null;
    private HawkHostNode _hawkHostNode = null;
    private RepositoryComponent _repositoryComp = null;
    private Thread _getRbThread = null;
    /**
     * Static and public, so every window shares it: starts from the hawk.hawk_root system property
     * and then tracks the last directory used in a save or load dialog.
     */
    public static String _dirName = System.getProperty("hawk.hawk_root");
    private static RBListComparator comparator = new RBListComparator(0);
    /**
     * Static sorter shared by all windows; populateListElements uses it to keep the name list
     * ordered.
     */
    private static QuickSorter sorter = new QuickSorter(comparator);
    /**
     * Stays null for agents that are neither 3.1 nor 4.x, which leaves the window read-only.
     */
    private RuleBaseAgentBroker ruleBaseAgentBroker;


    /**
      * Standard Constructor
      *
      * @param hhn a HawkHostNode item
      *
      */

    public RuleBaseListWindow(HawkHostNode hhn) {
        super("Rulebase List");
        _repositoryComp = null;
        _hawkHostNode = hhn;
        initialize();
    }

    /**
      * Another Constructor (for Repository)
      *
      * @param rc a RepositoryComponent item
      *
      */

    public RuleBaseListWindow(RepositoryComponent rc) {
        super("Rulebase List");
        _repositoryComp = rc;
        // The host node comes from the repository, so _hostName and the timestamps name the
        // repository's host.
        _hawkHostNode = rc.getHawkHostNode();
        initialize();
    }

    /**
      * Overrides method to set specific ActionManagers
      */

    public void setActionManager() {
        // The initialize code casts _actionManager to RuleBaseListActionManager, so this override
        // must install that type.
        _actionManager = new RuleBaseListActionManager(this);
    }

    public void initialize() {

        _hostName = _hawkHostNode.getName();
        _createMode = false;
        _editedIndex = -1;
        _scheduleNames = new String[0];
        _ruleBases = new Vector();
        _originalRBVector = new Vector();
        _mads = null;

        // The broker must be chosen before the frame is built so that editing can be turned off
        // before the window shows.
        if(_hawkHostNode.is31Agent() || _hawkHostNode.is4XAgent()) {
            ruleBaseAgentBroker = new RuleBase31AI();
        } else {
            ruleBaseAgentBroker = null;
        }

        if(ruleBaseAgentBroker == null) {
            // Turns off editing both in the list and in the menu and toolbar actions.
            allowEditing(false);
            ((RuleBaseListActionManager)_actionManager).allowEditing(false);
        }

        // The frame is built and shown before any names arrive; _ruleBaseNames stays null until
        // populateListElements first runs.
        constructFrame();
        display();

        // Names are fetched on a separate thread so the window appears at once; a repository
        // window asks the repository, otherwise the agent is asked.
        if(_repositoryComp != null)
            _getRbThread = new Thread(new GetRuleBaseNames(this, _repositoryComp),
                                       "GetRuleBaseNames");
        else
            _getRbThread = new Thread(new GetRuleBaseNames(this, _hawkHostNode),
                                       "GetRuleBaseNames");

        _getRbThread.start();
    }

    /**
      * Returns HawkHostNode item
      *
      * @return a HawkHostNode item
      *
      */

    public HawkHostNode getHawkHostNode() {
        return _hawkHostNode;
    }


    /**
      * Returns a list of rulebasenames
      *
      * @return a Vector containing rulebase names
      *
      */

    public Vector getRuleBaseNames() {
        return _ruleBaseNames;
    }

    /**
      * Overrides method to set available Schedule Menu Items
      *
      * @return Array of Strings containing Schedule Names
      *
      */

    public String[] getScheduleNames() {
        return _scheduleNames;
    }

    public boolean isHostRepository() {
        // True when this window edits a repository's rulebases rather than an agent's.
        return (_repositoryComp != null);
    }

    public boolean hasRepository() {
        // Looks up a container registered as "Repositories" with the event manager.
        if(HawkEventManager.locateContainer("Repositories") != null)
            return true;
        else
            return false;
    }

    public void constructFrame() {

        // The repository title uses the component's toString form.
        String title =  _repositoryComp == null ?
                      "Rulebase List For Agent - " + _hostName :
                      "Rulebase List For Repository - " + _repositoryComp;

        _frame = new RBWFrame(title);
        _frame.setJMenuBar(_actionManager.getMenuBar());
        _statusArea = new StatusProgressPanel(200, 150);
        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());
        contentPane.setBackground(Color.lightGray);
        contentPane.add("Center", this);
        contentPane.add("South", _statusArea);
        _frame.getContentPane().add(contentPane);
        // Extra toolbar buttons are attached only if addExtraButtons supplied a panel before this
        // runs.
        if(_buttonPanel != null)
            _actionManager.addExtraButtons(_buttonPanel, "RulebaseListToolBar");
    }

    /**
      * Receives External ToolBar for RuleBaseEdits
      *
      * @param buttonPanel a Panel containing Toolbar
      *
      */

    public void addExtraButtons(JPanel buttonPanel) {
        // Only stores the panel; constructFrame is where it is used.
        _buttonPanel = buttonPanel;
    }

    /**
      * Displays Rulebase List Window
      */

    public void display() {
        // Fixed position and size: top-left corner, 530 by 400.
        _frame.activate(0, 0, 530, 400);
    }

    /**
      * Closes Rulebase List Window
      */

    public void close() {
        _frame.close();
    }

    /**
      * Enables Frame for Editing
      */

    protected void enableWindow() {
        _frame.setEnabled(true);
        _frame.activate();
        _frame.toFront();
    }

    /**
      * Returns Frame
      *
      * @return Frame
      *
      */

    public TopLevelFrame getFrame() {
        return _frame;
    }

    /**
      * Suspends Frame (disables editing)
      */

    public void suspend() {
        // Disables the file and close actions and the whole frame while a child dialog is open;
        // activate undoes both.
        _actionManager.disableAction("loadFromFile");
        _actionManager.disableAction("saveToFile");
        _actionManager.disableAction("close");
        _frame.setEnabled(false);
    }

    /**
      * Re-Activates Frame
      */

    public void activate() {
        _actionManager.enableAction("loadFromFile");
        _actionManager.enableAction("saveToFile");
        _actionManager.enableAction("close");
        // Re-enables the frame, brings it to the front and re-lays out the list.
        enableSelf();
    }

    protected StatusProgressPanel getStatusArea() {
        return _statusArea;
    }

    /**
      * Creates an empty ruleBase
      */

    public void create() {
        // Starts from an empty name; the author and last-modification fields both get the current
        // user, host and time stamp.
        suspend();
        _editedHrb = new HawkRuleBase("", null);
        _editedHrb.setAuthor(constructChangedStamp());
        _editedHrb.setLastModification(constructChangedStamp());
        // Create mode makes clickedOKInChildEditor append the result instead of replacing an
        // entry.
        _createMode = true;
        suspend();
        new RuleBaseEditor(_hawkHostNode, _ruleBaseNames,
                           _editedHrb, false, true, this);
    }

    /**
      * Edit ruleBase
      * @param selectedIndex position of the item to edit in list of
      *        RuleBases
      *
      */

    public void edit(int selectedIndex) {

        // Editing is refused when no broker exists for this agent version.
        if(ruleBaseAgentBroker == null)
            return;

        // Uses the rulebase already held in _ruleBases if present; otherwise fetches it from the
        // agent and adds it, and gives up if that fetch fails.
        int indx = findRuleBase((String)_ruleBaseNames.elementAt(selectedIndex));
        if(indx == -1) { // May not be the case - this is just insurance
            _editedHrb = retrieveRuleBase((String)_ruleBaseNames.elementAt(selectedIndex), true);
            if(_editedHrb == null)
                return;
        } else
          _editedHrb = (HawkRuleBase)_ruleBases.elementAt(indx);

        _editedIndex = selectedIndex;
        suspend();
        new RuleBaseEditor(_hawkHostNode, _ruleBaseNames,
                           _editedHrb, false, true, this);
    }

    /**
      * Derive (Create a New ruleBase from an Existing One)
      * @param selectedIndex position of the item to edit in list of
      *        RuleBases
      *
      */

    public void derive(int selectedIndex) {

        int indx = findRuleBase((String)_ruleBaseNames.elementAt(selectedIndex));
        if(indx == -1) { // May not be the case - this is just insurance
            _editedHrb = retrieveRuleBase((String)_ruleBaseNames.elementAt(selectedIndex), true);
            if(_editedHrb == null)
                return;
        } else
          _editedHrb = (HawkRuleBase)_ruleBases.elementAt(indx);

        // Create mode with the derive flag set to true on the editor: clickedOKInChildEditor will
        // append the result as a new entry and leave the source rulebase in place.
        _createMode = true;
        suspend();
        new RuleBaseEditor(_hawkHostNode, _ruleBaseNames,
                           _editedHrb, true, true, this);
    }

    /**
      * Delete an item from the list of RuleBases
      *
      * @param selectedIndex position of the item to edit in list of
      *        RuleBases
      *
      */

    public void delete(int selectedIndex) {

        // Out-of-range indexes, including -1 for no selection, show a warning instead of deleting.
        if((selectedIndex >= 0) && (selectedIndex < _ruleBaseNames.size())) {

            int indx = findRuleBase((String)_ruleBaseNames.elementAt(selectedIndex));
            // A rulebase already held is simply dropped from the working list; one not yet fetched
            // is fetched without being added, so only its snapshot clone exists and applyChanges
            // will unload it.
            if(indx != -1)
                _ruleBases.removeElementAt(indx);
            else if(retrieveRuleBase((String)_ruleBaseNames.elementAt(selectedIndex), false) == null)
                return;

            _editedHrb = null;  // Nullify retrieved Rulebase
            _ruleBaseNames.removeElementAt(selectedIndex);
            populateListElements(_ruleBaseNames);

        } else
          showNothingSelected();

        updateApplyStatus();
        // Keeps the selection at the same position, which now points at the next entry; after
        // deleting the last entry nothing is selected.
        if(selectedIndex < _ruleBaseNames.size())
            setSelectedIndex(selectedIndex);
    }

    /**
      * Saves a Rulebase to File
      *
      * @param saveHRB Rulebase to Save
      * @param dirName name of directory to save files in
      * @param fileName file name to use
      *
      */

    public void saveRuleBaseToFile(HawkRuleBase saveHRB, String dirName, String fileName) {

        // A null name, or a name equal to the string checked here, ends the call without saving.
        if(fileName == null || fileName.equals("nullnull"))
            return;

        if(fileName != null) {

            // The file name must be exactly the rulebase name plus ".hrb"; for a rulebase named
            // Disk, "Disk" becomes "Disk.hrb" and is accepted, while "Disk2.hrb" is refused.
            if(!fileName.endsWith(".hrb"))
                fileName = fileName + ".hrb";

            if(!fileName.equals( (saveHRB.getName() + ".hrb"))) {
                Log.error(CNAME, MsgId.MSG_ID_01,
                    "Unable to save rulebase '" + saveHRB.getName() +
                    "' to file '" + fileName + "'");
                showError("Unable to save rulebase.\nRulebase Name and File Name have to be the same.");
                return;
            }

            try {
                // Converts the console rulebase into the config Rulebase form and writes it out as
                // XML.
                Rulebase rb = RulebaseConversion.getRulebase(saveHRB);
                FileWriter fw = new FileWriter(dirName + File.separator +
                                               fileName);
                rb.toXML(fw);
                fw.close();
            } catch(Exception e) {
                showError("Unable to save RuleBase - " + fileName + "\n" + e);
                Log.error(CNAME, MsgId.MSG_ID_02,
                          "Unable to save RuleBase - " + fileName + "; Exception: " + e.toString());
            }
        }
    }

    /**
      * Save RuleBase to a File
      * @param selectedIndex position of item in Rulebase list
      *
      */

    public void saveRuleBaseToFile(int selectedIndex) {

        // Shows a warning instead of saving when there is no selection or the list is empty.
        if(selectedIndex == -1 || _ruleBaseNames.size() == 0) {
            showNothingSelected();
            return;
        }

        // Same lookup as edit: use the held rulebase or fetch and keep it.
        int indx = findRuleBase((String)_ruleBaseNames.elementAt(selectedIndex));
        if(indx == -1) { // May not be the case - this is just insurance
            _editedHrb = retrieveRuleBase((String)_ruleBaseNames.elementAt(selectedIndex), true);
            if(_editedHrb == null)
                return;
        } else
          _editedHrb = (HawkRuleBase)_ruleBases.elementAt(indx);

        ExtensionFileFilter eff =
          new ExtensionFileFilter (new String[]{"hrb"}, "TIBCO Hawk Rulebase File");
        JFileChooser fc = new JFileChooser();
        fc.setDialogType(JFileChooser.SAVE_DIALOG);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setBackground(Color.lightGray);
        // Suggests the one file name that the save step will accept.
        fc.setSelectedFile(new File(_editedHrb.getName() + ".hrb"));

        if(_dirName != null)
            fc.setCurrentDirectory(new File(_dirName));

        fc.addChoosableFileFilter(eff);
        fc.setFileFilter(eff);
        int retVal = fc.showSaveDialog(_frame);

        if(retVal == JFileChooser.APPROVE_OPTION) {

            File f = fc.getSelectedFile();
            if(f == null || f.getName().equals("nullnull"))
                return;

            // Remembers the chosen directory in the shared _dirName for later dialogs.
            _dirName = fc.getCurrentDirectory().getAbsolutePath();
            String fileName = fc.getSelectedFile().getName();
            saveRuleBaseToFile(_editedHrb, _dirName, fileName);
        }
    }

    /**
      * Loads Rulebase from file
      * @param fileName name of file to load
      *
      * @return HawkRuleBase item
      */

    public HawkRuleBase loadRuleBaseFromFile(String fileName) {

        HawkRuleBase hrb = null;
        Exception loadException = null;

        // Reading and conversion failures are both caught here and reported in one dialog with the
        // exception message.
        try {
            FileReader fis = new FileReader(fileName);
            Rulebase rb = new Rulebase(fis);
            hrb = RulebaseConversion.getHawkRuleBase(rb);
        } catch(Exception e) {
            loadException = e;
        }

        if(loadException != null) {
            Object message[] = new Object[4];
            message[0] = "Unable to load rulebase: ";
            message[1] = "   " + fileName;
            message[2] = "\n";
            message[3] = loadException.getMessage();
            JOptionPane.showMessageDialog(_frame, message);
            return null;
        }

        if(hrb == null) {
            Object message[] = new Object[2];
            message[0] = "Unable to load rulebase: ";
            message[1] = "   " + fileName;
            JOptionPane.showMessageDialog(_frame, message);
            return null;
        }

        File file = new File(fileName);
        // Rejects a file whose name is not the rulebase name plus ".hrb", matching the rule used
        // when saving.
        if(!file.getName().equals(hrb.getName() + ".hrb")) {
            Object message[] = new Object[2];
            message[0] = "Rulebase " + hrb.getName() +
                         " is not consistent with filename: ";
            message[1] = "  " + fileName;
            JOptionPane.showMessageDialog(_frame, message);
            return null;
        }

        // Position in _ruleBases, which can differ from the name's position in the displayed list.
        int matchIndex = findRuleBase(hrb.getName());

        // A name already shown asks to overwrite; with the OK_CANCEL_OPTION dialog, YES_OPTION has
        // the same value as OK_OPTION. The loaded rulebase replaces the held copy, or is added if
        // only the name was listed.
        for(int i = 0; i < _ruleBaseNames.size(); i++) {
            String hrbName = (String)_ruleBaseNames.elementAt(i);
            if(hrbName.equals(hrb.getName())) { // Found !!
                int result = JOptionPane.showConfirmDialog(_frame,
                             "Rulebase " + hrb.getName() + " already in list. Overwrite ?",
                             "Load From File - Confirmation Dialog",
                             JOptionPane.OK_CANCEL_OPTION);
                if(result == JOptionPane.YES_OPTION) {
                    if(matchIndex == -1)
                        _ruleBases.addElement(hrb);
                    else
                        _ruleBases.setElementAt(hrb, matchIndex);
                    setSelectedValue(hrbName, true);
                }
                // Returns the loaded rulebase even when the user declines the overwrite.
                return hrb;
            }
        }

        // A new name is added to both lists and the list is re-sorted before selecting it.
        if(matchIndex == -1) { // Not found in list
            _ruleBaseNames.addElement(hrb.getName());
            _ruleBases.addElement(hrb);
            populateListElements(_ruleBaseNames);
            setSelectedValue(hrb.getName(), true);
        } else {
            int result = JOptionPane.showConfirmDialog(_frame,
                        "Rulebase " + hrb.getName() + " already in list. Overwrite ?",
                        "Load From File - Confirmation Dialog",
                        JOptionPane.OK_CANCEL_OPTION);
            if(result == JOptionPane.YES_OPTION) {
                HawkRuleBase h = (HawkRuleBase)_ruleBases.elementAt(matchIndex);
                _ruleBases.setElementAt(hrb, matchIndex);
                setSelectedIndex(matchIndex - 1);
            }
        }
        return hrb;
    }

    /**
      * Opens FileDialog and loads RuleBase from File
      */

    public void loadRuleBaseFromFile() {

        ExtensionFileFilter eff =
          new ExtensionFileFilter (new String[]{"hrb"}, "TIBCO Hawk RuleBase File");
        JFileChooser fc = new JFileChooser();
        fc.setDialogType(JFileChooser.OPEN_DIALOG);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setBackground(Color.lightGray);

        if(_dirName != null)
            fc.setCurrentDirectory(new File(_dirName));

        fc.addChoosableFileFilter(eff);
        fc.setFileFilter(eff);
        int retVal = fc.showOpenDialog(_frame);

        if(retVal == JFileChooser.APPROVE_OPTION) {

            File f = fc.getSelectedFile();
            if(f == null || f.getName().equals("nullnull") || !f.exists()) {
                showError("Unable to load rulebase from file.");
                return;
            }

            String fileName = fc.getSelectedFile().getName();
            _dirName = fc.getCurrentDirectory().getAbsolutePath();
            // Builds the full path from the remembered directory and the chosen file name.
            loadRuleBaseFromFile(_dirName + File.separator +fileName);
        }
        // The list is refreshed and the apply status recomputed even when the dialog was
        // cancelled.
        populateListElements(_ruleBaseNames);
        updateApplyStatus();
    }

    public void clickedOKInChildEditor(HawkRuleBase hrb) {

        // An author is stamped only when the rulebase opened in the editor had none; the
        // last-modification stamp is refreshed on every OK.
        if(_editedHrb.getAuthor() == null ||
           _editedHrb.getAuthor().trim().length() == 0)
            hrb.setAuthor(constructChangedStamp());

        hrb.setLastModification(constructChangedStamp());

        // New and derived rulebases are appended to both lists; an edit replaces the entry named
        // at _editedIndex in both.
        if(_createMode) {
            _ruleBases.addElement(hrb);
            _ruleBaseNames.addElement(hrb.getName());
            _editedIndex = _ruleBaseNames.size() - 1; // Added to end of list
            _createMode = false;
        } else {
            // Finds the held copy by the old name, so a rename in the editor still replaces the
            // right rulebase.
            int editingIndex = findRuleBase((String)_ruleBaseNames.elementAt(_editedIndex));
            _ruleBases.setElementAt(hrb, editingIndex);
            _ruleBaseNames.setElementAt(hrb.getName(), _editedIndex);
        }
        // Re-sorting can move the entry, so the new rulebase is re-selected by name rather than by
        // index.
        populateListElements(_ruleBaseNames);
        _editedIndex = -1;
        updateApplyStatus();
        reset();
        setSelectedValue(hrb.getName(), true);
    }

    public void clickedCancelInChildEditor() {
        // Drops create mode and the edited index and re-enables the window; the lists are
        // untouched.
        reset();
    }

    /**
      * Snapshots the current rulebases as the applied state
      */

    protected void createClone() {
        // A clone that throws is skipped after its stack trace is printed, leaving the snapshot
        // shorter than the working list, so anyThingChanged reports a change.
        _originalRBVector = new Vector(_ruleBases.size());
        for(int i = 0; i < _ruleBases.size(); i++) {
            HawkRuleBase hrb = (HawkRuleBase)_ruleBases.elementAt(i);
             try {
                HawkRuleBase h = (HawkRuleBase)hrb.clone();
                  _originalRBVector.addElement(h);
            } catch(Exception e) {  e.printStackTrace(); }
        }
    }

    /**
      * Applies Changes to Agent
      */

    public void applyChanges() {

        boolean successFlag = true;

        // An empty list asks for confirmation first, since applying it unloads every rulebase.
        if(!continueEventIfEmpty())
            return;

        _statusArea.writeText("Applying changes to " + _hostName + "...");
        _statusArea.startProgressBar();

        boolean matchFound;

        // With no snapshot, every working rulebase is added; with no working rulebases, every
        // snapshot entry is unloaded.
        if(_originalRBVector.size() == 0) { // Any previous RuleBases
            for(int i = 0; i < _ruleBases.size(); i++) {
                HawkRuleBase hrb = (HawkRuleBase)_ruleBases.elementAt(i);
                successFlag &= addRuleBase(hrb);
            }
        } else if(_ruleBases.size() == 0) { // Any current RuleBases
          for(int i = 0; i < _originalRBVector.size(); i++) {
              HawkRuleBase hrb = (HawkRuleBase)_originalRBVector.elementAt(i);
              successFlag &= unloadRuleBase(hrb);
          }
        } else {

      // Sort Rulebases assuming we need to load/unload various rulebases

            Vector oldRBs = (Vector)_originalRBVector.clone();

            // Otherwise the lists are matched by name. For example, with a snapshot of A and B and
            // a working list of a changed A and a new C, the changed A and C are added and B is
            // unloaded; an unchanged A makes no call.
            for(int i = 0; i < _ruleBases.size(); i++) {

                matchFound = false;
                HawkRuleBase newHrb = (HawkRuleBase)_ruleBases.elementAt(i);

                int j = 0;
                while(j < oldRBs.size()) {
                    HawkRuleBase oldHrb = (HawkRuleBase)oldRBs.elementAt(j);
                    if(oldHrb.getName().equals(newHrb.getName())) {
                        // A changed rulebase is sent again with addRuleBase rather than
                        // updateRuleBase.
                        if(!oldHrb.equals(newHrb))
                            successFlag &= addRuleBase(newHrb);
                        // Removing the matched entry leaves in oldRBs only the
                        // rulebases that no longer exist, and the loop at 679 unloads exactly
                        // those.
                        oldRBs.removeElementAt(j); // So that we don't check it again
                        matchFound = true;
                        break;
                    }
                    j++;
                }

                if(!matchFound) // If a match is not found loadRbf
                    successFlag &= addRuleBase(newHrb);
            }

            for(int k = 0; k < oldRBs.size(); k++) {
                HawkRuleBase hrb = (HawkRuleBase)oldRBs.elementAt(k);
                successFlag &= unloadRuleBase(hrb);
            }
        }

        // successFlag stays true only when every add and unload succeeded; otherwise the
        // snapshot is kept so the changes can be applied again.
        if(successFlag)
            createClone();

        // The progress bar stops and the apply status is recomputed whether or not every call
        // succeeded.
        _statusArea.stopProgressBar();
        updateApplyStatus();
    }

    public void populateListElements(Vector v) {

        // The passed vector is copied into an array and _ruleBaseNames is reassigned to whatever
        // vector sortAsVector returns, so a caller's own reference may no longer be the displayed
        // list.
        _ruleBaseNames = v;
        String a[] = new String[_ruleBaseNames.size()];
        _ruleBaseNames.copyInto(a);
        _ruleBaseNames = sorter.sortAsVector(a);

        // The list widget is repopulated only when the sorter returns a vector.
        if(_ruleBaseNames != null)
            super.populateListElements(_ruleBaseNames);
    }

    /**
     * Linear search by name in _ruleBases that returns the first match; -1 when the list is empty
     * or has no match.
     */
    protected int findRuleBase(String rbName) {

        if(_ruleBases == null || _ruleBases.size() == 0)
            return -1;

        for(int i = 0; i < _ruleBases.size(); i++) {
            HawkRuleBase h = (HawkRuleBase)_ruleBases.elementAt(i);
            if(rbName.equals(h.getName()))
                return i;
        }
        return -1;
    }

    /**
     * A call fails in two ways: the broker throws, or it returns data holding a
     * MicroAgentException. Each is logged, shown and returns false; a null result counts as
     * success.
     */
    protected boolean addRuleBase(HawkRuleBase hrb) {

        MicroAgentData mad = null;

        try {
            mad = ruleBaseAgentBroker.addRuleBase(_hawkHostNode, _repositoryComp, hrb);
        } catch(Exception e) {
            Log.error(CNAME, MsgId.MSG_ID_03,
                "Unable to add rulebase '" + hrb.getName() + "'; Exception: " + e);
            showError("Unable to add rulebase '" + hrb.getName() +
                      "'\nException: " + e);
            return false;
        }

        if(mad != null) {
            Object maData = mad.getData();
            if(maData instanceof MicroAgentException) {
                Log.error(CNAME, MsgId.MSG_ID_04,
                "Unable to add rulebase '" +
                hrb.getName() + "'; Exception: " + ((MicroAgentException)maData).getMessage());
            showError(
                      "Unable to add rulebase... " + hrb.getName() +
                      "\n" + ((MicroAgentException)maData).getMessage());
            return false;
            }
        }
        return true;
    }

    /**
     * Same two failure paths as addRuleBase, through the broker's update call.
     */
    protected boolean updateRuleBase(HawkRuleBase hrb) {

        MicroAgentData mad = null;

        try {
            mad = ruleBaseAgentBroker.updateRuleBase(_hawkHostNode, _repositoryComp, hrb);
        } catch(Exception e) {
            Log.error(CNAME, MsgId.MSG_ID_05,
                "Unable to update rulebase '" + hrb.getName() + "'; Exception: " + e);
            showError("Unable to update rulebase '" + hrb.getName() +
                      "'\nException: " + e);
            return false;
        }

        if(mad != null) {
            Object maData = mad.getData();
            if(maData instanceof MicroAgentException) {
                Log.error(CNAME, MsgId.MSG_ID_06,
                "Unable to update rulebase '" +
                hrb.getName() + "'; Exception: " + ((MicroAgentException)maData).getMessage());
                showError("Unable to update rulebase '" + hrb.getName() +
                          "'\nException: " + ((MicroAgentException)maData).getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Same two failure paths as addRuleBase, through the broker's delete call.
     */
    protected boolean unloadRuleBase(HawkRuleBase hrb) {

        MicroAgentData mad = null;

        try {
            mad = ruleBaseAgentBroker.deleteRuleBase(_hawkHostNode, _repositoryComp, hrb);
        } catch(Exception e) {
            Log.error(CNAME, MsgId.MSG_ID_07,
                "Unable to unload rulebase '" + hrb.getName() + "'; Exception: " + e);
            showError("Unable to unload rulebase... " + hrb.getName() +
                      "\n" + e);
            return false;
        }

        if(mad != null) {
            Object maData = mad.getData();
            if(maData instanceof MicroAgentException) {
                Log.error(CNAME, MsgId.MSG_ID_08,
                "Unable to unload rulebase '" +
                hrb.getName() + "'; Exception: " + ((MicroAgentException)maData).getMessage());
                showError("Unable to unload rulebase... " + hrb.getName() +
                          "\n" + ((MicroAgentException)maData).getMessage());
                return false;
            }
        }
        return true;
    }

    /**
      * Send ruleBase
      * @param selectedIndex position of item in Rulebase list
      *
      */

    protected void sendRuleBase(int selectedIndex) {

        // Shows a warning instead of sending when there is no selection or the list is empty.
        if(selectedIndex == -1 || _ruleBaseNames.size() == 0) {
            showNothingSelected();
            return;
        }

        // Resolves the rulebase to send the same way edit does, then hands control to the target
        // picker, which calls clickedOKInSendTo or clickedCancelInSendTo.
        int indx = findRuleBase((String)_ruleBaseNames.elementAt(selectedIndex));
        if(indx == -1) { // May not be the case - this is just insurance
            _editedHrb = retrieveRuleBase((String)_ruleBaseNames.elementAt(selectedIndex), true);
            if(_editedHrb == null)
                return;
        } else
          _editedHrb = (HawkRuleBase)_ruleBases.elementAt(indx);

        suspend();
        new SendToTreeWidget ("Distribute Rulebase To ...", this);
    }

    /**
      * Delete RuleBase from viable Agent based on Rulebase name
      * @param selectedIndex position of item in Rulebase list
      *
      */

    protected void deleteRuleBase(int selectedIndex) {

        if(selectedIndex == -1 || _ruleBaseNames.size() == 0) {
            showNothingSelected();
            return;
        }

        // Same lookup as sendRuleBase; setting _deleteFromMode makes the same picker perform a
        // delete.
        int indx = findRuleBase((String)_ruleBaseNames.elementAt(selectedIndex));
        if(indx == -1) { // May not be the case - this is just insurance
            _editedHrb = retrieveRuleBase((String)_ruleBaseNames.elementAt(selectedIndex), true);
            if(_editedHrb == null)
                return;
        } else
          _editedHrb = (HawkRuleBase)_ruleBases.elementAt(indx);

        _editedIndex = selectedIndex;
        _deleteFromMode = true;
        suspend();
        new SendToTreeWidget ("Delete Rulebase From ...", this);
    }

    /**
      * Called from SendToTreeWidget
      *
      * @param hostList list of hosts and/or repositories
      * @param containerName name of container(s)
      *
      */

    public void clickedOKInSendTo(Vector hostList,
                                  String containerName) {

        // _editedIndex is cleared before either branch runs; the delete branch returns early.
        _editedIndex = -1;

        if(_deleteFromMode) {
            performAutoDelete(hostList, containerName);
            return;
        }

        // Without a container, the rulebase is added to the chosen targets with no question asked.
        int userWantsTo = JOptionPane.OK_OPTION;
        if(containerName != null) {
            Object[] message = new Object[1];
            message[0] = "Distribute rulebase\n" + _editedHrb.getName() +
                         " to all hosts\n" + "in container(s) " + containerName +
                         " or only\n" + "Update those nodes that already have it ?";
            // showOptionDialog returns the index of the chosen button: 0 for All Nodes, which
            // equals OK_OPTION, 1 for Update, which equals NO_OPTION, and 2 for Cancel, which
            // equals CANCEL_OPTION; closing the dialog gives CLOSED_OPTION. Update is the default
            // button.
            String[] options = {"All Nodes", "Update", "Cancel"};
            int result = JOptionPane.showOptionDialog(_frame,
                                           message,
                                           "Warning",
                                           JOptionPane.DEFAULT_OPTION,
                                           JOptionPane.WARNING_MESSAGE,
                                           null,
                                           options,
                                           options[1]);
            if((result == JOptionPane.OK_OPTION) ||
               (result == JOptionPane.NO_OPTION))
                userWantsTo = result;
            else if(result == JOptionPane.CANCEL_OPTION ||
                    result == JOptionPane.CLOSED_OPTION) {
                activate();
                return;
            }
        }

        // All Nodes maps to addRuleBase and Update to updateRuleBase.
        if(userWantsTo == JOptionPane.OK_OPTION)
            splitAndSendRequest(hostList, "addRuleBase");
        else if(userWantsTo == JOptionPane.NO_OPTION)
            splitAndSendRequest(hostList, "updateRuleBase");

        activate();
    }

    /**
      * Called from SendToTreeWidget to perform a delete
      *
      * @param hList list of hosts and/or repositories
      * @param containerName name of container(s)
      *
      */

    protected void performAutoDelete(Vector hList,
                                     String containerName) {

        // The mode flag is cleared first so that the next OK from the picker distributes again.
        _deleteFromMode = false;

        int result = JOptionPane.CANCEL_OPTION;
        // Only a container selection asks for confirmation; explicitly picked targets are deleted
        // at once.
        if(containerName != null) {
            result = JOptionPane.showConfirmDialog(_frame,
                    "Delete RuleBase\n" + _editedHrb.getName() +
                    " from all hosts\n" + "in container " + containerName + " ?",
                    "Delete Rulebase Confirmation Dialog",
                    JOptionPane.OK_CANCEL_OPTION);
            if(result != JOptionPane.OK_OPTION) {
                activate();
                return;
            }
        }
        splitAndSendRequest(hList, "deleteRuleBase");
        activate();
    }

    /**
      * Called from SendToTreeWidget to split work between Repository and Host
      *
      * @param targets list of hosts and/or repositories
      * @param methodName name of method to invoke
      *
      */

    protected void splitAndSendRequest(Vector targets, String methodName) {

        // Targets are split so that each sendRequest gets a single repository-or-host flag.
        Vector repoComps = new Vector(targets.size());
        Vector hostComps = new Vector(targets.size());

        // With several targets, repositories and host nodes go into separate batches, and objects
        // of any other type are dropped.
        if(targets.size() > 1) {
            for(int i = 0; i < targets.size(); i++) {
                Object o = targets.elementAt(i);
                if((o instanceof RepositoryData) ||
                   (o instanceof RepositoryComponent))
                    repoComps.addElement(o);
                else if(o instanceof HawkHostNode)
                    hostComps.addElement(o);
            }
        } else {
        // A single target is sent as is, flagged as a repository when it is RepositoryData or
        // RepositoryComponent; the two batch vectors then stay empty and the later sends are
        // skipped. At least one target is expected here.
        boolean reqFlag = false;
        Object o = targets.elementAt(0);

        if((o instanceof RepositoryData) ||
           (o instanceof RepositoryComponent) )
               reqFlag = true;

            sendRequest(targets, methodName, reqFlag);
            }

            if(repoComps.size() > 0)
               sendRequest(repoComps, methodName, true);

            if(hostComps.size() > 0)
            sendRequest(hostComps, methodName, false);

    }

    /**
      * Called from SendToTreeWidget to perform work
      *
      * @param targets list of hosts and/or repositories
      * @param methName name of method to invoke
      * @param isReqToRepository flag phrasing request to Repository
      *
      */

    protected void sendRequest(Vector targets,
                               String methName,
                               boolean isReqToRepository) {

        // Checked before the send thread starts, against this window's own host or repository.
        boolean onList = areWeOnList(targets);

        try {
            SendRuleBase srb = new SendRuleBase(_frame,
                                                targets,
                                                methName,
                                                _editedHrb.getName(),
                                                _editedHrb,
                                                isReqToRepository);
            // The send itself runs on its own thread, so this method returns before the targets
            // answer.
            new Thread(srb, "SendRuleBase").start();

      // What if we are currently on list ?

            if(methName.equals("deleteRuleBase") && onList) {
               _ruleBases.removeElement(_editedHrb);
               _ruleBaseNames.removeElement(_editedHrb.getName());
               populateListElements(_ruleBaseNames);
               // Walks the snapshot backwards so that removing an entry does not shift the ones
               // still to be checked.
               for(int i = _originalRBVector.size() - 1; i >= 0; i--)
                   if(((HawkRuleBase)_originalRBVector.elementAt(i)).getName().equals(_editedHrb.getName()))
                       _originalRBVector.removeElementAt(i);
           }
        } catch(MicroAgentException ioe) {
          Log.error(CNAME, MsgId.MSG_ID_09,
                    "Unable to send rulebase; Exception: " + ioe.toString());
            showError("Unable to send rulebase... \n\n" +
                      "Exception: " + ioe.toString());
        }
    }

    protected boolean areWeOnList(Vector hostList) {

        int size = hostList.size();

        for(int i = 0; i < size; i++) {
            Object o = hostList.elementAt(i);

            // A host node matches only an agent window with the same host name; RepositoryData
            // matches a repository window on the same host whose toString equals its name; a
            // RepositoryComponent matches by equals.
            if(o instanceof HawkHostNode) {
                HawkHostNode hhn = (HawkHostNode)o;
                if(_hostName.equals(hhn.getName()) &&
                   _repositoryComp == null)
                       return true;
                } else if(o instanceof RepositoryData) {
                   RepositoryData rd = (RepositoryData)o;
                    if(_repositoryComp != null &&
                     rd.getHawkHostNode().getName().equals(_hostName) &&
                     rd.getName().equals(_repositoryComp.toString()))
                            return true;
                  } else if(o instanceof RepositoryComponent) {
                     RepositoryComponent rcomp = (RepositoryComponent)o;
                    if(_repositoryComp != null &&
                     _repositoryComp.equals(rcomp))
                       return true;
                  }

        }

        return false;
    }

    /**
      * Called if Send Cancelled
      */

    public void clickedCancelInSendTo() {
        // Clears both the edited index and delete mode so that the next send starts fresh.
        _editedIndex = -1;
        _deleteFromMode = false;
        activate();
    }

    /**
     * Reports a change when the sizes differ, or when any snapshot rulebase is missing from the
     * working list or no longer equals its namesake there; null snapshot entries are skipped.
     */
    protected boolean anyThingChanged() {

        if((_originalRBVector == null) ||
           (_ruleBases == null))
            return false;

        if(_originalRBVector.size() != _ruleBases.size())
            return true;

        int size = _originalRBVector.size();

        for(int i = 0; i < size; i++) {
            HawkRuleBase h = (HawkRuleBase)_originalRBVector.elementAt(i);
            if(h != null) {
                int matchIndex = findRuleBase(h.getName());
                if(matchIndex == -1)
                    return true;
                HawkRuleBase hrb = (HawkRuleBase)_ruleBases.elementAt(matchIndex);
                if(!h.equals(hrb))
                    return true;
            }
        }
        return false;
    }

    /**
      * Check if Rulebase List is empty
      *
      * @return true if Processing should continue, false otherwise
      *
      */

    public boolean continueEventIfEmpty() {

        // A non-empty name list continues at once; otherwise the user must confirm.
        if(_ruleBaseNames.size() > 0)
            return true;

        String message = "Rulebase list is empty. This command will remove all the\n" +
                         "existing entries.\n\n" + "Do you want to continue?";

        String[] options = {"Yes", "No"};
        int result = JOptionPane.showOptionDialog(_frame,
                                           message,
                                           "Warning",
                                           JOptionPane.DEFAULT_OPTION,
                                           JOptionPane.WARNING_MESSAGE,
                                           null,
                                           options,
                                           options[0]);

        // The Yes button is index 0, the same value as OK_OPTION; No or closing the dialog returns
        // false.
        if(result == JOptionPane.OK_OPTION)
            return true;
        return false;
    }

    protected synchronized void updateApplyStatus() {
        // Enables Apply only when the working list differs from the last applied snapshot.
        if(anyThingChanged())
            _actionManager.updateApplyStatus(true);
        else
            _actionManager.updateApplyStatus(false);
    }

    public void onClose() {
         // Stops the name retrieval if it is still running; the callbacks clear _getRbThread once
         // they run.
         if(_getRbThread != null)
          _getRbThread.stop(); // Safety - just in case
        // Goes through RBWFrame.close, which may ask before discarding changes.
        _frame.close();
    }

    public void enableSelf() {
        enableWindow();
        rePaintList();
    }

    public void rePaintList() {
        _frame.doLayout();
        _frame.repaint();
    }

    /**
     * Common end of every editor dialog: clears create mode and the edited index, refreshes Apply
     * and re-enables the window.
     */
    private void reset() {
        _createMode = false;
        _editedIndex  = -1;
        updateApplyStatus();
        activate();
    }

    /**
      * Updates state of toolbar button based on item selection
      *
      * @param b selection flag to enable/disable actions
      *
      */

    public void updateButtonState (boolean b) {
        // Leaves the actions alone while _actionManager is null, but always forwards the state to
        // the superclass.
        if(_actionManager != null) {
            if(b)
                _actionManager.enableEditing();
            else
                _actionManager.disableEditing();
        }
        super.updateButtonState(b);
    }

    /**
      * Called when we invoke an action that requires item selection
      */

    public void showNothingSelected() {
        showWarning("Please select an item from the list !");
    }

    private void showWarning(String msg) {
        _frame.showWarningDialog(msg);
    }

    private void showError(String msg) {
        _frame.showErrorDialog(msg);
    }

    /**
      * Returns array of MicroAgentDescriptors
      *
      * @return array of MicroAgentDescriptors
      *
      */

    public MicroAgentDescriptor[] getMicroAgentDescriptor() {
        return _mads;
    }


    public void onDescriptorRetrieved(MicroAgentDescriptor[] mads) {

        // A null array is reported as a timeout and leaves the window, _mads and _getRbThread as
        // they were.
        if(mads == null) {
             showError("Unable to retrieve descriptors from " + _hostName + ".\n" +
            "Request timeout out.");
             return;
        }

        _mads = mads;
        reset();

        _getRbThread = null;
    }

    public void onRuleBaseNamesRetrieved(Vector ruleBaseNames,
                                         String[] schNames) {

        // A null name list closes the window; since no rulebases are held yet, anyThingChanged
        // compares two empty lists and the close goes through without a prompt.
        if(ruleBaseNames == null) {
            _frame.close();
            return;
        }

        // Each schedule name yields two entries, the name and the name prefixed with "!"; for
        // example {"A","B"} becomes {"A","!A","B","!B"}.
        if(schNames != null) {
            _scheduleNames = new String[schNames.length*2];
            int j = 0;
            for(int i = 0; i < schNames.length; i++) {
                String s = schNames[i];
                _scheduleNames[j++] = s;
                _scheduleNames[j++] = new String("!" + s);
            }
        }

        _getRbThread = null;
        populateListElements(ruleBaseNames);

        // The list is still filled so that names can be viewed, but the user is told that editing
        // is unavailable.
        if(ruleBaseAgentBroker == null)
            showError("Editing rulebases is only supported for 3.1 or higher agents in this release.");
    }

    /**
     * Frame whose close asks for confirmation whenever the working list differs from the last
     * applied snapshot.
     */
    class RBWFrame extends TopLevelFrame {

        RBWFrame(String title) {
            super(title);
        }

        public void close() {
            int result = JOptionPane.OK_OPTION;

            if(anyThingChanged()) {
            Object[] message = new Object[1];
            message[0] = "One or more Rulebases have been changed.\n\n" +
             "Do you really want to discard all changes and dismiss Rulebase List Window?\n";
            String[] options = {"Yes", "No"};
            // The buttons are Yes at index 0 and No at index 1, with No as the default, so only
            // Yes, whose value equals OK_OPTION, lets the frame close.
            result = JOptionPane.showOptionDialog(_frame,
                                               message,
                                               "Warning",
                                               JOptionPane.DEFAULT_OPTION,
                                               JOptionPane.WARNING_MESSAGE,
                                               null,
                                               options,
                                               options[1]);
            }

            if(result == JOptionPane.OK_OPTION)
                super.close();
        }
    }

    /**
      * Retrieves RuleBase from Agent and adds it to current list
      *
      *
      * @return retrieved HawkRuleBase object
      *
      */

    public HawkRuleBase retrieveRuleBase(String rbName, boolean addToRBs) {

        // Shows the request in the status area and re-enables the window while the blocking fetch
        // runs.
        getStatusArea().writeText("Retrieving Rulebase - " + rbName);
        getStatusArea().startProgressBar();
        updateButtonState();
        activate();

        HawkRuleBase retrievedHrb = null;
        try {
            retrievedHrb = ruleBaseAgentBroker.retrieveRuleBase(_hawkHostNode, _repositoryComp, rbName);
            // A null result returns null, and the finally block still stops the progress bar and
            // resets.
            if(retrievedHrb == null)
                return null;

            // Callers that only need the snapshot, such as delete, pass false so the rulebase is
            // not added to the working list.
            if(addToRBs)
                _ruleBases.addElement(retrievedHrb);

            // The clone joins the snapshot so that a freshly fetched rulebase does not count as a
            // change; a failed clone is ignored.
            try {
                HawkRuleBase h = (HawkRuleBase)retrievedHrb.clone();
                  _originalRBVector.addElement(h);
            } catch(Exception e) { }

        } catch(Exception exc) {

            // The error names the repository when the window has one, otherwise the agent host.
            String msg = null;
            if(_repositoryComp != null)
                msg = new String("Repository - " + _repositoryComp);
            else
                msg = new String("Agent - " + _hawkHostNode.getName());

        Log.error(CNAME, MsgId.MSG_ID_10,
              "Unable to retrieve rulebase '" +
              rbName + "' from " + msg + "; Exception: " + exc.toString());
        showError("Unable to retrieve rulebase - " + rbName + " from\n" +
                  msg + ".\n" + exc.toString());
                  return null;
        } finally {
        // Runs on every path, including early returns and errors, so the progress bar always stops
        // and the window is re-enabled.
        getStatusArea().stopProgressBar();
            reset();
        }
        return retrievedHrb;
    }

    public String constructChangedStamp() {
        // Combines the local user name, the host name, the host IP in parentheses, and the current
        // time as hour:minute, day name, month, day and year.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm EE, MMM d, yyyy");
        String nowDateTime = formatter.format(new Date());
        String userName = System.getProperty("user.name");
        return userName + " on host " + _hawkHostNode.getName() +
                       "(" + _hawkHostNode.getHostIP() + ") at " + nowDateTime;
    }
}
