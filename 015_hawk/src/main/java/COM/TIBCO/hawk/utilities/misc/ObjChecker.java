/*
 * Describes classes for reflective field access and renders objects as text. getClassInfo builds,
 * once per class name, a pair of the Class and its field list and keeps it in a shared cache. The
 * field lookups here and Initializer's methods read that list. toString walks an object graph
 * recursively: it formats Strings, Dates, numbers, Vectors, Hashtables and arrays specially and
 * other objects field by field, reading each value through getFieldValue so that Checkable objects
 * can supply their own.
 */
package COM.TIBCO.hawk.utilities.misc;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  Provide static functions to test the characteristics of member objects.
 */

public final class ObjChecker {

    // cache of class info by class name
    private static Hashtable clsar = new Hashtable();

    /**
     * Get the class and its fields, where the fields are the non-static
     * fields declared by the class plus the inherited non-private fields
     * of its parent class (only public/protected ones if the parent is
     * in another package). Returns null if the info can't be obtained.
     */
    public static final synchronized Object[] getClassInfo(String className)
    {
        // Entries are keyed by class name and never removed, and a failed lookup stores nothing,
        // so it is retried on every call. The method is synchronized and calls itself for the
        // superclass while holding the same lock, which Java monitors allow.
        Object[] info = (Object[]) clsar.get(className);

        if (info == null)
        {
            try
            {
                Vector v = new Vector();
                Vector pv = new Vector();
                String pkg = StringTool.getRootElements(className, '.');

                // Class.forName resolves the name through this class's loader, so a class it
                // cannot see, or any other failure below, makes the method return null.
                Class cls = Class.forName(className);

                // get fields from this class
                Field[] fields = cls.getDeclaredFields();
                for (int idx=0; idx < fields.length; idx++)
                {
                    int modifier = fields[idx].getModifiers();

                    if (Modifier.isStatic(modifier)) continue; // filter out static fields
                    
                    v.addElement(fields[idx]);
                }

                // get the inherited fields visible from this class
                Class pcls = cls.getSuperclass();
                // Only the direct parent is read here, but the parent's cached info already holds
                // the fields visible from its own parent, so the whole chain is covered up to, but
                // not including, java.lang.Object.
                if ((pcls != null) && !pcls.getName().equals("java.lang.Object"))
                {
                    String ppkg = StringTool.getRootElements(pcls.getName(), '.');
                    boolean samePkg = false;
                    // An empty package string, as for a class in the default package, never counts
                    // as the same package, so in that case only public and protected parent fields
                    // are kept.
                    if ((pkg != null) && (ppkg != null) && (!pkg.equals("")) && (pkg.equals(ppkg)))
                        samePkg = true;

                    // Each inherited field is filtered twice: once when the parent's info is
                    // built, and again here against this class's package.
                    Object[] pinfo = getClassInfo(pcls.getName());
                    if (pinfo != null)
                    {
                        Field[] pfields = (Field[])pinfo[1];
                        for (int idx=0; idx < pfields.length; idx++)
                        {
                            int modifier = pfields[idx].getModifiers();
                                
                            if (Modifier.isPrivate(modifier)) continue; // filter out private fields
                            if (!samePkg && !Modifier.isPublic(modifier) &&
                                !Modifier.isProtected(modifier))
                                continue; // filter out non public/protected of other packages
                            
                            pv.addElement(pfields[idx]);
                        }
                    }
                }

                info = new Object[2];
                Field[] allFields = new Field[v.size()+pv.size()];
                int pfn = pv.size();
                // The result lists parent fields first and then the class's own fields, each block
                // reversed. If getDeclaredFields returns a1, a2 for A and b1, b2 for B extends A,
                // A's list is a2, a1 and B's is a1, a2, b2, b1. Since parent fields come first, a
                // name lookup finds an inherited field before an own field of the same name.
                int j=0;

                // parent fields first, in reverse order
                for (int i=pfn-1; i >= 0; i--)
                    allFields[j++] = (Field)pv.elementAt(i);

                // then fields of this class, in reverse order
                for (int i=v.size()-1; i >= 0; i--)
                    allFields[j++] = (Field)v.elementAt(i);
                
                info[0] = cls;
                info[1] = allFields;
                // The cached arrays are returned to every caller as they are, so changing one
                // changes what all later callers see.
                clsar.put(className, info);
            }
            catch (Exception e)
            {
                // do not raise exception if couldn't get info, and just return null
                info = null;
            }
        }
        return info;
    }

    /**
     * Check if a class has a particular field
     */
    public static final boolean hasField(Class cls, String fname)
    {
        String cName = cls.getName();
        Object[] cInfo = getClassInfo(cName);
        // The search covers the class's own fields and its visible inherited ones; a class whose
        // info can't be obtained gives false.
        if (cInfo == null) return false;
        Field[] fields = (Field[])cInfo[1];
        boolean result = false;
        
        for (int idx=0; idx < fields.length; idx++)
        {
            if (fields[idx].getName().equals(fname))
            {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Check if an object has a particular field
     */
    public static final boolean hasField(Object obj, String fname)
    {
        Class cls = obj.getClass();
        return hasField(cls, fname);
    }

    /**
     * Get the field with specified name
     */
    public static final Field getFieldByName(Field[] fields, String fname)
    {
        // Returns the first match in list order, which for getClassInfo lists means an inherited
        // field is found before an own field of the same name; a null name gives null.
        if (fname == null) return null;
        for (int idx=0; idx < fields.length; idx++)
        {
            if (fields[idx].getName().equals(fname))
                return fields[idx];
        }

        return null;
    }

    /**
     * Get the field name with given value
     */
    public static final String getFieldNameByValue(Object obj, Object val, Class cls)
    {
        String cName = obj.getClass().getName();
        Object[] cInfo = getClassInfo(cName);
        if (cInfo == null) return null;
        Field[] fields = (Field[])cInfo[1];
        
        for (int idx=0; idx < fields.length; idx++)
        {
            // Only fields whose declared type is exactly cls are compared, so a subclass type does
            // not match; they are compared by identity and then by val.equals, and the first match
            // in getClassInfo order wins. A field whose read fails is compared as the string "NA"
            // from getFieldValue.
            if (fields[idx].getType() == cls)
                if (getFieldValue(fields[idx], obj) == val || (val != null && val.equals(getFieldValue(fields[idx], obj))))
                    return fields[idx].getName();
        }

        return null;
    }

    /**
     * Convert value of an object into a string
     */
    public static final String toString(Object obj)
    {
        // A fresh visited table is used for each top-level call, so separate calls don't affect
        // each other.
        Hashtable oTable = new Hashtable();
        return toString(obj, oTable);
    }

    private static final String toString(Object obj, Hashtable oTable)
    {
        if (obj == null) return "null";
        
        // An object already expanded in this call is printed with its own toString instead of
        // being expanded again, which stops cycles. The table compares with equals and hashCode,
        // so a distinct but equal object also counts as seen. Only objects expanded field by field
        // are recorded, not Vectors, Hashtables or arrays.
        if (oTable.get(obj) != null)
            return obj.toString();
            
        if (obj instanceof String)
            return new String("\"" + obj + "\"");

        if (obj instanceof Date)
            return new String("\"" + TimeTool.localtime((Date)obj) + "\"");
        
        if (obj instanceof Boolean ||
            obj instanceof Number)
            return obj.toString();

        String methodName = "ObjChecker.toString";
        Class cls = obj.getClass();
        String cName = cls.getName();
        StringBuffer sb = new StringBuffer("[");
        Object tmp;

        // Only the exact Vector and Hashtable classes get this format; their subclasses in
        // java.util reach the java. check below and print with their own toString. A Vector of "a"
        // and 1 renders as [Vector "a", 1], and an empty one as [].
        if (cls == Vector.class)
        {
            int idx = 0;
            for (Enumeration e = ((Vector)obj).elements(); e.hasMoreElements();)
            {
                Object d = e.nextElement();

                if (idx == 0) sb = sb.append("Vector ");
                else sb = sb.append(", ");
                if (d == null)
                    sb = sb.append("null");
                else
                    sb = sb.append(toString(d, oTable));
                idx++;
            }
        }
        else if (cls == Hashtable.class)
        {
            int idx = 0;
            for (Enumeration e = ((Hashtable)obj).keys(); e.hasMoreElements();)
            {
                Object d = e.nextElement();

                if (idx == 0) sb = sb.append("Hashtable ");
                else sb = sb.append(", ");
                sb = sb.append("key=" + toString(d, oTable) + ", ");
                sb = sb.append("val=" + toString(((Hashtable)obj).get(d), oTable));
                idx++;
            }
        }
        else if (cls.isArray())
        {
            try
            {
                // The cast succeeds only for arrays of object types. A primitive array throws
                // ClassCastException and is handled by the type-specific branches below, so int[]
                // {1, 2} renders as [Array 1, 2] and an empty primitive array as [].
                Object[] ar = (Object[])obj;

                for (int idx=0; idx < ar.length; idx++)
                {
                    if (idx == 0) sb = sb.append("Array ");
                    else sb = sb.append(", ");
                    sb = sb.append(toString(ar[idx], oTable));
                }
            }
            catch (Exception e)
            {
                if (obj instanceof int[])
                {
                    int[] ar = (int[])obj;

                    for (int idx=0; idx < ar.length; idx++)
                    {
                        if (idx == 0) sb = sb.append("Array " + ar[idx]);
                        else sb = sb.append(", " + ar[idx]);
                    }
                }
                else if (obj instanceof short[])
                {
                    short[] ar = (short[])obj;

                    for (int idx=0; idx < ar.length; idx++)
                    {
                        if (idx == 0) sb = sb.append("Array " + ar[idx]);
                            else sb = sb.append(", " + ar[idx]);
                    }
                }
                else if (obj instanceof byte[])
                {
                    byte[] ar = (byte[])obj;

                    for (int idx=0; idx < ar.length; idx++)
                    {
                        if (idx == 0) sb = sb.append("Array " + ar[idx]);
                            else sb = sb.append(", " + ar[idx]);
                    }
                }
                else if (obj instanceof char[])
                {
                    char[] ar = (char[])obj;

                    for (int idx=0; idx < ar.length; idx++)
                    {
                        if (idx == 0) sb = sb.append("Array " + ar[idx]);
                            else sb = sb.append(", " + ar[idx]);
                    }
                }
                else if (obj instanceof long[])
                {
                    long[] ar = (long[])obj;

                    for (int idx=0; idx < ar.length; idx++)
                    {
                        if (idx == 0) sb = sb.append("Array " + ar[idx]);
                            else sb = sb.append(", " + ar[idx]);
                    }
                }
                else if (obj instanceof boolean[])
                {
                    boolean[] ar = (boolean[])obj;

                    for (int idx=0; idx < ar.length; idx++)
                    {
                        if (idx == 0) sb = sb.append("Array " + ar[idx]);
                            else sb = sb.append(", " + ar[idx]);
                    }
                }
                else if (obj instanceof double[])
                {
                    double[] ar = (double[])obj;

                    for (int idx=0; idx < ar.length; idx++)
                    {
                        if (idx == 0) sb = sb.append("Array " + ar[idx]);
                            else sb = sb.append(", " + ar[idx]);
                    }
                }
                else if (obj instanceof float[])
                {
                    float[] ar = (float[])obj;

                    for (int idx=0; idx < ar.length; idx++)
                    {
                        if (idx == 0) sb = sb.append("Array " + ar[idx]);
                            else sb = sb.append(", " + ar[idx]);
                    }
                }
            }
        }
        else
        {
            // Other classes under java. are not expanded. For the rest, the object is recorded
            // before its fields are read, so a reference back to it prints via its own toString. A
            // pkg.Point holding x = 1 and y = 2 renders as [<Point> x=1 y=2], with fields in
            // getClassInfo order.
            if (cName.startsWith("java.")) return obj.toString();
            oTable.put(obj, "");
            Object[] cInfo = getClassInfo(cName);
            if (cInfo == null) return obj.toString();
            Field[] fields = (Field[])cInfo[1];
            sb = sb.append("<" + StringTool.getLastElement(cName, '.') + ">");

            // get fields from this class
            for (int idx=0; idx < fields.length; idx++)
            {
                Field f = fields[idx];
                int modifier = f.getModifiers();

                if (Modifier.isStatic(modifier)) continue; // filter out static fields
                sb = sb.append(" ");
                sb = sb.append(f.getName());
                sb = sb.append("=");
                tmp = getFieldValue(f, obj);
                sb = sb.append(toString(tmp, oTable));
            }
        }
        
        sb = sb.append("]");
        return new String(sb);
    }

    /**
     * Get displayable field value of the object by querying the given object
     * if it is an instance of Checkable
     */
    public static final Object getFieldValue(Field field, Object obj)
    {
        try
        {
            // Checkable objects supply the value themselves, which controls what toString and
            // getFieldNameByValue see; other objects are read directly with Field.get. Any
            // Throwable, including an access failure, gives the string "NA" instead of
            // propagating.
            if (obj instanceof Checkable)
                return (((Checkable)obj).getFieldValue(field));
            else
                return (field.get(obj));
        }
        catch (Throwable t)
        {
            return (new String("NA"));
        }
    }
}
