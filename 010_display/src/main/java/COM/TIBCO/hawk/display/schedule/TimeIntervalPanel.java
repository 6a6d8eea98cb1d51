/*
 * Replaces the quarter-hour grid of the time-of-day panel with an IntervalListPanel and a smaller
 * action menu. The bulk actions edit part 4 of the Period minute by minute and then resync the
 * list panel. The base constructor calls the overridden addControls, so the list panel is created
 * during the super call and uses the listener, Period and text field that the base assigned before
 * that call.
 */
package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.config.rbengine.schedule.Period;
import COM.TIBCO.hawk.display.ui.MenuButton;
import COM.TIBCO.hawk.display.ui.MenuButtonListener;

import javax.swing.JTextField;

public class TimeIntervalPanel extends TimeOfDayPanel implements MenuButtonListener {
    static final String CNAME = TimeIntervalPanel.class.getName();

    protected String [] labelsForTimeInterval =  {"All day","AM", "PM", "9 to 5"};

    /**
     * Assigned inside addControls while the base constructor is still running. It has no
     * initializer, so the assignment survives; adding an initializer such as "= null" would
     * overwrite it once the super call returns.
     */
    public IntervalListPanel _intervalListPanel;

    public TimeIntervalPanel(PeriodChangeListener periodChangeListener, JTextField textPeriod) {
        super(periodChangeListener, textPeriod);
    }

    protected boolean addControls() {
        add(_textPeriod, 5, 0, 380, 20);
        add(new MenuButton(this),395, 0, 20, 20);
        _intervalListPanel=new IntervalListPanel(_periodChangeListener, _schedulePeriod, _textPeriod);
        add(_intervalListPanel,5, 45, 400, 190);
        return true;
    }

    void resetSchedulePeriod(Period sp){
        // Delegates to the list panel instead of walking the base class's minute buttons, which
        // this subclass never creates.
        _intervalListPanel.resetSchedulePeriod(sp);
    }

    public String [] getActionLabels() {
        return labelsForTimeInterval;
    }

    // the loops below run over minutes of the day (0..1439)
    void selectAM() {
        // Minutes 0 to 719 cover midnight up to 11:59.
        _schedulePeriod.excludeAll(4);
        for (int i=0; i<720; i++)
            _schedulePeriod.include(4,i);
        _intervalListPanel.resetSchedulePeriod(_schedulePeriod);
    }

    void selectPM() {
        _schedulePeriod.excludeAll(4);
        // Minutes 720 to 1439 cover noon up to 23:59.
        for (int i=720; i<1440; i++)
            _schedulePeriod.include(4,i);
        _intervalListPanel.resetSchedulePeriod(_schedulePeriod);
    }

    void select9to5() {
        _schedulePeriod.excludeAll(4);
        // 540 is 9 × 60 and 1020 is 17 × 60, so minutes from 9:00 up to 16:59 are included.
        for (int i=540; i<1020; i++)
            _schedulePeriod.include(4,i);
        _intervalListPanel.resetSchedulePeriod(_schedulePeriod);
    }

    void selectAll() {
        _schedulePeriod.includeAll(4);
        _intervalListPanel.resetSchedulePeriod(_schedulePeriod);
    }
    
    void unselectAll() {
        _schedulePeriod.excludeAll(4);
        _intervalListPanel.resetSchedulePeriod(_schedulePeriod);
    }
    /**
     * The empty body keeps the base toggle from reaching the minute-button grid, which is never
     * built here.
     */
    void toggle() {
    }
}
