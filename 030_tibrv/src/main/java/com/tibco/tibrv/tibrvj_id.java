/*
 * Compile-time constants that identify this library release: a printable multi-line banner, plus
 * the same release as a dotted version string and as separate integer parts.
 */
package com.tibco.tibrv;

public class tibrvj_id
{
    public static final String banner =
        "\n" +
        "TIB/Rendezvous Java API\n" +
        "Copyright 1999-2015 by Acme Corp.\n" +
        "All rights reserved.\n" +
        "\n" +
        "Version 8.4.4 V2 7/11/2015\n";

    public static final String  version         = "8.4.4";
    public static final String  copyright_years = "1999-2015";
    /**
     * These integers repeat the dotted version string and the banner text, so a change to one must
     * be mirrored in the others.
     */
    public static final int     version_major   = 8;
    public static final int     version_minor   = 4;
    public static final int     version_update  = 4;
    public static final int     build           = 2;
}
