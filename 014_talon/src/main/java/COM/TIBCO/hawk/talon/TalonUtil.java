package COM.TIBCO.hawk.talon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;

public class TalonUtil
{
/** Return true or false if the object class type is an OpenDataType.
  * @return true if the object's class type is one of the OpenDataTypes.
  */
  public static boolean isOpenData(Object obj)
  {
    // Null counts as open data, so null cells are accepted in any column.
    if (obj == null) return true;
    return isOpenDataType(obj.getClass().getName());
  }
  
/** Return true or false if the object class type is an OpenDataType.
  * @return true if the name is one of the OpenDataTypes.
  */
  public static boolean isOpenDataType(String name)
  {
    if (name == null) return true;
    
    // Requires an exact match on the fully qualified class name; a subclass of an open type does
    // not match.
    for (int i = 0; i < OpenData.types.length; i++)
    {
      if (name.equals(OpenData.types[i])) return true;
    }
    return false;
  }

/** Deserializes an object from a byte array
  * @throws ClassNotFoundException if the ObjectInputStream could not resolve the class of the object.
  * @throws java.io.IOException if there is an error reading the input stream.
  * @throws java.io.OptionalDataException if primitive data is included within the stream.
  * @return the decoded object
  */
  public static Object deserialize(byte[] b) throws ClassNotFoundException,IOException,OptionalDataException
  {
        // Null maps to null, mirroring serialize.
        if (b == null) return null;
        ByteArrayInputStream buffer = new ByteArrayInputStream(b);
        ObjectInputStream in = new ObjectInputStream(buffer);

        // Reads exactly one object; any bytes after it are not read.
        Object o = in.readObject();
        in.close();
        return o;
  }
  
/** Serializes an object into a byte array.
  * @throws java.io.IOException if there is an error writing the output stream.
  * @return the encoded object.
  */
  public static byte[] serialize(Object o) throws IOException
  {
      if (o == null) return null;
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(buffer);

      out.writeObject(o);
      // Flushed and closed before toByteArray, so buffered data reaches the byte buffer.
      out.flush();
      out.close();
      return buffer.toByteArray();
  }
  
/** Sort an array of DataDecriptors by name
  * @param a array to be sorted.
  */
public static void sort( DataDescriptor[] a ) { // insertion sort
  // In-place insertion sort. Example: {"c","a","b"} becomes {"a","c","b"}, then {"a","b","c"}.
  for (int out = 1; out < a.length; out++)
  {
    DataDescriptor temp = a[out]; // out is dividing line
    int       in   = out;         // start shifting at out
    
    // The strict > keeps equal names in their original order, so the sort is stable.
    while (in > 0 && a[in-1].getName().compareTo(temp.getName()) > 0) // until one is smaller,
    {
      a[in] = a[in-1];                        // shift item to right
      --in;                                   // go left one position
    }
    
    a[in] = temp;                             // insert marked item
  } // end for
} // end insertionSort()

/** Sort an array of MethodDecriptors by name
  * @param a array to be sorted.
  */
public static void sort( MethodDescriptor[] a ) { // insertion sort
  for (int out = 1; out < a.length; out++)
  {
    MethodDescriptor temp = a[out]; // out is dividing line
    int       in   = out;         // start shifting at out
    
    while (in > 0 && a[in-1].getName().compareTo(temp.getName()) > 0) // until one is smaller,
    {
      a[in] = a[in-1];                        // shift item to right
      --in;                                   // go left one position
    }
    
    a[in] = temp;                             // insert marked item
  } // end for
} // end insertionSort()

/** Sort an array of Strings in lexicographically ascending order
  * @param a array to be sorted.
  */
public static void sort( String[] a ) { // insertion sort
  for (int out = 1; out < a.length; out++)
  {
    String temp = a[out]; // out is dividing line
    int       in   = out;         // start shifting at out
    
    // String.compareTo orders by UTF-16 code unit, so "Z" sorts before "a".
    while (in > 0 && a[in-1].compareTo(temp) > 0) // until one is smaller,
    {
      a[in] = a[in-1];                        // shift item to right
      --in;                                   // go left one position
    }
    
    a[in] = temp;                             // insert marked item
  } // end for
} // end insertionSort()

/** Sort an array of DataElement by name in lexicographically ascending order
  * @param a array to be sorted.
  */
public static void sort( DataElement[] a ) { // insertion sort
  for (int out = 1; out < a.length; out++)
  {
    DataElement temp = a[out]; // out is dividing line
    int         in   = out;         // start shifting at out
    
    while (in > 0 && a[in-1].getName().compareTo(temp.getName()) > 0) // until one is smaller,
    {
      a[in] = a[in-1];                        // shift item to right
      --in;                                   // go left one position
    }
    
    a[in] = temp;                             // insert marked item
  } // end for
} // end insertionSort()
  
}
