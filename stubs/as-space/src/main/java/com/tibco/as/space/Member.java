/* Stand-in for the data-grid client library: only the members this project calls. */
package com.tibco.as.space;

import java.io.Serializable;

/**
 * A process joined to a metaspace. Members are equal when their ids are; the context is the tuple
 * the member gave in its MemberDef.
 */
public class Member implements Serializable {
  private static final long serialVersionUID = 1L;

  public enum DistributionRole {
    SEEDER,
    LEECH
  }

  public enum ManagementRole {
    MEMBER
  }

  private final String id;
  private final String name;
  private final Tuple context;

  Member(String id, String name, Tuple context) {
    this.id = id;
    this.name = name;
    this.context = context;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public Tuple getContext() {
    return context;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Member && ((Member) o).id.equals(id);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }

  @Override
  public String toString() {
    return "Member[name=" + name + ", id=" + id + "]";
  }
}
