/*
 * Integer codes for alert severity, from NO_ALERT (1) to ALERT_HIGH (4).
 */
package COM.TIBCO.hawk.console.nest.shared;

public interface AlertState {

  public static final int NO_ALERT = 1;
  public static final int ALERT_LOW = 2;
  public static final int ALERT_MEDIUM = 3;
  public static final int ALERT_HIGH = 4;
}
