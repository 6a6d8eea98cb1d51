package COM.TIBCO.hawk.config.rbengine.rulebase.policy;

/**
 * The action is performed for every data sample for which the test is
 * true.
 */
public class PerformAlways extends PerformActionPolicy {

  public PerformAlways() {
  }

  /**
   * This policy has no state, so every instance equals every other.
   */
  public boolean equals(Object obj) {
    return (obj instanceof PerformAlways);
  }

  public String toString() {
    return "PerformAlways";
  }
}
