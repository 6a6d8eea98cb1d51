/*
 * Integer codes for why an agent cleared an alert, as Clear.getClearReason returns them.
 */
package COM.TIBCO.hawk.console.nest.shared;

public interface ClearReason {
  public static final int CONDITION_CLEARED = 1;
  public static final int MONITORED_OBJECT_NO_LONGER_EXISTS = 2;
  public static final int RULEBASE_REMOVED = 3;
  public static final int OUT_OF_SCHEDULE = 4;
  public static final int SUSPENDED = 5;
}
