/* Stand-in for the administration server's tabular data library: only the members this project calls. */
package com.tibco.uac.util.tabulardata;

public class Operator
{
    private final String m_name;

    public Operator(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    public String toString()
    {
        return m_name;
    }
}
