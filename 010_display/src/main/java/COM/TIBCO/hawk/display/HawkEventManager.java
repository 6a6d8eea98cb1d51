/*
 * Keeps a Swing tree of containers in step with host, rulebase and repository events. Each tree
 * node holds a HawkNetworkCluster with per-state host counts. propagateChangesUpTheTree walks from
 * a container to the root, adjusting each cluster and the parent's ContainerComponent stored under
 * the child's name. Hosts are registered in the shared HostContainerCollection and placed under
 * the first node whose display string matches their cluster name, and new clusters go under
 * "Discovered". Rulebase and repository tallies live in top-level "Rulebases" and "Repositories"
 * nodes that are created on first use. Most public methods synchronize on this manager, and the
 * recovery thread handle is shared state cleared by checkRecoveryTerminating.
 */
package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * This class updates the tree whenever the state of
 * hosts / rulebases changes. This is the central point from where
 * all tree updates for host status changes are initiated.
 */

public class HawkEventManager {
	
	/**
	 * Class name passed as the source tag to every Log call here.
	 */
	static final String CNAME = HawkEventManager.class.getName();

	/**
	 * Shared host registry keyed by agent ID; addNewHost adds to it and hostDeleted removes from
	 * it.
	 */
	private HostContainerCollection _hcc;

	
	
	public HawkEventManager(HostContainerCollection hcc) {
		_hcc = hcc;
	}

	/**
	 * Add a hostNode to the tree / hostcontainer. Also create cluster node if the cluster does not exist
	 * @param id
	 * @param clusterName
	 * @param osName
	 * @param state
	 */
	public synchronized void addNewHost(AgentIdentifier id, String clusterName, String osName, int state) {
		HawkHostNode hhn = new HawkHostNode(id, clusterName, osName, state, null, null, null, this);
		addNewHost(hhn);
	}

	/**
	 * Registers the host first, then places it. Counting starts at the cluster's parent with the
	 * cluster name as key, so this propagation does not touch the cluster node's own counts.
	 */
	public synchronized void addNewHost(HawkHostNode hhn) {
		_hcc.addHostToCollection(hhn.getAgentID(), hhn);
		DefaultMutableTreeNode tn = locateContainer(hhn.getClusterName());
		HawkNetworkCluster hNc = null; 
		if(tn == null) {
			hNc = new HawkNetworkCluster(this, hhn.getClusterName(), null);
			hNc.addHost(hhn.getAgentID(), hhn);
			// createNewContainer does the count propagation for a new cluster, so this branch does
			// not call it again.
			createNewContainer(hNc, hhn);
		}
		else {
			hNc = (HawkNetworkCluster) tn.getUserObject();
			hhn.setParent(tn);
			hNc.addHost(hhn.getAgentID(), hhn);
			DefaultTreeModel treeModel = HawkDisplay.getTreeModel();
			treeModel.nodeChanged(tn);
			// An old state of -1 makes the walk count an addition; hostDeleted passes -1 as the
			// new state for a removal.
			propagateChangesUpTheTree((DefaultMutableTreeNode) tn.getParent(), -1, hhn.getHostState(), tn.toString());
		}
	}
	
	/**
	 * When a host's state changes, the state node changes and propagates the change
	 * up the parent tree nodes
	 * @param id
	 * @param newState
	 * @param hhn
	 */
	public synchronized void hostStateChanged(AgentIdentifier id, int newState, HawkHostNode hhn) {
		// oldState is the stored display state and is compared with the display mapping of
		// newState, not with the raw value.
		int oldState = hhn.getHostState();
		int hostState = StateDefines.getDisplayStateValue(newState);
		// A host returning from NO_HEARTBEAT is reset: its agent ID is replaced if the IP differs,
		// and every rulebase is taken out of the Rulebases tally and cleared. The history flag is
		// set only for the three alert levels, and any repository entry is deleted.
		if(oldState == StateDefines.NO_HEARTBEAT) {	// Reinitialize the agent ID
			if(!(hhn.getIpString().equals(id.getHostIP()))) {
				hhn.setAgentID(id);
			}
			Hashtable h = hhn.getAllRuleBases();
			Enumeration e = h.keys();
			while(e.hasMoreElements()) {
				RuleBaseID rId = (RuleBaseID) e.nextElement();
				ruleBaseRemoved(hhn,rId);
			}
			hhn.clearAllRuleBases();
			if((hostState == StateDefines.ALERT_HIGH) || (hostState == StateDefines.ALERT_LOW) || (hostState == StateDefines.ALERT_MEDIUM)) {
				hhn.setHistory(true);
			}
			else {
				hhn.setHistory(false);
			}
			if(hhn.getRepositoryName() != null) {
				deleteRepository(hhn);
			}
		}
		// The early return comes after the reset above, so a returning host whose display state is
		// unchanged is still reset but no counts move.
		if(oldState == hostState) {
			return;
		}
		// An alert falling to OK is shown as RECOVERED only when a recovery interval is
		// configured. At most one low-priority CheckRecovery thread runs, because a new one is
		// started only while the handle is null.
		if(((oldState == StateDefines.ALERT_HIGH) || (oldState == StateDefines.ALERT_LOW) || (oldState == StateDefines.ALERT_MEDIUM)) && hostState == StateDefines.OK) {
			if(StateDefines.getRecoveryInterval() > 0) {
				hostState = StateDefines.RECOVERED;
				hhn.startRecovery();
				if(_chkRecovery == null) {
					_chkRecovery = new Thread(new CheckRecovery(_hcc, this), "HawkEventManager");
					_chkRecovery.setPriority(Thread.MIN_PRIORITY);
					_chkRecovery.start();
				}
			}
		}
		else if(((oldState == StateDefines.RECOVERED) && (hostState == StateDefines.OK))) {
			hostState = StateDefines.RECOVERED;
		}

		hhn.setHostState(hostState);
		
		// Counting starts at the host's own parent node here, whereas addNewHost starts one level
		// higher.
		DefaultMutableTreeNode tn = hhn.getParent();
		if(tn != null) {
			propagateChangesUpTheTree(tn, oldState, hostState, tn.toString());
		}
	}
	
	/**
	 * Handle of the running recovery thread, read and written only inside synchronized methods.
	 */
	private Thread _chkRecovery = null;

	/**
	 * Clearing the handle lets the next alert-to-OK transition start a fresh thread.
	 */
	public synchronized void checkRecoveryTerminating() {
		_chkRecovery = null;
	}
	
	
	/**
	 * Ends the RECOVERED display: the host becomes OK and each ancestor moves one count from
	 * RECOVERED to OK.
	 */
	public synchronized void hostRecovered(HawkHostNode hhn) {
		Log.info(CNAME, MsgId.MSG_ID_01, "Agent State Changed from recovered to OK - "+hhn.getAgentID().getHostName());
		hhn.endRecovery();
		hhn.setHostState(StateDefines.OK);
		DefaultMutableTreeNode tn = hhn.getParent();
		if(tn != null) {
			propagateChangesUpTheTree(tn, StateDefines.RECOVERED, StateDefines.OK, tn.toString());
		}
	}

	/**
	 * On receipt of an agent terminate message, mark the hostNode's state
	 * as terminated and update the tree accordingly
	 * @param hhn
	 */
	public synchronized void hostDead(HawkHostNode hhn) {
		// The container is found by cluster name rather than through hhn.getParent(); if none
		// matches, host counts are skipped but rulebases and the repository are still updated.
		int oldState = hhn.getHostState();
		hhn.setHostState(StateDefines.NO_HEARTBEAT);
		DefaultMutableTreeNode tn = locateContainer(hhn.getClusterName());
		if(tn != null) {
			propagateChangesUpTheTree(tn, oldState, hhn.getHostState(), tn.toString());
		}
		Hashtable h = hhn.getAllRuleBases();
		Enumeration e = h.keys();
		// Each rulebase tally moves from its recorded state to 0, and the host's own record is set
		// to 0 to match.
		while(e.hasMoreElements()) {
			RuleBaseID id = (RuleBaseID) e.nextElement();
			Integer os = (Integer) h.get(id);
			propagateRBChangesUpTheTree(hhn, id, os.intValue(), 0);
			hhn.ruleBaseStateChanged(id, 0);
		}
		if(hhn.getRepositoryName() != null) {
			markRepositoryAsDead(hhn);
		}
	}
	
	/**
	 * Delete the selected host from the tree. The parent container node's state
	 * counts will have to be decremented and the changes will have to propagated
	 * through all parent levels.
	 * @param hhn
	 */
	public synchronized void hostDeleted(HawkHostNode hhn) {
		// The whole removal, including removal from the shared registry, happens only if a
		// container with the host's cluster name is found.
		int oldState = hhn.getHostState();
		DefaultMutableTreeNode tn = locateContainer(hhn.getClusterName());
		if(tn != null) {
			propagateChangesUpTheTree(tn, oldState, -1, tn.toString());
			HawkNetworkCluster hNc = (HawkNetworkCluster) tn.getUserObject();
			hNc.removeHost(hhn);
			Hashtable h = hhn.getAllRuleBases();
			Enumeration e = h.keys();
			while(e.hasMoreElements()) {
				RuleBaseID id = (RuleBaseID) e.nextElement();
				ruleBaseRemoved(hhn,id);
			}
			if(hhn.getRepositoryName() != null) {
				deleteRepository(hhn);
			}
			_hcc.removeHostFromCollection(hhn.getAgentID());
		}
	}

	/**
	 * Move the specified host to the container specified
	 * @param hhn
	 * @param op
	 * @param np
	 */
	public synchronized void moveHost(HawkHostNode hhn, DefaultMutableTreeNode op, DefaultMutableTreeNode np) {
		// Both parents are resolved by display string, so the first breadth-first node with that
		// name is used. Removing before adding takes the host off the old chain's counts before
		// adding them to the new chain.
		DefaultMutableTreeNode oldParent = locateContainer(op.toString());
		removeHostFromContainer(hhn, oldParent);
		
		DefaultMutableTreeNode newParent = locateContainer(np.toString());
		addHostToContainer(hhn, newParent);
	}

	/**
	 * Move the whole container to the node referred by <code>newParent</code>
	 * @param oldName The cluster whose parent has to be changed
	 * @param newName The cluster whose child should the 'oldName' cluster become
	 */
	public void moveContainer(String oldName, String newName) {
		// Not synchronized, unlike most methods here. Sending a container to itself is rejected
		// with a dialog before any lookup of the moved node.
		DefaultMutableTreeNode newParent = locateContainer(newName);
		if(newParent == null) {
			Log.error(CNAME, MsgId.MSG_ID_02, "Unable to locate parent node of - "+newName);
			return;
		}
		if(oldName.equals(newParent.toString())) {
			JOptionPane.showMessageDialog(HawkDisplay.getTopLevelFrame(),"Send To Failed !\nCannot send container - "+oldName+"\n"+"to container - "+newParent+".","Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
		moveContainer(oldName, newParent);
	}

	/**
	 * Move the clister node 'oldName' to become the child of 'newParent'
	 * @param oldName
	 * @param newParent
	 */
	public void moveContainer(String oldName, DefaultMutableTreeNode newParent) {
		// Checks run before any change: no move if the node is already under that parent, none
		// into itself or its own subtree, and none if the node is not found.
		DefaultMutableTreeNode oldContainer = locateContainer(oldName);
		DefaultMutableTreeNode oldParent = null;
		if(oldContainer != null) {
			oldParent = (DefaultMutableTreeNode) oldContainer.getParent();
			if(oldParent.toString().equals(newParent.toString())) {
				JOptionPane.showMessageDialog(HawkDisplay.getTopLevelFrame(), "Send To Failed !\nContainer - "+oldName+" already under\n"+"container - "+newParent.toString()+".", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// isNodeAncestor is true when oldContainer is newParent or one of its ancestors, so
			// this check prevents a cycle.
			if(newParent.isNodeAncestor(oldContainer)) {
				JOptionPane.showMessageDialog(HawkDisplay.getTopLevelFrame(), "Send To Failed !\nContainer - "+newParent+" "+"is an ancestor of\n"+"container - "+oldContainer+".", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		else {
			Log.error(CNAME, MsgId.MSG_ID_03, "Unable to locate node in tree - "+oldName);
			return;
		}

		DefaultTreeModel treeModel = HawkDisplay.getTreeModel();
		treeModel.removeNodeFromParent(oldContainer);
		// The index is taken before add, so it is the last position. insertNodeInto then reinserts
		// the already-attached child there and fires the model's insertion event.
		int newIndex = treeModel.getChildCount(newParent);
		newParent.add(oldContainer);
		treeModel.insertNodeInto(oldContainer, newParent, newIndex);

		// The moved node's ContainerComponent is carried by name from the old parent's cluster to
		// the new parent's.
		HawkNetworkCluster pHc = (HawkNetworkCluster) oldParent.getUserObject();
		ContainerComponent cc = pHc.getContainer(oldContainer.toString());
		pHc.removeContainer(oldContainer.toString());
		HawkNetworkCluster hNc = (HawkNetworkCluster) newParent.getUserObject();
		hNc.addContainer(oldContainer.toString(), cc);

		HawkNetworkCluster hc = (HawkNetworkCluster) oldContainer.getUserObject();
		// The moved container's full state-count array is subtracted along the old ancestor chain
		// and added along the new one.
		propagateBulkMoveUpTheTree(oldParent, hc.getStateCount(), true);
		propagateBulkMoveUpTheTree(newParent, hc.getStateCount(), false);

	}
	
	/**
	 * Remove the given host node's state from the container's state counts. Reflect the change
	 * through all parent tree nodes
	 * @param hhn
	 * @param parent
	 */
	public synchronized void removeHostFromContainer(HawkHostNode hhn, DefaultMutableTreeNode parent) {
		// Counting starts at the container itself, with -1 as new state, before the host is
		// removed from its cluster.
		int hostState = hhn.getHostState();
		propagateChangesUpTheTree(parent, hostState, -1, parent.toString());
		HawkNetworkCluster hNc = (HawkNetworkCluster) parent.getUserObject();
		hNc.removeHost(hhn);
	}

	/**
	 * Add the given host to the container node and reflect the change through all parent tree nodes
	 * @param hhn
	 * @param parent
	 */
	public synchronized void addHostToContainer(HawkHostNode hhn, DefaultMutableTreeNode parent) {
		// Mirrors addNewHost's existing-cluster branch: the host is attached and the node
		// refreshed, then counting starts at the container's parent keyed by the container's name.
		int hostState = hhn.getHostState();
		HawkNetworkCluster hNc = (HawkNetworkCluster) parent.getUserObject();
		hhn.setParent(parent);
		hNc.addHost(hhn.getAgentID(), hhn);
		DefaultTreeModel treeModel = HawkDisplay.getTreeModel();
		treeModel.nodeChanged(parent);
		propagateChangesUpTheTree((DefaultMutableTreeNode) parent.getParent(), -1, hostState, parent.toString());
	}

	/**
	 * Create a new container node as a child of the specified parent container
	 * @param containerName
	 * @param parentContainerName
	 */
	public synchronized void addNewContainer(String containerName, String parentContainerName) {
		// An unknown parent name is logged and nothing is created.
		DefaultMutableTreeNode tn = locateContainer(parentContainerName);
		if(tn == null) {
			Log.error(CNAME, MsgId.MSG_ID_04,"Unable to locate container - "+parentContainerName);
			return;
		}
		addNewContainer(containerName, tn);
	}

	/**
	 * The new container gets no count propagation; only its tree node and its ContainerComponent
	 * entry in the parent are added.
	 */
	public synchronized void addNewContainer(String containerName, DefaultMutableTreeNode dmtn) {
		DefaultTreeModel treeModel = HawkDisplay.getTreeModel();

		HawkNetworkCluster hNc = new HawkNetworkCluster(this, containerName, null);
		// Same pattern as moveContainer: index read before add, then insertNodeInto at that last
		// position.
		int newIndex = treeModel.getChildCount(dmtn);
		DefaultMutableTreeNode tn = new DefaultMutableTreeNode(hNc);
		dmtn.add(tn);
		treeModel.insertNodeInto(tn, dmtn, newIndex);
		HawkNetworkCluster hc = (HawkNetworkCluster) dmtn.getUserObject();
		hc.addContainer(hNc.toString(), hNc.getContainerComponent());
	}
	
	/**
	 * Only the tree node and the parent's component entry are removed; no counts are propagated,
	 * so any hosts still counted here stay in the ancestors' totals.
	 */
	public synchronized void deleteEmptyContainer(DefaultMutableTreeNode dmtn) {
		DefaultTreeModel treeModel = HawkDisplay.getTreeModel();
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) dmtn.getParent();
		
		HawkNetworkCluster hc = (HawkNetworkCluster) dmtn.getUserObject();
		treeModel.removeNodeFromParent(dmtn);
		HawkNetworkCluster pHc = (HawkNetworkCluster) parentNode.getUserObject();
		pHc.removeContainer(hc.toString());
	}
	
	/**
	 * If Discovered is missing it is created and searched for again, and the call is logged and
	 * abandoned if it still cannot be found.
	 */
	public synchronized void createNewContainer(HawkNetworkCluster hClus, HawkHostNode hNode) {
		DefaultTreeModel treeModel = HawkDisplay.getTreeModel();
		DefaultMutableTreeNode dis = getDiscoveredContainer();
		if(dis == null) {
			createDiscoveredContainer();
			dis = getDiscoveredContainer();
			if(dis == null) {
				Log.error(CNAME, MsgId.MSG_ID_05, "Unable to find container Discovered");
				return;
			}
		}
		int newIndex = treeModel.getChildCount(dis);
		DefaultMutableTreeNode tn = new DefaultMutableTreeNode(hClus);
		hNode.setParent(tn);
		dis.add(tn);
		treeModel.insertNodeInto(tn, dis, newIndex);
		HawkNetworkCluster hc = (HawkNetworkCluster) dis.getUserObject();
		hc.setEventManager(this);
		hc.addContainer(hClus.toString(), hClus.getContainerComponent());
		// Counting starts at Discovered with the new cluster's name as key, so Discovered and its
		// ancestors gain the host's state.
		propagateChangesUpTheTree(dis, -1, hNode.getHostState(), hClus.toString());
	}
	
	/**
	 * Returns the first breadth-first node whose display string is "Discovered", or null.
	 */
	public synchronized DefaultMutableTreeNode getDiscoveredContainer() {
		DefaultTreeModel tm = HawkDisplay.getTreeModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tm.getRoot();
		for(Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements(); ) {
			DefaultMutableTreeNode next = (DefaultMutableTreeNode) e.nextElement();
			if(next.toString().equals("Discovered")) {
				return next;
			}
		}
		return null;
	}

	/**
	 * Callers need Discovered to exist; otherwise node is null and getUserObject throws.
	 */
	public synchronized HawkNetworkCluster getDiscoveredCluster() {
		DefaultMutableTreeNode node = getDiscoveredContainer();
		return (HawkNetworkCluster) node.getUserObject();
	}

	/**
	 * Whenever there is a host status change, walk up the tree setting parent status counts and repainting each parent
	 * @param tn
	 * @param oldState
	 * @param newState
	 * @param dispString
	 */
	public synchronized void propagateChangesUpTheTree(DefaultMutableTreeNode tn, int oldState, int newState, String dispString) {
		DefaultTreeModel treeModel = HawkDisplay.getTreeModel();
		String dispStr = dispString;
		while(tn != null) {
			HawkNetworkCluster hClus = (HawkNetworkCluster) tn.getUserObject();
			hClus.hostStateCountChanged(oldState, newState);
			treeModel.nodeChanged(tn);
			ContainerComponent cc = hClus.getContainer(dispStr);
			if(cc != null) {
				cc.hostStateCountChanged(oldState, newState);
			}
			tn = (DefaultMutableTreeNode) tn.getParent();
			// The node's name becomes the key its parent uses to find this child's
			// ContainerComponent.
			dispStr = hClus.toString();
		}
	}


	/**
	 * Walk up the tree from the given node setting the state counts as per the array and
	 * repaint each node
	 * @param tn
	 * @param stateCntArr
	 * @param bulkDelete
	 */
	public synchronized void propagateBulkMoveUpTheTree(DefaultMutableTreeNode tn, int[] stateCntArr, boolean bulkDelete) {
		// At the first node the component is looked up under that node's own name; from the parent
		// upward, each lookup uses the child's name.
		String cName = tn.toString();
		DefaultTreeModel treeModel = HawkDisplay.getTreeModel();
		while(tn != null) {
			HawkNetworkCluster hClus = (HawkNetworkCluster) tn.getUserObject();
			ContainerComponent cc = hClus.getContainer(cName);
			if(bulkDelete) {
				hClus.decrementStateCount(stateCntArr);
				if(cc != null) {
					cc.decrementStateCount(stateCntArr);
				}
			}
			else {
				hClus.incrementStateCount(stateCntArr);
				if(cc != null) {
					cc.incrementStateCount(stateCntArr);
				}
			}
			treeModel.nodeChanged(tn);
			tn = (DefaultMutableTreeNode) tn.getParent();
			cName = hClus.toString();
		}
	}

	/**
	 * @param oldName
	 * @param newName
	 */
	public synchronized void changeContainerName(String oldName, String newName) {
		// The search matches getClusterName rather than the display string used by
		// locateContainer.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) HawkDisplay.getTreeModel().getRoot();
		DefaultMutableTreeNode dmtn = null;
		for(Enumeration bfe = root.breadthFirstEnumeration(); bfe.hasMoreElements();) {
			dmtn = (DefaultMutableTreeNode) bfe.nextElement();
			HawkNetworkCluster hNc = (HawkNetworkCluster) dmtn.getUserObject();
			if(hNc.getClusterName().equals(oldName)) {
				break;
			}
		}
		if(dmtn != null) {
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) dmtn.getParent();
			HawkNetworkCluster pHNc = (HawkNetworkCluster) parentNode.getUserObject();
			// The parent's component map is rekeyed first, then the cluster itself is renamed.
			pHNc.changeContainerName(oldName, newName);

			HawkNetworkCluster hNc = (HawkNetworkCluster) dmtn.getUserObject();
			hNc.setClusterName(newName);
			// Keeps each host's cluster name equal to the container's, since hostDead and
			// hostDeleted pass that name to locateContainer.
			Hashtable hostTable = hNc.getHostsList();
			Enumeration e = hostTable.keys();
			while(e.hasMoreElements()) {
				AgentIdentifier id = (AgentIdentifier) e.nextElement();
				HawkHostNode hhn = (HawkHostNode) hostTable.get(id);
				if(hhn != null) {
					hhn.setClusterName(newName);
				}
			}
		}
		rePaintTree();
	}
	
	/**
	 * Updates only the Rulebases node's per-rulebase tally and does nothing if that node does not
	 * exist.
	 */
	public void propagateRBChangesUpTheTree(HawkHostNode hhn, RuleBaseID rId, int oldState, int newState) {
		DefaultMutableTreeNode tn = locateContainer("Rulebases");
		if(tn != null) {
			HawkNetworkCluster hClus = (HawkNetworkCluster) tn.getUserObject();
			hClus.ruleBaseStateCountChanged(rId, oldState, newState);
			DefaultTreeModel tm = HawkDisplay.getTreeModel();
			tm.nodeChanged(tn);
		}
	}

	/**
	 * Appended as the last child of the root, with a null manager passed to its cluster.
	 */
	public synchronized void createRuleBaseCluster() {
		DefaultTreeModel tm = HawkDisplay.getTreeModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tm.getRoot();
		int newIndex = tm.getChildCount(root);
		DefaultMutableTreeNode rbtn = new DefaultMutableTreeNode(new HawkNetworkCluster(null,"Rulebases", null));
		tm.insertNodeInto(rbtn, root, newIndex);
	}

	/**
	 * Example: agents report two IDs both named "X". The second add finds two matches, so their
	 * indexes become 0 and 1, and a warning is shown unless the host is NO_HEARTBEAT.
	 */
	public synchronized void ruleBaseAdded(HawkHostNode hhn, RuleBaseID rId, int rbState) {
		DefaultMutableTreeNode tn = locateContainer("Rulebases");
		if(tn == null) {
			createRuleBaseCluster();
		}
		// The host's own list is updated before the tally, with -1 marking a new entry.
		hhn.addRuleBaseToList(rId, rbState);
		propagateRBChangesUpTheTree(hhn, rId, -1, rbState);
		Vector r = getDuplicateRBNames(rId);
		if(r.size() > 1) {
			fixDuplicateRBNames(r);
			if(hhn.getHostState() != StateDefines.NO_HEARTBEAT) {
				String msg = "Varying versions of same rulebase - "+rId.getName()+" detected on agent - "+hhn.getName();
				HawkEvent.getConsoleMsgDisplay().addMessage(msg);
				Log.error(CNAME, MsgId.MSG_ID_06, msg);
			}
		}
	}
	
	/**
	 * The state is read before removal so the tally can subtract it; the remaining same-name IDs
	 * are then renumbered from 0.
	 */
	public synchronized void ruleBaseRemoved(HawkHostNode hhn, RuleBaseID rId) {
		int oldState = hhn.getRuleBaseState(rId);
		hhn.removeRuleBaseFromList(rId);
		propagateRBChangesUpTheTree(hhn, rId, oldState, -1);
		fixDuplicateRBNames(getDuplicateRBNames(rId));
	}
	
	/**
	 * The old state is read before the host's record is overwritten, so the tally moves from old
	 * to new.
	 */
	public synchronized void ruleBaseStateChanged(HawkHostNode hhn, RuleBaseID rId, int newState) {
		int oldState = hhn.getRuleBaseState(rId);
		hhn.ruleBaseStateChanged(rId, newState);
		propagateRBChangesUpTheTree(hhn, rId, oldState, newState);
	}

	/**
	 * Matches by name only, across every tracked rulebase ID, so different versions of one
	 * rulebase are grouped together; the list follows the Hashtable's enumeration order.
	 */
	public synchronized Vector getDuplicateRBNames(RuleBaseID rID) {
		Vector rbs = new Vector();
		DefaultMutableTreeNode tn = locateContainer("Rulebases");
		if(tn != null) {
			HawkNetworkCluster hClus = (HawkNetworkCluster) tn.getUserObject();
			Hashtable h = hClus.getRBStateList();
			for(Enumeration e = h.elements(); e.hasMoreElements();) {
				RuleBaseStateCount rbsc = (RuleBaseStateCount) e.nextElement();
				if(rbsc.getID().getName().equals(rID.getName())) {
					rbs.addElement(rbsc.getID());
				}
			}
		}
		return rbs;
	}
	
	/**
	 * Each ID's index becomes its position in the list, 0 to size-1; a null or empty list is
	 * ignored.
	 */
	public synchronized void fixDuplicateRBNames(Vector rbs) {
		if(rbs == null || rbs.size() == 0) {
			return;
		}
		int index = 0;
		for(int i = 0; i < rbs.size(); i++) {
			RuleBaseID rid = (RuleBaseID) rbs.elementAt(i);
			rid.setIndex(index);
			index++;
		}
	}

	/**
	 * Returns names only, one entry per tracked ID, so a name held by several IDs appears several
	 * times.
	 */
	public synchronized Vector getAllRuleBases(){
		Vector rbs = new Vector();
		DefaultMutableTreeNode tn = locateContainer("Rulebases");
		if(tn != null) {
			HawkNetworkCluster hClus = (HawkNetworkCluster) tn.getUserObject();
			Hashtable rbHT = hClus.getRBStateList();
			for(Enumeration e = rbHT.elements(); e.hasMoreElements();) {
				RuleBaseStateCount rbsc = (RuleBaseStateCount) e.nextElement();
				rbs.addElement(rbsc.getID().getName());
			}
		}
		return rbs;
	}
	
	/**
	 * Returns the new node so addRepository can use it without searching again.
	 */
	public synchronized DefaultMutableTreeNode createRepositoryCluster() {
		DefaultTreeModel tm = HawkDisplay.getTreeModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tm.getRoot();
		int newIndex = tm.getChildCount(root);
		DefaultMutableTreeNode r = new DefaultMutableTreeNode(new HawkNetworkCluster(null,"Repositories",null));
		tm.insertNodeInto(r, root, newIndex);
		return r;
	}

	/**
	 * The host records its repository name, which hostStateChanged, hostDead and hostDeleted test
	 * against null.
	 */
	public synchronized void addRepository(String name, HawkHostNode hhn) {
		DefaultMutableTreeNode tn = locateContainer("Repositories");
		if(tn == null) {
			tn = createRepositoryCluster();
		}
		hhn.setRepositoryName(name);
		HawkNetworkCluster hnc = (HawkNetworkCluster) tn.getUserObject();
		hnc.addRepository(hhn);
		DefaultTreeModel tm = HawkDisplay.getTreeModel();
		tm.nodeChanged(tn);
	}

	/**
	 * The host's repository name is cleared only if the Repositories node exists.
	 */
	public synchronized void deleteRepository(HawkHostNode hhn) {
		DefaultMutableTreeNode tn = locateContainer("Repositories");
		if(tn != null) {
			HawkNetworkCluster hnc = (HawkNetworkCluster) tn.getUserObject();
			hnc.deleteRepository(hhn);
			hhn.setRepositoryName(null);
			DefaultTreeModel tm = HawkDisplay.getTreeModel();
			tm.nodeChanged(tn);
		}
	}
	
	/**
	 * Unlike deleteRepository, the entry and the host's repository name are kept.
	 */
	public synchronized void markRepositoryAsDead(HawkHostNode hhn) {
		DefaultMutableTreeNode tn = locateContainer("Repositories");
		if(tn != null) {
			HawkNetworkCluster hnc = (HawkNetworkCluster) tn.getUserObject();
			hnc.markRepositoryAsDead(hhn);
			DefaultTreeModel tm = HawkDisplay.getTreeModel();
			tm.nodeChanged(tn);
		}
	}
	
	public void createDefaultSheets() {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) HawkDisplay.getTreeModel().getRoot();
		DefaultMutableTreeNode ar = (DefaultMutableTreeNode) root.getChildAt(0);
		DefaultMutableTreeNode dis = (DefaultMutableTreeNode) ar.getChildAt(0);
	}

	/**
	 * Expects the root to have at least one child. add appends the node and insertNodeInto moves
	 * it to index 0, so Discovered becomes the first child, and it is registered by name with that
	 * child's cluster.
	 */
	public void createDiscoveredContainer() {
		DefaultTreeModel tm = HawkDisplay.getTreeModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) HawkDisplay.getTreeModel().getRoot();
		DefaultMutableTreeNode ar = (DefaultMutableTreeNode) root.getChildAt(0);
		DefaultMutableTreeNode dis = new DefaultMutableTreeNode(new HawkNetworkCluster(this,"Discovered", null));
		ar.add(dis);
		tm.insertNodeInto(dis, ar, 0);
		
		HawkNetworkCluster hc = (HawkNetworkCluster) ar.getUserObject();
		hc.addContainer("Discovered",((HawkNetworkCluster) dis.getUserObject()).getContainerComponent());
	}

	/**
	 * getBounds is in the parent's coordinates, while paintImmediately takes the tree's own, so
	 * the origin is reset to 0,0 to repaint the whole tree synchronously.
	 */
	public void rePaintTree() {
		Rectangle r = TreePanel.getTree().getBounds();
		r.x = 0;
		r.y = 0;
		TreePanel.getTree().paintImmediately(r);
	}
	
	/**
	 * Static and unsynchronized. Breadth-first order means a shallower node wins over a deeper one
	 * with the same display string.
	 */
	public static DefaultMutableTreeNode locateContainer(String cName) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) HawkDisplay.getTreeModel().getRoot();
		DefaultMutableTreeNode dmtn = null;
		for(Enumeration bfe = root.breadthFirstEnumeration(); bfe.hasMoreElements();) {
			dmtn = (DefaultMutableTreeNode) bfe.nextElement();
			if(cName.equals(dmtn.toString())) {
				return dmtn;
			}
		}
		return null;
	}
	
	/**
	 * Prints each node with its parent to standard output, so the root prints with a null parent.
	 */
	public synchronized void printTreeElements() {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) HawkDisplay.getTreeModel().getRoot();
		DefaultMutableTreeNode dmtn = null;
		for(Enumeration bfe = root.breadthFirstEnumeration(); bfe.hasMoreElements();) {
			dmtn = (DefaultMutableTreeNode) bfe.nextElement();
			System.out.println("Node and parent  "+dmtn+"-"+(DefaultMutableTreeNode) dmtn.getParent());
		}
	}
}
