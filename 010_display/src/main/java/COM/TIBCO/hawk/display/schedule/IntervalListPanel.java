/*
 * Shows the included times of day of a schedule Period as a two-column table of start and end
 * intervals, and edits them through a TimeEditPanel docked to the side. getDataVector derives the
 * rows by scanning the period's minute-of-day map. setLimits and onEdit bound new and edited
 * intervals by their neighbours so that the rows stay ordered. Successful new, apply and delete
 * actions hand the whole interval vector to the PeriodChangeListener, and apply and delete then
 * refresh the shared period text field. The 12/24-hour choice is mirrored to the listener and
 * stored as a display preference.
 */
package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.config.rbengine.schedule.Period;
import COM.TIBCO.hawk.config.rbengine.schedule.impl.ScheduleMinutesInDay;
import COM.TIBCO.hawk.config.rbengine.schedule.impl.TimeInterval;
import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.StateDefines;
import COM.TIBCO.hawk.display.ui.TableListListener;
import COM.TIBCO.hawk.display.ui.TableListModel;
import COM.TIBCO.hawk.display.ui.TableListPanel;
import COM.TIBCO.hawk.display.ui.ToolBarButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits the time-of-day intervals of a schedule period.
 */

public class IntervalListPanel extends TableListPanel 
  implements TableListModel, TableListListener
{
  private static String []  _colunnHeaders =
  { "Start", "End" };
  
  private static int [] _columnSizes =
  { 100, 100 };
  
  private PeriodChangeListener _periodChangeListener;
  private Period         _schedulePeriod;
  /**
   * When true, times render in 24-hour form. The toolbar button toggles it, and each change is
   * mirrored to the listener and to StateDefines.
   */
  private boolean        _useMilitaryTime = false;
  private JTextField     _textPeriod;
  private TimeEditPanel  _timeEditPanel;
  private JButton        _applyButton;
  private ToolBarButton  _useMilitaryTimeButton;
  
  public IntervalListPanel (PeriodChangeListener periodChangeListener,
			    Period schedulePeriod,
			    JTextField textPeriod)
  {
    _periodChangeListener = periodChangeListener;
    _textPeriod = textPeriod;
    _schedulePeriod = schedulePeriod;
    
    // Use Military Time
    ActionListener al = new ActionListener()
      {
	public void actionPerformed (ActionEvent e)
	{
	  if (_useMilitaryTime)
	    setUseMilitaryTime (false);
	  else
	    setUseMilitaryTime (true);
	}
      };

    ImageIcon iconHour = HawkDisplay.getDisplay().getImageIcon ("images/hour.gif");
    _useMilitaryTimeButton = new ToolBarButton (iconHour);
    _useMilitaryTimeButton.setPreferredSize (null);
    _useMilitaryTimeButton.addActionListener (al);
    
    // Apply List change

    ActionListener applyAction = new ActionListener()
      {
	public void actionPerformed (ActionEvent e)
	{
	  if (_timeEditPanel == null)  return;
	  updateSelectedItem (_timeEditPanel.getStartTime(), _timeEditPanel.getEndTime());
	}
      };
    ImageIcon iconApply =
      HawkDisplay.getDisplay().getImageIcon ("images/applychg.gif");
    _applyButton = new JButton (
      iconApply);
    _applyButton.setText ("Apply ");
    _applyButton.setPreferredSize (null);
    _applyButton.addActionListener (applyAction);
    _applyButton.setEnabled(false);
    
    // The edit panel must exist before setPanels runs, because the overridden setPanels docks it
    // on the east side.
    _timeEditPanel = new
      TimeEditPanel (_applyButton);
    setTableModel (this);
    setPanels (constructHeaderWithButtons ("", ""),
	       constructListPanel());
    addButtonListListener (this);
    getToolBar().add (_useMilitaryTimeButton);

    // Editing goes through row selection and the side panel, and copy is disabled, so both of
    // these header buttons are hidden.
    getButton (BUTTON_EDIT).setVisible(false);
    getButton (BUTTON_COPY).setVisible(false);

    // The field starts false, so a stored preference of true counts as a change and also runs the
    // save-and-apply steps in setUseMilitaryTime.
    setUseMilitaryTime (StateDefines.getUseMilitaryTime());
    setPreferredSize (new Dimension (400, 200));
  }
  
  /**
   * Rebuilds the rows from the new period, clears the selection and refreshes the text field. The
   * listener is not notified.
   */
  void resetSchedulePeriod (Period sp)
  {
    _schedulePeriod = sp;
    setListElements (getDataVector());
    setSelectedIndex (-1);
    _textPeriod.setText (_schedulePeriod.toString (4));
    resizeAndRepaint();
  }
  
  void setUseMilitaryTime (boolean b)
  {
    boolean old = _useMilitaryTime;
    _useMilitaryTime = b;
    _periodChangeListener.setUseMilitaryTime (_useMilitaryTime);
    if (_useMilitaryTime)
      _useMilitaryTimeButton.setText ("Use 12-Hour Format ");
    else
      _useMilitaryTimeButton.setText ("Use 24-Hour Format ");
    // Side effects run only on a real change: the table is repainted, the preference is stored and
    // applied, and the selected interval is reloaded into the edit panel so that its fields switch
    // format.
    if (old != _useMilitaryTime)  {
      update();
      StateDefines.setUseMilitaryTime (_useMilitaryTime);
      HawkDisplay.getDisplay().getHawkPreferences().onApply();
      int i = getSelectedIndex();
      if (i == -1)  return;
      
      TimeInterval ti = (TimeInterval) elementAt(i);
      onEdit (ti);
    }
  }
  boolean useMilitaryTime ()
  {
    return _useMilitaryTime;
  }

  public void setPanels (JComponent header, JComponent content)
  {
    super.setPanels (header, content);
    add (_timeEditPanel, BorderLayout.EAST);
  }

  public JComponent constructListPanel()
  {
    TableListControl table = new TableListControl (_tableListModel)
      {
	// Table cells are read-only; changes go through the TimeEditPanel and the Apply button.
	public boolean isCellEditable (int r, int c)
	{
	  return false;
	}
      };
    return constructListPanel (table);
  }
  
  public JPanel constructHeaderButtonsPanel (boolean editSet, boolean moveSet,
					     ToolBarButton [] moreButtons)
  {
    // Ignores its arguments and always asks for the edit set, no move buttons and no extra
    // buttons.
    return super.constructHeaderButtonsPanel (true, false, null);
  }
  
  public String [] getColumnHeadings ()
  {
    return _colunnHeaders;
  }
  
  public int [] getColumnSizes ()
  {
    return _columnSizes;
  }
  
  public Class getColumnClass (int col)
  {
    return String.class;
  }
  public Object getValueAt (int row, int column)
  {
    TimeInterval item = (TimeInterval) elementAt(row);
    if (item != null)  {
      if (column == 0)  {
	return TimeInterval.getTimeString (item.getStartTime(),
					   _useMilitaryTime);
      } else {
	return TimeInterval.getTimeString (item.getEndTime(),
					   _useMilitaryTime);
      }
    }
    return "";
  }
  
  public int getRowCount()
  {
    return getListElements().size();
  }
  
  public int getColumnCount ()
  {
    return 2;
  }

  /**
   * Each maximal run of included minutes becomes one TimeInterval with inclusive ends. For
   * example, if minutes 540 through 1019 are included, the result is (540, 1019), shown as
   * 09:00–16:59. A run reaching the day's end gets end 1439 through the i == 1440 check.
   */
  public Vector getDataVector ()
  {
    Vector v = new Vector();
    ScheduleMinutesInDay mid = _schedulePeriod.getMinutesInDay();
    int start=0;
    int end=0;
    int i = 0;
    // Collect each run of included minutes (1440 minutes per day)
    for (; i < 1440; i++)  {
      if (mid.isIncluded (i))  {
	start = i;
	// The inner loop stops on the first excluded minute. The outer increment then steps past that
	// minute, which is harmless because it is not included.
	for (; i < 1440; i++)  {
	  if (!mid.isIncluded (i))  {
	    end = i-1;
	    break;
	  }
	}
	if (i == 1440)  {
	  end = i-1;
	}
	if (end > start)  {
	  v.addElement (new TimeInterval (start, end));
	}
      }
    }
    return v;
  }
  
  public void update()
  {
    resizeAndRepaint();
  }
  
  public void updateButtonState (boolean b)
  {
    boolean enabledEdit = false;
    super.updateButtonState (b);
    if (b)  {
      if (getSelectedIndex() != -1)
	enabledEdit = true;
    }
    // The edit panel is enabled only when the base class enables buttons and a row is selected.
    _timeEditPanel.setEnabled (enabledEdit);
  }
  /**
   * Does nothing without a selection. Otherwise it writes the Apply values into the selected
   * interval, clears the selection and disables Apply, then sends the whole list to the listener.
   * The period text is read after that call, so any change the listener made to the period is
   * shown.
   */
  public void updateSelectedItem (int startTime, int endTime)
  {
    int i = getSelectedIndex();
    if (i == -1)  return;
    
    TimeInterval ti = (TimeInterval) elementAt(i);
    ti.setStartTime (startTime);
    ti.setEndTime (endTime);
    update();
    setSelectedIndex (-1);
    _applyButton.setEnabled (false);
    _periodChangeListener.onTimeOfDayChanged (getListElements());
    _textPeriod.setText (_schedulePeriod.toString (4));
  }
  /**
   * Fits a candidate between elementAt(current-1) and elementAt(current), so it lands before the
   * selected row, and returns false if it cannot fit. With no selection, the last row is treated
   * as current. Example: rows (0,479) and (540,1019) with row 1 selected; the candidate (0,1439)
   * becomes (480,539) and the method returns true.
   */
  public boolean setLimits (TimeInterval editing)
  {
    int current = getSelectedIndex();
    
    // (00:00 - 23:59)
    int startTime = 0;
    int endTime = 1439;
    
    int size = getListElements().size();
    
    boolean ok = true;
    if (current == -1)  {
      // Use the last element
      current = size - 1;
    }
    
    if (current > 0)  {
      TimeInterval ti = (TimeInterval) elementAt (current-1);
      if (editing.getStartTime() < ti.getEndTime())  {
	// A previous interval ending at 1438 or later leaves no room after it.
	if (ti.getEndTime() < 1438)
	  editing.setStartTime (ti.getEndTime() + 1);
	else
	  ok = false;
      }
      // Re-checked after clamping: a start still overlapping the previous interval, or past the
      // candidate's own end, is rejected.
      if ((editing.getStartTime() < ti.getEndTime()) ||
	  (editing.getStartTime() > editing.getEndTime()))
	ok = false;
    }
    
    if (current < size)  {
      TimeInterval ti = (TimeInterval) elementAt (current);
      if (editing.getEndTime() > ti.getStartTime())  {
	// A following interval that starts at minute 0 leaves no room before it.
	if (ti.getStartTime() > 0)
	  editing.setEndTime (ti.getStartTime()-1);
	else
	  ok = false;
      }
      if ((editing.getEndTime() > ti.getStartTime()) ||
	  (editing.getStartTime() > editing.getEndTime()))
	ok = false;
    }
    return ok;
  }
  
  public boolean onSelectionChanged (Object o)
  {
    boolean b = super.onSelectionChanged (o);
    int i = getSelectedIndex();
    if (i != -1)
      onEdit (i);
    else
      _timeEditPanel.setEnabled (false);
    if (_applyButton != null)
      _applyButton.setEnabled (false);
    return b;
  }
  
  /**
   * Handles three cases. With no selection and an empty list, it adds a default 09:00–16:59
   * (540–1019). With no selection otherwise, it appends an interval from one minute after the last
   * row's end to 23:59; for example, a last row of (540,1019) gives (1020,1439). With a selection,
   * the interval is clamped by setLimits and inserted before the selected row. A null return means
   * nothing was added.
   */
  public Object onNew ()
  {
    int current = getSelectedIndex();
    
    // (00:00 - 23:59)
    TimeInterval o = new
      TimeInterval (0, 1439);
    _timeEditPanel.setLimits (0, 1439);
    
    TimeInterval ti=null;
    
    if (current == -1)  {
      if (getListElements().size() == 0)  {
	// 09:00 - 16:59
	o.setStartTime (540); o.setEndTime (1019);
      } else {
	// Use the last element
	ti = (TimeInterval) elementAt(getListElements().size() - 1);
	// A last row that already ends at 23:59 leaves no room, so that row is selected instead.
	if (ti.getEndTime() >= 1439)  {
	  // insertion not possible
	  setSelectedIndex (getListElements().size() - 1);
	  return null;
	}
	// (end + 1, 23:59)
	o.setStartTime (ti.getEndTime() + 1);
	o.setEndTime (1439);
      }
      addElement (o);
      setSelectedIndex (getListElements().size() - 1);
    } else {
      if (!setLimits (o))  {
	// insertion not possible
	setSelectedIndex (current);
	return null;
      }
      insertElementAt (o, current);
      setSelectedIndex (current);
    }
    _periodChangeListener.onTimeOfDayChanged (getListElements());
    return o;
  }
  
  /**
   * Loads the interval into the edit panel and bounds it by its neighbours. The range runs from
   * one minute after the previous row's end (or 00:00) to one minute before the next row's start
   * (or 23:59). For example, neighbours (0,479) and (1020,1439) give limits 480 and 1019.
   */
  public boolean onEdit (Object obj)
  {
    TimeInterval editing = (TimeInterval) obj;
    int current = getSelectedIndex();

    TimeInterval ti=null;
    int startTime, endTime;
    if (current > 0)  {
      ti = (TimeInterval) elementAt (current-1);
    }
    startTime = (ti==null) ? 0 : (ti.getEndTime()+1);
    ti = null;
    if (current+1 < getListElements().size())  {
      ti = (TimeInterval) elementAt (current+1);
    }
    endTime = (ti==null) ?
      1439 :
	(ti.getStartTime() - 1);
    
    _timeEditPanel.setStartTime (editing.getStartTime(), _useMilitaryTime);
    _timeEditPanel.setEndTime (editing.getEndTime(), _useMilitaryTime);
    _timeEditPanel.setLimits (startTime, endTime);
    return true;
  }
  
  public boolean onRemove (Object o)
  {
    return true;
  }

  /**
   * After the base class removes the row, the listener gets the remaining intervals and the period
   * text is refreshed.
   */
  public void onDelete (int selectedIndex)
  {
    super.onDelete (selectedIndex);
    _periodChangeListener.onTimeOfDayChanged (getListElements());
    _textPeriod.setText (_schedulePeriod.toString (4));
  }
  
  /**
   * Appends a full-day candidate after clamping it with setLimits, or returns null when it does
   * not fit.
   */
  public Object onCopy (Object o)
  {
    int current = getSelectedIndex();

    // (00:00 - 23:59)
    TimeInterval ti = new
      TimeInterval (0, 1439);
    _timeEditPanel.setLimits (0, 1439);

    if (setLimits (ti) == false)  
      return null;

    addElement (ti);
    return ti;
  }
  
  public boolean isNewEnabled()
  {
    return true;
  }
  
  public boolean isEditEnabled()
  {
    return true;
  }
  
  public boolean isRemoveEnabled()
  {
    return true;
  }

  /**
   * Copy is reported as disabled, matching the hidden copy button.
   */
  public boolean isCopyEnabled ()
  {
    return false;
  }
}
