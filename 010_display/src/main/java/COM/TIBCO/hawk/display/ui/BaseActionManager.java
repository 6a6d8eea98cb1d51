/*
 * Abstract base that keeps a registry of actions keyed by their Action.NAME value and builds menu
 * bars and tool buttons from resource keys. Subclasses supply the menu bar key and register their
 * actions in createActions. initialize runs that first, then turns off the editing and apply
 * actions. The enable and disable helpers look actions up by name and switch them through
 * CommandAction.updateState, skipping names that were never registered. activateActions,
 * addMenuItem and addToolButton are empty hooks for subclasses.
 */
package COM.TIBCO.hawk.display.ui;

import COM.TIBCO.hawk.display.ActionManager;
import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.HawkResources;

import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public abstract class BaseActionManager implements ActionManager {

static final String CNAME = BaseActionManager.class.getName();

/**------------------------------------------------------------------------
 * Common bundle property values
 *----------------------------------------------------------------------*/

public static final String applyAction = "applyChange";
public static final String sendToAction = "sendTo";
public static final String sendSelectedToAction = "sendSelectedTo";
public static final String deleteFromAction = "deleteFrom";
public static final String propertyAction = "propertyDlg";
public static final String loadFromFileAction = "loadFromFile";
public static final String saveToFileAction = "saveToFile";
public static final String importSchedulesAction = "importSchedules";
public static final String testSchedulesAction = "testSchedules";
public static final String addAction = "add";
/**
 * editAction, copyAction and deleteAction form the group that enableEditing and disableEditing
 * switch together.
 */
public static final String editAction = "modify";
public static final String copyAction = "derive";
public static final String deleteAction = "delete";
public static final String closeAction = "close";
public static final String groupAction = "groupMapping";
public static final String hostAction = "hostMapping";

/**
 * Maps each action's NAME value to the action, so a later action with the same name replaces the
 * earlier one. As a Hashtable it throws NullPointerException on a null name.
 */
public Hashtable _commands = new Hashtable();

/**
 * Constructor for the BaseActionManager class.
 */
public BaseActionManager()
{
}

/**
 * This initializes the actions and disable states.
 */
public void initialize()
{
    // createActions must come first, because the disable calls find actions by name and do nothing
    // for names not yet registered.
    createActions();
    disableEditing();
    disableApplyChanges();
}

/**
 * This generates the JMenuBar used in the frame.
 */
public JMenuBar getMenuBar() {

    JMenuBar menuBar = new JMenuBar();
    HawkDisplay theDisplay = HawkDisplay.getDisplay();
    String[] menuKeys = theDisplay.getTokenizeResourceStrings(
        getMenuBarKey());

    for (int i = 0; i < menuKeys.length; i++) {
        // A key for which createMenu returns null is skipped, so the bar holds only the menus that
        // could be built.
        JMenu m = theDisplay.createMenu(menuKeys[i], this);
        if (m != null) {
            menuBar.add(m);
        }
    }
    return menuBar;
}

public void addMenuItem(JMenuItem menuItem, String key) { }

/**
 * Obtains and adds tool buttons to the user interface.
 *
 * @param buttonPanel the JPanel used in the user interface.
 */
public void addExtraButtons(JPanel buttonPanel, String key)
{
    HawkDisplay theDisplay = HawkDisplay.getDisplay();
    HawkResources hawkResources = theDisplay.getHawkResources();
    String[] menuKeys = theDisplay.getTokenizeResourceStrings(key);
    for (int i = 0; i < menuKeys.length; i++) {
        // A "-" entry becomes a separator. Any other key takes its label from the resource named
        // key + "Label", with two spaces appended to the button text.
        if (menuKeys[i].equals("-"))
            buttonPanel.add(new JToolBar.Separator());
        else {
            String toolLabel = hawkResources.getResourceString(
                menuKeys[i] + "Label");
            ToolBarButton btn = hawkResources.createToolBarButton(menuKeys[i],
                toolLabel + "  ", this);

            if (btn != null) {
                buttonPanel.add(btn);
                addToolButton(btn, menuKeys[i]);
            }
        }
    }
    // A closing separator is added after the last entry even when the key list is empty.
    buttonPanel.add(new JToolBar.Separator());
}

public ToolBarButton[] getExtraButtons(String key)
{
    HawkDisplay theDisplay = HawkDisplay.getDisplay();
    HawkResources hawkResources = theDisplay.getHawkResources();
    String[] menuKeys = theDisplay.getTokenizeResourceStrings(key);

    // A null or empty key list gives an empty array. "-" keys get no separator handling here, and
    // a slot holds null wherever createToolBarButton returned null.
    if (menuKeys == null || menuKeys.length == 0)
        return new ToolBarButton[0];

    ToolBarButton[] buttons = new ToolBarButton[menuKeys.length];

    for (int i = 0; i < menuKeys.length; i++) {

        String toolLabel = hawkResources.getResourceString(
            menuKeys[i] + "Label");

        buttons[i] = hawkResources.createToolBarButton(menuKeys[i],
            toolLabel + "  ", this);
    }
    return buttons;
}

public void addToolButton(AbstractButton btn, String key) { }

protected abstract String getMenuBarKey();

protected abstract void createActions();

/**
 * Adds the action to the list of recognized actions.
 *
 * @param a the <code>Action</code> to be added.
 */
public void addAction(Action a) {
    // Stored under Action.NAME, so removeAction and getAction find it only by that same name.
    _commands.put(a.getValue(Action.NAME), a);
}

/**
 * Removes the action from the list of recognized actions.
 *
 * @param a the <code>Action</code> to be removed.
 */
public void removeAction(Action a) {
    _commands.remove(a.getValue(Action.NAME));
}

/**
 * Obtains a CommandAction given
 * the command string or<br>
 * null if the command string is not recognized
 */
public CommandAction getAction(String cmd) {
    // Returns null for an unknown name. The cast throws ClassCastException if the stored Action is
    // not a CommandAction, since addAction accepts any Action.
    return (CommandAction)_commands.get(cmd);
}

public void enableActions()
{
    activateActions(true);
}

public void disableActions()
{
    activateActions(false);
}

public void newAction(CommandAction a)
{
    _commands.put(a.getValue(Action.NAME), a);
}

public boolean isCommandActive(String command)
{
    CommandAction ca = getAction(command);
    // An unregistered command counts as inactive rather than raising an error.
    if (ca == null){
        return false;
    }
    return ca.isEnabled();
}


public void activateActions(boolean activate)
{
    // let extended classes use this
}

public void updateApplyStatus(boolean enable)
{
    if (enable) {
        enableApplyChanges();
    }
    else {
        disableApplyChanges();
    }
}

/**
 * Disable action
 *
 * @param action the Action
 */
public void disableAction(String action)
{
    CommandAction ca = getAction(action);
    if (ca != null) {
        // State changes go through CommandAction.updateState, and an unknown name is silently
        // ignored.
        ca.updateState(false);
    }
}

/**
 * Enable action
 *
 * @param action the Action
 */
public void enableAction(String action)
{
    CommandAction ca = getAction(action);
    if (ca != null) {
        ca.updateState(true);
    }
}

/**
 * Disable editing options
 */
public void disableEditing()
{
    disableAction(editAction);
    disableAction(copyAction);
    disableAction(deleteAction);
}

/**
 * Enable editing options
 */
public void enableEditing()
{
    enableAction(editAction);
    enableAction(copyAction);
    enableAction(deleteAction);
}

public void disableApplyChanges()
{
    disableAction(applyAction);
}

public void enableApplyChanges()
{
    enableAction(applyAction);
}

}
