package COM.TIBCO.hawk.util.arguments;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class representing the one of the groups in an argument list.
 * This class can only be instantiated via the ArgumentTable class.
 */
public class PropertyTable extends Hashtable {

  PropertyTable() {
    super(1);
  }

  /**
   * Only String keys with String[][] values are stored; other pairs are dropped and null is
   * returned, which looks the same as a new key.
   */
  public Object put(Object key, Object value) {
    //add this so that someone else does not put in arbitrary key values
    if((key instanceof String) && (value instanceof String[][]))
        return super.put(key, value);
    else
      return null;
  }

  public String[][] putPropertyValueTable(String key, String[][] value) {
    return (String[][])super.put(key, value);
  }
   
  public String[][] getPropertyValueTable(String key) {
    return (String[][])super.get(key);
  }

  /**
   * Flattens all occurrences in row order; for {{a},{b,c}} the result is {a,b,c}. Returns null for
   * a missing key.
   */
  public String[] getPropertyValues(String key) {
    String t[][] = getPropertyValueTable(key);
    if (t == null)
      return null;
    Vector v = new Vector();
    for (int i = 0; i < t.length; i++)
      for (int j = 0; j < t[i].length; j++)
        v.addElement(t[i][j]);

    String[] values = new String[v.size()];
    v.copyInto(values);
    return values;
  }

  /**
   * Each key is followed by all its values flattened; keys come in Hashtable order, so the order
   * of groups is not fixed.
   */
  public String[] getPropertyList() {
    Vector v = new Vector();
    Enumeration e = keys();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      String t[][] = getPropertyValueTable(key);
      if (t == null)
        continue;
      v.addElement(key);
      for (int i = 0; i < t.length; i++)
        for (int j = 0; j < t[i].length; j++)
          v.addElement(t[i][j]);
    }
    String[] values = new String[v.size()];
    v.copyInto(values);
    return values;
  }
  
  
}
