/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.treeview.synchronizedmodel;

/** A node pairing an object of the first tree with one of the second (or the empty object). */
public class SynchronizedMasterTreeNode
{
    /** Stands for "nothing" on one side of a pair. */
    public static final Object EMPTY_USER_OBJECT = new Object()
    {
        public String toString()
        {
            return "";
        }
    };

    private final String m_name1;
    private final Object m_userObject1;
    private final String m_name2;
    private final Object m_userObject2;

    public SynchronizedMasterTreeNode(Object userObject1, Object userObject2)
    {
        this(String.valueOf(userObject1), userObject1, String.valueOf(userObject2), userObject2);
    }

    public SynchronizedMasterTreeNode(String name1, Object userObject1, String name2, Object userObject2)
    {
        m_name1 = name1;
        m_userObject1 = userObject1;
        m_name2 = name2;
        m_userObject2 = userObject2;
    }

    public Object getUserObject1()
    {
        return m_userObject1;
    }

    public Object getUserObject2()
    {
        return m_userObject2;
    }

    public String getName1()
    {
        return m_name1;
    }

    public String getName2()
    {
        return m_name2;
    }
}
