/*
 * Holds either a PeriodGroup or a single Period, with the other left null, so both kinds can share
 * one list. toString gives a group's name, or a period's text indented by three spaces, and an
 * empty string if neither is set.
 */
package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.config.rbengine.schedule.Period;
import COM.TIBCO.hawk.config.rbengine.schedule.PeriodGroup;

class 
  PeriodGroupWrapper
{
  PeriodGroup _periodGroup;
  Period               _period;
  
  PeriodGroupWrapper(PeriodGroup periodGroup)
  {
    _periodGroup = periodGroup;
    _period     = null;
  }
  
  PeriodGroupWrapper(Period period)
  {
    _periodGroup = null;
    _period     = period;
  }
  
  public PeriodGroup getPeriodGroup()
  {
    return _periodGroup;
  }
  public Period getPeriod()
  {
    return _period;
  }
  
  public String toString()
  {
    if (_periodGroup != null)
    {
      return _periodGroup.getName();
    }
    else if (_period != null)
    {
      return "   " + _period.toString();
    }
    
    return "";
  }
}
