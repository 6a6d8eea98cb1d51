package COM.TIBCO.hawk.display.preference;

import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;

import java.io.IOException;
import java.util.Vector;

import javax.swing.JMenuItem;

public class HawkHostCmd extends HawkToolMenu 
{
    static final String CNAME = HawkHostCmd.class.getName();

    /**
     * Public function used by the DisplayToolMenuHandler to add
     * Tools to the Agent pop-up menu.
     */
    public Vector getMenuItems(HawkHostNode hhn)
    {
        // Load the menu items
        try
        {
            // A failed resource load is ignored, and the existing _menuList, if any, is used
            // instead.
            loadResource();
        } catch(IOException e)
        {}

        // Returns null, not an empty Vector, when there are no menu items, so callers must check
        // for null.
        if(_menuList != null && _menuList.size() > 0)
        {
            // Construct vector of menu items
            //
            Vector _menuItems = new Vector();
            JMenuItem mi;

            // create the menu Items
            //
            for(int i=0; i < _menuList.size(); i++)
            {
                // Each entry in _menuList must be a MenuListItem, or the cast throws
                // ClassCastException.
                mi=createMenuItem((HawkPreferenceBasePanel.MenuListItem)_menuList.elementAt(i), hhn);
                _menuItems.addElement(mi);
            }
            return _menuItems;
        }
        return null;
    }

    /**
     * Creates a single menu item for the given host.
     */
    protected JMenuItem createMenuItem(HawkPreferenceBasePanel.MenuListItem mli, HawkHostNode hhn)
    {
        // The action is bound to this host, so each host gets its own menu items.
        HawkPreferenceBasePanel.ToolMenuAction tma = new HawkPreferenceBasePanel.ToolMenuAction(mli,hhn);
        return new HawkPreferenceBasePanel.ToolMenuItem(mli,tma);
    }

    protected String getMenuItemTitle()
    {
        return "Agent Menu Item";
    }

    protected String getMenuKey()
    {
        return "HostMenuItem";
    }


    public boolean showEditDialog(ModalDialogListener dlgListener) 
    {         
	// create the menu item detail panel 
	//
        ToolMenuItemDetail detail = new ToolMenuItemDetail();
        
	// show the edit dialog box
	//
	ModalDialog _dlg = new ModalDialog(_thePreference.getFrame(),getMenuItemTitle(),detail,dlgListener);
	// The dialog is centred at a fixed size and made non-resizable after it is shown.
	_dlg.center(490,245);
	_dlg.setVisible(true);
	_dlg.setResizable(false);

	// The result is read after setVisible returns, which depends on the dialog being modal and
	// blocking until closed.
	return _dlg.isOk();
    }

}
