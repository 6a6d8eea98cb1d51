/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.treeview.synchronizedmodel;

/** One side of a master node, as one of the two synchronized trees shows it. */
public class SynchronizedTreeNode
{
    private final SynchronizedMasterTreeNode m_master;
    private final boolean m_first;

    SynchronizedTreeNode(SynchronizedMasterTreeNode master, boolean first)
    {
        m_master = master;
        m_first = first;
    }

    public SynchronizedMasterTreeNode getMasterTreeNode()
    {
        return m_master;
    }

    public Object getUserObject()
    {
        return m_first ? m_master.getUserObject1() : m_master.getUserObject2();
    }

    public boolean equals(Object o)
    {
        return o instanceof SynchronizedTreeNode && ((SynchronizedTreeNode)o).m_master == m_master
               && ((SynchronizedTreeNode)o).m_first == m_first;
    }

    public int hashCode()
    {
        return System.identityHashCode(m_master);
    }

    public String toString()
    {
        return m_first ? m_master.getName1() : m_master.getName2();
    }
}
