package com.tibco.tibrv;

/**
 * Internal identification of Java API build.
 * <p><font color="red">Use of this interface by client code is disallowed.
 * Undefined behavior will occur if you violate this rule.</font></p>
 */
public class TibrvId
{
    /**
     * Build identification text; the version numbers here feed Tibrv's version getters.
     */
    public static final String	banner =
"\nTIB/Rendezvous Java API" +
"\nCopyright 1999-2015 by TIBCO Software Inc." +
"\nAll rights reserved." +
"\n\nVersion 8.4.4 V2 7/11/2015\n";

    public static final String	version = "8.4.4";
    public static final String	copyright_years = "1999-2015";

    /**
     * These fields must agree with the version string; for example 8, 4 and 4 correspond to
     * "8.4.4".
     */
    public static final int	version_major = 8;
    public static final int	version_minor = 4;
    public static final int	version_update = 4;
    public static final int	build = 2;
}
