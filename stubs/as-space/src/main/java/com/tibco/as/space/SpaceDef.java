/* Stand-in for the data-grid client library: only the members this project calls. */
package com.tibco.as.space;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Name, fields and key of a space. The key fields pick the entry a get, put or lock addresses;
 * each setKey replaces the previous key.
 */
public class SpaceDef implements Serializable {
  private static final long serialVersionUID = 1L;

  public enum DistributionPolicy {
    DISTRIBUTED
  }

  private String name;
  private String[] key = new String[0];
  private Map<String, FieldDef> fields = new LinkedHashMap<String, FieldDef>();
  private int virtualNodeCount;
  private int replicationCount;
  private long lockWait;
  private DistributionPolicy distributionPolicy = DistributionPolicy.DISTRIBUTED;

  public static SpaceDef create() {
    return new SpaceDef();
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void putFieldDef(FieldDef fd) {
    fields.put(fd.getName(), fd);
  }

  public void setKey(String[] key) {
    this.key = key.clone();
  }

  public void setVirtualNodeCount(int count) {
    virtualNodeCount = count;
  }

  public void setReplicationCount(int count) {
    replicationCount = count;
  }

  /**
   * -1 waits without limit for a lock held by another member.
   */
  public void setLockWait(long lockWait) {
    this.lockWait = lockWait;
  }

  public void setDistributionPolicy(DistributionPolicy policy) {
    distributionPolicy = policy;
  }

  /**
   * The values of the key fields, joined; a tuple missing a key field cannot address an entry.
   */
  String keyOf(Tuple t) throws ASException {
    StringBuilder sb = new StringBuilder();
    for (String k : key) {
      Object v = t.get(k);
      if (v == null)
        throw new ASException(ASStatus.SYS_ERROR, "key field " + k + " missing in " + t + " for space " + name);
      sb.append(v).append('\u0000');
    }
    return sb.toString();
  }
}
