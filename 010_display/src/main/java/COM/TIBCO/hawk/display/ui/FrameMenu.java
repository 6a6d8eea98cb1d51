package COM.TIBCO.hawk.display.ui;

import COM.TIBCO.hawk.display.HawkResources;
import COM.TIBCO.hawk.display.event.FrameMenuBroker;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * An implementation of a menu for a top level frame.  This currently builds up
 * the menu from the resource bundle.
 */

public class FrameMenu extends JMenuBar
{
    static final String CNAME = FrameMenu.class.getName();
    
    /**
     * Handles menu item listeners and dispatching.
     */
    private FrameMenuBroker frameMenuBroker;

    /**
     * The group items represent the key to lookup to get the menu items.
     */
    private String group;

    /**
     * The Hawk resources.
     */
    private HawkResources hawkResources;

    /**
     * Create new menu items from base class.
     * @param dm WorkspaceManager we belong to
     * @param fmb Menu item listener
     * @param name Name of root menu
     */
    public FrameMenu(WorkspaceManager dm, FrameMenuBroker fmb, String name) throws Exception
    {
       hawkResources = dm.getResources();
       group = name;
       frameMenuBroker = fmb;
       createMenuItems();
    }

    /**
     * Create new menu items from base class.
     * @param resources HawkResources we belong to
     * @param fmb Menu item listener
     * @param name Name of root menu
     */
    public FrameMenu(HawkResources resources, FrameMenuBroker fmb, String name) throws Exception
    {
       hawkResources = resources;
       group = name;
       frameMenuBroker = fmb;
       createMenuItems();
    }

    protected void createMenuItems() throws Exception 
    {
       setBorder(BorderFactory.createEtchedBorder());

       // The top-level menu list is found under the key group + "menubar"; for a group "main" the
       // key is "mainmenubar".
       String menuKey = getResourceString(group+"menubar");
       if(menuKey == null)
       {
           throw new Exception("Menu defination '"+group+"' not found!");
       }

       // For each one of the keys, create and add a menu
       String[] menuKeys = tokenize(menuKey);
       for (int i = 0; i < menuKeys.length; i++)
       {
          JMenu m = createMenu(menuKeys[i]);
          if (m != null) add(m);
       }
    }


    /**
     * Create a menu.
     * @param key Key to look up into the resource file.
     */
    protected JMenu createMenu(String key) throws Exception 
    {
        // Get the menu item's from the keys list.
        String [] itemKeys = tokenize(getResourceString(key));

        // Create the menu
        JMenu menu = hawkResources.createMenu(key);

        for (int i = 0; i < itemKeys.length; i++)
        {
            // In a key list, "-" stands for a separator.
            if (itemKeys[i].equals("-"))
            {
               menu.addSeparator();
            }
            else if (itemKeys[i].charAt(0) == '_')
            {
               JMenu menuPopup = createMenu(itemKeys[i]);
               menu.add(menuPopup);
            }
            else
            {
               JMenuItem mi = hawkResources.createMenuItem(itemKeys[i]);
               menu.add(mi);
               // Each leaf item is registered with the broker under its key so commands can be
               // dispatched.
               frameMenuBroker.addMenuItem(itemKeys[i], mi);
            }
        }

        // The broker hears popup show and hide events for each menu, submenus included.
        menu.getPopupMenu().addPopupMenuListener(frameMenuBroker);

        return menu;
    }

    /**
     * Create a popup menu type.
     * @param key Key to look up into the resource file.
     */
    public JPopupMenu createPopupMenu(String key) throws Exception
    {
        // The popup title comes from the key + "Label".
        JPopupMenu menu = new JPopupMenu(getResourceString(key+"Label"));

        // Get the menu item's from the keys list.
        String [] itemKeys = tokenize(getResourceString(key));
        for (int i = 0; i < itemKeys.length; i++)
        {
            if (itemKeys[i].equals("-"))
            {
                menu.addSeparator();
            }
            else if (itemKeys[i].charAt(0) == '_')
            {
                JMenu menuPopup = createMenu(itemKeys[i]);
                menu.add(menuPopup);
            }
            else
            {
                JMenuItem mi = hawkResources.createMenuItem(itemKeys[i]);
                menu.add(mi);
                frameMenuBroker.addMenuItem(itemKeys[i], mi);
            }
        }

        return menu;
    }

    /**
     * Get a string from the resource file.
     * @param cmd Resource key.
     * @return String Menu string.
     */
    public String getResourceString(String cmd)
    {
        return hawkResources.getResourceString(cmd);
    }

    /**
     * Tokenize a string at spaces.
     */
    protected String[] tokenize(String input) throws Exception
    {
        // A missing resource gives an empty array, so a menu with an unknown key is created with
        // no items.
        if(input == null) return new String[0];
        Vector v = new Vector();
        // The default StringTokenizer splits on spaces, tabs and newlines, and skips empty tokens.
        StringTokenizer t = new StringTokenizer(input);
        while (t.hasMoreTokens())
            v.addElement(t.nextToken());

        String[] cmd = new String[v.size()];
        for (int i = 0; i < cmd.length; i++)
            cmd[i] = (String) v.elementAt(i);
    
        return cmd;
    }
}
