/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.treeview;

/** A tree node shown by its name and carrying the object it stands for. */
public class NamedTreeNode
{
    private final String m_name;
    private final Object m_userObject;

    public NamedTreeNode(String name, Object userObject)
    {
        m_name = name;
        m_userObject = userObject;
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
