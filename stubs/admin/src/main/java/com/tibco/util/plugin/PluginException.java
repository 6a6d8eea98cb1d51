/* Stand-in for the utility library: only the members this project calls. */
package com.tibco.util.plugin;

/** A plug-in could not be installed, loaded or removed. */
public class PluginException extends Exception
{
    private static final long serialVersionUID = 1L;

    public PluginException(String message)
    {
        super(message);
    }

    public PluginException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
