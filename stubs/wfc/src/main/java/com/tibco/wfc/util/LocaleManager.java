/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.util;

import java.util.Locale;

/** The locale of the request this thread serves (the default locale when none is set). */
public class LocaleManager
{
    private static final ThreadLocal s_locale = new InheritableThreadLocal();

    public static Locale getCurrentLocale()
    {
        Locale l = (Locale)s_locale.get();
        return l != null ? l : Locale.getDefault();
    }

    public static void setCurrentLocale(Locale locale)
    {
        s_locale.set(locale);
    }
}
