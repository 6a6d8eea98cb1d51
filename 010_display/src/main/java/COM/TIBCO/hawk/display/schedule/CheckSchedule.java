/*
 * Runs a non-modal dialog that checks whether a typed date and time falls inside one chosen
 * schedule, or inside each of the given schedules. The constructor puts a placeholder schedule in
 * front of the caller's schedules, so combo index 0 means test all. ok() parses the date and time
 * fields, calls inSchedule for the selected entry or entries, and fills a result vector. That same
 * vector object is the row store of the result table, so filling it and then calling setText makes
 * the new rows appear. Clicking either text field or changing the combo selection clears the table
 * through setText(null).
 */
package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.config.rbengine.schedule.Schedule;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.ui.DialogControlPanel;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.TableListModel;
import COM.TIBCO.hawk.display.ui.TableListPanel;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * CheckSchedule.
 *
 */
public class CheckSchedule extends ModalDialog {
    static final String CNAME =
	CheckSchedule.class.getName();

    /**
     * Selectable entries: index 0 is the *All* placeholder and indices 1 and up are the caller's
     * schedules in their given order, so a combo index maps straight into this vector.
     */
    private Vector _schedules = new Vector();
    /**
     * Shared with the result table as its list elements; ok() empties and refills it in place
     * rather than replacing it, so the table keeps looking at the same object.
     */
    private Vector _results;

    private ScheduleTestNames _scheduleTestName;
    private ScheduleTestDate _scheduleTestDate;
    private ScheduleTestTime _scheduleTestTime;
    /**
     * Created inside ScheduleTestPanel.addControls, not here, so it stays null until the center
     * panel is built in the constructor.
     */
    private ScheduleTestResultTable _resultTable;


    /**
     * Constructor.
     *
     * Dialog for testing whether a date and time fall within the given
     * schedules.
     */
    public CheckSchedule(TopLevelFrame frame, Vector v) {
	super(frame, "Test Schedule", false);

	// Placeholder whose only job is to be the first combo entry; ok() never tests it.
	Schedule schedule = new Schedule("*All*");
	_schedules.addElement(schedule);

	// Every element of v must be a Schedule, because the combo renderer and ok() cast each entry.
	for (int i=0; i<v.size(); i++)  {
	    _schedules.addElement(v.elementAt(i));
	}

	// Must exist before ScheduleTestPanel is built, since addControls hands this vector to the
	// result table.
	_results = new Vector();
	
	_scheduleTestName = new ScheduleTestNames(_schedules);
	_scheduleTestDate = new ScheduleTestDate();
	_scheduleTestTime = new ScheduleTestTime();

	/*
	 * Create inner panel, then outer panel for that and bottom controls.
	 */
	JPanel _outerPanel = new JPanel();
        _outerPanel.setLayout(new BorderLayout());
        _outerPanel.setBorder(DisplayDefines.emptyBorder5);
        _outerPanel.setPreferredSize(new Dimension(525, 475));
        _outerPanel.setBackground(Color.lightGray);
	
	// Building this panel creates _resultTable and fills the date and time fields with the current
	// time.
	_outerPanel.add("Center", new ScheduleTestPanel());
        _outerPanel.add("South", constructBottomControls());

        getContentPane().add(_outerPanel);
	
	center(340, 335);

	setResizable(false);

	activate();
    }

    /**
     * Test the entered date and time against the selected schedule(s).
     *
     */
    public void ok() {
	
	String dateTime =
	    _scheduleTestDate.getText() + " " + _scheduleTestTime.getText();

	/*
	 * Validate date entry
	 */
	Date trialTime;
	try {
	    // Default lenient parsing rolls out-of-range fields over instead of failing, so month 13
	    // becomes January of the next year and 10:61 becomes 11:01; only text that does not fit
	    // the pattern reaches the catch.
	    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm");
	    trialTime = df.parse(dateTime);
	} catch (ParseException e) {
	    // A non-null text marks the table as not blank and shows this message in place of the
	    // result heading; the rows already in _results are left as they were.
	    _resultTable.setText("Error:  Please specified a valid Date and " +
				 "Time value.");
	    return;
	}

	Calendar calendar = new GregorianCalendar();
	calendar.setTime(trialTime);

	/*
	 * Get description of the test date/time.
	 */
	SimpleDateFormat formatter =
	    new SimpleDateFormat("EEEE, MMMM d, yyyy  HH:mm");
	String testDateTime = formatter.format(trialTime);
	
	/*
	 * Test and get result.
	 */
	_results.removeAllElements();

	int selectedIndex = _scheduleTestName.getSelectedIndex();
	if (selectedIndex == 0) {   // Test all.
	    // Starts at 1 to skip the placeholder, giving one row per real schedule; with no schedules
	    // passed in, the table stays empty.
	    for (int i=1; i<_schedules.size(); i++) {
		Schedule schedule = (Schedule) _schedules.elementAt(i);
		Boolean isIn;
		if (schedule.inSchedule(trialTime)) {
		    isIn = new Boolean(true);
		} else {
		    isIn = new Boolean(false);
		}
		_results.addElement(new ResultItem(isIn, schedule));
	    }
	} else {          // Test one.
	    // The selected index already points at the matching schedule because the combo shows the
	    // _schedules vector in the same order.
	    Schedule schedule = (Schedule)
		_schedules.elementAt(selectedIndex);
	    Boolean isIn;
	    if (schedule.inSchedule(trialTime)) {
		isIn = new Boolean(true);
	    } else {
		isIn = new Boolean(false);
	    }
	    _results.addElement(new ResultItem(isIn, schedule));
	}
	
	
	// Setting the heading also repaints the table, which is when the rows just added to _results
	// become visible.
	_resultTable.setText("Result:  " + testDateTime);

    }

    /**
     * Create the controls and add them to the panel.
     */
    private class ScheduleTestPanel extends DialogControlPanel {

        public ScheduleTestPanel() {
            addControls();
        }

        /**
         * Create the panel.
         */
        public boolean addControls() {

	    /*
	     * Add labels and text fields.
	     */
	    add(new JLabel("Schedule:"), 5, 5, 110, 20);
	    add(new JLabel("Date (mm/dd/yyyy):"), 5, 40, 110, 20);
	    add(new JLabel("Time (hh:mm):"), 5, 70, 110, 20);

	    // Given the shared _results vector, so the rows added by ok() are the rows this table
	    // shows.
	    _resultTable = new ScheduleTestResultTable(_results);
	    
	    add(_scheduleTestName, 120, 5, 190, 20);
	    add(_scheduleTestDate, 120, 40, 190, 20);
	    add(_scheduleTestTime, 120, 70, 190, 20);
	    add(_resultTable, 5, 100, 310, 145);

	    /*
	     * Set initial values for date and time fields by splitting the
	     * formatted current time at the '@' separator.
	     */
	    SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy@HH:mm");
	    Date currentTime = new Date();
	    String dateString = formatter.format(currentTime);
	    int atAt = dateString.indexOf('@');
	    _scheduleTestDate.setText(dateString.substring(0, atAt));
	    _scheduleTestTime.setText(dateString.substring(atAt+1));

            return true;
        }
    }

    /**
     * Label for OK button is TEST.
     * @see ModalDialog#getOKLabel
     */
    public String getOKLabel(){
        return "Test";
    }

    /**
     * Label for CANCEL button is CLOSE.
     * @see ModalDialog#getCancelLabel
     */
    public String getCancelLabel(){
        return "Close";
    }

    /**
     * GUI: ScheduleTestNames ComboBox.
     */
    private class ScheduleTestNames extends JComboBox {
	ScheduleTestNames(Vector v) {
	    super(v);

	    setEditable(false);
	    // Starts on the *All* placeholder, so a first press of Test checks every schedule.
	    setSelectedIndex(0);

	    addItemListener(new ScheduleItemListener());
	    setRenderer(new ScheduleNameRenderer());	    

	}
    }

    /**
     * A custom list cell renderer that shows the schedule name.
     */
    private class ScheduleNameRenderer extends DefaultListCellRenderer {
	
	public ScheduleNameRenderer() {
	}

	public Component getListCellRendererComponent(JList list,Object value,
                                                int index,boolean isSelected,
						boolean cellHasFocus) {
	    super.getListCellRendererComponent(list,value,index,isSelected,
					       cellHasFocus);
	    // Each combo item is a Schedule, the placeholder included, so the cell shows its name
	    // instead of the toString text the default renderer would use.
	    Schedule schedule = (Schedule) value;
	    setText(schedule.getName());
	    return this;
	}
    }

    /**
     * GUI: Text field for DATE.
     */
    private class ScheduleTestDate extends JTextField {
	ScheduleTestDate() {
	    setEditable(true);
	    addMouseListener(new ScheduleTestMouseAdapter());
       }
    }

    /**
     * GUI: Text field for TIME.
     */
    private class ScheduleTestTime extends JTextField {
	ScheduleTestTime() {
	    setEditable(true);
	    addMouseListener(new ScheduleTestMouseAdapter());
       }
    }

    /**
     * Standard mouse adapter ... just clears result when field is clicked.
     */
    private class ScheduleTestMouseAdapter extends MouseAdapter {
	public void mouseClicked(MouseEvent e) {
	    // Clicking a field to edit it removes the previous result, so it cannot be read against
	    // the new input.
	    _resultTable.setText(null);
	}
    }

    /**
     * Clear result when list selection changes.
     */
    private class ScheduleItemListener implements ItemListener {
	public void itemStateChanged (ItemEvent e) {
	    _resultTable.setText(null);
	}
    }

    private class ResultItem {
	Boolean _inSchedule;
	Schedule _schedule;

	ResultItem(Boolean inSchedule, Schedule schedule) {
	    _inSchedule = inSchedule;
	    _schedule = schedule;
	}

	Boolean isIn() {
	    return _inSchedule;
	}

	Schedule getSchedule() {
	    return _schedule;
	}
    }

    /**
     * GUI: Result table.
     */
    private class ScheduleTestResultTable extends JPanel
	implements TableListModel {

	/**
	 * True once a clear has been done and no text has been set since; it stops repeated clears
	 * from resetting the heading and emptying the rows again.
	 */
	private boolean blank;

	private TableListPanel _tableListPanel;
	private Vector _listElements;

	private String[] _colunnHeaders = {"In", "Schedule"};
	private int[] _columnSizes = {50, 275};


	public ScheduleTestResultTable(Vector listElements) {
	    setLayout(new BorderLayout());
	    setPreferredSize(new Dimension(365, 200));
	    setBackground(Color.lightGray);

	    _listElements = listElements;

	    _tableListPanel = new TableListPanel("Result:", this);

	    add("Center", _tableListPanel);
	}


	public void setText(String text) {

	    /*
	     * If we are just clearing, remember this state so we dont
	     * continually reset the default decription and remove elements.
	     */
	    if (text == null) {  // Clearing ..
		// Only the first clear after a result resets the heading and empties the shared rows;
		// later clears just repaint.
		if (!blank) {
		    _tableListPanel.setDescription("Result:");
		    _listElements.removeAllElements();
		}
		blank = true;
		update();     // Must update table separate/additional to panel.
		return;
	    }

	    blank = false;
	    _tableListPanel.setDescription(text);
	    update();
	}

	/*
	 * Implement TableListModel
	 */
	public String[] getColumnHeadings() {
	    return _colunnHeaders;
	}
	 
        public int[] getColumnSizes() {
	    return _columnSizes;
	}

	public Class getColumnClass(int col) {
	    if (col == 0) {
		return Boolean.class;
	    }
	    return String.class;
	}

	/**
	 * Row order follows _results; column 0 gives the Boolean in-schedule flag, matching
	 * getColumnClass, and any other column gives the schedule name.
	 */
	public Object getValueAt(int row, int column) {
	    ResultItem item = (ResultItem) _listElements.elementAt(row);
	    if (item != null) {
		if (column == 0) {
		    return item.isIn();
		}
		return item.getSchedule().getName();
	    } else {
		return "";
	    }
	}

	/**
	 * Zero when no vector was supplied; otherwise the current size of the shared results.
	 */
	public int getRowCount() {
	    if (_listElements == null) {
		return 0;
	    }
        return _listElements.size();
    }

    public int getColumnCount() {
        return 2;
    }

        public Vector getDataVector() {
	    return _listElements;
	}

	
	public void update() {
	    _tableListPanel.resizeAndRepaint();
	}

    }
}


/*
 * end of file
 */
