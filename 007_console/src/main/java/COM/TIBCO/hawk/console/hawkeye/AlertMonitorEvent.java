package COM.TIBCO.hawk.console.hawkeye;

/**
 * Abstract event for an alert
 */
public abstract class AlertMonitorEvent extends RuleBaseMonitorEvent
{
  //-----------------------------------------------------------------
  // Constants
  //-----------------------------------------------------------------
  private static final long  serialVersionUID  = -8624475328473620532L;

  //-----------------------------------------------------------------
  // Variables
  //-----------------------------------------------------------------
  private long     alertID;
  private long     time;
  private boolean  rbChanged;
  private boolean  rbeChanged;
  private int      rbeState;


  //-----------------------------------------------------------------
  // Constructor
  //-----------------------------------------------------------------
  /**
   * Restrict public creation of an alert monitor event.
   */
  AlertMonitorEvent(Object source, RuleBaseStatus r, long alertID,
              long time, boolean rbChanged, boolean rbeChanged,
              int rbeState)
  {
    super(source, r);
    this.alertID    =  alertID;
    this.time       =  time;
    this.rbChanged  =  rbChanged;
    this.rbeChanged =  rbeChanged;
    this.rbeState   =  rbeState;
  }

  /**
   * Obtains the unique identifier for this alert.
   * @return long
   */
  public long getAlertID()
  {
    return alertID;
  }

  /**
   * @return long - the time of the alert in milliseconds since Jan 1, 1970.
   */
  public long getTimeGenerated()
  {
    return time;
  }
  
  /**
   * @return true if the state of the rule base changed when this event occurred
   */
  public boolean ruleBaseStateChanged()
  {
    return rbChanged;
  }
  
  /**
   * @return true if the state of the rule base engine changed when this event occurred
   */
  public boolean ruleBaseEngineStateChanged()
  {
    return rbeChanged;
  }
  
  /**
   * @return The new state of the rule base engine
   */
  public int getRuleBaseEngineState()
  {
    return rbeState;
  }

  /**
   * Maps a nest alert state to the hawkeye alert state; unknown values map to 0.
   */
  public static int mapAlertState(int nestAlertState)
  {
    // Values outside 1 to 4 map to 0, which stateToString reports as "Unknown".
    int hawkeyeAlertState = 0;
    switch (nestAlertState)
    {
      case 1:
        hawkeyeAlertState = 1;
        break;
      case 2:
        hawkeyeAlertState = 2;
        break;
      case 3:
        hawkeyeAlertState = 3;
        break;
      case 4:
        hawkeyeAlertState = 4;
        break;
    }

    return hawkeyeAlertState;
  }

  /**
   * This uses the same 1 to 4 numbering as mapAlertState's output. For example, mapAlertState(3)
   * gives 3, which is "ALERT_MEDIUM". Any other value, including 0, gives "Unknown".
   */
  static String stateToString(int state)
  {
    switch (state)
    {
      case 1:
        return "NO_ALERT";
      case 2:
        return "ALERT_LOW";
      case 3:
        return "ALERT_MEDIUM";
      case 4:
        return "ALERT_HIGH";
      default:
        return "Unknown";
    }
  }
}
