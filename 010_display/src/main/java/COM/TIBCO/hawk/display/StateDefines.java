/*
 * Holds the display's state settings in static fields shared across the program. For each of the
 * six display states there is a color, an ordering entry and a beep flag. Alongside these sit two
 * intervals, a browser setting, an action properties template and a time format flag. The
 * per-state arrays stay null until the constructor or the setDefault methods fill them. The
 * getDisplayState methods translate agent alert values (0, 10, 25, 50, 75, 100) into display state
 * indexes, names and colors, and saveResource and loadResource write and read the template and the
 * time flag as properties.
 */
package COM.TIBCO.hawk.display;

import java.awt.Color;
import java.io.PrintWriter;
import java.util.PropertyResourceBundle;

public class StateDefines {
  static final String CNAME = StateDefines.class.getName();

  /**
   * Each array is indexed by the state constants, 0 to TOTAL_STATES - 1.
   */
  public static Color[] _stateColors;
  public static int[] _stateOrdering;
  public static boolean[] _stateBeeps;
  /**
   * These initial values differ from the defaults: setToDefaults sets recovery to 30 and suspend
   * to 5.
   */
  public static long recoveryInterval = 30;
  public static int suspendInterval = 60;
  public static String urlBrowser = "";
  public static String actionPropertiesTemplate = "";
  public static boolean useMilitaryTime = false;

  // states
  public static final int NO_HEARTBEAT = 0;
  public static final int ALERT_HIGH = 1;
  public static final int ALERT_MEDIUM = 2;
  public static final int ALERT_LOW = 3;
  public static final int RECOVERED = 4;
  public static final int OK = 5;

  public static final int DefaultRecoveryInterval = 30;
  public static final int DefaultSuspendInterval = 5;

  public static final int TOTAL_STATES = 6;

  /**
   * Creating an instance resets every shared static setting filled by setToDefaults, including the
   * intervals, for all users of this class.
   */
  public StateDefines() {
    setToDefaults();
  }

  public void setToDefaults() {
    setDefaultColors();
    setDefaultStateOrdering();
    setDefaultBeeps();
    recoveryInterval = DefaultRecoveryInterval;
    suspendInterval = DefaultSuspendInterval;
  }

  public static void setDefaultColors() {
    _stateColors = new Color[TOTAL_STATES];

    _stateColors[NO_HEARTBEAT] = Color.magenta;
    _stateColors[RECOVERED] = Color.cyan;
    _stateColors[ALERT_HIGH] = Color.red;
    _stateColors[ALERT_MEDIUM] = Color.orange;
    _stateColors[ALERT_LOW] = Color.yellow;
    _stateColors[OK] = Color.green;
  }

  /**
   * The default is the identity mapping: each state maps to its own index.
   */
  public static void setDefaultStateOrdering() {
    _stateOrdering = new int[TOTAL_STATES];

    _stateOrdering[NO_HEARTBEAT] = NO_HEARTBEAT;
    _stateOrdering[ALERT_HIGH] = ALERT_HIGH;
    _stateOrdering[ALERT_MEDIUM] = ALERT_MEDIUM;
    _stateOrdering[ALERT_LOW] = ALERT_LOW;
    _stateOrdering[RECOVERED] = RECOVERED;
    _stateOrdering[OK] = OK;
  }

  public static void setDefaultBeeps() {
    _stateBeeps = new boolean[TOTAL_STATES];

    _stateBeeps[NO_HEARTBEAT] = false;
    _stateBeeps[RECOVERED] = false;
    _stateBeeps[ALERT_HIGH] = false;
    _stateBeeps[ALERT_MEDIUM] = false;
    _stateBeeps[ALERT_LOW] = false;
    _stateBeeps[OK] = false;
  }

  public static long getRecoveryInterval() {
    return recoveryInterval;
  }

  public static String getUrlBrowser() {
    return urlBrowser;
  }

  public static String getActionPropertiesTemplate() {
    return actionPropertiesTemplate;
  }

  public static boolean getUseMilitaryTime() {
    return useMilitaryTime;
  }

  public static int getSuspendInterval() {
    return suspendInterval;
  }

  public static void setRecoveryInterval(long interval) {
    recoveryInterval = interval;
  }

  public static void setUrlBrowser(String url) {
    urlBrowser = url;
  }

  public static void setActionPropertiesTemplate(String template) {
    if (template != null) {
      // Backslashes become forward slashes, so dir\sub\file is stored as dir/sub/file; null keeps
      // the current template.
      actionPropertiesTemplate = template.replace('\\', '/');
    }
  }

  public static void setUseMilitaryTime(boolean useMilitary) {
    useMilitaryTime = useMilitary;
  }

  public static void setSuspendInterval(int interval) {
    suspendInterval = interval;
  }

  public static Color[] getStateColors() {
    return _stateColors;
  }

  public static int[] getStateOrdering() {
    return _stateOrdering;
  }

  public static boolean[] getStateBeeps() {
    return _stateBeeps;
  }

  /*
   * Maps an agent alert state value (0, 10, 25, 50, 75, 100) to a
   * display state index; unknown values map to OK.
   */
  public static int getDisplayStateValue(int agentStateVal) {
    // Unknown agent values fall back to OK; for example, 30 maps to OK, as 0 does.
    int rval = OK;
    switch (agentStateVal) {
    case 0:
      rval = OK;
      break;
    case 10:
      rval = RECOVERED;
      break;
    case 25:
      rval = ALERT_LOW;
      break;
    case 50:
      rval = ALERT_MEDIUM;
      break;
    case 75:
      rval = ALERT_HIGH;
      break;
    case 100:
      rval = NO_HEARTBEAT;
      break;
    default:
      rval = OK;
    }

    return rval;
  }

  /**
   * Returns the same names that getDisplayStateColor(String) accepts, so the string form can be
   * turned back into a color.
   */
  public static String getDisplayStateString(int agentStateVal) {
    String rval = "ok";
    switch (agentStateVal) {
    case 0:
      rval = "ok";
      break;
    case 10:
      rval = "recovered";
      break;
    case 25:
      rval = "alert-low";
      break;
    case 50:
      rval = "alert-medium";
      break;
    case 75:
      rval = "alert-high";
      break;
    case 100:
      rval = "lost-heartbeat";
      break;
    default:
      rval = "ok";
    }
    return rval;
  }

  /**
   * Unlike the String overload, an unknown value here gives the OK color rather than white.
   */
  public static Color getDisplayStateColor(int agentStateVal) {

    Color rval = Color.green;
    switch (agentStateVal) {
    case 0:
      rval = _stateColors[OK];
      break;
    case 10:
      rval = _stateColors[RECOVERED];
      break;
    case 25:
      rval = _stateColors[ALERT_LOW];
      break;
    case 50:
      rval = _stateColors[ALERT_MEDIUM];
      break;
    case 75:
      rval = _stateColors[ALERT_HIGH];
      break;
    case 100:
      rval = _stateColors[NO_HEARTBEAT];
      break;
    default:
      rval = _stateColors[OK];
    }
    return rval;
  }

  public static Color getDisplayStateColor(String alertLevelStr) {

    // Null or an unrecognized name gives white.
    if (alertLevelStr == null) {
      return Color.white;
    }
    if (alertLevelStr.equals("ok")) {
      return _stateColors[OK];
    }
    if (alertLevelStr.equals("alert-high")) {
      return _stateColors[ALERT_HIGH];
    }
    if (alertLevelStr.equals("alert-medium")) {
      return _stateColors[ALERT_MEDIUM];
    }
    if (alertLevelStr.equals("alert-low")) {
      return _stateColors[ALERT_LOW];
    }
    if (alertLevelStr.equals("recovered")) {
      return _stateColors[RECOVERED];
    }
    if (alertLevelStr.equals("lost-heartbeat")) {
      return _stateColors[NO_HEARTBEAT];
    }

    return Color.white;
  }

  /**
   * Takes a display state index from 0 to 5, not an agent value; 2 gives the ALERT_MEDIUM flag,
   * and anything outside 0 to 5 gives OK's flag.
   */
  public static boolean getDisplayStateBeep(int agentStateVal) {
    boolean rval = _stateBeeps[OK];
    switch (agentStateVal) {
    case 0:
      rval = _stateBeeps[NO_HEARTBEAT];
      break;
    case 1:
      rval = _stateBeeps[ALERT_HIGH];
      break;
    case 2:
      rval = _stateBeeps[ALERT_MEDIUM];
      break;
    case 3:
      rval = _stateBeeps[ALERT_LOW];
      break;
    case 4:
      rval = _stateBeeps[RECOVERED];
      break;
    case 5:
      rval = _stateBeeps[OK];
      break;
    default:
      rval = _stateBeeps[OK];
    }
    return rval;
  }

  /**
   * Writes key=value lines that loadResource reads back; the template line is skipped when empty,
   * while UseMilitaryTime is always written.
   */
  public static void saveResource(PrintWriter out) {
    if (actionPropertiesTemplate != null
      && actionPropertiesTemplate.length() > 0) {
      out.println("ActionPropertiesTemplate=" + actionPropertiesTemplate);
    }
    String useMilitaryTimeString = useMilitaryTime ? "true" : "false";
    out.println("UseMilitaryTime=" + useMilitaryTimeString);
  }

  public static void loadResource(PropertyResourceBundle resources) {
    try {
      if (resources == null) {
        return;
      }
      // determine actionPropertiesTemplate
      try {
        // A missing key throws, which is caught here so the current template is kept and the time
        // flag is still read.
        actionPropertiesTemplate = resources.getString(
          "ActionPropertiesTemplate");
      }
      catch (Exception e) {
      }
      // A missing key throws into the outer catch and leaves useMilitaryTime unchanged; only the
      // exact string true sets it, and no value clears it.
      String useMilitaryTimeString = resources.getString("UseMilitaryTime");
      if (useMilitaryTimeString != null
        && useMilitaryTimeString.equals("true")) {
        useMilitaryTime = true;
      }
    }
    catch (Exception e) {
    }
  }

}
