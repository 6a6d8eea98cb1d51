package COM.TIBCO.hawk.config.rbengine.rulebase.policy;

/**
 * The test clears on the first data sample for which its expression
 * is false.
 */
public class ClearOnFirstFalse extends ClearConditionPolicy {

  public ClearOnFirstFalse() {
  }

  /**
   * This policy carries no state, so any two instances are equal.
   */
  public boolean equals(Object obj) {
    return (obj instanceof ClearOnFirstFalse);
  }

  public String toString() {
    return "ClearOnFirstFalse";
  }
}
