package COM.TIBCO.hawk.utilities.misc;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
Class with utility methods to look up fields of objects and to print out object
values. This class maintains a cache (Hashtable) mapping class name to Java
reflection objects, so the reflection lookup is done only once per class.
 */
public final class ObjChecker
{
  /**
  Hashtable for class cache.
   */
  private static Hashtable clsar = new Hashtable();

  /**
  Returns the cached class information for the given class name: element 0 is
  the class, element 1 the array of its non-static fields including the visible
  fields of its superclasses. Returns null if the class cannot be loaded.
   */
  final public static synchronized Object[] getClassInfo(String className)
  {

    Class cls;
    Object[] info;
    Field fields[];
    Field[] superFields;
    Vector fieldVec;
    Vector superFieldVec;
    int modifier;
    Class superCls;
    boolean samePkg;
    String pkgName;
    String superPkg;

    // The method is synchronized, so each class is reflected and cached once; the returned arrays
    // are shared and must not be modified.
    info = (Object[])clsar.get(className);
    if (info == null) {
      try {
        fieldVec = new Vector();
        superFieldVec = new Vector();

        // A class in no package gives a root of "", which never counts as a shared package below.
        pkgName = StringTool.getRootElements(className, '.');
        cls = Class.forName(className);
        fields = cls.getDeclaredFields();
        for (int idx = 0; idx < fields.length; idx++) {
          modifier = fields[idx].getModifiers();
          // Static fields are left out, so only instance state is listed.
          if (!Modifier.isStatic(modifier))
            fieldVec.addElement(fields[idx]);
        }

        superCls = cls.getSuperclass();
        if ((superCls != null) &&
            !superCls.getName().equals("java.lang.Object")) {

          // if both classes are in the same package, package-private super
          // fields are considered "visible" to the subclass for this check
          superPkg = StringTool.getRootElements(superCls.getName(), '.');
          samePkg = false;
          if ((pkgName != null) && (superPkg != null))
            if (!pkgName.equals("") && (pkgName.equals(superPkg)))
              samePkg = true;

          // The recursive call caches superclasses as well; a superclass that cannot load
          // contributes no fields instead of failing.
          info = getClassInfo(superCls.getName());
          if (info != null) {
            superFields = (Field[])info[1];
            for (int idx = 0; idx < superFields.length; idx++) {
              modifier = superFields[idx].getModifiers();
              // Private superclass fields, and package-private ones across packages, are dropped,
              // so a subclass field of the same name hides none of them.
              if (!Modifier.isPrivate(modifier) &&
                (samePkg || Modifier.isPublic(modifier) ||
                  Modifier.isProtected(modifier))) {
                superFieldVec.addElement(superFields[idx]);
              }
            }
          }
        }

        info = new Object[2];
        fields = new Field[fieldVec.size() + superFieldVec.size()];
        int superSize = superFieldVec.size();
        int j = 0;
        // Superclass fields come first and each group is reversed, so name lookups that return the
        // first match find the inherited field before a same-named subclass field.
        for (int i = superSize - 1; i >= 0; i--) {
          fields[j++] = (Field)superFieldVec.elementAt(i);
        }
        for (int i = fieldVec.size() - 1; i >= 0; i--) {
          fields[j++] = (Field)fieldVec.elementAt(i);
        }

        info[0] = cls;
        info[1] = fields;
        clsar.put(className, info);
        return info;
      } catch (Exception e) {
        // Failures are not cached, so each later call tries to load the class again.
        info = (Object[])null;
      }
    }
    return info;
  }

  /**
  Method to check whether a field belongs to a given class.
  @param  cls  the given class.
  @param fname  the fieldname to check.
  @return true if field belongs to the class. false otherwise.
   */
  final public static boolean hasField(Class cls, String fname)
  {
    String cName;
    Object[] cInfo;
    Field fields[];
    boolean result;

    cName = cls.getName();
    cInfo = getClassInfo(cName);
    if (cInfo == null)
      return false;
    fields = (Field[])cInfo[1];

    result = false;
    for (int idx = 0; idx < fields.length; idx++) {
      if (fields[idx].getName().equals(fname)) {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
  Method to check whether a field belongs to the class of a given object.
  @param  obj  the given object.
  @param fname  the fieldname to check.
  @return true if field belongs to the class. false otherwise.
   */
  final public static boolean hasField(Object obj, String fname)
  {
    Class cls = obj.getClass();
    return hasField(cls, fname);
  }

  /**
  Method to retrieve a java.lang.reflect.Field object given an array of fields
  and the name of a field.
  @param    fields[]    the array of fields from which a match will be found.
  @param fname  the fieldname to check.
  @return the field matching the given name, or null if not found.
   */
  final public static Field getFieldByName(Field[] fields, String fname)
  {
    if (fname == null)
      return null;

    for (int idx = 0; idx < fields.length; idx++) {
      if (fields[idx].getName().equals(fname))
        return fields[idx];
    }
    return null;
  }

  /**
  Method to retrieve the name of a field given an object and the (primitive) value of that field.
  @param    obj    the object to be checked.
  @param val the primitive value of the field.
  @param cls the  primitive type of the field.
  @return the name of the field matching the given value, or null if not found.
   */
  final public static String getFieldNameByValue(Object obj, Object val,
    Class cls)
  {
    String cName;
    Object[] cInfo;
    Field fields[];

    cName = obj.getClass().getName();
    cInfo = getClassInfo(cName);
    if (cInfo == null)
      return null;
    fields = (Field[])cInfo[1];

    for (int idx = 0; idx < fields.length; idx++) {
      if (fields[idx].getType() == cls) {
        // Values are compared by equality, so boxed values match whenever they hold the same value.
        Object fieldVal = getFieldValue(fields[idx], obj);
        if (fieldVal == val || (val != null && val.equals(fieldVal))) {
          return fields[idx].getName();
        }
      }
    }
    return null;
  }

  /**
  Method to get a string representation of an object containing values of each
  field of the object.
  @param obj  the given object.
  @return the object string representation.
   */
  final public static String toString(Object obj)
  {
    Hashtable oTable = new Hashtable();

    return toString(obj, oTable);
  }

  /**
  Private method for the toString() method. Takes another input parameter
    (Hashtable) during recurssive calls to the method.
   */
  final private static String toString(Object obj, Hashtable oTable)
  {
    Object item;
    Object fieldVal;
    String cName;
    Field fields[];
    Field field;
    StringBuffer sb;
    Class cls;
    int idx;
    Object[] arr;
    int[] iar;
    short[] sar;
    byte[] bar;
    char[] car;
    long[] lar;
    boolean[] boolar;
    double[] dar;
    float[] flar;
    Enumeration e;
    int modifier;
    Object[] cInfo;

    if (obj == null)
      return "null";

    // Objects already being printed are written with their own toString, which stops infinite
    // recursion on cycles.
    if (oTable.get(obj) != null)
      return obj.toString();

    if (obj instanceof String) {
      return new String("\"" + obj + "\"");
    }

    if (obj instanceof Date) {
      return new String("\"" + TimeTool.localtime((Date)obj) + "\"");
    }

    if (obj instanceof Boolean || obj instanceof Number) {
      return obj.toString();
    }

    cls = obj.getClass();
    cName = cls.getName();

    sb = new StringBuffer("[");

    if (cls == Vector.class) {
      idx = 0;
      e = ((Vector)obj).elements();
      while (e.hasMoreElements()) {
        item = e.nextElement();
        if (idx == 0) {
          sb = sb.append("Vector ");
        } else {
          sb = sb.append(", ");
        }
        if (item == null)
          sb = sb.append("null");
        else
          sb = sb.append(toString(item, oTable));
        idx++;
      }

    } else if (cls == Hashtable.class) {
      idx = 0;
      e = ((Hashtable)obj).keys();
      while (e.hasMoreElements()) {
        item = e.nextElement();
        if (idx == 0) {
          sb = sb.append("Hashtable ");
        } else {
          sb = sb.append(", ");
        }
        sb = sb.append("key=" + toString(item, oTable) + ", ");
        sb = sb.append("val=" +
          toString(((Hashtable)obj).get(item), oTable));
        idx++;
      }

    } else if (cls.isArray()) {
      try {
        // The cast succeeds only for arrays of reference types; primitive arrays fall into the
        // catch.
        arr = (Object[])obj;
        for (idx = 0; idx < arr.length; idx++) {
          if (idx == 0) {
            sb = sb.append("Array ");
          } else {
            sb = sb.append(", ");
          }
          sb = sb.append(toString(arr[idx], oTable));
        }
      } catch (Exception e2) {
        // arrays of primitives cannot be cast to Object[]
        if (obj instanceof int[]) {
          iar = (int[])obj;
          for (idx = 0; idx < iar.length; idx++) {
            if (idx == 0) {
              sb = sb.append("Array " + iar[idx]);
            } else {
              sb = sb.append(", " + iar[idx]);
            }
          }
        } else if (obj instanceof short[]) {
          sar = (short[])obj;
          for (idx = 0; idx < sar.length; idx++) {
            if (idx == 0) {
              sb = sb.append("Array " + sar[idx]);
            } else {
              sb = sb.append(", " + sar[idx]);
            }
          }
        } else if (obj instanceof byte[]) {
          bar = (byte[])obj;
          for (idx = 0; idx < bar.length; idx++) {
            if (idx == 0) {
              sb = sb.append("Array " + bar[idx]);
            } else {
              sb = sb.append(", " + bar[idx]);
            }
          }
        } else if (obj instanceof char[]) {
          car = (char[])obj;
          for (idx = 0; idx < car.length; idx++) {
            if (idx == 0) {
              sb = sb.append("Array " + car[idx]);
            } else {
              sb = sb.append(", " + car[idx]);
            }
          }
        } else if (obj instanceof long[]) {
          lar = (long[])obj;
          for (idx = 0; idx < lar.length; idx++) {
            if (idx == 0) {
              sb = sb.append("Array " + lar[idx]);
            } else {
              sb = sb.append(", " + lar[idx]);
            }
          }
        } else if (obj instanceof boolean[]) {
          boolar = (boolean[])obj;
          for (idx = 0; idx < boolar.length; idx++) {
            if (idx == 0) {
              sb = sb.append("Array " + boolar[idx]);
            } else {
              sb = sb.append(", " + boolar[idx]);
            }
          }
        } else if (obj instanceof double[]) {
          dar = (double[])obj;
          for (idx = 0; idx < dar.length; idx++) {
            if (idx == 0) {
              sb = sb.append("Array " + dar[idx]);
            } else {
              sb = sb.append(", " + dar[idx]);
            }
          }
        } else if (obj instanceof float[]) {
          flar = (float[])obj;
          for (idx = 0; idx < flar.length; idx++) {
            if (idx == 0) {
              sb = sb.append("Array " + flar[idx]);
            } else {
              sb = sb.append(", " + flar[idx]);
            }
          }
        }
      }

    } else {

      // Other platform classes are printed with their own toString rather than field by field.
      if (cName.startsWith("java.")) {
        return obj.toString();
      }

      // The object is recorded before its fields are visited so that a cycle back to it is caught.
      oTable.put(obj, "");

      cInfo = getClassInfo(cName);
      if (cInfo == null)
        return obj.toString();
      fields = (Field[])cInfo[1]; // entire list of fields in sub & super

      sb = sb.append("<" + StringTool.getLastElement(cName, '.') + ">");
      for (idx = 0; idx < fields.length; idx++) {
        field = fields[idx];
        modifier = field.getModifiers();
        if (!Modifier.isStatic(modifier)) {
          sb = sb.append(" ");
          sb = sb.append(field.getName());
          sb = sb.append("=");
          fieldVal = getFieldValue(field, obj);
          sb = sb.append(toString(fieldVal, oTable));
        }
      }
    }

    sb = sb.append("]");

    return new String(sb);
  }

  /**
  Generate the "value" of an input object. A field from this object is retrieved and the "value" context is the content of this field.
  @return the content of the input field, or "NA" if the field cannot be read.
   */
  final public static Object getFieldValue(Field field, Object obj)
  {
    try {
      // Checkable objects supply their own field values; any error, including a Throwable, gives
      // the string "NA".
      if (obj instanceof Checkable) {
        return ((Checkable)obj).getFieldValue(field);
      } else {
        return field.get(obj);
      }
    } catch (Throwable e) {
      return new String("NA");
    }
  }

}
