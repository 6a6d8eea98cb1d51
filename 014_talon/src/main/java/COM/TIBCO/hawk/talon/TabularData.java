package COM.TIBCO.hawk.talon;

import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.Serializable;

/**
 * The TabularData class represents tabular data: rows of open data values under named columns.
 * All non-null values in a column must be of the same class.
 * The index that uniquely identifies each row is made of one or more column values as specified in the constructor.
 * The following are examples of a TabularData:
 * <table border><caption align="bottom">Example of Tabular Data with an index item defined</caption>
 * <tr><td></td><td colspan="2"><strong>Columns</strong></td></tr>
 * <tr><td align="right"><strong>Indexes</strong></td><td><strong>column 1</strong></td><td><strong>column 2</strong></td></tr>
 * <tr><td>1</td><td>value</td><td>value</td></tr>
 * <tr><td>2</td><td>value</td><td>value</td></tr>
 * <tr><td>3</td><td>value</td><td>value</td></tr>
 * </table>
 * <br><br>
 * <table border><caption align="bottom">Example of Tabular Data with two index items defined</caption>
 * <tr><td></td><td colspan="3"><strong>Columns</strong></td></tr>
 * <tr><td align="right"><strong>Indexes</strong></td><td><strong>column 1</strong></td><td><strong>column 2</strong></td><td><strong>column 3</strong></td></tr>
 * <tr><td>value&nbsp;value</td><td>value</td><td>value</td><td>value</td></tr>
 * <tr><td>value&nbsp;value</td><td>value</td><td>value</td><td>value</td></tr>
 * </table>
 */

public class TabularData implements Serializable
{
  /**
   * Fixed so serialized instances stay readable while the class's fields keep the same shape.
   */
  static final long serialVersionUID = -7117508219294387089L;
  
  private String[] indexNames; // names of columns that are index
  /**
   * Row-major: table[i] is row i and always holds columnNames.length cells. It is assigned only in
   * tabularDataConstructor.
   */
  private Object[][] table; // table[row#][column#]
  private String[] columnNames;
  private String[] columnTypes;
  /**
   * indexNameIndexes[k] is the column position of indexNames[k]. For example, columns
   * {"id","name","host"} with indexNames {"host","id"} give {2, 0}.
   */
  private int[] indexNameIndexes; // the column index of where each index is located

/** Construct a TabularData instance from the specified row and column data.
   *
   * @param columnNames Array of Strings containing the names of the columns.    
   * @param indexNames Array of Strings containing the names of the columns that are designated as the index rows
   *        This is the row designator for the position of a row in the table.
   * @param data two-dimension Object array containing the row elements 
   *
   * @throws java.lang.IllegalArgumentException if columnNames or indexNames are null or empty, 
   *         or if any index name is not in the columnNames array,
   *         or if data is nonnull and any of the following are true:
   *         <ul>
   *         <li> It contains a null row
   *         <li> It contains a row whose number of elements differs from the number of columnNames
   *         <li> It contains a column with values of different classes or of a non-open data type
   *         <li> It does not uniquely identify every row by the indexName elements in the table.
   *         </ul>
   */  
   public TabularData(String[] columnNames, 
                      String[] indexNames, 
                      Object[][] data)
   {
     tabularDataConstructor(columnNames,indexNames,data);
   }
  
  /**
   * Column names must be non-null, non-empty and pairwise distinct. Distinctness is what lets each
   * index name map to exactly one column position.
   */
  private void checkColumnNames(String[] columnNames) {
     if ((columnNames == null) || (columnNames.length == 0))
        throw new IllegalArgumentException("columnNames cannot be null or empty array");
     for (int i = 0; i < columnNames.length; i++)
     {
       if ((columnNames[i] == null) || (columnNames[i].equals("")))
         throw new IllegalArgumentException("null or empty string in columnNames array position "+i);
     }
     // check the uniqueness of the columnNames
     for (int i = 0; i < columnNames.length; i++)
     {
       for (int j = i+1; j < columnNames.length; j++)
       {
         if (columnNames[i].equals(columnNames[j])) 
           throw new IllegalArgumentException("duplicate column name: "+columnNames[i]);
       }
     }
  }
  /**
   * Column names are checked first because the index lookup below depends on them being non-null
   * and distinct.
   */
  private void tabularDataConstructor(String[] columnNames, 
                      String[] indexNames, 
                      Object[][] data) {
     checkColumnNames(columnNames);
     // Copied so later changes to the caller's array do not alter this table.
     this.columnNames = new String[columnNames.length];
     System.arraycopy(columnNames,0,this.columnNames,0,columnNames.length);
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
    { // check that the indexNames are in columnNames
      // also get the indexNames' indexes in each row of data
      indexNameIndexes = new int[indexNames.length];
      for (int i = 0; i < indexNames.length; i++)
      {
        boolean foundIndex = false;
        for (int j = 0; j < columnNames.length; j++)
        {
          if (indexNames[i].equals(columnNames[j]))
          {
            foundIndex = true;
            // With distinct column names, this first match is the only one.
            indexNameIndexes[i] = j;
            break;
          }
        }
        if (!foundIndex) throw new IllegalArgumentException("index name "+'"'+indexNames[i]+'"'+" not in columnNames");
      }
    }
     this.indexNames = indexNames;
     this.indexNames = new String[indexNames.length];
     System.arraycopy(indexNames,0,this.indexNames,0,indexNames.length);
     
     // A column type stays null until a non-null value is seen, so columns that are all null, or
     // tables with no rows, keep a null type.
     this.columnTypes = new String[columnNames.length];
     // Null data gives an empty table of the right width, and the type and uniqueness checks below
     // are skipped.
     if (data == null)
       table = new Object[0][columnNames.length];
     else
     {
        // Copies the row structure only; the cell objects themselves are shared with the caller.
        this.table = new Object[data.length][columnNames.length];
        for (int i = 0; i < data.length; i++)
        {
            // make sure the ith row of data is not null
            if (data[i] == null)
            { 
              throw new IllegalArgumentException("row "+i+" is null");
            }
            // make sure the ith row of data is the same size as the column names
            if (data[i].length != columnNames.length) 
            {
              throw new IllegalArgumentException("row "+i+" contains "+data[i].length+" columns,"+" expected "+columnNames.length);
            }
            // copy data values to table
            for (int j = 0; j < data[i].length; j++)
            {
              // put the next column's value into the table
              table[i][j] = data[i][j];
              // add the classname to the columnTypes
              if (table[i][j] != null)
              {
                // Types are compared by exact class name, so an Integer and a Long in one column
                // are rejected. Nulls are skipped and may appear in any column.
                if (columnTypes[j] == null)  // -- first unique classname in this column
                  columnTypes[j] = table[i][j].getClass().getName();
                else if (!columnTypes[j].equals(table[i][j].getClass().getName())) // this value in this column not the same classname as last
                  throw new IllegalArgumentException("column values not of same type, "+" column "+'"'+columnNames[j]+'"'+" contains both "+table[i][j].getClass().getName()+" and  "+columnTypes[j]);
              }
            }
        }
        // do we have any non-open data types in our columns?
        for (int i = 0; i < columnTypes.length; i++)
        {
            // A null column type passes, since isOpenDataType treats null as open.
            if (!TalonUtil.isOpenDataType(columnTypes[i])) throw new IllegalArgumentException("column "+'"'+columnNames[i]+'"'+" contains non-open data type "+columnTypes[i]);
        }
        // are our rows unique? 
        // Are our index values unique?
        {
          // Projects each row onto its index columns, in indexNames order.
          Object[][] indexTable = new Object[table.length][indexNames.length];
          for (int i = 0; i < table.length; i++)
          {
            for (int j = 0; j < indexNames.length; j++)
            {
              // make a row of only the index elements
              indexTable[i][j] = table[i][indexNameIndexes[j]];
            }
          }
          // Pairwise comparison: n rows cost n(n-1)/2 checks, so 100 rows cost 4950. Nulls count
          // as equal, so two rows that are null in every index column collide.
          for (int i = 0; i < indexTable.length; i++)
          {
            for (int j = i+1; j < indexTable.length; j++)
            {
              // if we have two index rows exactly the same, then our values are not unique
              if (arraysEqual(indexTable[i],indexTable[j]))
              {
                throw new IllegalArgumentException("Rows of table are not uniquely indexed."+
                                                   "\nrow "+i+ " and row "+j+" have the same index value(s) "+printRow(indexTable[i]));
              }
            }
          }
        }
     }
  }
  
  /**
   * Null-aware element-wise comparison; two nulls at the same position are equal.
   */
  private boolean arraysEqual(Object[] a1, Object[] a2)
  {
    if (a1.length != a2.length) return false;
    for (int i = 0; i < a1.length; i++)
    {
      if (a1[i] != null)
      {
        if (!a1[i].equals(a2[i])) return false;
      }
      else if (a2[i] != null) return false;
    }
    return true;
  }

/** Return a string representation of this TabularData instance.
  *
  * @return String of information about this TabularData.
  */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("table{");
    sb.append("columns={");
    for (int i = 0; i < columnNames.length; i++)
    {
      sb.append(columnNames[i]+(i == (columnNames.length-1) ? "} " : ", "));
    }
    sb.append("indexColumns={");
    for (int i = 0; i < indexNames.length; i++)
    {
      sb.append(indexNames[i]+(i == (indexNames.length-1) ? "} " : ", "));
    }
    sb.append("values={");
    if (table == null)
    {
      sb.append("null");
    }
    else
    {
      for (int i = 0; i < table.length; i++)
      {
        sb.append("row"+i+"={");
        for (int j = 0; j < table[i].length; j++)
        {
          sb.append(table[i][j]+(j == (table[i].length-1) ? "} " : ", "));
        }
      }
    }
    sb.append("}");
    sb.append("}");
    return sb.toString();
  }
  
  /** Return an Xml-based string representation of this TabularData instance.
    *
    * @return String of information about this TabularData.
    */
  public String toXML() {
    StringBuffer sb = new StringBuffer();
    sb.append("\n<tabularData>");
    sb.append("\n<columns>");
    for (int i = 0; i < columnNames.length; i++)
    {
      sb.append("<column>"+XmlWriter.escapeXml(String.valueOf(columnNames[i]))+"</column>");
    }
    sb.append("</columns>");
    sb.append("\n<indexColumns>");
    for (int i = 0; i < indexNames.length; i++)
    {
      sb.append("<indexNames>"+XmlWriter.escapeXml(String.valueOf(indexNames[i]))+"</indexNames>");
    }
    sb.append("</indexColumns>");
    sb.append("\n<values>");
    if (table == null)
    {
      sb.append("null");
    }
    else
    {
      for (int i = 0; i < table.length; i++)
      {
        sb.append("\n<row index=\""+i+"\">");
        for (int j = 0; j < table[i].length; j++)
        {
          // String.valueOf writes a null cell as the text "null", the same output as the string
          // "null".
          sb.append("<td>"+XmlWriter.escapeXml(String.valueOf(table[i][j]))+"</td>");
        }
        sb.append("</row>");
      }
      sb.append("\n</values>");
    }
    
    sb.append("\n</tabularData>");
    return sb.toString();
  }

/** Return true if the specified object is equal to this TabularData instance.
  * Equality is determined by the column names, the index names and the rows
  * (looked up by their index values) being the same in the two TabularData.
  * 
  * @param obj reference to the object to compare to this TabularData.
  * 
  * @return true if the specified object is equal to this TabularData instance, false if not.
  */
  public boolean equals(Object obj) {
    if (!(obj instanceof TabularData)) return false;
    TabularData t = (TabularData)obj;
    
    // Cheap size checks come before the row-by-row lookup.
    if (table.length != t.table.length) return false;
    if (columnNames.length != t.columnNames.length) return false;
    
    // sameValues ignores order, so tables with the same columns in a different order can still be
    // equal.
    if (!sameValues(columnNames,t.columnNames)) return false;
    if (!sameValues(indexNames,t.indexNames)) return false;
    
    // Index tuples are tagged with index names because getRow matches them by name, not by
    // position.
    DataElement[][] indexTable = new DataElement[table.length][indexNames.length];
    for (int i = 0; i < table.length; i++)
    {
      for (int j = 0; j < indexNames.length; j++)
      {
        // make a row of only the index elements
        indexTable[i][j] = new DataElement(indexNames[j],table[i][indexNameIndexes[j]]);
      }
    }
    for (int i = 0; i < indexTable.length; i++)
    {
      DataElement[] row1 = this.getRow(indexTable[i]);
      // Each tuple was taken from this table, so the lookup must find a row; null here means the
      // internal state is inconsistent.
      if (row1 == null) throw new NullPointerException("Internal TabularData Error, row1==null");
      DataElement[] row2 = t.getRow(indexTable[i]);
      if (row2 == null) return false;
      // Rows are compared without regard to element order, so column order does not matter.
      if (!sameValues(row1,row2))
      {
        return false;
      }
    }

    return true;
  }

  private String printRow(Object[] d)
  {
    StringBuffer sb = new StringBuffer();
    sb.append("{");
    for (int j = 0; j < d.length; j++)
    {
      sb.append(d[j]+(j == (d.length-1) ? "} " : ", "));
    }
    return sb.toString();
  }

  /**
   * Containment check: every element of s1 must appear somewhere in s2. With equal lengths and no
   * duplicates, this means the two hold the same set. Elements of s1 must be non-null.
   */
  private boolean sameValues(Object[] s1, Object[] s2)
  {
    if (s1 == null && s2 == null) return true;
    else if (s1 == null && s2 != null) return false;
    else if (s1 != null && s2 == null) return false;
    else if (s1.length != s2.length) return false;

    for (int i = 0; i < s1.length; i++)
    {
      boolean found = false;
      for (int j = 0; j < s2.length; j++)
      {
        if (s1[i].equals(s2[j])) { found = true; break; }
      }
      if (!found) return false;
    }
    return true;
  }

/** Check if an internal row corresponding to the designator is present or not.
  * @param indexes the values in each of the index name columns used to identify a row.
  * @return true if the row corresponding to the designated indexes exist.
  * @throws java.lang.IllegalArgumentException if indexes array is null or is not the same length as indexNames.
  */
  public boolean containsRow(DataElement[] indexes) {
     return (getRow(indexes) != null);
  }

 /** Returns the row corresponding to the argument .
   * @param indexes the values of each of the index name columns used to identify a row.
   * The elements are matched to the indexNames by their names.
   * @return the row designated by the designator argument, or null if there is no such row.
   * @throws java.lang.IllegalArgumentException if indexes array is null or is not the
   * same length as indexNames, or if the indexes do not have the same names as indexNames.
   * @throws java.lang.NullPointerException if indexes array has a null element.
   */
  public DataElement[] getRow(DataElement[] indexes) {
    // Elements of indexes may come in any order.
    if (indexes == null) throw new IllegalArgumentException("indexes may not be null");
    if (indexes.length != indexNames.length) throw new IllegalArgumentException("indexes has wrong size, expected "+indexNames.length);
    
    Object[] indexElements = new Object[indexNames.length];
    for (int i = 0; i < indexNames.length; i++)
    {
      boolean foundIndex = false;
      for (int j = 0; j < indexes.length; j++)
      {
        // A null element in indexes throws NullPointerException here. If a name repeats, the first
        // occurrence wins, and because the lengths match, some other index name is then missing
        // and rejected below.
        if (indexNames[i].equals(indexes[j].getName()))
        {
          foundIndex = true;
          indexElements[i] = indexes[j].getValue();
          break;
        }
      }
      if (!foundIndex) throw new IllegalArgumentException("index name "+'"'+indexNames[i]+'"'+" not found in indexes parameter");
    }
    return getRowDataByIndexElements(indexElements);
  }
  
 /** Return the DataElement row corresponding to the index elements.
   * @param indexElements the values of each of the index name columns used to identify a row.
   * The array is ordered exactly as the indexNames array.
   * @return the DataElement row designated by the indexElements argument, or null if there is no such row.
   */
  private DataElement[] getRowDataByIndexElements(Object[] indexElements) {
    // Linear scan. The constructor made index tuples unique, so the first full match is the only
    // one.
    for (int i = 0; i < table.length; i++)
    {
      for (int j = 0; j < indexNameIndexes.length; j++)
      {
        // get the jth indexElement of the ith row
        Object cell = table[i][indexNameIndexes[j]];
        // get the jth indexElement of the desired row
        Object indexValue = indexElements[j];
        // are they equal or both null?
        if (!((cell != null) ? cell.equals(indexValue) : indexValue==null)) break;
        else if ((j+1) == indexNameIndexes.length) // this must be the matching row
        {
          // New DataElements are built on every call; the cell values are shared with the table.
          DataElement[] returnRow = new DataElement[table[i].length];
          for (int k = 0; k < table[i].length; k++)
          {
            returnRow[k] = new DataElement(columnNames[k],table[i][k]);
          }
          return returnRow;
        }
      }
    }
    return null;
  }

  /** Return every DataElement in this TabularData.
    * @return every DataElement in table. The first index to the array represents a row.
    * The second index to the array represents an individual DataElement of that row according
    * to the order of the columnNames.
    * Can return null if there are no rows in this table.
    */
  public DataElement[][] getAllDataElements() {
     // An empty table yields null rather than a zero-length array.
     if (table.length == 0) return null;
     DataElement[][] obj = new DataElement[table.length][columnNames.length];
     for (int i = 0; i < table.length; i++)
     {
       for (int j = 0; j < columnNames.length; j++)
       {
         obj[i][j] = new DataElement(columnNames[j], table[i][j]);
       }
     }
     return obj;
  }
  
  /** Return the contents of the table in a two-dimensional array where the first dimension is a row.
    * The following is true:
    * <blockquote><code>getAllData()[i][j].equals(getAllDataElements()[i][j].getValue())</code></blockquote>
    * @return the contents of the table in a two-dimensional array where the first dimension is a row.
    * Can return null if there are no rows in this table.
    */
  public Object[][] getAllData() {
     // An empty table yields null rather than a zero-length array.
     if (table.length == 0) return null;
     Object[][] obj = new Object[table.length][columnNames.length];
     for (int i = 0; i < table.length; i++)
     {
       for (int j = 0; j < columnNames.length; j++)
       {
         obj[i][j] = table[i][j];
       }
     }
     return obj;
  }
  
  /** Return a copy of the index names.
    * @return String array containing the index names.
    */
   public String[] getIndexNames()
   {
     String[] s = new String[indexNames.length];
     System.arraycopy(indexNames,0,s,0,s.length);
     return s;
   }
  
  /** Return a copy of the column names.
    * @return String array containing the column names.
    */
   public String[] getColumnNames()
   {
     String[] s = new String[columnNames.length];
     System.arraycopy(columnNames,0,s,0,s.length);
     return s;
   }
  
  /** Return a copy of the column types, which are fully qualified class names.
    * @return String array containing the column types, which are fully qualified class names.
    */
   public String[] getColumnTypes()
   {
     // Entries are null for columns that never held a non-null value.
     String[] s = new String[columnTypes.length];
     System.arraycopy(columnTypes,0,s,0,s.length);
     return s;
   }
}
