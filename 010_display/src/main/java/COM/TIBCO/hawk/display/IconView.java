package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.event.ClusterContentEvent;
import COM.TIBCO.hawk.util.sort.BinarySearcher;
import COM.TIBCO.hawk.util.sort.StringComparator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;

/**
 * IconView is used to manage the display of ClusterContent objects in a 'grid' on the screen.
 */
public class IconView extends ClusterView implements MouseListener, MouseMotionListener {

    final static String CNAME = IconView.class.getName();

    // Rubberband selection state

    protected Color defaultLineColor = new Color(192,0,64);
    protected Color defaultXORColor  = Color.lightGray;

    protected Point anchor = new Point(0, 0);
    protected Point corner = new Point(0, 0);
    protected Rectangle rubberbandRect = null;

    protected Color lineColor = defaultLineColor;
    protected Color xorColor  = defaultXORColor;

    public IconView( ClusterViewProxy cvf ) {
        super(cvf);

	setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
        addMouseMotionListener(this);
    }

    /**
    * Refresh the content of the view
    */
    public void refreshContent() {

        // Remove all components first
        removeAll();

        Enumeration e = buildViewObjects().elements();
        while (e.hasMoreElements()) {
           addComponent(e.nextElement());
        }
	validate();
	repaint();
    }

    /**
    * Open this view
    */
    public void openView() {
       // Refresh the content of this view
       refreshContent();
    }

    /**
    * Close this view
    */
    public void closeView() {
    }

    // Helper methods
    public int highest(Point aPoint, Point cPoint) {
        return Math.min(aPoint.y, cPoint.y);
    }

    public int leftMost(Point aPoint, Point cPoint) {
        return Math.min(aPoint.x, cPoint.x);
    }

    public Point leftMostAndHighest(Point aPoint, Point cPoint) {
        // Top-left corner of the rubberband regardless of drag direction, e.g. anchor (50,40) and
        // corner (10,70) give (10,40).
        return new Point(leftMost(cPoint, aPoint), highest(cPoint, aPoint));
    }

    public Dimension absExtent(Point aPoint, Point cPoint) {
        return new Dimension(Math.abs(aPoint.x - cPoint.x),
        Math.abs(aPoint.y - cPoint.y));
    }

    public boolean inside(Rectangle aRect, Rectangle cRect) {
        // Containment is inclusive on all edges, so a component touching the box border still
        // counts as inside.
        return (aRect.x >= cRect.x) &&
        (aRect.y >= cRect.y) &&
        (aRect.x + aRect.width  <= cRect.x + cRect.width) &&
        (aRect.y + aRect.height <= cRect.y + cRect.height);
    }

    protected Rectangle calculateRubberbandRect() {
        return new Rectangle(leftMostAndHighest(anchor, corner),
        absExtent(anchor, corner));
    }

    // display rubber
    public void display(Graphics g) {
        g.setColor(lineColor);
        Rectangle box = rubberbandRect;
        g.drawRect(box.x, box.y, box.width, box.height);
    }


    /**
    * Select the components inside the rubberband box
    */
    public void selectComponents(boolean withControl) {
	// Stuck here after double clicking on a host.
	if (doingMenuThing)
	    return;

        // Skip selection on simple single click
        if (corner.x == anchor.x && corner.y == anchor.y)
             return;

        if (!withControl) { // if the control key wasn't pressed, start from scratch
            unselectComponents();
        }

        Rectangle box = rubberbandRect;
        Component[] components = getComponents();
        for (int i=0; i< components.length; i++) {
            Component c = components[i];
            Rectangle hostComponentBox = c.getBounds();
            if (inside(hostComponentBox, box)) {
                // Select host and container components
                if (c instanceof HawkHostComponent) {
                   ((HawkHostComponent)c).setSelected(true);
                   addSelectedComponent(((HawkHostComponent)c).getHawkHostNode());
		} else if (c instanceof ContainerComponent) {
                   ((ContainerComponent)c).setSelected(true);
                   addSelectedComponent(c);
                }
            }
        }
        // Make sure the component bounds (selected status) are repainted
        refresh();
    }

    /**
     * Get the page size we prefer to be ...
     */
    public Dimension getPreferredSize() {

	// Get the cluster content of the network cluster
	HawkNetworkCluster hNc = getHawkNetworkCluster();
	// Hosts and containers both take a grid cell, so both counts set the row count.
	int componentCount = ((getHawkNetworkCluster()).getHostsList().size() + 
                              (hNc.getContainerList()).size());

	int widthBorder = 10;

	// Width of component + allowable border space
	int widthComponent = 145 + widthBorder;
	// Cells are taller when any container is present: 51+10=61 pixels, otherwise 30+10=40.
	int heightComponent = (hNc.getContainerList().size() > 0) ? 51 : 30;

        heightComponent += widthBorder;

	// Use the current frame size if appropriate
	Dimension frameSize = getClusterViewFrame().getFrame().getSize();

	// Determine the width of a row
	int widthView = (frameSize.width < getSize().width) ?
		frameSize.width : getSize().width;

	// A view narrower than one cell is widened so at least one column fits.
	if (widthView  < widthComponent) widthView = widthComponent + 10;

	// Work out the number of columns and rows of icons
	int countX = widthView/widthComponent;
	int countY;

        if(countX == 0){
            countX = 1;
            countY = componentCount;
        }
        else{
            // Rows always get one extra, e.g. 6 items in 3 columns give 3 rows, not 2.
            countY = componentCount/countX + 1;
        }
	int heightView  = countY * heightComponent;
	return new Dimension(widthView, heightView);
    }

    /**
     * Get the minimum page size.
     */
    public Dimension getMinimumSize() {
        // The minimum size is taken from getMaximumSize, not from the preferred size.
        return new Dimension(getMaximumSize());
    }

    /**
    * The paint method of the page
    * @param g the graphics context
    */
    public void paint(Graphics g) {

	super.paint(g);

	// Are we doing a rubberband thingy ?
	if (rubberbandRect != null)
            display(g);
    }



    /****************************************************************
     *
     * The mouse listener interface implementation
     *
     ***************************************************************/


    /**
    * MouseClicked signals the 'end' of an mousePressed/mouseRelease
    *
    * A click on the background of the view unselects all components.
    */
    public void mouseClicked(MouseEvent e) {
	Object source = e.getSource();
	Point pt = e.getPoint();
        if (source == this) {
            unselectComponents();
	}
        // Call the super method for handling menus etc
        super.mouseClicked(e);
    }

    // MouseListener interface
    public void mousePressed(MouseEvent anEvent) {

        if (anEvent.getClickCount() == 1) { // only a single click starts a rubberband
            Object source = anEvent.getSource();
            Point pt = anEvent.getPoint();

            if (source != this) { // then source is component
               Component c = (Component)source;
               Point sourceLocation = c.getLocation();
               // Points from child components are moved into this view's coordinates so the
               // rubberband lines up with component bounds.
               pt.x = pt.x + sourceLocation.x;
               pt.y = pt.y + sourceLocation.y;
            }
            anchor = pt;    // remember where mousePressed happened
            corner = anchor;
            // An empty rectangle rather than null, so paint still draws a zero-size box until the
            // next drag.
            rubberbandRect = new Rectangle(0, 0, 0, 0);
        }
    }

    // MouseListener interface
    public void mouseReleased(MouseEvent e) {
	// Selection must run before the anchor and corner are reset, since it reads them and the
	// rectangle.
	selectComponents(e.isControlDown()); // Select and repaint

	anchor = new Point(0, 0); // reinitialize
	corner = anchor;
	rubberbandRect = new Rectangle(0, 0, 0, 0);
	refresh();
        doneWithMenu();  // Close the menu if we were using it.
    }

    // MouseMotionListener interface
    public void mouseDragged(MouseEvent anEvent) {
        Object source = anEvent.getSource();
        Point pt = anEvent.getPoint();

        if (source != this) { // then source is a component
            Component c = (Component)source;
            Point sourceLocation = c.getLocation();
            pt.x = pt.x + sourceLocation.x;
            pt.y = pt.y + sourceLocation.y;
        }
        corner = pt;   // record where mouse moves to
        rubberbandRect = calculateRubberbandRect();
        refresh();
    }

    // MouseMotionListener interface
    public void mouseMoved(MouseEvent e) {
    }


    /**
    * Add a component to the display. This gets added in the correct
    * position alphabetically
    * @param c the object to add
    */
    private void addComponent(Object c) {
	Component newComponent = null;
	if (c instanceof HawkHostNode) {
           // Create a new Host Component from the host
           HawkHostNode hhn = (HawkHostNode) c;
	   HawkHostComponent hhc = hhn.getHostComponent();
	   // Set the cluster view based in the cluster view
	   hhc.setClusterViewFrame(getClusterViewFrame());
	   // Be a listener to host node changes
	   HawkHostNodeListener hawkHostNodeListener = new HawkHostNodeListener(hhn);
	   hawkHostNodeListener.setClusterViewFrame(getClusterViewFrame());
	   newComponent = hhc;
        } else if (c instanceof ContainerComponent) {
           // Create a new Container Component from the container
           ContainerComponent cc = (ContainerComponent) c;
	   // Set the cluster view based in the cluster view
	   cc.setClusterViewFrame(getClusterViewFrame());
	   newComponent = cc;
        } else {
           return;
	}

	// Remove the component, if it already exists
	remove(newComponent);

	if (getComponentCount() > 0) {

	    // Sort the components and add in the correct location
            Component[] comps = getComponents();

	    // Find out where this component will go
            int index = (new BinarySearcher(new StringComparator(0))).locateIndex(comps, newComponent);
            add(newComponent, index);

	} else {
	    // Just add the component
	    add(newComponent);
        }

	// Resize the View panel if the component just added is
        // bigger than the current geometry
	Dimension frameSize = getClusterViewFrame().getFrame().getSize();
	Dimension preferredSize  = getPreferredSize();
	// The view only grows here; it is not shrunk when the preferred size falls below the frame
	// size.
	if (preferredSize.width > frameSize.width ||
	    preferredSize.height > frameSize.height)
             setSize(preferredSize);

        validate();
    }


    /**
    * Called when everything is changing, either definition file,
    * or definite refresh.
    */
    public synchronized void contentsChanged(ClusterContentEvent cve) {
        refreshContent();
    }

    /**
     * Called when a new host is added to the view. This logic
     * is for the network model/graph
     */
    public void hostAdded(ClusterContentEvent cve) {
        HawkHostNode hhn = (HawkHostNode) cve.getAssociatedObject();

        // Add this host to the new view
        addComponent(hhn);

        // Layout this view
        refresh();
    }

    /**
     * Called when a new container is added to the view.
     */
    public void containerAdded(ClusterContentEvent cve) {
        ContainerComponent cc = (ContainerComponent) cve.getAssociatedObject();

        // Add this container to the new view
        addComponent(cc);

        // Layout this view
        refresh();
    }

    /**
     * Called when a host is deleted from the view
     */
    public void hostDeleted(ClusterContentEvent cve) {
        HawkHostNode hhn = (HawkHostNode) cve.getAssociatedObject();
        // Removal is by the host's component; a host never added here is ignored by remove.
        remove(hhn.getHostComponent());

        // Layout this view
        refresh();
     }

    /**
     * Called when a container is deleted from the view
     */
    public void containerDeleted(ClusterContentEvent cve) {
        Component cc = (Component) cve.getAssociatedObject();
        remove(cc);
        refresh();
    }
}
