/*
 * Shows a grid of toggle buttons for days 1 to 31 plus a Last button, each starting from whether
 * the shared Period includes that day under category code 2. Every selection change is passed to
 * the PeriodChangeListener through onDayOfMonthChanged, so the listener, not this panel, updates
 * the period. Menu commands and setSchedulePeriod work only by setting button selection, which in
 * turn fires those notifications.
 */
package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.config.rbengine.schedule.Period;
import COM.TIBCO.hawk.display.ui.DialogControlPanel;
import COM.TIBCO.hawk.display.ui.MenuButton;
import COM.TIBCO.hawk.display.ui.MenuButtonListener;

import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * DayOfMonthPanel.
 *
 */
class DayOfMonthPanel extends DialogControlPanel
    implements MenuButtonListener {

    static final String CNAME =
      DayOfMonthPanel.class.getName();

    private String[] labels = {
        "Select All",
        "Toggle Selection",
        "Unselect"
    };

    private String[] cmds = {
        "selectall",
        "toggleselection",
        "unselect"
    };

    private PeriodChangeListener _periodChangeListener;
    private Period _schedulePeriod;
    /**
     * Indices 0 to 30 are days 1 to 31 and index 31 is Last; the same index is sent to the
     * listener and passed to isIncluded.
     */
    private DayOfMonthButton[] _dayMonthButton;
    private JTextField _textPeriod;
	
    DayOfMonthPanel(PeriodChangeListener periodChangeListener, JTextField textPeriod) {
	_periodChangeListener = periodChangeListener;
	// Must be set before the buttons are created, because each button constructor reads its
	// initial state from this period.
	_schedulePeriod = _periodChangeListener.getSchedulePeriod();
	_textPeriod = textPeriod;

	_dayMonthButton = new DayOfMonthButton[32];
	for (int i=0; i<32; i++) {
	    _dayMonthButton[i] = new DayOfMonthButton(i);
	}
	setBorder(new TitledBorder(new EtchedBorder(), "Day of Month"));
        addControls();
    }

    /**
     * Create the controls and add them to the panel.
     */
    protected boolean addControls() {

	add(_textPeriod, 5, 0, 380, 20);
        add(new MenuButton(this), 395, 0, 20, 20);
	
	add(createControlPanel(), 5, 25, 415, 60);

        return true;
    }

    /**
     * Create panel with day of months.
     */
    public JPanel createControlPanel() {
	JPanel panel = new JPanel();
	// With a nonzero row count GridLayout ignores the column count and uses ceil(36/3) = 12
	// columns for the 32 day buttons plus 4 fillers.
	panel.setLayout(new GridLayout(3,11));
	for (int i=0; i<32; i++) {
	    int dayNumber = i + 1;
	    // Two hidden fillers after days 10 and 20 pad each row to 12 cells, so rows start at days
	    // 1, 11 and 21, and the third row holds days 21 to 31 and Last.
	    if ((dayNumber == 11) || (dayNumber == 21)) {
		panel.add(new DayOfMonthButton(-1));
		panel.add(new DayOfMonthButton(-1));
	    }
	    panel.add(_dayMonthButton[i]);
	}
	return panel;
    }

    /*
     *set selection state of the daymonth checkboxes
     */
    public void setSchedulePeriod(Period sp){
	_schedulePeriod = sp;
	// Changing selection here fires each button's change listener, so the period change listener
	// hears about every day whose state differs in the new period.
	for (int i=0; i<32; i++) {
	    _dayMonthButton[i].setSelected(
		_schedulePeriod.isIncluded(2, i));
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
	// Week commands treat days in blocks of seven: 2ndW selects indices 7 to 13 (days 8 to 14) and
	// clears days 1 to 7 and 15 to 31. None of them touch the Last button at index 31.
	if (cmd.equals("1stW")) {
	    for (int i=0; i<7; i++) selectDayOfMonth(i);
	    for (int i=7; i<31; i++) unselectDayOfMonth(i);
	} else if (cmd.equals("2ndW")) {
	    for (int i=0; i<7; i++) unselectDayOfMonth(i);
	    for (int i=7; i<14; i++) selectDayOfMonth(i);
	    for (int i=14; i<31; i++) unselectDayOfMonth(i);
	} else if (cmd.equals("3rdW")) {
	    for (int i=0; i<14; i++) unselectDayOfMonth(i);
	    for (int i=14; i<21; i++) selectDayOfMonth(i);
	    for (int i=21; i<31; i++) unselectDayOfMonth(i);
	} else if (cmd.equals("4thW")) {
	    for (int i=0; i<21; i++) unselectDayOfMonth(i);
	    for (int i=21; i<28; i++) selectDayOfMonth(i);
	    for (int i=28; i<31; i++) unselectDayOfMonth(i);
	} else if (cmd.equals("5thW")) {
	    for (int i=0; i<28; i++) unselectDayOfMonth(i);
	    for (int i=28; i<31; i++) selectDayOfMonth(i);
	} else if (cmd.equals("toggleselection")) {
	    // Only these three commands cover all 32 buttons, Last included.
	    for (int i=0; i<32; i++) toggleDayOfMonth(i);
	} else if (cmd.equals("selectall")) {
	    for (int i=0; i<32; i++) selectDayOfMonth(i);
	} else if (cmd.equals("unselect")) {
	    for (int i=0; i<32; i++) unselectDayOfMonth(i);
	}
    }


    /**
     * Toggles the specified day of the month.
     *
     * @param dayOfMonth index [0-31] where 31 is "Last"
     */
    public void toggleDayOfMonth(int dayOfMonth) {
	_dayMonthButton[dayOfMonth].setSelected(
	    ! _dayMonthButton[dayOfMonth].isSelected()
	    );
    }

    /**
     * Select the specified day of the month.
     *
     * @param dayOfMonth index [0-31] where 31 is "Last"
     */
    public void selectDayOfMonth(int dayOfMonth) {
	_dayMonthButton[dayOfMonth].setSelected(true);
    }

    /**
     * Unselect the specified day of the month.
     *
     * @param dayOfMonth index [0-31] where 31 is "Last"
     */
    public void unselectDayOfMonth(int dayOfMonth) {
	_dayMonthButton[dayOfMonth].setSelected(false);
    }

    /**
     * Toggle button for one day of the month.
     */
    class DayOfMonthButton extends JToggleButton implements ChangeListener {
	int dayOfMonth;

	DayOfMonthButton(int dayOfMonth) {
	    this.dayOfMonth = dayOfMonth;
	    setMargin(new Insets(0, 0, 0, 0));
	    String label = (
		(dayOfMonth < 31) ? ("" + (dayOfMonth+1)) : ("Last")
		);
	    setText(label);

	    // A filler has a negative index, is hidden, reads nothing from the period and gets no
	    // listener, so it never reports a change.
	    if (dayOfMonth < 0) { // Filler for column alignment.
	        label = "";
		setVisible(false);
	    } else {
		setSelected(
		    _schedulePeriod.isIncluded(2, dayOfMonth));
		addChangeListener(this);
	    }

	}

	/**
	 * Swing also sends change events for pressing and rollover, so the listener can be called
	 * several times with an unchanged selected state.
	 */
	public void stateChanged(ChangeEvent e) {
	    _periodChangeListener.onDayOfMonthChanged(dayOfMonth, this.isSelected());
	}
    }

}


/*
 * end of file
 */
