package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.console.rulebase.HawkRule;
import COM.TIBCO.hawk.console.rulebase.HawkRuleBase;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.ui.GenericListEditor;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Application frame for maintaining rulebases and scripts.
 *
 * The editor works on a copy of the given rulebase and hands the
 * copy back to its parent when the user clicks OK.
 *
 * @see RuleBaseAgentBroker
 */
public class RuleBaseEditor extends GenericListEditor
  implements RuleBaseEditorChild {

  /** class name */
  static final String CNAME = RuleBaseEditor.class.getName();

  /** hawk host node object */
  private HawkHostNode _hhn;
  /** rulebase name */
  private String _ruleBaseName;
  /** text field to edit rulebase name */
  private JTextField _ruleBaseNameField;

  /** rulebase editor frame */
  private RuleBaseEditorFrame _ruleBaseEditorFrame;
  /** rulebase editor frame */
  private TopLevelFrame _frame;

  /** distinct rulebase names */
  private Vector _ruleBases;
  /** parent of rulebase editor */
  private RuleBaseEditorParent _parentEditor;
  /**
   * copy of this rulebase in this editor
   */
  private HawkRuleBase _clonedRuleBase;
  /** hawk rule base in this editor */
  private HawkRuleBase _hawkRuleBase;
  /** schedule names used to populate a pop menu */
  private String [] _scheduleNames;

  /** vector of HawkRule */
  private Vector _rules;
  /**
   * current rule being edited in this editor... to identify an existing rule name
   */
  private HawkRule _editedRule;
  /** index of selection or edited object */
  private int _editedIndex;
  /** true if create mode when child editor invoked */
  private boolean _createMode;
  /** mode of this editor in parent */
  private boolean _modeInParent;

  /**
   * Construct a rulebase editor.
   *
   * @param hhn hawk host node of the rulebase
   * @param ruleBaseVec a collection of different rulebase names
   * @param hrb rulebase to copy from for this editor
   * @param mode false when editing an existing rulebase, whose unchanged
   *  name is then not checked for uniqueness
   * @param advance not used
   * @param parent parent of this rule editor
   */
  public RuleBaseEditor(HawkHostNode hhn,
                        Vector ruleBaseVec, HawkRuleBase hrb, boolean mode,
                        boolean advance, RuleBaseEditorParent parent) {
    super("Rules", null);
    _hhn = hhn;
    _parentEditor = parent;
    _hawkRuleBase = hrb;
    _ruleBases = ruleBaseVec;
    _modeInParent = mode;
    _editedIndex = -1;
    _createMode = false;

    // A placeholder name is set so that clone and getName have a non-null name; it is shown as a
    // blank field below.
    if(hrb.getName() == null) {
      hrb.setName("*tmp*");
    }
    // copy the rulebase
    _clonedRuleBase = (HawkRuleBase) hrb.clone();
    // If clone returns null the editor works on the original rulebase directly, so a cancelled
    // edit can still change it.
    if(_clonedRuleBase == null) {
      _clonedRuleBase = hrb;
    }
    // need to get the rules for the list at start up
    _rules = _clonedRuleBase.getRules();
    _ruleBaseName = _clonedRuleBase.getName();
    if(_ruleBaseName.equals("*tmp*")) {
      _ruleBaseName = ""; // add a blank rulebase name if tmp name is found
    }
    _scheduleNames = parent.getScheduleNames();

    populateListElements(_clonedRuleBase.getRules());

    JPanel outerPanel = new JPanel();
    outerPanel.setLayout(new BorderLayout());
    outerPanel.setBorder(DisplayDefines.emptyBorder5);
    outerPanel.setPreferredSize(new Dimension(525, 300));
    outerPanel.setBackground(java.awt.Color.lightGray);
    outerPanel.add("North", createTopControls());
    outerPanel.add("Center", this);// contains panel for <b>this</b> list

    _ruleBaseEditorFrame =
      new RuleBaseEditorFrame(_hhn, parent.getFrame(), _ruleBaseName);
    _ruleBaseEditorFrame.show(null, this, outerPanel, "Rulebase");

    _frame = _ruleBaseEditorFrame.getFrame();
    setParentFrame(_frame);
  }

  /**
   * Create a set of controls for the top of the rulebase editor.
   * Currently a field for displaying the rulebase name is present.
   * @return a panel containing managed components
   */
  public JPanel createTopControls() {
    // display ruleBase name(s): text field
    JPanel p = new JPanel();
    p.setLayout(new BorderLayout());
    p.setBorder(DisplayDefines.emptyBorder5);
    p.setBackground(java.awt.Color.lightGray);

    JLabel label = new JLabel("Rulebase Name  ");
    label.setFont(DisplayDefines.boldFont);
    _ruleBaseNameField = new JTextField();
    label.setLabelFor(_ruleBaseNameField);
    _ruleBaseNameField.setPreferredSize(new Dimension(300, 25));
    _ruleBaseNameField.setBackground(Color.white);
    _ruleBaseNameField.setEditable(true);
    _ruleBaseNameField.setText(_ruleBaseName);

    p.add("West", label);
    p.add("Center", _ruleBaseNameField);

    return p;
  }

  /**
   * Edit a rule in the list.
   * Displays a warning if no rule is selected.
   * @param index index of the rule in the displayed list
   * @see RuleEditor
   */
  public void edit(int index) {
    if(index == -1) {
      displayWarning("Nothing to Edit .. Selection Empty !");
    } else {
      _editedIndex = index;
      _editedRule = (HawkRule) _rules.elementAt(index);
      new RuleEditor(_clonedRuleBase, _editedRule, true, this);
    }
  }

  /**
   * Derive a rule from the selected rule index.
   * @param index index of the selected rule to derive from; a warning is shown if not selected
   * @see RuleEditor
   */
  public void derive(int index) {
    if(index == -1) {
      displayWarning("Nothing to Derive From .. Selection Empty !");
    } else {
      // With create mode on, OK appends the derived rule rather than replacing the source rule,
      // and _editedIndex stays untouched.
      _createMode = true; // simulate ADD ... since rule name is identical to derivation
      _editedRule = (HawkRule) _rules.elementAt(index);
      // can be the same rule back ... dont track the derived index
      new RuleEditor(_clonedRuleBase, _editedRule, false, this);
    }
  }

  /**
   * Displays a rule editor dialog for adding a new rule.
   * @see RuleEditor
   */
  public void create() {
    // simulate add on OK...
    _createMode = true;
    _editedRule = new HawkRule("",null, null); // new rule, no rule set used yet
    new RuleEditor(_clonedRuleBase, _editedRule, false, this);
  }

  /**
   * Cancel and close the rulebase or script editor.
   */
  public void cancel() {
    // close the ruleBaseEditor frame
    _ruleBaseEditorFrame.setVisible(false);
    // callback cancel
    _parentEditor.clickedCancelInChildEditor();
  }

  /**
   * Validate the rulebase, hide the editor and pass the rulebase to the parent.
   * @return true if the rulebase was accepted, false otherwise
   */
  public boolean ok() {
    // call parent editor's clickedOK
    if(checkOK() == true) {
      _ruleBaseEditorFrame.setVisible(false);
      _parentEditor.clickedOKInChildEditor(_clonedRuleBase);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Show the advanced properties of this rulebase for editing.
   * This editor is disabled until the advanced editor calls back.
   * @see AdvancedRuleBaseEditor
   */
  public void advanced() {
    _ruleBaseEditorFrame.setEnabled(false);
    new AdvancedRuleBaseEditor(_clonedRuleBase, this);
  }

  /********************************
   * advanced rulebase dialog clicks
   ********************************/
  /**
   * Callback by advanced rulebase editor upon saving.
   *
   * Copies the schedule, comment, include list and command list
   * from the advanced editor into the rulebase.
   *
   * @param arbe advanced rulebase editor that invokes the callback
   */
  public void clickedOKInAdvancedEditor(AdvancedRuleBaseEditor arbe) {
    // transfer the values to the rule base
    _clonedRuleBase.setSchedule(arbe.getSchedule());
    _clonedRuleBase.setComment(arbe.getComment());
    _clonedRuleBase.setIncludeList(arbe.getIncludeRulebases());
    _clonedRuleBase.setCommandList(arbe.getCommandRulebases());
    enableSelf();
  }

  /**
   * Callback by advanced rulebase editor upon cancellation.
   *
   * The user's work is discarded.  Control is restored to this rule base editor.
   */
  public void clickedCancelInAdvancedEditor() {
    // merely enable self ... do nothing else, user does not want to save
    // changes to the advanced
    enableSelf();
  }

  /**
   * Check before performing the OK action from this editor
   * If error found, display error and do not perform OK operation.
   * @return true if everything is copacetic, false otherwise
   */
  public boolean checkOK() {
    // check the rulebase name against the other rulebase names
    // also ensure non null
    String rulebaseName = _ruleBaseNameField.getText().trim();

    // After trim the text is never null; the extra tests are redundant but harmless.
    if(rulebaseName == null || rulebaseName.equals("") ||
       rulebaseName.length() == 0) {
      displayError("Rulebase Name field cannot be empty !");
      return false;
    }

    if(rulebaseName.indexOf(" ") >= 0) {
      displayError("Rulebase Name cannot contain spaces !");
      return false;
    }

    // Only letters, digits, '_' and '-' are allowed; for example "rb.1" is rejected at '.'.
    for(int i = 0; i < rulebaseName.length(); i++) {
      if (!Character.isLetterOrDigit(rulebaseName.charAt(i)) &&
          rulebaseName.charAt(i) != '_' && rulebaseName.charAt(i) != '-') {
        displayError("Rulebase Name cannot contain character: "
                     + rulebaseName.charAt(i) + "\n");
        return false;
      }
    }

    // The name is stored on the clone before the later checks, so it stays set even when one of
    // them rejects OK.
    _clonedRuleBase.setName(rulebaseName);
    if(_rules.size() == 0) {
      displayError("Rule List cannot be empty !");
      return false;
    }

    RuleDataSource rds = new RuleDataSource(_clonedRuleBase);
    // error condition for unresolved posted conditions
    String s = rds.isAllPostedConditionOK();
    if(s != null) {
      displayError(s);
      return false;
    }

    // When editing an existing rulebase whose name is unchanged, the uniqueness check is skipped
    // because the list would contain its own name.
    if(_modeInParent == false && _hawkRuleBase.getName().equals(_clonedRuleBase.getName()) == true)  {
      // unchanged script name of an editable script
      return true; // name not checked
    }

    // standard name checking ... disallow identical names
    if(_ruleBases != null) {
      for(int i=0; i < _ruleBases.size(); i++) {
        String hrbName = (String)_ruleBases.elementAt(i);
        // if another name found
        if(hrbName.equals(_clonedRuleBase.getName())) {
          displayError("Rulebase - " + hrbName + " "
                       + "already in list." + "\n"
                       + "Rulebase Name has to be unique !");
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Add or replace the rule in the current list and refresh the display.
   * @param rule rule returned by the rule editor
   */
  public void clickedOKInChildEditor(HawkRule rule) {
    // Create mode has priority; editing replaces only when an Edit selection set _editedIndex,
    // otherwise the returned rule is dropped.
    if(_createMode) {
      _rules.addElement(rule);
      _createMode = false;
    } else if(_editedIndex != -1) {
      // modify only if the Edit button was used
      _rules.setElementAt(rule, _editedIndex);
      _editedIndex = -1;
    }
    _list.setListData(_rules);// update the list
    _ruleBaseEditorFrame.show((RuleBaseEditorChild) this);
  }

  /**
   * Cancel either an add, edit, derive operation.
   */
  public void clickedCancelInChildEditor() {
    _createMode = false;
    _editedIndex = -1;
    _ruleBaseEditorFrame.show((RuleBaseEditorChild) this);
  }

  /**
   * Enable this rule editor by setting it visible.
   */
  public void enableSelf() {
    _ruleBaseEditorFrame.setEnabled(true);
    _ruleBaseEditorFrame.setVisible(true);
  }

  /**
   * Return the rule frame associated with this rulebase.
   * @return ruleFrame that actually displays this rulebase editor
   */
  public RuleBaseEditorFrame getRuleBaseEditorFrame() {
    return _ruleBaseEditorFrame;
  }

  /**
   * Returns the schedule names used to populate a scheduling pop menu.
   * @return the schedule names used to populate a scheduling pop menu
   */
  public String[] getScheduleNames() {
    return _scheduleNames;
  }

  /**
   * Returns the <code>TopLevelFrame</code> that contains this list.
   * @return the <code>TopLevelFrame</code> that contains this list
   * @see COM.TIBCO.hawk.display.ui.TopLevelFrame
   */
  public TopLevelFrame getFrame() {
    return _ruleBaseEditorFrame.getFrame();
  }

  /**
   * Set the focus of this editor to a default field.
   */
  public void setDefaultFocus() {
    // set focus to the UI element of interest
    int end = _ruleBaseNameField.getText().length();
    _ruleBaseNameField.select(end, end);
    _ruleBaseNameField.getCaret().setVisible(true);
    _ruleBaseNameField.requestFocus();
  }

  /**
   * Display a warning dialog.
   * @see #displayError
   */
  private void displayWarning(String msg) {
    _frame.showWarningDialog(msg);
  }

  /**
   * Display an error dialog.
   * @see #displayWarning
   */
  private void displayError(String msg) {
    _frame.showErrorDialog(msg);
  }
}// RuleBaseEditor
