/*
 * Edits one rule test inside the rule base editor: an If expression shown at the top and the Then
 * list of actions below it. All edits go to a working test held in _clonedTest. The constructor
 * builds or clones that working test, fills the action list and hands the composed panel to the
 * shared RuleBaseEditorFrame. Create, derive and edit open an ActionEditor, which reports back
 * through clickedOKInChildEditor or clickedCancelInChildEditor; the _createMode and _editedIndex
 * pair decides between appending and replacing. On OK, checkOK writes the expression into the
 * working test, gives it a name that differs from every sibling test and has the data source
 * validate it before the working test is passed up to the parent RuleEditor.
 */
package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.console.rulebase.HawkAction;
import COM.TIBCO.hawk.console.rulebase.HawkTest;
import COM.TIBCO.hawk.console.rulebase.HawkTestExpression;
import COM.TIBCO.hawk.console.rulebase.HawkTestExpressionOperator;
import COM.TIBCO.hawk.console.rulebase.TestParameter;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.ui.GenericListEditor;
import COM.TIBCO.hawk.display.ui.ModalDialogParentFrame;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TestEditor extends GenericListEditor implements RuleBaseEditorChild, ModalDialogParentFrame {
    static final String CNAME = TestEditor.class.getName();

    private RuleBaseEditorFrame _ruleBaseEditorFrame;
    private RuleEditor _ruleEditor;
    private RuleTestExpressionBox _testExpressionBox = null;

    /**
     * Sibling tests of the rule, which fixDuplicateTestNames scans for name clashes; when null or
     * empty no renaming is done.
     */
    private Vector _tests;
    private HawkTest _hawkTest;
    private HawkTest _clonedTest;
    private String[] _scheduleNames;
    private Vector _actions;
    private HawkAction _editedAction;
    /**
     * Index of the action being edited in place, or -1 when none is pending; together with
     * _createMode it tells clickedOKInChildEditor whether to replace or append.
     */
    private int _editedIndex;
    private boolean _createMode;
    /**
     * When true, fixDuplicateTestNames blanks the original test's name before it scans the
     * siblings.
     */
    private boolean _modeInParent;
    private RuleDataSource _ruleDataSource;

    public TestEditor(RuleDataSource rds, Vector tests, HawkTest test, boolean mode, RuleEditor parent) {
        super( "Then", null );

        _ruleDataSource = rds;
        _ruleEditor = parent;
        _createMode = false;
        _editedIndex = -1;
        _editedAction = null;
        _hawkTest = test;
        _tests = tests;
        _modeInParent = mode;
        _scheduleNames = parent.getScheduleNames();

        // TEST EXPRESSION CAN BE NULL WHEN CREATING A NEW RULE
        if (test.getTestExpression() == null) {
            // No expression yet, so a fresh working test is built from the original's name and
            // actions instead of a clone.
            _clonedTest = new HawkTest(test.getName(), test.getActions(), test.getTestExpression());
            // If the original has clear-on-first-false set, the new working test is left as
            // HawkTest's constructor made it; otherwise it is set to clear on a timer of 900.
            if (test.getClearOnFirstFalse() == true) {
                // don't do anything...
            }
            else {
                _clonedTest.setClearOnFirstFalse(false);
                _clonedTest.setClearOnTimer(900);
            }
        } else {
            try {
                // With an expression present the working test comes from clone(); an exception
                // here is only printed.
                _clonedTest = (HawkTest)_hawkTest.clone();
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println( e.getMessage() );
            }
        }

        // The list is filled from the working test's action vector, and later appends and
        // replacements go into that same vector.
        _actions = _clonedTest.getActions();
        populateListElements(_actions);

        _ruleBaseEditorFrame = parent.getRuleBaseEditorFrame();

        // If the expression box cannot be built, the parent RuleEditor is told the edit was
        // cancelled and the panel is never shown.
        try {
            _testExpressionBox = new RuleTestExpressionBox(_clonedTest.getTestExpression(), _ruleBaseEditorFrame.getFrame());
        } catch (Exception e) {
            e.printStackTrace();
            cancel();
            return;
        }

        // The expression box sits above this list editor in one panel, which is then handed to the
        // shared frame along with the parent editor.
        JPanel outerPanel = new JPanel();
        outerPanel.setLayout( new BorderLayout() );
        outerPanel.setBorder( DisplayDefines.emptyBorder5 );
        outerPanel.setBackground( Color.lightGray );
        outerPanel.add( "North", _testExpressionBox );
        outerPanel.add( "Center", this );

        _ruleBaseEditorFrame.show( parent, this, outerPanel, "TestEditor" );
        setParentEditor( this );
    }

    /**
     * index is the list selection, and -1 means nothing is selected. The index is kept so
     * clickedOKInChildEditor can put the returned action back in the same slot. The true flag
     * passed to ActionEditor marks the edit case; derive and create pass false.
     */
    public void edit(int index) {
        if (index == -1) {
            displayWarning("Nothing to Edit .. Selection Empty !");
        } else {
            _editedIndex = index;
            _editedAction = (HawkAction)_actions.elementAt(index);

            new ActionEditor(_ruleDataSource, _actions, _editedAction, true, getTestParameters(), this, _clonedTest);
        }
    }

    /**
     * Derive starts the ActionEditor from the selected action but sets create mode, so the result
     * is appended as a new action rather than replacing the selected one, and _editedIndex stays
     * -1.
     */
    public void derive(int index) {
        if (index == -1) {
            displayWarning("Nothing to Derive From .. Selection Empty !");
        } else {
            _createMode = true;
            _editedAction = (HawkAction)_actions.elementAt(index);
            new ActionEditor(_ruleDataSource, _actions, _editedAction, false, getTestParameters(), this, _clonedTest);
        }
    }

    /**
     * Creation is refused while the working test has no expression; otherwise an empty action is
     * edited in create mode and appended on OK.
     */
    public void create() {
        if (_clonedTest.getTestExpression() == null) {
            displayWarning("Select a Test first !");
        } else {
            _createMode = true;
            _editedAction = new HawkAction("", null, null);
            new ActionEditor(_ruleDataSource, _actions, _editedAction, false, getTestParameters(), this, _clonedTest);
        }
    }

    public void cancel() {
        _ruleEditor.clickedCancelInChildEditor();
    }

    /**
     * Returns to the previous frame view and passes the working test up only when checkOK
     * succeeds; on failure checkOK has already shown its message. Returns false on both paths.
     */
    public boolean ok() {
        if (checkOK() == true) {
            _ruleBaseEditorFrame.showLast();
            _ruleEditor.clickedOKInChildEditor(_clonedTest);
        }
        return false;
    }

    /**
     * Create mode wins: a derived or new action is appended, and otherwise the action replaces the
     * one at _editedIndex. Both markers are reset afterwards so the next child edit starts fresh,
     * and the list is redrawn from the vector.
     */
    public void clickedOKInChildEditor(HawkAction action) {
        if (_createMode) {
            _actions.addElement(action);
        } else if (_editedIndex != -1) {
            _actions.setElementAt(action, _editedIndex);
            _editedIndex = -1;
        }

        _list.setListData( _actions );
        _createMode = false;
        _editedIndex = -1;

        _ruleBaseEditorFrame.show( (RuleBaseEditorChild)this );
    }

    /**
     * Drops the pending edit by clearing both markers; the action vector is left as it was.
     */
    public void clickedCancelInChildEditor() {
        _createMode = false;
        _editedIndex = -1;

        _ruleBaseEditorFrame.show( (RuleBaseEditorChild)this );
    }

    /**
    If this returns false there is a message displayed already so the caller
    should just return. this also prevents saying yes to an erroneous posted
    condition.
     */
    public boolean checkOK() {
        // check if at least one action exists in the list
        if (_actions.size() == 0) {
            displayWarning("Action List cannot be empty !");
            return false;
        }

        // check if posted condition has a valid reference
        HawkTestExpression teOld = _clonedTest.getTestExpression();
        // The expression and name are written to the working test before the duplicate check,
        // because fixDuplicateTestNames builds its candidate names from the expression text.
        _clonedTest.setTestExpression(_testExpressionBox.getTestExpression() );
        _clonedTest.setName(_testExpressionBox.getTestExpression().toString());

        // make sure this won't clash with siblings.
        // this must be the toString() of the expression!!!
        fixDuplicateTestNames();
        // A non-null string from the data source is an error message; the working test then gets
        // its previous expression back and false is returned.
        String error = _ruleDataSource.isTestPostedConditionOK(_clonedTest);
        if (error != null) {
            displayError(error);
            _clonedTest.setTestExpression(teOld);
            return false;
        }
        return true;
    }

    /**
    We may have more than one mirror test for this test which means the name
    should be some number appended to the expression text.
     */
    public void fixDuplicateTestNames() {
        // Blanking the original's name means that, if the original is one of _tests, its old name
        // cannot count as a clash with the edited copy.
        if(_modeInParent) {
            _hawkTest.setName("");
        } 

        // fall back to the expression text when the test has no name
        String name = _clonedTest.getName();
        if ( (name == null) || (name.length() == 0) ) {
            name = _testExpressionBox.getTestExpression().toString();
        }
        
        // Example: with expression text X and siblings named X and X:1, the first pass matches X
        // and tries X:1, the second pass matches X:1 and tries X:2, and the third pass finds no
        // match, so X:2 is kept. Each rename restarts the scan from the first sibling.
        if ( (_tests != null) && (_tests.size() > 0) ) {
            boolean foundFlag = false;
            int idx = 0;
            do {
                foundFlag = false;
                for (int i=0;i<_tests.size();i++) {
                    HawkTest t = (HawkTest)_tests.elementAt(i);
                    String tstname = t.getName();
                    //compare equal
                    if (name.equals(tstname) == true) {
                        // Each candidate is built from the expression text, not from the previous
                        // candidate, and idx only grows, so each retry tries a new suffix.
                        name = _testExpressionBox.getTestExpression().toString() + ":" + ++idx;
                        foundFlag = true; 
                        break;
                    }
                }
            } while (foundFlag);
        }
        _clonedTest.setName(name);
    }

    /**
     * The frame stays disabled while the AdvancedTestEditor works on the working test; both of its
     * callbacks show this editor again through enableSelf.
     */
    public void advanced() {
        _ruleBaseEditorFrame.setEnabled(false);
        new AdvancedTestEditor(_ruleDataSource, _clonedTest, this);
    }

    public void clickedOKInAdvancedEditor() {
        enableSelf();
    }

    public void clickedCancelInAdvancedEditor() {
        enableSelf();
    }

    public void enableSelf() {
        _ruleBaseEditorFrame.show((RuleBaseEditorChild)this);
    }

  /**
   * The wait cursor is shown on the top-level frame while the data source looks up the parameters
   * available for the working test.
   */
  public TestParameter[] getTestParameters() {
      TopLevelFrame frame = _ruleBaseEditorFrame.getFrame();
      frame.showWaitCursor();
      TestParameter[] tp = _ruleDataSource.getTestParameters(_clonedTest);
      frame.hideWaitCursor();
      return tp;
  }

    public RuleBaseEditorFrame getRuleBaseEditorFrame() {
        return _ruleBaseEditorFrame;
    }

    public TopLevelFrame getFrame() {
        return _ruleBaseEditorFrame.getFrame();
    }

    public void suspend() {
        _ruleBaseEditorFrame.setEnabled(false);
    }

    public void activate() {
        _ruleBaseEditorFrame.show((RuleBaseEditorChild)this);
    }

    /**
     * Read-only display of the current expression, with a button that opens either an operator
     * viewer or a RuleTestBuilder; a builder's result comes back through stateChanged.
     */
    private class RuleTestExpressionBox extends JPanel implements ChangeListener {
        private ActionListener editListener;
        private JTextField _dataSourceTextField;
        private HawkTestExpression _hawkTestExpression;
        private RuleTestBuilder _ruleTestBuilder = null;

        RuleTestExpressionBox(HawkTestExpression tExpr, TopLevelFrame parentFrame) throws Exception {
            _hawkTestExpression = tExpr;

            editListener = new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    // Checked at click time against the current expression: an operator expression
                    // is only viewed, and anything else, including null, is opened in a
                    // RuleTestBuilder.
                    if (_hawkTestExpression instanceof HawkTestExpressionOperator) {
                        TestOperatorViewer viewer = new TestOperatorViewer(TestEditor.this,
                            ((HawkTestExpressionOperator)_hawkTestExpression).getOperator());
                        viewer.display();
                    } else {
                        try {
                            _ruleTestBuilder = new RuleTestBuilder(
                                _ruleDataSource,
                                _clonedTest,
                                _hawkTestExpression,
                                TestEditor.this,
                                "Test Builder"
                            );
                            // Registering this box as listener is what routes the builder's result
                            // back to stateChanged.
                            _ruleTestBuilder.addChangeListener(RuleTestExpressionBox.this);
                        } catch (Exception exception) {exception.printStackTrace();}
                    }
                }
            };
            createTopControls();
        }

        public void createTopControls() {
            setLayout( new BorderLayout() );
            setBorder( DisplayDefines.emptyBorder5 );
            setBackground( Color.lightGray );

            JLabel label = new JLabel("If  ");
            label.setFont( DisplayDefines.boldFont );

            String testExpressionString = "";
            if (_hawkTestExpression != null) {
                testExpressionString = _hawkTestExpression.infixString();
            }

            _dataSourceTextField = new JTextField();
            _dataSourceTextField.setBackground(Color.white);
            _dataSourceTextField.setPreferredSize(new Dimension(325, 25));
            _dataSourceTextField.setEditable(false);
            _dataSourceTextField.setText(testExpressionString);
            // A scroll offset of 0 keeps the start of a long expression visible in the field.
            _dataSourceTextField.setScrollOffset(0);
            _dataSourceTextField.validate();

            JButton editButton;
            if (_hawkTestExpression instanceof HawkTestExpressionOperator) {
                editButton = new JButton("View...");
            } else {
                editButton = new JButton("Edit...");
            }

            editButton.setBackground(Color.lightGray);
            editButton.setPreferredSize( DisplayDefines.BUTTONSIZE_50 );
            editButton.setBorder( DisplayDefines.raisedBorder );
            editButton.addActionListener( editListener );
            editButton.setMargin( new Insets( 0, 10, 0, 10 ) );

            add( "West", label );
            add( "Center", _dataSourceTextField );
            add( "East", editButton );
        }
  
        /**
         * Only the builder registered in the edit listener calls this, so _ruleTestBuilder is set
         * here. It is cleared after reading, so the next Edit click creates a new builder. The new
         * expression is copied into the working test at once, and checkOK later reads it again
         * through getTestExpression.
         */
        public void stateChanged(final ChangeEvent e) {
            _hawkTestExpression = _ruleTestBuilder.getTestExpression();
            _ruleTestBuilder = null;

            String testExpressionString = "";
            if (_hawkTestExpression != null) {
                testExpressionString = _hawkTestExpression.infixString();
            }

            _dataSourceTextField.setText(testExpressionString);
            _dataSourceTextField.setScrollOffset(0);

            _clonedTest.setTestExpression( _hawkTestExpression );
        }   

        public HawkTestExpression getTestExpression() {
            return _hawkTestExpression;
        }

        public void setDefaultFocus() {
            _dataSourceTextField.requestFocus();
        }
    }

    public String[] getScheduleNames() {
        return _scheduleNames;
    }

    public RuleDataSource getDataSource() {
        return _ruleDataSource;
    }

    public void setDefaultFocus() {
        _testExpressionBox.requestFocus();
    }

    private void displayWarning(String msg) {
        _ruleBaseEditorFrame.getFrame().showWarningDialog(msg);
    }

    private void displayError(String msg) {
       _ruleBaseEditorFrame.getFrame().showErrorDialog(msg);
    }
}
