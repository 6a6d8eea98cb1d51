package com.tibco.hawk.as.kit.tuple;

/**
 * How a field value was put in a tuple, so that it can be read back.
 */
public enum DataType {
  /**
   * A Java object carried as its serialized bytes in a blob field.
   */
  SerializedBlob
}
