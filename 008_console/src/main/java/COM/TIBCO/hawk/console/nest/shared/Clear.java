package COM.TIBCO.hawk.console.nest.shared;

import java.io.Serializable;

/**
 * Notice that an alert was cleared, by alert ID and reason.
 */
public class Clear implements Serializable {
  static final long serialVersionUID = -6188332007752363356L;

  private long id;
  private int clearReason;
  private String clearReasonString;
  private boolean rbStateChanged;
  private boolean rbeStateChanged;

  /**
   * Returns the ID of the alert
   * @return Returns the ID of the alert
   */
  public long getAlertID() {
    return id;
  }

  /**
   * Returns the reason the Agent cleared the Alert, one of the ClearReason values
   * @return Returns the reason the Agent cleared the Alert
   */
  public int getClearReason() {
    return clearReason;
  }

  /**
   * Returns the reason the Agent cleared the Alert in the form of a String object
   * @return Returns the reason the Agent cleared the Alert in the form of a String object
   */
  public String getClearReasonString() {
    return clearReasonString;
  }

  /**
   * Returns true if the rulebase state was changed, false otherwise
   * @return  Returns true if the rulebase state was changed, false otherwise
   */
  public boolean rbStateChanged() {
    return rbStateChanged;
  }

  /**
   * Returns true if the rulebase engine state was changed, false otherwise.
   * @return Returns true if the rulebase engine state was changed, false otherwise.
   */
  public boolean rbEngineStateChanged() {
    return rbeStateChanged;
  }

  public int hashCode() {
    // The long id is cut to its low 32 bits; equal objects still hash alike since equals compares
    // the whole id.
    return (int) id ^ clearReason ^ clearReasonString.hashCode();
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof Clear)) return false;
    Clear c = (Clear)obj;
    if (id != c.id) return false;
    if (clearReason != c.clearReason) return false;
    if (!clearReasonString.equals(c.clearReasonString)) return false;
    if (rbStateChanged != c.rbStateChanged) return false;
    if (rbeStateChanged != c.rbeStateChanged) return false;
    return true;
  }

  public Clear(long id, int clearReason, String clearReasonString,
               boolean rbStateChanged,
               boolean rbeStateChanged) {
    super();
    this.id = id;
    this.clearReason = clearReason;
    this.rbStateChanged = rbStateChanged;
    this.rbeStateChanged = rbeStateChanged;
    // A null reason string is stored as empty so hashCode and equals never see null.
    if (clearReasonString == null) this.clearReasonString = "";
    else this.clearReasonString = clearReasonString;
  }
}
