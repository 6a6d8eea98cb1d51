package COM.TIBCO.hawk.display.ui;

import COM.TIBCO.hawk.display.DisplayDefines;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This class provides capabilities of a JTree with the ability to add and
 * remove nodes, as well as a reference to the root node.  This implementation
 * assumes that the model of the TreeView will only be
 * DefaultMutableTreeNodes (or its subclasses).
 */
public class DynamicTree extends JScrollPane
{
    static final String CNAME = DynamicTree.class.getName();
    
    /**
     * Tree Root
     */
    protected DefaultMutableTreeNode rootNode;
    
    /**
     * Tree Model
     */
    protected DefaultTreeModel treeModel;
    
    /**
     * JTree
     */
    protected JTree tree;

    /**
     * Toolkit
     */
    private Toolkit toolkit = Toolkit.getDefaultToolkit();

    /**
     * Create a new DynamicTree object.
     */
    public DynamicTree() 
    {
        // Create the default root node
        rootNode = new DefaultMutableTreeNode("[Root Node]");
        // Create the default tree model and assign the root node
        treeModel = new DefaultTreeModel(rootNode);
        // Create the tree
        tree = new JTree(treeModel);
        // Set the background color
        tree.setBackground(Color.white);
        // Enable editing
        // The effect of turning this property
        // on is highly dependent on the look and feel
        tree.setEditable(true);
        // Set the selection model that determines what can 
        // be selected in the tree
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // Determines where the tree handles are drawn
        // There is a handle for each child node of the root node
        tree.setShowsRootHandles(true);
        // Determines whether the root node is visible.  If false,
        // the root node defines a single tree with multiple children at the
        // same level.
        tree.setRootVisible(false);
        // Cells are not editable
        tree.setEditable(false);
        // Set fancy border 
        setBorder(DisplayDefines.lightLoweredBorder);
        // Add the tree to the scroller viewport
        getViewport().add(tree);
    }

    /**
     * Get the JTree we contain.
     * @return JTree 
     */
    public JTree getTree()
    {
        return tree;
    }

    /**
     * Adds a tree selection listener.
     * @param tsl The listener to add
     */
    public void addTreeSelectionListener(TreeSelectionListener tsl)
    {
        tree.addTreeSelectionListener(tsl);
    }

    /**
     * Remove all nodes except root node.
     */
    public void clear() 
    {
        rootNode.removeAllChildren();
        treeModel.reload();
    }

    /**
     * Remove the currently selected node.
     */
    public void removeCurrentNode() 
    {
        TreePath currentSelection = tree.getSelectionPath();

        if (currentSelection != null) 
        {
            DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)
                (currentSelection.getLastPathComponent());
            MutableTreeNode parent = (MutableTreeNode)(currentNode.getParent());
            // The root has no parent and is never removed; that case falls through to the beep.
            if (parent != null) 
            {
                treeModel.removeNodeFromParent(currentNode);
                return;
            }
        } 

        // Either there was no selection, or the root was selected.
        toolkit.beep();
    }

    /**
     * Remove the passed node.
     * @param node The node to remove
     */
    public void removeNode(DefaultMutableTreeNode node) 
    {
        treeModel.removeNodeFromParent(node);
    }

    /**
     * Add child to the currently selected node.
     * @param child The object to add
     */
    public DefaultMutableTreeNode addObject(Object child) 
    {
        DefaultMutableTreeNode parentNode = null;
        TreePath parentPath = tree.getSelectionPath();

        if (parentPath == null) 
        {
            parentNode = rootNode;
        } 
        else 
        {
            parentNode = (DefaultMutableTreeNode)(parentPath.getLastPathComponent());
        }

        // Adding to the current selection always makes the new node visible and selects it.
        return addObject(parentNode, child, true);
    }

    /**
     * Add child to the passed parent Node.
     * @param parent The parent to use, may be null in which case the root node is used
     * @param child The objectto add
     */
    public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent, Object child) 
    {
        if (parent == null) 
        {
            parent = rootNode;
        }

        // A null parent means the root; nodes added this way are not scrolled to or selected.
        return addObject(parent, child, false);
    }

    /**
     * Add child to the passed parent Node.
     * @param parent The parent to use, may be null in which case the root node is used
     * @param index The index to add at
     * @param child The objectto add
     */
    public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent, Object child, int index) 
    {
        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
        // A node added at an explicit index is always made visible and selected.
        addObject(parent, childNode,  true, index);
        return childNode;
    }

    /**
     * Add child to the passed parent node.
     * @param parent The parent to use
     * @param child The object to add
     * @param shouldBeVisible True if the node should be visible
     */
    public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent, 
                                            Object child, 
                                            boolean shouldBeVisible)
    {
        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
        // This overload does not map a null parent to the root; getChildCount would throw before
        // the null check further down.
        addObject(parent, childNode, shouldBeVisible, parent.getChildCount());
        return childNode;
    }

    /**
     * Add child to the passed parent Node.
     * @param parent The parent to use, may be null in which case the root node is used
     * @param index The index to add at
     * @param childNode The node to add
     * @param shouldBeVisible True if the node should be visible
     */
    public void addObject(DefaultMutableTreeNode parent, DefaultMutableTreeNode childNode, 
                          boolean shouldBeVisible, int index)
    {
        if (parent == null) 
        {
            parent = rootNode;
        }

        // Inserting through the model, not the node, fires the events the JTree needs to refresh.
        treeModel.insertNodeInto(childNode, parent, index);

        // Make sure the user can see the lovely new node.
        if (shouldBeVisible) 
        {
            TreePath newPath = new TreePath(childNode.getPath());
            // The parent is expanded first so the new path can be scrolled to and selected.
            tree.expandPath(new TreePath(parent.getPath()));
            tree.scrollPathToVisible(newPath);
            tree.setSelectionPath(newPath);
        }
    }

    /**
     * Get the the root node for us.
     */
    public DefaultMutableTreeNode getRootNode()
    {
        return rootNode;
    }

    /**
     * Replace an existing node with a new one.
     * @param replacingNode Previous node.
     * @param newNode New node.
     */
    public void replaceObject(DefaultMutableTreeNode replacingNode,
                              DefaultMutableTreeNode newNode)
    {
        DefaultMutableTreeNode  parent = (DefaultMutableTreeNode)replacingNode.getParent();

        // A replaced node with no parent is not in the tree, so newNode is put first under the
        // root and the old node is left alone.
        if(parent == null)
        {
            addObject(null, newNode, true, 0);
            return;
        }

        // The index is read before removal so newNode takes the same position among its siblings.
        int index = treeModel.getIndexOfChild(parent, replacingNode);
        treeModel.removeNodeFromParent(replacingNode);
        treeModel.insertNodeInto(newNode, parent, index);
    }

    /**
     * A value of 0 means the view is pinned to the left edge; any scroll away from 0 releases it.
     */
    private int lastScrollPos = 0;

    public void scrollToLeft()
    {
        lastScrollPos = 0;
        getHorizontalScrollBar().setValue(0);
    }

    protected class TreeScrollBar extends JScrollBar implements AdjustmentListener 
    {
        public TreeScrollBar(int orientation)
        {
            super(orientation);
            addAdjustmentListener(this);        
        }
        public void adjustmentValueChanged(AdjustmentEvent e) 
        {
            // While pinned, every adjustment snaps the horizontal bar back to 0, for example when
            // a wider node is added.
            if (lastScrollPos == 0)
            {
                getHorizontalScrollBar().setValue(0);
            }

            lastScrollPos = e.getValue();
        }
    }


    /**
     * Swaps in the pinning scroll bar in place of the default horizontal one.
     */
    public JScrollBar createHorizontalScrollBar() 
    {
        return new TreeScrollBar(JScrollBar.HORIZONTAL);
    }
}
