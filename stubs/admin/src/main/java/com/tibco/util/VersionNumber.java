/* Stand-in for the utility library: only the members this project calls. */
package com.tibco.util;

import java.util.StringTokenizer;

/**
 * Version strings as comparable numbers: "5.3.0" orders below "5.10".
 */
public class VersionNumber
{
    /**
     * Up to four dot-separated parts, 16 bits each; a null or empty version is 0 and a part
     * that is not a number counts as 0.
     */
    public static long getVersionNumber(String version)
    {
        long number = 0;
        int parts = 0;
        if (version != null)
        {
            StringTokenizer st = new StringTokenizer(version.trim(), ".");
            while (st.hasMoreTokens() && parts < 4)
            {
                long part;
                try
                {
                    part = Long.parseLong(st.nextToken().trim());
                }
                catch (NumberFormatException e)
                {
                    part = 0;
                }
                number = (number << 16) | (part & 0xffff);
                parts++;
            }
        }
        for (; parts < 4; parts++)
            number <<= 16;
        return number;
    }

    /**
     * The version string of a number made by getVersionNumber(String), trailing zero parts
     * dropped after the second: 5.3.0.0 gives "5.3".
     */
    public static String getVersionNumber(long number)
    {
        long[] parts = new long[4];
        for (int i = 3; i >= 0; i--, number >>>= 16)
            parts[i] = number & 0xffff;
        int n = 4;
        while (n > 2 && parts[n - 1] == 0)
            n--;
        StringBuffer version = new StringBuffer();
        for (int i = 0; i < n; i++)
            version.append(i > 0 ? "." : "").append(parts[i]);
        return version.toString();
    }
}
