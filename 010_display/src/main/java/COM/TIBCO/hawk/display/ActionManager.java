package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.ui.CommandAction;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * <p>Used by the TIBCO Hawk Framework top level frame and
 * windows for the purpose of managing the actions that needed to be carried
 * out when a menu item or a tool button is selected. The actions supported
 * are based on the <code>Action</code> interface in <code>javax.swing</code>.
 * It is used by the DesktopManager implementing classes and the TopLevelFrame
 * in TIBCO Hawk, where the view providers use it to manage the menu items and
 * tool buttons defined by the providers. The ActionManager provides a convenient
 * point for the view providers to specify from within its implementation
 * classes which menu items and tool buttons that are to be used for a window/frame.
 *
 * @see	javax.swing.Action
 * 
 */
public interface ActionManager
{
	/**
	 * Adds an <code>Action</code> to this ActionManager.
	 * @param action the <code>Action</code> to be added to this ActionManager.
	 */
	public void addAction(Action action);

	/**
	 * Removes an <code>Action</code> from this ActionManager.
	 * @param action the <code>Action</code> to be removed from this ActionManager.
	 */
	public void removeAction(Action action);

	/**
	 * Gets an <code>Action</code> from this ActionManager. 
	 * @param actionValue this value identifies the <code>Action</code> by its
	 * name.
	 */
	public CommandAction getAction(String actionValue);
	/**
	 * Adds a menu item to this ActionManager. This is used for having the corresponding
	 * action handling for the menu item added to the ActionManager.
	 * @param item the menu item to be added to this ActionManager.
	 * @param actionValue this value identifies the <code>Action</code> by its name.
	 */
	public void addMenuItem(JMenuItem item, String actionValue);

	/**
	 * Adds a tool button to this ActionManager. This is used for having the corresponding
	 * action handling for the tool button added to the ActionManager.
	 * @param item the tool button to be added to this ActionManager.
	 * @param actionValue this value identifies the <code>Action</code> by its name.
	 */
	public void addToolButton(AbstractButton item, String actionValue);
	/**
	 * Enables all the menu items or tool buttons that are used by all the
	 * windows/frames.
	 */
	public void enableActions();

	/**
	 * Disables all the menu items or tool buttons that are used by all the
	 * windows/frames.
	 */
	public void disableActions();
}
