package COM.TIBCO.hawk.display;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Class: HawkHostComponent
 * This class contains a JButton and a Hawk Agent ID
 **/

public class HawkHostComponent extends JButton
{
	static final String CNAME = HawkHostComponent.class.getName() ;
	private String displayString;
	private String toolTipString;
	private boolean selected;
	private int displayState;
	private HawkHostNode hawkHostNode;	// struct for agent instance info
	public ClusterViewProxy _clusterViewFrame; // reference to the parent frame

	// a cache of image icons for various OS images
	public static transient Hashtable iconTable  = null;
	public static String default_imageName         = "unknownHostImage"; 
	public static ImageIcon default_imageIcon      = null;

	/**
	 * HawkHostComponent
	 * @param dispStr the display string associated with the button
	 * @param ipAddr  the IP address associated with the button
	 **/
	public HawkHostComponent(String dispStr, String ipAddr,
		int dispState,
		HawkHostNode hhn)  
	{
		super (dispStr);
		
		// The icon cache is shared by every instance and is built once, on the first construction
		// or the first static lookup.
		if (iconTable == null)
		{
			buildIconTable();
		}
		// set the image icon for this host
		hawkHostNode = hhn;
		// Needs hawkHostNode set first, because the lookup reads its OS name.
		setIcon(getIconFromTable());
		displayString = dispStr;
		toolTipString = ipAddr;
		setAlignmentX((float) 0.0);
		setHorizontalAlignment(SwingConstants.LEFT);
		setHorizontalTextPosition(SwingConstants.RIGHT);
		
		displayState = dispState;
		setBackGroundColor();

		setPreferredSize(DisplayDefines.BUTTONSIZE_145);
		setBorder(DisplayDefines.raisedBorder);
		selected = false;

		// set the rollover tooltips to display
		// the hosts IP address

		setContentAreaFilled(false);
		setOpaque(true);
		// Display state 0 is the only state whose tooltip carries heartbeat details; before the
		// first heartbeat the node has no start time, so a waiting message is shown instead.
		if (dispState == StateDefines.NO_HEARTBEAT) 
		{
		   	Date startTime = hawkHostNode.getStartTime();
			if (startTime == null) 
			{
				setToolTipText (displayString + " - " + ipAddr + "\n" +
					"Waiting for initial heartbeat.");
			}
			else 
			{
				setToolTipText (displayString + 
					" - " + 
					hawkHostNode.getIpString() +
					"\n" + 
					"Last Heartbeat received at - " +
					hawkHostNode.getLastHeartbeatTime());
			}
		}
		else
		{
			setToolTipText (displayString + " - " + ipAddr);
		}
		
		MouseAdapter mouseClickListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int mods = e.getModifiers();
				// A right click, or whatever the platform reports as a popup trigger, selects this
				// host and then opens the sheet's menu; Control held adds to the selection.
				if ((mods & InputEvent.BUTTON3_MASK) != 0 || e.isPopupTrigger() ) 
				{
					if (_clusterViewFrame != null) 
					{
						_clusterViewFrame.getAssociatedSheet().selectComponents (HawkHostComponent.this, e.isControlDown());
						_clusterViewFrame.getAssociatedSheet().showMenu(HawkHostComponent.this, e.getX(), e.getY());
						e.consume();
					}
				}
				else if ((mods & InputEvent.BUTTON1_MASK) != 0 && e.getClickCount() == 1) 
				{
					if (_clusterViewFrame != null) 
					{
						_clusterViewFrame.getAssociatedSheet().selectComponents (HawkHostComponent.this,e.isControlDown());
					}
				}
			}
		};
		addMouseListener(mouseClickListener);
	}

	/**
	 * Drops the heartbeat line even when the host is in state 0, until the next setHostState call.
	 */
	public void resetToolTipText(String ipAddr)
	{
		setToolTipText(displayString + " - " + ipAddr);
	}

	public int getHostState() 
	{
	   return displayState;
	}
	public void setHostState(int s) 
	{
	   displayState = s;
	   setBackGroundColor();
	   // Both branches read the IP from the node rather than the stored toolTipString, so a
	   // changed agent ID shows here.
	   if (displayState == StateDefines.NO_HEARTBEAT) 
	   {
		  setToolTipText (displayString + 
			  " - " + 
			  hawkHostNode.getIpString() +
			  "\n" + 
			  "Last Heartbeat received at - " +
			  hawkHostNode.getLastHeartbeatTime());
	   }
	   else
	   {
		  setToolTipText (displayString + " - " + hawkHostNode.getIpString());
	   }
	}
	public void setBackGroundColor() {
		setBackground (getColorFromState());
	 }

	/**
	 * The display state indexes the state color array directly, so it must lie within that array's
	 * bounds.
	 */
	public Color getColorFromState() {
	   Color [] c = StateDefines.getStateColors();
	   return c [displayState];
	}

	/**
	 * toString
	 * @return the display string of the button
	 **/
	public String toString() {
		return displayString;
	}

	/**
	 * paint override of JButton to take care of selected case
	 * @param g the graphics context to paint
	 **/
	public void paint (Graphics g) {

		super.paint(g);

		if (selected) {
			// if the button has been selected, paint a border around it
			// in a darker color than the background
			g.setColor (Color.darkGray);
			// Four nested one-pixel rectangles give a four-pixel selection frame drawn inside the
			// button's edge; for a 145-wide button the outermost spans 0 to 144.
			g.drawRect (0,0,getSize().width-1,getSize().height-1);
			g.drawRect (1,1,getSize().width-3,getSize().height-3);
			g.drawRect (2,2,getSize().width-5, getSize().height-5);
			g.drawRect (3,3,getSize().width-7, getSize().height-7);
	   }
	}

	/**
	 * getHostName
	 * @return the display string for the button
	 **/
	public String getHostName()
	{
		return displayString;
	}

	/**
	 * getHostIPAddr
	 * @returns the button's IP address
	 **/
	public String getHostIPAddr()
	{
		// This is the IP given at construction; setAgentID changes the tooltip but not this value.
		return toolTipString;
	}

	/*
	 * Returns the HawkHostNode associated with this component.
	 */
	public HawkHostNode getHawkHostNode() 
	{
		return hawkHostNode;
	}

	/**
	 * setSelected
	 * sets the selected state of the button
	 * @param b the true or false state
	 **/
	public void setSelected (boolean b)
	{
		selected = b;
	}

	/**
	 * isSelected
	 * @return true if selected and false if not selected
	 **/
	public boolean isSelected()
	{
		return selected;
	}


	/**
	 * setClusterViewFrame
	 * @param cvf the cluster view frame to use as a callback
	 **/
	public void setClusterViewFrame(ClusterViewProxy cvf)
	{
		_clusterViewFrame = cvf;
		// The sheet also listens to this button's mouse and motion events, so calling this twice
		// registers it twice.
		addMouseListener (_clusterViewFrame.getAssociatedSheet());
		addMouseMotionListener(_clusterViewFrame.getAssociatedSheet());

	}

	/*
	 * Returns the cluster viewer window that this components
	 * parent is associated with.
	 */
	public ClusterViewProxy getClusterViewFrame()
	{
	   return _clusterViewFrame;
	}

	////////////////////////////////////////////////////////////////////////////
	// ICON HANDLING METHODS
	////////////////////////////////////////////////////////////////////////////

	private static void buildIconTable()
	{
		iconTable = new Hashtable();

		// iconImages stays null, so the token-parsing loop below never runs as written.
		String iconImages = null;
		try {
			// The default icon is tried first; if that resource is missing, the SunOS entry stands
			// in once the table is filled.
			default_imageIcon = 
				HawkDisplay.getDisplay().getImageIconFromRscString("unknownHostImage");
		}
		catch (MissingResourceException e) {
			default_imageIcon = null;
		}

		if (iconImages != null) {
			StringTokenizer t = new StringTokenizer(iconImages,";");
			while(t.hasMoreTokens()) {
				String iconNameImage = t.nextToken();
				// Each token has the form name@image; a token without '@' would give index -1 and
				// substring would throw.
				int i = iconNameImage.indexOf("@");
				String iconName = new String(iconNameImage.substring(0, i));
				String iconImage = new String(iconNameImage.substring(i+1));
				addIconToTable(iconName, iconImage);
			}
		}

		// basic list of operating systems
		addIconToTable("Windows NT",      "ntImage");
		addIconToTable("Windows 95",      "ntImage");
		addIconToTable("Windows 98",      "ntImage");
		addIconToTable("Solaris",         "sunImage");
		addIconToTable("SunOS",           "sunImage");
		addIconToTable("SUN",             "sunImage");
		addIconToTable("HP-UX",           "hpImage");
		addIconToTable("AIX",             "aixImage");
		addIconToTable("Linux",           "linuxImage");
		addIconToTable("Digital UNIX",    "decImage");
		addIconToTable("Compaq's Digital UNIX","decImage");
		addIconToTable("OSF1",            "decImage");
		addIconToTable("OpenVMS",         "vmsImage");
		addIconToTable("AlphaVMS",        "vmsImage");
		addIconToTable("VaxVMS",          "vmsImage");
                addIconToTable("OS/400",          "as400Image");
		addIconToTable("Apple",           "appleImage");
		addIconToTable("Repository",      "hawkRepositoryImage");

		if (default_imageIcon == null) {
			default_imageIcon = 
				HawkHostComponent.getIconFromTable("SunOS");
		}

	}

	/**
	 * Null images are never stored, so the table only holds usable icons.
	 */
	private static ImageIcon addIconToTable(String iconName, ImageIcon image)
	{
		if (image != null) {
			iconTable.put(iconName,image);
		}
		return image;
	}

	private static ImageIcon addIconToTable(String iconName, String iconImage)
	{
		ImageIcon ii;
		
		// check for the icon in the table
		ii = (ImageIcon) iconTable.get(iconName);
		if (ii != null) {
			return addIconToTable(iconName,ii);
		}

		// check to see if the icon is a known resource image
		ii = HawkDisplay.getDisplay().getImageIconFromRscString(iconImage);
		if (ii != null) {
			return addIconToTable(iconName,ii);
		}

		// attempt to read an icon based on the name
		ii = HawkDisplay.getDisplay().getImageIcon("images\\" + iconName + ".gif");
		if (ii != null) {
			return addIconToTable(iconName,ii);
		}
		
		// if all else fails, leave it null
		return null;
	}

	public ImageIcon getIconFromTable()
	{
		return getIconFromTable(hawkHostNode.getOsName());
	}

	/*
	 * Uses the specified OS name to lookup the correct OS 
	 * image icon in the cache.  If the icon is not found, 
	 * then this method attempts to populate the cache with
	 * the proper icon or return a default OS image icon.
	 */
	public static ImageIcon getIconFromTable(String iconName)
	{
		if (iconTable == null) {
			buildIconTable();
		}

		ImageIcon ii = (ImageIcon) iconTable.get(iconName);

		// handle the case that we don't get a version like Win9X
		if (ii == null) {
			String altName = iconName;
			// Order matters: the first substring found wins, so "Sun" comes before "Linux" and a
			// name holding both maps to SUN. "IBM" is not added by buildIconTable, so those names
			// fall through to the later steps.
			if (iconName.indexOf("Window") != -1)       altName = "Windows NT"; 
			else if (iconName.indexOf("Sun") != -1)     altName = "SUN";
			else if (iconName.indexOf("HP") != -1)      altName = "HP-UX";
			else if (iconName.indexOf("Compaq") != -1)  altName = "Digital UNIX";
			else if (iconName.indexOf("NEC") != -1)     altName = "SUN";
			else if (iconName.indexOf("IBM") != -1)     altName = "IBM";
			else if (iconName.indexOf("AIX") != -1)     altName = "IBM";
			else if (iconName.indexOf("Linux") != -1)   altName = "Linux";
			else if (iconName.indexOf("Digital") != -1) altName = "Digital UNIX";
			else if (iconName.indexOf("OS/400") != -1) altName = "IBM";
			else if (iconName.indexOf("Mac") != -1)     altName = "Apple";
			ii = (ImageIcon) iconTable.get(altName);
		}

		// handle the case that we don't get a version like Red Hat Linux
		if (ii == null) {
			// Tries the full OS name as resource or file name; a hit is cached under that name for
			// later lookups.
			ii = addIconToTable(iconName, iconName);
		}

		// if we still don't have an image, then return a default
		if (ii == null) {
			// Can still be null when neither the default resource nor the SunOS image could be
			// loaded.
			ii =  default_imageIcon;
		}
		return ii;
	}
}
