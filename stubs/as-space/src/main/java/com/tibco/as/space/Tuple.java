/* Stand-in for the data-grid client library: only the members this project calls. */
package com.tibco.as.space;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Named fields with their values. serialize writes the tuple as Java serialization bytes and
 * deserialize reads such bytes back into this tuple.
 */
public class Tuple implements Serializable {
  private static final long serialVersionUID = 1L;

  private final LinkedHashMap<String, Object> fields = new LinkedHashMap<String, Object>();

  public static Tuple create() {
    return new Tuple();
  }

  public synchronized Tuple put(String name, Object value) {
    if (value == null)
      fields.remove(name);
    else
      fields.put(name, value);
    return this;
  }

  public Tuple putString(String name, String value) {
    return put(name, value);
  }

  public Tuple putInt(String name, int value) {
    return put(name, value);
  }

  public Tuple putLong(String name, long value) {
    return put(name, value);
  }

  public Tuple putBlob(String name, byte[] value) {
    return put(name, value);
  }

  public synchronized Object get(String name) {
    return fields.get(name);
  }

  public String getString(String name) {
    Object v = get(name);
    return v == null ? null : v.toString();
  }

  public Integer getInt(String name) {
    Object v = get(name);
    return v == null ? null : ((Number) v).intValue();
  }

  public Long getLong(String name) {
    Object v = get(name);
    return v == null ? null : ((Number) v).longValue();
  }

  public byte[] getBlob(String name) {
    return (byte[]) get(name);
  }

  public synchronized Set<String> getFieldNames() {
    return new java.util.LinkedHashSet<String>(fields.keySet());
  }

  public byte[] serialize() throws ASException {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(bos);
      synchronized (this) {
        out.writeObject(this);
      }
      out.close();
      return bos.toByteArray();
    } catch (IOException e) {
      throw new ASException(ASStatus.SYS_ERROR, "cannot serialize tuple: " + e);
    }
  }

  public void deserialize(byte[] bytes) throws ASException {
    Tuple t;
    try {
      ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
      t = (Tuple) in.readObject();
    } catch (Exception e) {
      throw new ASException(ASStatus.SYS_ERROR, "cannot deserialize tuple: " + e);
    }
    synchronized (this) {
      fields.clear();
      fields.putAll(t.fields);
    }
  }

  synchronized Map<String, Object> fields() {
    return new LinkedHashMap<String, Object>(fields);
  }

  @Override
  public synchronized String toString() {
    StringBuilder sb = new StringBuilder("Tuple{");
    boolean first = true;
    for (Map.Entry<String, Object> e : fields.entrySet()) {
      if (!first)
        sb.append(", ");
      first = false;
      Object v = e.getValue();
      sb.append(e.getKey()).append('=');
      sb.append(v instanceof byte[] ? "blob[" + ((byte[]) v).length + "]" : String.valueOf(v));
    }
    return sb.append('}').toString();
  }
}
