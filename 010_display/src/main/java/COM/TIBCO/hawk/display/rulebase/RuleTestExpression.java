/*
 * Builds and edits one simple rule test as a Swing panel made of a parameter list, an operator
 * list that depends on the chosen parameter's class type, and up to two argument text fields. The
 * constructor loads the parameters from the RuleTestBuilder, creates the Compound button, lays out
 * the RuleTestExpressionCard and fills the lists. The caller then uses setExpression to show a
 * tree node's TestExpression and getExpression to read the user's choices back. Selection
 * listeners chain parameter to operator to argument fields, and lastParameter and lastOperator
 * stop a repeated selection from redoing that work. checkOK turns the selections and typed text
 * into a new TestExpression, converts each argument to the operator's type, and stores the result
 * in _hawkTestExpression, which both getters return.
 */
package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.console.rulebase.HawkTestExpression;
import COM.TIBCO.hawk.console.rulebase.PostedConditionValue;
import COM.TIBCO.hawk.console.rulebase.TestExpression;
import COM.TIBCO.hawk.console.rulebase.TestExpressionException;
import COM.TIBCO.hawk.console.rulebase.TestOperatorDescriptor;
import COM.TIBCO.hawk.console.rulebase.TestParameter;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.ui.DialogControlPanel;
import COM.TIBCO.hawk.display.ui.HelpTextArea;
import COM.TIBCO.hawk.display.ui.InputPanelListener;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.talon.DataDescriptor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.math.BigInteger;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * RuleTestExpression defines the components used to combine parameter field,
 * operator and argument field(s)
 */
public class RuleTestExpression extends JPanel implements ListSelectionListener {
    //**********************************************************************
    // Constants
    //**********************************************************************
    static final String CNAME = "COM.TIBCO.hawk.display.rulebase.RuleTestExpression";
    /**
     * Sizes the three argument arrays built in the card. Several methods index fields 0 and 1
     * directly, so those places must change together with this count.
     */
    private static int MAX_ARGUMENT_FIELDS = 2;

    //**********************************************************************
    // Variables
    //**********************************************************************
    private TopLevelFrame _parentFrame = null;
    /**
     * Supplies the test parameters, which are read once in the constructor.
     */
    private RuleTestBuilder _ruleTestBuilder = null;
    private BasicListBox _parameterCombo = null;
    private HelpTextArea _parameterHelpField = null;
    private BasicListBox _operatorCombo = null;
    private JTextField[] _argumentTextField = null;
    private JLabel[] _argumentHelpField = null;
    private JPanel[] _argPanel;
    private JPanel _argsPanel = null;
    /**
     * Parameters fixed at construction. Row i of _parameterCombo corresponds to entry i here.
     */
    private TestParameter[] _testParameter = null;
    /**
     * Operators valid for the chosen parameter's class type, rebuilt by buildTestOperators. Row j
     * of _operatorCombo corresponds to entry j here.
     */
    private TestOperatorDescriptor[] _testOperator = null;
    /**
     * Holds the expression being shown or, after a successful checkOK, the one just built.
     * setSelectionIndices and updateArgsPanel cast it to TestExpression.
     */
    private HawkTestExpression _hawkTestExpression = null;
    /**
     * Parameter row last handled by parameterSelectionChanged, or -1 for none. Reselecting the
     * same row therefore does not rebuild the operators.
     */
    private int lastParameter;
    /**
     * Operator row last handled by operatorSelectionChanged, or -1 for none. Reselecting it does
     * not clear the argument fields again.
     */
    private int lastOperator;
    /**
     * Receives the Ok, Advance and refresh callbacks. A later addInputPanelListener replaces an
     * earlier one, and while this is null the buttons and fields report nothing.
     */
    private InputPanelListener _inputPanelListener = null;

    /**
     * Card holding the lists, argument area and buttons. Its inner constructor also assigns the
     * list and argument fields of this class.
     */
    private RuleTestExpressionCard _expressionCard= null;
    private ActionListener _okListener = null;
    private ActionListener _advanceListener = null;
    /**
     * Created by createControls before the card exists, because the card's addControls places it.
     */
    private JButton _advanceButton = null;
    /**
     * Created inside the card's addControls, so it stays null until the card is constructed.
     */
    private JButton _applyButton = null;

    /**
     * Returns false so Swing treats the panel as not asking for focus itself, leaving focus to the
     * lists and fields inside it.
     */
    public boolean isRequestFocusEnabled() {
		return false;
	}
    //**********************************************************************
    // Constructor
    //**********************************************************************
    public RuleTestExpression(
        RuleTestBuilder ruleTestBuilder,
        HawkTestExpression tExpr,
        TopLevelFrame parentFrame
    ) throws Exception {
        _hawkTestExpression = tExpr;
        _parentFrame = parentFrame;
        _ruleTestBuilder = ruleTestBuilder;
        _inputPanelListener = null;

        // Get the test parameters for this microagent
        _testParameter = _ruleTestBuilder.getTestParameters();
        // A null array means the builder has no usable parameters. The user is told, and
        // construction fails with an exception the caller has to handle.
        if (_testParameter == null) {
            // Alert the user
            JOptionPane.showMessageDialog(
                _parentFrame,
                "Invalid MicroAgent ... \nUnable to construct Test Editor",
                "Error",
                JOptionPane.ERROR_MESSAGE
            );

            throw new Exception("Unable to construct Test Editor");
        }

        // Main panel
        setLayout(new BorderLayout());
        // Fixed preferred size for the whole editor. The card places its children at absolute
        // offsets inside this area.
        setPreferredSize(new Dimension(650,200));
        setBackground(Color.lightGray);

        // Controls
        createControls();

        // Add expression controls
        _expressionCard = new RuleTestExpressionCard();
        // The card's constructor creates _parameterCombo, _operatorCombo and the argument arrays,
        // and places the Compound button made above, so it must run after createControls and
        // before initControls.
        add("Center", _expressionCard);

        // Initialize
        buildTestOperators(0);
        // buildTestOperators(0) has just loaded _testOperator for the first parameter, which
        // initControls needs to fill the operator list.
        initControls();
    }
    /**
     * Shows and enables the Compound/Simple button without changing its label or position.
     */
    public void activateSimple() {
        _advanceButton.setEnabled(true);
        _advanceButton.setVisible(true);

    }
    /**
     * The argument is true for a simple test. Switching to compound mode first clears all
     * selections and texts, then lets the card swap the button label and show Apply.
     */
    public void activateExpression(boolean simple) {
        if (simple == false) {
            resetControls();
        }
        _expressionCard.setCompound(simple);
    }
    /**
     * Keeps only the most recent listener; passing null stops all callbacks.
     */
    public void addInputPanelListener(InputPanelListener l) {
        _inputPanelListener = l;
    }
    //**********************************************************************
    // createControls
    //**********************************************************************
    public void createControls() {
        // OK button
        _okListener = new ActionListener() {
            // Apply only notifies the listener. The listener is expected to call getExpression,
            // which validates the input through checkOK.
            public void actionPerformed(ActionEvent e) {
                if (_inputPanelListener != null) {
                    _inputPanelListener.onOk();
                }
            }
        };
        // If either argument field holds text, the Ok callback runs before onAdvance so the typed
        // simple test reaches the listener first. With both fields empty, only onAdvance is
        // called.
        _advanceListener= new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (_inputPanelListener != null) {
                    // Reads fields 0 and 1 directly, relying on there being exactly two argument
                    // fields.
                    String arg1= _argumentTextField[0].getText();
                    String arg2 =_argumentTextField[1].getText();
                    if (arg1.length() > 0 || arg2.length()>0) {
                        if (_inputPanelListener != null) {
                            _inputPanelListener.onOk();
                        }
                        _inputPanelListener.onOk();
                    }
                    // compound expression
                    _inputPanelListener.onAdvance();
                }
            }
        };
        // advance button
        _advanceButton = new ActionButton("Compound", _advanceListener);

    } // createControls()
    //**********************************************************************
    // initControls
    //**********************************************************************
    public void initControls() {
        // Selections
        lastParameter = -1;
        // Both markers start at -1, so the first real selection in each list is always handled.
        lastOperator = -1;

        // Parameters
        Vector parameters = new Vector();
        // List rows are built in the same order as _testParameter, keeping row index and array
        // index aligned.
        for (int j=0; j<_testParameter.length; j++) {
            parameters.addElement(_testParameter[j].getName());
        }
        _parameterCombo.getList().setListData(parameters);
        // Shows the first parameter's help text, but resetControls at the end of this method
        // clears it again.
        _parameterHelpField.setText(_testParameter[0].getHelpString());

        // Operators
        Vector operators = new Vector();
        for (int i = 0; i < _testOperator.length; i++) {
            operators.addElement(_testOperator[i].getName());
        }
        // Fills the operator list for parameter 0 so the list is not empty before any parameter is
        // chosen.
        _operatorCombo.getList().setListData(operators);

        // Arguments
        _argPanel[0].add(_argumentHelpField[0]);
        _argPanel[0].add(_argumentTextField[0]);
        _argPanel[1].add(_argumentHelpField[1]);
        _argPanel[1].add(_argumentTextField[1]);
        // Sets the argument labels for operator 0 and makes the argument area visible.
        // resetControls below hides it again.
        refreshArgsPanel(0);

        // Leaves both lists unselected, the help text empty and the argument area hidden, so the
        // user starts by picking a parameter.
        resetControls();

    } // initControls()
    //**********************************************************************
    // disableControls
    //**********************************************************************
    private void disableControls() {
        // Clears everything first, then disables both lists and the Compound/Simple button.
        resetControls();
        _parameterCombo.setEnabled(false);
        _operatorCombo.setEnabled(false);
        _advanceButton.setEnabled(false);

    } // disableControls()
    //**********************************************************************
    // enableControls
    //**********************************************************************
    private void enableControls() {
        // Does nothing when the lists are already enabled, so the current selection and texts
        // survive a call that was not preceded by disableControls.
        if (_parameterCombo.isEnabled()) return;

        _parameterCombo.setEnabled(true);
        _operatorCombo.setEnabled(true);
        resetControls();

    } // enableControls()
    //**********************************************************************
    // resetControls
    //**********************************************************************
    private void resetControls() {
        // Selection
        lastParameter = -1;
        lastOperator = -1;

        // select(-1) clears the selection. The row listeners ignore negative indices, so no
        // operators are rebuilt, while the outer valueChanged disables Apply.
        _parameterCombo.select(lastParameter);
        _operatorCombo.select(lastOperator);

        // Reset Texts
        _parameterHelpField.setText("");
        // The argument area stays hidden until refreshArgsPanel makes it visible for a chosen
        // operator.
        _argsPanel.setVisible(false);
        _argumentTextField[0].setText("");
        _argumentTextField[1].setText("");

    } // resetControls()
    //**********************************************************************
    // getExpression
    //**********************************************************************
    public Object getExpression() {
        // Returns the newly built expression only when checkOK accepts the input. On failure the
        // user has already seen a warning, and null is returned.
        if(checkOK()){
        	return _hawkTestExpression;
        }else{
        	return null;
        }
    } // getExpression()
    //**********************************************************************
    // setExpression
    //**********************************************************************
    public boolean setExpression(
        Object root,
        Object object
    ) {
        // Starting disabled ensures the enableControls call below really runs and resets both
        // markers to -1. That makes the later select in setSelectionIndices trigger a full
        // operator rebuild.
        disableControls();

        if (root != null && object != null) {
            // Toggle Advance Button
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)root;
            Object nodeObject = node.getUserObject();
            // The Compound button is offered only when the root node holds a test, an empty or
            // test node, or the "( )" placeholder. Any other root hides and disables it.
            if (nodeObject instanceof TestExpression
             || nodeObject instanceof TestExpressionTree.EmptyNode
             || nodeObject instanceof TestExpressionTree.TestExpressionNode
             || (nodeObject.equals("( )"))) {
                activateSimple();
            }
            else {
                _advanceButton.setVisible(false);
                _advanceButton.setEnabled(false);
            }

            // Check Node Object
            node = (DefaultMutableTreeNode)object;
            nodeObject = node.getUserObject();
            // A node without a user object leaves every control disabled and reports false.
            if (nodeObject != null) {
                // Enable Expression Controls
                enableControls();

                // Show the selected test expression
                if(nodeObject instanceof TestExpression){
                    // Adopts the stored test as the current expression and mirrors its parameter,
                    // operator and arguments into the controls.
                    _hawkTestExpression = (TestExpression)nodeObject;
                    setSelectionIndices();
                }
                else if (nodeObject.toString().equals("( )")) {
                    _parameterHelpField.setText("Select a parameter");
                    resetControls();
                }

                // Relayout is needed because argument rows may have changed visibility.
                validate();
                repaint();
                // True means the panel now shows the node, even if it was only a placeholder.
                return true;
            }
            else {
                // No user object on the node
                return false;
            }
        }

        // Nothing selected
        _parameterHelpField.setText("Select an expression.");

        // A null root or object also returns true, but the controls stay disabled with only the
        // prompt shown.
        return true;

    } // setExpression()
    //**********************************************************************
    // buildTestOperators
    //**********************************************************************
    public void buildTestOperators(int index) {
        // With no parameters there is nothing to look up, and _testOperator keeps its previous
        // value.
        if (_testParameter.length == 0) {
            return;
        }
        // Operators depend only on the parameter's class type. If the lookup throws, a warning is
        // shown and _testOperator keeps the previous parameter's operators.
        try {
            _testOperator =
                TestExpression.getTestOperatorDescriptors(
                    _testParameter[index].getClassType()
                );
        } catch (Exception e) {
            JOptionPane.showMessageDialog(
                _parentFrame,
                "Unable to create test operators !\n" + e,
                "Warning",
                JOptionPane.WARNING_MESSAGE
            );
        }

    } // buildTestOperators()
    //**********************************************************************
    // setSelectionIndices
    //**********************************************************************
    public void setSelectionIndices() {
        // Assumes the current expression is a TestExpression, which setExpression checks before
        // calling this.
        TestExpression _testExpression = (TestExpression)_hawkTestExpression;
        int parameterIndex = 0;
        int operatorIndex = 0;

        // Determine the parameter index
        for(int i=0; i<_testParameter.length; i++){
            // Matches by name. If several parameters match, the last one wins; if none match,
            // index 0 is used.
            if(_testParameter[i].getName().equals(_testExpression.getParameterName())){
                parameterIndex = i;
            }
        }

        // Operators follow parameters
        buildTestOperators(parameterIndex);

        // Determine the test operator
        for (int j=0; j<_testOperator.length; j++){
            // Operators are matched by name in the freshly built list, with the same fallback to
            // 0.
            if (_testOperator[j].getName().equals(_testExpression.getTestOperator())){
                operatorIndex = j;
            }
        }

        // Parameter Combo

        _parameterCombo.select(parameterIndex);
            // The select above fires parameterSelectionChanged, which rebuilds the operator list
            // and selects operator 0. The steps below overwrite that with the stored operator.
            _parameterHelpField.setText(
                _testParameter[parameterIndex].getHelpString()
            );


        // Operator Combo
        Vector operators = new Vector();
        for (int i=0; i<_testOperator.length; i++) {
            operators.addElement(_testOperator[i].getName());
        }
        // Rebuilt here as well so the list matches the operators loaded by buildTestOperators
        // above.
        _operatorCombo.getList().setListData(operators);

        _operatorCombo.select(operatorIndex);
        // refreshArgsPanel clears both fields, so updateArgsPanel must come after it to write the
        // stored argument values back.
        refreshArgsPanel(operatorIndex);
        updateArgsPanel(operatorIndex);

    } // setSelectionIndices()
    //**************************************************************************
    // Private Class BasicListBox
    //**************************************************************************
    private class BasicListBox extends JScrollPane {
        /**
         * Created lazily by getList. The constructor calls getList first, so the list exists
         * before any other method uses the field.
         */
        JList list = null;
        //**********************************************************************
        // Constructor
        //**********************************************************************
        BasicListBox() {
            list = getList();
            // Single selection keeps getSelectedIndex unambiguous for checkOK and the listeners.
            list.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            list.setBackground(Color.white);
            setBorder(DisplayDefines.lightLoweredBorder);
            getViewport().setView(list);
        }
        //**********************************************************************
        // getList
        //**********************************************************************
        public JList getList() {
            if (list == null) {
                list = new JList(new DefaultListModel());
            }
            return list;
        }
        //**********************************************************************
        // addItem
        //**********************************************************************
        public void addItem(String item) {
            // Assumes the list model is still the DefaultListModel created in getList.
            DefaultListModel listModel = (DefaultListModel)list.getModel();
            listModel.addElement(item);
        }
        //**********************************************************************
        // removeItem
        //**********************************************************************
        public synchronized void removeItem(String item) {
            DefaultListModel listModel = (DefaultListModel)list.getModel();
            listModel.removeElement(item);
        }
        //**********************************************************************
        // removeAll
        //**********************************************************************
        public synchronized void removeAll() {
            DefaultListModel listModel = (DefaultListModel)list.getModel();
            listModel.removeAllElements();
        }
        //**********************************************************************
        // getSelectedIndex
        //**********************************************************************
        public synchronized int getSelectedIndex() {
            // Returns -1 when nothing is selected, which the callers treat as no choice.
            return getList().getSelectedIndex();
        }
        //**********************************************************************
        // select
        //**********************************************************************
        public synchronized void select(int index) {
            // -1 clears the selection. Any other index selects that row and scrolls it into view.
            if (index == -1) {
                getList().clearSelection();
            }
            else {
                getList().setSelectedIndex(index);
                getList().ensureIndexIsVisible(index);
            }
        }
        //**********************************************************************
        // setSelectedItem
        //**********************************************************************
        public synchronized boolean setSelectedItem(String select) {
            // Looks the string up with equals. If it is absent, returns false and leaves the
            // selection unchanged.
            DefaultListModel listModel = (DefaultListModel)list.getModel();
            int i = listModel.indexOf(select);
            if (i >= 0) {
                select(i);
                return true;
            }
            return false;
        }
        //**********************************************************************
        // setEnabled
        //**********************************************************************
        public void setEnabled(boolean b) {
            // Enables or disables the inner list rather than the scroll pane. isEnabled below
            // reads the same list state, which enableControls relies on.
            getList().setEnabled (b);
        }
        //**********************************************************************
        // isEnabled
        //**********************************************************************
        public boolean isEnabled() {
            return getList().isEnabled ();
        }
        //**********************************************************************
    } // BasicListBox{}
    //**************************************************************************
    // Private Class ActionButton
    //**************************************************************************
    private class ActionButton extends JButton {
        //**********************************************************************
        // Constructor
        //**********************************************************************
        ActionButton(String s, ActionListener l) {
            // Common look for the card's buttons. The listener is attached at construction, so
            // each button's action is fixed from the start.
            super(s);
            addActionListener(l);
            setBackground(Color.lightGray);
            setBorder(DisplayDefines.raisedBorder);
        }
        //**********************************************************************
    } // ActionButton{}
    //**************************************************************************
    // Private Class RuleTestExpressionCard
    //**************************************************************************
    private class RuleTestExpressionCard
    extends DialogControlPanel
    implements FocusListener, CaretListener {

        //**********************************************************************
        // Constructor
        //**********************************************************************
        RuleTestExpressionCard() {
            // These calls resolve to the card's own createControls and addControls, not the outer
            // class's createControls. Creation must come first because addControls places the
            // components it builds.
            createControls();
            addControls();
        }
        //**********************************************************************
        // createControls
        //**********************************************************************
        public boolean createControls() {
            // Parameter Combo Box
            _parameterCombo = new BasicListBox();
            // Preferred and maximum size match the bounds the list gets in addControls.
            _parameterCombo.setPreferredSize(new Dimension(150,180));
            _parameterCombo.setMaximumSize(new Dimension(150,180));
            // The outer panel also listens, so it can enable Apply whenever a parameter row is
            // selected.
            _parameterCombo.getList().addListSelectionListener(RuleTestExpression.this);
            // Parameter Guidance Field
            _parameterHelpField = new HelpTextArea();
            _parameterHelpField.setPreferredSize(new Dimension(600,60));
            _parameterHelpField.setMinimumSize(new Dimension(600,60));

            // Parameter branch
            _parameterCombo.getList().addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        // Negative indices come from cleared selections and are ignored here.
                        int i = _parameterCombo.getSelectedIndex();
                        if (i >= 0) {
                            parameterSelectionChanged(i);
                        }
                    }
                }
            );

            // Operator Combo Box
            _operatorCombo = new BasicListBox();
            _operatorCombo.setPreferredSize(new Dimension(150,180));
            _operatorCombo.setMaximumSize(new Dimension(150,180));

            // Operator branch
            _operatorCombo.getList().addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        // Same rule as for parameters: only a real selection is passed on.
                        int i = _operatorCombo.getSelectedIndex();
                        if (i >= 0) {
                            operatorSelectionChanged(i);
                        }
                    }
                }
            );

            // Arguments
            _argumentTextField = new JTextField[MAX_ARGUMENT_FIELDS];
            _argumentHelpField = new JLabel[MAX_ARGUMENT_FIELDS];
            _argPanel = new JPanel[MAX_ARGUMENT_FIELDS];

            // Builds one row per argument slot, each holding a label followed by a text field.
            for(int j=0; j<MAX_ARGUMENT_FIELDS; j++){

                _argPanel[j] = new JPanel();
                _argPanel[j].setLayout(new FlowLayout(FlowLayout.LEFT));
                _argPanel[j].setBackground(Color.lightGray);

                _argumentTextField[j] = new JTextField();
                _argumentTextField[j].setPreferredSize(new Dimension(150,25));
                _argumentTextField[j].setBackground(Color.white);
                // Focusing an argument field triggers the card's focusGained, which asks the
                // listener to refresh its selection.
                _argumentTextField[j].addFocusListener(this);

                // Placeholder label that refreshArgsPanel replaces with the operator's argument
                // description.
                _argumentHelpField[j] = new JLabel(
                    "Argument Field" + (j+1),
                    JLabel.LEFT
                );
                _argumentHelpField[j].setPreferredSize(new Dimension(150,25));
            }

            // Arguments Panel
            _argsPanel = new JPanel();
            _argsPanel.setBorder(DisplayDefines.etchedBorder);
            _argsPanel.setPreferredSize(new Dimension(315,80));
            _argsPanel.setLayout(new BorderLayout());
            // First argument row on top, second below it.
            _argsPanel.add("North", _argPanel[0]);
            _argsPanel.add("Center", _argPanel[1]);

            return true;

        } // createControls()
        //***********************************************************************
        // caretUpdate
        //***********************************************************************
        public void caretUpdate(CaretEvent e){
                // Asks the listener, if one is set, to refresh its selection.
                if (_inputPanelListener != null)
                    _inputPanelListener.refreshSelection();
            }       // caretUpdate()
            //***********************************************************************
            // focusGained
            //***********************************************************************
            public void focusGained(FocusEvent e){
                // Asks the listener, if one is set, to refresh its selection whenever an argument
                // field takes focus.
                if (_inputPanelListener != null)
                    _inputPanelListener.refreshSelection();

            }
             //***********************************************************************
             // focusLost
            //***********************************************************************
            public void focusLost(FocusEvent e){
            } 
        //**********************************************************************
        // addControls
        //**********************************************************************
        protected boolean addControls() {
            // Parameter Category
            add(new JLabel("Parameter:"),5,10,150,25); // must be int !!!
            // Bounds are x, y, width, height inside the card. The list's height matches its
            // preferred size.
            add(_parameterCombo,5,35,150,180); // must be int !!!
            add(_parameterHelpField, 5,220,630,60); // must be int !!!

            // Operator Category
            add(new JLabel("Operator:"),160,10,150,25); // must be int !!!
            // Operator list sits in the column to the right of the parameter list.
            add(_operatorCombo,160,35,150,180); // must be int !!!

            // Arguments
            add(new JLabel("Argument(s):"),315,10,150,25); // must be int !!!
            add(new JLabel("Argument(s):"),315,10,150,25); // must be int !!!
            // Argument area sits to the right of the operator list.
            add(_argsPanel,315,35,320,75);

            // Control Buttons
            _applyButton = new ActionButton("Apply", _okListener);
            // Both buttons start with the same bounds. setCompound either hides Apply or moves the
            // other button up 30 pixels so the two do not overlap.
            add(_advanceButton,535,190,100, 24); // must be int !!!
            add(_applyButton,535,190,100, 24); // must be int !!!

            return true;

        } // addControls()
        /**
         * The flag is true for a simple test: Apply is hidden and the button offers Compound at y
         * 190. With false, Apply shows at y 190 and the button is relabelled Simple and moved to y
         * 160 above it.
         */
        public void setCompound(boolean simple) {
        	if (simple == true) {
            _applyButton.setVisible(false);
            _advanceButton.setEnabled(true);
            _advanceButton.setVisible(true);
            _advanceButton.setText("Compound");
			this.move(_advanceButton,535,190,100, 24);
        	}
       	  	else {
            _applyButton.setVisible(true);
            _advanceButton.setVisible(true);
            _advanceButton.setText("Simple");
			this.move(_advanceButton,535,160,100, 24);
       	  	}
        }
        //**********************************************************************
    } // RuleTestExpressionCard.class{}
    //**************************************************************************
    // parameterSelectionChanged
    //**************************************************************************
    public void parameterSelectionChanged(int selectedIndex) {

        // A cleared parameter also clears the operator choice.
        if (selectedIndex < 0) {
            _operatorCombo.select(-1);
            return;
        }
        // Reselecting the same parameter keeps the operators and any typed arguments.
        if (lastParameter == selectedIndex) {
            return;
        }

        lastParameter =  selectedIndex;
        // Resetting lastOperator makes the select(0) below reach refreshArgsPanel even if operator
        // 0 was also selected for the previous parameter.
        lastOperator =  -1;

        _parameterHelpField.setText(
            _testParameter[selectedIndex].getHelpString()
        );

        // Reloads the operators for the new parameter's type before the list is refilled from
        // them.
        buildTestOperators(selectedIndex);
        // The list is emptied and repainted before the new operator names are set.
        _operatorCombo.getList().setListData(new Vector());
        _operatorCombo.repaint();

        Vector operators = new Vector();
        for (int i=0; i<_testOperator.length; i++) {
            operators.addElement(_testOperator[i].getName());
        }
        _operatorCombo.getList().setListData(operators);
        // Selecting the first operator fires operatorSelectionChanged(0), which already refreshes
        // the argument area. The explicit call after it does the same for index 0.
        _operatorCombo.select(0);
        refreshArgsPanel(0);

    } // parameterSelectionChanged()
    //**************************************************************************
    // operatorSelectionChanged
    //**************************************************************************
    public void operatorSelectionChanged(int selectedIndex) {
        // Cleared selections do not change the argument area.
        if (selectedIndex < 0) {
            return;
        }
        // Reselecting the same operator keeps the typed arguments.
        if (lastOperator == selectedIndex) {
            return;
        }
        lastOperator = selectedIndex;
        refreshArgsPanel(selectedIndex);

    } // operatorSelectionChanged()
    //**************************************************************************
    // updateArgsPanel
    //**************************************************************************
    public void updateArgsPanel(int index){
        // Copies the stored arguments back into the fields. For example, with an operator taking
        // two arguments and stored args {10, 20}, the fields show "10" and "20".
        TestExpression _testExpression = (TestExpression)_hawkTestExpression;
        DataDescriptor[] pd =
            _testOperator[index].getArgumentDescriptors();

        // If the operator's argument count differs from the stored one, say 1 against 2, the
        // fields stay empty as refreshArgsPanel left them.
        if(pd.length != _testExpression.getArgs().length){
            return;
        }
        if(pd.length == 1){
            _argumentTextField[0].setText(_testExpression.getArgs()[0].toString());
        }
        else if(pd.length == 2){
            _argumentTextField[0].setText(_testExpression.getArgs()[0].toString());
            _argumentTextField[1].setText(_testExpression.getArgs()[1].toString());
        }
    }
    /**
     * Matches the argument rows to the argument count of operator index: one shows the first row
     * with its description, two show both, any other count such as zero hides both. It always ends
     * by clearing both fields, so text typed for the previous operator is lost.
     */
    public void refreshArgsPanel(int index){
        // The argument area becomes visible even when one of the early returns below is taken.
        _argsPanel.setVisible(true);
        if(_testOperator.length == 0){
            return;
        }
        if(index < 0){
            return;
        }

        // Each descriptor gives the label text for one argument row.
        DataDescriptor[] pd =
            _testOperator[index].getArgumentDescriptors();

        if(pd.length == 1){
            _argumentTextField[0].setVisible(true);
            _argumentHelpField[0].setVisible(true);
            _argumentHelpField[0].setText(pd[0].getDescription());

            _argumentTextField[1].setVisible(false);
            _argumentHelpField[1].setVisible(false);
        }
        else if(pd.length == 2){
            _argumentTextField[0].setVisible(true);
            _argumentHelpField[0].setVisible(true);

            _argumentTextField[1].setVisible(true);
            _argumentHelpField[1].setVisible(true);

            _argumentHelpField[0].setText(pd[0].getDescription());
            _argumentHelpField[1].setText(pd[1].getDescription());
        }
        else {
            _argumentTextField[0].setVisible(false);
            _argumentHelpField[0].setVisible(false);

            _argumentTextField[1].setVisible(false);
            _argumentHelpField[1].setVisible(false);
        }

        // Cleared for every count, including hidden rows, so checkOK never reads stale text.
        _argumentTextField[0].setText("");
        _argumentTextField[1].setText("");

        // Rows are revalidated and repainted because their children changed visibility.
        _argPanel[0].validate();
        _argPanel[1].validate();
        _argPanel[0].repaint();
        _argPanel[1].repaint();
    }
    //***********************************************************************
    // getArguments
    //***********************************************************************
    public Object[] getArguments(
        String[] val,
        Class type
    ) {
        // Converts each string in val to type, keeping the order. For example, {"5", "7"} with
        // Integer.class gives {5, 7}.
        Object[] obj = new Object[val.length];

        // The number constructors throw NumberFormatException on text they cannot parse, such as
        // "abc" for Integer. checkOK catches this and shows it to the user.
        if(type.equals(java.lang.Integer.class)){
            for(int i=0; i<val.length; i++){
                obj[i] = new Integer(val[i]);
            }
        }
        else if(type.equals(java.lang.Long.class)){
            for(int i=0; i<val.length; i++){
                obj[i] = new Long(val[i]);
            }
        }
        else if(type.equals(java.math.BigInteger.class)){
            for(int i=0; i<val.length; i++){
                obj[i] = new BigInteger(val[i]);
            }
        }
        else if(type.equals(java.lang.Double.class)){
            for(int i=0; i<val.length; i++){
                obj[i] = new Double(val[i]);
            }
        }
        else if(type.equals(java.lang.String.class)){
            for(int i=0; i<val.length; i++){
                obj[i] = new String(val[i]);
            }
        }
        else if(type.equals(java.lang.Short.class)){
            for(int i=0; i<val.length; i++){
                obj[i] = new Short(val[i]);
            }
        }
        else if(type.equals(java.lang.Float.class)){
            for(int i=0; i<val.length; i++){
                obj[i] = new Float(val[i]);
            }
        }
        else if(type.equals(java.lang.Character.class)){
            for(int i=0; i<val.length; i++){
                // Only the first character is kept, so "ab" becomes 'a'. An empty string would
                // throw here, but checkOK rejects empty fields before calling this method.
                obj[i] = new Character(val[i].charAt(0));
            }
        }
        else if(type.equals(java.lang.Byte.class)){
            for(int i=0; i<val.length; i++){
                obj[i] = new Byte(val[i]);
            }
        }
        else if(type.equals(PostedConditionValue.class)){
            for(int i=0; i<val.length; i++){
                // Text that does not parse as an int falls back to the value 0 instead of failing.
                int pcValue = 0;
                try{
                    pcValue= Integer.parseInt(val[i]);
                } catch (Exception e) {}
                obj[i] = new PostedConditionValue(pcValue);
            }
        }
        else {
            // For an unrecognised type the message is printed and the returned array contains only
            // nulls.
            System.out.println(
                "Unknown class type: " + type +
                "\nin Experssion: " + _hawkTestExpression);
        }

        return obj;

    } // getArguments()
    //***********************************************************************
    // checkOK()
    //***********************************************************************
    public boolean checkOK() {
        // Check for valid selections
        int paramIndex = _parameterCombo.getSelectedIndex();
        // Both a parameter and an operator must be selected. Otherwise this returns false without
        // telling the user.
        int opIndex = _operatorCombo.getSelectedIndex();
        if(paramIndex < 0
        || opIndex < 0){
            return false;
        }

        // The operator's descriptors decide how many argument fields are read.
        DataDescriptor[] pd =
                _testOperator[opIndex].getArgumentDescriptors();
        Object[] operands = null;

        // Arguments check
        if(pd.length > 0){
            // One field is read per expected argument, starting with field 0.
            String[] val = new String[pd.length];
            for(int i=0; i<pd.length; i++){
                val[i] = _argumentTextField[i].getText();
                // Any empty required field stops the check with a warning, before any conversion
                // is attempted.
                if(val[i] == null || val[i].equals("")){
                    // Bad input data
                    JOptionPane.showMessageDialog(
                        _parentFrame,
                        "Argument field(s) cannot be empty !",
                        "Warning",
                        JOptionPane.WARNING_MESSAGE
                    );
                    return false;
                }
            }
            try {
                // Converts using the operator's type. Conversion errors of any kind become a
                // warning dialog and a false result.
                operands = getArguments(val, _testOperator[opIndex].getType());
            } catch (Throwable t) {
                JOptionPane.showMessageDialog(
                    _parentFrame,
                    t,
                    "Warning",
                    JOptionPane.WARNING_MESSAGE
                );
                return false;
            }

        }

        // Operators without arguments get an empty array rather than null.
        if(operands == null){
            operands = new Object[0];
        }
        TestExpression tstExpr = null;
        try{
            // The constructor may still reject the combination with a TestExpressionException,
            // which is shown to the user.
            tstExpr = new TestExpression(
                _testParameter[paramIndex].getName(),
                _testOperator[opIndex].getName(),
                _testOperator[opIndex].getType(),
                operands
            );
        }
        catch(TestExpressionException tee){
            // Bad Input Data
            JOptionPane.showMessageDialog(
                _parentFrame,
                tee,
                "Warning",
                JOptionPane.WARNING_MESSAGE
            );

            return false;
        }

        // Only a fully successful check replaces the stored expression. Every earlier false return
        // leaves the previous one in place.
        _hawkTestExpression = tstExpr;

        return true;

    } // checkOK()
    //***********************************************************************
    // valueChanged
    //***********************************************************************
    public void valueChanged(ListSelectionEvent e){
        // Apply is enabled only while a parameter row is selected. An operator is not required for
        // this, but checkOK demands one.
        if(_parameterCombo.getSelectedIndex() < 0){
            _applyButton.setEnabled(false);
        }
        else{
            _applyButton.setEnabled(true);
        }                                                       
    } // valueChanged()
    //***********************************************************************
    // getTestExpression
    //***********************************************************************
    public HawkTestExpression getTestExpression(){
        // Returns the stored expression as it is, without running checkOK.
        return _hawkTestExpression;
    }
    //***********************************************************************
    // getTestParameters
    //***********************************************************************
    public TestParameter[] getTestParameters(){
        // Returns the array loaded in the constructor.
        return _testParameter;
    }
    //***********************************************************************
} // RuleTestExpression.java
