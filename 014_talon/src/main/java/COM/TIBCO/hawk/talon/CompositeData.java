package COM.TIBCO.hawk.talon;

import java.io.Serializable;

/**
 * An instance of CompositeData represents a set of named values of some user
 * defined types.  Composite data values are immutable.
 *
 */
public class CompositeData
  implements Serializable
{
  static final long serialVersionUID = -230475583831587197L;

  private DataElement[] data;

  /**
   * Create an instance of a CompositeData.
   * <P>The name, descriptions and values of the supplied data elements must match
   * the type of the CompositeDataDescriptor. The elements in the data array must be
   * unique.
   * @param data the actual values
   * @throws IllegalArgumentException if the array of data elements is null or has
   * zero elements, if any of the data elements are null, if the list of data elements
   * contains duplicate element names, or if any of the data elements are of a type
   * that is not open.
   */
  public CompositeData(DataElement[] data)
  {
    if(data==null)
      throw new IllegalArgumentException("data array may not be null or empty");
    //copy the array of DataElements
    DataElement[] d=new DataElement[data.length];
    // The array is copied before validation, so a caller changing its own array afterwards cannot
    // slip unchecked elements into this object.
    System.arraycopy(data,0,d,0,d.length);

    //have a list of data?
    if(d==null||d.length==0)
      throw new IllegalArgumentException("data array may not be null or empty");
    //any null elements?
    for(int i=0;i<d.length;i++){
      if(d[i]==null){
	throw new IllegalArgumentException("null element in data array");
      }
    }
    //check for duplicates
    for(int i=0;i<d.length;i++){
      for(int j=i+1;j<d.length;j++){
	// Duplicate names are rejected because getValue returns only the first match, which would hide
	// later elements.
	if(d[i].getName().equals(d[j].getName())){
	  throw new IllegalArgumentException("duplicate name in DataElement array: "+
					     d[i].getName());
	}
      }
    }
    //check for open data types
    for(int i=0;i<d.length;i++){
      // Only open data values are accepted; the check runs after the null check, so getValue here
      // never sees a null element.
      if(!TalonUtil.isOpenData(d[i].getValue())){
	throw new IllegalArgumentException("data element is not of open data type. "+
					   d[i].getValue().getClass().getName());
      }
    }
    this.data=d;
  }

  /**
   * Gets a copy of the data elements
   * @return the data element instances
   */
  public DataElement[] getDataElements()
  {
    DataElement[] d=new DataElement[data.length];
    for(int i=0;i<data.length;i++){
      //elements are shared; DataElement is immutable
      d[i]=data[i];
    }
    return d;
  }

  /**
   * Gets the value for the specified element name
   * @param name the name of the element to retrieve
   * @return the value of the element or null if the named element was not found
   */
  public Object getValue(String name)
  {
    if(name==null) return null;
    for(int i=0;i<data.length;i++){
      // Linear search; the name is the receiver so null element names never throw here.
      if(name.equals(data[i].getName())){
	return data[i].getValue();
      }
    }
    return null;
  }

  /**
   * Returns a string representation of the composite data.
   * @return string representation of CompositeData
   */
  public String toString(){
    StringBuffer sb=new StringBuffer("composite{");
    for(int i=0;i<data.length;i++){
      // The closing brace is appended only after the last element; the constructor forbids an
      // empty array, so the brace is always written.
      sb.append(data[i]+(i==data.length-1?"}":", "));
    }
    return sb.toString();
  }

  /**
   * Returns an XML string representation of the composite data.
   * @return xml string representation of CompositeData
   */
  public String toXML(){
    StringBuffer sb=new StringBuffer("<compositeData>");
    for(int i=0;i<data.length;i++)
      sb.append(data[i].toXML());
    sb.append("</compositeData>");
    return sb.toString();
  }

  /**
   * Receives notification that another object wants to test whether it is equal to this one.
   *
   * @param obj the object which wants to test itself for equality with this one
   * @return true if the object is equal to this one, false otherwise
   */
  public boolean equals(Object obj)
  {
    if(!(obj instanceof CompositeData)) return false;
    DataElement[] d=((CompositeData)obj).data;
    //have the same number of elements?
    if(d.length!=data.length) return false;
    //have the same values?
    for(int i=0;i<d.length;i++){
      // Values are matched by name rather than position, so two composites holding the same
      // elements in a different order are equal.
      Object thisValue=getValue(d[i].getName());
      Object thatValue=d[i].getValue();
      if(thisValue!=null){
	// A name missing from this object gives null, which fails unless the other value is also null.
	if(!thisValue.equals(thatValue)) return false;
      }else{
	if(thatValue!=null){
	  return false;
	}
      }
    }
    return true;
  }
}
