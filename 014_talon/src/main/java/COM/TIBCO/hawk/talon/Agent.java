package COM.TIBCO.hawk.talon;

import java.io.Serializable;

/**
 * The Agent is a simple holder object for containing Agent information.
 *
 */

public class Agent
  implements Serializable
{
  /**
   * Fixed serial version so serialized Agent instances stay compatible across builds of this
   * class.
   */
  static final long serialVersionUID = -1633036362111952641L;

  private String name;
  private String dns;
  private String hawkDomain;
  private long starttime;

  private int hash;

  /**
   * Create an instance of an Agent object
   * @param name the Talon object name of the Agent
   * @param dns the DNS name of the host running the Agent
   * @param hawkDomain the hawk domain that the Agent belongs to
   * @param starttime the Agent's start time
   */
  public Agent(String name,
	       String dns,
	       String hawkDomain,
	       long starttime)
  {
    this.name=name;
    this.dns=dns;
    this.hawkDomain=hawkDomain;
    this.starttime=starttime;
    // Null name, dns and domain become empty strings, so equals can call String.equals on every
    // field without null checks.
    if(this.name==null) this.name="";
    if(this.dns==null) this.dns="";
    if(this.hawkDomain==null) this.hawkDomain="";
    // The hash folds the two 32-bit halves of starttime and ignores the strings; e.g. starttime
    // 0x0000000100000002 gives 1^2=3. Equal agents share a starttime, so equal objects hash
    // equally.
    hash=(int)starttime^(int)(starttime>>32);
  }

  /**
   * Returns the Talon object name of the Agent
   * @return name
   */
  public String getName(){return name;}
  /**
   * Returns the DNS name of the host running the Agent
   * @return dns name
   */
  public String getDns(){return dns;}
  /**
   * Returns the hawk domain that the agent belongs to
   * @return hawk domain
   */
  public String getHawkDomain(){return hawkDomain;}
  /**
   * Returns the Agent's start time
   * @return starttime
   */
  public long getStartTime(){return starttime;}

  /**
   * Receives notification that another object wants to test whether it is equal to this one.
   *
   * @param obj the object which wants to test itself for equality with this one
   * @return true if the object is equal to this one, false otherwise
   */
  public boolean equals(Object obj)
  {
    if(!(obj instanceof Agent)) return false;
    Agent a=(Agent)obj;
    // The start time is compared first, being the cheapest check and the only one the hash covers.
    if(starttime!=a.starttime) return false;
    if(!name.equals(a.name)) return false;
    if(!dns.equals(a.dns)) return false;
    if(!hawkDomain.equals(a.hawkDomain)) return false;
    return true;
  }

  /**
   * Returns the hash code for this object.
   * @return hash code
   */
  public int hashCode(){return hash;}

  /**
   * Returns a string representation of the Agent object
   * @return string form of Agent object
   */
  public String toString(){
    StringBuffer sb=new StringBuffer();
    sb.append("Agent{");
    sb.append("name="+name);
    sb.append(", dns="+dns);
    sb.append(", hawkDomain="+hawkDomain);
    sb.append(", starttime="+starttime);
    sb.append("}");
    return sb.toString();
  }
}
