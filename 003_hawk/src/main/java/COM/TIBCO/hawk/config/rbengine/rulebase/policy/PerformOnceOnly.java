package COM.TIBCO.hawk.config.rbengine.rulebase.policy;

/**
 * The action is performed once when the test becomes true, and not
 * again until the test was cleared. An extended once-only action stays
 * in effect until the test clears.
 */
public class PerformOnceOnly extends PerformActionPolicy {

  /**
   * The flag defaults to false, so a new instance is plain once-only until setExtended(true) is
   * called.
   */
  private boolean extended = false;

  public PerformOnceOnly() {
  }

  public boolean isExtended() {
    return extended;
  }

  public void setExtended(boolean extended) {
    this.extended = extended;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof PerformOnceOnly)) {
      return false;
    }
    // The extended flag is the only state, so it alone decides equality.
    return extended == ((PerformOnceOnly)obj).extended;
  }

  public String toString() {
    return extended ? "PerformOnceOnly(extended)" : "PerformOnceOnly";
  }
}
