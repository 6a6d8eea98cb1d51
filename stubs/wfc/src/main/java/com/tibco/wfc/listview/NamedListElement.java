/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.listview;

/** A list element shown by its name and carrying the object it stands for. */
public class NamedListElement
{
    private final String m_name;
    private final Object m_userObject;
    private final Object m_data;

    public NamedListElement(String name, Object userObject)
    {
        this(name, userObject, null);
    }

    public NamedListElement(String name, Object userObject, Object data)
    {
        m_name = name;
        m_userObject = userObject;
        m_data = data;
    }

    public Object getUserObject()
    {
        return m_userObject;
    }

    public String toString()
    {
        return m_name;
    }
}
