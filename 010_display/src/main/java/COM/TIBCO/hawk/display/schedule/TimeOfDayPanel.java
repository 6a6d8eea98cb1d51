/*
 * Lets the user pick which quarter hours of the day a Period includes, using a 24 by 4 grid of
 * toggle buttons split into AM and PM halves. A narrow column of per-hour buttons flips all four
 * quarters of an hour, and a menu offers bulk actions. Each toggle button reports its state
 * changes to the PeriodChangeListener with its hour, quarter and selected flag, so the listener is
 * what updates the Period. The panel reads the Period through isIncluded(0, hour*4+quarter) to set
 * initial and reset states.
 */
package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.config.rbengine.schedule.Period;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.ui.DialogControlPanel;
import COM.TIBCO.hawk.display.ui.MenuButton;
import COM.TIBCO.hawk.display.ui.MenuButtonListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//--------------------TIME OF DAY PANEL----------------------------------------------------------------

public class TimeOfDayPanel extends DialogControlPanel implements MenuButtonListener {
    static final String CNAME = TimeOfDayPanel.class.getName();

    /**
     * Indexed by quarter 0 to 3, giving the minute suffix of each button label.
     */
    private final String[] minString = {":00", ":15", ":30", ":45"};

    /**
     * Runs parallel to cmds by index; actionPerformed matches the command strings, and entries
     * with no matching branch, such as "-", do nothing.
     */
    protected String [] labelsForTimeOfDay = {
        "All day", "AM", "PM", "9 to 5",  "-", "Toggle Selection",
        "Select All", "Unselect"};

    protected String [] cmds = {"allday", "am", "pm", "9to5",  "-",
        "toggleselection", "selectall", "unselect"};

    protected PeriodChangeListener _periodChangeListener;
    protected Period _schedulePeriod;
    protected JTextField _textPeriod;
    // one toggle button per quarter hour: [hour][quarter]
    private MinuteButton[][] _minuteButton;

    public TimeOfDayPanel(PeriodChangeListener periodChangeListener, JTextField textPeriod) {
        _periodChangeListener = periodChangeListener;
        // The Period must be fetched before addControls, because each MinuteButton constructor
        // reads it to set its initial state.
        _schedulePeriod=_periodChangeListener.getSchedulePeriod();
        _textPeriod = textPeriod;
        setBorder(new TitledBorder(new EtchedBorder(), "Time of Day"));
        addControls();
    }



    protected boolean addControls() {
        // The whole grid is built first, because the half-day panels add existing buttons by index
        // rather than creating them.
        _minuteButton=new MinuteButton[24][4];
        for (int i=0; i<24; i++)
            for (int j=0; j<4; j++)
                _minuteButton[i][j]=new MinuteButton(i, j);

        add(_textPeriod, 5, 0, 380, 20);
        add(new MenuButton(this),395, 0, 20, 20);
        add(new Label("AM:"), 5, 25, 200, 20);
        add(new Label("PM:"), 215, 25, 200, 20);
        // Hours 0 to 11 go in the left panel and 12 to 23 in the right one.
        add(new HalfDayPanel(0,12), 5, 45, 200, 240);
        add(new HalfDayPanel(12,24), 215, 45, 200, 240);
        return true;
    }

    public void setSchedulePeriod(Period sp){
        _schedulePeriod=sp;
        // The Period reference is replaced first, because resetSchedulePeriod reads the field.
        resetSchedulePeriod(sp);
    }

    void resetSchedulePeriod(Period sp){
        for (int i=0; i<24; i++)
            for (int j=0; j<4; j++) {
                // Selection comes from the _schedulePeriod field, and the sp argument is not read.
                // The flat index is hour*4 + quarter; for example, 13:45 maps to 13*4 + 3 = 55.
                _minuteButton[i][j].setSelected(_schedulePeriod.isIncluded(0, i*4+j));
            }
    }

    class HalfDayPanel extends JPanel {
        HalfDayPanel(int fromHour, int toHour) {
            setLayout(new BorderLayout());
            add("West", new HalfDayQuarterSelectPanel(fromHour,toHour));
            add("Center", new HalfDayQuarterTimePanel(fromHour,toHour));
        }
    }

    class HalfDayQuarterSelectPanel extends JPanel {
        int fromHour;
        int toHour;

        HalfDayQuarterSelectPanel(int fromHour, int toHour) {
            this.fromHour=fromHour;
            this.toHour=toHour;
            // With 12 rows and 12 buttons, GridLayout makes a single column, one 20-pixel-high
            // button per hour in the 240-pixel height.
            setLayout(new GridLayout(12,4));
            Dimension size=new Dimension(20,240);
            setPreferredSize(size);
            setMaximumSize(size);
            setMinimumSize(size);
            createControlPanel();
        }

        public void createControlPanel(){
            for (int i=fromHour; i<toHour; i++) {
                add(new MinuteSelectButton(i));
            }
        }

        class MinuteSelectButton extends JButton implements ActionListener {
            int hour;
            MinuteSelectButton(int hour) {
                this.hour=hour;
                String label = "";
                setText(label);
                Dimension size=new Dimension(10,20);
                setPreferredSize(size);
                setMaximumSize(size);
                setMinimumSize(size);
                setBorder(DisplayDefines.raisedBorder);
                this.addActionListener(this);
            }
            public void actionPerformed(ActionEvent e) {
                // Flips each quarter independently, so an hour with some quarters selected ends up
                // with its selection inverted rather than cleared. Each flip notifies the listener
                // through the button's stateChanged.
                _minuteButton[hour][0].setSelected(!_minuteButton[hour][0].isSelected());
                _minuteButton[hour][1].setSelected(!_minuteButton[hour][1].isSelected());
                _minuteButton[hour][2].setSelected(!_minuteButton[hour][2].isSelected());
                _minuteButton[hour][3].setSelected(!_minuteButton[hour][3].isSelected());
            }
        }
    }

    class HalfDayQuarterTimePanel extends JPanel {
        int fromHour;
        int toHour;

        HalfDayQuarterTimePanel(int fromHour, int toHour) {
            this.fromHour=fromHour;
            this.toHour=toHour;
            // Forty-eight buttons in 12 rows give 4 columns, so each row is one hour and each
            // column one quarter.
            setLayout(new GridLayout(12,4));
            Dimension size=new Dimension(300,240);
            setPreferredSize(size);
            setMaximumSize(size);
            setMinimumSize(size);
            createControlPanel();
        }

        public void createControlPanel(){
            for (int i=fromHour; i<toHour; i++) {
                for (int j=0; j<4; j++) {
                    add(_minuteButton[i][j]);
                }
            }
        }
    }

    class MinuteButton extends JToggleButton implements ChangeListener {
        int hour;
        int quarter;

        MinuteButton(int hour, int quarter) {
            this.hour=hour;
            this.quarter=quarter;
            setMargin(new Insets(0,0,0,0));
            int labelHour;
            // Converts to a 12-hour label: hour 0 shows as 12, hour 12 stays 12, and hour 13
            // becomes 1. For example, hour 13 and quarter 2 give "1:30". The "AM:" and "PM:"
            // captions tell the halves apart.
            if (hour>12) labelHour=hour-12;
            else if (hour==0) labelHour=12;
            else labelHour=hour;

            String label = ""+(labelHour)+minString[quarter];
            setText(label);
            Dimension size=new Dimension(30,20);
            setPreferredSize(size);
            setMaximumSize(size);
            setMinimumSize(size);
            // The initial state is set before the listener is added, so building the grid does not
            // send notifications.
            setSelected(_schedulePeriod.isIncluded(0, hour*4+quarter));
            addChangeListener(this);
        }

        public void stateChanged(ChangeEvent e) {
            // Swing fires ChangeEvents for press, arm and rollover as well as selection, so the
            // listener can receive repeated calls with the same selected value.
            _periodChangeListener.onTimeOfDayChanged(hour, quarter, isSelected());
        }
    }

    public String [] getActionLabels() {
        return labelsForTimeOfDay;
    }

    public String [] getActionCmds() {
        return cmds;
    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        // "allday" and "selectall" both run selectAll. Unknown commands are ignored.
        if (cmd.equals("allday"))
            selectAll();
        else if (cmd.equals("am"))
            selectAM();
        else if (cmd.equals("pm"))
            selectPM();
        else if (cmd.equals("9to5"))
            select9to5();
        else if (cmd.equals("toggleselection"))
            toggle();
        else if (cmd.equals("selectall"))
            selectAll();
        else if (cmd.equals("unselect"))
            unselectAll();
    }

    void selectAll() {
        // Each button whose state actually changes notifies the listener, so this can send up to
        // 96 notifications.
        for (int i=0; i<24; i++)
            selectHour(i);
    }

    void unselectAll() {
        for (int i=0; i<24; i++)
            unselectHour(i);
    }

    void selectAM() {
        for (int i=0; i<12; i++)
            selectHour(i);
        for (int i=12; i<24; i++)
            unselectHour(i);
    }

    void selectPM() {
        for (int i=0; i<12; i++)
            unselectHour(i);
        for (int i=12; i<24; i++)
            selectHour(i);
    }

    /**
     * Hours 9 to 16 are selected, covering quarters 9:00 through 16:45. All other hours are
     * cleared.
     */
    void select9to5() {
        for (int i=0; i<9; i++)
            unselectHour(i);
        for (int i=9; i<17; i++)
            selectHour(i);
        for (int i=17; i<24; i++)
            unselectHour(i);
    }

    void toggle() {
        for (int i=0; i<24; i++)
            toggleHour(i);
    }

    void toggleHour(int hour) {
        for (int i=0; i<4; i++)
            _minuteButton[hour][i].setSelected(!(_minuteButton[hour][i].isSelected()));
    }
    
    void selectHour(int hour) {
        for (int i=0; i<4; i++)
            _minuteButton[hour][i].setSelected(true);
    }

    void unselectHour(int hour) {
        for (int i=0; i<4; i++)
            _minuteButton[hour][i].setSelected(false);
    }


}
