package COM.TIBCO.hawk.console.nest.shared;

import java.io.Serializable;

/**
 * Static description of an agent: identity, cluster, inbox, address, group op ID, version numbers
 * and OS details.
 */
public class AgentStaticInfo implements Serializable {
  static final long serialVersionUID = -5409801351281452460L;
  
  private AgentInstanceID ai;
  private String cluster;
  private String inbox;
  private byte[] ip;
  private byte[] groupOpID;
  private int majorVersion;
  private int minorVersion;
  private int updateVersion;
  private String osName;
  private String osVersion;
  private String osArch;

  /**
   * Returns the AgentInstanceID for this AgentStaticInfo
   * @return Returns the AgentInstanceID for this AgentStaticInfo
   */
  public AgentInstanceID getAgentInstanceID() {
    return ai;
  }

  /**
   * Returns the cluster of this Agent
   * @return Returns the cluster of this Agent
   */
  public String getCluster() {
    return cluster;
  }

  /**
   * Returns the inbox name of this Agent
   * @return Returns the inbox name of this Agent
   */
  public String getInbox() {
    return inbox;
  }

  /**
   * Returns the raw IP address of this Agent
   * @return Returns the raw IP address of this Agent
   */
  public byte[] getRawIP() {
    return ip;
  }

  /**
   * Returns the group operation identifier assigned to this Agent
   * @return Returns the group operation identifier assigned to this Agent
   */
  public byte[] getGroupOpID() {
    return groupOpID;
  }

  /**
   * Returns the major version of the Agent software
   * @return Returns the major version of the Agent software
   */
  public int getMajorVersion() {
    return majorVersion;
  }

  /**
   * Returns the minor version of the Agent software
   * @return Returns the minor version of the Agent software
   */
  public int getMinorVersion() {
    return minorVersion;
  }

  /**
   * Returns the update version of the Agent software
   * @return Returns the update version of the Agent software
   */
  public int getUpdateVersion() {
    return updateVersion;
  }

  /**
   * Returns the OS Name this Agent is running
   * @return Returns the OS Name this Agent is running
   */
  public String getOsName() {
    return osName;
  }

  /**
   * Returns the OS Version this Agent is running
   * @return Returns the OS Version this Agent is running
   */
  public String getOsVersion() {
    return osVersion;
  }

  /**
   * Returns the OS architecture of the OS this Agent is running
   * @return Returns the OS architecture of the OS this Agent is running
   */
  public String getOsArch() {
    return osArch;
  }

  public int hashCode() {
    // Hashes only inbox, which checkParams keeps non-null and equals compares, so equal objects
    // share a hash.
    return inbox.hashCode();
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof AgentStaticInfo)) return false;
    AgentStaticInfo asi = (AgentStaticInfo)obj;
    if (!ai.equals(asi.ai)) return false;
    if (!cluster.equals(asi.cluster)) return false;
    if (!inbox.equals(asi.inbox)) return false;
    if (!osName.equals(asi.osName)) return false;
    if (!osVersion.equals(asi.osVersion)) return false;
    if (!osArch.equals(asi.osArch)) return false;
    if (majorVersion != asi.majorVersion) return false;
    if (minorVersion != asi.minorVersion) return false;
    if (updateVersion != asi.updateVersion) return false;
    // The byte arrays are compared by content, since arrays use identity in equals.
    if (ip.length != asi.ip.length) return false;
    for (int i = 0;i < ip.length;i++) if (ip[i] != asi.ip[i]) return false;
    if (groupOpID.length != asi.groupOpID.length) return false;
    for (int i = 0;i < groupOpID.length;i++) if (groupOpID[i] != asi.groupOpID[i]) return false;
    return true;
  }

  public AgentStaticInfo(AgentInstanceID ai, String cluster, String inbox,
    byte[] ip, byte[] groupOpID, int majorVersion, int minorVersion, int updateVersion,
    String osName, String osVersion, String osArch) {
    this.ai = ai;
    this.cluster = cluster;
    this.inbox = inbox;
    // Arrays are kept by reference and returned as such by getRawIP and getGroupOpID.
    this.ip = ip;
    this.groupOpID = groupOpID;
    this.majorVersion = majorVersion;
    this.minorVersion = minorVersion;
    this.updateVersion = updateVersion;
    this.osName = osName;
    this.osVersion = osVersion;
    this.osArch = osArch;
    checkParams();
  }

  /**
   * Every object field must be non-null so equals can dereference them; empty strings and empty
   * arrays pass.
   */
  private void checkParams() {
    if (ai == null) throw new IllegalArgumentException("ai may not be null");
    if (cluster == null) throw new IllegalArgumentException("cluster may not be null");
    if (inbox == null) throw new IllegalArgumentException("inbox may not be null");
    if (osName == null) throw new IllegalArgumentException("osName may not be null");
    if (osVersion == null) throw new IllegalArgumentException("osVersion may not be null");
    if (osArch == null) throw new IllegalArgumentException("osArch may not be null");
    if (ip == null) throw new IllegalArgumentException("ip may not be null");
    if (groupOpID == null) throw new IllegalArgumentException("grouOpID may not be null");
  }
}
