package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.config.rbengine.schedule.Period;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedule;
import COM.TIBCO.hawk.config.rbengine.schedule.ScheduleException;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogParentFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class defines the gui for editing a schedule.
 */
public class ScheduleEditor 
  extends ModalDialog
  implements ModalDialogParentFrame {
  
  static final String CNAME = ScheduleEditor.class.getName();
    
  private Schedule _schedule;
  private Schedule _cloneSchedule;
  private ScheduleListTab _scheduleListTab;
  private ScheduleInclusionList _includeList;
  private ScheduleInclusionList _excludeList;
  private JTextField _scheduleNameTextField;
 
  private TimeZoneComboBox _timeZoneCB;
  
  private boolean _modeInParent;
     
  /*
   * True means modeInParent mode (the ScheduleEditor is shown from the parent
   * table or combo box)
   * False means regular ScheduleEditor (invoked from the Schedules editor)
   */
  public ScheduleEditor(Schedule schedule,
      boolean mode,
      ScheduleListTab scheduleListTab)
      throws ScheduleException {
    
    super(scheduleListTab.getFrame(),
        "ScheduleEditor",
        false);
    
    _scheduleListTab = scheduleListTab;

    _schedule = schedule;
    
    _modeInParent = mode;
    
    try {
      // All edits go to this clone; the passed schedule stays untouched until OK hands the clone
      // back to the list tab.
      _cloneSchedule = (Schedule)_schedule.clone();
    } catch (CloneNotSupportedException e) {
      //Should never occur
    }
    
    /* Construct the outer Panel */
    JPanel _outerPanel = new JPanel();
    _outerPanel.setLayout( new BorderLayout());
    _outerPanel.setBorder(DisplayDefines.emptyBorder5);
    _outerPanel.setPreferredSize(new Dimension(525, 475));
    _outerPanel.setBackground(Color.lightGray);
    
    /* Add elements into the outerPanel */
    _outerPanel.add("Center", createCenterPanel());
    _outerPanel.add("South", constructBottomControls());
    _outerPanel.add("North", createTopControls());
    
    /* Add the outerPanel into the modal dialog */
    getContentPane().add(_outerPanel);
    
    /* Activate, i.e., display the dialog */
    Rectangle box = scheduleListTab.getFrame().getBounds();
    activate(box.x + 50,box.y + 50, 525,510);
    // Focus is requested after activate, since a field in a window not yet shown cannot take
    // focus.
    _scheduleNameTextField.requestFocus();
  }

  public JPanel createCenterPanel() {
    JPanel periodPanel = new JPanel();
    periodPanel.setLayout(new GridLayout(2, 1));
    periodPanel.add(createInclusionPanel());
    periodPanel.add(createExclusionPanel());
    return periodPanel;
  }
 
  private JPanel createTopControls() {
              
    /* Construct JPanel with BorderLayout */
    JPanel p = new JPanel();
    p.setLayout(new BorderLayout());
    p.setBorder(DisplayDefines.emptyBorder5);
    p.setBackground(Color.lightGray);
    p.setPreferredSize(new Dimension(475, 30));
    
    /* First element : Fixed "Name" LabeL */
    JLabel label = new JLabel("Name: ");
    label.setFont(DisplayDefines.boldFont);
      
    /* Second element : ScheduleName TextField */
    _scheduleNameTextField = new JTextField();
    _scheduleNameTextField.setEditable(true);
    _scheduleNameTextField.setScrollOffset(0);
    _scheduleNameTextField.validate();
    _scheduleNameTextField.setText(_cloneSchedule.getName());
    
    /* Time Zone */
    _timeZoneCB = new TimeZoneComboBox();
    _timeZoneCB.setTimeZone(_cloneSchedule.getTimeZone());
    TimeZonePanel _timeZonePanel = new TimeZonePanel(_timeZoneCB);
           
    /* Add all the elements to the panel */
    p.add("West", label);
    p.add("Center", _scheduleNameTextField);
    p.add("East", _timeZonePanel);
                 
    return p;
  }
 
  /**
   * Create the include panel
   */
  private JPanel createInclusionPanel() {
    _includeList =
      new ScheduleInclusionList(
        this,
        "Include Periods",
        _scheduleListTab.getSchedules(),
        _cloneSchedule.getInclusionPeriodsAsVector());    
    return _includeList;    
  }


  private JPanel createExclusionPanel() {
    _excludeList =
      new ScheduleInclusionList(
        this,
        "Exclude Periods",
        _scheduleListTab.getSchedules(),
        _cloneSchedule.getExclusionPeriodsAsVector());
    return _excludeList;
  }

  /**
   * The modal dialog cancel method for our parent class.
   */  
  public void cancel() {
    super.cancel();
    _scheduleListTab.clickedCancelInChildEditor();
  }
  
  /**
   * The modal dialog ok method for our parent class.
   */
  public void ok() { 
    // Nothing is copied into the clone unless every check passes, so a rejected OK leaves the
    // clone as loaded.
    if(checkOK()) {
      updateScheduleName();
      _cloneSchedule.setTimeZone(_timeZoneCB.getTimeZone());
      _cloneSchedule.setInclusionPeriods(_includeList.getPeriods());
      _cloneSchedule.setExclusionPeriods(_excludeList.getPeriods());
      _scheduleListTab.clickedOKInChildEditor(_cloneSchedule);
      super.ok();
    }
  }
  
  public boolean checkOK() {
    
    String scheduleName = _scheduleNameTextField.getText().trim();
    
    // getText().trim() never yields null here; emptiness is the only case that triggers this
    // message.
    if (scheduleName == null || scheduleName.equals("") ||
        scheduleName.length() == 0) {
        
      getFrame().showErrorDialog(
        "Schedule Name field cannot be empty !");
          
      return false;      
    }
  
    if (scheduleName.indexOf(" ") >= 0) {  
      getFrame().showErrorDialog(
        "Schedule Name cannot contain spaces !");
      return false;      
    }

    // Both lists empty is rejected; one inclusion or one exclusion period is enough.
    if (_includeList.getPeriods().size() == 0 &&
        _excludeList.getPeriods().size() == 0) {

      getFrame().showErrorDialog(
        "Schedule must have at least one inclusion or exclusion period.");
      return false;
    }

    for (int i = 0; i < scheduleName.length(); i++) {
                
      if (!Character.isLetterOrDigit(scheduleName.charAt(i))
          && scheduleName.charAt(i) != '_'
          && scheduleName.charAt(i) != '-') {

        getFrame().showErrorDialog(
            "Schedule Name cannot contain character: " +  
            scheduleName.charAt(i) + "\n");
                
        return false;
      }
    }
  
    // A name that matches an existing schedule is accepted only when editing that schedule from
    // the Schedules editor and the name is unchanged; in parent mode any existing name is a
    // duplicate.
    if ((!_modeInParent && _cloneSchedule.getName().equals(scheduleName)) 
        || !_scheduleListTab.hasScheduleWithName(scheduleName)) {
      try {
        //Check if valid time zone entered.
        _timeZoneCB.checkTimeZone();        
      } catch (Exception e) {
        getFrame().showErrorDialog(e.getMessage());
        return false;
      }
      
      return true;
    }

    getFrame().showErrorDialog(
      "Schedule " + scheduleName + " already exists!");

    return false;
  }
 
  /**
   * The child editor calls back with this method when OK is pressed.
   */
  public void clickedOKInChildEditor(Period schedulePeriod) {
    getFrame().activate();
  }

  /**
   * Called by the child editor when cancel is pressed.
   */
  public void clickedCancelInChildEditor() {
    getFrame().activate();
  }

  /**
   * The way any child dialog communicates with its creator
   * hence the ModalDialogParentFrame interface implementation.
   * We simply disable the dialog.
   */
  
  public void suspend() {
    setEnabled(false);
  }

  public void updateScheduleName() {
    _cloneSchedule.setName(_scheduleNameTextField.getText().trim());
  }
  
} // End of ScheduleEditor
