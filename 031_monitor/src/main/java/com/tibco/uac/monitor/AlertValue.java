/*
 * Defines a closed set of six alert levels, each wrapping an Integer rank from 0 for UNKNOWN to 5
 * for DEAD. Ordering and equality both go by that rank, so levels sort by severity, and toString
 * prints just the number.
 */
package com.tibco.uac.monitor;

/** Class to encapsulate Alert LOW, MEDIUM, HIGH values */
public class AlertValue implements Comparable {
    public static final AlertValue UNKNOWN = new AlertValue(new Integer(0));
    public static final AlertValue OK      = new AlertValue(new Integer(1));
    public static final AlertValue LOW     = new AlertValue(new Integer(2));
    public static final AlertValue MEDIUM  = new AlertValue(new Integer(3));
    public static final AlertValue HIGH    = new AlertValue(new Integer(4));
    public static final AlertValue DEAD    = new AlertValue(new Integer(5));

    private AlertValue(Integer value) {
        m_value = value;
    }

    public String toString() {
        return m_value.toString();
    }

    /**
     * A null argument ranks below every level, and any argument that is not an AlertValue throws
     * ClassCastException.
     */
    public int compareTo(Object obj) {
        if (obj == null)
            return 1;

        return m_value.compareTo(((AlertValue)obj).m_value);
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        if (!(obj instanceof AlertValue))
            return false;

        return m_value.equals(((AlertValue)obj).m_value);
    }

    private Integer m_value;
}
