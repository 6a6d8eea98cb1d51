/*
 * Edits one schedule Period through four selection panels (time of day, day of week, day of month,
 * month), each with a read-only text field summarising it. All edits go to a working clone. Each
 * panel calls back into the change methods here, which include or exclude one value in the clone
 * and refresh the matching field. onOk refuses a clone that is always excluded; otherwise it
 * applies the clone and hands it to the owning ScheduleInclusionList. onReset clones the original
 * again, and onDefault swaps in a new Period.
 */
package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.config.rbengine.schedule.Period;
import COM.TIBCO.hawk.config.rbengine.schedule.impl.ScheduleMinutesInDay;
import COM.TIBCO.hawk.config.rbengine.schedule.impl.TimeInterval;
import COM.TIBCO.hawk.display.ui.DialogControlPanel;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class
  PeriodEditor
    extends JPanel
      implements PeriodChangeListener, ModalDialogListener
{
  static final String CNAME = PeriodEditor.class.getName();
  
  private JTextField            _timeOfDay;
  private JTextField            _dayOfWeek;
  private JTextField            _dayOfMonth;
  private JTextField            _month;
  
  private TimeIntervalPanel     _timeOfDayPanel;
  private DayOfWeekPanel        _dayOfWeekPanel;
  private DayOfMonthPanel       _dayOfMonthPanel;
  private MonthPanel            _monthPanel;
  
  private ScheduleInclusionList _periodListEditor;
  /**
   * The period as last applied; onApply makes this refer to the clone itself, so a later reset
   * copies the applied edits.
   */
  private Period                _schedulePeriod;
  /**
   * Working copy that every callback changes; it is what onOk passes to the parent and what
   * getSchedulePeriod returns.
   */
  private Period          _cloneSchedulePeriod;
  private boolean _useMilitaryTime = false;
  
  public PeriodEditor(ScheduleInclusionList periodListEditor, Period schedulePeriod)
  {
    _periodListEditor  = periodListEditor;
    
    // A null period starts the editor from a new default Period.
    if (schedulePeriod != null)
    {
      _schedulePeriod = schedulePeriod;
    }
    else
    {
      _schedulePeriod = new Period();
    }
    
    resetSchedulePeriod(); // clones _schedulePeriod into _cloneSchedulePeriod
    
    // The text fields must exist before PeriodPanel is built, because each selection panel is
    // constructed around one of them.
    _timeOfDay  = new PeriodTextField();
    _dayOfWeek  = new PeriodTextField();
    _dayOfMonth = new PeriodTextField();
    _month      = new PeriodTextField();
    
    setBackground(Color.lightGray);
    setLayout(new BorderLayout());
    
    add("Center", 
        new PeriodPanel());
    
    // Only valid after PeriodPanel has assigned the four panel fields; called earlier, it would
    // reach null panels.
    resetPanels();
  }
  
  public void display()
  {
    ActionListener resetAction = new ActionListener()
    {
          public void actionPerformed(ActionEvent e) 
      { 
        onReset();
      }
    };
    
    // The editor is both the dialog's content and its listener, so the dialog's buttons come back
    // to onOk and onCancel; the final false is passed as the modal flag.
    PeriodEditorDialog dlg = new PeriodEditorDialog(_periodListEditor.getParentFrame(), 
                                                    "Schedule Period", this, this, true, false);
    dlg.setResetListener(resetAction);
    Rectangle box = _periodListEditor.getParentFrame().getBounds();
    // Placed 100 pixels right of and below the parent frame's corner, 465 by 665 pixels.
    dlg.activate(box.x + 100, box.y + 100, 465, 665);
  }
  
  public String toString(int iType)
  {
    return _cloneSchedulePeriod.toString(iType);
  }
  
  public void resetSchedulePeriod()
  {
    try
    {
      _cloneSchedulePeriod = (Period)_schedulePeriod.clone();
    }
    catch(CloneNotSupportedException e)
    {
      _cloneSchedulePeriod = new Period();  // fall back to a default period
    }
  }
  
  /**
   * Points every panel at the current clone and rewrites the four fields, using dimension 0 to 3
   * for time of day, day of week, day of month and month, as the change callbacks below do.
   */
  public void resetPanels()
  {
    _timeOfDayPanel.setSchedulePeriod(_cloneSchedulePeriod);
    _dayOfWeekPanel.setSchedulePeriod(_cloneSchedulePeriod);
    _dayOfMonthPanel.setSchedulePeriod(_cloneSchedulePeriod);
    _monthPanel.setSchedulePeriod(_cloneSchedulePeriod);
    
    _timeOfDay.setText(_cloneSchedulePeriod.toString(0));
    _dayOfWeek.setText(_cloneSchedulePeriod.toString(1));
    _dayOfMonth.setText(_cloneSchedulePeriod.toString(2));
    _month.setText(_cloneSchedulePeriod.toString(3));
  }
  
  public boolean onOk()
  {
    // A period that can never match is refused, and returning false keeps the dialog open.
    if (_cloneSchedulePeriod.isAlwaysExcluded() == true)
    {
      String msg = "Invalid period. The resulting period is always be excluded from schedule.";
      JOptionPane.showMessageDialog(_periodListEditor.getParentFrame(), msg, "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    // Applied before notifying the parent, so the parent receives the same object now held in both
    // fields.
    onApply();
    _periodListEditor.clickedOKInChildEditor(_cloneSchedulePeriod);
    return true;
  }

  public void onCancel()
  {
    _periodListEditor.clickedCancelInChildEditor();
  }
  
  public void onReset()
  {
    resetSchedulePeriod();
    resetPanels();
  }
  
  public void onApply() 
  {
    _schedulePeriod = _cloneSchedulePeriod;
  }

  public void onDefault()
  {
    // Only the working copy is replaced; the original stays as it was, so Reset brings it back.
    _cloneSchedulePeriod = new Period();
    resetPanels();
  }

  public void onHelp()
  {
    System.out.println("Clicked on Help");
  }

  public Period getSchedulePeriod()
  {
    return _cloneSchedulePeriod;
  }
  
  // callback with a list of time intervals
  public void onTimeOfDayChanged(Vector timeIntervals)
  {
    // Clears dimension 4 first, so the vector replaces earlier selections instead of adding to
    // them.
    _cloneSchedulePeriod.excludeAll(4);
    
    // add all the time of days in the provided vector
    Enumeration e = timeIntervals.elements();
    while (e.hasMoreElements()) 
    {
      TimeInterval ti = (TimeInterval)e.nextElement();
      // Both ends are included: an interval from 10 to 12 includes 10, 11 and 12, and if the start
      // exceeds the end nothing is added.
      for (int i = ti.getStartTime(); i <= ti.getEndTime(); i++)
      {
        _cloneSchedulePeriod.include(4, i);
      }
    }
    
    // update the time of day
    _timeOfDay.setText(_cloneSchedulePeriod.toString(4));
  }
  public void onTimeOfDayChanged(int hour, int quarter, boolean selected) 
  {
    if (selected == true)
    {
      // Each quarter hour is one slot, hour times four plus quarter: hour 13, quarter 2 gives slot
      // 54.
      _cloneSchedulePeriod.include(0, (hour * 4 + quarter));
    }
    else
    {
      _cloneSchedulePeriod.exclude (0, (hour * 4 + quarter));
    }
    
    _timeOfDay.setText(_cloneSchedulePeriod.toString(0));
  }
  /**
   * Like the day-of-month and month callbacks, this toggles one value in its own dimension and
   * refreshes only its own field.
   */
  public void onDayOfWeekChanged(int day, boolean selected)
  {
    if (selected == true)
    {
      _cloneSchedulePeriod.include(1, day);
    }
    else
    {
      _cloneSchedulePeriod.exclude (1, day);
    }
    
    _dayOfWeek.setText(_cloneSchedulePeriod.toString(1));
  }
  public void onDayOfMonthChanged(int day, boolean selected)
  {
    if (selected == true)
    {
      _cloneSchedulePeriod.include(2, day);
    }
    else
    {
      _cloneSchedulePeriod.exclude(2, day);
    }
    
    _dayOfMonth.setText(_cloneSchedulePeriod.toString(2));
  }
  public void onMonthChanged(int month, boolean selected)
  {
    if (selected == true)
    {
      _cloneSchedulePeriod.include(3, month);
    }
    else
    {
      _cloneSchedulePeriod.exclude (3, month);
    }
    
    _month.setText(_cloneSchedulePeriod.toString(3));
  }
  
  boolean useMilitaryTime() {
    return _useMilitaryTime;
  }

 
	/**
	 * The format flag is set through a class-level call on ScheduleMinutesInDay, not on this
	 * editor's period; the time-of-day field is then rewritten to show the new format.
	 */
	public void setUseMilitaryTime(boolean b) {
		_useMilitaryTime = b;
		_cloneSchedulePeriod.getMinutesInDay();
		ScheduleMinutesInDay.setUseMilitaryTime(_useMilitaryTime);
		// update display with new format
		_timeOfDay.setText(_cloneSchedulePeriod.toString(4));
	}

	class
	  PeriodPanel
	    extends DialogControlPanel
	{
	  PeriodPanel()
	  {
	    super(null, new Dimension(260, 335));
	    addControls();
	  }
	  
	  public boolean addControls()
	  {
	    // Panels sit at absolute positions in a 435-pixel-wide column, each given this editor for
	    // its callbacks and its matching summary field.
	    _timeOfDayPanel = new TimeIntervalPanel(PeriodEditor.this, _timeOfDay);
	    add(_timeOfDayPanel, 10, 0, 435, 270);
	    
	    _dayOfWeekPanel = new DayOfWeekPanel(PeriodEditor.this, _dayOfWeek);
	    add(_dayOfWeekPanel, 10, 275, 435, 95);
	    
	    _dayOfMonthPanel = new DayOfMonthPanel(PeriodEditor.this, _dayOfMonth);
	    add(_dayOfMonthPanel, 10, 375, 435, 115);
	    
	    _monthPanel = new MonthPanel(PeriodEditor.this, _month);
	    add(_monthPanel, 10, 490, 435, 95);
	    
	    return true;
	  }
	}

	class
	  PeriodTextField
	    extends JTextField
	{
	  PeriodTextField()
	  {
	    setBackground(Color.lightGray);
	    // Read-only because the text is produced from the period; scroll offset 0 keeps the start
	    // of long text in view.
	    setEditable(false);
	    
	    setScrollOffset(0);
	  }
	}
}
