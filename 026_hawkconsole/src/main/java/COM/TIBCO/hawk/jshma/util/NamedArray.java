package COM.TIBCO.hawk.jshma.util;

/**
 * Values paired with names, such as the arguments of a microagent method.
 */
public class NamedArray
{
    private String[] mNames;
    private Object[] mValues;

    public NamedArray()
    {
        this(new String[0], new Object[0]);
    }

    public NamedArray(String[] names, Object[] values)
    {
        // The arrays are held as given. Both other methods read mValues at each index of mNames,
        // so values must be at least as long as names.
        mNames = names;
        mValues = values;
    }

    /**
     * Returns the values in the order of the given names; a name that is not held gives null.
     */
    public Object[] extractOrderedArray(String[] names)
    {
        Object[] result = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            for (int j = 0; j < mNames.length; j++) {
                // The first match wins. For example, names {"a","b"} over held {b=1} give {null,
                // 1}.
                if (mNames[j].equals(names[i])) {
                    result[i] = mValues[j];
                    break;
                }
            }
        }
        return result;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("{");
        for (int i = 0; i < mNames.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(mNames[i]).append('=').append(mValues[i]);
        }
        return sb.append('}').toString();
    }
}
