package COM.TIBCO.hawk.talon;

import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.Serializable;

/**
 * A DataElement is a named value: an argument of a method invocation, an
 * element of CompositeData or a cell of a TabularData row.  DataElements are
 * immutable.
 *
 */
public class DataElement
  implements Serializable
{
  private String name;
  private Object value;

  /**
   * Create a data element.
   * @param name the name of the element
   * @param value the value of the element, may be null
   */
  public DataElement(String name,Object value)
  {
    this.name=name;
    this.value=value;
  }

  /**
   * returns the name of this element
   * @return name
   */
  public String getName(){
    return name;
  }

  /**
   * returns the value of this element
   * @return value, may be null
   */
  public Object getValue(){
    return value;
  }

  /**
   * Returns a string representation of the data element.
   * @return name=value
   */
  public String toString(){
    return name+"="+value;
  }

  /**
   * Returns an XML string representation of the data element.  A composite
   * or tabular value is written as its own XML.
   * @return xml string representation of DataElement
   */
  public String toXML(){
    // Composite and tabular values write their own XML. Any other value, null included, is escaped
    // as its string, so null appears as the text null.
    String v;
    if(value instanceof CompositeData)
      v=((CompositeData)value).toXML();
    else if(value instanceof TabularData)
      v=((TabularData)value).toXML();
    else
      v=XmlWriter.escapeXml(String.valueOf(value));
    // A null name is also written as the text null.
    return "<dataElement name=\""+XmlWriter.escapeXml(String.valueOf(name))+"\">"+v+"</dataElement>";
  }

  /**
   * Two data elements are equal when their names and values are equal.
   * @param obj the object to compare with
   * @return true if the object is equal to this one, false otherwise
   */
  public boolean equals(Object obj)
  {
    if(!(obj instanceof DataElement)) return false;
    DataElement d=(DataElement)obj;
    // Null-safe: two null names or two null values count as equal.
    if(name==null?d.name!=null:!name.equals(d.name)) return false;
    return value==null?d.value==null:value.equals(d.value);
  }

  public int hashCode()
  {
    // XOR of both hashes keeps equal elements at equal hash codes. A null part contributes 0.
    return (name==null?0:name.hashCode())^(value==null?0:value.hashCode());
  }
}
