/*
 * Ties a schedule combo box to a radio button. Selecting the button enables the combo box with its
 * current choice and drops the "{Always}" entry. Deselecting the button sets "{Always}" and
 * disables the combo box. actionPerformed reads the button from the event and hands off to
 * setSchedule.
 */
package COM.TIBCO.hawk.display.schedule;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;

public class ScheduleChangedAction implements ActionListener {
  
  static final String CNAME = ScheduleChangedAction.class.getName();

  private JComboBox _scheduleComboBox;
  
  public ScheduleChangedAction(JComboBox scheduleComboBox) {
    _scheduleComboBox = scheduleComboBox;
  }

  public void actionPerformed(ActionEvent e) {
    JRadioButton checkBox = (JRadioButton) e.getSource();
    if(checkBox.isSelected()) {
      String selected = (String) _scheduleComboBox.getSelectedItem();
      setSchedule(checkBox,selected);
      // setSchedule has just removed "{Always}", so when that was the choice the first remaining
      // entry is selected instead.
      if (selected.equals("{Always}")) {
        _scheduleComboBox.setSelectedIndex(0);
      }
    } else {
      setSchedule(checkBox, null);
    }
  }

  public void setSchedule(JRadioButton checkBox, String schedule) {
    if(schedule != null) {
      checkBox.setSelected(true);
      _scheduleComboBox.setSelectedItem(schedule);
      _scheduleComboBox.setEnabled(true);
      _scheduleComboBox.removeItem("{Always}");
    } else {
      checkBox.setSelected(false);
      _scheduleComboBox.setSelectedItem("{Always}");
      _scheduleComboBox.setEnabled(false);
    }
  }
  
} // End of ScheduleChangedAction
