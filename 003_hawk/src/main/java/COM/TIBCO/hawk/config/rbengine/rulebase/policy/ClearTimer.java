package COM.TIBCO.hawk.config.rbengine.rulebase.policy;

/**
 * The test clears when its expression stayed false for the given
 * number of seconds.
 */
public class ClearTimer extends ClearConditionPolicy {

  private int timerInterval;

  /**
   * @param sec the timer interval in seconds
   */
  public ClearTimer(int sec) {
    // The interval is stored without a range check, so zero or negative values are kept.
    timerInterval = sec;
  }

  public int getTimerInterval() {
    return timerInterval;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof ClearTimer)) {
      return false;
    }
    // Two timers are equal only when their intervals match.
    return timerInterval == ((ClearTimer)obj).timerInterval;
  }

  public String toString() {
    return "ClearTimer(" + timerInterval + ")";
  }
}
