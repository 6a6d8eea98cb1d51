/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.treeview.synchronizedmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree of node pairs shown as two trees side by side, row for row: model 1 shows the first
 * object of each pair and model 2 the second.
 */
public abstract class SynchronizedMasterTreeModel
{
    private final SynchronizedMasterTreeNode m_root = new SynchronizedMasterTreeNode("", null, "", null);
    private final SynchronizedModel m_model1 = new SynchronizedModel(true);
    private final SynchronizedModel m_model2 = new SynchronizedModel(false);

    public abstract SynchronizedMasterTreeNode[] getChildren(SynchronizedMasterTreeNode parent);

    public SynchronizedMasterTreeNode getRoot()
    {
        return m_root;
    }

    public SynchronizedModel getSynchronizedModel1()
    {
        return m_model1;
    }

    public SynchronizedModel getSynchronizedModel2()
    {
        return m_model2;
    }

    /** One of the two trees. */
    public class SynchronizedModel
    {
        private final boolean m_first;
        private final SynchronizedTreeNode m_rootNode;

        SynchronizedModel(boolean first)
        {
            m_first = first;
            m_rootNode = new SynchronizedTreeNode(m_root, first);
        }

        public Object getRoot()
        {
            return m_rootNode;
        }

        public List getChildren(Object parent)
        {
            SynchronizedMasterTreeNode[] children = SynchronizedMasterTreeModel.this.getChildren(((SynchronizedTreeNode)parent).getMasterTreeNode());
            List nodes = new ArrayList();
            for (int i = 0; children != null && i < children.length; i++)
                nodes.add(new SynchronizedTreeNode(children[i], m_first));
            return nodes;
        }
    }
}
