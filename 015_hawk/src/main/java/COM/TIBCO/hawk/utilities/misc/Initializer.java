/*
 * Fills and copies plain data objects by reflection, using the field list that
 * ObjChecker.getClassInfo caches for each class: its own non-static fields plus the parent fields
 * visible to it. initObj and initObjWithDefault set fields from alternating name/value arrays, and
 * the second one first writes defaults into numeric and String fields. copyObj walks the
 * destination's fields, finds the same-named or aliased source field, and copies simple values
 * directly. It rebuilds nested objects, Vectors and arrays by recursion, mapping nested classes
 * into destPackage by the last element of their class name, and initField supplies the defaults it
 * needs. newVector, newVectorOfString and newHashtable build collections from an array or a
 * delimited string.
 */
package COM.TIBCO.hawk.utilities.misc;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Provide static functions to initialize objects under diffferent
 * circumstances.
 */
public final class Initializer {

    /**
     * Used with isAssignableFrom so that any Number subclass, such as Integer or Double, is
     * treated like a primitive: copied as a value and left alone by initField.
     */
    static Class numberClass = Number.class;

    /**
     * Initialize an object by assigning the given values to its fields
    */
    public static final void initObj(Object obj, Object[] nameValPairs)
    {
        int cnt = 0;
        if (nameValPairs != null)
        {
            cnt = nameValPairs.length;
            // Checked before any field is touched, so {"a", 1, "b"} (length 3) fails without
            // changing obj; a null array means no pairs and leaves obj unchanged.
            if (cnt % 2 != 0) throw new IllegalArgumentException("Failed to initialize object because field names and values are not in pairs.");
        }

        Class cls = obj.getClass();
        String cName = cls.getName();
        Object[] cInfo = ObjChecker.getClassInfo(cName);
        // Slot 1 of the class info holds the Field list, and names are resolved against it, so
        // inherited fields that are visible to the class can be set too.
        Field[] fields = (Field[])cInfo[1];

        if (cnt > 0)
            for (int idx=0; idx < cnt;)
            {
                Field f;
                // Pairs are applied in order and are not rolled back: if the second name is
                // unknown, the first field has already been set when the exception is thrown. A
                // name that is not a String fails the cast with ClassCastException.
                if ((f = ObjChecker.getFieldByName(fields, (String)nameValPairs[idx])) != null)
                {
                    try
                    {
                        // No setAccessible is called, so a field this class may not write, such as
                        // a private field of another class, raises IllegalAccessException. A value
                        // of the wrong type raises Field.set's own unchecked
                        // IllegalArgumentException, which passes through uncaught.
                        f.set(obj, nameValPairs[idx+1]);
                        idx = idx + 2;
                    }
                    catch (IllegalAccessException e)
                    {
                        throw new IllegalArgumentException("Failed to initialize object because illegal access on field " + nameValPairs[idx] + ".");
                    }
                }
                else
                    throw new IllegalArgumentException("Failed to initialize object because field with name " + nameValPairs[idx] + " not found.");
            }
    }

    /**
     * Initialize an object by assigning the given values to its fields,
     * or default values to its byte, int, float, double and String fields
    */
    public static final void initObjWithDefault(Object obj, Object[] nameValPairs,
                                                int primInitValue, String strInitValue)
    {
        int cnt = 0;
        if (nameValPairs != null)
        {
            cnt = nameValPairs.length;
            if (cnt % 2 != 0) 
                throw new IllegalArgumentException("Failed to initialize object because field names and values are not in pairs.");
        }

        Class cls = obj.getClass();
        String cName = cls.getName();
        Object[] cInfo = ObjChecker.getClassInfo(cName);
        Field[] fields = (Field[])cInfo[1];
        
        // Defaults go into every int, float, double and String field, and into byte fields when
        // the value fits, before the pairs run, so an explicit pair overrides them. boolean, char,
        // short and long fields and fields of other types keep their current values.
        for (int idx=0; idx < fields.length; idx++)
        {
            Class fcls = fields[idx].getType();

            if (fcls.isPrimitive())
                try {
                    if (fcls == byte.class)
                    {
                        // With primInitValue 300 the byte fields stay as they are while int fields
                        // become 300 and float and double fields 300.0; with -1 the byte fields
                        // become -1.
                        if ((primInitValue < -128) || (primInitValue > 127)) {
                            // primInitValue does not fit in a byte, leave the field as is
                        }
                        else
                        {
                            fields[idx].set(obj, new Byte((byte)primInitValue));
                        }
                    }
                    if (fcls == int.class)
                        fields[idx].set(obj, new Integer(primInitValue));
                    if (fcls == float.class)
                        fields[idx].set(obj, new Float(primInitValue));
                    if (fcls == double.class)
                        fields[idx].set(obj, new Double(primInitValue));
                }
                catch (IllegalAccessException e)
                {
                    throw new IllegalArgumentException("Failed to initialize primitive fields because of illegal access.");
                }
            
            if (fcls == String.class)
            {
                try
                {
                    fields[idx].set(obj, strInitValue);
                }
                catch (IllegalAccessException e)
                {
                    throw new IllegalArgumentException("Failed to initialize String fields because of illegal access.");
                }
            }
        }

        // Same pair loop as initObj, run after the defaults so that listed fields replace them.
        if (cnt > 0)
            for (int idx=0; idx < cnt;)
            {
                Field f;
                if ((f = ObjChecker.getFieldByName(fields, (String)nameValPairs[idx])) != null)
                {
                    try
                    {
                        f.set(obj, nameValPairs[idx+1]);
                        idx = idx + 2;
                    }
                    catch (IllegalAccessException e)
                    {
                        throw new IllegalArgumentException("Failed to initialize object because illegal access on field " + nameValPairs[idx] + ".");
                    }
                }
                else
                    throw new IllegalArgumentException("Failed to initialize object because field with name " + nameValPairs[idx] + " not found.");
            }
    }

    /**
     * Gives a destination field a default for copyObj. Primitive and Number-typed fields are left
     * untouched, arrays get a zero-length array of their component type, Vector fields get an
     * empty Vector and String fields get "". Any other type gets a new instance passed through
     * initObjWithDefault(x, null, 0, ""), so its int, byte, float and double fields become 0 and
     * its Strings "", while its own object fields are not filled further.
     */
    private static final void initField(Object dest, Field d_f, Class d_fcls)
                                throws Exception
    {
        if ((d_fcls.isPrimitive()) || (numberClass.isAssignableFrom(d_fcls)));
        else
        {
            if (d_fcls.isArray()) // an array
            {
                Class elemClass = d_fcls.getComponentType();
                Object x = Array.newInstance(elemClass, 0);
                d_f.set(dest, x);
            }
            else if (d_fcls == Vector.class)
            {
                Object x = new Vector();
                d_f.set(dest, x);
            }
            else if (d_fcls == String.class)
                d_f.set(dest, new String(""));
            else // nested object
            {
                Object x;
                // Needs an accessible no-argument constructor; otherwise newInstance throws, and
                // copyObj reports it as a failure to set this field.
                x = d_fcls.newInstance();
                initObjWithDefault(x, null, 0, "");
                d_f.set(dest, x);
            }
        }
    }

    /**
     * Copy src object to dest object. Nested objects are copied into new
     * instances of the class with the same simple name in destPackage.
     * <br>
     * aliases holds pairs of a dest field name followed by the src field name
     * to copy it from.
     * skipFields is used to specify the names of the dest fields that should be
     * skipped when copying.
     * noNull is used to specify whether or not dest fields that have no matching
     * src field or whose src value is null should be set to default values.
     */
    
    public static final void copyObj(Object dest, Object src, String[] aliases,
                                     String[] skipFields, String destPackage, boolean noNull)
                                     throws ClassNotFoundException, Exception
    {
        if ((src == null) || (dest == null))
            throw new IllegalArgumentException("Neither the src object nor the dest object can be null.");

        // The loop below is driven by the destination's field list, so source fields with no
        // destination counterpart are ignored.
        Class cls = src.getClass();
        String cName = cls.getName();
        Object[] cInfo = ObjChecker.getClassInfo(cName);
        Field[] fields = (Field[])cInfo[1];

        Class d_cls = dest.getClass();
        String d_cName = d_cls.getName();
        Object[] d_cInfo = ObjChecker.getClassInfo(d_cName);
        Field[] d_fields = (Field[])d_cInfo[1];

        nextField:
        for (int idx=0; idx < d_fields.length; idx++)
        {
            Field d_f = d_fields[idx];
            Class d_fcls = d_f.getType();
            String d_fn = d_f.getName();

            try {
                // skipFields names are matched against destination field names. They apply at
                // every nesting level, because the same array is passed into each recursive call,
                // and aliases are passed the same way.
                if (skipFields != null)
                    for (int j=0; j < skipFields.length; j++)
                        if (d_fn.equals(skipFields[j])) continue nextField;

                String alias = null;

                if(aliases != null)
                {
                    // aliases is read as dest/src pairs, stepping by two, and only even positions
                    // are compared, so {"total", "sum"} copies src.sum into dest.total; the first
                    // matching pair wins.
                    for (int k=0; k < aliases.length;)
                        if (d_fn.equals(aliases[k]))
                        {
                            alias = aliases[k+1];
                            break;
                        }
                        else k = k + 2;
                }

                Field f;
                if (alias != null)
                    f = ObjChecker.getFieldByName(fields, alias);
                else
                    f = ObjChecker.getFieldByName(fields, d_fn);

                // Without noNull, a destination field with no source counterpart keeps whatever
                // value it already had.
                if (f == null)
                {
                    // the field's name can't be found in src type
                    if (noNull)
                    {
                        initField(dest, d_f, d_fcls);
                    }
                }
                else
                {
                    Class fcls = f.getType();
                    Object f_o;

                    try
                    {
                        f_o = f.get(src);
                    }
                    catch (Exception e)
                    {
                        throw new Exception("Unable to get field \"" + f.getName() + "\" from source object");
                    }

                    // Under noNull a null source value is handled by type: simple types, arrays
                    // and Vectors give the destination field its initField default. Other objects
                    // are replaced by a fresh instance of the source field's declared class, which
                    // is then copied like a real value. Without noNull the destination field is
                    // left as it was.
                    if (f_o == null)
                    {
                        if (noNull)
                        {
                            if (fcls.isPrimitive() ||
                                    (fcls == String.class) ||
                                    (numberClass.isAssignableFrom(fcls)) ||
                                    fcls.isArray() ||
                                    (fcls == Vector.class))
                            {
                                // the src value is null, set the dest field to a default value
                                initField(dest, d_f, d_fcls);
                                continue; // next field
                            }
                            else
                            {
                                // copy from a new default instance of the src field type
                                f_o = fcls.newInstance(); 
                            }
                        }
                        else continue; // next field
                    }

                    // the field is a primitive, a String or a Number
                    if ((fcls.isPrimitive()) || (fcls == String.class) ||
                            (numberClass.isAssignableFrom(fcls)))
                    {
                        // a boolean src field is stored as a byte if the
                        // corresponding dest field is not a boolean

                        if ((fcls == boolean.class) && (d_fcls != boolean.class))
                        {
                            // true becomes (byte)1 and false (byte)0, so the destination field
                            // must accept a Byte, as a byte or Byte field does.
                            Boolean val = (Boolean)f_o;

                            if (val.booleanValue())
                                d_f.set(dest, new Byte((byte)1));
                            else
                                d_f.set(dest, new Byte((byte)0));
                        }
                        else
                        {
                            // Strings and Number wrappers are shared, not copied. For primitives,
                            // Field.get has already boxed the value and Field.set unboxes it, so a
                            // widening such as int to long is accepted but a narrowing fails.
                            d_f.set(dest, f_o);
                        }
                        continue; // next field
                    }
                    else
                    {
                        if ((fcls == Vector.class) && (d_fcls.isArray()))
                            // the nested object is a vector and the corresponding field
                            // in dest structure is an array
                        {
                            Vector sv = (Vector)f_o;
                            int len = sv.size();

                            // An empty Vector has no element to type the array by, so it becomes
                            // an empty array only under noNull and otherwise leaves the field
                            // untouched.
                            if (len == 0)
                            {
                                if (noNull)
                                    initField(dest, d_f, d_fcls);
                            }
                            else
                            {
                                Object tmp = sv.firstElement();
                                // The first element decides the array's element class, so a later
                                // element of a different class causes an ArrayStoreException,
                                // reported as a failure for this field. A Vector of two Strings
                                // becomes a String[2] holding the same two String objects.
                                Class elemClass = tmp.getClass();

                                if ((elemClass == String.class) || (elemClass.isPrimitive())
                                        || (numberClass.isAssignableFrom(elemClass)))
                                {
                                    Object arr = Array.newInstance(elemClass, len);
                                    Object[] copied = (Object[]) arr;

                                    for (int i = 0; i < len; i++) {
                                        copied[i] = sv.elementAt(i);
                                    }
                                    d_f.set(dest, copied);
                                }
                                else
                                {
                                    String srcClass = elemClass.getName();
                                    // Each element is rebuilt as the class with the same last name
                                    // in destPackage: an element of class a.b.Item with
                                    // destPackage "x.y" becomes a new x.y.Item, filled by a
                                    // recursive copyObj.
                                    String destClass = destPackage + "." + StringTool.getLastElement(srcClass, '.');

                                    Class dest_cls = Class.forName(destClass);
                                    Object arr = Array.newInstance(dest_cls, len);
                                    Object[] destArray = (Object[]) arr;

                                    for (int i = 0; i < len; i++)
                                    {
                                        Object x;
                                        try
                                        {
                                            x = dest_cls.newInstance();
                                        }
                                        catch (Exception e)
                                        {
                                            throw new Exception("Unable to create instance of class " + destClass);
                                        }

                                        copyObj(x, sv.elementAt(i), aliases, skipFields, destPackage, noNull);
                                        destArray[i] = x;
                                    }
                                    d_f.set(dest, destArray);
                                }
                            }
                        }
                        else
                        {
                            if ((d_fcls == Vector.class) && (fcls.isArray()))
                                // the nested object is an array and the corresponding
                                // field in dest structure is a Vector
                            {
                                Class elemClass = fcls.getComponentType();
                                if ((elemClass == String.class) || (elemClass.isPrimitive())
                                        || (numberClass.isAssignableFrom(elemClass)))
                                {
                                    // Read through Array so arrays of primitives, e.g. int[],
                                    // convert too; their elements are wrapped.
                                    Vector v = new Vector();
                                    // An int[] {1, 2} becomes a Vector holding Integer 1 and
                                    // Integer 2; String and Number elements are shared, not
                                    // copied.
                                    for (int i = 0; i < Array.getLength(f_o); i++)
                                        v.addElement(Array.get(f_o, i));
                                    d_f.set(dest, v);
                                }
                                else
                                {
                                    // The component type here is an object type, so the cast to
                                    // Object[] holds. Each element becomes a new instance of the
                                    // destPackage class with the same last name, looked up by
                                    // Class.forName once per element and then filled by recursion.
                                    Object[] srcArray = (Object[]) f_o;
                                    int len = srcArray.length;
                                    String srcClass = elemClass.getName();
                                    String destClass = destPackage + "." + StringTool.getLastElement(srcClass, '.');

                                    Object[] destArray = new Object[len];
                                    for (int i = 0; i < len; i++)
                                    {
                                        Object x;
                                        try
                                        {
                                            x = Class.forName(destClass).newInstance();
                                        }
                                        catch (Exception e)
                                        {
                                            throw new Exception("Unable to create instance of class " + destClass);
                                        }

                                        copyObj(x, srcArray[i], aliases, skipFields, destPackage, noNull);
                                        destArray[i] = x;
                                    }
                                    Vector v = newVector(destArray);
                                    d_f.set(dest, v);
                                }
                            }
                            else if ((fcls.isArray()) && (d_fcls == fcls))
                            {
                                // an array of the same type is assigned as it is
                                d_f.set(dest, f_o);
                            }
                            else // any other nested object
                            {
                                // A destination field declared as Object names no class to build,
                                // so the class is taken from the source field's declared type,
                                // mapped into destPackage as for array elements.
                                if (d_fcls == Object.class)
                                {
                                    String srcClass = fcls.getName();
                                    String destClass = destPackage + "." + StringTool.getLastElement(srcClass, '.');
                                    try
                                    {
                                        d_fcls = Class.forName(destClass);
                                    }
                                    catch (Exception e)
                                    {
                                        throw new Exception("Unknown class " + destClass);
                                    }
                                }
                                // The recursion keeps no record of objects already visited, so the
                                // source graph must have no cycles, or the calls go on until the
                                // stack is exhausted.
                                Object d_f_o;
                                try
                                {
                                    d_f_o = d_fcls.newInstance();
                                }
                                catch (Exception e)
                                {
                                    throw new Exception("Unable to create instance of class " + d_fcls.getName());
                                }

                                // copy the nested object recursively
                                copyObj(d_f_o, f_o, aliases, skipFields, destPackage, noNull);
                                d_f.set(dest, d_f_o);
                            }
                        }
                    }

                }
            } catch (Exception e) {
                // Any failure inside the loop, including the more specific messages thrown above,
                // is replaced here by one message naming the destination field and class. Fields
                // set before the failure keep their new values.
                throw new Exception("Unable to set field \"" + d_fn + "\" in destionation object " + d_cName);
            }
        }
    }

    /**
     * Create a Vector of given array of objects
    */
    public static final Vector newVector(Object[] objects)
    {
        Vector v;

        // A null array gives null rather than an empty Vector; elements are added by reference in
        // array order.
        if (objects == null)
            return null;
        else
            v = new Vector();

        for (int i=0; i < objects.length; i++)
            v.addElement(objects[i]);

        return v;
    }

    /**
     * Create a Vector of given string
    */
    public static final Vector newVectorOfString(String str, String separator)
    {
        Vector v;
        String token;

        // A null or empty string gives null. Otherwise each token that Strtok.strtok returns for
        // the separator is added, until it returns null.
        if ((str == null) || (str.length() == 0))
            return null;
        else
            v = new Vector();

        Strtok e = new Strtok(str);

        while ((token = e.strtok(separator)) != null)
            v.addElement(token);

        return v;
    }

    /**
     * Create a Hashtable of given array of objects
     */
    public static final Hashtable newHashtable(Object[] objects)
    {
        Hashtable h;

        if (objects == null)
            return null;
        else
            h = new Hashtable();

        // Entries are read as key/value pairs, so {"a", 1, "b", 2} maps a to 1 and b to 2. A
        // repeated key keeps its last value, a null key or value throws NullPointerException as
        // Hashtable requires, and an odd length throws ArrayIndexOutOfBoundsException at the last
        // key.
        for (int i=0; i < objects.length; i=i+2)
            h.put(objects[i], objects[i+1]);

        return h;
    }
}
