package com.tibco.hawk.as.kit.tuple;

import com.tibco.as.space.Tuple;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/**
 * Puts values in tuples and gets them back. Strings, numbers, booleans, characters and byte
 * arrays go in as they are; any other object, a Tuple included, goes in as a serialized blob.
 */
public class DefaultTupleCodec {

  /**
   * Created on the first call to getInstance. Synchronized so that callers making the first call
   * at the same time share one instance.
   */
  private static DefaultTupleCodec instance;

  public static synchronized DefaultTupleCodec getInstance() {
    if (instance == null) {
      instance = new DefaultTupleCodec();
    }
    return instance;
  }

  private DefaultTupleCodec() {
  }

  /**
   * A null value removes the field.
   */
  public void putInTuple(Tuple tuple, String name, Object value) {
    // A byte array put here is stored as it is. Read back with SerializedBlob, it would be taken
    // for serialized data and deserialized.
    if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
        || value instanceof Character || value instanceof byte[]) {
      tuple.put(name, value);
    }
    else {
      // The value must be Serializable; otherwise getBytePayload throws IllegalArgumentException.
      tuple.putBlob(name, getBytePayload(value));
    }
  }

  /**
   * With SerializedBlob a blob field is read back into the object it was made from; a missing
   * field gives null and any other value is returned as it is.
   */
  public Object getFromTuple(Tuple tuple, String name, DataType type) {
    Object value = tuple.get(name);
    // Only byte[] values are deserialized; a field stored directly keeps its type.
    if (type == DataType.SerializedBlob && value instanceof byte[]) {
      return getObjectFromBytes((byte[]) value);
    }
    return value;
  }

  /**
   * Reads back a tuple put with putInTuple; null when the field is missing.
   */
  public Tuple getAsTupleFromTuple(Tuple tuple, String name) {
    // Throws ClassCastException when the blob holds something other than a Tuple.
    return (Tuple) getFromTuple(tuple, name, DataType.SerializedBlob);
  }

  // Convert Object to ByteArray
  private byte[] getBytePayload(Object object) {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ObjectOutput out = new ObjectOutputStream(bos);
      out.writeObject(object);
      // Closed before toByteArray so that the object stream's buffered data is flushed into bos.
      out.close();
      return bos.toByteArray();
    } catch (IOException e) {
      throw new IllegalArgumentException("Cannot serialize " + object.getClass().getName() + ": " + e, e);
    }
  }

  // Convert ByteArray to Object
  private Object getObjectFromBytes(byte[] bytes) {
    try {
      ObjectInput in = new ObjectInputStream(new ByteArrayInputStream(bytes));
      Object object = in.readObject();
      in.close();
      return object;
    } catch (IOException e) {
      // A failed read is reported as IllegalArgumentException, the same as a failed write.
      throw new IllegalArgumentException("Cannot deserialize blob: " + e, e);
    } catch (ClassNotFoundException e) {
      throw new IllegalArgumentException("Cannot deserialize blob: " + e, e);
    }
  }
}
