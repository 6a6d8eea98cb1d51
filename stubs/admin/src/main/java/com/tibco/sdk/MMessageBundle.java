/* Stand-in for the adapter SDK's tracing: only the members this project calls. */
package com.tibco.sdk;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The message texts of trace message ids, by subsystem.
 */
public class MMessageBundle
{
    private static final List s_bundles = new ArrayList();

    public static synchronized void addResourceBundle(String subSystem, ResourceBundle bundle)
    {
        s_bundles.add(bundle);
    }

    /**
     * The text of the id with {0}, {1}, ... replaced; an unknown id gives the id and the values.
     */
    public static synchronized String getMessage(String id, Object[] params)
    {
        for (Iterator i = s_bundles.iterator(); i.hasNext();)
        {
            try
            {
                return id + " " + MessageFormat.format(((ResourceBundle)i.next()).getString(id), params);
            }
            catch (MissingResourceException ignore)
            {
            }
        }
        StringBuffer sb = new StringBuffer(id);
        for (int i = 0; params != null && i < params.length; i++)
            sb.append(' ').append(params[i]);
        return sb.toString();
    }
}
