/*
 * Declares a frame's menu provider: it builds a menu bar for a WorkspaceManager, finds and
 * registers items by name, reports command state, attaches or detaches action listeners, and gets
 * popup callbacks.
 */
package COM.TIBCO.hawk.display.event;

import COM.TIBCO.hawk.display.ui.WorkspaceManager;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.event.PopupMenuListener;

public interface FrameMenuBroker extends PopupMenuListener {

	public JMenuBar createMenuBar(WorkspaceManager manager);
	
	public Object[] getCommands();
	
	public JMenuItem getMenuItem(String name);
	
	public void addMenuItem(String name, JMenuItem item);
	
	public boolean isCommandActive(String name);
	
	public void addMenuActionListeners();

	public void removeMenuActionListeners();
}
