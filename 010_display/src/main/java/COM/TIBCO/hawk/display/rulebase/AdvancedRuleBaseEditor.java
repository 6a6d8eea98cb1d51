package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.console.rulebase.HawkRuleBase;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.schedule.ScheduleChangedAction;
import COM.TIBCO.hawk.display.schedule.ScheduleComboBox;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * This class represents an advanced rulebase editor.
 */
public class AdvancedRuleBaseEditor extends JPanel implements ModalDialogListener {

	// the global class name
	static final String CNAME = AdvancedRuleBaseEditor.class.getName();

	// the advanced rule editor dialog
	private ModalDialog _dlg;

	// the parent rule base editor
	private RuleBaseEditor _ruleBaseEditor;

	// flag for a new rulebase (instead of editing)
	private boolean _createMode = false;
	
	// the index of the edited rulebase if not creating a new one
	private int _editedIndex = -1;

	// the schedule combo box
	private ScheduleComboBox _scheduleComboBox;

	// the schedule check box
	private JRadioButton _scheduleCheckBox;

	// the text area for the comment
	private JTextArea _textComment;

	// the rule base include list
	private RuleBaseIncludeList _ruleBaseIncludeList;

	// the rule base command list
	private RuleBaseCommandList _ruleBaseCommandList;
	
	// the edited rulebase (if not new)
	private HawkRuleBase _editedRuleBase;

	/**
	 * Default constructor creating the advanced rule base editor.
	 * 
	 * @param parent
	 *            the location shall be relative to this panel
	 */
	public AdvancedRuleBaseEditor(HawkRuleBase ruleBase, RuleBaseEditor parent) {

		// The parent must be stored before any panel is built, because the schedule panel reads
		// its schedule names.
		_ruleBaseEditor = parent;
		// The rulebase must be stored and non-null before the panels are built, since the author,
		// comment and schedule panels read from it.
		_editedRuleBase = ruleBase;

		// create the main controls panel
		JPanel outerControlPanel = new JPanel();
		outerControlPanel.setLayout(new BorderLayout());
		outerControlPanel.setBorder(DisplayDefines.emptyBorder);
		outerControlPanel.setPreferredSize(new Dimension(675, 545));
		outerControlPanel.setMinimumSize(new Dimension(200, 350));
		outerControlPanel.setBackground(Color.lightGray);

		// create the dialog
		_dlg = new ModalDialog(parent.getFrame(), "Advanced Rulebase Editor", outerControlPanel, this);

		// add the basic controls

		// top panel
		outerControlPanel.add("North", createTopControls());

		// center panel
		outerControlPanel.add("Center", createListControls(ruleBase));

		// schedule panel
		outerControlPanel.add("South", createSchedulePanel());

		_dlg.setLocation(40, 40);
		_dlg.setPreferredSize(675, 545);
		// Shown only after every field is built, since the OK and Cancel callbacks read the combo
		// box, check box and text area.
		_dlg.setVisible(true);

	}

	/**
	 * Create the panel with the basic controls.
	 * 
	 * @return the created panel
	 */
	public JPanel createTopControls() {

		// create panel
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.setBackground(Color.lightGray);
		topPanel.add(Box.createRigidArea(new Dimension(1, 10)));

		// add information panel
		topPanel.add("Center", createInformationPanel());

		// set size
		topPanel.setPreferredSize(new Dimension(675, 200));

		// return panel
		return topPanel;
	}

	/**
	 * Create the panel having two list to handle commands and includes.
	 * 
	 * @return the created panel
	 */
	public JPanel createListControls(HawkRuleBase ruleBase) {

		// create the lists
		_ruleBaseIncludeList = new RuleBaseIncludeList(ruleBase, this);
		_ruleBaseCommandList = new RuleBaseCommandList(ruleBase, this);

		// create panel
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new GridLayout(1, 2));
		centerPanel.setBackground(Color.lightGray);
		centerPanel.setPreferredSize(new Dimension(675, 275));

		// add the lists
		centerPanel.add(_ruleBaseIncludeList);
		centerPanel.add(_ruleBaseCommandList);

		// return panel
		return centerPanel;
	}

	/**
	 * Create the information panel
	 * 
	 * @return the created panel
	 */
	public JPanel createInformationPanel() {

		// create panel
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.setBackground(Color.lightGray);

		// set border
		TitledBorder tb = new TitledBorder(LineBorder.createBlackLineBorder(), "Summary");
		p.setBorder(tb);
		p.setPreferredSize(new Dimension(675, 225));

		// add author panel
		p.add("North", createAuthorPanel());

		// add comment panel
		p.add("Center", createCommentPanel());

		// return panel
		return p;
	}

	/**
	 * Create the author panel.
	 * 
	 * @return the created panel
	 */
	public JPanel createAuthorPanel() {

		StaticLabel labelAuthor = new StaticLabel("Author:");
		// The 1024 width is wider than the 325-wide flow panel, so author and last-modified wrap
		// onto separate rows beside their labels.
		StaticLabel textAuthor = new StaticLabel(_editedRuleBase.getAuthor(), new Dimension(1024, 25));
		StaticLabel labelLastMod = new StaticLabel("Last Modified:");
		StaticLabel textLastMod = new StaticLabel(_editedRuleBase.getLastModification(), new Dimension(1024, 25));

		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		leftPanel.setBackground(Color.lightGray);
		leftPanel.setBorder(null);
		// A width of 100 fits one 100-wide label per row, so "Author:" and "Last Modified:" stack
		// to line up with their values.
		leftPanel.setPreferredSize(new Dimension(100, 60));

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		centerPanel.setBackground(Color.lightGray);
		centerPanel.setBorder(null);
		centerPanel.setPreferredSize(new Dimension(325, 60));

		leftPanel.add(labelAuthor);
		leftPanel.add(labelLastMod);
		centerPanel.add(textAuthor);
		centerPanel.add(textLastMod);

		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.setBackground(Color.lightGray);
		p.add("West", leftPanel);
		p.add("Center", centerPanel);

		return p;
	}

	/**
	 * Create the comment panel.
	 * 
	 * @return the created panel
	 */
	public JPanel createCommentPanel() {

		// create the text panel
		_textComment = new JTextArea();
		_textComment.setBackground(Color.white);
		_textComment.setBorder(DisplayDefines.lightLoweredBorder);
		// The text area starts with the rulebase's current comment; getComment returns whatever
		// the user leaves in it.
		_textComment.setText(_editedRuleBase.getComment());
		_textComment.setVisible(true);
		_textComment.setEditable(true);
		JScrollPane scrollPanel = new JScrollPane(_textComment);
		scrollPanel.setBorder(DisplayDefines.lightLoweredBorder);
		scrollPanel.setPreferredSize(new Dimension(350, 75));

		// create panel
		JPanel p = new JPanel() {
			// The fixed 5-pixel insets are returned on every layout, whatever the border is.
			public Insets getInsets() {
				return new Insets(5, 5, 5, 5);
			}
		};
		p.setLayout(new BorderLayout());
		p.setBackground(Color.lightGray);

		// add controls
		p.setPreferredSize(new Dimension(675, 125));
		p.add("North", new StaticLabel("Comment:"));
		p.add("Center", scrollPanel);

		// return panel
		return p;
	}

	/**
	 * Create the schedule panl.
	 * 
	 * @return the created panel
	 */
	public JPanel createSchedulePanel() {

		// create panel
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.setBackground(Color.lightGray);

		// set border
		TitledBorder tb = new TitledBorder(LineBorder.createBlackLineBorder(), "Schedule");
		p.setBorder(tb);

		// determine schedules and schedule to be selected
		String schedule = _editedRuleBase.getSchedule();

		// schedule combo box
		_scheduleComboBox = new ScheduleComboBox(_ruleBaseEditor.getScheduleNames());
		// Editable, so a name typed by the user can also be returned by getSelectedItem, not only
		// a listed name.
		_scheduleComboBox.setEditable(true);

		// check box
		ScheduleChangedAction scheduleChangedAction = new ScheduleChangedAction(_scheduleComboBox);
		_scheduleCheckBox = new JRadioButton("Use schedule: ");
		_scheduleCheckBox.addActionListener(scheduleChangedAction);
		_scheduleCheckBox.setBackground(Color.lightGray);
		// Called after the listener is attached; it sets the initial check box and combo state
		// from the rulebase's schedule, which may be null.
		scheduleChangedAction.setSchedule(_scheduleCheckBox, schedule);

		// add controls
		p.add("West", _scheduleCheckBox);
		p.add("Center", _scheduleComboBox);

		// return panel
		return p;
	}

	/**
	 * This callback is made, when the use pressed the OK button.
	 * 
	 * @see COM.TIBCO.hawk.display.ui.ModalDialogListener#onOk()
	 */
	public boolean onOk() {
		// validate dialog
		if (checkOK()) {
			// The parent is notified while the dialog still holds its values, so it can read the
			// schedule, comment and lists through the getters.
			_ruleBaseEditor.clickedOKInAdvancedEditor(this);
			_dlg.setVisible(false);
			return true;
		}
		// On a failed check the dialog is not hidden here and the parent is not notified.
		return false;
	}

	/**
	 * This method checks the dialog contents. If everything is ok, it returns true, else false.
	 * 
	 * @return true if everything is ok
	 */
	public boolean checkOK() {

		// check the schedule name field
		if (!_scheduleComboBox.isValidScheduleName(_scheduleCheckBox.isSelected(), true))
			return false;

		return true;
	}

	/**
	 * This callback is made, when the use pressed the CANCEL button.
	 * 
	 * @see COM.TIBCO.hawk.display.ui.ModalDialogListener#onCancel()
	 */
	public void onCancel() {
		// Cancel never runs the schedule check, and the parent is only told that the dialog was
		// cancelled.
		_dlg.setVisible(false);
		_ruleBaseEditor.clickedCancelInAdvancedEditor();
	}

	/**
	 * Validates the schedule name.
	 * 
	 * @param fieldName
	 *            should be equal!
	 */
	public boolean checkScheduleName(String fieldName) {
		// TODO Do we really need to check the string in here!?

		return true;
	}

	/**
	 * Returns the schedule name only if the check box is selected.
	 * 
	 * @return the selected schedule, or null, if none
	 */
	public String getSchedule() {

		// no schedule selected
		if (!_scheduleCheckBox.isSelected()) {
			// An unchecked box means no schedule, even if the combo box still shows a name.
			return null;
		}

		// get and return schedule
		return (String) _scheduleComboBox.getSelectedItem();
	}

	/**
	 * Returns the array of schedule names.
	 * 
	 * @return the schedule names (could be empty)
	 */
	public String[] getScheduleNames() {
		return _ruleBaseEditor.getScheduleNames();
	}

	/**
	 * Returns the comment string.
	 * 
	 * @return the comment string
	 */
	public String getComment() {
		return _textComment.getText();
	}

	/**
	 * Returns the include list.
	 * 
	 * @return the include list
	 */
	public Vector getIncludeRulebases() {
		return _ruleBaseIncludeList.getIncludeRulebases();
	}

	/**
	 * Returns the command list.
	 * 
	 * @return the command list
	 */
	public Vector getCommandRulebases() {
		return _ruleBaseCommandList.getCommandRulebases();
	}

	/**
	 * Returns the top level frame of the dialog.
	 * 
	 * @return the top level frame of the dialog
	 */
	public TopLevelFrame getFrame() {
		return _dlg.getFrame();
	}

	/**
	 * New class for static labels.
	 */
	class StaticLabel extends JLabel {
		StaticLabel(String x) {
			// The one-argument form gives labels a 100x25 size, the width the author panel's left
			// column is built around.
			this(x, new Dimension(100, 25));
		}

		StaticLabel(String x, Dimension dim) {
			super(x);
			setVerticalTextPosition(JLabel.TOP);
			setPreferredSize(dim);
			setBackground(Color.lightGray);
		}
	}
}
