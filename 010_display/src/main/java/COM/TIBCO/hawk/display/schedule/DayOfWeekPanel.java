/*
 * Shows seven day-of-week toggle buttons beneath five week-of-month check boxes, First to Last.
 * All twelve live in one array and take their initial state from the shared Period under category
 * code 1. Each button forwards its index and selected state to the PeriodChangeListener through
 * onDayOfWeekChanged, with indices 0 to 6 for days and 7 to 11 for the week attributes. The menu
 * shortcuts and setSchedulePeriod change only button selection and rely on those change events to
 * reach the listener.
 */
package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.config.rbengine.schedule.Period;
import COM.TIBCO.hawk.display.ui.DialogControlPanel;
import COM.TIBCO.hawk.display.ui.MenuButton;
import COM.TIBCO.hawk.display.ui.MenuButtonListener;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * DayOfWeekPanels.
 * All attributes and days of the week.  PeriodChangeListener interface
 * is updated when values change.
 * 
 */
public class DayOfWeekPanel extends DialogControlPanel 
				     implements MenuButtonListener {
    
    static final String CNAME = DayOfWeekPanel.class.getName();

    /**
     * Indexed like _weekdayButton: 0 to 6 are Sunday to Saturday and 7 to 11 are the week-of-month
     * choices.
     */
    private String[] dayOfWeekString = {
	"Sun",
	"Mon",
	"Tue",
	"Wed",
	"Thu",
	"Fri",
	"Sat",
	"First",
	"Second",
	"Third",
	"Fourth",
	"Last"
    };

    private String[] labels = {
        "Weekday",
        "Weekend",
        "-",
        "Select All",
        "Toggle Selection",
        "Unselect"
    };

    /**
     * Parallel to labels, entry by entry; actionPerformed has no branch for the '-' entry, so it
     * changes nothing here.
     */
    private String[] cmds = {
        "weekday",
        "weekend",
        "-",
        "selectall",
        "toggleselection",
        "unselect"
    };

    private PeriodChangeListener _periodChangeListener;
    private Period _schedulePeriod;
    private JToggleButton[] _weekdayButton;
    private JTextField _textPeriod;

    public DayOfWeekPanel (
	PeriodChangeListener periodChangeListener,
	JTextField textPeriod) {
	super();
	_periodChangeListener = periodChangeListener;
	// Read before the buttons are built, since both button constructors take their initial state
	// from it.
	_schedulePeriod = _periodChangeListener.getSchedulePeriod();
	_textPeriod = textPeriod;
	
	_weekdayButton = new JToggleButton[12];
	// Slots 0 to 6 are toggle buttons and slots 7 to 11 are check boxes, yet both report through
	// onDayOfWeekChanged, so the listener tells them apart only by index.
	for (int i=0; i<7; i++) {
	    _weekdayButton[i] = new WeekdayButton(i);
	}
	for (int i=7; i<12; i++) {
	    _weekdayButton[i] = new WeekdaySelectionButton(i);	    
	}
	setBorder(new TitledBorder(new EtchedBorder(), "WeekDay of Month"));
        addControls();
    }

    /**
     * Create the controls and add them to the panel.
     */
     protected boolean addControls() {
	add(_textPeriod, 5, 0, 380, 20);
        add(new MenuButton(this), 395, 0, 20, 20);
	
	add(createControlPanel(), 5, 25, 413, 40);

     	return true;
    }

    public JPanel createControlPanel() {
	JPanel attributepanel = new JPanel();
	attributepanel.setLayout(new GridLayout(1,5));
	// Check boxes go in the top row and day buttons in the row below, each in array order.
	for (int i=7; i<12; i++) {
	    attributepanel.add(_weekdayButton[i]);	    
	}

	JPanel daypanel = new JPanel();
	daypanel.setLayout(new GridLayout(1,7));
	for (int i=0; i<7; i++) {
	    daypanel.add(_weekdayButton[i]);
	}

	JPanel panel = new JPanel();
	panel.setLayout(new BorderLayout());
	panel.add("North",attributepanel);
	panel.add("Center", daypanel);
	
	return panel;

    }

    /*
     *set selection state of the day checkboxes
     */
    public void setSchedulePeriod(Period sp){
	_schedulePeriod = sp;
	// Covers all 12 slots, so the week attributes are refreshed too; each button whose state
	// changes notifies the listener.
	for (int i=0; i<12; i++) {
	    _weekdayButton[i].setSelected(
		_schedulePeriod.isIncluded(1, i));
	}
    }

    public String[] getActionLabels() {
       return labels;
    }

    public String[] getActionCmds() {
       return cmds;
    }

    /********************************************************************
      * Handles ActionEvents thrown by the Menu.
      ********************************************************************/
    public void actionPerformed(ActionEvent e) {
	String cmd = e.getActionCommand();
	// Menu commands act only on days 0 to 6 and leave the First to Last check boxes alone. Weekday
	// selects Monday to Friday and clears Sunday and Saturday; weekend does the opposite.
	if (cmd.equals("weekday")) {
	    for (int i=1; i<6; i++) selectWeekday(i);
	    unselectWeekday(0);
	    unselectWeekday(6);
	} else if (cmd.equals("weekend")) {
	    for (int i=1; i<6; i++) unselectWeekday(i);
	    selectWeekday(0);
	    selectWeekday(6);
	} else if (cmd.equals("toggleselection")) {
	    // Each day is flipped on its own, so a Monday-to-Friday selection becomes Sunday and
	    // Saturday only.
	    for (int i=0; i<7; i++) toggleWeekday(i);
	} else if (cmd.equals("selectall")) {
	    for (int i=0; i<7; i++) selectWeekday(i);
	} else if (cmd.equals("unselect")) {
	    for (int i=0; i<7; i++) unselectWeekday(i);
	}
    }


    /**
     * Toggles the specified day of the week.
     *
     * @param weekday index [0-6] where 0 is Sunday
     */
    public void toggleWeekday(int weekday) {
	_weekdayButton[weekday].setSelected(
	    ! _weekdayButton[weekday].isSelected()
	    );
    }

    /**
     * Select the specified day of the week.
     *
     * @param weekday index [0-6] where 0 is Sunday
     */
    public void selectWeekday(int weekday) {
	_weekdayButton[weekday].setSelected(true);
    }

    /**
     * Unselect the specified day of the week.
     *
     * @param weekday index [0-6] where 0 is Sunday
     */
    public void unselectWeekday(int weekday) {
	_weekdayButton[weekday].setSelected(false);
    }

    /**
     * Toggle button for one day of the week.
     */
    class WeekdayButton extends JToggleButton implements ChangeListener {
	int dayOfWeek;

	WeekdayButton(int dayOfWeek) {
	    this.dayOfWeek = dayOfWeek;
	    setMargin(new Insets(0, 0, 0, 0));
	    String label = dayOfWeekString[dayOfWeek];
	    setText(label);
	    setSelected(
		_schedulePeriod.isIncluded(1, dayOfWeek));
	    addChangeListener(this);
	}

	/**
	 * Called for every model change, including pressing and rollover, so the listener may get the
	 * same selected state several times.
	 */
	public void stateChanged(ChangeEvent e) {
	    _periodChangeListener.onDayOfWeekChanged(dayOfWeek, this.isSelected());
	}
    }

    /**
     * Check box for a week-of-month attribute (First ... Last).
     */
    class WeekdaySelectionButton extends 
			JCheckBox implements ChangeListener {
	int dayOfWeek;

	WeekdaySelectionButton(int dayOfWeek) {
	    this.dayOfWeek = dayOfWeek;
	    setMargin(new Insets(0, 0, 0, 0));
	    String label = dayOfWeekString[dayOfWeek];
	    setText(label);
	    setSelected(
		_schedulePeriod.isIncluded(1, dayOfWeek));
	    addChangeListener(this);
	}

	/**
	 * Sends its slot index, 7 to 11, to the same listener method the days use.
	 */
	public void stateChanged(ChangeEvent e) {
	    _periodChangeListener.onDayOfWeekChanged(dayOfWeek, this.isSelected());
	}
    }
}


/*
 * end of file
 */
