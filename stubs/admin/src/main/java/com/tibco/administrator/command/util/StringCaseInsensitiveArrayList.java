/* Stand-in for the administration server's command-line tools: only the members this project calls. */
package com.tibco.administrator.command.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A list of strings whose contains ignores case.
 */
public class StringCaseInsensitiveArrayList extends ArrayList
{
    public StringCaseInsensitiveArrayList(Collection c)
    {
        super(c);
    }

    public boolean contains(Object o)
    {
        if (!(o instanceof String))
            return super.contains(o);
        for (Iterator i = iterator(); i.hasNext();)
        {
            Object s = i.next();
            if (s instanceof String && ((String)s).equalsIgnoreCase((String)o))
                return true;
        }
        return false;
    }
}
