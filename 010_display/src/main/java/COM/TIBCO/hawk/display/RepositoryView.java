package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.event.ClusterContentEvent;
import COM.TIBCO.hawk.util.sort.BinarySearcher;
import COM.TIBCO.hawk.util.sort.StringComparator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;

/** 
 * This class is the cluster frame for repository.
 * Instead of one repository component, we can have more then one 
 * points at various machines in the network to have repositories.
 */
public class RepositoryView extends ClusterView {
	static final String CNAME = RepositoryView.class.getName();

	/**
	  * Default constructor. 
	  * @param cvf - the cluster frame this repository is in
	  * @exception none
	  */
	public RepositoryView(ClusterViewProxy cvf) {
		// The layout leaves a 10 pixel gap on each side of every component; getPreferredSize adds
		// the same 10 pixels per component to its estimate.
		super(cvf);
		setLayout(new FlowLayout(FlowLayout.LEFT,10,10));
		_repositoryComponents = new Hashtable(5);
		// The index table must exist before this call, since createComponents reads and fills it.
		createComponents(getHawkNetworkCluster());	
	}

	/**
	  * In this case, the action is exactly the same as refreshContent(). 
	  * In refreshContent() the local action is taken. However, open action
	  * is for remote mostly. remote repository display would be in a 
	  * seperate ClusterView frame
	  * @param none
	  * @return none
	  * @exception none
	  */
	public void openView() {
		refreshContent();
	}

	/**
	  * If a frame is closed, we should do whatever tidy up necessary here.
	  * No need anything to be done here.
	  * @param none
	  * @return none
	  * @exception none
	  */
	public void closeView() {}


	/**
	  * In this case, the action is exactly what the openView() does. 
	  * OpenView() is called while refreshContents is called locally. 
	  * @param none
	  * @return none
	  * @exception none
	  */
	public void refreshContent() {
		// Both the child components and the index are cleared before rebuilding, so no stale entry
		// survives to be removed again by createComponents.
		removeAll();
		_repositoryComponents.clear();
		HawkNetworkCluster hnc = getHawkNetworkCluster();	
		createComponents(hnc);
		validate();
		repaint();
	}

	/**
	  * Recalculate the most prefered demension for itself. 
	  * This size is used by the Layout to work out physical position of
	  * objects placed on the screen.
	  * This method is overriden here because the default one does not recognize
	  * the autosizing of the component.
	  * @param none
	  * @return Dimension
	  * @exception none
	  */
	public Dimension getPreferredSize() {
		HawkNetworkCluster hNc = getHawkNetworkCluster();

		// The row count uses the repository list's size, not the number of child components
		// actually added.
		int componentCount = getHawkNetworkCluster().getRepositoryList().size();
		
		int widthBorder = 10;
	
		// Each RepositoryComponent should have this width size
		int widthComponent = 125 + widthBorder; 

		// Components are taller when the cluster has repositories.
		int heightComponent = (hNc.getRepositoryList().size() == 0 ) ? 
			30 :
			56;
		// The border is added to the height as well, so each row takes 40 pixels with no
		// repositories and 66 with some.
		heightComponent += widthBorder; 
		// Now, make the dimension for the whole frame.
		Dimension frameSize = getClusterViewFrame().getFrame().getSize();
		// The view width is the smaller of the frame width and the current width, so a view wider
		// than its frame still lays out as if it fitted the frame.
		int widthView = 
			(frameSize.width < getSize().width) ? frameSize.width : getSize().width;
		// A width of zero means no size has been given yet; room for one component plus a margin
		// is assumed.
		if (widthView == 0) {
			widthView = widthComponent + 10;
		}
		else if (widthView <	widthComponent) {
			widthView = widthComponent + widthBorder;
		}

		// Example: a width of 400 gives 400/135 = 2 per row, and 5 repositories need 5/2+1 = 3
		// rows, so the height is 3*66 = 198.
		int countX = widthView/widthComponent;
		// The extra row is always added, even when the count divides evenly, so the estimate may
		// be one row taller than needed.
		int countY = (countX == 0) ? componentCount : componentCount/countX + 1;
		int heightView = countY * heightComponent;
		countX = (countX == 0) ? 1 : countX;

		return new Dimension(widthView, heightView); }

	public Dimension getMinimumSize() {
		// The minimum size is taken from the maximum size, so the view does not ask to shrink
		// below it.
		return new Dimension(getMaximumSize());
	}

	/**
	  * paint
	  * @param none
	  * @return none
	  * @exception none
	  */
	public void paint(Graphics g) {
		super.paint(g);
	}

	/**
	  * addComponent
	  */
	private void addComponent(Object c) {
		Component newComponent = null;
		if (c instanceof RepositoryComponent) {
			RepositoryComponent cc = (RepositoryComponent) c;
			cc.setClusterViewFrame(getClusterViewFrame());
			newComponent = cc;
		}
		if (newComponent == null) return;
		// Removing first keeps a component from being listed twice when it is already a child.
		remove(newComponent);
		if (getComponentCount() > 0) {
			Component[] comps = getComponents();
			// Children are kept ordered by the string comparator, so each new component goes in at
			// its sorted position.
			int index = new BinarySearcher(new StringComparator(0)).locateIndex(comps, newComponent);
			add(newComponent, index);
		}
		else {
			add(newComponent);
		}
	}

	/**
	  * ClusterViewListener Interface Implementation.
	  */
	synchronized public void contentsChanged(ClusterContentEvent cve) {
		refreshContent();
	}

	/**
	 * Any component already indexed for a host is replaced by a new one built from the current
	 * host node.
	 */
	public synchronized void createComponents(HawkNetworkCluster hnc) {
		Hashtable h = hnc.getRepositoryList();
		Enumeration e = h.keys();
		while (e.hasMoreElements()) {
			AgentIdentifier aId = (AgentIdentifier) e.nextElement();
			HawkHostNode hhn = (HawkHostNode) h.get(aId);
			if (hhn != null) {
				RepositoryComponent repoComp = 
					(RepositoryComponent) _repositoryComponents.get(hhn.getAgentID());
				if (repoComp != null) remove(repoComp);
				repoComp = new RepositoryComponent(hhn);
				// The index key is the repository list's key, while the lookup just above uses the
				// host node's agent id; both must name the same agent for the replacement to be
				// found.
				_repositoryComponents.put(aId, repoComp);
				addComponent(repoComp);
			}
		}
	}

	/** 
	  * Add a repository. Since there are hashtables in RepositoryComponent to 
	  * as an index, there are hastables at frame side to be used as index, too.
	  * Therefore, we can locate the component to be operated on quickly.
	  * A component may not be in this frame. But, there should be a host node
	  * for this repository. Therefore, if the host node exist, put this
	  * repository in, otherwise, just leave the repository for later being
	  * added.
	  * @param cve - the eventi for initiating the adding operation
	  * @return none
	  * @exception none
	  */
	public void addRepository(ClusterContentEvent cve) {
		// The cluster is fetched but not used; the host node comes from the event itself.
		cve.getHawkNetworkCluster();
		HawkHostNode hhn = (HawkHostNode) cve.getAssociatedObject();
		// A null host node means the event carries nothing to add, and the view is left as it is.
		if (hhn != null) {
			RepositoryComponent comp = 
				(RepositoryComponent) _repositoryComponents.get(hhn.getAgentID());
			if (comp != null) remove(comp);
			comp = new RepositoryComponent(hhn);
			_repositoryComponents.put(hhn.getAgentID(),comp);
			addComponent(comp);
			refresh();
		}
	} 	

	/**
	  * Delete a repository. 
	  * @param cve - the eventi for initiating the deleting operation
	  * @return none
	  * @exception none
	  */
	public void deleteRepository(ClusterContentEvent cve) {
		// The event must carry a host node; a null one fails on the agent id lookup.
		HawkHostNode hhn = (HawkHostNode) cve.getAssociatedObject();
		RepositoryComponent comp = 
			(RepositoryComponent) _repositoryComponents.get(hhn.getAgentID());
		if (comp != null) {
			remove(comp);
			refresh();
			// The index entry goes only when a component was found, so unknown agents leave the
			// table as it is.
			_repositoryComponents.remove(hhn.getAgentID());
		}
	}

	/**
	  * Mark a repository as dead. The repository is still in the Hashtable.
	  * But, the component is now painted specially to let people know
	  * that the agent of this repository is not there anymore. 
	  * @param cve - the event carrying the host node
	  * @return none
	  * @exception none
	  */
	public void markRepositoryAsDead(ClusterContentEvent cve){ 
		HawkHostNode hhn = (HawkHostNode) cve.getAssociatedObject();
		RepositoryComponent comp = 
			(RepositoryComponent) _repositoryComponents.get(hhn.getAgentID());
		if (comp != null){
			// State 0 marks the component as dead; it stays in both the view and the index.
			comp.setState(0);
			refresh();
		}
	}

	// Override some of the ClusterView members
	public void mouseLeftClicked(MouseEvent e) { ; }

	/** 
	  * mouse is right clicked. Nothing to do here.
	  */
	public void mouseRightClicked(MouseEvent e) { ; }

	public void mouseDoubleClicked(MouseEvent e) {;}

	/**
	  * MouseListener Interface Implementation
	  */
	public void mouseClicked(MouseEvent e) {
		// Any click on the view brings its frame to the front, as the left, right and double click
		// handlers do nothing.
		getClusterViewFrame().activateFrame();
	}

	//////////////////////////////////////////////////////////////////
	//  Variables Association
	//////////////////////////////////////////////////////////////////

	// The Hashtable for putting RepositoryComponents in.
	// Each component indexed by the agent id of the host where there is a 
	// alert repository.
	private Hashtable _repositoryComponents;
}
