package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.ui.CommandAction;
import COM.TIBCO.hawk.display.ui.ToolBarButton;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;

/**
 *
 * Gets the resources for the application.
 *
 * This is the repository of current look and feel properties,
 * menus, toolbars, icons, actions, etc
 */

public class HawkResources {

    final static String CNAME = HawkResources.class.getName();

    protected static HawkResources theHawkResources;
    protected static HawkDisplay display;
    protected static PropertyResourceBundle resources;
    protected static String resourcesPath;

    protected Hashtable commands;
    protected Hashtable menuItems;
    private ImageIconLoader iconLoader;

    // Set the default names of the resources
    public static final String imageSuffix   = "Image";
    public static final String labelSuffix   = "Label";
    public static final String shortcutSuffix= "Shortcut";
    public static final String actionSuffix  = "Action";
    public static final String tipSuffix     = "Tooltip";


    /**
    * Set up the hash tables to store the commands and menus
    */     
    public HawkResources(HawkDisplay display, DisplayConfig dc) {

        // Identify the resources directory
        resourcesPath = dc.getResourceDir();
	
        Log.info(CNAME, MsgId.MSG_ID_01,
                 "User Home Directory is "+System.getProperty("user.home"));
        Log.info(CNAME, MsgId.MSG_ID_02,
                 "Resources Directory is "+resourcesPath);

        // Get the properties
        try {

            // A null resource directory means the file is opened relative to the working
            // directory; otherwise the directory string is prefixed as is, so it must already end
            // with a separator.
            FileInputStream fin = new FileInputStream(
                (resourcesPath==null) ? "HawkGui.properties" :
                 (resourcesPath + "HawkGui.properties"));

            readResourceFile(fin);

        } catch (IOException e) {
           // Try looking in the default classpath
           Log.warning(CNAME, MsgId.MSG_ID_04,
                      "Missing resources file HawkGui.properties ... Will look in classpath");
           // Fallback when the file cannot be opened: the same name is looked up at the root of
           // this class's classpath.
           InputStream is = this.getClass().getClassLoader().getResourceAsStream("HawkGui.properties");
           try {
           	readResourceFile (is);
           	Log.info (CNAME, MsgId.MSG_ID_04, "Got HawkGui.properties in classpath.");
           } catch (IOException e1) {
                e1.printStackTrace();
                // This path relies on the static display field, which the constructor never
                // assigns; the parameter of the same name shadows it.
                display.showErrorMessage(
                   "Missing resources file HawkGui.properties in classpath... Exiting !\n" + e);
                display.terminate(1);
           }
        }

	// Create the hashtables to allow access to the various
	// text and icons for this application
	commands  = new Hashtable();
	// These tables are created after the properties are loaded, so nothing in the loading step may
	// touch commands or menuItems.
	menuItems = new Hashtable();

        iconLoader = new ImageIconLoader();
    }

    /**
    * Read the properties file, make sure its the right version
    */
    private void readResourceFile (InputStream fin) throws IOException {
           // The bundle is static, so constructing another HawkResources replaces the resources
           // seen by every instance.
           resources = new PropertyResourceBundle(fin);

            // check the version is OK
        String versionPRB = getResourceString("Version");
        // A missing Version key or one not starting with "5" is only logged; loading continues
        // with the bundle as read.
        if (versionPRB == null || !versionPRB.startsWith("5")) {
            Log.error (CNAME, MsgId.MSG_ID_03,
                       "Unsupported resources version: "+versionPRB+" ...");
        }
    }

    public String getResourcePath() {
        return resourcesPath;
    }

    /**
     * Get the ToolBarButton
     */
    public ToolBarButton createToolBarButton(String cmd) {
         return new HawkToolBarButton(cmd);
    }

    /**
     * Get the ToolBarButton
     */
    public ToolBarButton createToolBarButton(String cmd, String label, ActionManager am) {
         return new HawkToolBarButton(cmd, label, am);
    }

    /**
    * Get the ImageIcon from the Resource string
    * @param key the key to the resource
    */
    public ImageIcon getImageIconFromRscString(String key) {
        // An empty or missing resource value yields null rather than the fallback icon that
        // getImageIcon would give.
        String name = getResourceString(key);
        if (name != null && name.length()>0)
             return getImageIcon(name);
        else
             return null;
    }

    /**
    * Convenience method for getting an Imageicon object.
    * Falls back to "blank.gif" if the icon is not found.
    */
    public ImageIcon getImageIcon(String iconName) {

        // A missing icon falls back to "blank.gif", so callers normally get a non-null icon unless
        // that file is missing too.
        ImageIcon ii = iconLoader.getImageIcon (iconName);
        if (ii == null) {
            Log.error (CNAME, MsgId.MSG_ID_05, "Image file not found: "+iconName);
            ii = iconLoader.getImageIcon("blank.gif");
        }
        return ii;
    }

    // Creates a menu resource
    public JMenu createMenu(String key) {
        // A missing label key gives a menu with null text; the mnemonic is the first character of
        // the Shortcut value, e.g. "File" gives 'F'.
        JMenu menu = new JMenu(getResourceString(key + labelSuffix));
        String sc = getResourceString(key + shortcutSuffix);
        if (sc != null && sc.length() > 0) menu.setMnemonic(sc.charAt(0));
        return menu;
    }

    // Creates a menu item.
    public JMenuItem createMenuItem(String cmd) {
	// A leading '+' marks a checkbox item; the '+' stays part of the command key used for resource
	// lookups. An empty command throws StringIndexOutOfBoundsException.
	if (cmd.charAt(0) == '+')
            return new HawkCheckBoxMenuItem(cmd);
        else
            return new HawkMenuItem(cmd);
    }


    public JMenuItem createMenuItem(String cmd, ActionManager am) {
	if (cmd.charAt(0) == '+')
            return new HawkCheckBoxMenuItem(cmd, am);
        else
            return new HawkMenuItem(cmd, am);
    }


    /**
    * Gets the text resource by key
    */
    public String getResourceString(String nm) {
        String str;
        try {
            // Missing keys become null so callers can test for absence instead of catching the
            // exception.
            str = resources.getString(nm);
        } catch (MissingResourceException mre) {
	    str = null;
        }
        return str;
    }

    /**
    * Gets the resource identified by string relative to the HawkDisplay class
    */
    public URL getResource(String key) {
        return HawkDisplay.class.getResource(key);
    }

    /**
    * Gets a resource bundle for the application
    */
    public PropertyResourceBundle getResources() {
        return resources;
    }

    /**
    * Set up the commands for later retrieval
    */
    public void addAction(Action a) {
	// Actions are keyed by their NAME value; a second action with the same name replaces the
	// first.
	commands.put(a.getValue(Action.NAME), a);
    }

    public void removeAction(Action a) {
        commands.remove(a.getValue(Action.NAME));
    }

    /**
     * Find an action given the command name.
     */
    public CommandAction getAction(String cmd) {
	return (CommandAction) commands.get(cmd);
    }

    /**
     * Enable all the actions in the collection
     */
    public void enableActions() {
        // Every registered action must be a CommandAction, or the cast here throws
        // ClassCastException.
        Enumeration e = commands.elements();
        while(e.hasMoreElements()){
            CommandAction action = (CommandAction)e.nextElement();
            action.setEnabled(true);
        }
    }

    protected JMenuItem getMenuItem(String cmd) {
	return (JMenuItem) menuItems.get(cmd);
    }

    /**
     * Register the given actions as listeners on the matching
     * menu items.
     * @param caList the list of actions
     */
    public void addMenuActionListeners(CommandAction[] caList) {
        int i;
        for (i = 0; i < caList.length; i++) {
	    CommandAction ca = caList[i];
	    String cmd = (String)ca.getValue(Action.NAME);
	    // Only items registered without an ActionManager are in menuItems; others are skipped
	    // silently.
	    JMenuItem mi = (JMenuItem) menuItems.get(cmd);
	    if (mi != null) {
                mi.addActionListener(ca);
            }
	}
    }

    public void removeMenuActionListeners(CommandAction[] caList) {
        int i;
        for (i = 0; i < caList.length; i++) {
	    CommandAction ca = caList[i];
	    String cmd = (String)ca.getValue(Action.NAME);
	    JMenuItem mi = (JMenuItem) menuItems.get(cmd);
	    if (mi != null) {
                mi.removeActionListener(ca);
            }
        }
    }

    class HawkToolBarButton extends ToolBarButton implements PropertyChangeListener
    {
        HawkToolBarButton(String key) {

	    // getImageIcon is used directly, so a missing image key shows blank.gif rather than no
	    // icon.
	    ImageIcon image = getImageIcon(key+imageSuffix);
            if (image != null)
                 setIcon(image);

	    // What is the associated action key?
	    String astr = getResourceString(key+actionSuffix);
	    // Without an Action resource the button key itself names the action.
	    if (astr == null) astr = key;

	    // Register the action command for later use.
	    // This can be handled by the default toolbar by using the
	    // "actionCommand" property on the button.
	    setActionCommand(astr);

	    // Get the Action.
	    Action a = HawkResources.this.getAction(astr);
            // The button listens to the action so later enabled changes on the action reach the
            // button.
            if (a != null) {
                addActionListener(a);
		a.addPropertyChangeListener(this);
                if (a != null && a instanceof CommandAction)
                    setEnabled(((CommandAction)a).isEnabled());
            } else {
                setEnabled(true);
            }

	    // Initialize the other properties of the button that
	    // are indicated.
	    String tip = getResourceString(key+tipSuffix);
            if (tip != null) {
               setToolTipText(tip);
            }
        }

        HawkToolBarButton(String key, String label, ActionManager am) {

	    ImageIcon image = getImageIcon(key+imageSuffix);
            if (image != null)
                 setIcon(image);

	    // What is the associated action key?
	    String astr = getResourceString(key+actionSuffix);
	    if (astr == null) astr = key;

	    String tip = getResourceString(key+tipSuffix);
            if (tip != null) {
               setToolTipText(tip);
            }

	    setText(label);
	    // Clearing the preferred size lets the look and feel recompute it after the text label is
	    // set.
	    setPreferredSize(null);

	    CommandAction a = null;

            // The action manager may have its own customized action
            if (am != null)
	        a = am.getAction(astr);

            // Otherwise see if there's a matching global action
            if (a == null)
                a = HawkResources.this.getAction(astr);

            if (a != null) {
                addActionListener(a);
		a.addPropertyChangeListener(this);
                if (a != null && a instanceof CommandAction)
                    setEnabled(a.isEnabled());
            }

        }

	/**
	 * Only Boolean new values are applied, taken as the enabled state; other property changes are
	 * ignored.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
	    Object arg = evt.getNewValue();
	    if (arg instanceof Boolean) {
		if (((Boolean)arg).booleanValue()) {
		    setEnabled(true);
		} else {
		    setEnabled(false);
		}
	    }
	}


	/**
	 * overrides JComponent.requestFocus to do nothing.
         * This prevents toolbar buttons from grabbing the focus
         * away from the rest of the application or dialogs.
 	 */
        public void requestFocus() {
        }


       /**
        * Keeps the toolbar buttons vertically centered.
        */
        public float getAlignmentY() { return 0.5f; }

    }

    /**
     * Set up a menu item from a configuration resource.
     *
     * The menu item has the following resource attributes:
     * <li>key+"Label" is the label.
     * <li>key+"Shortcut" is the menu mnemonic.
     * <li>key+"Image" is the icon.
     * <li>key+"Action" is the name of the action to execute.
     *
     * If the Action exists, its state is monitored in order to
     * determine when the button's state should change.
     *
     */
    public void setupHawkMenuItem(JMenuItem mi, String cmd, ActionManager am) {

	    // Text labels
  	    mi.setText(getResourceString(cmd + labelSuffix));
	    String sc = getResourceString(cmd + shortcutSuffix);
	    if (sc != null && sc.length() > 0)
                mi.setMnemonic(sc.charAt(0));

	    // Icons
            ImageIcon menuItemImageIcon =
                              getImageIconFromRscString(cmd+imageSuffix);
            if (menuItemImageIcon != null) {
                // The icon sits to the left of the text.
                mi.setHorizontalTextPosition(SwingConstants.RIGHT);
		mi.setIcon(menuItemImageIcon);
	    }

	    // What is the associated action key?
	    String astr = getResourceString(cmd + actionSuffix);
	    if (astr == null) astr = cmd;

	    // The action command is the resolved action name, not the menu key, so listeners see the
	    // Action resource value when present.
	    mi.setActionCommand(astr);

	    CommandAction a = null;
            if (am != null) {
	        a = am.getAction(astr);
            }
            if (a == null) {
	        a = getAction(astr);
            }

	    // Get the Action.
            if (a != null) {
                mi.addActionListener(a);
                if (a != null && a instanceof CommandAction) {
	            // The cast holds only for HawkMenuItem and HawkCheckBoxMenuItem, which implement
	            // PropertyChangeListener.
	            a.addPropertyChangeListener((java.beans.PropertyChangeListener) mi);
                   // Use the enable status of the action.
                   mi.setEnabled(a.isEnabled());
	        }
            }
            else // default
                mi.setEnabled(true);

            // Items with an ActionManager are registered there under the action name, not here
            // under the menu key.
            if (am == null)
                menuItems.put(cmd, mi);
            else
                am.addMenuItem(mi, astr);
    }

    /**
     * This is used for most menu items.
     */
    public class HawkMenuItem extends JMenuItem implements PropertyChangeListener
    {
        HawkMenuItem(String cmd) {
            // The superclass is fully constructed before setup runs, so setting text, icon and
            // listeners here is valid.
            setupHawkMenuItem(this, cmd, null);
        }
        HawkMenuItem(String cmd, ActionManager am) {
            setupHawkMenuItem(this, cmd, am);
        }


	public void propertyChange(PropertyChangeEvent evt) {
	    Object arg = evt.getNewValue();

	    if (arg instanceof Boolean) {
                boolean enabled = ((Boolean) arg).booleanValue();

                if (enabled == true) {
                    setEnabled(true);
		} else {
		    setEnabled(false);
		}
	    }
	}

    }


    /**
     * This is used for menu items that are "checkboxes"(CHECK).
     */
    public class HawkCheckBoxMenuItem extends JCheckBoxMenuItem implements PropertyChangeListener
    {
        HawkCheckBoxMenuItem(String cmd) {
            setupHawkMenuItem(this, cmd, null);
        }

        HawkCheckBoxMenuItem(String cmd, ActionManager am) {
            setupHawkMenuItem(this, cmd, am);
        }

	public void propertyChange(PropertyChangeEvent evt) {
	    Object arg = evt.getNewValue();

	    if (arg instanceof Boolean) {
                boolean enabled = ((Boolean) arg).booleanValue();

                if (enabled == true) {
                    setEnabled(true);
		} else {
		    setEnabled(false);
		}
	    }
	}

    }
}
