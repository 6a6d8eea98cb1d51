package COM.TIBCO.hawk.display.diagram;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Scrollbar;

/**
 * A ScrollbarLayout is a border layout specialization for containing row and column scrollbars.
 *
 * @see		  LayoutManager
 */
public class DiagramScrollbarLayout implements LayoutManager 
{
	static final String		CNAME = DiagramScrollbarLayout.class.getName();

    protected Scrollbar 	hScrollbar;
    protected Scrollbar 	vScrollbar;
    protected String 		hScrollbarPosition;
    protected String 		vScrollbarPosition;
    protected Component 	centerPane;

    /**
     * Accepts only vertical scrollbars at "East" or "West", horizontal ones at "North" or "South",
     * and any other component at "Center". A second call for the same slot replaces the earlier
     * one. A null tag throws NullPointerException.
     */
    public void addLayoutComponent(String tag, Component comp) 
	{
		if (comp == null)
			throw new IllegalArgumentException("null component");

		if (comp instanceof Scrollbar)
		{
			Scrollbar scrollbar = (Scrollbar) comp;

			if (scrollbar.getOrientation() == Scrollbar.VERTICAL)
			{
				if (tag.equals("East") == false && tag.equals("West") == false)
					throw new IllegalArgumentException("vert scrollbar, invalid position: " + tag);
					
				vScrollbar = scrollbar;
				vScrollbarPosition = tag;
			}
			else 
			{
				if (tag.equals("North") == false && tag.equals("South") == false)
					throw new IllegalArgumentException("horz scrollbar, invalid position: " + tag);

				hScrollbar = scrollbar;
				hScrollbarPosition = tag;
			}
		}
		else 
		{
			// component is just a component.
			if (tag.equals("Center") == false)
				throw new IllegalArgumentException( "Center component " + comp + ", invalid position: " + tag);
				
			centerPane = comp;
		}
    }

   /**
	* Removes the specified component from the layout.
	* @param comp the component to remove
	*/
    public void removeLayoutComponent(Component comp) 
	{
		if (comp == vScrollbar)
			vScrollbar = null;
		if (comp == hScrollbar)
			hScrollbar = null;
		if (comp == centerPane)
			centerPane = null;
    }

   /**
	* Determines the preferred size of the container argument using
	* this layout.
	* <p>
	* The preferred size is the preferred size of the center pane
	* plus the visible scrollbars and the container insets.
	* @param parent the container in which to do the layout
	* @return the preferred dimensions to lay out the
	*		  subcomponents of the specified container.
	* @see #minimumLayoutSize
	* @see java.awt.Container
	*/
    public Dimension preferredLayoutSize(Container parent) 
	{
		Dimension vScrollbarSize = vScrollbar != null && vScrollbar.isVisible() ? vScrollbar.getPreferredSize() : new Dimension(0,0);
		Dimension hScrollbarSize = hScrollbar != null && hScrollbar.isVisible() ? hScrollbar.getPreferredSize() : new Dimension(0,0);
		Dimension paneSize = centerPane != null && centerPane.isVisible() ? centerPane.getPreferredSize() : new Dimension(0,0);
		Dimension ps = new Dimension(
			Math.max(hScrollbarSize.width, paneSize.width) + vScrollbarSize.width,
			Math.max(vScrollbarSize.height, paneSize.height) + hScrollbarSize.height);

		Insets insets = parent.getInsets();
		ps.width += insets.left + insets.right;
		ps.height += insets.top + insets.bottom;
		
		return ps;
    }
    
   /**
	* Determines the minimum size of the container argument using this
	* layout.
	* <p>
	* The minimum size is the minimum size of the center pane
	* plus the visible scrollbars and the container insets.
	* @param parent the container in which to do the layout
	* @return the minimum dimensions needed to lay out the
	*		  subcomponents of the specified container.
	* @see #preferredLayoutSize
	* @see java.awt.Container
	*/
    public Dimension minimumLayoutSize(Container parent) 
	{
		Dimension vScrollbarSize = vScrollbar != null && vScrollbar.isVisible() ? vScrollbar.getMinimumSize() : new Dimension(0,0);
		Dimension hScrollbarSize = hScrollbar != null && hScrollbar.isVisible() ? hScrollbar.getMinimumSize() : new Dimension(0,0);
		Dimension paneSize = centerPane != null && centerPane.isVisible() ? centerPane.getMinimumSize() : new Dimension(0,0);
		Dimension ps = new Dimension(
			Math.max(hScrollbarSize.width, paneSize.width) + vScrollbarSize.width,
			Math.max(vScrollbarSize.height, paneSize.height) + hScrollbarSize.height);

		Insets insets = parent.getInsets();
		ps.width += insets.left + insets.right;
		ps.height += insets.top + insets.bottom;
		
		return ps;
	}

   /**
	* Lays out the container argument using this layout.
	* @param parent the container that needs to be laid out
	* @see #minimumLayoutSize
	* @see #preferredLayoutSize
	* @see java.awt.Container
	* @see java.awt.Container#doLayout
	*/
    public void layoutContainer(Container parent) 
	{
		Insets insets = parent.getInsets();
		Dimension parentSize = parent.getSize();

		int top = insets.top;
		int bottom = parentSize.height - insets.bottom;
		int left = insets.left;
		int right = parentSize.width - insets.right;
        Dimension vScrollbarSize;
        boolean vScrollbarVisible;

		if (vScrollbar != null && vScrollbar.isVisible()) 
		{
	    	vScrollbarSize = vScrollbar.getPreferredSize();
			vScrollbarVisible = true;
		} 
		else 
		{
		    vScrollbarSize = new Dimension(0, 0);
		    vScrollbarVisible = false;
		}

        Dimension hScrollbarSize;
        boolean hScrollbarVisible;
		if (hScrollbar != null && hScrollbar.isVisible()) 
		{
		    hScrollbarSize = hScrollbar.getPreferredSize();
			hScrollbarVisible = true;
		} 
		else 
		{
		   hScrollbarSize = new Dimension(0, 0);
		   hScrollbarVisible = false;
		}

		// Set the component's size and position.
		// Adjust bounds to reflect ScrollbarLayout
		int paneLeft = left;
		int paneRight = right;
		int paneTop = top;
		int paneBottom = bottom;
		
		// adjust canvas rectangle based on scrollbars
		if (vScrollbarVisible)
		{
			if (vScrollbarPosition.equals("West"))
				paneLeft = left + vScrollbarSize.width;
			else
				paneRight = right - vScrollbarSize.width;
		}

		if (hScrollbarVisible)
		{
			if (hScrollbarPosition.equals("North"))
				paneTop = top + hScrollbarSize.height;
			else
				paneBottom = bottom - hScrollbarSize.height;
		}

		// make adjustment for scrollbars
		if (vScrollbarVisible)
		{
			if (vScrollbarPosition.equals("West"))
				vScrollbar.setBounds(left, paneTop, vScrollbarSize.width, paneBottom - paneTop);
			else
				vScrollbar.setBounds(paneRight, paneTop, vScrollbarSize.width, paneBottom - paneTop);
		}

		if (hScrollbarVisible)
		{
			if (hScrollbarPosition.equals("North"))
				hScrollbar.setBounds(paneLeft, top, paneRight - paneLeft, hScrollbarSize.height);
			else
				hScrollbar.setBounds(paneLeft, paneBottom, paneRight - paneLeft, hScrollbarSize.height);
		}

		if (centerPane != null && centerPane.isVisible())
			centerPane.setBounds(paneLeft,paneTop,paneRight - paneLeft,paneBottom - paneTop);

    }
}
