/*
 * Edits one list of a schedule's periods, either its inclusions or its exclusions, inside a parent
 * dialog. On construction each period group reference becomes a group row followed by one row per
 * member period, and getPeriods folds those rows back into references. Periods are edited in a
 * PeriodEditor and groups in group dialogs. Each child calls back through clickedOKInChildEditor
 * or clickedCancelInChildEditor, and _editedIndex decides whether the result replaces a row or is
 * appended.
 */
package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.config.rbengine.schedule.Period;
import COM.TIBCO.hawk.config.rbengine.schedule.PeriodGroup;
import COM.TIBCO.hawk.config.rbengine.schedule.PeriodGroupReference;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;
import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.ui.GenericListEditor;
import COM.TIBCO.hawk.display.ui.ModalDialogParentFrame;
import COM.TIBCO.hawk.display.ui.ToolBarButton;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * The GenericListEditor is used for the generic inclusionList of the schedule's
 * Inclusion and Exclusion Periods.
 * The elementsList vector will be populated by this class, with period group
 * references expanded into their periods.
 * The Copy/Edit/Create/Derive/Delete for the List are enabled by the 
 * GenericListEditor's buttons.
 *
 * @see GenericListEditor
 */
public class ScheduleInclusionList
  extends GenericListEditor implements PeriodGroupParentWindow {
  
  static final String CNAME = ScheduleInclusionList.class.getName();
    
  /**
   * Suspended while a child editor is open; each child callback reactivates it.
   */
  private ModalDialogParentFrame _scheduleEditor;
  private Schedules _schedules;
  /**
   * Row under edit in the open PeriodEditor, or -1 when the editor's result is to be appended.
   */
  private int _editedIndex;
  
  public ScheduleInclusionList(
    ModalDialogParentFrame parentEditor,
    String title,
    Schedules schedules,
    Vector inclusionList) {
    
    //Invoke super (GenericListEditor's) Constructor here
    super(parentEditor, title, inclusionList);

    _scheduleEditor = parentEditor;
    _schedules = schedules;
    _editedIndex = -1;
    
    convertReferences();
    // The Add Period Group button is added only when the superclass built a tool bar and the
    // parent is a ScheduleEditor.
    if (getToolBar() != null && _scheduleEditor instanceof ScheduleEditor) {
      addPeriodGroupButtons(getToolBar());
    }
    
    setCellRenderer(new ScheduleableCellRenderer());
    
  } // End of ScheduleInclusionList()

  /**
   * Periods and period groups pass through unchanged. A reference is looked up by name in
   * _schedules, so a group with two periods becomes three rows, and a reference whose group is not
   * found is dropped.
   */
  void convertReferences() {
    Vector v = new Vector();
    for (Enumeration e = getListElements().elements(); e.hasMoreElements(); ) {
      Object o = e.nextElement();
      if (o instanceof Period) {
        v.addElement(o);
      } else if (o instanceof PeriodGroup) {
        v.addElement(o);
      } else if (o instanceof PeriodGroupReference) {
        PeriodGroup periodGroup = _schedules.getPeriodGroup(
          ((PeriodGroupReference) o).getName());
        if (periodGroup != null) {
          v.addElement(new PeriodGroupWrapper(periodGroup));
          Period[] periods = periodGroup.getPeriods();
          for (int i = 0; i < periods.length; i++) {
            v.addElement(new PeriodGroupWrapper(periods[i]));
          }
        }
      }
    }
    populateListElements(v);
  }
  
  /**
   * Builds what is stored back into the schedule. Plain periods are kept, and a row holding a
   * group becomes a PeriodGroupReference by name. Rows without a group are skipped because the
   * reference already stands for them.
   */
  Vector getPeriods() {
    Vector v = new Vector();
    for (Enumeration e = getListElements().elements(); e.hasMoreElements(); ) {
      Object o = e.nextElement();
      if (o instanceof Period) {
        v.addElement(o);
      } else if (o instanceof PeriodGroupWrapper) {
        if (((PeriodGroupWrapper) o).getPeriodGroup() != null) {
          v.addElement(new PeriodGroupReference(
            ((PeriodGroupWrapper) o).getPeriodGroup().getName()));
        }
      }
    }
    return v;
  }
  
  public void addPeriodGroupButtons(JPanel buttonPanel) {
   ActionListener pgl = new ActionListener() { 
     public void actionPerformed(ActionEvent ae) {
       addPeriodGroup();
       ToolBarButton button = (ToolBarButton) ae.getSource();
       // When every known group is already in the list there is nothing left to add.
       if (getSelectablePeriodGroups().size() == 0) {
         button.setEnabled(false);
       }
     }
   };
    
    ImageIcon iconPG = 
      HawkDisplay.getDisplay().getImageIcon("images/periodGroup.gif");
    ToolBarButton button = new ToolBarButton(iconPG);
    button.setText("Add Period Group");
    button.setPreferredSize(null);
    button.addActionListener(pgl);
    buttonPanel.add(new JSeparator(JSeparator.VERTICAL));
    buttonPanel.add(button);
    if (getSelectablePeriodGroups().size() == 0) {
      button.setEnabled(false);
    } else {
      button.setEnabled(true);
    }
  }
  
  /**
   * Edit method overridden
   * 
   * This method is called when "Edit" button is pressed from the toolBar or
   * double-clicking the item 
   */
  public void edit(int index) {
    if(index == -1) {
      getParentFrame().showWarningDialog("Nothing to Edit .. Selection Empty !");
    } else {
      getParentFrame().setEnabled(false);
      _editedIndex = index;
      // A plain period opens a PeriodEditor, and a wrapper opens a PeriodGroupEditor only if it
      // holds a group, so member rows are not edited here.
      Object schedulePeriod = elementAt(_editedIndex);
      if (schedulePeriod instanceof Period) {
        displayPeriodEditor((Period) schedulePeriod);
      } else if (schedulePeriod instanceof PeriodGroupWrapper) {
        PeriodGroup periodGroup =
          ((PeriodGroupWrapper) schedulePeriod).getPeriodGroup();
        if (periodGroup != null) {
          new PeriodGroupEditor(periodGroup,
            false,
            this);
        }
      }
    }
  }

  /**
   * Derive method overridden
   * 
   * This method is called when the "Derive" button is pressed from the 
   * Toolbar , or when right-clicking on an Item in the List 
   */
  public void derive(int index) {
    
    if(index == -1) {
      getParentFrame().showWarningDialog("Nothing to Derive From .. Selection Empty !");
    } else {
      // A derived period is a clone added as a new row, so the index is cleared and the OK
      // callback appends it.
      _editedIndex = -1;
      Period _derivedSP;
      try {
        // If the selected row is not a Period the cast fails, and any exception from the cast or
        // the clone only shows a warning. The parent frame is disabled only after the clone
        // exists.
        _derivedSP = (Period) elementAt(index);
        _derivedSP = (Period) _derivedSP.clone();
        getParentFrame().setEnabled(false);
        displayPeriodEditor(_derivedSP);
      } catch (Exception se) {
        getParentFrame().showWarningDialog(
          "Unable to derive from the selection ... !");
        return;
      }
    }
  }

  /**
   * Deleting a group row also removes the member rows that follow it, removing at next while the
   * row there is a wrapper holding a period. E.g. with [P0, G, m1, m2, P1] and index 1, m1 and m2
   * go, the loop stops at P1, and super.delete removes G.
   */
  public void delete(int selectedIndex) {
    if (selectedIndex != -1) {
      int next = selectedIndex + 1;
      while (next < _listElements.size()) {
        Object o = elementAt(next);
        if (o instanceof PeriodGroupWrapper) {
          if (((PeriodGroupWrapper) o).getPeriod() != null) {
            getListElements().removeElementAt(next);
          } else {
            break;
          }
        } else {
          break;
        }
      }
    } 
    super.delete(selectedIndex);
  }

  /**
   * Create a new SchedulePeriod and display its PeriodEditor. 
   */             
  public void create() {
    _editedIndex = -1;
    displayPeriodEditor(new Period());
  }
  
  void addPeriodGroup() {
    _editedIndex = -1;
    if (_scheduleEditor != null) {
      _scheduleEditor.suspend();
    }
    new GetNewScheduleable(this, _schedules);
  }
  
  /**
   * Expands the group the same way convertReferences expands a reference, and a null group adds
   * nothing.
   */
  void addPeriodGroup(PeriodGroup periodGroup) {
    if (periodGroup != null) {
      addElement(new PeriodGroupWrapper(periodGroup));
      Period[] periods = periodGroup.getPeriods();
      for (int i = 0; i < periods.length; i++) {
        addElement(new PeriodGroupWrapper(periods[i]));
      }
    }
  }
 
  boolean hasPeriodGroup(String name) {
    for (Enumeration e = getListElements().elements(); e.hasMoreElements(); ) {
      Object o = e.nextElement();
      if (o instanceof PeriodGroupWrapper) {
        PeriodGroupWrapper pgw = (PeriodGroupWrapper) o;
        if (pgw.getPeriodGroup() != null 
            && pgw.getPeriodGroup().getName().equals(name)) {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * These are the groups in _schedules not yet present in this list, and they decide whether Add
   * Period Group is enabled.
   */
  Vector getSelectablePeriodGroups() {
    PeriodGroup[] periodGroups = _schedules.getPeriodGroups();
    Vector v = new Vector();
    for (int i = 0; i < periodGroups.length; i++) {
      if (!hasPeriodGroup(periodGroups[i].getName())) {
        v.addElement(periodGroups[i]);
      }
    }
    return v;
  }
  
  void displayPeriodEditor(Period schedulePeriod) {
    // The parent stays suspended until the PeriodEditor calls back with OK or cancel, both of
    // which reactivate it.
    _scheduleEditor.suspend();
    PeriodEditor periodEditor = new PeriodEditor(this,
      schedulePeriod);
     periodEditor.display();
  }
  
  public TopLevelFrame getFrame() {
    return _scheduleEditor.getFrame();
  }

  public Schedules getSchedules() {
    return _schedules;
  }
  
  //PeriodGroupParentWindow method
  public void clickedOKInChildEditor(PeriodGroup pg) {
    // Registers the returned group in the Schedules object that this list shares with its sibling
    // list.
    _schedules.addPeriodGroup(pg);
    _scheduleEditor.activate();
  }
  
  public boolean hasPeriodGroupWithName(String name) {
    return true;
  }
  
  /**
   * The PeriodEditor child calls back with this method when OK is pressed.
   */
  public void clickedOKInChildEditor(Period schedulePeriod) {
    // A value of -1 means the period is appended. Otherwise it replaces the edited row and the
    // index is reset.
    if (_editedIndex == -1)  {
      addElement(schedulePeriod);
    } else {
      setElementAt(schedulePeriod, _editedIndex);
      _editedIndex = -1;
    }
    _scheduleEditor.activate();
  }
         
  /**
   * Called by the child editor when cancel is pressed in the period
   * editor.
   */
  public void clickedCancelInChildEditor() {
    _editedIndex = -1;
    _scheduleEditor.activate();
  }
  
  public void updateButtonState(boolean onSelection) {
    super.updateButtonState(onSelection);
    if (onSelection) {
      int idx = getSelectedIndex();
      // An index past the end of the list is treated as no selection.
      if((getListElements().size() -1) < idx) {
        idx = -1;
      }
      if (idx >= 0 && getListElements().size() > 0) {
        Object o = elementAt(idx);
        // Wrapper rows cannot be copied. Member rows hold no group, so they also cannot be deleted
        // or edited apart from their group row.
        if (o instanceof PeriodGroupWrapper) {
          getButton(BUTTON_COPY).setEnabled(false);
          if (((PeriodGroupWrapper) o).getPeriodGroup() == null) {
            getButton(BUTTON_DELETE).setEnabled(false);
            getButton(BUTTON_EDIT).setEnabled(false);
          }
        }
      }
    }
  }
   
}
