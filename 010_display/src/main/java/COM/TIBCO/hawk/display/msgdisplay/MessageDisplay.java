/*
 * Builds one frame from three panels: a filter combo and unread counter on top, a sortable alert
 * table in the middle, and a progress panel with a Dismiss button below. Rows are AlertDisplayData
 * held in a MessageDisplaySorter. Choosing another filter asks the handler to displayAlerts again,
 * while the mode setters only change the selection and the title. Reading an alert, by
 * double-click or through the Read check box, goes through markRead, which keeps the unread active
 * counter in step with the flags.
 */
package COM.TIBCO.hawk.display.msgdisplay;

import COM.TIBCO.hawk.display.AgentIdentifier;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.RuleBaseID;
import COM.TIBCO.hawk.display.StatusProgressPanel;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

/**
 * The alerts window: a table of the alerts kept by the alert container, shown for all agents
 * (mode 0), one agent (mode 1) or one rule base (mode 2), filtered to all, active or cleared
 * alerts, with a counter of the unread active ones.
 */
public class MessageDisplay {
	static final String CNAME = MessageDisplay.class.getName();

	/**
	 * Columns of the display vector of an AlertDisplayData, in this order.
	 */
	public static final int NUM_OF_COLUMNS = 7;
	/**
	 * The names double as keys for getColumn, so they must stay distinct. colWidths is matched to
	 * them by index.
	 */
	final String[] colNames = {"Read", "Cleared", "Level", "Time", "Host", "Rulebase", "Alert Text"};
	final int[] colWidths = {40, 50, 80, 150, 100, 120, 400};
	/**
	 * Index of Host in colNames, used both to find the column and to put it back in place.
	 */
	static final int HOST_COLUMN = 4;

	// Filter types: 0 = all, 1 = active, 2 = cleared
	final String[] filterNames = {"All", "Active", "Cleared"};

	/**
	 * Holds 0, 1 or 2. Each mode setter also clears the ID that its mode doesn't use.
	 */
	private int _mode;
	/**
	 * Index into filterNames, equal to the combo's selected index.
	 */
	private int _filterType = 0;
	private int _numOfUnReadActive = 0;
	private AgentIdentifier _agentID;
	private RuleBaseID _ruleBaseID;

	private MessageDisplayHandler _msgHandler;
	private MessageDisplaySorter _dataModel;
	private JTable _table;
	private TableColumn _hostColumn;
	/**
	 * Keeps removeHostNameColumn and addHostNameColumn from acting twice in a row.
	 */
	private boolean _hostColumnShown = true;
	private JLabel _counterLabel;
	private JComboBox _filterCB;
	private StatusProgressPanel _progressPanel;
	private TopLevelFrame _frame;
	/**
	 * Reused while its frame is visible; otherwise replaced on the next double-click.
	 */
	private AlertDetailWindow _detailWindow = null;

	/**
	 * The title stays Alerts until a mode setter changes it. Those setters use _frame, so they
	 * work only after this constructor.
	 */
	public MessageDisplay(int mode, MessageDisplayHandler mdh) {
		_mode = mode;
		_msgHandler = mdh;

		JPanel dispPanel = new JPanel();
		dispPanel.setLayout(new BorderLayout());
		dispPanel.setBorder(DisplayDefines.emptyBorder5);
		dispPanel.setBackground(Color.lightGray);

		// Must come before anything touches the counter, since constructTopPanel creates
		// _counterLabel.
		dispPanel.add("North", constructTopPanel());
		dispPanel.add("Center", createTableView());
		dispPanel.add("South", constructBottomPanel());

		_frame = new TopLevelFrame("Alerts");
		_frame.getContentPane().setLayout(new BorderLayout());
		_frame.getContentPane().add("Center", dispPanel);
		_frame.setBounds(100, 100, 750, 400);
	}

	public JPanel constructTopPanel() {
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		topPanel.setBackground(Color.lightGray);

		_filterCB = new JComboBox(filterNames);
		_filterCB.setBackground(Color.lightGray);
		_filterCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int filter = _filterCB.getSelectedIndex();
				// Reselecting the current filter does not reload the rows.
				if (filter == _filterType) return;
				_filterType = filter;
				// The rows are read again from the container for the new filter.
				_msgHandler.displayAlerts();
			}
		});
		_counterLabel = new JLabel();
		topPanel.add(new JLabel("Show:"));
		topPanel.add(_filterCB);
		topPanel.add(_counterLabel);
		// Gives the label its text before the first alert arrives.
		setNumOfUnReadActive(0);
		return topPanel;
	}

	public JScrollPane createTableView() {
		Vector colNamesVec = new Vector(colNames.length);
		for (int k = 0; k < colNames.length; k++) {
			colNamesVec.addElement(colNames[k]);
		}

		// The model starts with no rows, and the sorter also gets this display.
		_dataModel = new MessageDisplaySorter(new Vector(), colNamesVec, this);
		_table = new MessageTable(_dataModel);
		_table.setBackground(Color.white);
		_table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		for (int i = 0; i < colNames.length; i++) {
			TableColumn col = _table.getColumn(colNames[i]);
			col.setPreferredWidth(colWidths[i]);
			// Read and Cleared show as check boxes, and Level and Alert Text get their own
			// renderers. Time, Host and Rulebase use the table default.
			if (i < 2)
				col.setCellRenderer(new CheckBoxRenderer());
			else if (i == 2)
				col.setCellRenderer(new AlertLevelRenderer());
			else if (i == 6)
				col.setCellRenderer(new AlertTextRenderer());
		}
		// Kept so the column can be put back after removeColumn drops it from the table.
		_hostColumn = _table.getColumn(colNames[HOST_COLUMN]);

		_dataModel.addMouseListenerToHeaderInTable(_table, _table.getColumnModel());

		_table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// rowAtPoint gives -1 below the last row, which the row >= 0 test skips.
				int row = _table.rowAtPoint(e.getPoint());
				if (e.getClickCount() == 2 && row >= 0)
					showAlertDetail((AlertDisplayData)_dataModel.getRow(row));
			}
		});

		JScrollPane sp = new JScrollPane(_table);
		sp.setBorder(DisplayDefines.lightLoweredBorder);
		sp.setPreferredSize(new Dimension(700, 300));
		return sp;
	}

	public JPanel constructBottomPanel() {
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BorderLayout());
		bottomPanel.setBackground(Color.lightGray);

		_progressPanel = new StatusProgressPanel(400, 150);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setBackground(Color.lightGray);

		JButton doneButton = new JButton("Dismiss");
		doneButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_frame.close();
			}
		});
		doneButton.setPreferredSize(DisplayDefines.BUTTONSIZE_75);
		doneButton.setBorder(DisplayDefines.raisedBorder);
		doneButton.setBackground(Color.lightGray);
		buttonPanel.add(doneButton);

		bottomPanel.add("North", _progressPanel);
		bottomPanel.add("South", buttonPanel);
		return bottomPanel;
	}

	/**
	 * Opens the detail window for the alert and marks the alert as read.
	 */
	public void showAlertDetail(AlertDisplayData aData) {
		// The alert is marked read first, so the counter drops even when the same alert is already
		// shown.
		markRead(aData, true);
		// A closed window is replaced; an open one is refilled with this alert and raised.
		if (_detailWindow == null || !_detailWindow.getFrame().isVisible()) {
			_detailWindow = new AlertDetailWindow(_frame, aData, _msgHandler.getHawkEvent());
		} else {
			_detailWindow.setTextAreaValues(aData);
			_detailWindow.makeVisible();
		}
	}

	/**
	 * Sets the read flag of an alert; the counter follows for active alerts.
	 */
	void markRead(AlertDisplayData aData, boolean read) {
		// Nothing changes when the flag already has this value, so opening an unread active alert
		// twice lowers the counter by one, not two.
		if (aData.isRead() == read) return;
		if (read) {
			aData.read();
			// Only active alerts are counted; a cleared alert changes its flag and leaves the
			// counter as it is.
			if (aData.isActive()) setNumOfUnReadActive(_numOfUnReadActive - 1);
		} else {
			aData.unRead();
			if (aData.isActive()) incrementNumOfUnReadActive();
		}
		// Refreshes every row, since aData's row is not looked up here.
		_dataModel.fireTableDataChanged();
	}

	public MessageDisplaySorter getTableModel() {
		return _dataModel;
	}

	public JTable getTable() {
		return _table;
	}

	public int getMode() {
		return _mode;
	}

	public void setModeToAll() {
		_mode = 0;
		_agentID = null;
		_ruleBaseID = null;
		_frame.setTitle("Alerts - All Agents");
	}

	public void setAgentID(AgentIdentifier id) {
		_mode = 1;
		_agentID = id;
		_ruleBaseID = null;
		_frame.setTitle("Alerts - " + id.getHostName());
	}

	public AgentIdentifier getAgentID() {
		return _agentID;
	}

	public void setRuleBaseID(RuleBaseID rid) {
		_mode = 2;
		_ruleBaseID = rid;
		_agentID = null;
		_frame.setTitle("Alerts - Rulebase " + (rid == null ? "" : rid.getName()));
	}

	public RuleBaseID getRuleBaseID() {
		return _ruleBaseID;
	}

	public int getFilterType() {
		return _filterType;
	}

	public synchronized int getNumOfUnReadActive() {
		return _numOfUnReadActive;
	}

	/**
	 * Negative counts clamp to 0: with the counter at 0, reading an active alert computes -1 and
	 * shows 0.
	 */
	public synchronized void setNumOfUnReadActive(int count) {
		_numOfUnReadActive = (count < 0) ? 0 : count;
		_counterLabel.setText("   Unread active alerts: " + _numOfUnReadActive);
	}

	public synchronized void incrementNumOfUnReadActive() {
		setNumOfUnReadActive(_numOfUnReadActive + 1);
	}

	public void removeHostNameColumn() {
		if (!_hostColumnShown) return;
		// Drops the column from the view only; the model keeps the host values.
		_table.removeColumn(_hostColumn);
		_hostColumnShown = false;
	}

	public void addHostNameColumn() {
		// The column is put back at its place only when it was taken out.
		if (_hostColumnShown) return;
		_table.addColumn(_hostColumn);
		// addColumn appends at the end, so with six columns shown the host column lands at index 6
		// and is moved back to index 4.
		_table.moveColumn(_table.getColumnCount() - 1, HOST_COLUMN);
		_hostColumnShown = true;
	}

	public void makeMsgDisplayVisible() {
		_frame.activate();
	}

	public boolean isMsgDisplayVisible() {
		return _frame.isVisible();
	}

	public TopLevelFrame getMsgDisplayFrame() {
		return _frame;
	}

	public StatusProgressPanel getProgressPanel() {
		return _progressPanel;
	}

	/**
	 * Redraws the rows and the counter after a retransmit has brought alerts in.
	 */
	public void updateMsgDisplay() {
		// A hidden window skips the redraw.
		if (!isMsgDisplayVisible()) return;
		_dataModel.fireTableDataChanged();
		_table.repaint();
	}

	public void removeAllRows() {
		// Clears the rows and the counter together, so the counter can't report alerts that are no
		// longer listed.
		_dataModel.setDataVector(new Vector());
		setNumOfUnReadActive(0);
	}

	/**
	 * Table whose read check box marks the alert read or unread.
	 */
	class MessageTable extends JTable {
		MessageTable(MessageDisplaySorter model) {
			super(model);
		}

		/**
		 * Only the model's column 0 with a Boolean is acted on, and edits to any other cell are
		 * dropped. The check box's new state reaches the table through markRead and
		 * fireTableDataChanged, not by storing value.
		 */
		public void setValueAt(Object value, int row, int column) {
			// Converting to the model index keeps this on the Read column when columns have been
			// moved or the host column removed.
			if (convertColumnIndexToModel(column) == 0 && value instanceof Boolean)
				markRead((AlertDisplayData)_dataModel.getRow(row), ((Boolean)value).booleanValue());
		}
	}
}
