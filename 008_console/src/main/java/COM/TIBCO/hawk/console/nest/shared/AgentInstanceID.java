package COM.TIBCO.hawk.console.nest.shared;

import java.io.Serializable;

/**
 * One run of an agent: the AgentID fields plus start time and heartbeat interval, so a restart
 * yields a different instance.
 */
public class AgentInstanceID implements Serializable {
  static final long serialVersionUID = -553413698330139019L;
  
  // Minimum heartbeat interval in seconds
  public static final int MIN_HB_INTERVAL = 1;

  private String name;
  private String dns;
  private String domain;
  private long starttime;
  private int hb;
  private AgentID agentID;

  /**
   * Returns the name of the Agent
   * @return Returns the name of the Agent
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the DNS name of the Agent
   * @return Returns the DNS name of the Agent
   */
  public String getDns() {
    return dns;
  }

  /**
   * Returns the Hawk Domain to which the Agent belongs
   * @return Returns the Hawk Domain to which the Agent belongs
   */
  public String getHawkDomain() {
    return domain;
  }

  /**
   * Returns the start time of the Agent
   * @return Returns the start time of the Agent
   */
  public long getStartTime() {
    return starttime;
  }

  /**
   * Returns the heartbeat interval of the Agent
   * @return Returns the heartbeat interval of the Agent
   */
  public int getHBInterval() {
    return hb;
  }

  /**
   * Returns the AgentID for this AgentInstanceID
   * @return Returns the AgentID for this AgentInstanceID
   */
  public AgentID getAgentID() {
    if (agentID == null)
      agentID = new AgentID(getName(), getDns(), getHawkDomain());    
    return agentID;
  }

  public String toString() {
    return name + ":" + dns + ":" + domain + ":" + starttime + ":" + hb;
  }

  public int hashCode() {
    // Uses only the identity fields, so all runs of one agent share a hash; equals still separates
    // them by starttime and hb.
    return (name + dns + domain).hashCode();
  }
  
  public boolean equals(Object obj) {
    if (!(obj instanceof AgentInstanceID)) return false;
    AgentInstanceID aid = (AgentInstanceID)obj;
    // Start time is compared first because it is the field most likely to differ between runs of
    // the same agent.
    if (starttime != aid.starttime) return false;
    if (!name.equals(aid.name)) return false;
    if (!dns.equals(aid.dns)) return false;
    if (!domain.equals(aid.domain)) return false;
    if (hb != aid.hb) return false;
    return true;
  }

  public AgentInstanceID(String name, String dns, String domain, long starttime, int hb) {
    this.name = name;
    this.dns = dns;
    this.domain = domain;
    this.starttime = starttime;
    this.hb = hb;
    checkParams();
  }

  private void checkParams() {
      if ((name == null) || name.equals("")) throw new IllegalArgumentException("name may not be null or empty");
      if ((domain == null) || domain.equals("")) throw new IllegalArgumentException("domain may not be null or empty");
      if ((dns == null) || dns.equals("")) throw new IllegalArgumentException("dns may not be null or empty");
      // Heartbeat must be at least MIN_HB_INTERVAL seconds; 0 or a negative value is rejected.
      if (hb < MIN_HB_INTERVAL) throw new IllegalArgumentException("hb may not be less than MIN_HB_INTERVAL (" + MIN_HB_INTERVAL + " sec)");
  }

  public static void main(String args[]) {
    test();
  }
  static void test() {
    try {
      System.out.println("Testing class...");
      AgentInstanceID v[] = getTestValues();
      // Only checks that the test values construct; equality is not exercised.
      for (int i = 0;i < v.length;i++) {
        System.out.print("Case " + i + " -> ");
        System.out.println("Passed");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  static AgentInstanceID[] getTestValues() {
    AgentInstanceID v[] = new AgentInstanceID[2];
    v[0] = new AgentInstanceID("name1", "dns1", "domain1", 5, 10);
    // A start time of 0 is accepted; only hb is range-checked.
    v[1] = new AgentInstanceID("name1", "dns1", "domain1", 0, 10);
    return v;
  }
}
