package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.console.rulebase.HawkRule;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.schedule.ScheduleChangedAction;
import COM.TIBCO.hawk.display.schedule.ScheduleComboBox;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * This class represents an advanced rule editor.
 */
public class AdvancedRuleEditor extends JPanel implements ModalDialogListener {

	// the global class name
	static final String CNAME = AdvancedRuleEditor.class.getName();

	// the advanced rule editor dialog
	private ModalDialog _dlg;

	// the parent rule editor
	private RuleEditor _parentEditor;

	// the schedule combo box
	private ScheduleComboBox _scheduleComboBox;

	// the schedule check box
	private JRadioButton _scheduleCheckBox;

	// the overruling combo box
	private OverRulingComboBox _overRulingComboBox;

	// the overruling check box
	private JRadioButton _overRulingCheckBox;

	// the edited rule
	private HawkRule _editedRule;

	/**
	 * Default constructor creating the advanced rule editor.
	 * 
	 * @param parent
	 *            the location shall be relative to this panel
	 */
	public AdvancedRuleEditor(HawkRule ruleBase, RuleEditor parent) {

		_parentEditor = parent;
		_editedRule = ruleBase;

		// set border and size and add panel
		setLayout(new BorderLayout());
		setBorder(DisplayDefines.emptyBorder);
		setPreferredSize(new Dimension(375, 205));
		setBackground(Color.lightGray);

		// add the basic controls

		// over ruling panel
		add("North", createOverRulingPanel());

		// schedule panel
		add("South", createSchedulePanel());

		// Unlike the rulebase editor, this panel is filled before the dialog is created, then
		// validated so the fixed 375x205 non-resizable size takes effect.
		_dlg = new ModalDialog(parent.getFrame(), "Advanced Rule Editor", this, this, true, false);
		_dlg.setLocation(80, 80);
		_dlg.setPreferredSize(375, 205);
		_dlg.setResizable(false);
		_dlg.validate();
		_dlg.setVisible(true);
	}

	public JPanel createSchedulePanel() {

		// create panel
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.setBackground(Color.lightGray);

		// set border
		TitledBorder tb = new TitledBorder(LineBorder.createBlackLineBorder(), "Schedule");
		p.setBorder(tb);

		// schedule combo box
		_scheduleComboBox = new ScheduleComboBox(_parentEditor.getScheduleNames());
		_scheduleComboBox.setEditable(true);
		ScheduleChangedAction scheduleChangedAction = new ScheduleChangedAction(_scheduleComboBox);

		// check box
		String schedule = _editedRule.getSchedule();
		_scheduleCheckBox = new JRadioButton("Use schedule: ");
		_scheduleCheckBox.addActionListener(scheduleChangedAction);
		scheduleChangedAction.setSchedule(_scheduleCheckBox, schedule);

		// add controls
		p.add("West", _scheduleCheckBox);
		p.add("Center", _scheduleComboBox);

		// return panel
		return p;
	}

	public JPanel createOverRulingPanel() {

		// create panel
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.setBackground(Color.lightGray);

		// set border
		TitledBorder tb = new TitledBorder(LineBorder.createBlackLineBorder(), "Over Ruling");
		p.setBorder(tb);

		// determine over ruling values
		int overRuling = _editedRule.getOverRuling();

		// combo box
		_overRulingComboBox = new OverRulingComboBox(overRuling);
		_overRulingComboBox.setEditable(true);

		// check box
		_overRulingCheckBox = new JRadioButton("Allow Over Ruling: ");
		_overRulingCheckBox.addActionListener(_overRulingComboBox);
		_overRulingCheckBox.setBackground(Color.lightGray);
		// Only a positive value turns over ruling on; zero or less leaves the box unchecked.
		if (overRuling > 0) {
			// The constructor has already selected this value, so this call mainly selects the box
			// and enables the combo box.
			_overRulingComboBox.setOverRuling(_overRulingCheckBox, overRuling);
			_overRulingCheckBox.setSelected(true);
		} else {
			_overRulingCheckBox.setSelected(false);
		}

		// add controls
		p.add("West", _overRulingCheckBox);
		p.add("Center", _overRulingComboBox);

		// return panel
		return p;
	}

	/**
	 * Validates the over ruling values or schedule name.
	 * 
	 * @param fieldName
	 *            should be equal
	 * @param strVal
	 *            the string of the argument
	 */
	public int validate(String fieldName, String strVal) {

		// check field
		return 0;
	}

	/**
	 * getOverRuling shows its own warning for a bad value, so a false return here needs no further
	 * message.
	 */
	public boolean checkOK() {
		// check the schedule name field
		if (!_scheduleComboBox.isValidScheduleName(_scheduleCheckBox.isSelected(), true))
			return false;

		// check the over ruling field
		if (_overRulingComboBox.getOverRuling() < 0)
			return false;

		// all done
		return true;
	}

	/**
	 * This callback is made, when the use pressed the OK button.
	 * 
	 * @see COM.TIBCO.hawk.display.ui.ModalDialogListener#onOk()
	 */
	public boolean onOk() {

		// validate dialog content
		if (checkOK()) {

			// set values into edited rule
			String schedule = getSchedule();
			// The schedule is taken from the combo box only when the schedule box is checked.
			_editedRule.setSchedule(schedule);
			// A disabled over ruling is stored as 0, because getOverRuling returns 0 when the box
			// is unchecked.
			_editedRule.setOverRuling(_overRulingComboBox.getOverRuling());

			_parentEditor.clickedOKInAdvancedEditor(this);
			_dlg.setVisible(false);

			return true;

		} else
			return false;
	}

	/**
	 * This callback is made, when the use pressed the CANCEL button.
	 * 
	 * @see COM.TIBCO.hawk.display.ui.ModalDialogListener#onCancel()
	 */
	public void onCancel() {
		_dlg.setVisible(false);
		_parentEditor.clickedCancelInAdvancedEditor();
	}

	/**
	 * Returns the schedule name if it is used. Otherwise <i>null</i> is returned.
	 * 
	 * @return the schedule name if it is used, otherwise <i>null</i>
	 */
	public String getSchedule() {

		// no schedule selected
		if (!_scheduleCheckBox.isSelected()) {
			return null;
		}

		// get and return schedule
		return (String) _scheduleComboBox.getSelectedItem();
	}

	/**
	 * Returns the top level frame of the dialog.
	 * 
	 * @return the top level frame of the dialog
	 */
	public TopLevelFrame getFrame() {
		return _dlg.getFrame();
	}

	class OverRulingComboBox extends JComboBox implements ActionListener {

		Object lastSelection = null;

		/**
		 * Index 0 is a blank entry and index i holds value i for 1 to 10, so select can use the
		 * value as an index; for example 7 selects "7".
		 */
		OverRulingComboBox(int overRuling) {
			addItem(" ");
			addItem("1 (low precedence)");
			for (int i = 2; i < 10; i++)
				addItem("" + i);
			addItem("10 (high precedence)");

			// Values outside 0 to 10 are shown as an extra item appended after "10".
			select(overRuling);
		}

		/**
		 * Returns the selected over ruling value if the check box is set. Otherwise <i>zero</i> is returned.
		 * 
		 * @return the selected over ruling value or zero
		 */
		public int getOverRuling() {

			// not set
			if (!_overRulingCheckBox.isSelected())
				return 0;

			// extract number
			String noText = getEditor().getItem().toString();

			// trim spaces
			noText = noText.trim();

			// extract number
			if (noText.indexOf(" ") > 0) {
				// Only the leading number is kept, so "10 (high precedence)" becomes "10".
				noText = noText.substring(0, noText.indexOf(" "));
			}

			// transform to number
			Integer val;
			try {
				// The blank entry trims to an empty string and fails here, so it counts as
				// invalid.
				val = new Integer(noText);
			} catch (NumberFormatException nfe) {

				// invalid number
				val = new Integer(-1);
			}

			// check number
			if (val.intValue() <= 0) {
				// Zero, negative and non-numeric input all end up as -1 after this warning, and
				// checkOK rejects -1.
				JOptionPane.showMessageDialog(getFrame(), "Over Ruling value must be a number greater than zero!", "Warning", JOptionPane.WARNING_MESSAGE);
				val = new Integer(-1);
			}

			// return value
			return val.intValue();
		}

		public void select(int overRuling) {

			// remove last item
			if (lastSelection != null) {
				// Removing the earlier extra item means at most one out-of-range value is ever
				// appended to the list.
				removeItem(lastSelection);
			}

			// check value
			if (overRuling < 0 || overRuling >= 11) {

				// add new item to the end
				lastSelection = "" + overRuling;
				addItem(lastSelection);
				setSelectedItem(lastSelection);

			} else {
				setSelectedIndex(overRuling);
			}
		}

		public void setOverRuling(JRadioButton checkBox, int overRuling) {
			if (overRuling > 0) {
				checkBox.setSelected(true);
				select(overRuling);
				setEnabled(true);
			} else {
				checkBox.setSelected(false);
				// Clearing resets the combo box to the blank entry, so a value typed earlier is
				// not kept.
				select(0);
				setEnabled(false);
			}
		}

		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();

			// check object
			if (!(source instanceof JRadioButton))
				return;

			// determine action
			JRadioButton checkBox = (JRadioButton) source;
			// Checking the box only enables the combo box; the previous or blank selection is left
			// as it is.
			if (checkBox.isSelected()) {
				setEnabled(true);

			} else {
				// Unchecking clears the selection and disables the combo box through
				// setOverRuling.
				setOverRuling(checkBox, 0);
				setEnabled(false);
			}
		}
	}
}
