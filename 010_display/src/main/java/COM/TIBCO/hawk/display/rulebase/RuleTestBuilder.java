/*
 * Provides the panel, shown inside its own modal dialog, for building a rule's test expression
 * either as one simple comparison or as an AND/OR/NOT tree. The constructor suspends the parent
 * frame, loads the given expression into the TestExpressionTree and then calls onAdvance to lay
 * out the panel. The tree and the RuleTestExpression input box cooperate through callbacks: a tree
 * selection records the node in _replacing, and onOk writes the input box's expression back into
 * that node. The dialog's OK path validates the tree, notifies the single change listener and
 * reactivates the parent frame; Cancel only reactivates it.
 */
package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.config.rbengine.rulebase.Operator;
import COM.TIBCO.hawk.config.rbengine.rulebase.data.OperatorConversion;
import COM.TIBCO.hawk.console.rulebase.HawkTest;
import COM.TIBCO.hawk.console.rulebase.HawkTestExpression;
import COM.TIBCO.hawk.console.rulebase.LogicalExpression;
import COM.TIBCO.hawk.console.rulebase.TestExpression;
import COM.TIBCO.hawk.console.rulebase.TestParameter;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.ui.InputPanelListener;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;
import COM.TIBCO.hawk.display.ui.ModalDialogParentFrame;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.talon.MicroAgentID;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Enumeration;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class RuleTestBuilder extends JPanel implements TestExpressionTreeListener, InputPanelListener {

    static final String CNAME = RuleTestBuilder.class.getName();

    private ModalDialogParentFrame _parentFrame;
    private ModalDialog _dlg;
    private TestExpressionTree _testTree;
    private RuleTestExpression _expressionInputBox;
    /**
     * Tree node being edited; null means the next onOk adds a new node instead of replacing one.
     */
    private Object _replacing;
    /**
     * Set by setHawkExpression to the opposite of the wanted layout, because onAdvance flips it
     * before laying out.
     */
    private boolean _simpleRule;
    private ChangeListener _changeListener;
    private RuleDataSource _ruleDataSource;
    private HawkTest _test;

    public RuleTestBuilder(HawkHostNode hhn, MicroAgentID maid, String methodName, HawkTestExpression tExpr, ModalDialogParentFrame parentFrame,
                           String title)
            throws Exception {
        this(new RuleDataSource(hhn, maid, methodName, null, null), tExpr, parentFrame, title);
        _test = null;
    }

    public RuleTestBuilder(RuleDataSource ruleDataSource, HawkTestExpression tExpr, ModalDialogParentFrame parentFrame, String title)
            throws Exception {
        this(ruleDataSource, null, tExpr, parentFrame, title);
    }

    public RuleTestBuilder(RuleDataSource ruleDataSource, HawkTest test, HawkTestExpression tExpr, ModalDialogParentFrame parentFrame,
                           String title)
            throws Exception {
        _ruleDataSource = ruleDataSource;
        _test = test;
        _parentFrame = parentFrame;
        _changeListener = null;

        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(655, 525));
        setBackground(Color.gray);

        _dlg = new TestBuilderDialog(parentFrame.getFrame(), title, this, new TestBuilderDialogListener());
        _dlg.setLocation(100, 100);

        _expressionInputBox = new RuleTestExpression(this, tExpr, _dlg.getFrame());
        _replacing = null;
        _expressionInputBox.addInputPanelListener(this);

        // Reactivated only by TestBuilderDialogListener, on a successful OK or on Cancel.
        _parentFrame.suspend();

        // For a LogicalExpression this sets _simpleRule true, so onAdvance flips it to false and
        // shows the tree; for null or a single test it ends in the simple layout with only the
        // input box.
        setHawkExpression(tExpr);
        onAdvance();

        //Select the root if it is advanced mode
        if (!_simpleRule)
            _testTree.selectRoot();
    }

    public TopLevelFrame getFrame() {
        return _parentFrame.getFrame();
    }

    /**
     * Only one listener is kept, so a second call replaces the first.
     */
    public void addChangeListener(ChangeListener l) {
        _changeListener = l;
    }

    public void setHawkExpression(HawkTestExpression hte) {
        // The caret position survives a reload of the tree; it is 0 on the first call, when the
        // tree does not exist yet.
        int lastCaretPosition = 0;

        if (_testTree != null) {
            lastCaretPosition = _testTree.getLastCaretPosition();
            _testTree.resetContent();
        }
        else {
            // Created only once, then reused and cleared by resetContent on later calls.
            _testTree = new TestExpressionTree(this, "Test Expression:", " ");
            _testTree.addButtonListListener(this);
        }

        if (hte == null) {
            _simpleRule = false;
            _testTree.addEmptyNode(null);
        }
        else {
            if (hte instanceof LogicalExpression) {
                _simpleRule = true;
                DefaultMutableTreeNode rootNode = _testTree.addLogicalExpression(null, (LogicalExpression) hte, -1);
                //Expand the root and its direct children
                _testTree.expandPath(new TreePath(rootNode.getPath()));
                // Only the root and its direct children are expanded; deeper levels stay
                // collapsed.
                Enumeration e = rootNode.children();
                while (e.hasMoreElements()) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                    _testTree.expandPath(new TreePath(node.getPath()));
                }

            }
            else { //hte is not a logical expression
                _simpleRule = false;
                _testTree.addObject(hte);
                _expressionInputBox.activateSimple();      //to enable simple mode

            }
            _testTree.refreshSelection();
        }
        _testTree.setLastCaretPosition(lastCaretPosition);
    }

    public void showError(String msg) {
        JOptionPane.showMessageDialog(_dlg, msg, "Error", JOptionPane.ERROR_MESSAGE);
    }

    public void showBadNode() {
        showError("An AND or OR must have atleast 2 operands!");
    }

    public void showInvalidNotNode() {
        showError("Not operator should have only one operand!");
    }

    public void showHasEmptyNode() {
        showError("There must be at least one operand for an operator!");
    }


    /**
     * Returns false after showing the matching error, so the dialog's OK path stops before
     * notifying the listener.
     */
    public boolean checkOK() {
        int rc;

        // In simple mode the input box's expression has not reached the tree yet, so it is
        // committed first.
        if (_simpleRule) {
            if (!onOk())
                return false;
        }

        // 1: bad AND/OR node, 2: empty node, 3: invalid NOT node
        rc = _testTree.checkOK();
        if (rc == 1) {
            showBadNode();
            return false;
        }
        if (rc == 2) {
            showHasEmptyNode();
            return false;
        }
        if (rc == 3) {
            showInvalidNotNode();
            return false;
        }

        return true;
    }


    public boolean onOk() {
        TestExpression expression = (TestExpression) _expressionInputBox.getExpression();
        if (expression == null) {
            showError("Invalid test expression.");
            return false;
        }

        // Snapshot taken before the tree changes, so the add or replace below can be undone.
        _testTree.saveForUndo();

        if (_replacing == null)
            _replacing = _testTree.addObject(expression);
        else
            _replacing = _testTree.replaceObject((DefaultMutableTreeNode) _replacing, expression);

        return true;
    }

    public boolean onCancel() {
        return true;
    }

    /**
     * Toggles _simpleRule and rebuilds the content: advanced mode puts the tree above the input
     * box at 655x600, simple mode shows only the input box at 655x375.
     */
    public boolean onAdvance() {
        removeAll();

        if (_simpleRule) {
            _simpleRule = false;

            _expressionInputBox.activateExpression(_simpleRule);

            // The selected node is passed as both root and node, so the input box shows the node
            // currently being replaced.
            _expressionInputBox.setExpression(_replacing, _replacing);
            add("North", _testTree);
            add("Center", _expressionInputBox);
            _dlg.resizeDialog(655, 600);
            _testTree.refreshSelection();
        }
        else {
            _simpleRule = true;

            _expressionInputBox.activateExpression(_simpleRule);

            add("Center", _expressionInputBox);
            _dlg.resizeDialog(655, 375);
        }

        _dlg.validate();
        _dlg.setVisible(true);
        return true;
    }

    /**
     * Pre-sets the flag to the opposite of asSimple so that onAdvance's flip leaves it equal to
     * asSimple; for example, asSimple true stores false, and onAdvance then sets true and shows
     * the simple layout.
     */
    public void refreshLayout(boolean asSimple) {
        _simpleRule = !asSimple;
        onAdvance();
    }

    public void onAnd() {}

    public void onOr() {}

    public void onNot() {}


    public void refreshSelection() {
        _testTree.refreshSelection();
    }

    /**
     * Every selection change retargets the next onOk at the selected node.
     */
    public void onSelectionChanged(Object root, Object node) {
        _expressionInputBox.setExpression(root, node);
        _replacing = node;
    }

    public void onNew() {
        _expressionInputBox.activateExpression(false);
    }

    /**
     * Simple mode is offered again only when the tree is empty or has collapsed to one plain
     * TestExpression.
     */
    public void onDelete() { //check the remaining expression to re-enable simple mode

        Object expressionAfterDelete = getTestExpression();

        if ((expressionAfterDelete == null) && (!_testTree.hasExpression()))
            //is empty
            _expressionInputBox.activateSimple();

        // The instanceof test alone already rules out null.
        if ((expressionAfterDelete != null) && (expressionAfterDelete instanceof TestExpression))
            //only one node
            _expressionInputBox.activateSimple();

    }


    public HawkTestExpression getTestExpression() {
        return _testTree.buildHawkTestExpression();
    }

    public TestParameter[] getTestParameters() {
        // _test is null when the panel was built through either shorter constructor.
        return _ruleDataSource.getTestParameters(_test);
    }

    private class TestBuilderDialogListener implements ModalDialogListener {
        public boolean onOk() {
            // A false return refuses the OK and leaves the parent frame suspended.
            if (!checkOK())
                return false;
            if (_changeListener != null) {
                // The event's source is this inner listener, not the RuleTestBuilder panel.
                _changeListener.stateChanged(new ChangeEvent(this));
            }
            _parentFrame.activate();
            return true;
        }

        public void onCancel() {
            _parentFrame.activate();
        }
    }


    private class TestBuilderDialog extends ModalDialog {
        public TestBuilderDialog(TopLevelFrame frame, String title, JPanel dlgPanel, ModalDialogListener dialogListener) {
            super(frame, title, dlgPanel, dialogListener, true, false);

        }

        protected void constructBottoms(JPanel bottomPanel) {
            super.constructBottoms(bottomPanel);
        }

        protected void evaluate() {

            // The same validation as OK runs first, so an incomplete tree is never evaluated.
            if (!RuleTestBuilder.this.checkOK())
                return;

            HawkTestExpression hte = RuleTestBuilder.this.getTestExpression();
            if (hte == null) {
                RuleTestBuilder.this.showError("Invalid test expression.");
                return;
            }

            // Evaluation starts only when the expression converts to an Operator; a null result
            // does nothing and shows no message.
            Operator op = OperatorConversion.getOperator(hte);
            if (op != null) {
                new EvaluateExpression(this, op);
            }
        }
    }
}
