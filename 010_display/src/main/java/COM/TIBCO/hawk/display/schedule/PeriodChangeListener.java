/*
 * Callbacks through which the period editors report edits. IntervalListPanel sends the time format
 * and the whole interval vector. MonthPanel reads the period and reports each month index 0–11
 * with its new state.
 */
package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.config.rbengine.schedule.Period;

import java.util.Vector;

/**
 * Used by the period spec editor classes
 */

public interface PeriodChangeListener 
{
  public Period getSchedulePeriod ();

  public void   setUseMilitaryTime (boolean b);

  public void   onTimeOfDayChanged (Vector timeIntervalVector);
  public void   onTimeOfDayChanged (int startMinute, int endMinute,
                                    boolean included);
  
  public void   onDayOfWeekChanged (int dayOfWeek, boolean included);
  
  public void   onDayOfMonthChanged (int dayOfMonth, boolean included);
  
  public void   onMonthChanged (int month, boolean included);
}
