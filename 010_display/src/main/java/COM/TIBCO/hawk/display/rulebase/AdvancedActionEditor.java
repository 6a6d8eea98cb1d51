/*
 * A modal editor for a HawkAction's repetition policy, escalation period, schedule and key/value
 * properties. The constructor builds the three panels, loads the action's current values into them
 * and then opens the dialog. On OK, checkOK validates each section in turn and writes it into the
 * action before the dialog hides and the parent editor is notified. Cancel only hides the dialog
 * and notifies the parent, so the action is left untouched.
 */
package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.console.rulebase.HawkAction;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.schedule.ScheduleChangedAction;
import COM.TIBCO.hawk.display.schedule.ScheduleComboBox;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class AdvancedActionEditor extends JPanel implements ModalDialogListener
{
	
	static final String CNAME = AdvancedActionEditor.class.getName();
	
	private ModalDialog _dlg;
	private ActionEditor parentEditor;
	private JRadioButton onceOnlyExtended, always, custom, onceOnly;
	private JTextField escalationField, noOfTimes, everyField;
	private AttributesTable _attributesTable;
	private ScheduleComboBox _scheduleComboBox;
	private JRadioButton 			_scheduleCheckBox;

	private HawkAction editedAction;
	/**
	 * This is the action's own Properties, or a fresh empty one; the attributes table is built on
	 * it, and the edited result is written back through setProperties on OK.
	 */
	private Properties _properties = null;

	public AdvancedActionEditor(HawkAction a, ActionEditor parent)
	{
		parentEditor = parent;		
		editedAction = a;
		_properties = a.getProperties();
		if (_properties == null)
			_properties = new Properties();

		setLayout(new BorderLayout());
		setBorder(DisplayDefines.emptyBorder);
		setPreferredSize(new Dimension(500, 300));
		setBackground(Color.lightGray);

		add("North", createPerformActionPanel());
		add("Center", createCenterPanel());
		add("South", createPropertiesPanel());
		// setFieldValues must follow the three create calls because it writes to fields those
		// calls create.
		setFieldValues();

		// _dlg is assigned before it is shown because onOk and onCancel hide it through this
		// field.
		_dlg = new ModalDialog(parent.getFrame(), "Advanced Action Editor", this, this);
		_dlg.setLocation(40, 40);
		_dlg.setPreferredSize(525, 575);
		_dlg.setSize(525, 575);
		_dlg.setResizable(true);
		_dlg.validate();
		_dlg.setVisible(true);
				
	}

	public JPanel createPerformActionPanel()
	{
		JPanel outerPanel = new JPanel();
		outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
		outerPanel.setBackground(Color.lightGray);
		outerPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Perform Action"));
		
		JPanel top = new JPanel();
		top.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		top.setBackground(Color.lightGray);

		JPanel center = new JPanel();
		center.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		center.setBackground(Color.lightGray);

		JPanel bottom = new JPanel();
		bottom.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		bottom.setBackground(Color.lightGray);

		JPanel end = new JPanel();
		end.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		end.setBackground(Color.lightGray);

		ButtonGroup group = new ButtonGroup();

		// The four radio buttons share one group. Only "Maximum of" makes the count and interval
		// fields editable; the other three make them read-only again. The listeners refer to
		// noOfTimes and everyField, which are created further down; they work because they run
		// only after construction.
		onceOnlyExtended = new JRadioButton("Once Only");
		onceOnlyExtended.setBackground(Color.lightGray);
		onceOnlyExtended.addActionListener(new AbstractAction()
		{
            // Each listener overrides isEnabled to return true.
            public boolean isEnabled()
            {
                return true;
            }

			public void actionPerformed(ActionEvent e)
			{
				noOfTimes.setEditable(false);
				everyField.setEditable(false);
			}
		});
		
		always = new JRadioButton("Always");
		always.setBackground(Color.lightGray);
		always.addActionListener(new AbstractAction()
		{
            public boolean isEnabled()
            {
                return true;
            }

			public void actionPerformed(ActionEvent e)
			{
				noOfTimes.setEditable(false);
				everyField.setEditable(false);
			}
		});

		custom = new JRadioButton("Maximum of");
		custom.setBackground(Color.lightGray);
		custom.addActionListener(new AbstractAction()
		{
            public boolean isEnabled()
            {
                return true;
            }

			public void actionPerformed(ActionEvent e)
			{
				noOfTimes.setEditable(true);
				everyField.setEditable(true);
			}
		});

		onceOnly = new JRadioButton("Once until alert message changes");
		onceOnly.setBackground(Color.lightGray);
 		onceOnly.addActionListener(new AbstractAction()
		{
			public boolean isEnabled()
			{
				return true;
			}

			public void actionPerformed(ActionEvent e)
			{
				noOfTimes.setEditable(false);
				everyField.setEditable(false);
			}
		});

		// This is the default for a new action; setFieldValues may replace it with the action's
		// stored choice.
		onceOnlyExtended.setSelected(true);

		group.add(onceOnlyExtended);
		group.add(always);
		group.add(custom);
		group.add(onceOnly);

		// The "Maximum of" button goes in the bottom row instead, next to the fields it unlocks.
		top.add(onceOnlyExtended);
		center.add(always);
		end.add(onceOnly);

		noOfTimes = new JTextField();
		noOfTimes.setPreferredSize(new Dimension(50, 20));
		noOfTimes.setEditable(false);
        noOfTimes.setBackground(Color.white);
		noOfTimes.setMaximumSize(new Dimension(50, 20));

		JLabel times = new JLabel("Times, No sooner than every");	

		everyField = new JTextField();
		everyField.setPreferredSize(new Dimension(50, 20));	
        everyField.setBackground(Color.white);
		everyField.setMaximumSize(new Dimension(50, 20));
		everyField.setEditable(false);

		JLabel m = new JLabel("seconds");
		bottom.add(custom);
		bottom.add(noOfTimes);
		bottom.add(times);
		bottom.add(everyField);
		bottom.add(m);

		outerPanel.add(top);
		outerPanel.add(center);
		outerPanel.add(bottom);
		outerPanel.add(end);
		return outerPanel;
	}

	public JPanel createCenterPanel()
	{
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.setBackground(Color.lightGray);

		p.add("Center", createEscalationPanel());
		p.add("South", createSchedulePanel());
		return p;
	}

	public JPanel createEscalationPanel()
	{
		JPanel p = new JPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		p.setBackground(Color.lightGray);
		p.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Escalation Period"));

		JLabel l = new JLabel("Escalation Period : ");
		p.add(l);
		escalationField = new JTextField();
		escalationField.setPreferredSize(new Dimension(50, 20));
		escalationField.setMaximumSize(new Dimension(50, 20));
		escalationField.setBackground(Color.white);
		p.add(escalationField);

		JLabel m = new JLabel("seconds");
		p.add(m);

		return p;
	}

	public JPanel createSchedulePanel()
	{
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		
		p.setBackground(Color.lightGray);
		p.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Schedule"));

		_scheduleComboBox = new ScheduleComboBox(parentEditor.getScheduleNames());
		_scheduleComboBox.setEditable(true); // validation of schedule name is done later on
		
		// Enable or disable schedule based on checkbox
		ScheduleChangedAction scheduleChangedAction = new ScheduleChangedAction(_scheduleComboBox);
		
		// The action's stored schedule decides the check box's starting state through setSchedule.
		String schedule = editedAction.getSchedule();
		// Create checkbox and attach listener
		_scheduleCheckBox = new JRadioButton("Use schedule: ");
		_scheduleCheckBox.setBackground(Color.lightGray);
		_scheduleCheckBox.addActionListener(scheduleChangedAction);
		
		// Load the default value for the schedule and set accordingly
		scheduleChangedAction.setSchedule(_scheduleCheckBox, schedule);			

		p.add("West", _scheduleCheckBox);
		p.add("Center", _scheduleComboBox);
		return p;
	}

	public JPanel createPropertiesPanel()
	{
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.setBackground(Color.lightGray);
		p.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Properties"));

		_attributesTable = new AttributesTable(parentEditor, _properties);
		p.add("Center", _attributesTable);
		return p;
	}

	/**
	 * Set fields to values read from the edited action.
	 */
	public void setFieldValues()
	{
		// An escalation time of 0 leaves the field blank, and checkOK turns a blank field back
		// into 0.
		if (editedAction.getEscalationTime() != 0)
			escalationField.setText(String.valueOf(editedAction.getEscalationTime()));
		// The action limit selects the button. A limit of 1 selects one of the two once-only
		// buttons, 0 selects Always, and more than 1 selects "Maximum of" and fills both fields;
		// for example, limit 3 with frequency 60 shows "3" and "60". A negative limit keeps the
		// default Once Only.
		if (editedAction.getActionLimit() == 1)
		{
			if (editedAction.isExtendedOnceOnly())
				onceOnlyExtended.setSelected(true);
			else
				onceOnly.setSelected(true);		
		}
		else if (editedAction.getActionLimit() == 0)
		{
			always.setSelected(true);
		}
		else if (editedAction.getActionLimit() > 1)
		{
			custom.setSelected(true);
			noOfTimes.setEditable(true);
			everyField.setEditable(true);
			noOfTimes.setText(String.valueOf(editedAction.getActionLimit()));
			everyField.setText(String.valueOf(editedAction.getActionFrequency()));
		}
 		// A non-null schedule ticks the check box; since the combo box is editable, a name missing
 		// from its list can still be shown.
 		String schedule = editedAction.getSchedule();
		if (schedule != null)
		{
			_scheduleCheckBox.setSelected(true);
			_scheduleComboBox.setSelectedItem(schedule);
		}
	}

	/**
	 * Implements ModalDialogListener.
	 */
	public boolean onOk()
	{
		// The dialog stays open when checkOK fails, so the user can correct the input.
		if (checkOK())
		{
			_dlg.setVisible(false);
			parentEditor.clickedOKInAdvancedEditor();
			return true;
		}
		else
			return false;

	}

	/**
	 * Implements ModalDialogListener.
	 */
	public void onCancel()
	{
		_dlg.setVisible(false);
		parentEditor.clickedCancelInAdvancedEditor();
	}

	/**
	 * Checks run in order: properties, escalation, schedule name, then repetition. Each section is
	 * written into editedAction as soon as it passes. So a later failure can leave the escalation
	 * time already changed while the method returns false. Properties and schedule are written
	 * only after every check has passed.
	 */
	public boolean checkOK()
	{
		if (!validateProperties())
			return false;
	
		int field3;
		if (escalationField.getText() != null && !escalationField.getText().equals("")) // field is optional
		{			
			field3 = validate("Escalation Period", escalationField.getText());
			if (field3 == -1)
				return false;
			else 
				editedAction.setEscalationTime(field3);

		} else {
			editedAction.setEscalationTime(0);
		}
		
		// If the schedule combo box rejects its current entry, given whether the check box is
		// ticked, OK is refused.
		if (!_scheduleComboBox.isValidScheduleName(_scheduleCheckBox.isSelected(), true))
			return false;

		int field1, field2;
		if (onceOnlyExtended.isSelected())
		{
			editedAction.setActionLimit(1);
			editedAction.setExtendedOnceOnly(true);
			editedAction.setActionFrequency(0);
		}
		else if (always.isSelected())
		{
			editedAction.setActionLimit(0);
			editedAction.setActionFrequency(0);
		}
		else if (custom.isSelected())
		{
			// Both values must be positive integers; for example, "5" and "30" store limit 5 and
			// frequency 30, while "0" in either field shows a warning and aborts.
			field1 = validate("Maximum of", noOfTimes.getText());

			if (field1 == -1)
				return false;
			field2 = validate("Every", everyField.getText());

			if (field2 == -1)
				return false;

			editedAction.setActionLimit(field1);
			editedAction.setActionFrequency(field2);
		}
		else if (onceOnly.isSelected())
		{
			editedAction.setActionLimit(1);
			editedAction.setExtendedOnceOnly(false);
			editedAction.setActionFrequency(0);
		}

		// getSchedule gives null when the check box is clear, which removes any schedule from the
		// action.
		editedAction.setSchedule(getSchedule());
        editedAction.setProperties(_attributesTable.toProperties());

		return true;
	}

	/**
	 * Parses strVal as an integer, returning -1 after a warning dialog on failure. Failure means
	 * non-numeric text (including surrounding spaces) or a value of 0 or less. The one exception
	 * is 0, which is accepted and returned only when fieldName is exactly "Escalation Period". For
	 * example, "0" for "Every" gives -1, "0" for "Escalation Period" gives 0, and "-5" gives -1
	 * for any field.
	 */
	public int validate(String fieldName, String strVal)
	{
		Integer intVal;
		try
		{
			intVal = new Integer(strVal);
		}
		catch (NumberFormatException nfe)
		{
			JOptionPane.showMessageDialog(_dlg, "Please enter numeric data only\nfor field - " + fieldName, "Error",
					JOptionPane.WARNING_MESSAGE);
			return -1;
		}

		if (intVal.intValue() <= 0)
		{
			if (!(fieldName.equals("Escalation Period") && intVal.intValue() == 0))
			{
				JOptionPane.showMessageDialog(_dlg, "Please enter a value greater than 0 for field - " + fieldName, "Error",
						JOptionPane.WARNING_MESSAGE);
				return -1;
			}
			return 0;
		}
		return intVal.intValue();		
	}
	
	/**
	 * Validates user input for Action Properties
	 */
	boolean validateProperties()
	{
		// Stopping the cell editor first commits any value still being typed, so the list read
		// below includes it.
		_attributesTable.stopEditing();
		Vector properties = _attributesTable.getListElements();

		int size = properties.size();

		// Check for validity of each key and check for duplicity
		for (int i = 0; i < size; i++)
		{
			Attribute a = (Attribute)properties.elementAt(i);
			String key = a.getKey();

			if (key == null || key.length() == 0)
			{
				JOptionPane.showMessageDialog(_dlg, "Properties key can not be blank.", "Error", JOptionPane.WARNING_MESSAGE);
				return false;
			}

			// Every later row is compared with row i, so each pair of keys is checked once. The
			// first blank or duplicate key found produces the only message.
			for (int j=i+1; j<size; j++)
			{
				Attribute c = (Attribute)properties.elementAt(j);
				
				String ckey = c.getKey();
				if (ckey == null || ckey.length() == 0)
				{
					JOptionPane.showMessageDialog(_dlg, "Properties key can not be blank.", "Error", JOptionPane.WARNING_MESSAGE);
					return false;
				}

				if (key.equals(c.getKey()))
				{
					JOptionPane.showMessageDialog(_dlg, "Can not have duplicate properties. " + "Key: " + key, "Error", JOptionPane.WARNING_MESSAGE);
					return false;
				}
			}

			// Validate value against its type
			if (!a.validate())
				return false;
		}		
		return true;
	}

	/**
	 * Gets the Schedule value associated to an action
	 */
	public String getSchedule()
	{
		if (!_scheduleCheckBox.isSelected())
			return null;
		// The combo box is editable, so this may be text the user typed rather than a listed
		// schedule name.
		return (String)_scheduleComboBox.getSelectedItem();
	}	
}
