/*
 * Builds the menu and toolbar commands for the schedule list window, and each command forwards its
 * click to a method on the one ScheduleListWindow held by this manager. createActions registers
 * thirteen inner CommandAction objects, each keyed by an action name. All keys except the locally
 * defined period group key come from outside this class. Most actions that override updateState
 * enable or disable themselves from the status flag passed in, and the send action also checks for
 * a repository. A matched pair of methods turns off and back on the same seven actions while the
 * window is suspended.
 */
package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.display.ui.BaseActionManager;
import COM.TIBCO.hawk.display.ui.CommandAction;

import java.awt.event.ActionEvent;

/**
 *  This class handles actions (menu and toolbar) for schedule list window.
 */
public class ScheduleListActionManager extends BaseActionManager
{
    static final String CNAME = ScheduleListActionManager.class.getName();
    /**
     * Key of the period group action; it is the only action key declared in this class, while the
     * other twelve come from outside it.
     */
    static final String periodGroupAction = "periodGroup";

    /**
     * Constructor
     * @param slw ScheduleListWindow
     */
    public ScheduleListActionManager(ScheduleListWindow slw)
    {
        // The window is stored before initialize() runs, so the reference is already set by the
        // time the inherited setup proceeds.
        _scheduleListWindow = slw;
        initialize();
    }

    /**
     * Key of the menu bar used by this action manager.
     * @return String menu bar key
     */
    protected String getMenuBarKey()
    {
        // Every instance returns this same fixed key, so all schedule list windows share one menu
        // bar definition.
        return "SchedulesMenuBar";
    }

    /**
     * Create all actions.
     */
    protected void createActions()
    {
        // Each inner action reads _scheduleListWindow only when it fires, not when it is created
        // here, so the order of registration does not affect which window receives the call.
        newAction(new ApplyAction());
        newAction(new SendToAction());
        newAction(new PropertyAction());
        newAction(new LoadFromFileAction());
        newAction(new SaveToFileAction());
        newAction(new ImportSchedulesAction());
        newAction(new TestSchedulesAction());
        newAction(new PeriodGroupAction());
        newAction(new AddAction());
        newAction(new EditAction());
        newAction(new CopyAction());
        newAction(new DeleteAction());
        newAction(new CloseAction());
    }

    /**
     * Disable the actions that are unavailable while suspended.
     */
    protected void disableSuspendedActions()
    {
        // Exactly seven actions are switched off; apply, period group, add, edit, copy and delete
        // keep their current state while suspended.
        disableAction(propertyAction);
        disableAction(sendToAction);
        disableAction(loadFromFileAction);
        disableAction(saveToFileAction);
        disableAction(importSchedulesAction);
        disableAction(testSchedulesAction);
        disableAction(closeAction);
    }

    /**
     * Enable the actions that are unavailable while suspended.
     */
    protected void enableSuspendedActions()
    {
        // Re-enables the same seven actions that disableSuspendedActions turns off, so the two
        // lists must be changed together.
        enableAction(propertyAction);
        enableAction(sendToAction);
        enableAction(loadFromFileAction);
        enableAction(saveToFileAction);
        enableAction(importSchedulesAction);
        enableAction(testSchedulesAction);
        enableAction(closeAction);
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    //
    // Schedule List Actions
    //
    // ////////////////////////////////////////////////////////////////////////////////////

    /**
     * Apply changes.
     */
    private class ApplyAction extends CommandAction
    {
        ApplyAction()
        {
            super(applyAction);
        }

        public void actionPerformed(ActionEvent e)
        {
            _scheduleListWindow.applyChanges();
        }

        /**
         * Enabled state follows the caller's flag directly, with no extra condition.
         */
        public void updateState(boolean status)
        {
            setEnabled(status);
        }
    }

    /**
     * Send schedules to a repository.
     */
    private class SendToAction extends CommandAction
    {
        SendToAction()
        {
            super(sendToAction);
        }

        public void actionPerformed(ActionEvent e)
        {
            _scheduleListWindow.sendScheduleTo();
        }

        public void updateState(boolean status)
        {
            // A missing repository wins over the flag: with status true but no repository the
            // action stays disabled, and only with a repository is status used.
            if (!_scheduleListWindow.hasRepository())
            {
                setEnabled(false);
            } else
            {
                setEnabled(status);
            }
        }
    }

    /**
     * Show schedules' property window.
     */
    private class PropertyAction extends CommandAction
    {
        PropertyAction()
        {
            super(propertyAction);
        }

        public void actionPerformed(ActionEvent e)
        {
            // Every invocation opens a separate property window over the window's current
            // Schedules object.
            new SchedulesPropertyWindow(_scheduleListWindow, _scheduleListWindow.getSchedules());
        }

        /**
         * Reports enabled whatever setEnabled was last given, so disableSuspendedActions and
         * enableSuspendedActions do not change what this method returns.
         */
        public boolean isEnabled()
        {
            return true;
        }
    }

    /**
     * Load schedules from a file.
     */
    private class LoadFromFileAction extends CommandAction
    {
        LoadFromFileAction()
        {
            super(loadFromFileAction);
        }

        public void actionPerformed(ActionEvent e)
        {
            _scheduleListWindow.loadSchedulesFromFile();
        }

        public void updateState(boolean status)
        {
            setEnabled(status);
        }

        /**
         * As with the property action, this answer ignores both updateState and the suspend
         * helpers.
         */
        public boolean isEnabled()
        {
            return true;
        }
    }

    /**
     * Save schedules to a file.
     */
    private class SaveToFileAction extends CommandAction
    {
        SaveToFileAction()
        {
            super(saveToFileAction);
        }

        public void actionPerformed(ActionEvent e)
        {
            _scheduleListWindow.saveSchedulesToFile();
        }

        public void updateState(boolean status)
        {
            setEnabled(status);
        }
    }

    /**
     * Import schedules.
     */
    private class ImportSchedulesAction extends CommandAction
    {
        ImportSchedulesAction()
        {
            super(importSchedulesAction);
        }

        public void actionPerformed(ActionEvent e)
        {
            _scheduleListWindow.importSchedules();
        }

        public void updateState(boolean status)
        {
            setEnabled(status);
        }

        /**
         * Returns true even after updateState(false) has been called.
         */
        public boolean isEnabled()
        {
            return true;
        }
    }

    /**
     * Test schedules.
     */
    private class TestSchedulesAction extends CommandAction
    {
        TestSchedulesAction()
        {
            super(testSchedulesAction);
        }

        public void actionPerformed(ActionEvent e)
        {
            _scheduleListWindow.testSchedules();
        }

        public void updateState(boolean status)
        {
            setEnabled(status);
        }
    }
    /**
     * Show period group editor.
     */
    private class PeriodGroupAction extends CommandAction
    {
        PeriodGroupAction()
        {
            super(periodGroupAction);
        }

        public void actionPerformed(ActionEvent e)
        {
            _scheduleListWindow.editPeriodGroup();
        }

        /**
         * The period group action has no updateState override and always answers true here, so it
         * stays reported as available in every state.
         */
        public boolean isEnabled()
        {
            return true;
        }
    }

    /**
     * Close this window.
     */
    private class CloseAction extends CommandAction
    {
        CloseAction()
        {
            super(closeAction);
        }

        public void actionPerformed(ActionEvent e)
        {
            _scheduleListWindow.close();
        }

        public void updateState(boolean status)
        {
            setEnabled(status);
        }

        /**
         * Close is one of the seven suspended actions, yet this override still reports it as
         * enabled.
         */
        public boolean isEnabled()
        {
            return true;
        }
    }

    /**
     * Add a schedule.
     */
    private class AddAction extends CommandAction
    {
        AddAction()
        {
            super(addAction);
        }

        public void actionPerformed(ActionEvent e)
        {
            // Add, edit, copy and delete return quietly when no window was given to the
            // constructor; the other actions have no such guard.
            if (_scheduleListWindow == null)
            {
                return;
            }
            _scheduleListWindow.create();
        }

        public void updateState(boolean status)
        {
            setEnabled(status);
        }

        public boolean isEnabled()
        {
            return true;
        }
    }

    /**
     * Edit a schedule.
     */
    private class EditAction extends CommandAction
    {
        EditAction()
        {
            super(editAction);
        }

        /**
         * Edit has no updateState override, so its enabled state is left to the inherited
         * CommandAction behaviour.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (_scheduleListWindow == null)
            {
                return;
            }
            _scheduleListWindow.edit();
        }

    }

    /**
     * Copy a schedule.
     */
    private class CopyAction extends CommandAction
    {
        CopyAction()
        {
            super(copyAction);
        }

        public void actionPerformed(ActionEvent e)
        {
            if (_scheduleListWindow == null)
            {
                return;
            }
            // Forwards to the window's derive, which copies the selected schedule.
            _scheduleListWindow.derive();
        }
    }

    /**
     * Delete a schedule.
     */
    private class DeleteAction extends CommandAction
    {
        DeleteAction()
        {
            super(deleteAction);
        }

        public void actionPerformed(ActionEvent e)
        {
            if (_scheduleListWindow == null)
            {
                return;
            }
            // Forwards to the window's delete; the choice of which schedule is removed is left to
            // the window.
            _scheduleListWindow.delete();
        }
    }

    /**
     * The single target of every action, assigned only in the constructor and never changed in
     * this class.
     */
    private ScheduleListWindow _scheduleListWindow;
}
