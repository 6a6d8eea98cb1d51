package COM.TIBCO.hawk.agent.rbengine;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The super class for all the tree nodes.
 */
public class RBETreeNode {
	/**
	 * The fully qualified class name
	 */
	public static String CNAME = RBETreeNode.class.getName();
	/**
	 * A global counter for assigning unique ID for a node
	 */
	private static long uniqueID = 0;
	/**
	 * A global counter for assigning unique ID for an alert
	 */
	private static long uniqueAlertID = 1;
	/**
	 * The node type
	 */
	private String nodeType;
	/**
	 * The node name
	 */
	private String nodeName;
	/**
	 * ID of this node
	 */
	private long id;
	/**
	 * Parent node
	 */
	private RBETreeNode parent;
	/**
	 * Children nodes.
	 */
	private Vector children;

	/**
	 * Construct a new tree node
	 * 
	 * @param nodeType type of this node
	 * @param nodeName name of this node
	 * @param parent the parent node 
	 */
	protected RBETreeNode(String nodeType, String nodeName, RBETreeNode parent) {
		this.nodeType = nodeType;
		this.nodeName = nodeName;
		this.parent   = parent;
		children      = new Vector(5);
		// The ID is taken once at construction, so every node has a different ID for the life of
		// the process, including nodes of different types.
		id = nextID();
	}

	/**
	 * Get the node type.
	 * 
	 * @return node type
	 */
	public final String getNodeType() {
		return nodeType;
	}

	/**
	 * Get the node name
	 * 
	 * @return node name
	 */
	public final String getNodeName() {
		return nodeName;
	}

	/**
	 * Get the ID of this node.
	 * 
	 * @return id 
	 */
	public final long getID() {
		return id;
	}

	/**
	 * Generate an unique ID.
	 * This method is synchronized in order to garentee ID uniqueness.
	 */
	private synchronized static long nextID() {
		// Post-increment returns the old value, so the first node gets 0, the next 1, and so on.
		return uniqueID ++;
	}

	/**
	 * Generate an unique alert ID.
	 * This method is synchronized in order to garentee ID uniqueness.
	 */
	synchronized static long nextAlertID() {
		// Alert IDs start at 1 and are counted separately from node IDs, so an alert ID can equal
		// some node's ID.
		return uniqueAlertID ++;
	}

	/**
	 * Get the parents of this node.
	 * 
	 * @return the parent node 
	 */
	public RBETreeNode getParent() {
		return parent;
	}

	/**
	 * Get vector of all the children of this tree.
	 * 
	 * @return vector of childrens 
	 */
	public Vector getChildren() {
		return children;
	}

	/**
	 * <P>Add a child node into the node. A checking is make to make sure there
	 * isn't a same child has been added into the tree. i.e. if there is a 
	 * child with same name and and same type, no duplicate child is allowed.</P>
	 * 
	 * <P>Please see description of the derived classes to get the list of child
	 * types.</P>
	 * 
	 * @param child child to be added into the tree 
	 * @throws RBEngineException a child with same name and same type exists 
	 */
	public final void addChild(RBETreeNode child)
		throws RBEngineException {
		Enumeration e = children.elements();

		while(e.hasMoreElements()) {
			RBETreeNode n = (RBETreeNode)e.nextElement();
			// Both name and type must match to count as a duplicate, so two children may share a
			// name if their types differ.
			if(child.getNodeName().equals(n.getNodeName()) &&
				child.getNodeType().equals(n.getNodeType()))
				throw new RBEngineException("Child already exists, " +
					"type:" + child.getNodeType() + 
					", name:" + child.getNodeName());
		}

		// The children Vector keeps insertion order, and getChild returns the first match in that
		// order.
		children.addElement(child);
	}

	/**
	 * Get a child.
	 * 
	 * @param type type of the node 
	 * @param name name of the node 
	 * @return the found node or null if no such node.
	 */
	public final RBETreeNode getChild(String type, String name) {
		Enumeration e = children.elements();
		while(e.hasMoreElements()) {
			RBETreeNode n = (RBETreeNode)e.nextElement();
			// The type and name arguments must not be null, while a child whose type or name is
			// null simply never matches.
			if(type.equals(n.getNodeType()) && name.equals(n.getNodeName())){
				return n;
			}
		}

		return null;
	}

	/**
	 * Remove a child. 
	 * 
	 * @param type type of the node 
	 * @param name name of the node 
	 * @param reason the reason why this node is removed 
	 * @return removed node or null if no such node
	 */
	public final RBETreeNode removeChild(String type, String name, String reason) {
		// If no child matches, null is passed on and the call returns null without removing
		// anything.
		return removeChild(getChild(type, name), reason);
	}

	/**
	 * Remove a child from the vector of children. It first calls the 
	 * removeHint() method of the child.
	 * 
	 * @param n node to be removed 
	 * @param reason the reason why this node is removed 
	 * @return the remove node. (i.e. n)
	 */
	public final RBETreeNode removeChild(RBETreeNode n, String reason) {
		if(n!=null) {
			// The hint removal runs before the node leaves the vector, so the child still sees its
			// parent link and siblings while it cleans up.
			n.removeHint(reason);
			children.removeElement(n);
		}
		return n;
	}

	/**
	 * Remove all the children of this node. The method calls the 
	 * removeHint() of all the children nodes.
	 * 
	 * @param reason the reason why this node is removed 
	 */
	public final void removeAllChildren(String reason) {
		// Each child's removeHint also walks its own children, so the whole subtree is notified
		// before the list is dropped.
		Enumeration e = children.elements();
		while(e.hasMoreElements()) {
			RBETreeNode n = (RBETreeNode)e.nextElement();
			n.removeHint(reason);
		}
		// A new Vector replaces the old one instead of clearing it, so any caller still holding
		// the Vector from getChildren keeps the old children.
		children = new Vector();
	}

	/**
	 * Removes all the hints for this node.<P>
	 * 
	 * The method iterates through all the children nodes, and 
	 * calls their 'removeHint()' method.
	 * 
	 * @param reason the reason why this node is removed 
	 */
	public void removeHint(String reason) {
		Enumeration e = children.elements();
		while(e.hasMoreElements()) {
			RBETreeNode n = (RBETreeNode)e.nextElement();
			n.removeHint(reason);
		}
	}

	/**
	 * Generate an alert of this rule.<P>
	 * 
	 * The method adds an entry into the 'descriptor' about the node
	 * <entity type, entity name>. It then delegate the task of generating
	 * the alert to the parent node.<P>
	 * 
	 * Derived class may overwrite this method if they need to add more
	 * detailed information into the 'descriptor'.
	 * 
	 * @param state the new state 
	 * @param text message text 
	 * @param alertID an unique ID allowing the Rules Engine client to
	 * corelate multiple alerts that it might receive.
	 * @param descriptor the entity that dectected the alert 
	 */
	void generateAlert(int state, String text, long alertID, Hashtable descriptor) {
		// add this node into the descriptor
		descriptor.put(getNodeType(), getNodeName());
		// The descriptor gathers one type-to-name entry for each node on the way up to the root,
		// and a deeper node's entry is overwritten by an ancestor of the same type. This call
		// needs a parent, so a root must override it.
		parent.generateAlert(state, text, alertID, descriptor);
	}

	/**
	 * Clear an alert of this rule. The method delegates to 
	 * the parent to invoke the same method to clear the rule. 
	 * 
	 * @param alertID an unique ID allowing the Rules Engine client to
	 * corelate multiple alerts that it might receive.
	 * @param reason the reason why the alert is cleared 
	 */
	void generateAlertClear(long alertID, String reason) {
		// Like generateAlert, this needs a parent and relies on the root overriding it.
		parent.generateAlertClear(alertID, reason);
	}

	/**
	 * Get the entire path to this node. The method trace back to the root
	 * node and collect paths of all the nodes in the tree and generates
	 * a path.
	 * 
	 * @return the path to the tree node 
	 */
	String getTreePath() {
		String myNode = getNodeType() + "::" + getNodeName();
		if(getParent() != null) {
			// The path is built root first, for example "A::x->B::y" for node y of type B under
			// root x of type A.
			return parent.getTreePath() + "->" + myNode;
		}
		return myNode;
	}

	/**
	 * Returns the node type and node name of this node.
	 */
	@Override
	public String toString() {
		return getNodeType() + "::" + getNodeName();
	}
}
