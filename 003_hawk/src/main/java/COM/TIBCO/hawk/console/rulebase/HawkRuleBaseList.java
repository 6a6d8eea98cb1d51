/*
 * Pairs a Vector of rulebases with an array of schedule names, both stored by reference from the
 * constructor and returned as is by the getters. equals looks only at the rulebases, so two lists
 * that differ only in their schedule names compare as equal.
 */
package COM.TIBCO.hawk.console.rulebase;

import COM.TIBCO.hawk.util.version.Version;

import java.util.Vector;

public class HawkRuleBaseList
{
  public static String CNAME = HawkRuleBaseList.class.getName ();

  static final Version version =
    new Version (1,                 // major
                 1,                 // minor
                 0);                // update

  private Vector ruleBases;
  private String[] scheduleNames;

  public HawkRuleBaseList(Vector rbs, String[] scheduleNames)
  {
    ruleBases = rbs;
    this.scheduleNames = scheduleNames;
  }

  /**
   * Compares element j with element j using each rulebase's equals, so the same rulebases in a
   * different order make the lists unequal.
   */
  public boolean equals (Object obj)
  {
    if(!(obj instanceof HawkRuleBaseList))
      return false;
    HawkRuleBaseList rbl = (HawkRuleBaseList) obj;
    Vector rblRuleBases = rbl.getRuleBases();
    if (ruleBases.size() != rblRuleBases.size())
      return false;
    for(int j = 0; j < ruleBases.size(); j++)
    {
      if (!(ruleBases.elementAt(j).equals(rblRuleBases.elementAt(j))))
        return false;
    }
    return true;
  }

  public Vector getRuleBases()
  {
    return ruleBases;
  }

  public synchronized String[] getScheduleNames()
  {
    return scheduleNames;
  }

  public Object clone()
  {
  Thread.dumpStack();
    return null;
  }
}
