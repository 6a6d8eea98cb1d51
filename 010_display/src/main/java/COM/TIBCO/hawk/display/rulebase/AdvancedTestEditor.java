/*
 * Edits the advanced settings of one HawkTest in a modal dialog: a true-count threshold, how the
 * test clears (on first false, after a timer in seconds, or when a separate clear test holds), an
 * optional schedule, and a list of clear actions shown by the inherited GenericListEditor. The
 * constructor builds the widgets and fills them through setFieldValues. checkOK writes them back
 * into the test, and onOk and onCancel report the outcome to the parent TestEditor. Clear actions
 * and the clear test are edited in child editors (ActionEditor, RuleTestBuilder). These call back
 * into clickedOKInChildEditor, clickedCancelInChildEditor and stateChanged, which depend on
 * editedIndex, createMode and _ruleTestBuilder being set before the child opens.
 */
package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.console.rulebase.HawkAction;
import COM.TIBCO.hawk.console.rulebase.HawkTest;
import COM.TIBCO.hawk.console.rulebase.HawkTestExpression;
import COM.TIBCO.hawk.console.rulebase.TestExpression;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.schedule.ScheduleChangedAction;
import COM.TIBCO.hawk.display.schedule.ScheduleComboBox;
import COM.TIBCO.hawk.display.ui.GenericListEditor;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;
import COM.TIBCO.hawk.display.ui.ModalDialogParentFrame;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AdvancedTestEditor extends GenericListEditor
	implements ModalDialogListener, ModalDialogParentFrame, ChangeListener {
	
 static final String CNAME = AdvancedTestEditor.class.getName();

 private ModalDialog           _dlg;
 private TestEditor            _testEditor;

 private JRadioButton          firstFalse;
 private JRadioButton          clearTimer;
 private JRadioButton          clearTest;
 private JButton               editButton;
 private JTextField            clearTimerField;
 private JTextField            clearTestField;

 private ScheduleComboBox      _scheduleComboBox;
 private JRadioButton          _scheduleCheckBox;
 private JTextField            trueCounterField;

 /**
  * The test being edited. stateChanged writes a chosen clear test into it at once; the other
  * settings reach it only through checkOK.
  */
 private HawkTest              editedTest;


 private RuleTestBuilder       _ruleTestBuilder;

 /**
  * The Vector returned by the test's getClearActions; clickedOKInChildEditor appends to it or
  * replaces entries in it, then shows it in the list.
  */
 private Vector                clearActions;

 /**
  * Bookkeeping for an open ActionEditor: createMode true means the returned action is appended,
  * otherwise editedIndex names the slot to replace (-1 when none); both are reset after either
  * child callback.
  */
 private HawkAction            editedAction = null;
 private int                   editedIndex = -1;
 private boolean               createMode = false;
 
 private RuleDataSource        _ruleDataSource;

 /**
  * Widgets must exist before setFieldValues fills them, so the panels are built first;
  * setParentFrame runs only after the dialog has been made visible.
  */
 public AdvancedTestEditor(RuleDataSource rds, HawkTest t, TestEditor parent) {
    super("Clear Actions", null);
    this._ruleDataSource = rds;
    this._testEditor = parent;
    this.editedTest = t;
    this.clearActions = editedTest.getClearActions();

    JPanel outerControlPanel = new JPanel();
    outerControlPanel.setLayout(new BorderLayout());
    outerControlPanel.setBorder(DisplayDefines.emptyBorder);
    outerControlPanel.setBackground(Color.lightGray);

    outerControlPanel.add("North", createTopControls());
    // The list editor itself fills the centre, below the true, clear and schedule controls.
    outerControlPanel.add("Center", this);
    setFieldValues();

    _dlg = new ModalDialog(parent.getFrame(), "Advanced Test Editor", 
					outerControlPanel, this);
    _dlg.setLocation(40, 40);
    _dlg.setPreferredSize(510, 525);
    _dlg.setResizable(false);
    _dlg.validate();
    _dlg.setVisible(true);

    setParentFrame(_dlg.getFrame());

}

 public JPanel createTopControls() {
    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BorderLayout());
    topPanel.setBackground(Color.lightGray);
    topPanel.add(Box.createRigidArea(new Dimension(1, 10)));
    topPanel.add("North", createTrueConditionsPanel());
    topPanel.add(Box.createRigidArea(new Dimension(1, 10)));
    topPanel.add("Center", createClearConditionsPanel());
    topPanel.add("South", createSchedulePanel());
    return topPanel;
 }


 /**
  * Builds three rows around one radio group: the listeners let the timer field be edited only
  * under Clear Timer, and enable the Edit button only under Clear Test.
  */
 public JPanel createClearConditionsPanel() {
    JPanel p= new JPanel();
    p.setLayout(new BorderLayout());
    p.setBackground(Color.lightGray);
    p.add(Box.createRigidArea(new Dimension(1, 10)));
    p.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Clear Conditions"));
    JPanel top = new JPanel();
    top.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
    top.setBackground(Color.lightGray);
    JPanel center = new JPanel();
    center.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
    center.setBackground(Color.lightGray);
    JPanel bottom = new JPanel();
    bottom.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
    bottom.setBackground(Color.lightGray); 

    ButtonGroup group = new ButtonGroup();
    firstFalse = new JRadioButton("First False");
    firstFalse.setBackground(Color.lightGray);
    clearTimer = new JRadioButton("Clear Timer");
    clearTimer.setBackground(Color.lightGray);
    clearTest = new JRadioButton("Clear Test");
    clearTest.setBackground(Color.lightGray);
    //default selection first false
    firstFalse.setSelected(true);
    group.add(firstFalse);
    group.add(clearTimer);
    group.add(clearTest);

    top.add(firstFalse);

    clearTimerField = new JTextField();
    clearTimerField.setPreferredSize(new Dimension(50, 20));
    clearTimerField.setMaximumSize(new Dimension(50, 20));
    clearTimerField.setBackground(Color.white);
    JLabel m = new JLabel("seconds");

    center.add(clearTimer);
    center.add(clearTimerField);
    center.add(m);

    bottom.add(clearTest);
    clearTestField = new JTextField();
    clearTestField.setPreferredSize(new Dimension(275, 20));
    // Read-only; its text is set only from a stored or newly built clear test.
    clearTestField.setEditable(false);
    clearTestField.setBackground(Color.white);
    editButton = new JButton("Edit...");
    editButton.setBackground(Color.lightGray);
    editButton.setPreferredSize(DisplayDefines.BUTTONSIZE_50);
    editButton.setBorder(DisplayDefines.raisedBorder);
    // Stays disabled until Clear Test is clicked, or setFieldValues finds an existing clear test.
    editButton.setEnabled(false);
    ActionListener editListener = new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	    editClearTest();
	}  
    };
    editButton.addActionListener(editListener);

	// Each listener is an AbstractAction whose isEnabled always returns true; actionPerformed only
	// switches which input is usable for the chosen mode.
	firstFalse.addActionListener(new AbstractAction() {
	public boolean isEnabled() {
		return true;
	}
        public void actionPerformed(ActionEvent e) {
	    editButton.setEnabled(false);
	    clearTimerField.setEditable(false);
	    clearTimerField.setEnabled(false);
        }
    });

    clearTimer.addActionListener(new AbstractAction() {
	public boolean isEnabled() {
		return true;
	}
        public void actionPerformed(ActionEvent e) {
	    editButton.setEnabled(false);
	    clearTimerField.setEditable(true);
	    clearTimerField.setEnabled(true);
        }
    });

    clearTest.addActionListener(new AbstractAction() {
	public boolean isEnabled() {
		return true;
	}
        public void actionPerformed(ActionEvent e) {
	    editButton.setEnabled(true);
	    clearTimerField.setEditable(false);
	    clearTimerField.setEnabled(false);

        }
    });
    bottom.add(clearTestField);
    bottom.add(editButton);

    p.add("North", top);
    p.add("Center", center); 
    p.add("South", bottom);
    return p;
 }


 public JPanel createTrueConditionsPanel() {
    JPanel p = new JPanel();
    p.setLayout(new FlowLayout(FlowLayout.LEFT));
    p.setBackground(Color.lightGray);
    p.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "True Conditions"));
    JLabel l = new JLabel("True Test Counter");
    p.add(l);
    trueCounterField = new JTextField();
    trueCounterField.setPreferredSize(new Dimension(50, 20));
    trueCounterField.setBackground(Color.white);
    p.add(trueCounterField);
    return p;
 }

  public JPanel createSchedulePanel() {
    JPanel       p = new JPanel();
    p.setLayout(new BorderLayout());
    p.setBackground(Color.lightGray);
    p.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Schedule"));
    // The combo box offers the parent's schedule names and is editable, so a name can also be
    // typed.
    _scheduleComboBox = new ScheduleComboBox(_testEditor.getScheduleNames());
    _scheduleComboBox.setEditable(true);
    ScheduleChangedAction scheduleChangedAction = new ScheduleChangedAction(_scheduleComboBox);

    String         schedule = editedTest.getSchedule();
    _scheduleCheckBox = new JRadioButton("Use schedule: ");
    _scheduleCheckBox.setBackground(Color.lightGray);
    _scheduleCheckBox.addActionListener(scheduleChangedAction);
    // Handed the test's current schedule, which may be null.
    scheduleChangedAction.setSchedule(_scheduleCheckBox, schedule);

    p.add("West", _scheduleCheckBox);
    p.add("Center", _scheduleComboBox);
    return p;
  }

  /**
    * invoked when a RuleTestBuilder is OK'ed.
    */
  public void stateChanged(ChangeEvent e) {
    enableSelf();
    // set the new test expression in the test being edited and show it in the clear test field
    String testExpressionString = "";
    // A null expression clears both the clear test and its name and leaves the field empty;
    // otherwise the field shows the expression's infix form.
    HawkTestExpression testExpression = _ruleTestBuilder.getTestExpression();
    editedTest.setClearOnTest(testExpression);
    editedTest.setClearOnTestName(testExpression == null ? null : testExpression.toString());
    if (testExpression != null) {
      testExpressionString = testExpression.infixString();
    }
    clearTestField.setText(testExpressionString);
    // Scrolls back to the start so a long expression shows its beginning.
    clearTestField.setScrollOffset(0);

    // tidy up
    _ruleTestBuilder = null;
    enableSelf();
  }


 /**
  * Returns false to keep the dialog open when checkOK rejects the input; the parent is told before
  * the dialog hides.
  */
 public boolean onOk() {
    if (checkOK()) {
    _testEditor.clickedOKInAdvancedEditor();
    _dlg.setVisible(false);
    return true;
    } else  {
       return false;
    }
 }

 /**
  * Writes the widgets into editedTest in the order clear mode, true counter, schedule, and returns
  * false at the first bad entry. Earlier steps stay written: with Clear Timer at 30 and the
  * counter set to "abc", the timer of 30 is already stored when validate warns and returns -1.
  */
 public boolean checkOK() {
    if (firstFalse.isSelected()) {
	editedTest.setClearOnFirstFalse(true);
	editedTest.setClearOnTimer(0);
	editedTest.setClearOnTest(null);
    } else if (clearTimer.isSelected()) {
       int val = validate("Clear Timer", clearTimerField.getText());
	if (val == -1) return false;
	editedTest.setClearOnTimer(val);
	editedTest.setClearOnFirstFalse(false);
	editedTest.setClearOnTest(null);
    } else if (clearTest.isSelected()) {
	// The text field is read-only, so Clear Test depends on an expression already stored by
	// stateChanged or clickedOKInTestEditor.
	if (editedTest.getClearOnTest() == null) {
          JOptionPane.showMessageDialog(_dlg.getFrame(),
                                         "Please specify a test\nClear Test cannot be empty !",
                                        "Warning",
                                        JOptionPane.WARNING_MESSAGE);
	   return false;
        } 
	editedTest.setClearOnTimer(0);
	editedTest.setClearOnFirstFalse(false);
    }

    int field;
    // An empty counter falls back to a threshold of 1; "3" stores 3, while "0" or "-2" fail in
    // validate.
    if (trueCounterField.getText() != null && !trueCounterField.getText().equals("")) {
       field = validate("True Test Counter", trueCounterField.getText());
       if (field == -1) return false;
       editedTest.setTrueCountThreshold(field);
    }
    else 
       editedTest.setTrueCountThreshold(1);

    // Only when the combo box accepts the name is the schedule stored; getSchedule yields null
    // when "Use schedule" is off.
    if (!_scheduleComboBox.isValidScheduleName(_scheduleCheckBox.isSelected(), true))
       return false;
     String s = getSchedule();
     editedTest.setSchedule(s);
     return true;
  }

 /**
  * Picks the clear mode by precedence: first-false, then a timer above 0, then a stored clear
  * test; if none holds, the First False default stays. setSelected fires no ActionEvent, so the
  * radio listeners do not run and the Edit button is enabled here by hand.
  */
 public void setFieldValues() {
   populateListElements(editedTest.getClearActions());
   trueCounterField.setText(String.valueOf(editedTest.getTrueCountThreshold()));

   if (editedTest.getClearOnFirstFalse()) {
      firstFalse.setSelected(true);
   } else if (editedTest.getClearOnTimer() > 0) {
      clearTimer.setSelected(true);
      clearTimerField.setText(String.valueOf(editedTest.getClearOnTimer()));
   } else if (editedTest.getClearOnTest() != null) {
       clearTest.setSelected(true);
       clearTestField.setText(editedTest.getClearOnTest().toString());
       editButton.setEnabled(true);
   } 
  String schedule = editedTest.getSchedule();
  // A test without a schedule shows the "{Always}" entry.
  if (schedule == null)
    _scheduleComboBox.setSelectedItem("{Always}");
   else
    _scheduleComboBox.setSelectedItem(schedule);
 }

  public void onCancel() {
    _dlg.setVisible(false);
    this._testEditor.clickedCancelInAdvancedEditor();
  }

  /**
   * Returns the parsed number, or -1 after a warning. -1 cannot clash with a valid result because
   * only values above 0 pass: "12" gives 12, "1.5" and null fail parsing, "0" fails the range
   * check.
   */
  public int validate(String fieldName, String strVal) {
   Integer intVal;
   try {
     intVal = new Integer(strVal);
   } catch(NumberFormatException nfe) {
     JOptionPane.showMessageDialog(_dlg.getFrame(),
                                 "Please enter numeric data only \n"+
                                 "for field - "+fieldName,
                                       "Warning",
                                  JOptionPane.WARNING_MESSAGE);
     return -1;
   } 
   if (intVal.intValue() <= 0) {
     JOptionPane.showMessageDialog(_dlg.getFrame(),
                                  "Please enter a numeric value greater than 0"+
                                  "for field - "+fieldName,
                                 "Warning",
                                  JOptionPane.WARNING_MESSAGE);
     return -1;
   }
   return intVal;
  } 


 /**
  * Opens RuleTestBuilder on the current clear test and registers this dialog as its
  * ChangeListener, so the result arrives in stateChanged, which reads it from _ruleTestBuilder. If
  * opening throws, the exception is caught here and nothing more happens.
  */
 public void editClearTest() {
	try {
		_ruleTestBuilder = new RuleTestBuilder(_testEditor.getDataSource(), 
			this.editedTest.getClearOnTest(), this, "Advanced - Clear On Test Editor");
		_ruleTestBuilder.addChangeListener(this);


	} catch (Exception e) {
	}
 }

 /**
  * Index -1 means no list selection. checkOK runs first, so the dialog's current settings are
  * written, or the edit refused, before the dialog is disabled and the ActionEditor opens.
  */
 public void edit(int index) {

    if (index == -1) {
       JOptionPane.showMessageDialog(_dlg.getFrame(),
                                 "Nothing to Edit .. Selection Empty !",
                                 "Warning",
                                  JOptionPane.WARNING_MESSAGE);
    } else {
       if (!checkOK()) return;

    		_dlg.setEnabled(false);
		editedIndex = index;
		editedAction = (HawkAction)clearActions.elementAt(index);

		new ActionEditor(_ruleDataSource, clearActions, editedAction, true,
				_testEditor.getTestParameters(),this, this.editedTest);
    }
 }

 /**
  * Unlike edit, skips checkOK and leaves editedIndex unset; createMode makes the result an
  * appended action, with the selected one as its starting point.
  */
 public void derive(int index) {

    if (index == -1) {
       JOptionPane.showMessageDialog(_dlg.getFrame(),
                                 "Nothing to Derive From .. Selection Empty !",
                                 "Warning",
                                  JOptionPane.WARNING_MESSAGE);
    } else {
   		_dlg.setEnabled(false);
		createMode = true;
		editedAction = (HawkAction)clearActions.elementAt(index);
                new ActionEditor(_ruleDataSource, clearActions, editedAction, false, 
				_testEditor.getTestParameters(),this, this.editedTest);
    }
 }

 /**
  * Starts from a blank HawkAction, which clickedOKInChildEditor appends on OK.
  */
 public void create() {
    if (!checkOK()) return;
   	_dlg.setEnabled(false);
	createMode = true;
	editedAction = new HawkAction("",null,null);
	new ActionEditor(_ruleDataSource, clearActions, editedAction, false,
			_testEditor.getTestParameters(), this, this.editedTest);
 }
 
 // ------------------------- Listening Methods

 public void clickedOKInChildEditor(HawkAction a) {
	// add it to the clear actions vector if it is create mode
	if (createMode) {
		// Create and derive append the action; every stored action is flagged as a clear action.
		a.setClearAction(true);
		clearActions.addElement(a);
	} else {
		// replace the entry in the clear Action vector.
		if(editedIndex != -1) {
 			// Replacement happens only when edit recorded a slot.
 			a.setClearAction(true);
			clearActions.setElementAt(a,editedIndex);
			editedIndex = -1;
		}
	}
	
	// The list is redrawn from the Vector, then the state is reset so the next child editor starts
	// clean.
	_list.setListData(clearActions);
	createMode = false;
	editedIndex = -1;
	enableSelf();
 }
 public void clickedCancelInChildEditor() {
	// Cancel leaves the Vector unchanged and only resets the bookkeeping.
	createMode = false;
	editedIndex = -1;
	enableSelf();
 }

/**
 * Store the new test in the test definition.
 * @param expr new TestExpression
 */
 public void clickedOKInTestEditor(TestExpression expr) {
	enableSelf();
	// Unlike stateChanged, expr must not be null here, because toString is called on it.
	editedTest.setClearOnTest(expr);
	editedTest.setClearOnTestName(expr.toString());
	clearTestField.setText(expr.toString());
 }

 public void clickedCancelInTestEditor() { enableSelf(); }

 public void enableSelf() {
	// Only makes the dialog visible; its enabled state is changed through suspend and activate.
	_dlg.setVisible(true);
 }

 public String getSchedule() {
  if (!_scheduleCheckBox.isSelected())
    return null;
  return (String)_scheduleComboBox.getSelectedItem();
 }
 public TopLevelFrame getFrame() { return _dlg.getFrame(); }

 public void suspend() { 
	_dlg.setEnabled(false);
 }

 public void activate() {
	_dlg.setEnabled(true);
 }

  public String[] getScheduleNames() {
    return _testEditor.getScheduleNames();
  }

}
