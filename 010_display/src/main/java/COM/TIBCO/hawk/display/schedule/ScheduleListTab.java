package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.config.rbengine.schedule.Schedule;
import COM.TIBCO.hawk.config.rbengine.schedule.ScheduleException;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;
import COM.TIBCO.hawk.display.ui.GenericListEditor;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.util.sort.QuickSorter;

import javax.swing.JPanel;

/**
 * Display schedules in a repository and make changes to them.
 */
public class ScheduleListTab extends GenericListEditor
{
    static final String CNAME = ScheduleListTab.class.getName();

    /**
     * Constructor
     * @param scheduleListWindow the owning ScheduleListWindow
     */
    public ScheduleListTab(ScheduleListWindow scheduleListWindow)
    {
        super(scheduleListWindow, "");

        _scheduleListWindow = scheduleListWindow;
        // -1 means no existing schedule is being edited, so OK adds the schedule rather than
        // replacing one.
        _editedIndex = -1;
        _editedSchedule = null;
        _schedules = new Schedules();

        setCellRenderer(new ScheduleListCellRenderer());
        if (getToolBar() != null)
        {
            // Extra buttons are added only when the list editor supplies a tool bar.
            _scheduleListWindow.addExtraButtons(getToolBar());
        }
    }

    /**
     * Retrieved an instance of Schedules
     * @return Schedules
     */
    Schedules getSchedules()
    {
        return _schedules;
    }

    /**
     * Update the display with changed Schedules.
     * @param Schedules an updated Schedules
     */
    public void onSchedulesChanged(Schedules Schedules)
    {
        _schedules = Schedules;
        populateListElements(_schedules);
    }

    /**
     * Check if a schedule with such name already exists.
     * 
     * @param newName
     *            Name that is going to be used in a new Schedule.
     * @return boolean true if a schedule with the same name already exists.
     * false otherwise.
     */
    public boolean hasScheduleWithName(String newName)
    {
        for (int i = 0; i < getListElements().size(); i++)
        {
            Schedule s = (Schedule) elementAt(i);
            if (s.getName().equals(newName))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * It may be called from ScheduleEditor when users click OK button in that
     * editor.
     * 
     * @param schedule
     *            New or edited schedule.
     */
    public void clickedOKInChildEditor(Schedule schedule)
    {
        // When editing, the old entry is removed by its old name first, so a rename does not leave
        // the old schedule behind.
        if (_editedIndex != -1)
        {
            // editing existing schedule
            if (_editedSchedule != null)
            {
                // remove the original schedule by its old name
                _schedules.removeSchedule(_editedSchedule.getName());
            }
        }

        // For a new or derived schedule nothing is removed before it is added.
        _schedules.addSchedule(schedule);

        // refresh
        resetList(schedule);
    }

    /**
     * It's called from child editor(ScheduleEditor) when users click Cancel or
     * close button in that editor.
     */
    public void clickedCancelInChildEditor()
    {
        // refresh
        Schedule schedule = null;
        // On cancel, the schedule at the edited index is reselected; for create or derive nothing
        // is selected.
        if (_editedIndex != -1)
        {
            schedule = (Schedule) elementAt(_editedIndex);
        }

        resetList(schedule);
    }

    /**
     * Refresh _list with the current Schedules.
     * 
     * @param schedule the schedule to be selected after reset list. 
     *        Null means don't select any one.
     */
    public void resetList(Schedule schedule)
    {
        // repopulate the list from the schedules
        populateListElements(_schedules);

        _scheduleListWindow.updateApplyStatus();

        _scheduleListWindow.getFrame().activate();
        _scheduleListWindow.getFrame().doLayout();
        _scheduleListWindow.getFrame().repaint();

        if (schedule != null)
        {
            // The second argument scrolls the list so the selection is visible.
            _list.setSelectedValue(schedule, true);
        }
        // Cleared so a later OK does not remove a schedule that is no longer being edited.
        _editedSchedule = null;
    }

    /**
     * Sort the current Schedules and populate the underlying JList with their
     * elements.
     * 
     * @param scheduleList a list of Schedule objects
     */
    public void populateListElements(Schedules scheduleList)
    {
        // The argument is ignored; the list is always rebuilt from _schedules, sorted by name.
        populateListElements(sorter.sort(toVector(_schedules.getSchedules())));
    }

    /**
     * Create a new schedule.
     */
    public void create()
    {
        // The frame stays disabled while ScheduleEditor is open; the editor calls back
        // clickedOKInChildEditor or clickedCancelInChildEditor.
        _scheduleListWindow.getFrame().setEnabled(false);
        _editedSchedule = new Schedule("");

        try
        {
            // Reset to -1 so OK does not remove any existing schedule.
            _editedIndex = -1;

            // create a new schedule
            new ScheduleEditor(_editedSchedule, true, this);
        } catch (ScheduleException se)
        {
            _scheduleListWindow.showError("Unable to create a new schedule!");
        }
    }

    /**
     * Edit a selected schedule.
     * 
     * @param index The selected schedule's index in list.
     */
    public void edit(int index)
    {
        _scheduleListWindow.getFrame().setEnabled(false);
        _editedSchedule = (Schedule) elementAt(index);

        try
        {
            // Remembered so that OK removes the original under its old name and Cancel can
            // reselect it.
            _editedIndex = index;

            // edit selected schedule
            new ScheduleEditor(_editedSchedule, false, this);
        } catch (ScheduleException se)
        {
            _scheduleListWindow.showError("Unable to edit selected schedule!");
        }
    }

    /**
     * Create a duplicate schedule from the selected one.
     * 
     * @param index The selected schedule's index in list.
     */
    public void derive(int index)
    {
        try
        {
            // -1 makes OK treat the copy as a new schedule.
            _editedIndex = -1;
            Schedule _derivedSchedule = (Schedule) elementAt(index);

            // A clone is edited so the original schedule in the list is left unchanged.
            _derivedSchedule = (Schedule) _derivedSchedule.clone();

            // clear the name so that a new one is given in the editor
            _derivedSchedule.setName("");

            // The frame is disabled only after cloning succeeds; if cloning fails, the error is
            // shown and the frame stays enabled.
            _scheduleListWindow.getFrame().setEnabled(false);
            new ScheduleEditor(_derivedSchedule, true, this);
        } catch (Exception s)
        {
            _scheduleListWindow.showError("Unable to derive from the selected schedule!");
        }
    }

    /**
     * Remove selected schedule from list.
     * 
     * @param selectedIndex Selected schedule index.
     */
    public void delete(int selectedIndex)
    {
        // Both the displayed list element and the entry in _schedules are removed.
        if ((selectedIndex >= 0) && (selectedIndex < getListElements().size()))
        {
            _schedules.removeSchedule(((Schedule) elementAt(selectedIndex)).getName());
            // remove from list
            getListElements().removeElementAt(selectedIndex);
        } else
        {
            showNothingSelected();
        }

        _scheduleListWindow.updateApplyStatus();

        // set selection to the next element
        if (selectedIndex < getListElements().size())
        {
            _list.setSelectedIndex(selectedIndex);
        }

        _list.repaint();
    }

    /**
     * Update the action manager and the button states.
     * @param isSelected state passed to the action manager and the buttons
     */
    public void updateButtonState(boolean isSelected)
    {
        // A null window skips the action manager update, but the superclass button update still
        // runs.
        if (_scheduleListWindow != null)
        {
            _scheduleListWindow.updateActionManager(isSelected);
        }
        super.updateButtonState(isSelected);
    }

    /**
     * Get the parent TopLevelFrame of this list.
     * @return TopLevelFrame 
     */
    public TopLevelFrame getFrame()
    {
        return _scheduleListWindow.getFrame();
    }

    private Schedules _schedules;
    private Schedule _editedSchedule;
    private int _editedIndex;
    private ScheduleListWindow _scheduleListWindow;
    private JPanel _buttonPanel;

    /**
     * A single static comparator and sorter, shared by all instances, sorting by name with order
     * 0.
     */
    private static ScheduleListComparator comparator = new ScheduleListComparator(0);
    private static QuickSorter sorter = new QuickSorter(comparator);
}
