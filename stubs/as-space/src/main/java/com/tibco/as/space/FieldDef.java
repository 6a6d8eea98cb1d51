/* Stand-in for the data-grid client library: only the members this project calls. */
package com.tibco.as.space;

import java.io.Serializable;

public class FieldDef implements Serializable {
  private static final long serialVersionUID = 1L;

  public enum FieldType {
    STRING,
    LONG,
    BLOB
  }

  private final String name;
  private final FieldType type;

  private FieldDef(String name, FieldType type) {
    this.name = name;
    this.type = type;
  }

  public static FieldDef create(String name, FieldType type) {
    return new FieldDef(name, type);
  }

  public String getName() {
    return name;
  }

  public FieldType getType() {
    return type;
  }
}
