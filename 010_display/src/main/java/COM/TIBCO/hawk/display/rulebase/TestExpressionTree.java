package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.console.rulebase.HawkTestExpression;
import COM.TIBCO.hawk.console.rulebase.LogicalExpression;
import COM.TIBCO.hawk.console.rulebase.LogicalExpressionException;
import COM.TIBCO.hawk.console.rulebase.TestExpression;
import COM.TIBCO.hawk.console.rulebase.TestExpressionException;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.ui.DynamicTree;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public class TestExpressionTree extends JPanel {
    static final String CNAME = TestExpressionTree.class.getName();

    private TopLevelFrame	_parentFrame;
    private RuleTestBuilder	_ruleTestBuilder;
    private TreeBox		_tree;
    private TestExpressionBox	_textExpressionBox;

    private ListActionButton	_buttonUndo;
    private ListActionButton	_buttonAnd;
    private ListActionButton	_buttonOr;
    private ListActionButton	_buttonNot;
    private ListActionButton	_buttonDelete;
    private TestExpressionTreeListener
				_treeListener;

    private DefaultMutableTreeNode
				_deletedNode;
    private DefaultMutableTreeNode
				_selectedNode;
    private boolean		_doingCollapse;
    private boolean		_mustBeValid;
    private Object		_undoExpression;
    private Object		_selectedNodeObject;
    private int			_lastCaretPosition;
    private int			_selectionStart;
    private int			_selectionEnd;
    private final String	newEmptyNode 		= "( )";
    private final String	newAdditionalNode 	= "<new operand>";
    private final String	newAndNode 		= LogicalExpression.AND;
    private final String	newOrNode 		= LogicalExpression.OR;
    private final String	newNotNode 		= LogicalExpression.NOT;

    /**
     * Construct a new TestExpressionTree panel
     */
    public TestExpressionTree() {
	_treeListener = null;
	_ruleTestBuilder = null;
	resetContent();
    }

    /**
     * Construct a new TestExpressionTree panel
     * @param	rtb The parent RuleTestBuilder for the panel
     * @param	borderTitle Title for the tree panel
     * @param	listDescription Desciption for the tree panel
     */
    public TestExpressionTree(RuleTestBuilder rtb, String borderTitle,
	    String listDescription) {
	this();
	_ruleTestBuilder = rtb;

	// Extended panel
	JPanel p = new JPanel();
	p.setLayout(new BorderLayout());
	p.setBackground(Color.lightGray);
	p.setPreferredSize(new Dimension(630,220));
	p.setMinimumSize(new Dimension(630,220));

	if (borderTitle != null) {
	    p.add(BorderLayout.NORTH, new JLabel(borderTitle));
	    p.add(BorderLayout.EAST,  constructHeaderWithButtons(borderTitle, listDescription));
	} else {
	    p.add(BorderLayout.NORTH, constructHeaderPanel(listDescription));
	    // The buttons are created without being shown, since the tree and undo logic use them.
	    constructHeaderWithButtons(borderTitle, listDescription);
	}

	_tree = new TreeBox();

	_textExpressionBox = new TestExpressionBox();
	p.add(BorderLayout.CENTER, _textExpressionBox);
	add(p);
	setBackground(Color.lightGray);

	_buttonUndo.setVisible(true);
	updateUndo(null);
    }

    /**
     * Reset content in the tree
     */
    public void resetContent() {
	_deletedNode = null;
	_doingCollapse = false;
	_mustBeValid = false;
	_selectedNodeObject = null;

	_selectionStart = 0;
	_selectionEnd = 0;

	if (_tree != null) {
	    _tree.clear();
	}
    }

    /**
     * Set the listener
     * @param	l Listener which is called when the user is hitting any of the buttons or expand/collapse
     */
    public void addButtonListListener(TestExpressionTreeListener l) {
	_treeListener = l;
	_tree.getTree().addTreeExpansionListener(new TestTreeExpansionListener());
    }

    /**
     * Construct a panel on the side of the dialog.
     */
    public JPanel constructSidePanel() {
	JPanel p = new JPanel();
	p.setPreferredSize(new Dimension(10, 10));
	p.setMinimumSize(new Dimension(10, 10));
	p.setBackground(Color.lightGray);
	return p;
    }

    /**
     * Construct the header panel
     * @return Header panel
     */
    public JPanel constructHeaderPanel(String listDescription) {
	_buttonUndo   = null;
	_buttonAnd    = null;
	_buttonOr     = null;
	_buttonNot    = null;
	_buttonDelete = null;

	JPanel headerPanel = new JPanel();
	headerPanel.setLayout(new BorderLayout());
	headerPanel.setBackground(Color.lightGray);
	headerPanel.add(BorderLayout.NORTH, new JLabel(listDescription,SwingConstants.LEFT));
	return headerPanel;
    }

    /**
     * Constructs buttons above the tree panel
     * @param	borderTitle Title of the tree panel
     * @param	listDescription Text label describing the roll of the tree panel
     * @return	Button panel 
     */
    public JPanel constructHeaderWithButtons(String borderTitle,
	    String listDescription) {
	ActionListener newListener = new ActionListener () {
	    public void actionPerformed(ActionEvent e) {
		onUndo();
		requestFocus();
	    }
	};
	ActionListener deleteListener = new ActionListener () {
	    public void actionPerformed(ActionEvent e) {
		onDelete();
		requestFocus();
	    }
	};
	ActionListener andListener = new ActionListener () {
	    public void actionPerformed(ActionEvent e) {
		onAnd();
		requestFocus();
	    }
	};
	ActionListener orListener = new ActionListener () {
	    public void actionPerformed(ActionEvent e) {
		onOr();
		requestFocus();
	    }
	};
	ActionListener notListener = new ActionListener () {
	    public void actionPerformed(ActionEvent e) {
		onNot();
		requestFocus();
	    }
	};

	JPanel northButtonPanel = new JPanel();
	northButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
	northButtonPanel.setPreferredSize(new Dimension(110,100));
	northButtonPanel.setBackground(Color.lightGray);

	_buttonUndo	= new ListActionButton("Undo", newListener);
	_buttonAnd	= new ListActionButton("And", andListener);
	_buttonOr	= new ListActionButton("Or", orListener);
	_buttonNot	= new ListActionButton("Not", notListener);
	_buttonDelete	= new ListActionButton("Delete", deleteListener);

	JLabel separator1 = new JLabel(" ");
	separator1.setPreferredSize(new Dimension(110,10));
	JLabel separator2 = new JLabel(" ");
	separator2.setPreferredSize(new Dimension(110,10));

	northButtonPanel.add(_buttonAnd);
	northButtonPanel.add(_buttonOr);
	northButtonPanel.add(_buttonNot);
	northButtonPanel.add(separator2);
	northButtonPanel.add(_buttonDelete);
	northButtonPanel.add(separator1);
	northButtonPanel.add(_buttonUndo);
	
	JPanel northLabelPanel = new JPanel();
	northLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	northLabelPanel.add(new JLabel(borderTitle, SwingConstants.LEFT));
	northLabelPanel.setBackground(Color.lightGray);
	
	JPanel northControlPanel = new JPanel();
	northControlPanel.setLayout(new BorderLayout());
	northControlPanel.setBackground(Color.lightGray);
	northControlPanel.add(BorderLayout.EAST, northButtonPanel);
	return northControlPanel;
    }


    /**
     * Get the number of operands under the passed in rooted node
     * @param	node Node asked for operand count
     * @return	Number of operands. New empty node is considered as 0 operand
     */
    public int getOperandCountInNode(DefaultMutableTreeNode node) {
	int childCount = node.getChildCount();
	if (childCount < 1) {
	    return 0;
	}

	int operandCount=0;
	for (int i=0; i<childCount; i++) {
	    DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
	    Object childObject = child.getUserObject();
	    // toString is taken before the type checks, so a child with a null user object fails here
	    // even when it would not be counted.
	    String childString = childObject.toString();
	    if (childObject instanceof TestExpression) {
		operandCount++;
	    } else if (childObject instanceof LogicalExpressionNode) {
		LogicalExpression le = ((LogicalExpressionNode)childObject).getLogicalExpression();
		if (le instanceof IncompleteExpression) {
		    // Do not count this
		} else {
		    operandCount++;
		}
	    } else if (childString.equals(newAndNode) || childString.equals(newOrNode) || childString.equals(newNotNode)) {
		operandCount++;
	    }
	}
	return (operandCount);
    }

    /**
     * Retrieve the first operand if there is one
     * @param	node The node to be examined
     * @return	First operand string if exist. Or empty string
     */
    public String getFirstOperandInNode(DefaultMutableTreeNode node) {
	int childCount = node.getChildCount();
	if (childCount < 1) {
	    return("");
	}

	int operandCount=0;
	for (int i=0; i<childCount; i++) {
	    DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
	    Object childObject = child.getUserObject();
	    if (childObject instanceof TestExpression) {
		return (childObject.toString());
	    }
	}
	return ("");
    }

    /**
     * Make sure there is not any nodes which is not built
     * @return	0 if all nodes except displayed new operand are built
     * 		otherwise select the invalid node and return 1, 2 or 3
     *		1 - Incomplete node or And/Or node with fewer than 2 operands
     *		2 - New node placeholder or unbuilt test expression node is detected
     *		3 - Not node without exactly one operand
     */
    public int checkOK() {

	DefaultMutableTreeNode rootNode=(DefaultMutableTreeNode) _tree.getTree().getModel().getRoot();
	Enumeration e = rootNode.breadthFirstEnumeration();
	while (e.hasMoreElements()) {
	    DefaultMutableTreeNode item = (DefaultMutableTreeNode)e.nextElement();
	    if (item.isLeaf() == false) {
		Object leafItem = item.getUserObject();
		if (leafItem instanceof LogicalExpressionNode) {
		    LogicalExpression le = ((LogicalExpressionNode)leafItem).getLogicalExpression();
		    if (le instanceof IncompleteExpression) {
			return(1);
		    }

		} else {
		    // And/Or need at least two operands and Not exactly one; a failing node is selected so
		    // the user sees where to fix it.
		    if (leafItem.equals(newAndNode) || leafItem.equals(newOrNode)) {
			if (getOperandCountInNode(item) < 2) {
			    _tree.setSelectionPath(new TreePath(item.getPath()));
			    return(1);
			}
		    } else if (leafItem.equals(newNotNode)) {
			if (getOperandCountInNode(item) != 1) {
			    _tree.setSelectionPath(new TreePath(item.getPath()));
			    return(3);
			}
		    } else {
		    }
		}
	    } else {
		Object nodeObject = item.getUserObject();
		// A leaf is acceptable only as a test expression or one of the two placeholder slots;
		// anything else is an unbuilt operand.
		if (nodeObject instanceof TestExpression ||
		    nodeObject.equals(newEmptyNode) ||
		    nodeObject.equals(newAdditionalNode) == true) {
		} else {
		    _tree.setSelectionPath(new TreePath(item.getPath()));
		    return(2);
		}
	    }
	}
	return(0);
    }

    /**
     * Buile an array of operands for an operator
     * @param	node Node with operator and its operands under
     * @return	Operands as array
     */
    public HawkTestExpression[] buildOperandList(DefaultMutableTreeNode node) {
	int childCount = node.getChildCount();
	if (childCount < 1) {
	    return(null);
	}
	Vector v = new Vector();
	for (int i=0; i<childCount; i++) {
	    DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
	    Object childObject = child.getUserObject();
	    if (childObject instanceof HawkTestExpression) {
		v.addElement(childObject);
	    } else if (childObject instanceof String) {
		// A string child is an operator node still being edited; it is built into an expression of
		// its own.
		v.addElement(buildHawkTestExpression(child));
	    } else if (childObject instanceof EmptyNode) {
		// nothing should be added
	    } else {
		v.addElement(buildHawkTestExpression(child));
	    }
	}
	int size = v.size();
	if (size == 0) {
	    return(null);
	}
	HawkTestExpression[] hte = new HawkTestExpression[size];
	for (int i=0; i<size; i++) {
	    hte[i] = (HawkTestExpression)v.elementAt(i);
	}
	return(hte);
    }

    /**
     * Build an HawkTestExpression from passed in node (and its children) in the tree.
     * This build can return null if the rooted node fails the check.
     * @param	node Tree node
     * @return	null or HawkTestExpression built.
     */
    public HawkTestExpression buildHawkTestExpression(DefaultMutableTreeNode node) {
	Object obj = node.getUserObject();
	final String operator;

	if (obj instanceof LogicalExpressionNode) {
	    operator = ((LogicalExpressionNode)obj).getLogicalExpression().getOperator();
	} else {
	    operator = (String)obj;
	}

	// A node with no usable operands gives null here and becomes an incomplete placeholder with no
	// operand; a single operand under And/Or becomes an incomplete placeholder too, while Not
	// falls through to a real LogicalExpression.
	HawkTestExpression[] hte = buildOperandList(node);
	if (hte == null) {
	    return(createIncompleteExpression(operator, null));
	} else if (hte.length == 1) {
	    Object nodeObject = node.getUserObject();
	    String nodeItem = nodeObject.toString();
	    if (nodeObject instanceof LogicalExpressionNode) {
		LogicalExpression ie = ((LogicalExpressionNode)nodeObject).getLogicalExpression();
		// Only Not is a complete expression with one operand; And/Or with one operand is still
		// awaiting its second.
		if (ie.getOperator().equals(newNotNode) == false) {
		    if (ie instanceof IncompleteExpression) {
			return(ie);
		    } else {
			return(createIncompleteExpression(operator, hte[0]));
		    }
		}
	    } else if (nodeItem.equals(newNotNode) == false) {
		return(createIncompleteExpression(operator, hte[0]));
	    }
	}

	try {
	    LogicalExpression le = new LogicalExpression(operator, hte);
	    return(le);
	} catch (LogicalExpressionException e) {
	    e.printStackTrace();
	    return(null);
	}
    }

    /**
     * Returns true is there is an expression set up in the tree
     * @return	true if there is an expression to pull out
     */
    public boolean hasExpression() {
	JTree tree = _tree.getTree();
	DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)tree.getModel().getRoot();
	if (rootNode.getChildCount() == 0) {
	    return(false);
	}
	return(true);
    }

    /**
     * Pick the first slot for edit
     */
    public void selectRoot() {
	JTree tree = _tree.getTree();
	DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)tree.getModel().getRoot();
	if (rootNode.getChildCount() == 0) {
	    return;
	}
	DefaultMutableTreeNode firstNode = (DefaultMutableTreeNode)rootNode.getFirstChild();

	if (firstNode != null) {
	    onSelectionChanged(firstNode);
	}
    }

    /**
     * Pull out the content (test expression tree) from tree box
     * @return	HawkTestExpression built from the tree content
     */
    public HawkTestExpression buildHawkTestExpression() {
	if (checkOK() != 0) {
	    return(null);
	}

	JTree tree = _tree.getTree();
	DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)tree.getModel().getRoot();
	if (rootNode.getChildCount() == 0) {
	    return(null);
	}

	DefaultMutableTreeNode firstNode = (DefaultMutableTreeNode)rootNode.getFirstChild();
	Object firstNodeObject = firstNode.getUserObject();

	HawkTestExpression hte;
	// A single test expression at the top is returned as is; an empty slot yields no expression.
	if (firstNodeObject instanceof HawkTestExpression) {
	    hte = (HawkTestExpression)firstNodeObject;
	} else if (firstNodeObject instanceof EmptyNode) {
	    return(null);
	} else {
	    // _mustBeValid makes createIncompleteExpression return null, so any half-built branch
	    // makes the whole result null; it is reset right after so editing builds placeholders
	    // again.
	    _mustBeValid = true;
	    hte = buildHawkTestExpression((DefaultMutableTreeNode)rootNode.getFirstChild());
	    _mustBeValid = false;
	}

	return(hte);
    }

    /**
     * Enable or disable And, Or, Not and Delete buttons
     * @param	b Enable is true. Disable if false.
     */
    public void enableButtons(boolean b) {
	_buttonAnd.setEnabled(b);
	_buttonOr.setEnabled(b);
	_buttonNot.setEnabled(b);
	_buttonDelete.setEnabled(b);
    }

    /**
     * Refresh the tree panel
     */
    public void refreshSelection() {
	_textExpressionBox.refreshSelection();
    }

    /**
     * Callback when a new node is selected in the tree.
     * @param	node  Node selected
     */
    protected synchronized void onSelectionChanged(DefaultMutableTreeNode node) {
	if (_treeListener != null) {
	    DefaultMutableTreeNode rootNode=(DefaultMutableTreeNode) _tree.getTree().getModel().getRoot();
	    _treeListener.onSelectionChanged(rootNode, node);

	    if (node != null) {
		_tree.setSelectionPath(new TreePath(node.getPath()));
		_textExpressionBox.setExpression(node);
	    }
	}
	try {
	    _textExpressionBox.select(_selectionStart, _selectionEnd);
        } catch (Exception e) {
	    _selectionStart = -1;
	    _selectionEnd = 99999;
        }
	_textExpressionBox.refreshSelection();
    }

    /**
     * Make a deep copy of the selected node.
     * @param	nodeToBeClone Node to be cloned
     * @return	A new cloned node.
     */
    protected DefaultMutableTreeNode cloneNode(DefaultMutableTreeNode nodeToBeClone) {
	DefaultMutableTreeNode nodeNew = new DefaultMutableTreeNode(nodeToBeClone.getUserObject());
	Enumeration e = nodeToBeClone.children();
	while (e.hasMoreElements()) {
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
	    if (node.getChildCount() > 0) {
		nodeNew.add(cloneNode(node));
	    } else {
		nodeNew.add(new DefaultMutableTreeNode(node.getUserObject()));
	    }
	}
	return (nodeNew);
    }

    /**
     * Add an "Additional Argument" node to the specified parent node.
     * A tree node contains one or two arguments.
     * This new node can be deleted if it is not used.
     * @param	parent The parent node to add to.
     * @return	New node
     */
    public DefaultMutableTreeNode addEmptyNode(DefaultMutableTreeNode parent) {
	DefaultMutableTreeNode emptyNode;
	if (parent != null) {
	    Enumeration e = parent.children();
	    while (e.hasMoreElements()) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
		// Any existing placeholder is removed first so a parent never holds more than one empty
		// slot.
		if (node.getUserObject() instanceof EmptyNode) {
		    _tree.removeNode(node);
		}
	    }

	    Object nodeObject = parent.getUserObject();
	    String nodeItem = "";
	    if (nodeObject instanceof LogicalExpressionNode) {
		nodeItem = ((LogicalExpressionNode)nodeObject).getOperator();
	    }

	    // Not takes exactly one operand, so it never gets an extra slot; And/Or get "( )" while
	    // under two operands and "<new operand>" once they have two.
	    if (nodeItem.equals(newNotNode) == false) {
		if (parent.getChildCount() < 2) {
		    emptyNode = _tree.addObject(parent, new EmptyNode(newEmptyNode));
		} else {
		    emptyNode = _tree.addObject(parent, new EmptyNode(newAdditionalNode));
		}
	    } else {
		emptyNode = null;
	    }
	} else {
	    // A null parent puts a fresh "( )" slot at the top level, which is how an empty tree gets
	    // its starting slot.
	    emptyNode = _tree.addObject(new EmptyNode(newEmptyNode));
	}

	if (emptyNode != null) {
	    _tree.setSelectionPath(new TreePath(emptyNode.getPath()));
	}
	return (emptyNode);
    }

    /**
     * Add a node. It is forwarded to the internal DynamicTree.
     * Refer to DynamicTree's documentation.
     * @return	Top node added to the root
     */
    public Object addObject(Object o) {
	return _tree.addObject(o);
    }

    /**
     * Add a node. It is forwarded to the internal DynamicTree.
     * Refer to DynamicTree's documentation.
     * @return	Node added
     */
    public Object addObject(DefaultMutableTreeNode parent, Object o) {
	return _tree.addObject(parent, o);
    }

    /**
     * Udate the Undo button to hold a new undo
     * @param	obj Object to hold for a future Undo
     */
    protected void updateUndo(Object obj) {
	_undoExpression = obj;
	if (obj != null) {
	    _buttonUndo.setEnabled(true);
	} else {
	    _buttonUndo.setEnabled(false);
	}
    }

    /**
     * Saving the current test expression for an undo
     */
    protected void saveForUndo() {
	JTree tree = _tree.getTree();

	DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)tree.getModel().getRoot();

	if (rootNode.getChildCount() == 0) {
	    return;
	}
	DefaultMutableTreeNode firstNode = (DefaultMutableTreeNode)rootNode.getFirstChild();
	// Only the top expression object is saved; undo rebuilds the whole tree from it through the
	// RuleTestBuilder.
	Object expression = firstNode.getUserObject();
	updateUndo(expression);
    }

    /**
     * Undo
     */
    protected synchronized void restoreFromUndo() {
	_selectedNodeObject = null;

	if (_undoExpression == null) {
	    return;
	}
	// The tree is cleared first so setHawkExpression rebuilds into an empty tree.
	_tree.removeAll();

	if (_undoExpression instanceof TestExpression) {
	    _ruleTestBuilder.setHawkExpression((TestExpression)_undoExpression);
	} else if (_undoExpression instanceof LogicalExpressionNode) {
	    LogicalExpression le = ((LogicalExpressionNode)_undoExpression).getLogicalExpression();
	    _ruleTestBuilder.setHawkExpression(le);
	}

	updateUndo(null);
	_textExpressionBox.refreshSelection();
    }

    /**
     * Replace an old object with a newly constructed object whose content is passed in
     * An empty second operand is also created if there is only one operand.
     * @param	nodeToBeReplace The node in the ree to be replaced
     * @param	newExpression New test expression used for replacing the node
     * @return	The replaced node
     */
    protected Object replaceObject(DefaultMutableTreeNode nodeToBeReplace, HawkTestExpression newExpression) {
	DefaultMutableTreeNode parent = (DefaultMutableTreeNode)nodeToBeReplace.getParent();
	_selectedNodeObject = newExpression;

	DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(newExpression);
	_tree.replaceObject(nodeToBeReplace, newNode);

	String parentObject = parent.getUserObject().toString();
	// A parent label starting with '[' or a Not parent gets no extra slot; other logical parents
	// get one so another operand can be added.
	if (parentObject.charAt(0) == '[' ||
	    parentObject.equals(newNotNode) == true) {
	    // nothing to do
	} else {
	    Object nodeObject = parent.getUserObject();
	    if (nodeObject instanceof LogicalExpressionNode) {
		LogicalExpression ie = ((LogicalExpressionNode)nodeObject).getLogicalExpression();
		if (ie.getOperator().equals(newNotNode) == false) {
		    addEmptyNode(parent);
		}
	    }
	}
	updateLogicalExpression(parent);
        _tree.setSelectionPath(new TreePath(newNode.getPath()));
	_selectedNode = newNode;
	_textExpressionBox.refreshSelection();
	return(newNode);
    }

    /**
     * Replace an old object with a newly constructed object whose content is passed in
     * An empty second operand is also created if there is only one operand.
     * @param	nodeToBeReplace The node in the ree to be replaced
     * @param	newOperator New operator replacing the node
     * @return	The replaced node
     */
    protected Object replaceObject(DefaultMutableTreeNode nodeToBeReplace, String newOperator) {
	DefaultMutableTreeNode parent = (DefaultMutableTreeNode)nodeToBeReplace.getParent();

	nodeToBeReplace.setUserObject(newOperator);
	_tree.getTree().repaint();
	updateLogicalExpression(parent);
	onSelectionChanged(parent);
	return(nodeToBeReplace);
    }

    /**
     * Replace an old object with the newly passed in object
     * @param	nodeToBeReplace The node in the ree to be replaced
     * @param	newNode New node replacing the node
     */
    protected void replaceObject(DefaultMutableTreeNode nodeToBeReplace, DefaultMutableTreeNode newNode) {
	DefaultMutableTreeNode parent = (DefaultMutableTreeNode)nodeToBeReplace.getParent();
	_tree.replaceObject(nodeToBeReplace, newNode);
	updateLogicalExpression(parent);
 	onSelectionChanged(parent);
    }

    /**
     * Add an operator node to the selected slot
     * @param	operator Operator
     * @param	newExpression Clonned the current selected node to be added under an operator if it is non-null
     * @return	Newly added operator node on null of failed.
     */
    protected DefaultMutableTreeNode addOperator(String operator, Object newExpression) {
	JTree tree = _tree.getTree();
	TreePath currentSelection = tree.getSelectionPath();

	if (currentSelection != null) {
	    DefaultMutableTreeNode currentNode =
	    ((DefaultMutableTreeNode)currentSelection.getLastPathComponent());
	    DefaultMutableTreeNode newNode = cloneNode(currentNode);
	    DefaultMutableTreeNode parent = (DefaultMutableTreeNode)currentNode.getParent();
	    DefaultMutableTreeNode andNode = parent;

	    String parentOp="";
	    // The operator node goes in at the index of the selected node so the operand order under
	    // the parent is kept.
	    int index = parent.getIndex(currentNode);
	    if (andNode.getUserObject() instanceof LogicalExpressionNode) {
		parentOp = ((LogicalExpressionNode)andNode.getUserObject()).getOperator();
	    }
	    andNode = _tree.addObject(parent, operator, index);

	    // The selected subtree is cloned before the original is removed, so it can be hung under
	    // the new operator as operand 0.
	    _tree.addObject(andNode, newNode, true, 0);
	    // And/Or also get an empty second slot that becomes the new selection; Not receives just
	    // the one operand.
	    if (newExpression != null) {
		newNode = addEmptyNode(andNode);
	    }
	    _tree.removeNode(currentNode);
	    updateLogicalExpression(andNode);
	    _selectedNode = newNode;
	    onSelectionChanged(newNode);
	    return(andNode);
	}
	return(null);
    }

    /**
     * Callback for the user hitting the And button
     */
    protected void onAnd() {
	saveForUndo();
	String userAndNode = newAndNode;
	addOperator(userAndNode, newEmptyNode);
    }

    /**
     * Callback for the user hitting the Or button
     */
    protected void onOr() {
	saveForUndo();
	String userAndNode = newOrNode;
	addOperator(userAndNode, newEmptyNode);
    }

    /**
     * Callback for the user hitting the Not button
     */
    protected void onNot() {
	saveForUndo();

	Object obj;
	// Applying Not to a Not removes the negation: the node is replaced by its single operand
	// instead of gaining another Not.
	if ((obj = _selectedNodeObject) instanceof LogicalExpressionNode) {
	    LogicalExpression le = ((LogicalExpressionNode)obj).getLogicalExpression();
	    if (le.getOperator().equals(LogicalExpression.NOT)) {
		HawkTestExpression[] hte = le.getOperands();
		JTree tree = _tree.getTree();
		TreePath currentSelection = tree.getSelectionPath();
		if (currentSelection != null) {
		    DefaultMutableTreeNode currentNode =
		    ((DefaultMutableTreeNode)currentSelection.getLastPathComponent());
		    if (hte[0] instanceof LogicalExpression && currentNode.getChildCount() > 0) {
			replaceObject(currentNode, cloneNode((DefaultMutableTreeNode)currentNode.getFirstChild()));
			return;
		    }
		    replaceObject(currentNode, hte[0]);
		    return;
		}
	    }
	}
	String userAndNode = newNotNode;
	addOperator(userAndNode, null);
    }

    /**
     * Callback for the user hitting Undo button
     */
    protected void onUndo() {
	restoreFromUndo();
	_textExpressionBox.refreshSelection();
    }

    /**
     * Delte a slected node
     * @param	currentNode Node to be deleted
     */
    protected DefaultMutableTreeNode delete(DefaultMutableTreeNode currentNode) {
	DefaultMutableTreeNode parent = (DefaultMutableTreeNode)currentNode.getParent();
	if (parent != null) {
	    _tree.removeNode(currentNode);
	    Object obj = parent.getUserObject();
	    if (obj instanceof LogicalExpressionNode) {
		DefaultMutableTreeNode selectNode = parent;
		// If removal leaves a logical parent with no operands it is deleted too, recursively; with
		// one operand the parent is replaced by a copy of that remaining child.
		if (getOperandCountInNode(parent) == 0) {
		    parent = delete(parent);
		} else if (getOperandCountInNode(parent) == 1) {
		    DefaultMutableTreeNode nodeToBeClone = (DefaultMutableTreeNode)parent.getFirstChild();
		    selectNode = cloneNode(nodeToBeClone);
		    replaceObject(parent, selectNode);
		    parent = (DefaultMutableTreeNode)selectNode.getParent();
		}
	    } else {
		// Deleting directly under a non-logical parent returns null, and onDelete then puts a
		// fresh empty slot at the top.
		return(null);
	    }
	}
	return(parent);
    }
    protected void onDelete() {
	saveForUndo();
	JTree tree = _tree.getTree();
	TreePath currentSelection = tree.getSelectionPath();
	if (currentSelection != null) {
	    DefaultMutableTreeNode currentNode =
	    ((DefaultMutableTreeNode)currentSelection.getLastPathComponent());
	    // Recorded so the collapse event caused by the removal is ignored.
	    _deletedNode = currentNode;

	    DefaultMutableTreeNode parent = delete(currentNode);
	    if (parent != null) {
		Object obj = parent.getUserObject();
		if (obj instanceof LogicalExpressionNode) {
		    updateLogicalExpression(parent);
		    updateEmptyNode(parent);
		} else {
		    // When deletion reaches the top, the first child is selected instead of the parent.
		    parent = (DefaultMutableTreeNode)parent.getFirstChild();
		}
	    } else {
		parent = _tree.addObject(null, new EmptyNode(newEmptyNode));
	    }
	    onSelectionChanged(parent);
	    _treeListener.onDelete();
	}
	_textExpressionBox.refreshSelection();
    }

    /**
     * Called from TestExpressionTreeListener
     */
    protected void onReset() {
	_tree.setEnabled(true);
    }

    /**
     * Expand a certain path in the tree
     * @param	path Path to be granted for an expansion
     */
    protected void expandPath(TreePath path) {
	_tree.getTree().expandPath(path);
    }

    /**
     * Update the exression as the tree changes so that the top most expression is always up-to-date
     * @param	parent Node to be updated
     */
    protected void updateLogicalExpression(DefaultMutableTreeNode parent) {
	if (parent == null) {	// it might happen to the root
	    return;
	}
	// The tree root has no parent and holds no expression, so updating stops there.
	DefaultMutableTreeNode nodeToUpdate = (DefaultMutableTreeNode)parent.getParent();
	if (nodeToUpdate == null) {	// it might happen to the root
	    return;
	}
	Object uo = parent.getUserObject();
	if (uo instanceof LogicalExpressionNode == false &&
	    uo instanceof String == false) {
	    return;
	}

	String uoString = uo.toString();
	// Labels starting with '[' are not rebuilt as expressions; they only receive an empty slot
	// when they have no children.
	if (uoString.charAt(0) == '[') {
	    if (parent.getChildCount() == 0) {
		addEmptyNode(parent);
	    }
	    return;
	}

	// Changes propagate upward: each logical ancestor is rebuilt from its children and re-wrapped
	// until the root is reached or a build fails.
	HawkTestExpression he = buildHawkTestExpression(parent);
	if (he == null) {
	    return;
	}
	parent.setUserObject(new LogicalExpressionNode((LogicalExpression)he));
	updateLogicalExpression(nodeToUpdate);
    }

    /**
     * Add a set of nodes for a logical expression (recursively)
     * @param	parent Parent node to be attached to.
     * @param	le Logical expression to be added
     * @param	index Index to where to enter the node. If -1, new node is placed at the end
     * @return	Root node pointing to the added logical expression
     */
    public DefaultMutableTreeNode addLogicalExpression(DefaultMutableTreeNode parent, LogicalExpression le, int index) {
	DefaultMutableTreeNode current;

	LogicalExpressionNode leNode = new LogicalExpressionNode(le);
	if (parent == null) {
	    current = (DefaultMutableTreeNode)addObject(leNode);
	} else {
	    if (index != -1) {
		current = _tree.addObject(parent, leNode, index);
	    } else {
		current = _tree.addObject(parent, leNode);
	    }
	}

	HawkTestExpression[] operands = le.getOperands();

	for (int i=0; i<operands.length; i++) {
	    if (operands[i] instanceof LogicalExpression) {
		addLogicalExpression(current, (LogicalExpression)operands[i], -1);
	    } else {
		_tree.addObject(current, operands[i]);
	    }
	}

	String op = le.getOperator();
	// Every And/Or gets a trailing empty slot after its operands so another operand can be added.
	if (op.equals(LogicalExpression.NOT) == false) {
	    addEmptyNode(current);
	}
	return(current);
    }

    /**
     * Updates unused slot (whether to use it for And/Or or for one Not) available
     */
    protected void updateEmptyNode(DefaultMutableTreeNode parent) {
	DefaultMutableTreeNode root = (DefaultMutableTreeNode)parent.getParent();
	if (root == null) {
	    return;
	}
	addEmptyNode(parent);
    }

    /**
     * Compute the node label, given node 
     * @param	expanded Expanded if true, otherwise collapsed
     */
    protected String computeNodeLabel(DefaultMutableTreeNode node, boolean expanded) {
	String stringValue;

	Object obj=node.getUserObject();
	if (obj instanceof LogicalExpressionNode) {
	    if (expanded) {
		stringValue = ((LogicalExpressionNode)obj).getOperator();
	    } else {
		// A collapsed logical node shows its full infix form when it builds, or "<op>
		// expression..." when it does not.
		HawkTestExpression he = buildHawkTestExpression(node);
		if (he == null) {
		    stringValue = ((LogicalExpressionNode)obj).getOperator() + " expression...";
		} else {
		    stringValue = ((LogicalExpressionNode)obj).infixString();
		}
	    }
	} else {
	    stringValue = obj.toString();
	}
	return(stringValue);
    }

    /**
     * Create an IncompleteExpression instance
     * @param	op Operator
     * @param	hte Second hawk test expression if it exists, otherwise null
     */
    private IncompleteExpression createIncompleteExpression(String op, HawkTestExpression hte) {
	// While buildHawkTestExpression() pulls out the final expression, _mustBeValid is true, so any
	// incomplete sub-expression becomes null instead of a placeholder, and a partial tree yields
	// null.
	if (_mustBeValid) {
	    return(null);
	}
	try {
	    return(new IncompleteExpression(op, hte));
	} catch (LogicalExpressionException lee) {
	    return(null);
	}
    }

    /**
     * Move cursor to the rooted node
     * @param	node Node to be selected
     */
    public void selectNode(DefaultMutableTreeNode node) {
	_tree.setSelectionPath(new TreePath(node.getPath()));
    }

    /**
     * Move cursor to the rooted node
     * @param	start Node's first charter position in the whole text display
     * @param	end Node's last charter position in the whole text display
     * @param	nodeObj Object to be highlighted
     */
    public void selectNode(int start, int end, Object nodeObj) {
	// Unless the object is already the selected one, a span is taken only if it contains the last
	// caret position and is narrower than the current selection, so the innermost enclosing
	// expression wins as formatting proceeds.
	if (_selectedNodeObject != nodeObj) {
	    if (start > _lastCaretPosition || end < _lastCaretPosition) {
		return;
	    }
	    if (_selectionStart > start || _selectionEnd <= end) {
		return;
	    }
	}
	// Start and end come from document end offsets, which sit one past the text the formatter just
	// wrote, hence the minus one.
	_selectionStart = start-1;
	_selectionEnd = end-1;

	DefaultMutableTreeNode rootNode=(DefaultMutableTreeNode) _tree.getTree().getModel().getRoot();
	Enumeration e = rootNode.depthFirstEnumeration();
	while (e.hasMoreElements()) {
	    DefaultMutableTreeNode item = (DefaultMutableTreeNode)e.nextElement();
	    Object leafItem = item.getUserObject();
	    // An empty "( )" slot takes priority over any other match, so an unfinished operand is
	    // always offered for editing first.
	    if (leafItem.toString().equals(newEmptyNode)) {	// Empty node gets the highest
		_selectedNode = item;
		break;
	    } 
	    if (nodeObj == leafItem) {
		_selectedNode = item;
		break;
	    }
	    if (leafItem instanceof IncompleteExpression) {
		continue;
	    }
	    if (leafItem instanceof LogicalExpressionNode) {
		// For a LogicalExpressionNode the wrapped LogicalExpression is compared, because
		// formatters pass the underlying expression, not the tree node object.
		leafItem = ((LogicalExpressionNode)leafItem).getUserObject();
		if (nodeObj.equals(leafItem)) {
		    _selectedNode = item;
		    break;
		}
	    }
	}
    }
    public void selecEmptytNode() {
	DefaultMutableTreeNode nodeLookingFor = null;
	DefaultMutableTreeNode rootNode=(DefaultMutableTreeNode) _tree.getTree().getModel().getRoot();
	Enumeration e = rootNode.depthFirstEnumeration();
	while (e.hasMoreElements()) {
	    DefaultMutableTreeNode item = (DefaultMutableTreeNode)e.nextElement();
	    Object leafItem = item.getUserObject();
	    if (leafItem.toString().equals(newEmptyNode)) {	// Empty node gets the highest
		nodeLookingFor = item;
		break;
	    } 
	}
	if (nodeLookingFor != null) {
	    selectNode(nodeLookingFor);
	}
    }

    /**
     * Get the last caret position in characters
     * @return	Caret position in the text panel.
     */
    public int getLastCaretPosition() {
	return(_lastCaretPosition);
    }

    /**
     * Set the last caret position in characters
     * @param	i New last caret position.
     */
    public void setLastCaretPosition(int i) {
	_lastCaretPosition = i;
	_textExpressionBox.refreshSelection();
    }

    /**
     * Dedicated button for TestExpressionTree
     */
    public class ListActionButton extends JButton {
	/**
	 * Construct a button, define the effect of the buttonand name the button.
	 * @param	icon Icon to be displayed on the button
	 * @param	listener Listener when an event occurs
	 */
	public ListActionButton(Icon icon, // picture.
				ActionListener listener) {
	    super(icon);
	    setMargin(new Insets(2, 2, 2, 2));
	    setBackground(Color.lightGray);
	    setBorder(DisplayDefines.raisedBorder);
	    addActionListener(listener);
	}

	/**
	 * Construct a button, define the effect of the buttonand name the button.
	 * @param	label Button name
	 * @param	listener Listener when an event occurs
	 */
	public ListActionButton(String label,
				ActionListener listener) {
	    super(label);
	    setPreferredSize(DisplayDefines.BUTTONSIZE_100);
	    setMargin(new Insets(2, 2, 2, 2));
	    setBackground(Color.lightGray);
	    setBorder(DisplayDefines.raisedBorder);
	    addActionListener(listener);
	}
    }

    public class LogicalExpressionNode extends RuleExpressionTreeNode {
	public String AND = "AND";
	public String OR  = "OR";
	public String NOT = "NOT";

	LogicalExpressionNode(LogicalExpression le) {
	    setUserObject(le);
	}

	public void setType() {
	    setType(LOGICAL_EXPRESSION);
	}
	public String toString() {
	    return(getLogicalExpression().infixString());
	}
	public boolean equals(Object o) {
	    return(getLogicalExpression().equals(o));
	}
	public String prefixString() {
	    return(getLogicalExpression().prefixString());
	}
	public String infixString() {
	    return(getLogicalExpression().infixString());
	}
	public String getOperator() {
	    return(getLogicalExpression().getOperator());
	}
	public LogicalExpression getLogicalExpression() {
	    return((LogicalExpression)getUserObject());
	}

	public void formatString(DefaultStyledDocument document) {
	    int exprsnStart = document.getEndPosition().getOffset();

	    try {
		HawkTestExpression[] hte = getLogicalExpression().getOperands();
		// One operand or fewer is drawn as an incomplete expression; hte[0] is read even at length
		// zero.
		if (hte.length <= 1) {
		    new IncompleteExpression(getLogicalExpression().getOperator(), hte[0]).formatString(document);
		} else {
		    new LogicalExpressionWithFormat(getLogicalExpression()).formatString(document);
		}
            } catch (LogicalExpressionException lee) {
            }

	    int exprsnEnd = document.getEndPosition().getOffset();
	    selectNode(exprsnStart, exprsnEnd, getUserObject());
	}
    }

    public class TestExpressionNode extends RuleExpressionTreeNode {
	TestExpressionNode(TestExpression le) {
	    setUserObject(le);
	}

	public void setType() {
	    setType(TEST_EXPRESSION);
	}
	public String toString() {
	    return(getTestExpression().infixString());
	}
	public boolean equals(Object o) {
	    return(getTestExpression().equals(o));
	}
	public TestExpression getTestExpression() {
	    return((TestExpression)getUserObject());
	}

	public void formatString(DefaultStyledDocument document) {
	    int exprsnStart = document.getEndPosition().getOffset();

	    try {
		new TestExpressionWithFormat(getTestExpression()).formatString(document);
            } catch (TestExpressionException tee) {
            }

	    int exprsnEnd = document.getEndPosition().getOffset();
	    selectNode(exprsnStart, exprsnEnd, getUserObject());
	}
    }

    public class EmptyNode extends RuleExpressionTreeNode {
	EmptyNode(String s) {
	    setUserObject(s);
	}

	public void setType() {
	    setType(EMPTY_EXPRESSION);
	}
	public String toString() {
	    return((String)getUserObject());
	}
	public boolean equals(Object o) {
	    // Equality here means the other object equals "<new operand>", whatever this node's own
	    // text is.
	    return(o.equals(newAdditionalNode));
	}

	public void formatString(DefaultStyledDocument document) {
	    int exprsnStart = document.getEndPosition().getOffset();
	    ExperssionDocument ed = (ExperssionDocument)document;

	    ed.appendString("(", "open");
	    ed.appendString(" ", "normal");
	    ed.appendString(")", "close");

	    int exprsnEnd = document.getEndPosition().getOffset();
	    selectNode(exprsnStart, exprsnEnd, this);
	}
    }

    class LogicalExpressionWithFormat extends LogicalExpression {
	LogicalExpression userObj;

	LogicalExpressionWithFormat(LogicalExpression le)
	    throws LogicalExpressionException {
	    // This constructor copies operator and operands through the checking superclass
	    // constructor, so it throws LogicalExpressionException for operand lists that constructor
	    // rejects.
	    super(le.getOperator(), le.getOperands());
	    this.userObj = le;
	}

	/**
	 * This constructor bypasses the superclass validation and stores exactly one operand, which
	 * may be null; IncompleteExpression relies on it to hold half-built And/Or/Not nodes.
	 */
	LogicalExpressionWithFormat(String op, HawkTestExpression hte) throws LogicalExpressionException {
	    this.operator = op;
	    this.operands = new HawkTestExpression[1];
	    this.operands[0] = hte;
	}

	public void formatString(DefaultStyledDocument document, HawkTestExpression hte) {
	    int exprsnStart = document.getEndPosition().getOffset();

	    try {
		if (hte instanceof TestExpression) {
		    new TestExpressionWithFormat((TestExpression)hte).formatString(document);
		} else if (hte instanceof LogicalExpression) {
		    HawkTestExpression[] htes = ((LogicalExpression)hte).getOperands();
		    if (htes.length <= 1) {
			new IncompleteExpression(((LogicalExpression)hte).getOperator(), htes[0]).formatString(document);
		    } else {
			new LogicalExpressionWithFormat((LogicalExpression)hte).formatString(document);
		    }
		}
            } catch (LogicalExpressionException lee) {
            } catch (TestExpressionException tee) {
            }

	    int exprsnEnd = document.getEndPosition().getOffset();
	    selectNode(exprsnStart, exprsnEnd, hte);
	}

	public void formatString(DefaultStyledDocument document) {
	    ExperssionDocument ed = (ExperssionDocument)document;

	    ed.appendString("(", "open");
	    if (this.operator.equals(AND)) {
		formatString(ed, this.operands[0]);

		ed.appendString(" AND ", "operator");

		formatString(ed, this.operands[1]);

		for (int i=2; i< this.operands.length; i++) {
		    ed.appendString(" AND ", "operator");
		    formatString(ed, this.operands[i]);
		}
	    } else if (this.operator.equals(OR)) {
		formatString(ed, this.operands[0]);

		ed.appendString(" OR ", "operator");

		formatString(ed, this.operands[1]);
		for (int i=2; i< this.operands.length; i++) {
		    ed.appendString(" OR ", "operator");
		    formatString(ed, this.operands[i]);
		}
	    } else if (this.operator.equals(NOT)) {
		ed.appendString(" NOT ", "operator");
		formatString(ed, this.operands[0]);
	    }
	    ed.appendString(")", "close");
	}
    }

    class TestExpressionWithFormat extends TestExpression {
	TestExpression userObj;

	TestExpressionWithFormat(TestExpression te)
	    throws TestExpressionException {
	    super(te.getParameterName(), te.getTestOperator(), te.getTestOperatorClass(), te.getArgs());
	    this.userObj = te;
	}

	public void formatString(DefaultStyledDocument document) {
	    int exprsnStart = document.getEndPosition().getOffset();

	    Object[] args = getArgs();
	    String argsStr = null;
	    // Only zero, one or two arguments are handled; with more, argsStr stays null.
	    if (args.length == 0) {
		argsStr = " ";
	    } else if (args.length == 1) {
		argsStr = " "+ args[0].toString();
	    } else if (args.length == 2) {
		argsStr = " "+ args[0].toString()+" "+ args[1].toString();
	    }
	    ExperssionDocument ed = (ExperssionDocument)document;

	    ed.appendString("(", "open");
	    ed.appendString(getParameterName(), "normal");
	    ed.appendString(" ", "normal");

	    ed.appendString(getTestOperator(), "normal");

	    ed.appendString(argsStr, "normal");

	    ed.appendString(")", "close");

	    int exprsnEnd = document.getEndPosition().getOffset();
	    selectNode(exprsnStart, exprsnEnd, this.userObj);
	}
    }

    class IncompleteExpression extends LogicalExpressionWithFormat {
	HawkTestExpression hte;
	IncompleteExpression(String op, HawkTestExpression hte)
	    throws LogicalExpressionException {
	    super(op, hte);
	}

	public String prefixString() {
	    if (operands[0] == null) {
		return(newEmptyNode);
	    } else if (this.operator.equals(newNotNode) == false) {
		// For And/Or the missing operand is shown as "( )"; e.g. an And holding test T reads "( T
		// AND ( ))" in infix form.
		return("( " + getOperator() + " " + operands[0].prefixString() + newEmptyNode + ")");
	    } else {
		return("(" + getOperator() + " " + operands[0].prefixString() + ")");
	    }
	}

	public String infixString() {
	    if (operands[0] == null) {
		return(newEmptyNode);
	    } else if (this.operator.equals(newNotNode) == false) {
		return("( " + operands[0].infixString() + " " + getOperator() + " " + newEmptyNode + ")");
	    } else {
		return("(" + getOperator() + " " + operands[0].infixString() + ")");
	    }
	}
	public String toString() {
	    return(infixString());
	}

	public void formatString(DefaultStyledDocument document) {
	    ExperssionDocument ed = (ExperssionDocument)document;

	    ed.appendString("(", "open");
	    if (operands[0] == null) {
		ed.appendString(" ", "normal");
	    } else if (this.operator.equals(newNotNode) == false) {
		ed.appendString("(", "open");
		formatString(ed, this.operands[0]);

		ed.appendString(" ", "normal");

		ed.appendString(getOperator(), "operator");
		ed.appendString(" ", "normal");
		ed.appendString("(", "open");
		ed.appendString(" ", "expression");
		ed.appendString(")", "close");

		ed.appendString(")", "close");
	    } else {
		ed.appendString(" ", "normal");
		ed.appendString(getOperator(), "operator");
		ed.appendString(" ", "normal");
		formatString(ed, this.operands[0]);
	    }
	    ed.appendString(")", "close");
	}
    }

    public class TestTreeExpansionListener implements TreeExpansionListener {
	public void treeExpanded(TreeExpansionEvent event) {
	    _tree.scrollToLeft();
	}
	public void treeCollapsed(TreeExpansionEvent event) {
	    // Removing and re-adding the node below fires further expansion events; this flag stops
	    // the handler from re-entering while the subtree is rebuilt.
	    if (_doingCollapse) {
		return;
	    }
	    _doingCollapse = true;

	    TreePath path = event.getPath();
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
	    // _deletedNode marks a node this class removed itself, so the collapse event it triggers
	    // is ignored once and the marker cleared.
	    if (_deletedNode == node) {
		_deletedNode = null;
		return;
	    }

	    // A collapsed leaf has nothing to rebuild.
	    if (node.isLeaf()) {
	    } else {
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
		if (parent == null) {
		    return;
		}
		// On collapse, the subtree is rebuilt from its expression at the same child index so the
		// collapsed label reflects the current operands.
		HawkTestExpression he = buildHawkTestExpression(node);
		if (he != null && he instanceof LogicalExpression) {	// added sucessfully
		    int index = _tree.getTree().getModel().getIndexOfChild(parent, node);
		    _deletedNode = node;
		    _tree.removeNode(node);
		    addLogicalExpression(parent, (LogicalExpression)he, index);
		}
		_tree.scrollToLeft();
	    }
	    _doingCollapse = false;
	}
    }

    /**
     * Display tree and react to adding/removal of test expressions.
     */
    class TreeBox extends DynamicTree
	implements TreeSelectionListener {

	// -------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------
	TreeBox() {
	    enableButtons(false);

	    addTreeSelectionListener(this);
	    setPreferredSize(new Dimension(600,150));
	    setMinimumSize(new Dimension(600,150));
	    TestTreeCellRenderer tcr = new TestTreeCellRenderer();
	    getTree().setCellRenderer(tcr);
	}

	// -------------------------------------------------------------------
	// Member methods
	// -------------------------------------------------------------------

	/**
    	 * Set the selection path
	 * @param ePath the tree path to select
	 */
	public void setSelectionPath(TreePath ePath) {
	    tree.expandPath(ePath);
	    tree.scrollPathToVisible(ePath);
	    tree.setSelectionPath(ePath);
    	}

	/**
	 * Called whenever the value of the selection changes.
	 * @param e the event that characterizes the change.
	 */
	public void valueChanged(TreeSelectionEvent e) {
	    TreePath path = e.getNewLeadSelectionPath();
	    if (path != null) {
		DefaultMutableTreeNode leafNode = (DefaultMutableTreeNode)
			path.getLastPathComponent();
		_selectedNodeObject = leafNode.getUserObject();
		_selectedNodeObject.toString();

		enableButtons(true);
		// Same rule as the caret handler: an empty slot allows only Delete.
		if (leafNode.getUserObject() instanceof EmptyNode) {
		    enableButtons(false);
		    _buttonDelete.setEnabled(true);
		} else {
		    enableButtons(true);
		}
		onSelectionChanged(leafNode);
	    } else {
		enableButtons(false);
		onSelectionChanged(null);
		_selectedNodeObject = null;
	    }
	}
    }

    class TestTreeCellRenderer extends DefaultTreeCellRenderer {
	int charWidth;

	TestTreeCellRenderer() {
	    setTextSelectionColor(Color.white);
	    setTextNonSelectionColor(Color.black);
	    setBackgroundSelectionColor(Color.blue);
	    setBackgroundNonSelectionColor(Color.white);
	}

	public Component getTreeCellRendererComponent(JTree tree,
						      Object value,
						      boolean sel,
						      boolean expanded,
						      boolean leaf,
						      int row,
						      boolean hasFocus) {

	    String stringValue = computeNodeLabel((DefaultMutableTreeNode)value, expanded);
	    Component c = super.getTreeCellRendererComponent(tree, stringValue, sel,
				      expanded, leaf, row,
				      hasFocus);

	    // Labels starting with '<' are placeholders such as "<new operand>", drawn in gray.
	    if (stringValue.charAt(0) == '<') {
		setForeground(Color.gray);
	    }

	    setIcon(null);
	    
	    return c;
	}
    }

    class TestExpressionBox extends JTextPane

    implements MouseListener, MouseMotionListener, FocusListener, CaretListener {
	JScrollPane scrollPane;
	boolean caretChanging=false;
	boolean formatingExprsn=false;
	String curSelection = null;
	ExperssionDocument expressionDocument;
	int selectionStart;
	int selectionEnd;

	TestExpressionBox() {
	    super();
	    _lastCaretPosition = 1;
	    setPreferredSize(new Dimension(600,150));
	    setMinimumSize(new Dimension(600,150));
	    setSelectionColor(new Color(51,0,153));	// universal colors
	    setSelectedTextColor(Color.white);	// universal colors
	    addFocusListener(this);
	    addMouseListener(this);
	    addCaretListener(this);
	    createComponent();
	}

	public JComponent createComponent() {
	    expressionDocument = new ExperssionDocument(new ExperssionStyleContext());
	    setDocument(expressionDocument);
	    setEditable(false);
	    setOpaque(true);
	    setBackground(Color.white);			// universal colors
	    scrollPane = new JScrollPane(this);
	    scrollPane.setPreferredSize(new Dimension(630,235));
	    scrollPane.setMaximumSize(new Dimension(630,235));
	    return(scrollPane);
	}

	public void formatExpression() {
	    // formatExpression triggers selectNode callbacks and caret events; this flag stops nested
	    // calls from clearing the document mid-format.
	    if (formatingExprsn == true) {
		return;
	    }
	    formatingExprsn = true;
	    expressionDocument.resetContent();

	    DefaultMutableTreeNode rootNode=(DefaultMutableTreeNode) TestExpressionTree.this._tree.getTree().getModel().getRoot();
	    if (rootNode.getChildCount() == 0) {
		formatingExprsn = false;
		return;
	    }
	    rootNode = (DefaultMutableTreeNode)rootNode.getFirstChild();
	    rootNode.getUserObject();

	    Object retn = rootNode.getUserObject();
	    if (retn instanceof RuleExpressionTreeNode) {
		((RuleExpressionTreeNode)retn).formatString(expressionDocument);
            } else if (retn instanceof TestExpression) {
		try {
		    new TestExpressionWithFormat((TestExpression)retn).formatString(expressionDocument);
		} catch (TestExpressionException tee) {
		}
	    } else if (retn instanceof IncompleteExpression) {
		((IncompleteExpression)retn).formatString(expressionDocument);
	    } else {
		expressionDocument.appendString("(", "open");
		expressionDocument.appendString(" ", "normal");
		expressionDocument.appendString(")", "close");
	    }
	    formatingExprsn = false;
	}

	public void setExpression(DefaultMutableTreeNode node) {
	    if (node == null) {
		enableButtons(false);
		return;
	    }
	    selectNode(node);
	    formatExpression();
	}

	protected boolean isStartOfExpressionAt(final String text, final int idx) {
	    if (text.charAt(idx) != '(') {
		return(false);
	    }

	    Element ce = expressionDocument.getCharacterElement(idx);

	    // A '(' starts an expression only when it begins its own style run, distinguishing
	    // structural brackets from ones inside argument text.
	    if (text.charAt(ce.getStartOffset()) == '(') {
		return(true);	// beginning of expression
	    }
	    return(false);
	}

	protected boolean isEndOfExpressionAt(final String text, final int idx) {
	    if (text.charAt(idx) != ')') {
		return(false);
	    }

	    Element ce = expressionDocument.getCharacterElement(idx);

	    if (text.charAt(ce.getStartOffset()) == ')') {
		return(true);	// end of expression
	    }
	    return(false);
	}

	//
	// Implements FocusListener
	//
	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
	    refreshSelection();
	    getCaret().setSelectionVisible(true);
	}


	public void refreshSelection() {
	    // Resetting to -1 and 99999 makes the span checks in selectNode accept the first enclosing
	    // expression during the reformat that follows.
	    _selectionStart = -1;
	    _selectionEnd = 99999;

	    formatExpression();
	    String text = getText();
	    if (text.indexOf(newEmptyNode) != -1) {	// Empty node gets the highest
		_selectedNode = null;
		_selectionStart = text.indexOf(newEmptyNode);
		// The empty slot "( )" is three characters, so the selection covers exactly it.
		_selectionEnd = _selectionStart+3;
		select(_selectionStart, _selectionEnd);
		selecEmptytNode();
	    }
	    if (_selectedNode != null &&
			hasFocus()) {
		    Object selectObj = _selectedNode.getUserObject();
		if (selectObj instanceof EmptyNode) {
		    _selectedNode = null;
		    _selectionStart = -1;
		} else {
		    selectNode(_selectedNode);
		}
	    }
	    // A negative start means nothing is selected, so the selection is cleared rather than
	    // passed through.
	    if (_selectionStart < 0) {
		select(-1, -1);
	    } else {
		select(_selectionStart, _selectionEnd);  
	    }

	    validate();
	    repaint();
	}

	//
	// Implements MouseMotionListener
	//
	public void mouseDragged(MouseEvent e) {
	}
	public void mouseMoved(MouseEvent e) {
	}

	//
	// Implements MouseListener
	//
	public void mouseEntered(MouseEvent e) {
	    if (_textExpressionBox != null) {
		_textExpressionBox.requestFocus();
            }
	}
	public void mouseExited(MouseEvent e) {
	    if (_textExpressionBox != null) {
		_textExpressionBox.getParent().requestFocus();
		_textExpressionBox.getCaret().setSelectionVisible(true);
            }
	}

	public void mousePressed(MouseEvent anEvent) {}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	    _lastCaretPosition = getCaretPosition();
	    _selectedNodeObject = null;
	    refreshSelection();
	}

	//
	// Implements CaretListener
	//
	public void caretUpdate(CaretEvent e) {
	    // Enabling buttons can move the caret again; the flag prevents recursive caret handling.
	    if (caretChanging) {
		return;
	    }
	    caretChanging = true;
	    String selectedText = getSelectedText();
	    if (selectedText == null) {
		setToolTipText("Select an expression by clicking anywhere between '(' and ')' or operator.");
		enableButtons(false);
	    } else {
		// When the empty slot is selected only Delete makes sense, so the other operators stay
		// disabled.
		if (selectedText.equals(newEmptyNode) == false) {
		    enableButtons(true);
		} else {
		    enableButtons(false);
		    _buttonDelete.setEnabled(true);
		}
		setToolTipText(null);
	    }
	    caretChanging = false;
	}
    }

    private class ExperssionDocument extends DefaultStyledDocument {
	ExperssionStyleContext styleContext;

	ExperssionDocument(ExperssionStyleContext sc) {
	    super(sc);
	    styleContext = sc;
	}

	void appendString(String text, String textStyle) {
            Style style = styleContext.getStyleOf(textStyle);

	    try {
                insertString(getLength(), text, style);
	    } catch (BadLocationException ble) {
	    }
	}

	void resetContent() {
	    try {
		remove(0, getLength());
	    } catch (BadLocationException ble) {
	    }
	}
    }

    private class ExperssionStyleContext extends StyleContext {
	Hashtable runAttr;

	ExperssionStyleContext() {
	    super();
	    createStyles();
	}

	Style getStyleOf(String s) {
	    if (s == null) {
		return((Style)runAttr.get("normal"));
	    }
	    return((Style)runAttr.get(s));
	}

	void createStyles() {
            runAttr = new Hashtable();
            Style sty;
 
            // No attributes at all
            sty = addStyle(null, null);
	    runAttr.put("none", sty);

            // Operators: color and bold
            sty = addStyle(null,null);
            StyleConstants.setForeground(sty, new Color(0,125,125));
	    StyleConstants.setBold(sty, true);
	    runAttr.put("operator", sty);
 
            sty = addStyle(null,null);
	    runAttr.put("expression", sty);
 
            sty = addStyle(null,null);
            StyleConstants.setForeground(sty, new Color(255,0,0));
	    StyleConstants.setBold(sty, true);
	    runAttr.put("open", sty);
	    runAttr.put("close", sty);
 
            sty = addStyle(null,null);
            StyleConstants.setForeground(sty, new Color(255,0,0));
	    Style defaultStyle = getStyle(StyleContext.DEFAULT_STYLE);
	    // The red style built just above is replaced, so "normal" text uses the default style.
	    sty = addStyle("normal", defaultStyle);
	    runAttr.put("normal", sty);
	}
    }

}
