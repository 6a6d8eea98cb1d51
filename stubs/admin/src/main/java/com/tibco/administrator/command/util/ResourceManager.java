/* Stand-in for the administration server's command-line tools: only the members this project calls. */
package com.tibco.administrator.command.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The message bundle of a command-line tool.
 */
public class ResourceManager
{
    private static ResourceBundle s_bundle;

    public static void setResourceBundle(String name, Locale locale)
    {
        s_bundle = ResourceBundle.getBundle(name, locale != null ? locale : Locale.getDefault());
    }

    /**
     * The message of the key; a key the bundle lacks is returned as it is.
     */
    public static String getMessage(String key)
    {
        try
        {
            return s_bundle.getString(key);
        }
        catch (MissingResourceException e)
        {
            return key;
        }
    }

    /**
     * The message with {0}, {1}, ... replaced by the arguments.
     */
    public static String getMessage(String key, String[] args)
    {
        return MessageFormat.format(getMessage(key), (Object[])args);
    }
}
