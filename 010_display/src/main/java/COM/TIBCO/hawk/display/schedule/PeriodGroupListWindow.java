/*
 * Lists the period groups held in a Schedules object, sorted by name, and runs create, edit,
 * derive and delete for them inside a ScheduleListWindow. Create, edit and derive record the group
 * being edited and its index (-1 for a new one), then open a PeriodGroupEditor on a clone. The
 * editor's OK or cancel callback updates _schedules, rebuilds the list and selects the group
 * again. Deletion is refused while a schedule still uses the group.
 */
package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.config.rbengine.schedule.PeriodGroup;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;
import COM.TIBCO.hawk.display.ShowMessageDialog;
import COM.TIBCO.hawk.display.ui.GenericListEditor;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.util.sort.QuickSorter;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class
  PeriodGroupListWindow
    extends GenericListEditor
      implements PeriodGroupParentWindow
{
	static final String CNAME = PeriodGroupListWindow.class.getName();

	private Schedules      _schedules;
	private PeriodGroup        _editedPeriodGroup;
	/**
	 * Index of the group under edit, or -1 when creating or deriving a new one.
	 */
	private int            _editedIndex;
	private JPanel         _buttonPanel;
	private ScheduleListWindow _scheduleListWindow;
	
	/**
	 * Shared by all instances; every list rebuild sorts with it.
	 */
	private static PeriodGroupComparator comparator = new PeriodGroupComparator(0);
	private static QuickSorter sorter = new QuickSorter(comparator);
	
	public PeriodGroupListWindow(ScheduleListWindow scheduleListWindow)
	{
		super(scheduleListWindow, "");
		_scheduleListWindow = scheduleListWindow;
		_schedules          = new Schedules();
		_editedIndex     = -1;
		setCellRenderer(new PeriodGroupCellRenderer());
		// _buttonPanel is set only through addExtraButtons, so the panel is passed on only if that
		// happened before this point.
		if(_buttonPanel != null)
			_scheduleListWindow.addExtraButtons(_buttonPanel);
	}
	
	public Schedules getSchedules()
	{
		return _schedules;
	}
	
	public void onSchedulesChanged(Schedules schedules)
	{
		_schedules = schedules;
		populateListElements(_schedules);
	}

	public void addExtraButtons(JPanel buttonPanel)
	{
		_buttonPanel = buttonPanel;
	}
	
	public boolean hasPeriodGroupWithName(String newName)
	{
		PeriodGroup[] periodGroups = _schedules.getPeriodGroups();
		for (int i = 0; i < periodGroups.length; i++)
		{
			if (periodGroups[i].getName().equals(newName) == true)
			{
				return true;
			}
		}
		
		return false;
	}
	
	public void clickedOKInChildEditor(PeriodGroup periodGroup)
	{
		// Renames only when an existing group was edited and its name changed, then adds the
		// group; a new group skips the rename.
		if (_editedIndex != -1 && 
                    _editedPeriodGroup != null &&
                    !_editedPeriodGroup.getName().equals(periodGroup.getName()))
                {
                    // it is an edit operation, rename the period group
                    _schedules.renamePeriodGroup(_editedPeriodGroup.getName(), 
                                                 periodGroup.getName());
                }
                _schedules.addPeriodGroup(periodGroup);

		resetList(periodGroup);
	}
	public void clickedCancelInChildEditor()
	{
		PeriodGroup periodGroup = null;
		// After a cancelled edit the original element is selected again; after a cancelled new
		// group nothing is.
		if (_editedIndex != -1)
		{
			periodGroup = (PeriodGroup)elementAt(_editedIndex);
		}
		
		resetList(periodGroup);
	}
	public void resetList(PeriodGroup periodGroup)
	{
		populateListElements(_schedules);

		_scheduleListWindow.updateApplyStatus();
		_scheduleListWindow.getFrame().activate();
		_scheduleListWindow.getFrame().doLayout();
		_scheduleListWindow.getFrame().repaint();
		
		if (periodGroup != null)
		{
			_list.setSelectedValue(periodGroup, true);
		}
		// Cleared so the next action starts without a leftover group.
		_editedPeriodGroup = null;
	}
	
	public void populateListElements(Schedules scheduleList)
	{
	    // Builds from _schedules; the scheduleList argument is not read.
	    populateListElements(sorter.sort(toVector(_schedules.getPeriodGroups())));
	}

	// refuse to delete a period group that is still used by a schedule
	public boolean onDelete(Object o)
	{
		PeriodGroup periodGroup = (PeriodGroup)o;

		String name = _schedules.getScheduleUsingPeriodGroup(periodGroup.getName());
  	if (name != null) {
  		displayError("Cannot delete period group " + periodGroup.getName() + ".\nIt is used by " + name);
  		return false;
  	}
  	_schedules.removePeriodGroup(periodGroup);
  	return true;
	}

        // new PeriodGroup .. edit it
	public void create()
	{
		_editedIndex = -1;
		// The new group gets the first free generated name and is edited as a new group.
		_editedPeriodGroup = new PeriodGroup(getUniquePeriodGroupName());
		editPeriodGroup(true);
	}
	
	public void edit(int index)
	{
		if (hasSelection(index) == true)
		{
			_editedIndex = index;
			_editedPeriodGroup = (PeriodGroup)elementAt(index);
			editPeriodGroup(false);
		}
	}
	
	public void derive(int index)
	{
		if (hasSelection(index) == true)
		{
			try
			{
				_editedIndex = -1;
				// The copy keeps its source's name, and because it is edited as a new group, the
				// editor refuses it until the name is changed.
				_editedPeriodGroup =  (PeriodGroup) ((PeriodGroup)elementAt(index)).clone();
				editPeriodGroup(true);
			}
			catch (Exception s)
			{
				_scheduleListWindow.showError("Unable to derive from the selected period group!");
			}
		}
	}
	
	public void delete(int selectedIndex) 
	{
		super.delete(selectedIndex);
		_scheduleListWindow.updateApplyStatus();
	}
	
	/**
	 * Passes the state to the schedule window's action manager before the base class handles it.
	 */
	public void updateButtonState(boolean b)
	{
		if(_scheduleListWindow != null)
		{
			_scheduleListWindow.updateActionManager(b);
		}
		super.updateButtonState(b);
	}
	
	private void editPeriodGroup(boolean editExisting)
	{
		// The editor gets a clone, so a cancel leaves the listed group untouched; if cloning
		// throws, the original is passed instead. The flag becomes the editor's mode: create and
		// derive pass true, edit passes false.
		PeriodGroup pg = _editedPeriodGroup;
		try {
		  pg = (PeriodGroup) _editedPeriodGroup.clone();
		} catch (Exception e) {}
		new PeriodGroupEditor(pg, editExisting, this);
	}
	
	private String getUniquePeriodGroupName()
	{
		String name = "PeriodGroup";
		String tmp;
		// Tries PeriodGroup-0 to PeriodGroup-255 and returns the first unused one: with -0 and -1
		// taken it returns PeriodGroup-2.
		for (int i = 0; i < 256; i++)
		{
			tmp = name + "-" + i;
			if (_schedules.getPeriodGroup(tmp) == null)
			{
				return tmp;
			}
		}
		
		// Fallback when all 256 names are taken; its angle brackets fail the editor's character
		// check, so the user has to rename it.
		return "<PeriodGroup>";
	}
	
	private boolean hasSelection(int index)
	{
		if (index == -1)
		{
			// displayError always returns false, so an empty selection shows the message and then
			// reports false.
			return displayError("Nothing to Edit .. Selection Empty !");
		}
		return true;
	}
	
	private boolean displayError(String text)
	{
		ShowMessageDialog md = new ShowMessageDialog(getFrame(), text, "Error", JOptionPane.ERROR_MESSAGE);
		md.show();
		return false;
	}
	
	public TopLevelFrame getFrame()
	{
		return _scheduleListWindow.getFrame();
	}
}
