/*
 * Non-modal dialog for a PeriodGroup's name and period list, which shows itself from its
 * constructor. ok runs checkOK, then copies the trimmed name and listed periods into the received
 * group in place, and reports that group to the parent window. The dialog is handed to its
 * ScheduleInclusionList as the parent frame, and its two child-editor callbacks only bring this
 * dialog's frame forward.
 */
package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.config.rbengine.schedule.Period;
import COM.TIBCO.hawk.config.rbengine.schedule.PeriodGroup;
import COM.TIBCO.hawk.config.rbengine.schedule.ScheduleException;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogParentFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class
  PeriodGroupEditor
    extends ModalDialog
      implements ModalDialogParentFrame
{
  static final String CNAME = PeriodGroupEditor.class.getName();
  private JTextField             _periodGroupNameTextField;
  private ScheduleInclusionList  _periods;
  private PeriodGroupParentWindow _periodGroupListWnd;
  private PeriodGroup            _clonePeriodGroup;
  /**
   * True for new and derived groups and false when editing an existing one, as
   * PeriodGroupListWindow passes it; it decides whether an unchanged name must still be unused.
   */
  private boolean                _modeInParent;
  
  public
    PeriodGroupEditor(PeriodGroup           periodGroup, 
                                 boolean               mode, 
                                 PeriodGroupParentWindow parentWindow)
  {
    super(parentWindow.getFrame(), "Period Group Editor", false);
    
    _periodGroupListWnd = parentWindow;
    _clonePeriodGroup      = periodGroup;
    _modeInParent       = mode;
    
    JPanel _outerPanel = new JPanel();
    _outerPanel.setLayout(new BorderLayout());
    _outerPanel.setBorder(DisplayDefines.emptyBorder5);
    _outerPanel.setPreferredSize(new Dimension(525, 475));
    _outerPanel.setBackground(Color.lightGray);
    
    // The list starts from the group's current periods, with the parent's schedules also supplied.
    _periods = new ScheduleInclusionList(this, 
                                         "Periods", // Title
                                         _periodGroupListWnd.getSchedules(),
                                         toVector(_clonePeriodGroup.getPeriods()));
    _outerPanel.add("Center", _periods);
    
    _outerPanel.add("South", constructBottomControls());
    _outerPanel.add("North", createTopControls());
    getContentPane().add(_outerPanel);
    // Opening happens during construction, so creating an editor is what shows it.
    activate(20, 20, 525, 410);
  }
  
  private JPanel createTopControls()
  {
    JPanel p = new JPanel();
    p.setLayout(new FlowLayout(FlowLayout.LEFT));
    p.setBorder(DisplayDefines.emptyBorder5);
    p.setBackground(Color.lightGray);
    JLabel label = new JLabel("Name:");
    label.setFont(DisplayDefines.boldFont);
    
    _periodGroupNameTextField = new JTextField();
    _periodGroupNameTextField.setPreferredSize(new Dimension(375, 25));
    _periodGroupNameTextField.setEditable(true);
    _periodGroupNameTextField.setScrollOffset(0);
    _periodGroupNameTextField.validate();
    _periodGroupNameTextField.setText(_clonePeriodGroup.getName());

    p.add(label);
    p.add(_periodGroupNameTextField);
    
    return p;
  }
  
  public void cancel()
  {
    super.cancel();
    _periodGroupListWnd.clickedCancelInChildEditor();
  }
  
  public void ok()
  {
    // The group changes only after every check passes, so a refused OK leaves it untouched and the
    // dialog open.
    if (checkOK() == true)
    {
      updatePeriodGroup();
      _periodGroupListWnd.clickedOKInChildEditor(_clonePeriodGroup);
      
      super.ok();
    }
  }
  
  /**
   * Shows the first failed rule and returns false; the checks run in order: non-empty, no space,
   * allowed characters, unused name, at least one period.
   */
  public boolean checkOK()
  {
    // The name is checked after trimming, so surrounding spaces are accepted here, and
    // updatePeriodGroup stores the trimmed text.
    String periodGroupName = _periodGroupNameTextField.getText().trim();
    
    if ((periodGroupName == null)        || 
        (periodGroupName.equals(""))     || 
        (periodGroupName.length() == 0))
    {
      getFrame().showErrorDialog("Period group Name field cannot be empty !");
      return false;
    }
    
    // see if it contains " "
    if (periodGroupName.indexOf(" ") >= 0)
    {
      getFrame().showErrorDialog("Period group Name cannot contain spaces !");
      return false;
    }
    
    // must be a letter or digit
    for (int i = 0; i < periodGroupName.length(); i++)
    {
      // Letters, digits, underscore and hyphen are allowed: "db_check-2" passes, while "a.b" fails
      // at the dot.
      if (false == (Character.isLetterOrDigit(periodGroupName.charAt(i)) || 
                    (periodGroupName.charAt(i) == '_')                   ||
                    (periodGroupName.charAt(i) == '-')))
      {
        getFrame().showErrorDialog("Period group Name cannot contain character: " 
                                  + periodGroupName.charAt(i) + "\n"); 
        return false;
      }
    }
    
    // see if the name is already in use
    if ((!_clonePeriodGroup.getName().equals(periodGroupName) ||
         _modeInParent == true) &&
        _periodGroupListWnd.hasPeriodGroupWithName(periodGroupName) == true)
    {
      // Reached when the name is taken and was either changed or belongs to a new or derived
      // group; a derived copy keeps its source's name, so it must be renamed, while an edited
      // group may keep its own name.
      getFrame().showErrorDialog("Period group " + periodGroupName + " already exists!");
      return false;      
    }
    // Counts the periods in the list, not in the group, because the group is only updated after
    // validation.
    if (_periods.getPeriods().size() == 0) {
      // Period group must have at least one period
      getFrame().showErrorDialog("Period group must have at least one period defined.");
      return false;
    }
    return true;
  }
  
  Vector
    toVector(Object[] objects)
  {
    // A null array gives an empty vector.
    Vector v = new Vector();
    
    if (objects == null)
    {
      return v;
    }
    for (int i = 0; i < objects.length; i++)
    {
      v.addElement(objects[i]);
    }
    
    return v;
  }

  /**
   * The period is not used here; both outcomes only return focus to this dialog's frame.
   */
  public void clickedOKInChildEditor(Period periodGroupPeriod) 
  {
    getFrame().activate();
  }
  
  public void clickedCancelInChildEditor() 
  {
    getFrame().activate();
  }
  
  /**
   * Disables the whole dialog.
   */
  public void suspend()
  {
    setEnabled(false);
  }

  public void updatePeriodGroup() {
    // Stores the trimmed name, matching what checkOK validated.
    _clonePeriodGroup.setName(_periodGroupNameTextField.getText().trim());
    Vector periodVector = _periods.getListElements();
    Period[] periods = new Period[periodVector.size()];
    // The list's current elements replace the group's periods as an array.
    periodVector.copyInto(periods);
    try {
      _clonePeriodGroup.setPeriods(periods);
    } catch (ScheduleException se) {
      // ignored
    }
  }
  
}
