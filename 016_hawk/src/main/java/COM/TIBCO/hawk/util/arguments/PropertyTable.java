/*
 * Hashtable from property name to a String[][] in which each row is the value list of one
 * occurrence of that property. put stores only String keys with String[][] values, while the typed
 * accessors call Hashtable directly. getPropertyValues flattens one property's rows, and
 * getPropertyList flattens every property as its name followed by its values.
 */
package COM.TIBCO.hawk.util.arguments;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Internal class to be stored as value in ArgumentTable.
 *
 * It uses a hashtable itself and can only store String[][],
 * thus type checking has been implemented.
 *
 */
public class PropertyTable extends Hashtable
{
   //-----------------------------------------------------
   // Constructors
   //-----------------------------------------------------
   PropertyTable()
   {
      // Starts with capacity 1; the Hashtable grows as properties are added.
      super(1);
   }

   //-----------------------------------------------------
   // Hashtable methods
   //-----------------------------------------------------

   public Object put(Object key, Object value)
   {
      if (key instanceof String && value instanceof String[][])
      {
         return super.put(key, value);
      }

      // Other key or value types are dropped and null is returned, which is the same result as
      // storing a new key.
      return null;
   }

   public String[][] putPropertyValueTable(String key, String[][] value)
   {
      return (String[][])super.put(key, value);
   }

   public String[][] getPropertyValueTable(String key)
   {
      return (String[][])super.get(key);
   }

   //-----------------------------------------------------
   // Argument methods
   //-----------------------------------------------------
   /**
    * Get all of the property values for a particular
    * property.
    */
   public String[] getPropertyValues(String key)
   {
      // Joins the rows in order, so {{a},{b,c}} gives {a,b,c}; an unknown key gives null, and rows
      // that are all empty give an empty array.
      String[][] valueTable = getPropertyValueTable(key);

      if (valueTable == null)
         return null;

      Vector vector = new Vector();

      for (int i = 0; i < valueTable.length; i++)
      {
         for (int j = 0; j < valueTable[i].length; j++)
         {
            vector.addElement(valueTable[i][j]);
         }
      }

      String[] values = new String[vector.size()];

      vector.copyInto(values);

      return values;
   }


   public String[] getPropertyList()
   {
      Vector vector = new Vector();

      // Names and values share one flat array in Hashtable key order, so p={{1}} and q={{}} yield
      // p, 1 and q, with the two properties in either order; position alone does not tell names
      // from values.
      for( Enumeration e = keys(); e.hasMoreElements(); )
      {
         String key = (String)e.nextElement();

         String[][] valueTable = getPropertyValueTable(key);

         if (valueTable == null)
            continue;

         vector.addElement(key);

         for (int i = 0; i < valueTable.length; i++)
         {
            for (int j = 0; j < valueTable[i].length; j++)
            {
               vector.addElement(valueTable[i][j]);
            }
         }
      }

      String[] values = new String[vector.size()];

      vector.copyInto(values);

      return values;
   }
}
