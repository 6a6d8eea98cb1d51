package COM.TIBCO.hawk.display.schedule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * A combo box listing schedule names and their negated ("!") forms.
 */
public class ScheduleComboBox extends JComboBox {
 
  static final String CNAME = ScheduleComboBox.class.getName();

  public ScheduleComboBox(String[] schedules) {
    super(schedules);
    setBackground(Color.white);
    setPreferredSize(new Dimension(200, 25));
  }
  
  public void fillSchedule(String[] schedules) {
    if (schedules == null) {
      return;
    }
    for (int i = 0; i < schedules.length; i++) {
      String s = schedules[i];
      addItem(s);
      // Each name is listed twice, plain and with a leading "!", e.g. "Weekdays" and "!Weekdays".
      addItem("!" + s);
    }
  }

  /**
   * With no items, the superclass would reject any index, so an empty selection is set instead.
   */
  public void setSelectedIndex(int index) {
    if (getItemCount() == 0) {
      setSelectedItem("");
      return;
    }
    super.setSelectedIndex(index);
  }
  
  /**
   * If the Schedule is selected ,then its name will be validated.
   */
  public boolean isValidScheduleName(boolean selected, boolean displayError) {
    
    //If selected is false, then lets return as no need of checking since the
    //schedule will be "{Always}" when not selected.
    if (!selected) return true;

    boolean validName = true;
    
    String scheduleName = (String) getSelectedItem();

    // An empty name fails here, and the loop below is then skipped because validName is false.
    if (scheduleName.length() == 0) {
      validName = false;
    }
    
    for (int i = 0; i < scheduleName.length() && validName; i++) {
      // A single leading "!" is allowed for the negated form; any later "!" fails the check.
      if (i == 0 && scheduleName.charAt(i) == '!') {
        continue;
      }
      if (!Character.isLetterOrDigit(scheduleName.charAt(i)) 
        && scheduleName.charAt(i) != '_'
        && scheduleName.charAt(i) != '-') {
           
        validName = false;
      }
    }
    
    // An invalid name returns false; only when displayError is set is a dialog shown.
    if(!validName && displayError) {   
      JOptionPane.showMessageDialog(new Frame(),
        "Please specified a valid schedule name!",
        "Error",
        JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    return validName;
  }
  
} // End of ScheduleComboBox
