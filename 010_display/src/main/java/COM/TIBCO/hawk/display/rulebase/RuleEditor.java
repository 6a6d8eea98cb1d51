package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.console.rulebase.HawkRule;
import COM.TIBCO.hawk.console.rulebase.HawkRuleBase;
import COM.TIBCO.hawk.console.rulebase.HawkTest;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.ui.GenericListEditor;
import COM.TIBCO.hawk.display.ui.ModalDialogParentFrame;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A UI for editing rules.
 * It displays a list of tests of a rule and provides operations
 * such as add, edit , delete, derive, etc.
 *
 */
public class RuleEditor extends GenericListEditor implements RuleBaseEditorChild, ModalDialogParentFrame

{


    static final String CNAME = RuleEditor.class.getName();

    private JTextField _dataSourceTextField;
    private String _dataSourceText;

    /**
     * pointer to the rulebase editor frame
     */
    private RuleBaseEditorFrame _ruleBaseEditorFrame;

    /**
     * pointer to the rule base editor
     */
    private RuleBaseEditor _ruleBaseEditor;

    private Vector _rules;
    private HawkRule _hawkRule;
    private HawkRule _clonedRule;

    /**
     * schedule names
     */
    private String[] _scheduleNames;

    /**
     * the tests of the rule
     */
    private Vector _tests;

    /**
     * rule base whose rules are being edited
     */
    private HawkRuleBase _ruleBase;

    /**
     * current test being edited
     */
    private HawkTest _editedTest;
    /**
     * current index of test being edited
     */
    private int _editedIndex;

    /**
     * set to true when we create a new test
     */
    private boolean _createMode;

    /**
     * set to true when we create a new rule
     * and are in the rule base editor ruleMode
     */
    private boolean _modeInParent;

    /**
     * data source for the rule
     */
    private RuleDataSource _ruleDataSource;

    /**
     * constructor
     */
    public RuleEditor(HawkRuleBase ruleBase, HawkRule rule,
            boolean mode, RuleBaseEditor parentEditor) {
        super("Tests", null);
        _ruleBaseEditor = parentEditor;
        _ruleBaseEditorFrame = parentEditor.getRuleBaseEditorFrame();
        _ruleBase = ruleBase;
        _rules = _ruleBase.getRules(); // this is a vector of rules
        _editedTest = null;
        _editedIndex = -1;
        _createMode = false;
        _modeInParent = mode;
        _scheduleNames = parentEditor.getScheduleNames();
        _hawkRule = rule; // this points to the original rule itself
        _ruleDataSource = null;
        MethodSubscription ms = rule.getMethodSubscription();

        if (ms == null)
        {
            _clonedRule = new HawkRule(rule.getName(), rule.getTests(), ms);
        } else {
            try {
                _clonedRule = (HawkRule) _hawkRule.clone();
            } // we may be overriding this later in fixDuplicateRuleNames
            catch (Exception e) {
                Log.error(CNAME, MsgId.MSG_ID_01, "Unable to clone rulebase for -  " +
                        _hawkRule.getName() +
                        "; Exception - " + e.toString());
            }

            // If the microagent cannot be found the constructor returns early, so the data source
            // stays null and the dialog is not shown; later actions then report that a data source
            // is needed.
            MicroAgentID maid = getMicroAgentID(_clonedRule);
            if (maid == null) {
                displayError("Unable to find MicroAgent Descriptor for -  " +
                        _clonedRule.getMicroAgentName() +
                        "\n" + "Cannot edit this rule !");
                return;
            }

            _ruleDataSource = new RuleDataSource(_ruleBaseEditorFrame.
                    getHawkHostNode(),
                    maid,
                    ms.getMethodName(),
                    _ruleBase, _clonedRule);
        }

        if (_ruleDataSource == null) {
            _dataSourceText = "";
        }
        else {
            _dataSourceText = _ruleDataSource.getMicroAgentName() + ":" +
                    ms.toString();
        }


        // _tests is the cloned rule's own vector, so adding to or replacing entries in the list
        // changes the copy directly.
        _tests = _clonedRule.getTests();
        populateListElements(_tests);

        JPanel outerPanel = new JPanel();
        outerPanel.setLayout(new BorderLayout());
        outerPanel.setBorder(DisplayDefines.emptyBorder5);
        outerPanel.setPreferredSize(new Dimension(525, 300));
        outerPanel.setBackground(Color.lightGray);
        // 1. create top controls
        // 2. create the  list panel
        // 3. create bottom controls

        outerPanel.add("North", createTopControls());
        outerPanel.add("Center", this);

        /**
         * display method window and wait until action is taken
         * this will set topPanel and BottomPanel
         */
        _ruleBaseEditorFrame.show(parentEditor, this, outerPanel, "RuleEditor ");

        setParentFrame(_ruleBaseEditorFrame.getFrame());

    }

    /**
     * creates the top control panel
     */
    public JPanel createTopControls() {
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        p.setBorder(DisplayDefines.emptyBorder5);
        p.setBackground(Color.lightGray);

        // data source
        JLabel label = new JLabel("Data Source" + "  ");
        label.setFont(DisplayDefines.boldFont);

        _dataSourceTextField = new JTextField();
        _dataSourceTextField.setPreferredSize(new Dimension(325, 25));
        _dataSourceTextField.setEditable(false);
        _dataSourceTextField.setBackground(Color.white);
        _dataSourceTextField.setText(_dataSourceText);
        _dataSourceTextField.setScrollOffset(0);
        _dataSourceTextField.validate();

        JButton editButton = new JButton("Edit...");
        editButton.setPreferredSize(DisplayDefines.BUTTONSIZE_50);
        editButton.setBackground(Color.lightGray);
        editButton.setBorder(DisplayDefines.raisedBorder);
        editButton.setMargin(new Insets(0, 10, 0, 10));

        ActionListener editListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                displayMethodWindow();
            }
        };

        editButton.addActionListener(editListener);

        p.add("West", label);
        p.add("Center", _dataSourceTextField);
        p.add("East", editButton);
        return p;
    }

    /* (non-Javadoc)
     * @see COM.TIBCO.hawk.display.ui.GenericListEditor#edit(int)
     * executed when left button is double clicked
     */

    public void edit(int index) {
        if (!hasDataSource() || !hasSelection(index)) {
            return;
        }
        _editedIndex = index;
        _editedTest = (HawkTest) _tests.elementAt(index);
        editTest(true);
    }

    /* (non-Javadoc)
     * @see COM.TIBCO.hawk.display.ui.GenericListEditor#derive(int)
     */
    public void derive(int index) {
        if (!hasDataSource() || !hasSelection(index)) {
            return;
        }
        _createMode = true;
        _editedTest = (HawkTest) _tests.elementAt(index);
        editTest(false);
    }

    /* (non-Javadoc)
     * @see COM.TIBCO.hawk.display.ui.GenericListEditor#create()
     */
    public void create() {
        if (!hasDataSource()) {
            return;
        }
        _createMode = true;
        _editedTest = new HawkTest("", null, null);
        // Tests for async subscriptions default to clearing on a 900 timer value, not on the first
        // false.
        if (_clonedRule.getMethodSubscription().isAsync()) {
            _editedTest.setClearOnFirstFalse(false);
            _editedTest.setClearOnTimer(900); // default
        }
        editTest(false);
    }

    public void cancel() {
        _ruleBaseEditor.clickedCancelInChildEditor();
    }

    /**
     * Always returns false; closing the editor is left to the parent editor once it receives the
     * rule.
     */
    public boolean ok() {
        if (checkOK()) {
            _ruleBaseEditor.clickedOKInChildEditor(_clonedRule);
        }
        return false;
    }

    public boolean checkOK() {
        String val = _dataSourceTextField.getText();
        // The rule name is set from the data source text, then replaced by fixDuplicateRuleNames
        // when the test list is not empty.
        _clonedRule.setName(val);
        if (_tests.size() == 0) {
            return displayError("Test List cannot be empty !");
        }
        fixDuplicateRuleNames();
        return true;
    }

    /**
     *  bring up the advanced rule editor panel
     */
    public void advanced() {
        // disable topFrame
        _ruleBaseEditorFrame.setEnabled(false);
        new AdvancedRuleEditor(_clonedRule, this);
    }

    /**
     * update schedule values from advanced rule editor
     */
    public void clickedOKInAdvancedEditor(AdvancedRuleEditor are) {
        String schedule = are.getSchedule();

        /**
         * update rule attributes
         */

        _clonedRule.setSchedule(schedule);
        activate();
    }

    /**
     * called when cancel is pressed in advanced rule editor
     */
    public void clickedCancelInAdvancedEditor() {
        activate();
    }

    /**
     *  executed when ok is clicked in a testeditor
     */

    public void clickedOKInChildEditor(HawkTest test) {
        // Create mode wins over an edit index; both flags are cleared after use so the next child
        // editor starts fresh.
        if (_createMode) {
            _tests.addElement(test);
            _createMode = false;
        } else if (_editedIndex != -1) {
            _tests.setElementAt(test, _editedIndex);
            _editedIndex = -1;
        }
        _list.setListData(_tests);
        activate();
    }

    /**
     * executed when cancel button is clicked in test editor
     */
    public void clickedCancelInChildEditor() {
        _createMode = false;
        _editedIndex = -1;
        activate();
    }

    /**
     * display MAD window
     */
    public void displayMethodWindow() {
        // disable topFrame
        _ruleBaseEditorFrame.setEnabled(false);
        // microagent here is the microagent Name;
        // ruleSubscription has details of the Method to Invoke;
        new RuleBaseMAD(_ruleBaseEditorFrame.getHawkHostNode(),
                getMicroAgentID(_clonedRule.getMicroAgentName()),
                _clonedRule.getMethodSubscription(), this, null);
    }

    /**
     *  called when OK is clicked in Rule Base MAD Dialog
     */
    public void clickedOKOnMethodDisplay(MicroAgentID maid, MethodSubscription mas) {
        /**
         * clear all tests if data source has changed
         */
        if (_clonedRule.getMethodSubscription() != null) {
            // Existing tests refer to the old method's fields, so a change of microagent or method
            // clears them.
            if (clearAllTests(maid.getName(), mas)) {
                _clonedRule.clearTests();
                _tests = _clonedRule.getTests();
                populateListElements(_tests);
            }
		}
        // The new data source is built over the original rule, not the clone, so posted conditions
        // for parameters come from the rule as it was saved.
        _ruleDataSource = new RuleDataSource(_ruleBaseEditorFrame.getHawkHostNode(),
                maid,
                mas.getMethodName(), _ruleBase, _hawkRule);

        _clonedRule.setMicroAgentName(maid.getName());
        _clonedRule.setSubscription(mas);
        _dataSourceTextField.setText(mas.toString());
        _dataSourceTextField.setScrollOffset(0);
        activate();
    }

    /**
     *
     * @param microAgentName      microagent Name
     * @param mas       method Subscription object
     * @return      true if all tests are to be cleared
     * check to see if method name or microagent name has changed
     * and if so return true
     * else return false
     */
    public boolean clearAllTests(String microAgentName,
            MethodSubscription mas) {
        if (_ruleDataSource == null) {
            return false;
        }
        // True when either the microagent name or the method name differs from the current data
        // source. With no data source nothing is cleared.
        if (_ruleDataSource.getMicroAgentName().equals(microAgentName) &&
                _ruleDataSource.getMethodName().equals(mas.getMethodName())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * called when cancel button is clicked in Rule Base MAD Dialog
     */
    public void clickedCancelOnMethodDisplay() {
        /**
         * we do nothing in this case
         */
        activate();
    }

    /**
     * Builds the name "<microagent>:<subscription>" and adds ":1", ":2" and so on until no rule in
     * the rule base has that name. In parent rule mode the original's name is blanked first so it
     * cannot clash with itself.
     */
    public void fixDuplicateRuleNames() {
        // a Rule name is defined as  MicroAgentName + ":" + subscription
        if (_modeInParent) {
            _hawkRule.setName("");
        }
        String maName = _clonedRule.getMicroAgentName();
        if (maName.startsWith("COM.TIBCO.hawk.microagent.")) {
            // 26 is the length of the "COM.TIBCO.hawk.microagent." prefix, so only the short agent
            // name is kept.
            maName = maName.substring(26);
        }
        String name = maName + ":" +

                _clonedRule.getMethodSubscription().toString();

        /**
         * check for duplicate name
         */
        if (_rules != null) { // list could be null !
            if (_rules.size() > 0) {
                boolean foundFlag = false;
                int idx = 0;
                // The scan restarts from the first rule after each rename, since the new suffix
                // could match an earlier rule's name.
                do {
                    foundFlag = false;
                    for (int i = 0; i < _rules.size(); i++) {
                        HawkRule r = (HawkRule) _rules.elementAt(i);
                        String rname = r.getName();
                        if (name.equals(rname)) {
                            name = maName +
                                    ":" + _clonedRule.getMethodSubscription().
                                    toString() + ":" + ++idx;
                            foundFlag = true;
                            break;
                        }
                    }
                } while (foundFlag);
            }
        }
        _clonedRule.setName(name);
    }

    public void suspend() {
        _ruleBaseEditorFrame.setEnabled(false);
    }

    public void activate() {
        _ruleBaseEditorFrame.show((RuleBaseEditorChild) this);
    }

    public RuleBaseEditorFrame getRuleBaseEditorFrame() {
        return _ruleBaseEditorFrame;
    }

    public String[] getScheduleNames() {
        return _scheduleNames;
    }

    public TopLevelFrame getFrame() {
        return _ruleBaseEditorFrame.getFrame();
    }

    /**
     * Always returns false so a failed check can return this call directly.
     */
    private boolean displayError(String text) {
        JOptionPane.showMessageDialog(getFrame(), text, "Error",
                JOptionPane.ERROR_MESSAGE);
        return false;
    }

    private void editTest(boolean editExisting) {
        new TestEditor(
                _ruleDataSource,
                _tests,
                _editedTest, editExisting, this);
    }

    private boolean hasDataSource() {
        if (_ruleDataSource == null) {
            return displayError("Select a Data Source first !");
        }
        if (_ruleDataSource.getMicroAgentID() == null) {
            return displayError("MicroAgent not found !");
        }
        return true;
    }

    private boolean hasSelection(int index) {
        if (index == -1) {
            return displayError("Nothing to Edit .. Selection Empty !");
        }
        return true;
    }

    public MicroAgentID[] getMicroAgents() {
        return _ruleBaseEditorFrame.getHawkHostNode().getMicroAgents();
    }

    public MicroAgentID getMicroAgentID(HawkRule rule) {
        return getMicroAgentID(rule.getMicroAgentName());
    }

    public MicroAgentID getMicroAgentID(String microAgentName) {
        MicroAgentID maid = _ruleBaseEditorFrame.getHawkHostNode().getMicroAgentID(microAgentName);
        // The descriptor result is not used; the call is made only for its effect on the host
        // node.
        _ruleBaseEditorFrame.getHawkHostNode().getMicroAgentDescriptor(
                maid);
        return maid;
    }

    public MicroAgentDescriptor getMicroAgentDescriptor(HawkRule rule) {
        return _ruleBaseEditorFrame.getHawkHostNode().getMicroAgentDescriptor(rule.
                getMicroAgentName());
    }

    public void setDefaultFocus() {
        _dataSourceTextField.requestFocus();
    }
}
