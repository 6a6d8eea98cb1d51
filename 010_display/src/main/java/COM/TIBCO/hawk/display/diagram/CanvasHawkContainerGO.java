/*
 * Builds a diagram object that pairs an icon image with a live painting of a Hawk container
 * component's stack bar, and lets the user choose the icon, its size and where the bar sits. The
 * constructors resolve the display object and call update, which rebuilds the children: an image
 * object (falling back to a drawn cloud) and, unless hidden, a transparent rectangle that marks
 * where the bar goes. Each display call then paints the component into that rectangle's area and
 * records the current location, so the next rebuild restores it. The "Icon..." popup entry opens a
 * dialog whose OK handler writes stackBarPosition, goImageName and goImageBox, clears goImage and
 * calls update.
 */
package COM.TIBCO.hawk.display.diagram;

import COM.TIBCO.hawk.display.ClusterViewProxy;
import COM.TIBCO.hawk.display.ContainerComponent;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.HawkDisplayObject;
import COM.TIBCO.hawk.display.ui.DialogControlPanel;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;

import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFGraphics;
import com.objectshare.gf.base.GFUnsortedGOArray;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.go.GFRectangleGO;
import com.objectshare.gf.go.event.GFGOEvent;
import com.objectshare.gf.go.event.GFGOSelectionAdapter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * CanvasHawkContainerGO
 * Composite Hawk container component with icon and stack bar
 */
public class CanvasHawkContainerGO extends CanvasHawkGO
implements java.awt.event.ActionListener
{
	final static long serialVersionUID = -2563877942103881731L;
 	static final String CNAME = CanvasHawkContainerGO.class.getName();
    private final static String imageCommand = "Image...";
    private final static String browseCommand = "Browse...";
    private final static String hideCommand = "Hide Bar";
    private final static String centerCommand = "Center Bar in Icon";
    private final static String topCommand = "Align Bar at Top";
    private final static String bottomCommand = "Align Bar at Bottom";
    private final static String leftCommand = "Align Bar at Left";
    private final static String rightCommand = "Align Bar at Right";
    private final static String defaultCloud = "cloud";
    private final static String noImage = "blank";
    private final static String whiteCloud = "WhiteCloud";
    private final static String redCloud = "RedCloud";
    private final static String greenCloud = "GreenCloud";
    private final static String blueCloud = "BlueCloud";
    private final static String transparentCloud = "TransparentCloud";
    private final static String defaultSize = "<default>";
    /**
     * Matches the 175x85 box that CanvasHawkGO gives a new object, and is used as the fallback
     * image size and the dialog's default size.
     */
    private final static int defaultWidth = 175;
    private final static int defaultHeight = 85;
	
    /**
     * Holds the index chosen in the alignment combo box: 0 center, 1 bottom, 2 top, 3 left, 4
     * right, 5 hidden; update's switch uses the same numbering.
     */
    private int stackBarPosition; // Where to place stack bar relative to the icon
    /**
     * Created on the first error in showErrorDialog and reused for every later error.
     */
    private transient MessageFrame messageFrame;

    // Host Component Group
    private transient GFHostGO goCC; 	// Container component
	/**
	 * A rectangle with no line and no fill, sized to the component's preferred size; only its
	 * display box is used, as the area where displayContainer paints the component. It is null
	 * while the bar is hidden.
	 */
	private transient GFRectangleGO goSB;	// Stack Bar
	/**
	 * Set in world coordinates by update, then overwritten in view coordinates on every
	 * displayContainer call.
	 */
	private transient Rectangle hostBox; // Position of "goSB" in component
	
 	/** 	
 	 * Default constructor
 	 */
	CanvasHawkContainerGO()
    {
        // Used for persistence copies and for copyForCreation when there is no display object, so
        // no children are built here.
        super();
        setGroupMode(true);
    }

    CanvasHawkContainerGO(HawkDisplayObject dpo)
    {
        // Passing null makes the next constructor take the cluster view from the component itself.
        this(dpo, null);
    }

 	/** 	
 	 * Constructor from HawkDisplayObject 
 	 */
 	public
  	CanvasHawkContainerGO(HawkDisplayObject dpo, ClusterViewProxy cvf)
    {
        super(dpo);
        goName = dpo.getName();
        if (dpo instanceof ContainerComponent)
        {
        	// When no cluster view is passed, a ContainerComponent supplies its own. reviveGO then
        	// finds goDisplayProxyObject already set by super(dpo) and goes straight to update.
        	if (cvf == null)
        	{
        		cvf = (((ContainerComponent)dpo).getClusterViewFrame());
        	}
        	if (cvf != null)
        	    reviveGO(cvf);	// Enforce GO update
        	else
         	    update(dpo);
       	}
       	else
       	{
       	    update(dpo);
       	}
    }

    /**
     * Update Composite GO state from HawkDisplayObject parameter
     * @param dpo
     */
    public void update(HawkDisplayObject dpo)
    {
 		// A null object clears the display: rectangles are filled white, other children are
 		// removed, and the method returns without redrawing.
 		if (dpo == null)
		{   // Reset all values to defaults
			GFGO[] gos = (GFGO []) getChildren().toArray();
			for (int i = 0; i < gos.length; i++)
			{
				if (gos[i] instanceof GFRectangleGO)
				{
					GFRectangleGO rr = (GFRectangleGO)gos[i];
					rr.setFillColor(Color.white);
				}
				else if (gos[i] != null)
					remove(gos[i]);
			}
			return;
		}
		goDisplayProxyObject = dpo;
		// Registers this object so the name, state and image events handled in CanvasHawkGO call
		// update again.
		goDisplayProxyObject.setDisplayObjectListener(this);
        // Only the first build takes the current left-top; after that display() keeps goLocation
        // current, so the rebuild below moves the group back to where it was dragged.
        if (goLocation == null)
	 	    goLocation = displayLeftTop();
	 	// Clears the previous image and bar so they are not added a second time further down.
	 	removeAll();	// It is well, now we know the current HawkDisplayObject data
	 	    
        try {
	        goDisplayProxyObject = dpo;
			goName = dpo.getName();
			// The host wrapper resolves its manager through this enclosing object. A display
			// object that is not a JComponent throws ClassCastException here; the catch below
			// prints it and the group is left with no children.
			goCC = new GFHostGO((JComponent)dpo)
			{
				public GFDrawingManager getManager()
				{
					return CanvasHawkContainerGO.this.getManager();
				}
			};
			// An existing image is reused. onOk sets goImage to null so that a new name or size
			// leads to a new image.
			if (goImage == null)
			{
	            if (goImageName == null)
	                goImageName = defaultCloud;
	            else if (goImageName.length() == 0)
	                goImageName = defaultCloud;
	            DiagramImageGO imageGO = new DiagramImageGO(goImageName);
	            imageGO.resetImage();

	            // When no bitmap loads for the name, a drawn cloud shape is used instead.
	            if(imageGO.getImageBitmap()==null)
	            {
	            	imageGO = new DiagramCloudGO();
	            }
	            goImage = imageGO;
	            if (goImageBox == null)
	                goImageBox = new GF2DRectangle(0, 0, defaultWidth, defaultHeight);
	            goImage.reshape(goImageBox);
			}
			// Moves the image to the origin before it is measured, so the bar offsets below are
			// relative to the icon.
			goImage.translateLeftTop(0, 0);	// Go to (0, 0) centered in view
			
			Rectangle iconBox = goImage.displayBox().toRectangle();
			Dimension ccBox = ((ContainerComponent) goDisplayProxyObject).getPreferredSize();
			// Position 5 hides the stack bar
			if ((goSB == null) && (stackBarPosition != 5))
			{
				goSB = new GFRectangleGO(0, 0, ccBox.width, ccBox.height);
				goSB.setLineColor(null);
				goSB.setFillColor(null);
			}
			if (stackBarPosition == 5)
			{
				goSB = null;
			}
			else
			{
				// Example with a 175x85 icon and a 100x20 bar at position 1: the switch moves it
				// (0, 105/2 = 52), then x = 75/2 + 5 = 42 and y = 65/2 + 2 = 34, so it ends at
				// (42, 86). Position 0 applies only the (42, 34) centering step.
				goSB.translateLeftTop(0, 0);	// Start from a center of the "icon" view
				switch (stackBarPosition)
				{
		    	case 1:
		    		goSB.translate(0, (iconBox.height + ccBox.height)/2);
		    		break;
		    	case 2:
		    		goSB.translate(0, -(iconBox.height + ccBox.height)/2);
		    		break;
		    	case 3:
		    		goSB.translate(5 - (iconBox.width + ccBox.width)/2, 0);
		    		break;
		    	case 4:
		    		goSB.translate(5 + (iconBox.width + ccBox.width)/2, 0);
		    	default:
		    		break;
		    	}
    			int x = (iconBox.width - ccBox.width)/2 + 5;
    			int y = (iconBox.height - ccBox.height)/2 + 2;
    			goSB.translate(x, y);
    			hostBox = goSB.displayBox().toRectangle();
    			add(goSB);
			}
			add(goImage);
	 		// Moves the rebuilt group back to the remembered location, since its parts were placed
	 		// around the origin.
	 		translateLeftTop(goLocation);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
	 	// The manager is null while the object is not yet in a drawing, for example during
	 	// construction; otherwise the whole viewport is marked damaged and redrawn.
	 	GFDrawingManager manager = getManager();
	 	if (manager != null)
	 	{
	 		manager.damageViewPort();
	 		manager.redraw();
	 	}
    }

    /**
     * Enforce restored composite GO generation
     * @param cvf:ClusterViewProxy defines the Hawk Easy Map
     */
    public void
    reviveGO(ClusterViewProxy cvf)
    {
    	try
    	{
	    	// Searches the cluster view by name only when no display object is held. If none is
	    	// found the method returns and nothing is built.
	    	if ((goDisplayProxyObject == null) && (cvf != null))
	    	    goDisplayProxyObject = cvf.findHawkDisplayObject(goName, null);
	    	if (goDisplayProxyObject == null)
			    return;
			update(goDisplayProxyObject);
       	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }

    /**
     * Alignment of the stack bar with respect icon image
     */
    public void setStackBarPosition(int p)
    {
      	// Only stores the value; the bar moves on the next update.
      	stackBarPosition = p;
   }

    public int getStackBarPosition()
    {
        return stackBarPosition;
    }

    /**
	 * Creates a copy of this GO for creation
	 */
	public com.objectshare.gf.base.GFGO copyForCreation()
	{
        CanvasHawkGO hawkGO;
        // Without a display object the copy is an empty default object with no children.
        if (goDisplayProxyObject == null)
            hawkGO = new CanvasHawkContainerGO();
        else
            hawkGO = new CanvasHawkContainerGO(goDisplayProxyObject);
        // Add Composite selection listener
	 	GFGOSelectionAdapter selectionAdapter = new GFGOSelectionAdapter()
	 	{// Local Diagram selection adapter
			public void goSelected(GFGOEvent anEvent)
			{
			}
        };
	 	hawkGO.addSelectionListener(selectionAdapter);
 	 	return hawkGO;
    }


	/**
	 * Display detail
	 * @param g
	 */
	public void display(GFGraphics g)
	{
	 	super.display(g);
		displayContainer(g);
		// Recording the location on every paint is what lets update put the group back after a
		// move.
		goLocation = displayLeftTop();	// All moves of the view are remembered
	}
    
 	/**
 	 * To save into diagram file:
 	 * @return persistence copy of this GO
 	 */
 	public CanvasPersistanceObject getPersistanceObject()
	{
		// The saved copy is a default-constructed object that only carries name, location, image
		// name, box and bar position. The live image's display box replaces the stored box when an
		// image exists.
		CanvasHawkContainerGO cpd = new CanvasHawkContainerGO();
		cpd.setName(getName());
		cpd.setLocation(displayLeftTop());
		cpd.setImageName(getImageName());
		cpd.setImageBox(getImageBox());
		cpd.setStackBarPosition(getStackBarPosition());
		if (goImage != null)
		    cpd.setImageBox(goImage.displayBox());
	 	// Also resets this object's composite list so that it holds just the image.
	 	compositeObjects = new GFUnsortedGOArray();
	 	compositeObjects.addLast(goImage);
		return cpd;
	}

	public void
	displayContainer(GFGraphics gfg)
	{
		if (goSB == null)
			return;
		// Converts the bar's world box to view coordinates and paints through a Graphics clipped
		// and translated to that box, so the component draws at its own origin.
		hostBox = worldToView(goSB.displayBox());
        Graphics g = gfg.getGraphics().create(hostBox.x, hostBox.y, hostBox.width, hostBox.height);
        try
        {
	        ContainerComponent cc = (ContainerComponent)goDisplayProxyObject;
			// The finally block still disposes the created Graphics when this early return is
			// taken.
			if (cc == null)
				return;
			// The component's border is switched off only for this paint, then switched back on.
			cc.setDrawBorder(false);
			cc.paint(g);
			cc.setDrawBorder(true);
	  	}
		catch (IllegalArgumentException ex)
		{
			ex.printStackTrace();
		}
        finally
        {
        	g.dispose();
        }
	}
	
	/**
	 * To construct the visual object:
	 * @param hnc:ClusterViewProxy defines the Hawk Easy Map
	 * @return this object
	 */
 	public Object restorePersistanceObject(ClusterViewProxy hnc)
	{
        reviveGO(hnc);
		return this;
	}

 	/**
 	 * Builds the popup menu for this GO
 	 */
	public JPopupMenu getPopupMenu()
	{
        JPopupMenu hostPopup = new JPopupMenu();
        // Swing moves a component out of its old parent when it is added elsewhere, so the loop
        // keeps taking index 0 until the manager's "canvasPO" menu is empty.
        JPopupMenu pm = ((DiagramManager) getManager()).createPopupMenu("canvasPO");
    	hostPopup.add(new DiagramCompositeGO.CanvasMenuItem("Icon...", imageCommand, this));
    	hostPopup.addSeparator();
        while (pm.getComponentCount() > 0)
	        hostPopup.add(pm.getComponent(0));
        pm = null;
       	return hostPopup;
	}

	/**
	* Handle "hawk panel popup" events:
	*/
	public void actionPerformed(java.awt.event.ActionEvent e)
	{
		String newImage = e.getActionCommand();
        // "Icon..." opens the property dialog. "bitmap" asks for a file and stops if none is
        // chosen. Any other command is used directly as the image name.
        if (newImage == imageCommand)
        {
        	showPropertyDialog();
    		return;
    	}

 		if (newImage == defaultCloud)
            goImageName = defaultCloud;
        else if (newImage.equals("bitmap")) 
        {
        	String bitmapFile = ((DiagramManager) getManager()).getDiagramActionManager().getBitmapFileName();
        	if (bitmapFile == null || bitmapFile.length() <=0)
        	    return;
        	goImageName = bitmapFile;
        }
        else
            goImageName = newImage;
        // The new image is applied to every selected Hawk object, then this object is rebuilt.
        Object[] gos = getManager().getSelectedGOs().toArray();
		for (int i = 0; i < gos.length; i++)
		{
			if (gos[i] instanceof CanvasHawkGO)
               ((CanvasHawkGO)gos[i]).changeImage(goImageName);
		}
		update(getHawkDisplayObject());
    }
    
    public boolean showPropertyDialog()
    {
  		HawkContainerImagePanel menuItemDetail = new HawkContainerImagePanel();
		ModalDialog _dlg = new ModalDialog("Icon Properties", menuItemDetail, menuItemDetail, true, true, false);
		_dlg.center(230, 385);
		_dlg.activate();
		return _dlg.isOk();
   }

    public void showErrorDialog(String error)
    {
        if (messageFrame == null)
            messageFrame = new MessageFrame();
        messageFrame.showErrorDialog(error);
    }

    /**
     * Edits the enclosing object's fields directly, and only in onOk, so Cancel leaves everything
     * unchanged.
     */
    private class HawkContainerImagePanel extends DialogControlPanel implements ModalDialogListener
    {
		JList iconList;
		JButton browseForIcon;
		JComboBox goIconAlign;
		DefaultListModel lmIcons;
		JTextField tfWidth;
		JTextField tfHeigth;

	 	public HawkContainerImagePanel()
	 	{
 			addControls();
	 	}

	 	/**
	 	 * Add controls
	 	 */
 		public boolean addControls()
	 	{
            ActionListener broweListener = new ActionListener()
            {
	            public void actionPerformed(ActionEvent e)
	            {
	            	// A browsed file is added as a new list entry and selected. Cancelling the
	            	// file choice adds nothing.
	            	String bitmapFile = ((DiagramManager) CanvasHawkContainerGO.this.getManager()).getDiagramActionManager().getBitmapFileName();
	            	if (bitmapFile != null && bitmapFile.length()>0)
	            	{
	            		lmIcons.addElement(new IconListItem(bitmapFile));
	            		iconList.setSelectedIndex(lmIcons.size() - 1);
	            	}
	            }
            };

 	 		browseForIcon = new JButton(browseCommand);
			browseForIcon.setBorder(DisplayDefines.raisedBorder);
			browseForIcon.addActionListener(broweListener);

       	 	// Panel Content
			add(new JLabel("Icon:"), 5, 0, 100, 23);
			add(browseForIcon, 109, 0, 100, 23);

 			// Icon Alernative List:
			lmIcons = new DefaultListModel();
			// Each preset pairs a label shown in the list with the image name stored in
			// goImageName.
			lmIcons.addElement(new IconListItem("Default", defaultCloud));
			lmIcons.addElement(new IconListItem("None", noImage));
			lmIcons.addElement(new IconListItem("Transparent Cloud", transparentCloud));
			lmIcons.addElement(new IconListItem("Red Cloud", redCloud));
			lmIcons.addElement(new IconListItem("Green Cloud", greenCloud));
			lmIcons.addElement(new IconListItem("Blue Cloud", blueCloud));
			iconList = new JList(lmIcons);
			// Set current state:
			int selectedIndex = -1;
			// Selects the preset whose image name matches the current one; a custom name, such as
			// a bitmap path, is appended as its own entry and selected.
			for (int i = 0; i < lmIcons.size(); i++) // Find
			{
			    IconListItem ili = (IconListItem) lmIcons.elementAt(i);
			    if (goImageName.equals(ili.iconName))
			    {
			        selectedIndex = i;
			        break;
			    }
			}
			if (selectedIndex != -1)
			    iconList.setSelectedIndex(selectedIndex);
			else
			{
			    lmIcons.addElement(new IconListItem(goImageName));
			    iconList.setSelectedIndex(lmIcons.size() - 1);
			}
			JScrollPane scrollPane = new JScrollPane(iconList);
 			scrollPane.setBorder(DisplayDefines.lightLoweredBorder);

			// Width/Height Parameters
			JLabel lWidth = new JLabel("Width:");
			lWidth.setPreferredSize(new Dimension(75, 20));
			// Fills the fields with the current box size, truncated to whole pixels.
			float numFloat = (goImageBox.width != defaultWidth)? goImageBox.width: defaultWidth;
			tfWidth = new JTextField(Integer.toString((int) numFloat));
			tfWidth.setPreferredSize(new Dimension(100, 20));

			JLabel lHeight = new JLabel("Heigth:");
			lHeight.setPreferredSize(new Dimension(75, 20));
			numFloat = (goImageBox.height != defaultHeight)? goImageBox.height : defaultHeight;
			tfHeigth = new JTextField(Integer.toString((int) numFloat));
			tfHeigth.setPreferredSize(new Dimension(100, 20));
			
		    JPanel iconSizePanel = new JPanel();
			iconSizePanel.setBackground(Color.lightGray);
			iconSizePanel.setBorder(new TitledBorder("Icon Size"));
			iconSizePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
			iconSizePanel.add(lWidth);
			iconSizePanel.add(tfWidth);
			iconSizePanel.add(lHeight);
			iconSizePanel.add(tfHeigth);

 			// Stacked Alert Bar:
			goIconAlign = new JComboBox();
			goIconAlign.addItem(centerCommand);
			goIconAlign.addItem(bottomCommand);
			goIconAlign.addItem(topCommand);
			goIconAlign.addItem(leftCommand);
			goIconAlign.addItem(rightCommand);
			goIconAlign.addItem(hideCommand);
            goIconAlign.setPreferredSize(new Dimension(180, 20));
            // Works because the items are added in the same order as the numbering in update's
            // switch.
            goIconAlign.setSelectedIndex(stackBarPosition);
			
			JPanel stackBarPanel = new JPanel();
			stackBarPanel.setBackground(Color.lightGray);
			stackBarPanel.setBorder(new TitledBorder("Alert Levels Stack Bar"));
			stackBarPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
			stackBarPanel.add(goIconAlign);
			

			add(scrollPane, 5, 29, 202, 120);
			add(iconSizePanel, 3, 157, 204, 83);
			add(stackBarPanel, 3, 243, 204, 57);
			return true;
        }

 		/**
 	 	 * Process OnOk event
 	 	 */
		public boolean onOk()
	 	{
	 		/** Widht/Height Limits Check */
			float iconWidth = defaultWidth;
			float iconHeigth = defaultHeight;
			try
			{
			    // The text "<default>" stands for the default size. Text that does not parse
			    // becomes -1, so it fails the range check below.
			    String w = tfWidth.getText();
			    if (w.equals(defaultSize))
			        w = Integer.toString(defaultWidth);
		 	 	iconWidth = Integer.parseInt(w);
			}
			catch (Exception e)
			{
			    iconWidth = -1;
			}
			// The allowed range is 64 to 1024 inclusive: "50" or "abc" shows an error and returns
			// false with nothing changed, while "64" passes.
			if (iconWidth < 64 || iconWidth > 1024) // limits check
			{
			    showErrorDialog("Width of icon must be between 64 and 1024");
		 	 	return false;
			}

			try
			{
			    String h = tfHeigth.getText();
			    if (h.equals(defaultSize))
			        h = Integer.toString(defaultHeight);
			    iconHeigth = Integer.parseInt(h);
			}
			catch (Exception e)
			{
			    iconHeigth = -1;
			}			
			if (iconHeigth < 64 || iconHeigth > 1024) // limits check
			{
			    showErrorDialog("Height of icon must be between 64 and 1024");
		 	 	return false;
			}

	 	 	/** Stack bar position and icon selection: */
	 	 	stackBarPosition = goIconAlign.getSelectedIndex();
	 	 	if (stackBarPosition < 0)
	 	 	    stackBarPosition = 0;
			goImageBox = new GF2DRectangle(0, 0, iconWidth, iconHeigth);
			IconListItem ili = (IconListItem) iconList.getSelectedValue();
			if (ili != null)
			    goImageName = ili.iconName;
	 		// Clearing the image makes update rebuild it with the new name and the new box.
	 		goImage = null;
	 		CanvasHawkContainerGO.this.update(getHawkDisplayObject());
		 	return true;
		}

 		public void onCancel()
 		{
 		}
    }

    /**
     * The list shows displayName through toString, while equality compares only iconName, so two
     * labels for the same image count as equal.
     */
    class IconListItem
    {
        String displayName, iconName;

        IconListItem(String n)
        {
            iconName = n;
            displayName = n;
        }

        IconListItem(String d, String n)
        {
            displayName = d;
            iconName = n;
        }

        public String toString()
        {
            return displayName;
        }

        public boolean equals(Object o)
        {
            if (o == null)
                return false;
            if (!(o instanceof IconListItem))
                return false;
            IconListItem iti = (IconListItem) o;
            if (iti.iconName.equals(iconName))
                return true;
            return false;
        }
    }

    /**
     * The frame can become visible only while it holds a current dialog; with no dialog it is
     * always kept hidden.
     */
    class MessageFrame extends TopLevelFrame
    {
        public MessageFrame()
        {
            super();
        }

        public void setVisible(boolean visible)
        {
            if (getCurrentDialog() == null)
            {
                super.setVisible(false);
            }
            else
            {
                super.setVisible(visible);
            }
        }
    }
}
