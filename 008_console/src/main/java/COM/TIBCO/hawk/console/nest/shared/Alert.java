package COM.TIBCO.hawk.console.nest.shared;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

/**
 * An alert from a rulebase, with an optional property set and a flag recording whether it was
 * already sent.
 */
public class Alert implements Serializable {
  static final long serialVersionUID = -2793925811248891563L;

  private String text;
  private int state;
  private long id;
  private long time;
  private Properties prop;
  private RuleBaseStatus rbStatus;
  private boolean rbStateChanged;
  private boolean rbeStateChanged;

  /**
   * Not set by the constructor; it becomes true only through alertSent and is part of equals.
   */
  private boolean previouslySent = false;


  /**
   * Returns the current text alert message
   * @return Returns the current text alert message
   */
  public String getAlertText() {
    return text;
  }

  /**
   * Returns the alert state
   * @return Returns the alert state
   */
  public int getAlertState() {
    return state;
  }

  /**
   * Returns the ID of the alert
   * @return Returns the ID of the alert
   */
  public long getAlertID() {
    return id;
  }

  /**
   * Returns the time the alert was generated
   * @return Returns the time the alert was generated
   */
  public long getTimeGenerated() {
    return time;
  }

  /**
   * Returns the base properties for this Alert
   * @return Returns the base properties for this Alert
   */
  public Properties getProperties() {
    return prop;
  }

  /**
   * Returns the RuleBase Status of this Alert
   * @return Returns the RuleBase Status of this Alert
   */
  public RuleBaseStatus getRuleBaseStatus() {
    return rbStatus;
  }

  /**
   * Returns true if the rulebase state was changed, false otherwise
   * @return Returns true if the rulebase state was changed, false otherwise
   */
  public boolean rbStateChanged() {
    return rbStateChanged;
  }

  /**
   * Returns true if the rulebase engine state was changed, false otherwise
   * @return Returns true if the rulebase engine state was changed, false otherwise
   */
  public boolean rbEngineStateChanged() {
    return rbeStateChanged;
  }

  public int hashCode() {
    // Folds the 64-bit time into an int; e.g. time 0x100000005 gives 1 ^ 5 = 4.
    return (int) time ^ (int) (time >> 32);
  }

  public boolean wasPreviouslySent() {
    return previouslySent;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof Alert)) return false;
    Alert a = (Alert)obj;
    if (time != a.time) return false;
    if (state != a.state) return false;
    if (id != a.id) return false;
    if (!text.equals(a.text)) return false;
    if (previouslySent != a.previouslySent) return false;
    if (rbStateChanged != a.rbStateChanged) return false;
    if (rbeStateChanged != a.rbeStateChanged) return false;
    if (!rbStatus.equals(a.rbStatus)) return false;
    // prop may be null; two nulls are equal, and one null against a non-null set is not.
    if (prop == null && a.prop == null) return true;
    if (prop == null || a.prop == null) return false;
    int propSize = 0;
    int apropSize = 0;
    // propertyNames also lists keys from Properties defaults, so sizes and lookups include those.
    Enumeration e = prop.propertyNames();
    while (e.hasMoreElements()) {
      e.nextElement();
      propSize++;
    }
    e = a.prop.propertyNames();
    while (e.hasMoreElements()){
      e.nextElement();
      apropSize++;
    }
    if (propSize != apropSize) return false;
    e = prop.propertyNames();
    while (e.hasMoreElements()) {
      String key = (String)e.nextElement();
      // getProperty returns null for a key mapped to a non-String value, so such keys match only
      // when the other side is also null there.
      if (prop.getProperty(key) != null) {
        if (!prop.getProperty(key).equals(a.prop.getProperty(key))) return false;
      } else if (a.prop.getProperty(key) != null)
        return false;
    }
    return true;
  }

  // Marks this alert as sent
  public void alertSent() {
    previouslySent = true;
  }

  /**
   * Creates a new Alert object with a given text message, current
   * rbStatus and generated properties
   * @param text Text alert message
   * @param state Alert state
   * @param id ID of the text alert message
   * @param time Time that the alert was generated
   * @param prop Base properties for this Alert
   * @param rbStatus Status of the RuleBase that generated this alert
   * @param rbStateChanged RuleBase state changed
   * @param rbeStateChanged RuleBase Engine state changed
   */
  public Alert(String text, int state, long id, long time, Properties prop, RuleBaseStatus rbStatus, boolean rbStateChanged, boolean rbeStateChanged) {
    this.text = text;
    this.state = state;
    this.id = id;
    this.time = time;
    this.prop = prop;
    this.rbStatus = rbStatus;
    this.rbStateChanged = rbStateChanged;
    this.rbeStateChanged = rbeStateChanged;
    checkParams();
  }

  /**
   * prop is the only field that may be null.
   */
  private void checkParams() {
    if (text == null) throw new IllegalArgumentException("text may not be null");
    if (rbStatus == null) throw new IllegalArgumentException("rbStatus may not be null");
  }
}
