/*
 * Provides a start/end time editor with an apply button supplied by the caller. It starts hidden
 * and disabled, and appears only when setLimits supplies a range. The two fields are linked as
 * each other's bound: end is the start field's max reference and start is the end field's min
 * reference. Any typing in either field enables the apply button through the TextListener. setTime
 * switches a field between a 24-hour mask and an AM/PM mask before loading a value.
 */
package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.ui.timeedit.TimeField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TimeEditPanel extends JPanel implements TextListener {
	JButton _applyButton;
	JPanel _timePane;
	TimeField _startTime;
	TimeField _endTime;

	public TimeEditPanel(JButton applyButton) {
		_applyButton = applyButton;
		buildControls();
		// This must come after buildControls, because the overridden setEnabled uses the fields it
		// creates.
		setEnabled(false);
	}

	/**
	 * Enabling or disabling also shows or hides the fields, the button and the panel itself.
	 * Enabling shows the apply button but leaves it disabled; it becomes clickable only after a
	 * text change reaches textValueChanged.
	 */
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		if(!b){
			_startTime.setVisible(false);
			_startTime.setEnabled(false);
			_endTime.setVisible(false);
			_endTime.setEnabled(false);
			_applyButton.setVisible(false);
			_applyButton.setEnabled(false);
		}
		else{
			_startTime.setVisible(true);
			_startTime.setEnabled(true);
			_endTime.setVisible(true);
			_endTime.setEnabled(true);
			_applyButton.setVisible(true);
		}
		super.setVisible(b);
	}

	void buildControls() {
		setBackground(Color.lightGray);
		setBorder(DisplayDefines.lightLoweredBorder);

		JLabel startLabel = new JLabel("Start:", JLabel.LEFT);
		startLabel.setPreferredSize(new Dimension(45, 23));
		JLabel endLabel = new JLabel("End:", JLabel.LEFT);
		endLabel.setPreferredSize(new Dimension(45, 23));

		_startTime = new EditTimeField();
		_startTime.setPreferredSize(new Dimension(90, 23));
		_endTime = new EditTimeField();
		_endTime.setPreferredSize(new Dimension(90, 23));
		// Cross-links the fields so that each field's range is bounded by the other field.
		_startTime.setMinMaxReference(null, _endTime);
		_endTime.setMinMaxReference(_startTime, null);

		_timePane = new JPanel();
		_timePane.setPreferredSize(new Dimension(190, 60));
		_timePane.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
		_timePane.add(startLabel);
		_timePane.add(_startTime);
		_timePane.add(endLabel);
		_timePane.add(_endTime);

		setLayout(new BorderLayout());
		add("Center", _timePane);
		// The caller's button is added to this panel's south area, so it is laid out and shown or
		// hidden together with the time fields.
		add("South", _applyButton);

		_startTime.addTextListener(this);
		_endTime.addTextListener(this);
	}

	void setTime(TimeField field, int time, boolean useMilitaryTime) {
		// The mask is set before the value so that the time is formatted in the chosen 12- or
		// 24-hour style.
		if (useMilitaryTime)
			field.setMask(TimeField.HH_MM);
		else
			field.setMask(TimeField.HH_MM_AP);
		field.setTime(time);
	}

	public void setStartTime(int time, boolean useMilitaryTime) {
		setTime(_startTime, time, useMilitaryTime);
	}

	public void setEndTime(int time, boolean useMilitaryTime) {
		setTime(_endTime, time, useMilitaryTime);
	}

	public int getStartTime() {
		return _startTime.getTime();
	}

	public int getEndTime() {
		return _endTime.getTime();
	}

	/**
	 * Both fields get the same range. The panel is then enabled, which makes the fields and the
	 * apply button visible.
	 */
	public void setLimits(int startTime, int endTime) {
		_startTime.setLimits(startTime, endTime);
		_endTime.setLimits(startTime, endTime);
		setEnabled(true);
	}

    MinItem[] buildMinItems()
    {
		// Twelve entries at 5-minute steps: i runs 0, 5, ..., 55, so i/5 fills indexes 0 to 11.
		// For example, 55 lands in index 11.
		MinItem items[] = new MinItem[12];
		for (int i = 0; i < 60; i+=5) {
		    items[i/5] = new MinItem(i);
        }
		return items;
    }

    private HourItem [] buildHourItems()
    {
        // One entry per hour of the day, with values 0 to 23.
        HourItem[] items = new HourItem[24];
        for (int i = 0; i < 24; i++)
            items[i] = new HourItem(i);
        return items;
    }

	class TimeItem {
		int _i;

		TimeItem(int i) { _i = i; }
		int getValue() { return _i; }

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals(Object o)
		{
			// Equality compares only the value, so an HourItem and a MinItem holding the same
			// number are equal.
			if(o instanceof TimeItem && ((TimeItem) o).getValue() == _i)
				return true;
			return false;
		}
	}

	class HourItem extends TimeItem {
		HourItem(int i) { super(i); }

        public String toString() {
            String s;
            // Hour 0 shows " 12 a" and hour 12 shows " 12 p". Other hours show the 12-hour number
            // without a marker, padded to a fixed width: 13 gives h = 1, which shows as "  1  ",
            // and 10 shows as " 10  ".
            int h = getValue()%12;
            if (getValue() == 0)
                s = " 12 a";
            else if (h == 0)
                s = " 12 p";
            else
                s = ((h < 10 ? "  " : " ") + String.valueOf(h) + "  ");
            return s;
        }
	}

	class MinItem extends TimeItem {
		MinItem(int i) { super(i); }
		public String toString() {
			// Pads to two digits with leading and trailing spaces; for example, 5 shows as " 05 "
			// and 30 shows as " 30 ".
			return (getValue() < 10 ? " 0" : " ") + String.valueOf(getValue()) + " ";
		}
	}

	class EditTimeField extends TimeField {
		/**
		 * New fields start with the AM/PM mask until setTime picks a mask.
		 */
		EditTimeField() { super(HH_MM_AP); }

		protected boolean insertChar(char ch) {
			if (!super.insertChar(ch))
				return false;
			return true;
		}
	}

	public void textValueChanged(TextEvent e) {
		// Any edit in either field makes the apply button clickable; nothing disables it again
		// except setEnabled(false).
		_applyButton.setEnabled(true);
	}
}
