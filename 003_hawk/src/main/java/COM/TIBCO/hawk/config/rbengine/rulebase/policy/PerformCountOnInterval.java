package COM.TIBCO.hawk.config.rbengine.rulebase.policy;

/**
 * The action is performed at most count times, once per interval
 * (in seconds), while the test stays true.
 */
public class PerformCountOnInterval extends PerformActionPolicy {

  private int count;
  private int interval;

  /**
   * @param count the most times the action is performed
   * @param interval the seconds between two performances
   */
  public PerformCountOnInterval(int count, int interval) {
    // Neither value is range checked.
    this.count = count;
    this.interval = interval;
  }

  public int getCount() {
    return count;
  }

  public int getInterval() {
    return interval;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof PerformCountOnInterval)) {
      return false;
    }
    PerformCountOnInterval p = (PerformCountOnInterval)obj;
    // Both values must match. For example, (3, 60) differs from (3, 30).
    return count == p.count && interval == p.interval;
  }

  public String toString() {
    return "PerformCountOnInterval(" + count + ", " + interval + ")";
  }
}
