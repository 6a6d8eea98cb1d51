package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.diagram.DiagramView;
import COM.TIBCO.hawk.display.event.ClusterContentEvent;
import COM.TIBCO.hawk.display.event.ClusterContentSelectionListener;
import COM.TIBCO.hawk.display.event.ClusterViewEvent;
import COM.TIBCO.hawk.display.event.ClusterViewListener;
import COM.TIBCO.hawk.display.ui.ChildFrame;
import COM.TIBCO.hawk.display.ui.WorkspaceManager;

import java.beans.PropertyVetoException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Binds one HawkNetworkCluster to its frame and to at most one live ClusterView, rebuilding the
 * view whenever the display mode changes.
 */
public class ClusterViewProxy implements ClusterViewListener
{
	final static String CNAME = ClusterViewProxy.class.getName();

	private HawkNetworkCluster hawkNetworkCluster;
	private ClusterView activeView;
	private int displayMode;
	private transient IconView iconView;
	private transient RBView rbView = null;
	private transient RepositoryView repositoryView = null;
	private transient DiagramView diagramView = null;
	private transient ChildFrame frameForView = null;
	private transient WorkspaceManager workspaceManager;

	/** Constant to indicate the great unseen island of the unattached. */
	public static final int DISPLAY_NOT_VISIBLE = 0;
	/** Constant to indicate the cluster is displayed as an Icon View. */
	public static final int DISPLAY_ICON = 1;
	/**
	 * Constant to indicate the cluster is displayed as a
	 * Diagram View.
	 */
	public static final int DISPLAY_DIAGRAM = 4;
	/**
	 * Constant to indicate the cluster is displayed as a Rulebase
	 * View.
	 */
	public static final int DISPLAY_RULEBASE = 8;
	/**
	 * Constant to indicate the cluster is displayed as a Repository
	 * View.
	 */
	public static final int DISPLAY_REPOSITORY = 16;

	/**
	 * The panel argument is not stored; the view is created lazily by getView() or
	 * getDisplayView().
	 */
	public ClusterViewProxy(WorkspaceManager wm, HawkNetworkCluster hnc, ClusterView panel) {
		workspaceManager = wm;
		hawkNetworkCluster = hnc;
		activeView = null;
		// determine if this is Rulebases or Repository list view
		if (hnc.toString().equals("Rulebases")) {
			displayMode = DISPLAY_RULEBASE;
		} else if (hnc.toString().equals("Repositories")) {
			displayMode = DISPLAY_REPOSITORY;
		} else {
			displayMode = DISPLAY_ICON;
		}
	}

	public void setHawkNetworkCluster(HawkNetworkCluster hnc) {
		// Captured before reassignment so a plain cluster keeps a diagram mode unless it is coming
		// from a rulebase or repository list.
		int currentMode = displayMode;
		hawkNetworkCluster = hnc;
		// determine if this is Rulebases or Repository list view
		if (hnc.toString().equals("Rulebases")) {
			displayMode = DISPLAY_RULEBASE;
		} else if (hnc.toString().equals("Repositories")) {
			displayMode = DISPLAY_REPOSITORY;
		} else {
			// reset to a regular cluster sheet if necessary
			if (currentMode == DISPLAY_RULEBASE || currentMode == DISPLAY_REPOSITORY) {
				displayMode = DISPLAY_ICON;
			}
		}
	}

	public HawkNetworkCluster getHawkNetworkCluster() {
		return hawkNetworkCluster;
	}

	public HawkEventManager getHawkEventManager() {
		return hawkNetworkCluster.getHawkEventManager();
	}

	public void setFrame(ChildFrame f) {
		frameForView = f;
	}

	public ChildFrame getFrame() {
		// should never need to create, but in case of a problem
		if (frameForView != null) {
			return frameForView;
		}
		// Falls back to creating a frame titled with the cluster name, and caches it so later
		// calls reuse it.
		frameForView = workspaceManager.createChildFrame(getClusterName(), null);
		return frameForView;
	}

	public String getClusterName() {
		return hawkNetworkCluster.getClusterName();
	}

	public boolean hasHawkDisplayObject(HawkDisplayObject hdo) {
		Enumeration eContainer = hawkNetworkCluster.getContainerList().elements();
		while (eContainer.hasMoreElements()) {
			Object o = eContainer.nextElement();
			// Matching is by identity, not equals(), so only the exact instances held in the lists
			// are found.
			if (o == hdo) {
				return true;
			}
		}
		Enumeration eHost = hawkNetworkCluster.getHostsList().elements();
		while (eHost.hasMoreElements()) {
			Object o = eHost.nextElement();
			if (o == hdo) {
				return true;
			}
		}
		return false;
	}

	/**
	 * search the Host List and the Container list for an AgentIdentifier
	 * 
	 * @param goAgentIdentifier
	 *            a proxy for an AgentIdentifier.
	 * 
	 * @return HawkDisplayObject or null
	 */
	public HawkDisplayObject findHawkDisplayObject(AgentIdentifier goAgentIdentifier) {
		return findHawkDisplayObject(goAgentIdentifier.getHostName(), goAgentIdentifier.getDns());

	}

	/**
	 * search the Host List and the Container list for an Host
	 * 
	 * @param name
	 *            container name, or host name
	 * @param dns
	 *            DNS of the host, or null to match any
	 * 
	 * @return HawkDisplayObject or null
	 */
	public HawkDisplayObject findHawkDisplayObject(String name, String dns) {
		// first check the container list
		Hashtable containerList = hawkNetworkCluster.getContainerList();
		if (containerList != null) {
			// Containers are keyed by name, so a container match wins over any host with the same
			// name.
			Object o = containerList.get(name);
			if (o != null) {
				return (HawkDisplayObject) o;
			}
		}

		// then check the Host list
		Hashtable hostsList = hawkNetworkCluster.getHostsList();
		if (hostsList != null) {
			Enumeration e = hostsList.keys();
			AgentIdentifier aid;
			while (e.hasMoreElements()) {
				aid = (AgentIdentifier) e.nextElement();
				if (aid.getHostName().equals(name)) {
					// A null dns returns the first host with that name in Hashtable key order,
					// which is unspecified when several hosts share it.
					if (dns == null) {
						return (HawkDisplayObject) hostsList.get(aid);
					}
					// Throws if a matching host identifier has a null DNS and a non-null dns is
					// requested.
					if (aid.getDns().equals(dns)) {
						return (HawkDisplayObject) hostsList.get(aid);
					}
				}
			}
		}
		return null;
	}

	/**
	 * @return true if the cluster visualization is active
	 */
	public boolean isActive() {
		return (activeView != null);
	}

	/**
	 * @return view mode (one of DISPLAY_ICON, DISPLAY_DIAGRAM, DISPLAY_RULEBASE or DISPLAY_REPOSITORY)
	 */
	public int getDisplayMode() {
		return displayMode;
	}

	/**
	 * @return String of the currnet display mode
	 */
	public String getDisplayModeAsStrng() {
		switch (displayMode) {
		case DISPLAY_ICON:
			return "Agent View - ";
		case DISPLAY_DIAGRAM:
			return "Canvas View - ";
		case DISPLAY_RULEBASE:
			return "Rulebase View - ";
		case DISPLAY_REPOSITORY:
			return "Repository View - ";
		}
		// Unknown modes, including DISPLAY_NOT_VISIBLE, get this label without the trailing
		// separator the other cases carry.
		return "Agent View";
	}

	public void setDisplayMode(ClusterViewProxy cvf) {
		if (cvf == null) {
			setDisplayMode(DISPLAY_ICON);
		} else {
			setDisplayMode(cvf.getDisplayMode());
		}
	}

	/**
	 * Changes the mode without closing or rebuilding the view, so the shown view and the mode can
	 * disagree until the next setDisplayMode.
	 */
	public void resetDisplayMode(int mode) {
		displayMode = mode;
	}

	/**
	 * @param mode
	 *            see 'view mode' constants
	 */
	public void setDisplayMode(int mode) {
		// Same mode is a no-op so an open view is not torn down and rebuilt needlessly.
		if (displayMode == mode) {
			return;
		}

		displayMode = mode;
		closeView();
		// Passing true forces a fresh view; the create method also makes it the active view, which
		// openView then uses.
		getDisplayView(true);
		openView();
	}

	/**
	 * set the document title
	 */
	public void setTitle() {
		if (activeView != null) {
			getView().setTitle();
		}
	}

	public ClusterView getView() {
		if (activeView != null) {
			return activeView;
		}
		// Only creates when no view is active; the create methods already set activeView, so this
		// assignment is the same object.
		activeView = getDisplayView(false);
		return activeView;
	}

	/**
	 * Prepare the ClusterView for reception of data and show it in the frame.
	 */
	public void openView() {
		setTitle();
		getView().setClusterViewFrame(this);
		// register to receive updates from the Cluster
		hawkNetworkCluster.addClusterContentListener(getView());

		// see if there are any workspace specific data
		workspaceManager.restoreClusterObjects(this);
		// Uses the frame field directly, so setFrame or getFrame must have run first or this
		// throws.
		frameForView.replaceContent(hawkNetworkCluster.getClusterName(), getView());
		getView().openView();
		activateFrame();
		// Tree selection runs last, after the frame is active, so the tree follows the view that
		// is now shown.
		selectTreeNode();
	}

	/**
	 * called to clear a cluster and 'lasso' it's containers from this Document
	 * 
	 */
	public void closeView() {
		if (activeView == null) {
			return;
		}

		// Runs while activeView is still set, because getView() would otherwise create a new view
		// here.
		getView().closeView();
		// save any changes
		workspaceManager.saveClusterObjects(this);
		activeView.removeAll();
		activeView.setVisible(false);

		// the Document is no longer a listener to the context
		hawkNetworkCluster.removeClusterContentListener(getView());

		// release
		activeView = null;
		// All cached views are dropped, so the next getDisplayView(false) creates a new one for
		// any mode.
		iconView = null;
		rbView = null;
		repositoryView = null;
		diagramView = null;
	}

	public void saveView() {
		workspaceManager.saveClusterObjects(this);
	}

	/**
	 * activate the current view
	 */
	public void activateView() {
		activateView(getView());
	}

	public void activateView(ClusterView cv) {
		activeView = cv;
		activeView.activateView();
	}

	public void deactivateView() {
		if (activeView == null) {
			return;
		}
		deactivateView(activeView);
	}

	public void deactivateView(ClusterView cv) {
		cv.deactivateView();
	}

	/**
	 * printing is not supported; does nothing
	 */
	public void printView() {
	}

	/**
	 * simple helper function
	 */
	protected ClusterView getAssociatedSheet() {
		if (activeView == null) {
			// Always builds an icon view regardless of the current display mode.
			activeView = createClusterSheet();
		}
		return activeView;
	}

	/**
	 * returns the <code>ClusterView</code> for the current display mode, reusing
	 * an existing one unless a new one is requested.
	 */
	public ClusterView getDisplayView(boolean newView) {
		ClusterView view = null;

		if (!newView) {
			switch (displayMode) {
			case DISPLAY_ICON:
				view = getClusterSheet();
				break;
			case DISPLAY_DIAGRAM:
				view = getDiagramSheet();
				break;
			case DISPLAY_RULEBASE:
				view = getRBSheet();
				break;
			case DISPLAY_REPOSITORY:
				view = getRepositorySheet();
				break;
			}
		}

		// Reached for a forced new view, an uncached view, or an unknown mode, which falls back to
		// an icon view.
		if (view == null) {
			switch (displayMode) {
			case DISPLAY_ICON:
				view = createClusterSheet();
				break;
			case DISPLAY_DIAGRAM:
				view = createDiagramSheet();
				break;
			case DISPLAY_RULEBASE:
				view = createRBSheet();
				break;
			case DISPLAY_REPOSITORY:
				view = createRepositorySheet();
				break;
			default:
				view = createClusterSheet();
				break;
			}
		}
		return view;
	}

	protected IconView getClusterSheet() {
		return iconView;
	}

	protected ClusterView getRBSheet() {
		return rbView;
	}

	protected ClusterView getDiagramSheet() {
		return diagramView;
	}

	protected ClusterView getRepositorySheet() {
		return repositoryView;
	}

	protected synchronized ClusterView createClusterSheet() {
		// Each create method replaces both the cache for its mode and the active view.
		activeView = iconView = new IconView(this);
		return iconView;
	}

	protected synchronized ClusterView createRBSheet() {
		activeView = rbView = new RBView(this);
		return rbView;
	}

	protected synchronized ClusterView createRepositorySheet() {
		activeView = repositoryView = new RepositoryView(this);
		return repositoryView;
	}

	protected synchronized ClusterView createDiagramSheet() {
		activeView = diagramView = new DiagramView(this);
		return diagramView;
	}

	/**
	 * unselectAll of the Icons in the view
	 */
	public void unselectAll() {
		getView().unselectAll();
	}

	/**
	 * @return the name of the visualization
	 */
	public String getTitle() {
		if (hawkNetworkCluster == null) {
			return "[untitled]";
		}

		return hawkNetworkCluster.getClusterName();
	}

	/**
	 * forwards a selection change to the display's content selection listener
	 * 
	 * @param v
	 *            a vector of <code>HawkIcon</code> objects.
	 */
	public void selectionChanged(java.util.Vector v) {
		HawkDisplay display = HawkDisplay.getDisplay();
		ClusterContentSelectionListener ccsl = display.getContentSelectionListener();
		if (ccsl != null) {
			ccsl.selectionChanged(new ClusterContentEvent(hawkNetworkCluster, v));
		}
	}

	/**
	 * Select active cluster node in Tree
	 */
	private void selectTreeNode() {
		// Looks the tree node up by title, which is the cluster name, or "[untitled]" when there
		// is no cluster.
		DefaultMutableTreeNode dmtn = HawkDisplay.getContainerNode(getTitle());
		if (dmtn != null) {
			JTree tree = TreePanel.getTree();
			TreePath nodePath = new TreePath(dmtn.getPath());
			tree.scrollPathToVisible(nodePath);
			tree.setSelectionPath(nodePath);
		}
	}

	/**
	 * simple helper
	 */
	public void setMaximum(boolean b) {
		try {
			if (frameForView != null) {
				frameForView.setMaximum(b);
			}
		} catch (java.beans.PropertyVetoException pve) {
		}
	}

	/**
	 * simple helper
	 */
	public boolean isVisible() {
		if (frameForView == null) {
			return false;
		}
		return frameForView.isVisible();
	}

	public void deactivateFrame() {
		deactivateView();
		// Throws if no frame was set; the view is deactivated before the frame is hidden and
		// closed.
		frameForView.setVisible(false);
		try {
			frameForView.setClosed(true);
		} catch (java.beans.PropertyVetoException pve) {
		}
	}

	public void activateFrame() {
		activateView();
	}

	/**
	 * initialize the state of this proxy from the incoming data
	 */
	public void setClusterData(HawkNetworkClusterData clusterData) {
		if (clusterData != null) {
			clusterData.restoreDataForClucter(this);
		}
	}

	/**
	 * pull the current state from this proxy
	 */
	public HawkNetworkClusterData getClusterData(HawkNetworkClusterData hncd) {
		// With no existing holder a new one is built from this proxy; otherwise the given one is
		// filled in place and returned.
		if (hncd == null) {
			return new HawkNetworkClusterData(this);
		}
		hncd.saveDataForClucter(this);
		return hncd;
	}

	// a dummy so this will catch these messages
	@Override
	public void viewOpened(ClusterViewEvent cve) {
	}

	/**
	 * Both listener methods are empty so view events are accepted and ignored.
	 */
	@Override
	public void viewClosed(ClusterViewEvent cve) {
	}
}
