package COM.TIBCO.hawk.console.nest.shared;

import java.io.Serializable;

/**
 * Identifies an agent across restarts: name, DNS name and Hawk domain, with no start time or
 * heartbeat.
 */
public class AgentID implements Serializable {
  static final long serialVersionUID = 343426244463151873L;
  
  private String name;
  private String dns;
  private String domain;

  /**
   * Returns the name of this Agent
   * @return returns the name of this Agent
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the DNS name of this Agent
   * @return returns the DNS name of this Agent
   */
  public String getDns() {
    return dns;
  }

  /**
   * Returns the Hawk Domain of this Agent
   * @return returns the Hawk Domain of this Agent
   */
  public String getHawkDomain() {
    return domain;
  }

  public String toString() {
    return "name:" + name + " dns:" + dns + " hawk domain:" + domain;
  }

  public int hashCode() {
    // Concatenating the fields lets different splits collide, e.g. ("ab","c","d") and
    // ("a","bc","d") both hash "abcd"; equals still tells them apart.
    return (name + dns + domain).hashCode();
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof AgentID)) return false;
    AgentID aid = (AgentID)obj;
    if (!name.equals(aid.name)) return false;
    if (!dns.equals(aid.dns)) return false;
    if (!domain.equals(aid.domain)) return false;
    return true;
  }

  /**
   * Package-private, so AgentID values are built within this package, as
   * AgentInstanceID.getAgentID does.
   */
  AgentID(String name, String dns, String domain) {
    this.name = name;
    this.dns = dns;
    this.domain = domain;
    // All three fields are checked non-empty here, which lets equals dereference them without null
    // checks.
    if ((name == null) || name.equals("")) throw new IllegalArgumentException("name may not be null or empty");
    if ((domain == null) || domain.equals("")) throw new IllegalArgumentException("domain may not be null or empty");
    if ((dns == null) || dns.equals("")) throw new IllegalArgumentException("dns may not be null or empty");
  }

  public static void main(String args[]) {
    test();
  }
  static void test() {
    System.out.println("Testing class...");
    AgentID aid1 = new AgentID("a", "b", "c");
    AgentID aid2 = new AgentID("a", "b", "c");    
    AgentID aid4 = new AgentID("a", "b", "d");    
    System.out.println(aid1);
    if (aid1.equals(aid2)) System.out.println("Passed"); else System.out.println("Failed");
    if (!aid1.equals(aid4)) System.out.println("Passed"); else System.out.println("Failed");
  }
}
