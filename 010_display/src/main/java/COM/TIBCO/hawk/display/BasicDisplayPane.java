package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.event.FrameMenuBroker;
import COM.TIBCO.hawk.display.ui.CommandAction;
import COM.TIBCO.hawk.display.ui.WorkspaceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.event.PopupMenuEvent;

/**
 * The base class for the cluster display panes.
 */

public class BasicDisplayPane extends JPanel implements MouseListener, MouseMotionListener, FrameMenuBroker
{
	static final String CNAME = BasicDisplayPane.class.getName();

	/*private fields*/
	private JPopupMenu popUpMenu;
	private String[] defaultPopUpLabels = {"Agent View","Canvas View"};
	private String[] defaultPopUpCmds = {"iconView","canvasView"};
	protected Hashtable menuItems;
	
	/** Frame which contain this pane */
	protected ClusterViewProxy _clusterViewProxy;

/**
 * The content panel
 */
	public BasicDisplayPane()
	{
		setLayout(new BorderLayout());
		setBackground(Color.white);
		// The second call overrides the white set just before it; the effective background is the
		// light gray.
		setBackground(new Color(215,215,215));
		menuItems = new Hashtable();
		addMouseListener(this);
	}

/**
 * The content panel
 */
	public BasicDisplayPane( ClusterViewProxy _cvf)
	{
		this();
		_clusterViewProxy = _cvf;
	}

/**
 * method that is invoked by the user creator of a BasicDisplayPane to
 * change the state of the current containers/agent within the display 
 *
 * @param none
 */
	public void contentChanged()
	{
	}
 
	public void mouseLeftClicked(MouseEvent e)
	{
		// A single left click on an inactive frame brings it to the front. This needs a cluster
		// view proxy, which only the second constructor or setClusterViewFrame supplies.
		if (!_clusterViewProxy.getFrame().isSelected()){
			_clusterViewProxy.activateFrame();
		}
	}
    
	public void mouseRightClicked(MouseEvent e) 
	{
		showMenu(e.getX(),e.getY());
	}
    
	public void mouseDoubleClicked(MouseEvent e) 
	{
	}

	public void mouseClicked(MouseEvent e)
	{
		// A click already handled by a child component is ignored here.
		if (e.isConsumed()) { return; }

		int mods = e.getModifiers();
		// The right button or the platform popup trigger opens the menu before any left-button
		// check, so a right click is never taken as a selection.
		if ((mods&InputEvent.BUTTON3_MASK) != 0 || e.isPopupTrigger()) {
			mouseRightClicked(e);
		} else if ((mods&InputEvent.BUTTON1_MASK) != 0) {
			// Counts above 2 are ignored.
			if(e.getClickCount() == 1) {	// Single Click
				mouseLeftClicked(e);
			} else if(e.getClickCount() == 2) {	// Double Click
				mouseDoubleClicked(e);
			}
		}
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent anEvent)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseDragged(MouseEvent e)
	{
	}

	public void mouseMoved(MouseEvent e)
	{

	}

/**
 * Creates a popup menu for a the generic canvas JPane. Provides the default behavior
 * for display modes, as well as a template where extensions can be provided by subclasses
 *
 * @param none
 *
 */
	public JPopupMenu getPopupMenu()
	{
		/* restricted popup menu for fleet viewer */
		popUpMenu = new JPopupMenu();
		// The group makes the two view items exclusive: choosing one clears the other.
		ButtonGroup grp = new ButtonGroup();


		JCheckBoxMenuItem iv = new JCheckBoxMenuItem("Agent View");
		iv.addActionListener(new AbstractAction(){
			public boolean isEnabled()
			{
				return true;
			}

			public void actionPerformed(ActionEvent e)
			{
				// agent (fleet) view mode
				_clusterViewProxy.setDisplayMode(ClusterViewProxy.DISPLAY_ICON);
			}
		});
		grp.add(iv);
		// Agent View is checked by default; the checks below override this for mode 4. Any other
		// mode leaves Agent View checked.
		iv.setSelected(true);
		popUpMenu.add(iv);

		JCheckBoxMenuItem dv = new JCheckBoxMenuItem("Canvas View");
		dv.addActionListener(new AbstractAction(){
			public boolean isEnabled()
			{
				return true;
			}
			public void actionPerformed(ActionEvent e)
			{
				// canvas view mode
				_clusterViewProxy.setDisplayMode(ClusterViewProxy.DISPLAY_DIAGRAM);
			}
		});
		grp.add(dv);
		popUpMenu.add(dv);

		if(_clusterViewProxy.getDisplayMode()==ClusterViewProxy.DISPLAY_ICON)
		{
			iv.setSelected(true);
		} else if(_clusterViewProxy.getDisplayMode()==ClusterViewProxy.DISPLAY_DIAGRAM) {
			dv.setSelected(true);
		}

		popUpMenu.pack();
		return popUpMenu;
	}

/**
 * Shows the popup menu if not null
 *
 * @param x coordinate of the menu origin
 * @param y coordinate of the menu origin
 *
 */
	public  void showMenu(int x, int y) 
	{
		// getPopupMenu is called again to show, so the menu shown is a second, new instance, not
		// pm.
		JPopupMenu pm = getPopupMenu();
		if(pm != null) {
			getPopupMenu().show(this, x, y);
		}
	}

/**
 * Refreshes the content for the given cluster. The default behavior is implemented in subclasses
 *
 */
	public void refreshContent(HawkNetworkCluster hnc, boolean activate)
	{
	}

/**
 * Set the frame containing the content panel
 * @param ClusterViewProxy
 */
	public void setClusterViewFrame(ClusterViewProxy _cvf)
	{
		_clusterViewProxy = _cvf;
	}

/**
 * return the frame containing the content panel
 * @param none
 */
	public ClusterViewProxy getClusterViewFrame()
	{
		return _clusterViewProxy ;
	}

/**
 * returns the reference to the HawkNetworkCluster which the BasicDisplayPane source is for
 * @param none
 */
	public HawkNetworkCluster getHawkNetworkCluster()
	{
		if(_clusterViewProxy == null)
		{
			return null;
		}
		return _clusterViewProxy.getHawkNetworkCluster();
	}

/**
 * Update the content of the BasicDisplayPane. The default behavior is implemented in subclasses
 * @param none
 */
	public void update()
	{
	}

/**
 * activate the keyboard accelerator for this BasicDisplayAgent. The default behavior 
 * is implementd in subclasses
 * @param none
 */
	public void activate()
	{
	}

/**
 * deactivate the keyboard accelerator for this BasicDisplayAgent.The default behavior 
 * is implementd in subclasses
 * @param none
 */
	public void deactivate()
	{
	}

/**
 * retrieve a translated menu item for this frame
 * @param string  i18n string which name the menu item
 */
	public JMenuItem getMenuItem(String cmd) 
	{
		return (JMenuItem) menuItems.get(cmd);
	}
  
/**
 * add a menu item for this frame
 * @param string  cmd name the menu item
 * @param JMenuItem the reference to the menu item
 */
	public void addMenuItem(String cmd,JMenuItem mi)
	{
		// One item per command name; adding again under the same name replaces the earlier item.
		menuItems.put(cmd,mi);
	}

/**
 * returns true if the command is active. Subclasses for discovery frames for instance/
 * define the definition of the  behavior
 * @param string  cmd name the menu item to check for state
 */
	public boolean isCommandActive(String command)
	{
		return true;
	}

/**
 * call out for the creation of a menubar. The base class returns null, and
 * the creation and definition of the frame menubar us implemented by subclasses
 * @param m the master workspace manager
 */
	public JMenuBar createMenuBar(WorkspaceManager m)
	{
		return null;
	}

/**
 * call out to return an array of command actions. The base class doesnt implement 
 * this call
 */
	public Object[] getCommands()
	{
		return new Object[0];
	}

	@Override
		public void popupMenuWillBecomeVisible(PopupMenuEvent e)
		{
			JPopupMenu pm = (JPopupMenu)e.getSource();
			// Before each display, every button item is enabled or disabled from isCommandActive
			// for its action command, so subclasses set menu state by overriding that one method.
			MenuElement[] menuElements = pm.getSubElements();
			for (int i=0; i<menuElements.length; i++){
				Component c = menuElements[i].getComponent();
				if (c instanceof AbstractButton) {
					AbstractButton ab = (AbstractButton)c;
					String cmd= ab.getActionCommand();
					if (isCommandActive(cmd)){
						ab.setEnabled(true);
					}else{
						ab.setEnabled(false);
					}
				}
			}
		}


	@Override
		public void popupMenuWillBecomeInvisible (PopupMenuEvent e)
		{
		}

	@Override
		public void popupMenuCanceled (PopupMenuEvent e)
		{
		}
	
	@Override
		public void addMenuActionListeners() 
		{
			// The base class returns no commands, so these are no-ops unless a subclass overrides
			// getCommands.
			addMenuActionListeners(getCommands());
		}

	@Override
		public void removeMenuActionListeners()
		{
			removeMenuActionListeners(getCommands());
		}

	public void addMenuActionListeners(Object[] caList)
	{
		for (int i = 0; i < caList.length; i++) {
			// Each entry must be a CommandAction whose NAME matches the key used in addMenuItem; a
			// command with no stored item is skipped.
			CommandAction ca = (CommandAction)caList[i];
			String cmd = (String)ca.getValue(Action.NAME);
			JMenuItem mi = (JMenuItem) menuItems.get(cmd);
			if(mi != null) mi.addActionListener(ca);
		}
	}

	public void removeMenuActionListeners(Object[] caList)
	{
		for (int i = 0; i < caList.length; i++) {
			CommandAction ca = (CommandAction)caList[i];
			String cmd = (String)ca.getValue(Action.NAME);
			JMenuItem mi = (JMenuItem) menuItems.get(cmd);
			// Must receive the same CommandAction instances that were added; a newly built action
			// is not removed.
			if(mi != null) mi.removeActionListener(ca);
		}
	}
}
