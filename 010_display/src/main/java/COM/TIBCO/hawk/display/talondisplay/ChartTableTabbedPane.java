package COM.TIBCO.hawk.display.talondisplay;

import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.ui.HelpTextArea;
import COM.TIBCO.hawk.display.ui.TableWithCellDisplay;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.TabularData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jclass.chart.ChartDataEvent;

/** ChartTableTabbedPane creates the Tabbed Pane having Chart & Table Panes in it.
 *  The Chart Pane contains the <i>Retention Period</i> combo box and a list of 
 *  all <i>Chartable Fields</i> on the left, a chart in the center and a status area.
 *  The Table Pane contains a table and a status area.
 *  This class creates both these panes with Chart & Table for SubscriptionData and 
 *  the bottom Panel with the <i>Done</i> button.
 */
public class ChartTableTabbedPane  {
    static final String CNAME = ChartTableTabbedPane.class.getName();

   // These fields contain references to the index for the data and the fields 
   // retrieved. Contains Subscriber reference for doneSelectedInTabbedPane.
    private DataElement[]    _indexes = null;
    private JTabbedPane 	_tabbedPane;
    private String 		_selectedFieldName = null;

    private JTable 	_table = null;
    private Chart 		_chart = null;
    private HelpTextArea 	_chartStatusArea = null;
    private HelpTextArea 	_tableStatusArea = null;
    private JComboBox 	_retainDataCombo = null;

    private SubscriptionData _subscriptionData;
    private Subscriber       _subscriber;

    private JComponent 	_chartPane = null;
    private JComponent 	_tablePane = null;

    private TopLevelFrame	_frame;
    /**
     * Retention period in milliseconds, five minutes by default; overwritten by
     * checkRetainDataPeriod.
     */
    private long 		_timeLimit = 5 * 60 * 1000;
    
    /** The Constructor for ChartTableTabbedPane generates the SubscriptionData for selected
     *  data and creates the Tabbed Pane with Chart & Table.
     */

    public ChartTableTabbedPane(
	String title, 
	Vector columnHeaders,
	DataElement[] indx,
	Subscriber sub) {
	
	_subscriber = sub;
	_subscriptionData = new SubscriptionData(columnHeaders);
	_indexes = indx;
	// With no index the title has no "for [...]" suffix, since getIndexAsString would return null.
	if (_indexes == null)
	    _frame = new TopLevelFrame(title);
	else
	    _frame = new TopLevelFrame(title + " - for " + 
				       "[ " + getIndexAsString() + " ]");
	_frame.addWindowListener (new WindowAdapter() {
		public void windowClosing(WindowEvent e) { done(); }
		});
	_tabbedPane = new JTabbedPane();
	_tabbedPane.setFont(DisplayDefines.boldFont);
	// The chart tab exists only when there are chartable fields; otherwise _chart and
	// _chartStatusArea stay null and the table becomes tab 0.
	if (_subscriber.anyChartableField()) { // Displays Chart only if Chartable 
	    _chartPane = createChartPane();
	    _tabbedPane.addTab("Chart View", _chartPane);
	    }
	_tablePane = createTablePane();
	_tabbedPane.addTab("Tabular View", _tablePane);
	createTabListener();
	// Selects the chart tab when present, else the table tab.
	_tabbedPane.setSelectedIndex(0);
	JPanel outerControlPanel = new JPanel();
	outerControlPanel.setLayout(new BorderLayout());
	outerControlPanel.setBorder(DisplayDefines.lightLoweredBorder);
	outerControlPanel.setBackground(Color.lightGray);
	outerControlPanel.add("Center", _tabbedPane);
	outerControlPanel.add("South", createBottomPanel());
	_frame.getContentPane().add(outerControlPanel);
	_frame.pack();
	_frame.activate(0, 0, 750, 550); // keep hardcoded 
	}
    

    /** Creates a Tab Listener that looks up the selected Pane(Tab) (chart or table).
     */
    public void createTabListener() {
	ChangeListener changeListener = new ChangeListener() {
	    public void stateChanged(ChangeEvent e) {
		JTabbedPane tab = (JTabbedPane)e.getSource();
		int   index         = tab.getSelectedIndex();
		// The selected component is looked up but not used.
		tab.getComponentAt(index);
		}
	    };
	_tabbedPane.addChangeListener(changeListener);
	}
    
    /** Creates the Chart Pane with the field list, the Chart and a status area
     *  in a particular Color Scheme.
     */
    public JPanel createChartPane() {
       JPanel p = new JPanel();
       p.setLayout(new BorderLayout());
       p.setBackground(Color.lightGray);
       p.setBorder(new TitledBorder(
			LineBorder.createBlackLineBorder(), "Real Time Chart"));
       // The chart must exist before constructListPanel, which hands it to the field list.
       _chart = new Chart(_subscriptionData);
       _chartStatusArea = createStatusBar();
       p.add("West", constructListPanel());
       p.add("Center", _chart);
       p.add("South", _chartStatusArea);
       // Local variable shadowing the field; it holds minutes for the title, not milliseconds.
       long  _timeLimit = _subscriptionData.getTimeLimit()/(60*1000);
       // _selectedFieldName is never assigned here, so the title begins with "null".
       _chart.setTitle(_selectedFieldName + "( " + _timeLimit + 
			" minute chart )");   
       return p;
    }

    /** Creates the Table Pane with a TableWithCellDisplay and a status area
     *  in a particular Color Scheme.
     */
    public JPanel createTablePane() {
	Vector columnHeaders = _subscriptionData.getColumnHeaders();
	_table = new TableWithCellDisplay(_subscriptionData, columnHeaders);
	// Columns come from the given headers, not rebuilt from model changes.
	_table.setAutoCreateColumnsFromModel(false);
	// Clear the default renderer for numeric columns.
	_table.setDefaultRenderer(Number.class, null);
	JComponent tablePanel = 
	    ((TableWithCellDisplay) _table).createView(new Dimension(500, 250));
	 _tableStatusArea = createStatusBar();
	JPanel p = new JPanel();
	p.setLayout(new BorderLayout());
	p.setBorder(DisplayDefines.lightLoweredBorder);
	p.setBackground(Color.lightGray);
	p.setBorder(new TitledBorder(
			LineBorder.createBlackLineBorder(), "Table"));
	p.add("Center", tablePanel);
	p.add("South", _tableStatusArea);
	return p;
    }

    /** Creates a List of Chartable Fields for which chart could be generated 
     *  and sets the Retention Period in the Combo Box.
     */
    public JPanel constructListPanel() {
   	JPanel controlPanel = new JPanel();
	controlPanel.setLayout(new BorderLayout());
	controlPanel.setBackground(Color.lightGray);
	// Both the action listener and the Enter key apply a new period only after validation
	// succeeds.
	ActionListener retainDataListener = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		if (checkRetainDataPeriod()) {
		    clickedOKInOptionsEditor(_timeLimit);
		    }
		}
	    };
	_retainDataCombo = new JComboBox()  {
	    // Overrides all key handling, so only Enter is acted on here.
	    public void processKeyEvent(KeyEvent e) {
		if ((e.getKeyCode() == KeyEvent.VK_ENTER) &&
		     (checkRetainDataPeriod())) 
		    clickedOKInOptionsEditor(_timeLimit);	
		}
	    };
	_retainDataCombo.setBackground(Color.lightGray);
	_retainDataCombo.setEditable(true);
         _retainDataCombo.setBorder(new TitledBorder(
			LineBorder.createBlackLineBorder(), "Retention Period (min)"));
	_retainDataCombo.setPreferredSize(new Dimension(50, 40));
	_retainDataCombo.addItem("5");
	_retainDataCombo.addItem("10");
	_retainDataCombo.addItem("15");
	_retainDataCombo.addItem("30");
	_retainDataCombo.addItem("60");
	_retainDataCombo.addItem("120");
	_retainDataCombo.addItem("180");
	// Index 0 is "5", matching the 5-minute default of _timeLimit.
	_retainDataCombo.setSelectedIndex(0); // default retention period
	_retainDataCombo.addActionListener(retainDataListener);
	GenericList gl = new GenericList(
	    _chart,	
	    "Chartable Fields",
	    _subscriber.getChartableFields(),
	    _subscriptionData);
	controlPanel.add("North", _retainDataCombo);
	controlPanel.add("Center", gl);
	return controlPanel;
	}
    
    /** Creates a status area of fixed size.
     */
    protected HelpTextArea createStatusBar() {
	HelpTextArea statusBar = new HelpTextArea();
	statusBar.setPreferredSize(new Dimension(650, 50));
	statusBar.setMaximumSize(new Dimension(650, 50));
	statusBar.setMinimumSize(new Dimension(650, 50));
	return statusBar;
	}
    
    /** Creates a JPanel with the <i>Done</i> button, which closes this view.
     */

    public JPanel createBottomPanel() {
	JPanel p = new JPanel();
	p.setLayout(new FlowLayout(FlowLayout.CENTER));
	p.setBorder(DisplayDefines.lightLoweredBorder);
	p.setBackground(Color.lightGray);

	JButton doneButton = new JButton("Done");
	doneButton.setMargin(new Insets(5,5,5,5));
	doneButton.setBackground(Color.lightGray);
	doneButton.setPreferredSize(DisplayDefines.BUTTONSIZE_75);
	doneButton.setBorder(DisplayDefines.raisedBorder);

	ActionListener doneListener = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		    done();
		}
	    };
	doneButton.addActionListener(doneListener);
	p.add(doneButton);
    	return p;
	}

    
    /** Gets called whenever a new Row is delivered to this class, and
     * 	updates the chart & table data using it.
     * @param d Date,h Hashtable
     */

    public void newDataAvailable(Date d, Hashtable h) {
	// A null or empty row is reported as an error instead of being added.
	if (h != null && h.size() > 0) { 
	    _subscriptionData.addRow(d,h);
	    writeMessageText("Updating subscription # "+d+" #");
	    }
	else {
	    writeErrorText("ERROR: Unable to get data for - " + getIndexAsString() + 
	      			" # " + d + " #");
	    }
	// The chart is refreshed even when no row was added.
	if (_chart != null) 
	    _chart.chartDataChange(new ChartDataEvent(
	      _subscriptionData, 14, 0, 0)); 
	}
    
    /** Gets called whenever new tabular data is delivered to this class.
     * @param d Date, tabData TabularData
     */
    public void newDataAvailable(Date d, TabularData tabData) {
	if (tabData != null) {
	    // Picks the row matching this view's index; a missing row only warns and skips any chart
	    // refresh.
	    DataElement[] data = tabData.getRow(_indexes);
	    if (data == null) {
		writeWarningText("WARNING: " +
		  "No data available for - " + getIndexAsString() + 
		  " # " + d + " #");
		return;
	        }
	    // Maps each element name to its value for addRow.
	    Hashtable h = new Hashtable(data.length);
	    for (int i = 0; i < data.length; i++)
		h.put(data[i].getName(), data[i].getValue());
	    newDataAvailable(d, h);
	    }
	else
	    newDataAvailable(d, new Hashtable());
	}    

    /** Gets called whenever the Done button gets hit or the frame is closed and
     *  removes all the information created for this subscription by making a call 
     *  to Subscriber class.
     */
     public void done() {
	 // The frame is closed before the subscriber is told to drop this pane.
	 _frame.close();
	 _subscriber.doneSelectedInTabbedPane(this);
      }
    
    /** Updates the time limit and the chart's title. Updates happen only 
     *  when the given time limit differs from the one of the SubscriptionData.
     *  @param timeLimit long 
     */

    public void clickedOKInOptionsEditor(long timeLimit) {
	    // Equal limits cause no change, so re-entering the same period does nothing.
	    if (_subscriptionData.getTimeLimit() != timeLimit) {
		_subscriptionData.setTimeLimit(timeLimit);
		// Only touches the chart when one was created.
		if (_subscriber.anyChartableField())
		    _chart.setTitle(_selectedFieldName + "( " + 
		      timeLimit/(60*1000) + " minute chart )");
		}
	    }
    
    void writeMessageText(String txt) {
        writeText(txt, Color.white);
        }

    void writeErrorText(String txt) {
        writeText(txt, Color.red);
        }

    void writeWarningText(String txt) {
        writeText(txt, Color.yellow);
        }

    /**
     * The chart status area is updated only when a chart exists; the table status area always
     * exists.
     */
    private void writeText(String txt, Color c) {
	if (_chart != null) {
	    _chartStatusArea.setText(txt);
	    _chartStatusArea.getTextPane().setBackground(c);
	    }
        _tableStatusArea.setText(txt);
        _tableStatusArea.getTextPane().setBackground(c);
        }

    /** Validates the value entered in the Retention Period combo box and shows
     *	a warning dialog in case of invalid input.
     *	Also initializes the TimeLimit(long value in ms) for the chart.
     */

    public boolean checkRetainDataPeriod() { 
      Integer val;
      Object selObj = _retainDataCombo.getSelectedItem();
      try {
	// Non-numeric text, including decimals, is rejected with a dialog.
	val = new Integer(selObj.toString());
	}
      catch(NumberFormatException nfe) {
	JOptionPane.showMessageDialog(
	    _frame, "Input numeric data only !", "Warning", JOptionPane.WARNING_MESSAGE);
        return false;
	}
      // Zero and negative periods are rejected.
      if (val.intValue() <= 0) {
	JOptionPane.showMessageDialog(
	    _frame, "Input a value greater than 0 !", "Warning",JOptionPane.WARNING_MESSAGE);
	return false;
	}
      // Minutes to milliseconds in int arithmetic, e.g. 30 gives 1,800,000; values above about
      // 35,791 minutes overflow before widening to long.
      _timeLimit = val.intValue() * 60 * 1000;
      return true;
      }
  
    /** Returns the index elements as name=value pairs, or null when there is no index.
     */

    public String getIndexAsString() {
      // Each element becomes "name=value" plus two spaces after a leading space, e.g. " host=a  ".
      if (_indexes == null)
	  return null;
      String str =  " ";
      for (int k = 0; k < _indexes.length; k++) {
	  DataElement ele = _indexes[k];
	  str += ele.getName() + "=" + ele.getValue() + "  ";
	  }
      return str;
      }

  }
