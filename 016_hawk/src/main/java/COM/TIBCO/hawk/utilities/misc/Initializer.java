package COM.TIBCO.hawk.utilities.misc;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

/**
Class with methods used to initialize values of data objects.
@see ObjChecker
 */
public final class Initializer
{
    static Class numberClass = java.lang.Number.class;

    /**
    This method initializes field values of the input object. The input object
    is initialized to contain user-provided values. A name/value pair
    array is provided. Field names must be interpretable by the
    ObjChecker.getfieldByName() method. However, fields, super or sub, that are
    not included in the name/value pair array are not initialized.
    @param    obj    the object to be initilaized.
    @param    nameValPairs    the input name/value pairs of fields to be initialized.
    @see ObjChecker#getFieldByName
    @exception    IllegalArgumentException    thrown when initialization fails.
     */
    final public static void initObj(Object obj, Object[] nameValPairs)
    {
        Class cls;
        Field field;
        String cName;
        Object[] cInfo;
        Field fields[];
        int cnt = 0;

        if (nameValPairs != null) {
            cnt = nameValPairs.length;
            // An odd length means a name has no value; rejecting it up front keeps
            // nameValPairs[idx + 1] in bounds below.
            if (cnt % 2 != 0) {
                throw new IllegalArgumentException(
                          "Failed to initialize object " +
                          "because field names and values are not in pairs.");
            }
        }

        cls = obj.getClass();
        cName = cls.getName();

        // This returns null for a class that cannot be loaded, so the cast on the next line would
        // then fail with a NullPointerException rather than an IllegalArgumentException.
        cInfo = ObjChecker.getClassInfo(cName);
        fields = (Field[])cInfo[1]; // entire list of fields in sub & super

        if (cnt > 0) {
            for (int idx = 0; idx < cnt;) {
                // Only names present in the cached field list resolve: statics, private superclass
                // fields and package-private fields of a superclass in another package are absent
                // and are reported as not found.
                if ((field = ObjChecker.getFieldByName(fields, (String)nameValPairs[idx])) == null)
                    throw new IllegalArgumentException(
                              "Failed to initialize object " +
                              "because field with name " + nameValPairs[idx] +
                              " not found.");
                try {
                    // Field.set unwraps a wrapper for a primitive field and throws
                    // IllegalArgumentException on a type mismatch, which passes through uncaught;
                    // fields assigned before the failure keep their new values.
                    field.set(obj, nameValPairs[idx + 1]);
                    // The step sits after set so that idx still names the failing field when the
                    // message is built.
                    idx += 2;
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException(
                              "Failed to initialize object " +
                              "because illegal access on field " + nameValPairs[idx] + ".");
                }
            }
        }
    }

    /**
    This method initializes field values of the input object. The input object
    is initialized to contain user-provided values. A name/value pair
    array is provided. Field names must be interpretable by the
    ObjChecker.getfieldByName() method. However, fields, super or sub, that are
    not included in the name/value pair array are initialized to the default
    value. Byte fields are only initialized when the primitive default value
    fits into a byte.
    @param    obj        the object to be initilaized.
    @param    nameValPairs    the input name/value pairs of fields to be initialized.
    @param primInitValue the value for initializing byte, int, float and double fields.
    @param strInitValue the value for initializing String fields.
    @see ObjChecker#getFieldByName
    @exception    IllegalArgumentException    thrown when initialization fails.
     */
    final public static void initObjWithDefault(Object obj,
                                                Object[] nameValPairs,
                                                int primInitValue,
                                                String strInitValue)
    {
        Class cls;
        Class fieldCls;
        Field field;
        String cName;
        Object[] cInfo;
        Field fields[];
        int cnt = 0;

        if (nameValPairs != null) {
            cnt = nameValPairs.length;
            if (cnt % 2 != 0) {
                throw new IllegalArgumentException(
                          "Failed to initialize object " +
                          "because field names and values are not in pairs.");
            }
        }

        cls = obj.getClass();
        cName = cls.getName();

        cInfo = ObjChecker.getClassInfo(cName);
        fields = (Field[])cInfo[1]; // entire list of fields in sub & super

        // initialize primitive and String fields
        for (int idx = 0; idx < fields.length; idx++) {
            fieldCls = fields[idx].getType();
            // Only byte, int, float and double get the default; boolean, char, short and long keep
            // their current values.
            if (fieldCls.isPrimitive()) {
                try {
                    if (fieldCls == byte.class) {
                        // A value outside the byte range leaves byte fields alone instead of
                        // truncating, for example 300 would otherwise become 44.
                        if ((primInitValue >= -128) && (primInitValue <= 127)) {
                            fields[idx].set(obj, new Byte((byte)primInitValue));
                        }
                    } else if (fieldCls == int.class) {
                        fields[idx].set(obj, new Integer(primInitValue));
                    } else if (fieldCls == float.class) {
                        // Float has a 24-bit mantissa, so int values above 16777216 in magnitude
                        // may be rounded.
                        fields[idx].set(obj, new Float(primInitValue));
                    } else if (fieldCls == double.class) {
                        fields[idx].set(obj, new Double(primInitValue));
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException(
                              "Failed to initialize primitive fields " +
                              "because of illegal access.");
                }
            }
            // strInitValue may be null, which clears every String field.
            if (fieldCls == String.class) {
                try {
                    fields[idx].set(obj, strInitValue);
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException(
                              "Failed to initialize String fields " +
                              "because of illegal access.");
                }
            }
        }

        if (cnt > 0) {
            for (int idx = 0; idx < cnt;) {
                if ((field = ObjChecker.getFieldByName(fields, (String)nameValPairs[idx])) == null)
                    throw new IllegalArgumentException(
                              "Failed to initialize object " +
                              "because field with name " +
                              nameValPairs[idx] + " not found.");
                try {
                    field.set(obj, nameValPairs[idx + 1]);
                    idx += 2;
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException(
                              "Failed to initialize object " +
                              "because illegal access on field " +
                              nameValPairs[idx] + ".");
                }
            }
        }
    }

    /**
     * Fills a destination field that has no usable source value with an empty value instead of
     * null; primitive and Number fields keep whatever they held.
     */
    final private static void initField(Object dest,
                                        Field destField,
                                        Class destFieldCls)
    throws Exception
    {
        Object instance;
        Class elemClass;

        if ((destFieldCls.isPrimitive()) || (numberClass.isAssignableFrom(destFieldCls)) ) {
            // primitive and Number fields are left unchanged
        } else if (destFieldCls.isArray()) {
            elemClass = destFieldCls.getComponentType();
            // A zero-length array of the component type, so readers can iterate without a null
            // check.
            instance = java.lang.reflect.Array.newInstance(elemClass, 0);
            destField.set(dest, instance);
        } else if (destFieldCls == Vector.class) {
            instance = new Vector();
            destField.set(dest, instance);
        } else if (destFieldCls == String.class) {
            destField.set(dest, new String(""));
        } else {
            // Needs an accessible no-argument constructor; the new object gets 0 and "" defaults
            // for its own fields.
            instance = destFieldCls.newInstance();
            initObjWithDefault(instance, null, 0, "");
            destField.set(dest, instance);
        }
        return;
    }

    /**
    This method copies the values of the source object to the destination object
    as specified by the "aliases" parameters. "destPackage" specifies the
    destination package.
    @param    dest the destination object to receive the values.
    @param    src  the source object whose values will be put into the destination object.
    @param    aliases the aliases for the destination fields, in the form {destName1, srcName1, destName2, srcName2, ...}. Destination fields without an alias are copied from the source field with the same name.
    @param    skipFields Specifies destination fields that should not be copied.
    @param    destPackage Specifies the package name used to prefix the simple class name of nested source objects when creating the destination objects.
    @param    noNull If true, null source values and missing source fields are replaced by initialized values; otherwise they are skipped.
    @exception  Exception thrown when instantiation or assignment failed.
     */
    final public static void copyObj(Object dest, Object src,
                                     String[] aliases, String[] skipFields,
                                     String destPackage, boolean noNull)
    throws ClassNotFoundException, Exception
    {
        Class cls;
        Class destCls;
        Class srcField_clazz;
        Class destField_clazz;
        String cName;
        Object[] cInfo;
        Field srcFields[];
        Field destFields[];
        Field destField;
        Field srcField;
        int len;
        String srcName;
        Object fieldObj;
        Object destFieldObj;
        Vector v;
        Vector srcVec;
        Object[] copyArr;
        Object[] srcArray;
        Object[] destArray;
        String destClass;
        String destCName;
        String destFieldName;
        String alias;
        Object[] destCInfo;

        // Both objects are needed up front because their classes drive every lookup below.
        if ((src == null) || (dest == null))
            throw new IllegalArgumentException(
                      "Neither the src object nor the dest object can be null.");

        cls = src.getClass();
        cName = cls.getName();
        cInfo = ObjChecker.getClassInfo(cName);
        srcFields = (Field[])cInfo[1];

        destCls = dest.getClass();
        destCName = destCls.getName();
        destCInfo = ObjChecker.getClassInfo(destCName);
        destFields = (Field[])destCInfo[1];

        // The loop walks the destination fields, so source fields with no destination counterpart
        // are ignored.
        for (int idx = 0; idx < destFields.length; idx++) {
            destField = destFields[idx];
            destField_clazz = destField.getType();
            destFieldName = destField.getName();

            // Any failure for a field, including those thrown by nested copies, is rethrown with
            // only the field name and the destination class; the cause is dropped.
            try {

                // Skip names are matched against destination names only, and the same list is
                // passed into every nested copy.
                if (skipFields != null) {
                    boolean skip = false;
                    for (int j = 0; j < skipFields.length; j++) {
                        if (destFieldName.equals(skipFields[j])) {
                            skip = true;
                            break;
                        }
                    }
                    if (skip) {
                        continue;
                    }
                }

                // look for alias for this field
                alias = null;
                if (aliases != null) {
                    // Pairs are read as {destName, srcName}; an odd-length array whose last name
                    // matches would index past the end.
                    for (int k = 0; k < aliases.length; k = k + 2) {
                        if (destFieldName.equals(aliases[k])) {
                            alias = aliases[k + 1];
                            break;
                        }
                    }
                }

                if (alias != null) {
                    srcField = ObjChecker.getFieldByName(srcFields, alias);
                } else {
                    srcField = ObjChecker.getFieldByName(srcFields, destFieldName);
                }

                if (srcField == null) {
                    if (noNull) {
                        // A destination field with no source counterpart keeps its current value
                        // unless noNull asks for an empty one.
                        initField(dest, destField, destField_clazz);
                    }
                    continue;
                }
                srcField_clazz = srcField.getType();

                try {
                    fieldObj = srcField.get(src);
                } catch (Exception e) {
                    throw new Exception("Unable to get field \"" + srcField.getName() + "\" from source object");
                }
                if (fieldObj == null) {
                    if (!noNull) {
                        // null values are skipped
                        continue;
                    } else {
                        if (srcField_clazz.isPrimitive()) {
                            initField(dest, destField, destField_clazz);
                            continue;
                        } else if (
                            (srcField_clazz == String.class) ||
                            (numberClass.isAssignableFrom(srcField_clazz)) ||
                            (srcField_clazz.isArray()) ||
                            (srcField_clazz == Vector.class)
                        ) {
                            initField(dest, destField, destField_clazz);
                            continue;
                        } else {
                            // A null nested object is replaced by a new empty source instance so
                            // the recursive copy below still produces a destination object.
                            fieldObj = srcField_clazz.newInstance();
                        }
                    }

                }

                if ( (srcField_clazz.isPrimitive()) ||
                        (numberClass.isAssignableFrom(srcField_clazz)) ||
                        (srcField_clazz == String.class)) {
                    // A boolean copied into a non-boolean field becomes byte 1 or 0; the
                    // destination must accept a Byte, else the set fails.
                    if ( (srcField_clazz == boolean.class) &&
                            (destField_clazz != boolean.class)) {
                        Boolean val = (Boolean)fieldObj;
                        if (val.booleanValue()) {
                            destField.set(dest, new Byte( (byte) 1));
                        } else {
                            destField.set(dest, new Byte( (byte) 0));
                        }
                    } else {
                        // Other simple values are assigned as they are, so the destination type
                        // must accept the source value.
                        destField.set(dest, fieldObj);
                    }
                } else if ( (srcField_clazz == Vector.class) && (destField_clazz.isArray())) {
                    // a vector is mapped to an array
                    srcVec = (Vector) fieldObj;
                    len = srcVec.size();
                    if (len != 0) {
                        Object obj = srcVec.firstElement();
                        // The first element's class decides the array type for all elements; mixed
                        // contents cause an ArrayStoreException.
                        Class clazz = obj.getClass();
                        if ( (clazz == String.class) || (clazz.isPrimitive()) || (numberClass.isAssignableFrom(clazz))) {
                            // For non-empty vectors getClass never yields a primitive class, so
                            // this array is always of a reference type such as String or Integer.
                            copyArr = (Object[]) java.lang.reflect.Array.newInstance(clazz, len);
                            for (int i = 0; i < len; i++) {
                                copyArr[i] = srcVec.elementAt(i);
                            }
                            destField.set(dest, copyArr);
                            continue;
                        } else {
                            srcName = clazz.getName();
                            // The element class is found by swapping its package for destPackage,
                            // for example a.b.Item with destPackage "x.y" gives x.y.Item.
                            destClass = destPackage + "." +
                                        StringTool.getLastElement(srcName, '.');
                            destField_clazz = Class.forName(destClass);

                            Object obj3 = java.lang.reflect.Array.newInstance(destField_clazz, len);
                            destArray = (Object[])obj3;

                            for (int i = 0; i < len; i++) {
                                try {
                                    destFieldObj = destField_clazz.newInstance();
                                } catch (Exception e) {
                                    throw new Exception("Unable to create instance of class " +
                                                        destClass);
                                }

                                // Each element is copied recursively with the same aliases and
                                // skip list.
                                copyObj(destFieldObj, srcVec.elementAt(i), aliases, skipFields, destPackage, noNull);
                                destArray[i] = destFieldObj;
                            }
                            destField.set(dest, (Object)destArray);
                            continue;
                        }
                    } else {
                        if (noNull) {
                            // An empty vector leaves the destination array unchanged unless noNull
                            // sets it to a zero-length array.
                            initField(dest, destField, destField_clazz);
                        }
                    }
                } else if ( (destField_clazz == Vector.class) && (srcField_clazz.isArray())) {
                    // an array is mapped to a Vector
                    Class clazz = srcField_clazz.getComponentType();
                    if ( (clazz == String.class) || (clazz.isPrimitive()) || (numberClass.isAssignableFrom(clazz))) {
                        // Simple element types are copied by reference into the new Vector, not
                        // cloned; primitive elements are wrapped.
                        v = new Vector();
                        len = Array.getLength(fieldObj);
                        for (int i = 0; i < len; i++) {
                            v.addElement(Array.get(fieldObj, i));
                        }
                        destField.set(dest, v);
                    } else {
                        srcArray = (Object[]) fieldObj;
                        len = srcArray.length;
                        srcName = clazz.getName();
                        destClass = destPackage + "." + StringTool.getLastElement(srcName, '.');

                        destArray = new Object[len];

                        for (int i = 0; i < len; i++) {
                            try {
                                // The class is resolved again for each element; a class that
                                // cannot be found fails on the first element.
                                destFieldObj = Class.forName(destClass).newInstance();
                            } catch (Exception e) {
                                throw new Exception("Unable to create instance of class " + destClass);
                            }

                            copyObj(destFieldObj, srcArray[i], aliases, skipFields, destPackage, noNull);
                            destArray[i] = destFieldObj;
                        }
                        v = newVector(destArray);
                        destField.set(dest, v);
                    }
                } else if ( (srcField_clazz.isArray()) && (destField_clazz == srcField_clazz)) {
                    // an array of the same type is assigned as it is
                    destField.set(dest, fieldObj);
                } else {
                    // Any other pairing is treated as a nested object; a destination declared as
                    // Object takes its class from destPackage plus the source's simple name.
                    if (destField_clazz == Object.class) {
                        // a target declared as Object is instantiated from the
                        // class with the same simple name in destPackage
                        srcName = srcField_clazz.getName();
                        destClass = destPackage + "." + StringTool.getLastElement(srcName, '.');
                        try {
                            destField_clazz = Class.forName(destClass);
                        } catch (Exception e) {
                            throw new Exception("Unknown class " + destClass);
                        }
                    }

                    try {
                        // The destination type needs an accessible no-argument constructor.
                        destFieldObj = destField_clazz.newInstance();
                    } catch (Exception e) {
                        throw new Exception("Unable to create instance of class " +
                                            destField_clazz.getName());
                    }
                    copyObj(destFieldObj, fieldObj, aliases, skipFields, destPackage, noNull);
                    destField.set(dest, destFieldObj);
                }

            } catch (Exception e) {
                throw new Exception("Unable to set field \"" + destFieldName +
                                    "\" in destionation object " + destCName);
            }
        }

        return;
    }

    /**
     * Creates a new vector from an array of Object.
     *
     * @param	objects the array of Object.
     * @return    the newly created vector.
     */
    final public static Vector newVector(Object[] objects)
    {
        // A null array maps to a null Vector, not an empty one.
        if (objects == null) return null;
        Vector v = new Vector();
        for (int i = 0; i < objects.length; i++)
            v.addElement(objects[i]);
        return v;
    }

    /**
     * Creates a vector of string elements from a string containing elements
     * separated by the specificed separator.
     *
     * @param str the string to be broken into a vector of string elements.
     * @param separator the delimiter separating the elements.
     * @return    the newly created vector containing the string elements.
     */
    final public static Vector newVectorOfString(String str, String separator)
    {
        // Empty input yields null, not an empty Vector.
        if ((str == null) || (str.length() == 0)) return null;
        Vector v = new Vector();

        String tok;
        Strtok s = new Strtok(str);
        // Tokens are collected until strtok returns null.
        while ((tok = s.strtok(separator)) != null) {
            v.addElement(tok);
        }
        return v;
    }

    /**
     * Create a hash table from an array of Object. The array of Object
     * must be in the form {key1, value1, key2, value2, key3, value3, ...}.
     *
     * @param    objects    the array of Object.
     * @return    the newly created hash table.
     */
    final public static Hashtable newHashtable(Object[] objects)
    {
        // Pairs are read in order, so a later duplicate key replaces the earlier value. An
        // odd-length array throws ArrayIndexOutOfBoundsException on the last key, and a null key
        // or value throws NullPointerException from Hashtable.
        if (objects == null) return null;
        Hashtable h = new Hashtable();
        for (int i = 0; i < objects.length; i = i + 2)
            h.put(objects[i], objects[i + 1]);
        return h;
    }
}
