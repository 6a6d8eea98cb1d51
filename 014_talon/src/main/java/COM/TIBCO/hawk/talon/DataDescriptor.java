package COM.TIBCO.hawk.talon;

import java.io.IOException;
import java.io.Serializable;

/**
 *
 * An instance of DataDescriptor represents the descriptive information associated
 * with an data item.  A DataDescriptor may represent the type of arguments, return values,
 * events or values of an object.  Data descriptors representing composite data contain a
 * collection of data descriptors describing data of higher order types. Subclasses extend
 * data descriptors to describe tabular data.
 *
 */

public class DataDescriptor
  implements Serializable
{
  static final long serialVersionUID = 7868074936101719161L;

  private String name;
  private String type;
  private String desc;

  /**
   * Default, legal and value choices are held serialized, so the descriptor stays Serializable
   * whatever objects were supplied, and each getter returns a fresh deserialized copy.
   */
  private byte[] def=null;
  private byte[] leg=null;
  private byte[] val=null;

  /**
   * returns the descriptor name
   * @return name
   */
  public String getName(){
    return name;
  }

  /**
   * returns the name of the class represented by the descriptor
   * @return type
   */
  public String getType(){
    return type;
  }

  /**
   * returns a human readable description of this data item
   * @return desc
   */
  public String getDescription(){
    return desc;
  }

  /**
   * returns the default value of this data item or null
   * if no default value was specified
   * @return default value
   * @exception ClassNotFoundException
   * @exception IOException
   */
  public Object getDefault()
    throws ClassNotFoundException, IOException
  {
    if(def==null)
      return null;
    return TalonUtil.deserialize(def);
  }

  /**
   * returns an array of values indicating the valid values for this data item,
   * or null if no such collection was specified.
   * @return array of valid values
   * @exception ClassNotFoundException
   * @exception IOException
   */
  public Object[] getLegalValueChoices()
    throws ClassNotFoundException, IOException
  {
    if(leg==null)
      return null;
    // The cast holds because setSerializedFields only ever serializes an Object array into leg.
    return (Object[])TalonUtil.deserialize(leg);
  }

  /**
   * returns an array of values whose text representation may be displayed to a
   * user when prompting for a value for this data item.  If a mapping between values and
   * text is specified, the index (row) of any value in the values array is the
   * same as the row position of the text representation of that value in the text array.
   * If no collection of text values was specified, the return value is null.
   * @return array of valid values
   * @exception ClassNotFoundException
   * @exception IOException
   */
  public Object[] getValueChoices()
    throws ClassNotFoundException, IOException
  {
    if(val==null)
      return null;
    return (Object[])TalonUtil.deserialize(val);
  }

  /**
   * Helper method to determine if the type of this descriptor represents an open data type.
   * @return true if this describes open data type, false otherwise
   */
  public boolean isOpenData(){
    // Composite and tabular types are excluded here so a plain DataDescriptor naming them is not
    // treated as open; their own subclasses decide that.
    if(type.equals(CompositeData.class.getName())) return false;
    if(type.equals(TabularData.class.getName())) return false;
    // Open means the type name appears exactly in OpenData.types; subclasses of those types do not
    // match.
    for(int i=0;i<OpenData.types.length;i++)
      if(OpenData.types[i].equals(type))
	return true;
    return false;
  }

  /**
   * returns a string representation of the object
   * @return string representation of DataDescriptor
   */
  public String toString(){
    StringBuffer sb=new StringBuffer();
    sb.append("DataDescriptor{");
    sb.append("name="+name);
    sb.append(", type="+type);
    sb.append(", description="+desc);
    sb.append(", isOpen="+isOpenData()+"}");
    return sb.toString();
  }

  /**
   * Receives notification that another object wants to test whether it is equal to this one.
   * @param obj the object which wants to test itself for equality with this one
   * @return true if the object is equal to this one, false otherwise
   */
  public boolean equals(Object obj)
  {
    if(!(obj instanceof DataDescriptor)) return false;
    DataDescriptor d=(DataDescriptor)obj;

    // The description may be null, so it is compared null-safely, unlike name and type, which the
    // constructor guarantees non-null.
    if(desc!=null){
      if(!desc.equals(d.desc)) return false;
    }else{
      if(d.desc!=null) return false;
    }
    // Default and choice values are compared by their serialized bytes, so values that are equal
    // but serialize differently compare unequal.
    if(!equalByteArrays(def,d.def)) return false;
    if(!equalByteArrays(leg,d.leg)) return false;
    if(!equalByteArrays(val,d.val)) return false;

    if(!name.equals(d.name)) return false;
    if(!type.equals(d.type)) return false;

    return true;
  }

  /**
   * Create an descriptor instance.  The specified name must be a non-null, non-empty string.
   * The specified type argument must be non-null and the class of any object stored in this descriptor must be
   * an open type or a type which extends objects of open types. An attempt to store a
   * non-serializable object in the descriptor will result in an exception.
   * <P>The specified return type must be the type of any objects that may be returned
   * when the represented data item's value is retrieved
   * @param name the name of this descriptor
   * @param c the class of objects represented by the descriptor (this is not the desc of this class DataDescriptor).
   * This is the class represented by the data item (i.e. boolean.class, job id (String), job data  class)
   * @param desc a human readable description for this descriptor
   */
  public DataDescriptor(String name,Class c,String desc){

    // Name is assigned before the check, but the exception means no object escapes holding a bad
    // name.
    this.name=name;
    if(name==null||name.equals(""))
      throw new IllegalArgumentException("name may not be null or empty string");
    //don't chk the desc is null or empty
    this.desc=desc;
    if(c==null)
      throw new IllegalArgumentException("class parameter may not be null");
    // Primitive classes are rejected, so callers must pass wrapper classes such as Boolean.class.
    if(c.isPrimitive())
      throw new IllegalArgumentException("primative types not supported");
    if(c.isInterface())
      throw new IllegalArgumentException("interface types not supported");
    // The type must be Serializable because values of it are serialized into the descriptor and
    // across the framework.
    if(!Serializable.class.isAssignableFrom(c)){
      throw new IllegalArgumentException(c.getName()+" does't implement "+
					 Serializable.class.getName());
    }
    // Only the class name is kept, so the descriptor can be compared and sent without loading the
    // class.
    this.type=c.getName();
  }

  /**
   * Create an instance of a DataDescriptor
   * @param name the name of the descriptor
   * @param c the class represented by the descriptor (this is not the type of this class DataDescriptor).
   * This is the class represented by the data item (i.e. boolean.class, job id (String), job data  class)
   * @param desc a human readable description of the descriptor
   * @param def the default value for the data item described by the descriptor or null
   * if no default value is applicable.
   * @param leg the set of legal values for the data item described by the descriptor
   * or null if no such set exists.
   * @param val the set of values for the data item described by the descriptor for which
   * a text description is also provided, or null if no such set exists.
   * @throws IllegalArgumentException if any of the arguments are "non-legal"
   * @throws IOException if any elements within the leg and val arrays cannot be serialized.
   */
  public DataDescriptor(String name,Class c,String desc,Object def,
			Object[] leg,Object[] val)
    throws IOException
  {
    this(name,c,desc);
    // The type checks in the three-argument constructor run first, so setSerializedFields can rely
    // on a valid class.
    setSerializedFields(c,def,leg,val);
  }

  /**
   * Methods to support checksum for comparison of Talon objects
   */
  String checksumString(){
    // Only name and type feed the checksum; description and value choices do not, so descriptors
    // differing only in those share a checksum.
    StringBuffer sb=new StringBuffer();
    sb.append('\0'); //null separator
    sb.append('\0');
    sb.append("data");
    sb.append('\0'); //null separator
    sb.append('\0');
    sb.append(name);
    sb.append('\0');
    sb.append(type);
    sb.append('\0');
    return sb.toString();
  }

  String toFormattedString(String indent) {
      String i;
      if(indent == null) i = "";
      else i = indent;
      StringBuffer buf = new StringBuffer();
      buf.append(i+"name: " + getName() + "\n");
      buf.append(i+"type: " + getType() + "\n");
      String description = getDescription();
      if(description == null || description.equals("")) description = "None";
      buf.append(i+"description: " + description + "\n");
      buf.append(i+"isOpen: " + isOpenData() + "\n");
      return buf.toString();
  }


  private void setSerializedFields(Class c, Object def, Object[] leg, Object[] val)
    throws IOException
  {
    String type=c.getName();

    if(def==null)
      this.def=null;
    else{
      // The default must be an instance of c or a subclass; e.g. an Integer default with c
      // String.class is rejected.
      if(!(c.isAssignableFrom(def.getClass())))
	throw new IllegalArgumentException("def argument is of type "+
					   def.getClass().getName()+
					   ", expected "+type);
      this.def=TalonUtil.serialize(def);
    }

    // An empty legal-values array is stored as null, so getLegalValueChoices returns null for both
    // null and empty input.
    if(leg==null||leg.length==0)
      this.leg=null;
    else{
      for(int i=0;i<leg.length;i++){
	// Only null elements are rejected; non-null elements of other types are not checked against c.
	if(leg[i]==null)
	  throw new IllegalArgumentException("element "+i+
					     " is not of type "+c.getName()+
					     ", "+leg[i]);
      }
      this.leg=TalonUtil.serialize(leg);
    }

    if(val==null||val.length==0)
      this.val=null;
    else{
      for(int i=0;i<val.length;i++){
	if(val[i]==null)
	  throw new IllegalArgumentException("element "+i+
					     " is not of type "+c.getName()+
					     ", "+val[i]);
      }
      this.val=TalonUtil.serialize(val);
    }
  }

  /**
   * Null-safe byte comparison; after the two mixed-null checks, both arrays are either equal
   * references or both non-null.
   */
  private boolean equalByteArrays(byte[] b1, byte[] b2){
    if(b1==b2) return true;
    if(b1==null&&b2!=null) return false;
    if(b1!=null&&b2==null) return false;
    if(b1.length!=b2.length) return false;
    for(int i=0;i<b1.length;i++){
      if(b1[i]!=b2[i]) return false;
    }
    return true;
  }

}
