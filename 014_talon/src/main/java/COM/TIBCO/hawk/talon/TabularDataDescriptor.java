package COM.TIBCO.hawk.talon;

/** The TabularDataDescriptor is a descriptor for the TabularData type.
  */
public final class TabularDataDescriptor extends CompositeDataDescriptor {
  static final long serialVersionUID = 4485857018946253849L;
  
  private String[] indexNames;
  private String[] columnNames;
  private String[] columnTypes; // column classname types
  /**
   * Cache for getSortedIndexNames. It is transient, so it is rebuilt on first use after
   * deserialization.
   */
  private transient String[] sortedIndexNames = null; // sorted indexNames
  
  
/** Create a descriptor for the TabularData object.
  * @param name Name of this attribute.
  * @param desc Textual description of this attribute.
  * @param elementDescriptors Array of DataDescriptors describing the columns of the table.
  * @param indexNames Array of Strings containing the names of the columns designated as the unique index,
  * for example "id". All of the names of the indexes must be different. The index ordering does not matter.
  *
  * @throws java.lang.IllegalArgumentException if indexNames is null or empty array, or if indexName "name" 
  * is not in elementDescriptors names list.
  */
  public TabularDataDescriptor(String name, 
                        String desc, 
                        DataDescriptor[] elementDescriptors, 
                        String[] indexNames) {
     // Column names and types are taken from the element descriptors in their given order.
     super(name,desc,TabularData.class,elementDescriptors);
     columnNames = new String[elementDescriptors.length];
     columnTypes = new String[elementDescriptors.length];
     for (int i = 0; i < elementDescriptors.length; i++)
     {
       this.columnNames[i] = elementDescriptors[i].getName();
       this.columnTypes[i] = elementDescriptors[i].getType();
     }
     if ((indexNames == null) || (indexNames.length == 0))
        throw new IllegalArgumentException("indexNames cannot be null or empty array");
     for (int i = 0; i < indexNames.length; i++)
     {
       if ((indexNames[i] == null) || (indexNames[i].equals("")))
         throw new IllegalArgumentException("null or empty string in indexNames array position "+i);
     }
     // check the uniqueness of the indexNames
     for (int i = 0; i < indexNames.length; i++)
     {
       for (int j = i+1; j < indexNames.length; j++)
       {
         if (indexNames[i].equals(indexNames[j])) throw new IllegalArgumentException("duplicate index name: "+indexNames[i]);
       }
     }
     // check if all the indexNames are in this elementDescriptors's column list
     for (int i = 0; i < indexNames.length; i++)
     {
        boolean foundIndex = false;
        for (int j = 0; j < columnNames.length; j++)
        {
          if (indexNames[i].equals(columnNames[j]))
          {
            foundIndex = true;
            break; 
          }
        }
        if (!foundIndex) throw new IllegalArgumentException("index name "+'"'+indexNames[i]+'"'+" not found in elementDescriptors list");
     }
     
     // Copied so the caller cannot later change the index set.
     this.indexNames = new String[indexNames.length];
     System.arraycopy(indexNames,0,this.indexNames,0,indexNames.length);
  }
  
  
/**
 * Return a copy of the index names.
 * @return String array containing the index names.
 */
  public String[] getIndexNames()
  {
    String[] s = new String[indexNames.length];
    System.arraycopy(indexNames,0,s,0,s.length);
    return s;
  }
  
/**
 * Return a copy of the column names.
 * @return String array containing the column names.
 */
  public String[] getColumnNames()
  {
    String[] s = new String[columnNames.length];
    System.arraycopy(columnNames,0,s,0,s.length);
    return s;
  }
  
/**
 * Return a copy of the column class name types.
 * @return String array containing the column class name types.
 */
  public String[] getColumnTypes()
  {
    String[] s = new String[columnTypes.length];
    System.arraycopy(columnTypes,0,s,0,s.length);
    return s;
  }

/** See DataDescriptor
  */
  public boolean isOpenData() {
    // True only when getType() names TabularData exactly.
    if (getType().equals(TabularData.class.getName())) return true;
    return false;
  }
  
  /**
  * <p>Comparison for equality between 2 TabularDataDescriptors.<br>
  * Two TabularDataDescriptors must have the same:
  * <ul>
  * <li> base class</li>
  * <li> name index set</li>
  * </ul>
  * </p>
  *
  * @param obj Object that needs to be compared to with this one.
  *
  * @return <code>true</code> if and only if obj is equal to this TabularDataDescriptor.
  */
  public boolean equals(Object obj) {
    if (!(obj instanceof TabularDataDescriptor)) return false;
    TabularDataDescriptor d = (TabularDataDescriptor)obj;
    if (!super.equals(d)) return false; // not equal if CompositeDataDescriptor is not equal
    // Equal lengths are required before the loop, which reads both sorted arrays at the same
    // position i.
    if (this.indexNames.length != d.indexNames.length) return false; // different index set lengths
    // check if index sets are different
    String[] thisSortedIndexes = getSortedIndexNames();
    String[] thatSortedIndexes = d.getSortedIndexNames();
    for (int i = 0; i < thisSortedIndexes.length; i++)
    {
      if (!thisSortedIndexes[i].equals(thatSortedIndexes[i])) return false; // different index sets
    }
    return true;
  }

/** See Object
  */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("TabularDataDescriptor{");
    sb.append("name="+getName());
    sb.append(", type="+getType());
    sb.append(", description="+getDescription());
    sb.append(", isOpen="+isOpenData());
    sb.append(", elementDescriptors=[");
    for (int i = 0; i < elementDescriptors.length; i++)
    {
      sb.append(elementDescriptors[i].toString()+(i == (elementDescriptors.length-1) ? "]" : ", "));
    }
    sb.append(", columns=[");
    for (int i = 0; i < columnNames.length; i++)
    {
      sb.append(columnNames[i]+"("+columnTypes[i]+")"+(i == (columnNames.length-1) ? "]" : ", "));
    }
    sb.append(", indexColumns=[");
    for (int i = 0; i < indexNames.length; i++)
    {
      sb.append(indexNames[i]+(i == (indexNames.length-1) ? "]" : ", "));
    }
    sb.append("}");
    return sb.toString();
  }

  /** See DataDescriptor
  */
  String toFormattedString(String indent) {
    String i;
    if (indent == null) i = "";
    else                i = indent;
    
    StringBuffer buf = new StringBuffer();
    
    buf.append(super.toFormattedString(i));
    
    buf.append(i+"columns: "+"\n");
    buf.append(i+"columns: [");
    for (int j = 0; j < columnNames.length; j++)
    {
      buf.append(columnNames[j]+(j == (columnNames.length-1) ? "]\n" : ", "));
    }
    buf.append(i+"indexColumns: [");
    for (int j = 0; j < indexNames.length; j++)
    {
      buf.append(indexNames[j]+(j == (indexNames.length-1) ? "]\n" : ", "));
    }
    return buf.toString();
  }
  
  
  /** See CompositeDataDescriptor
   */
  String checksumString() {
    StringBuffer sb = new StringBuffer();
    // NUL separators keep names from running together. Index sets {"ab"} and {"a","b"} give "ab\0"
    // and "a\0b\0", so the two differ.
    sb.append('\0');
    sb.append('\0');
    sb.append("table");
    sb.append('\0');
    sb.append('\0');
    sb.append(super.checksumString());
    sb.append('\0');
    // Sorted names make this string independent of the order in which indexNames were given.
    String[] thisSortedIndexes = getSortedIndexNames();
    for (int i = 0; i < thisSortedIndexes.length; i++)
    {
      sb.append(thisSortedIndexes[i]);
      sb.append('\0');
    }
    sb.append('\0');
    return sb.toString();
  }
  
/**
 * Return a copy of the index names that is sorted.
 * @return String array containing a sorted list of index names.
 */
  private String[] getSortedIndexNames()
  {
    // Returns the shared cached array, not a fresh copy, so callers must not modify it.
    if (sortedIndexNames != null) return sortedIndexNames;
    sortedIndexNames = new String[indexNames.length];
    System.arraycopy(indexNames,0,sortedIndexNames,0,indexNames.length);
    TalonUtil.sort(sortedIndexNames);
    return sortedIndexNames;
  }
}
