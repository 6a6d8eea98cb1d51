/* Stand-in for the utility library: only the members this project calls. */
package com.tibco.util;

import java.util.StringTokenizer;
import java.util.Vector;

public class StringUtilities
{
    /**
     * The parts of the string between the delimiters, as they are.
     */
    public static Vector vectorFromString(String s, String delimiter)
    {
        Vector v = new Vector();
        if (s != null)
        {
            StringTokenizer st = new StringTokenizer(s, delimiter);
            while (st.hasMoreTokens())
                v.add(st.nextToken());
        }
        return v;
    }
}
