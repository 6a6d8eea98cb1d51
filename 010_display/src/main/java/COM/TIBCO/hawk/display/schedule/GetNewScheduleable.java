package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.config.rbengine.schedule.PeriodGroup;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.ui.GenericListEditor;
import COM.TIBCO.hawk.display.ui.ModalDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * GetNewScheduleable.
 *
 */
public class GetNewScheduleable extends ModalDialog {
    static final String CNAME =
	GetNewScheduleable.class.getName();

    private ScheduleInclusionList _parentEditor;
    private ScheduleablePeriodGroupPanel _periodGroupPanel;
    private Schedules _schedules;
    private PeriodGroup _selectedPeriodGroup;


    /**
     * Constructor.
     */
    public GetNewScheduleable(ScheduleInclusionList parentEditor,
			      Schedules schedules) {

	// Modal, so the caller waits until a group has been picked or the dialog is cancelled.
	super(parentEditor.getFrame(), "Select Period Group", true);
	_parentEditor = parentEditor;
	_schedules = schedules;

	/*
     	 * Create inner panel, then outer panel for that and bottom controls.
	 */

	JPanel _outerPanel = new JPanel();
        _outerPanel.setLayout(new BorderLayout());
        _outerPanel.setBorder(DisplayDefines.emptyBorder5);
        _outerPanel.setPreferredSize(new Dimension(525, 475));
        _outerPanel.setBackground(Color.lightGray);
	
	// Only groups the parent editor marks as selectable are listed.
	_periodGroupPanel =
	    new ScheduleablePeriodGroupPanel(
		parentEditor.getSelectablePeriodGroups());

	_outerPanel.add("Center", _periodGroupPanel);
        _outerPanel.add("South", constructBottomControls());

        getContentPane().add(_outerPanel);
	
	center(340, 335);

	setResizable(false);

	activate();
    }

    /**
     * Add the selected period group to the parent editor.
     *
     */
    public void ok() {
	// -1 means nothing is selected. In that case the dialog just closes without adding anything.
	int index = _periodGroupPanel.getSelectedIndex();
	if (index != -1) {
	    PeriodGroup selectedPeriodGroup =
		(PeriodGroup) _periodGroupPanel.elementAt(index);
	    _parentEditor.addPeriodGroup(selectedPeriodGroup);
	}
	super.ok();
    }


    /**
     * Create the grid with scheduleable period groups (within a scroller).
     */
    private class ScheduleablePeriodGroupPanel extends GenericListEditor {
	
	public ScheduleablePeriodGroupPanel(Vector periodGroups) {
	    super("Period Groups", periodGroups, false, false, false, false);
	    setCellRenderer(new PeriodGroupCellRenderer());
        }

	/**
	 * Perform "EDIT".
	 */
	public void edit(int index) {
	    // Editing a row, for example by double-click, adds that row's group right away. ok() reads
	    // the list selection, not this field.
	    _selectedPeriodGroup = (PeriodGroup) elementAt(index);
	    // The qualified call runs the dialog's ok() rather than a method of the list editor.
	    GetNewScheduleable.this.ok();
	}
    }

    /**
     * Label for OK button is ADD.
     * @see ModalDialog#getOKLabel
     */
    public String getOKLabel(){
        return "Add";
    }

    /**
     * Label for CANCEL button is CANCEL.
     * @see ModalDialog#getCancelLabel
     */
    public String getCancelLabel(){
        return "Cancel";
    }

}


/*
 * end of file
 */
