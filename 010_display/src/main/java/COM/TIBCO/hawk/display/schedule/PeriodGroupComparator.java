/*
 * Orders PeriodGroups by name with a StringComparator built from the given order value. The Object
 * overload casts both arguments, so anything else throws ClassCastException.
 */
package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.config.rbengine.schedule.PeriodGroup;
import COM.TIBCO.hawk.util.sort.Comparator;
import COM.TIBCO.hawk.util.sort.StringComparator;

class PeriodGroupComparator
  implements Comparator
{
  StringComparator sc;
  
  public PeriodGroupComparator(int order){
    sc = new StringComparator(order);
  }
  
  public int compare(Object first, Object second)
  {
    return compare((PeriodGroup)first, (PeriodGroup)second);
  }
  
  public int compare(PeriodGroup first, 
                     PeriodGroup second)
  {
    return sc.compare(first.getName(), second.getName());
  }
 
}
