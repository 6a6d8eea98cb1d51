package COM.TIBCO.hawk.talon;

/**
 * The CompositeDataDescriptor is a data descriptor for composite data values.
 *
 */

public class CompositeDataDescriptor
  extends DataDescriptor
{
  static final long serialVersionUID = 8350622585440385480L;

  DataDescriptor[] elementDescriptors;
  /**
   * Sorted view built lazily and kept out of serialization; it is rebuilt on first use after
   * deserialization.
   */
  private transient DataDescriptor[] sortedElementDescriptors=null;

  /**
   * Create an instance of a CompositeDataDescriptor
   * @param name the name of the descriptor
   * @param desc a human readable description of the descriptor
   * @param elementDescriptors the member descriptors of the descriptor
   * @throws IllegalArgumentException If the list of element descriptors is
   * null or zero length, if the list of element descriptors contains any null elements,
   * if two or more member descriptors have the same name, or if any of the member
   * element descriptors are not of open data types.
   */
  public CompositeDataDescriptor(String name,String desc, DataDescriptor[] elementDescriptors){
    this(name,desc,CompositeData.class,elementDescriptors);
  }

  /**
   * Returns a copy of the Descriptor object array of the elements contained in this composite
   * @return elements contained in composite
   */
  public DataDescriptor[] getElementDescriptors(){
    DataDescriptor[] d=new DataDescriptor[elementDescriptors.length];
    System.arraycopy(elementDescriptors,0,d,0,d.length);
    return d;
  }

  /**
   * Helper method to determine if the type of this descriptor represents an open data type.
   * @return true If the type of this descriptor represents an open data type, false otherwise
   */
  public boolean isOpenData(){
    // A composite descriptor counts as open only when its type is CompositeData itself, not when
    // built through the package constructor with another class.
    if(getType().equals(CompositeData.class.getName()))
      return true;
    return false;
  }

  /**
   * Receives notification that another object wants to test whether it is equal to this one.
   * @param obj the object which wants to test itself for equality with this one
   * @return true if the object is equal to this one, false otherwise
   */
  public boolean equals(Object obj){
    if(!(obj instanceof CompositeDataDescriptor)) return false;
    CompositeDataDescriptor d=(CompositeDataDescriptor)obj;
    if(!(super.equals(d))) return false;
    if(elementDescriptors.length!=d.elementDescriptors.length) return false;
    // Both sides are compared after sorting, so the order of element descriptors does not affect
    // equality.
    DataDescriptor[] thisSorted=getSortedElementDescriptors();
    DataDescriptor[] thatSorted=d.getSortedElementDescriptors();
    for(int i=0; i<thisSorted.length; i++){
      if(! (thisSorted[i].equals(thatSorted[i]))) return false;
    }
    return true;
  }

  /**
   * Returns a string representation of the descriptor.
   * @return string representation of CompositeDataDescriptor
   */
  public String toString(){
    StringBuffer sb=new StringBuffer();
    sb.append("CompositeDataDescriptor{");
    sb.append("name="+getName());
    sb.append(", type="+getType());
    sb.append(", description="+getDescription());
    sb.append(", isOpen="+isOpenData());
    sb.append(", elements=[");
    for(int i=0;i<elementDescriptors.length;i++)
      sb.append(elementDescriptors[i].toString()+
		(i==elementDescriptors.length-1?"]":", "));
    sb.append("}");
    return sb.toString();
  }

  String toFormattedString(String indent) {
      String i;
      if(indent == null) i = "";
      else i = indent;
      StringBuffer buf = new StringBuffer();
      buf.append(super.toFormattedString(i));
      buf.append(i+"elements: \n");
      for(int j = 0; j < elementDescriptors.length; j++)
          buf.append(elementDescriptors[j].toFormattedString(i + "\t"));
      return buf.toString();
  }

  /**
   * package-private constructor
   */
  CompositeDataDescriptor(String name, String desc, Class c,
		 DataDescriptor[] elementDescriptors)
  {
    super(name,c,desc);
    // An empty or null element list is rejected before any copying so the object never holds zero
    // elements.
    if(elementDescriptors==null||elementDescriptors.length==0)
      throw new IllegalArgumentException("elementDescriptors argument may not be null or empty array");
    for(int i=0;i<elementDescriptors.length;i++){
      if(elementDescriptors[i]==null)
	throw new IllegalArgumentException("elementDescriptors array may not contain null elements");
      // Elements must be open, and DataDescriptor.isOpenData returns false for composite and
      // tabular types, so plain element descriptors cannot nest them.
      if(!elementDescriptors[i].isOpenData())
	throw new IllegalArgumentException("elementDescriptors array may only contain descriptors of open data types, received "+elementDescriptors[i].getType());
    }
    for(int i=0;i<elementDescriptors.length;i++){
      for(int j=i+1;j<elementDescriptors.length;j++){
	if(elementDescriptors[i].getName().equals(elementDescriptors[j].getName()))
	  throw new IllegalArgumentException("duplicate element name: "+
					     elementDescriptors[i].getName());
      }
    }
    // Stored as a private copy so later changes to the caller's array do not alter the descriptor.
    this.elementDescriptors=new DataDescriptor[elementDescriptors.length];
    System.arraycopy(elementDescriptors,0,this.elementDescriptors,0,
		     elementDescriptors.length);
  }

  /**
   * Methods to support checksum for comparison of Talon objects
   */
  String checksumString(){
    StringBuffer sb=new StringBuffer();
    sb.append('\0'); //null separator
    sb.append('\0');
    // The tag string and NUL separators keep composite checksums distinct from data and method
    // checksums with the same names.
    sb.append("compsite");
    sb.append('\0'); //null separator
    sb.append('\0');
    sb.append(getName());
    sb.append('\0');
    sb.append(getType());
    sb.append('\0');
    // Sorted order makes the checksum independent of the order elements were given in.
    DataDescriptor[] thisSorted=getSortedElementDescriptors();
    for(int i=0; i<thisSorted.length; i++){
      sb.append(thisSorted[i].checksumString());
    }
    sb.append('\0'); //null separator
    return sb.toString();
  }

  private DataDescriptor[] getSortedElementDescriptors(){
    // The cache is filled on first call without locking; concurrent first calls each build an
    // equivalent sorted copy.
    if(sortedElementDescriptors!=null) return sortedElementDescriptors;
    sortedElementDescriptors=new DataDescriptor[elementDescriptors.length];
    System.arraycopy(elementDescriptors,0,sortedElementDescriptors,0,
		     elementDescriptors.length);
    TalonUtil.sort(sortedElementDescriptors);
    return sortedElementDescriptors;
  }
}
