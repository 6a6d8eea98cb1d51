/*
 * Lays out one RBContainerComponent per rule base of the cluster in a left-aligned flow with
 * 10-pixel gaps, keeping a map from RuleBaseID to its component so cluster events can find the
 * right box. The constructor and refreshContent, reached through openView and contentsChanged,
 * build everything from the cluster's rule base state list, refreshContent after clearing;
 * ruleBaseAdded, ruleBaseDeleted and ruleBaseStateCountChanged change single boxes in place. New
 * boxes are inserted at an index found by binary search over the current children, and the view
 * resizes itself from the frame width and the number of rule bases.
 */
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

///////////////////////////////////////////////////////////////////////////
/**RBView
  * Displays a list of all the discovered rule bases in
  * a network cluster
  * 
**/

public class RBView extends ClusterView {

    static final String CNAME = RBView.class.getName();

    //rule base ID to its container component
    private Hashtable _rbContainerCompList;

    public RBView(ClusterViewProxy cvf) {
        super(cvf);
        setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
        // The map must stay in step with the children: every component added to the view is also
        // put here under its RuleBaseID, and deletions remove from both.
        _rbContainerCompList = new Hashtable(25);
        createComponents(getHawkNetworkCluster());
    }

    public void openView() {
        refreshContent();
    }
    
    /////////////////////////////////////////////////////////////////////////
    /**closeView -- nothing to do
    **/
    public void closeView() {
    }

    /////////////////////////////////////////////////////////////////////////
    /**refreshContent
      * rebuild all components from the cluster's rule base states
    **/
    public void refreshContent() {
        // Children and map are both cleared so the rebuild below neither duplicates boxes nor
        // leaves stale entries.
        removeAll();
        
        _rbContainerCompList.clear();

        HawkNetworkCluster hnc = getHawkNetworkCluster();
        
        createComponents(hnc);
        
        // validate lays out the new children before the repaint.
        validate();
        
        repaint();
    }

    public Dimension getPreferredSize() {
        getHawkNetworkCluster();
        int componentCount = getHawkNetworkCluster().getRBStateList().size();
        int widthBorder = 10;
        
        // The 176 by 51 matches the size of each RBContainerComponent, and the 10 added matches
        // the FlowLayout gap.
        int widthComponent = 176 + widthBorder;
        int heightComponent = 51 + widthBorder;
        
        Dimension frameSize = getClusterViewFrame().getFrame().getSize();

        // Width is the smaller of the frame width and the view's current width; a zero width, as
        // before layout, or one narrower than a box is raised to a single box width.
        int widthView = frameSize.width < getSize().width ? 
            frameSize.width : getSize().width;
        
        if (widthView == 0) {
            widthView = widthComponent;
        } 
        else if (widthView < widthComponent ) {
            widthView = widthComponent;
        }

        // Rows are count / boxes per row + 1, one row beyond the full rows; e.g. a view width of
        // 400 gives 400/186 = 2 per row, and 5 rule bases give 5/2 + 1 = 3 rows, so the height is
        // 3 * 61 = 183.
        int countX = widthView / widthComponent;
        int countY;
        
        if (countX == 0) {
            countX = 1;
            countY = componentCount;
        } else {
            countY = componentCount / countX + 1;
        }

        int heightView = countY * heightComponent;

        return new Dimension(widthView, heightView);
        
    }
    
    
    public Dimension getMinimumSize() {
        // The minimum size is a copy of the maximum size.
        return new Dimension(getMaximumSize());
    }


    public void paint(Graphics g) {
        super.paint(g);
    }
    
    /**
     * Only RBContainerComponent objects are added, each told which frame it belongs to; anything
     * else is ignored.
     */
    private void addComponent(Object c) {
        
        Component newComponent = null;

        if (c instanceof RBContainerComponent) {
            
            RBContainerComponent cc = (RBContainerComponent)c;
            cc.setClusterViewFrame(getClusterViewFrame());
            newComponent = cc;
        }

        if (newComponent == null) return;

        // Removing first means a component already present is reinserted rather than duplicated.
        remove(newComponent);
        
        if (getComponentCount() > 0) {
            Component[] comps = getComponents();
            StringComparator comparator = 
                new StringComparator(0);
            BinarySearcher bs = new BinarySearcher(comparator);
            // The insertion position comes from a binary search over the current children with a
            // StringComparator, so the children must already be in that comparator's order for the
            // index to be meaningful.
            int index = bs.locateIndex(comps, newComponent);
            add(newComponent, index);
        } else {
            add(newComponent);
        }

        // Each insertion resizes the view to its preferred size, which grows with the rule base
        // count.
        setSize(getPreferredSize());
        validate();
    }
    
    
    /////////////////////////////////////////////////////////////////////////
    /**contentsChanged
      * refresh the whole content
      **/
    public synchronized void contentsChanged(ClusterContentEvent cve) {
        refreshContent();
    }

    /////////////////////////////////////////////////////////////////////////
    /**ruleBaseAdded
      * a rule base was found 
      **/
    public synchronized void ruleBaseAdded(ClusterContentEvent cve) {
        HawkNetworkCluster hnc = cve.getHawkNetworkCluster();
        RuleBaseStateCount rbsc = (RuleBaseStateCount) cve.getAssociatedObject();
        // An event for a known ID only updates that box's values; only a new ID creates and
        // inserts a component.
        RBContainerComponent rbc = (RBContainerComponent) 
            _rbContainerCompList.get(rbsc.getID());

        if (rbc == null) {
            rbc = new RBContainerComponent(rbsc.getID(), rbsc.getValues(), hnc);
            _rbContainerCompList.put(rbsc.getID(), rbc);            
            
            //new rbc, so must update view
            addComponent(rbc);
        } 
        else {
            //existing rbc, so don't need to update view
            rbc.setValues(rbsc.getValues());
        }

        refresh();
    }
    

    /**
     * RuleBaseDeleted  notification of a rule base deleted 
     */
    public synchronized void ruleBaseDeleted(ClusterContentEvent cve) {
        RuleBaseStateCount rbsc = (RuleBaseStateCount) cve.getAssociatedObject();
        RBContainerComponent rbc = (RBContainerComponent) 
            _rbContainerCompList.get(rbsc.getID());
        
        // An unknown ID returns with no change; otherwise the box leaves the view before refresh
        // and the map afterwards.
        if (rbc == null)
            return; 

        remove(rbc);
        
        refresh();

        _rbContainerCompList.remove(rbsc.getID());
    }

    /**
     * RuleBaseStateCountChanged  notification of a rule base state count changed
     */
    public synchronized void ruleBaseStateCountChanged(ClusterContentEvent cve) {
        RuleBaseStateCount rbsc =
            (RuleBaseStateCount) cve.getAssociatedObject();

        // The rule base must already be in the map, since the looked-up component is used without
        // a null check.
        RBContainerComponent rbc = (RBContainerComponent) 
            _rbContainerCompList.get(rbsc.getID());

        rbc.setValues(rbsc.getValues());

        refresh();
    }
    
    //////////////////////////////////////////////////////////////////////////
    /**createComponents
      * one container component per rule base state count of the cluster
      */

    public synchronized void createComponents(HawkNetworkCluster hnc) {
        // Boxes go in one by one through addComponent, so each is placed by binary search and the
        // view is resized after each; entries with a null state count are skipped.
        Hashtable h = hnc.getRBStateList();
	Enumeration e = h.keys();
        while (e.hasMoreElements()) {
            RuleBaseID rId = (RuleBaseID) e.nextElement();
            RuleBaseStateCount rbsc = (RuleBaseStateCount) h.get(rId);
            if (rbsc != null) {
                RBContainerComponent rbc = new RBContainerComponent(rId, rbsc.getValues(), hnc);
		_rbContainerCompList.put(rId, rbc);
                addComponent(rbc);
            }
        }
    }

    
    public void mouseLeftClicked(MouseEvent e) {
    }
    
    public void mouseRightClicked(MouseEvent e) {
    }
    
    public void mouseDoubleClicked(MouseEvent e) {
    }

    /////////////////////////////////////////////////////////////////////////
    /**mouseClicked
      * activate my frame
      **/
    public void mouseClicked(MouseEvent e) {
        // Any click on the view brings its frame forward.
        getClusterViewFrame().activateFrame();
    }
}
