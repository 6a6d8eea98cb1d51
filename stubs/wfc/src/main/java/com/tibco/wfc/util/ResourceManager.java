/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.util;

import java.util.ResourceBundle;

/** The message bundles and web resources of plug-ins. */
public class ResourceManager
{
    /** The bundle in the current locale, looked up with the caller's class loader. */
    public static ResourceBundle getResourceBundle(Object caller, String baseName)
    {
        ClassLoader loader = caller.getClass().getClassLoader();
        return ResourceBundle.getBundle(baseName, LocaleManager.getCurrentLocale(),
                                        loader != null ? loader : ClassLoader.getSystemClassLoader());
    }

    /**
     * The path the plug-in's web resources are served under; plug-ins on the server's own
     * class path are served from its root ("").
     */
    public static String getPlugInPath(ClassLoader loader)
    {
        return System.getProperty("administrator.plugin.path", "");
    }
}
