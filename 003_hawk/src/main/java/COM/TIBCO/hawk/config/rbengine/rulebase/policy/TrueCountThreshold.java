package COM.TIBCO.hawk.config.rbengine.rulebase.policy;

/**
 * The test becomes true once its expression was true for the given
 * number of consecutive data samples.
 */
public class TrueCountThreshold extends TrueConditionPolicy {

  private int trueCountThreshold;

  /**
   * @param trueCountThreshold number of consecutive true samples needed
   */
  public TrueCountThreshold(int trueCountThreshold) {
    // The threshold is stored without a range check.
    this.trueCountThreshold = trueCountThreshold;
  }

  public int getTrueCountThreshold() {
    return trueCountThreshold;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof TrueCountThreshold)) {
      return false;
    }
    // Two instances are equal only when their thresholds match.
    return trueCountThreshold == ((TrueCountThreshold)obj).trueCountThreshold;
  }

  public String toString() {
    return "TrueCountThreshold(" + trueCountThreshold + ")";
  }
}
