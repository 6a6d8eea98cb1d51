/*
 * Opens a frame with a tree of agent containers, hosts and rule-base repositories, from which the
 * user picks targets for the editor that opened it. The constructor copies the display's Agents
 * and Repositories containers into a fresh tree under a hidden root; the editor's class decides
 * which parts to show and whether several rows may be selected. OK gathers host and repository
 * objects from the selection, expanding each selected container to everything under it. It then
 * drops duplicates and passes the result to the editor's clickedOKInSendTo; closing the frame
 * calls the editor's clickedCancelInSendTo. getAllKnownHosts is a separate static helper that
 * lists every host in the display's tree model.
 */
package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.netquery.NetQueryTargetList;
import COM.TIBCO.hawk.display.rbmap.RuleBaseMapWindow;
import COM.TIBCO.hawk.display.rulebase.RuleBaseListWindow;
import COM.TIBCO.hawk.display.schedule.ScheduleListWindow;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.display.ui.TopLevelFrameCloser;
import COM.TIBCO.hawk.util.sort.QuickSorter;
import COM.TIBCO.hawk.util.sort.StringComparator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class SendToTreeWidget implements TopLevelFrameCloser
{
    static final String CNAME = SendToTreeWidget.class.getName();
    protected TopLevelFrame _frame;
    protected JTree _tree;
    /**
     * The window that opened this chooser; its runtime class decides the tree contents, the
     * selection mode and which callback ok and cancel invoke.
     */
    protected Object _parentEditor;

    public SendToTreeWidget(String title, Object rbWindow)
    {
        _parentEditor = rbWindow;

        // create a top level frame
        JPanel panel = new JPanel(true);
        _frame = new TopLevelFrame(title, this);
        _frame.getContentPane().add("Center", panel);
        _frame.setBackground(Color.lightGray);

        // create tree
        // creates a virtual root to hold tree
        DefaultMutableTreeNode inv = new DefaultMutableTreeNode(new HawkNetworkCluster(
                    null, "HawkInvisible", null));

        // A RuleBaseMapWindow sees only repositories, the list and schedule windows see agents
        // plus repositories, and any other editor sees agents only. A null repository node means
        // there are none, and the branch is left out.
        if (_parentEditor instanceof RuleBaseMapWindow) {
            DefaultMutableTreeNode repNode = getRepositoryData();

            if (repNode != null) {
                inv.add(repNode);
            }
        } else {
            DefaultMutableTreeNode tn = getTreeData();
            inv.add(tn);

            if ((_parentEditor instanceof RuleBaseListWindow) || (_parentEditor instanceof ScheduleListWindow)) {
                // Add Rule Base Repositories
                DefaultMutableTreeNode repNode = getRepositoryData();

                if (repNode != null) {
                    inv.add(repNode);
                }
            }

        }

        // make tree model
        _tree = new JTree(inv);
        _tree.setBackground(Color.lightGray);
        _tree.setShowsRootHandles(true);
        _tree.setRootVisible(false);

        DefaultTreeCellRenderer cellRenderer = (DefaultTreeCellRenderer) _tree.getCellRenderer();
        cellRenderer.setBackgroundNonSelectionColor(Color.lightGray);
        // A row height of -1 lets the renderer size each row.
        _tree.setRowHeight(-1);

        // Only these four editors accept several targets. All others, ClusterView included, get
        // single selection, which ok relies on when it reads just the first selection.
        if ((_parentEditor instanceof RuleBaseListWindow) ||
                (_parentEditor instanceof RuleBaseMapWindow) ||
                (_parentEditor instanceof NetQueryTargetList) || (_parentEditor instanceof ScheduleListWindow)) {
            _tree.getSelectionModel()
                 .setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        } else {
            _tree.getSelectionModel()
                 .setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        }

        // With the root hidden, row 0 is the first visible node (the agents copy, or the
        // repositories for a map window), so that level starts expanded.
        _tree.expandRow(0);

        JScrollPane sp = new JScrollPane();
        sp.setPreferredSize(new Dimension(350, 300));
        sp.getViewport().add(_tree);

        panel.setLayout(new BorderLayout());
        panel.add("Center", sp);
        panel.add("South", constructBottomPanel());
        _frame.activate(0, 0, 450, 300); // activate the frame

    }

    // callback to close frame
    public void onClosing()
    {
        cancel();
    }

    /**
     * Returns the last node of each selected path, or null when nothing is selected; ok tests for
     * that null to show its warning.
     */
    protected Vector getSelectedNodes()
    {
        TreePath[] selPath = _tree.getSelectionPaths();

        if (selPath != null) {
            Vector selectedNodes = new Vector(selPath.length);

            for (int i = 0; i < selPath.length; i++) {
                selectedNodes.addElement((DefaultMutableTreeNode) selPath[i].getLastPathComponent());
            }

            return selectedNodes;
        }

        return null;
    }

    /**
     * Builds a copy of the Agents container so hosts can be added without touching the display's
     * own tree. Hosts are hung under each cluster only when the editor is not a HawkHostNode,
     * ContainerComponent or ClusterView, so those editors pick containers only. Both branches
     * return the same node.
     */
    protected DefaultMutableTreeNode getTreeData()
    {
        DefaultMutableTreeNode root = HawkEventManager.locateContainer("Agents");
        DefaultMutableTreeNode top = new DefaultMutableTreeNode(root.getUserObject());

        Enumeration c = root.children();
        while (c.hasMoreElements()) {
            DefaultMutableTreeNode next = (DefaultMutableTreeNode) c.nextElement();
            top.add(createTreeRootedAtNodeX(next));
        }

        // adds the host nodes at the lowest level, unless the parent editor
        // is a host node, a container component or a cluster view.
        if ((!(_parentEditor instanceof HawkHostNode)) &&
                (!(_parentEditor instanceof ContainerComponent)) &&
                (!(_parentEditor instanceof ClusterView))) {
            addHostNodes(top);

            return top;
        } 
        return  top;
    }

    /**
     * Returns a copy of the Repositories container with one RepositoryData leaf per entry of its
     * repository list, each named by its host's repository name. Returns null when the container
     * is absent or the list is empty, and callers then leave the branch out. Leaf order follows
     * the Hashtable's unspecified key order.
     */
    protected DefaultMutableTreeNode getRepositoryData()
    {
        DefaultMutableTreeNode r = HawkEventManager.locateContainer("Repositories");

        if (r == null) {
            return null;
        }

        DefaultMutableTreeNode repo = new DefaultMutableTreeNode(r.getUserObject());
        HawkNetworkCluster hNc = (HawkNetworkCluster) r.getUserObject();

        Hashtable h = hNc.getRepositoryList();

        if (h.size() > 0) {
            Enumeration e = h.keys();

            while (e.hasMoreElements()) {
                AgentIdentifier aid = (AgentIdentifier) e.nextElement();
                HawkHostNode hhn = (HawkHostNode) h.get(aid);
                RepositoryData rd = new RepositoryData(hhn.getRepositoryName(),
                        hhn);
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(rd);
                repo.add(node);
            }

            return repo;
        } else {
            return null;
        }
    }

    // create a DefaultMutableTreeNode tree from another DefaultMutableTreeNode.
    // the leaf nodes (hosts) are added later after this method is executed and
    // depends on the parent editor.
    protected DefaultMutableTreeNode createTreeRootedAtNodeX(
        DefaultMutableTreeNode dmtn)
    {
        // New nodes wrap the same user objects, so the copied structure can be changed freely
        // while the objects themselves stay shared.
        DefaultMutableTreeNode rootOfTree = new DefaultMutableTreeNode(dmtn.getUserObject());

        Enumeration c = dmtn.children();
        while (c.hasMoreElements()) {
            DefaultMutableTreeNode next = (DefaultMutableTreeNode) c.nextElement();

            rootOfTree.add(createTreeRootedAtNodeX(next));
        }

        return rootOfTree;
    }

    /**
     * Walks the copy breadth-first and, for each HawkNetworkCluster node, adds one leaf per entry
     * of its host list. Host leaves hold a HawkHostNode rather than a cluster, so they get no
     * hosts of their own.
     */
    protected void addHostNodes(DefaultMutableTreeNode tn)
    {
        // Need to iterate over all containers to add the hosts as leaf nodes.
        Enumeration bfe = tn.breadthFirstEnumeration();

        while (bfe.hasMoreElements()) {
            DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) bfe.nextElement();

            Object nodeObject = dmtn.getUserObject();

            if (nodeObject instanceof HawkNetworkCluster) {
                HawkNetworkCluster hNc = (HawkNetworkCluster) nodeObject;
                Hashtable hostList = hNc.getHostsList();

                if (hostList.size() > 0) {
                    Enumeration h = hostList.keys();

                    while (h.hasMoreElements()) {
                        AgentIdentifier ag = (AgentIdentifier) h.nextElement();

                        HawkHostNode hhn = (HawkHostNode) hostList.get(ag);
                        DefaultMutableTreeNode node = new DefaultMutableTreeNode(hhn);

                        dmtn.add(node);
                    }
                }
            }
        }
    }

    public JPanel constructBottomPanel()
    {
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
        bottomPanel.setBorder(DisplayDefines.lightLoweredBorder);
        bottomPanel.setBackground(Color.lightGray);

        // Create ok button.
        JButton okButton = new JButton("OK");
        okButton.setPreferredSize(DisplayDefines.BUTTONSIZE_75);
        okButton.setMargin(new Insets(5, 5, 5, 5));
        okButton.setBackground(Color.lightGray);
        okButton.setBorder(DisplayDefines.raisedBorder);

        // OK runs ok and then closes the frame; Cancel only closes it.
        ActionListener okListener = new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    ok();
                    _frame.close();
                }
            };

        okButton.addActionListener(okListener);

        // Create cancel button.
        JButton cancelButton = new JButton("Cancel");
        cancelButton.setPreferredSize(DisplayDefines.BUTTONSIZE_75);
        cancelButton.setMargin(new Insets(5, 5, 5, 5));
        cancelButton.setBackground(Color.lightGray);
        cancelButton.setBorder(DisplayDefines.raisedBorder);

        ActionListener cancelListener = new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    _frame.close();
                }
            };

        cancelButton.addActionListener(cancelListener);

        // add the buttons to bottom panel

        bottomPanel.add(okButton);
        bottomPanel.add(cancelButton);

        return bottomPanel;
    }

    /**
     * Collects targets from the selection: a host or a repository is taken as itself, and a
     * container is taken as every host and RepositoryData anywhere below it, found breadth-first.
     * containerName joins the selected containers' names; for example, containers East then West
     * give East, West, and it stays null if no container was chosen. The same host can arrive
     * twice, once directly and once through its container, and purgeDuplicates removes it before
     * the editor gets the list.
     */
    public void ok()
    {
        Vector selections = getSelectedNodes();
        Vector rtnVec = new Vector();
        String containerName = null;

        if (selections != null) {
            for (int k = 0; k < selections.size(); k++) {
                DefaultMutableTreeNode tn = (DefaultMutableTreeNode) selections.elementAt(k);
                Object obj = tn.getUserObject();

                // tree will return -
                // 1. host (if single host is selected),
                // 2. host list (if container is selected)  or
                // 3. repository
                if (obj instanceof HawkHostNode) {
                    rtnVec.addElement(obj);
                } else if (obj instanceof HawkNetworkCluster) {
                    containerName = (containerName == null) ? ("" +
                        obj.toString()) : (containerName + ", " +
                        obj.toString());

                    Enumeration bfe = tn.breadthFirstEnumeration();

                    while (bfe.hasMoreElements()) {
                        DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) bfe.nextElement();
                        Object o = dmtn.getUserObject();

                        if ((o instanceof HawkHostNode) ||
                                (o instanceof RepositoryData)) {
                            rtnVec.addElement(o);
                        }
                    }
                } else if (obj instanceof RepositoryData) {
                    rtnVec.addElement(obj);
                }
            }

            // invoke the methods based upon the parentEditor type
            if (_parentEditor instanceof RuleBaseListWindow) {
                ((RuleBaseListWindow) _parentEditor).clickedOKInSendTo(purgeDuplicates(
                        rtnVec), containerName);
            } else if (_parentEditor instanceof ScheduleListWindow) {
                ((ScheduleListWindow) _parentEditor).clickedOKInSendTo(purgeDuplicates(
                        rtnVec), containerName);
            } else if (_parentEditor instanceof NetQueryTargetList) {
                // For a query target list, the collected objects are sorted with a
                // StringComparator before duplicates are purged.
                QuickSorter qs = new QuickSorter(new StringComparator(0));
                Vector sortedVec = new Vector(rtnVec.size());
                sortedVec = qs.sort(rtnVec);

                ((NetQueryTargetList) _parentEditor).clickedOKInSendTo(purgeDuplicates(
                        sortedVec));
            } else if (_parentEditor instanceof ClusterView) {
                // only one selection is allowed in this case
                DefaultMutableTreeNode dtn = (DefaultMutableTreeNode) selections.elementAt(0);

                ((ClusterView) _parentEditor).clickedOKInSendTo(dtn);
            } else if (_parentEditor instanceof RuleBaseMapWindow) {
                ((RuleBaseMapWindow) _parentEditor).clickedOKInSendTo(purgeDuplicates(
                        rtnVec), containerName);
            }
        } else {
            // Reached only when getSelectedNodes returned null; the OK listener still closes the
            // frame afterwards.
            _frame.showWarningDialog("Select an item from the tree !");
        }
    }

    /**
     * Editors without a cancel callback here, such as ClusterView, get no notice of the close.
     */
    public void cancel()
    {
        if (_parentEditor instanceof RuleBaseListWindow) {
            ((RuleBaseListWindow) _parentEditor).clickedCancelInSendTo();
        } else if (_parentEditor instanceof ScheduleListWindow) {
            ((ScheduleListWindow) _parentEditor).clickedCancelInSendTo();
        } else if (_parentEditor instanceof NetQueryTargetList) {
            ((NetQueryTargetList) _parentEditor).clickedCancelInSendTo();
        } else if (_parentEditor instanceof RuleBaseMapWindow) {
            ((RuleBaseMapWindow) _parentEditor).clickedCancelInSendTo();
        }
    }

    /**
     * Keeps only the last occurrence of each equal element by checking every later element, so the
     * cost grows with the square of the size. Example: [a, b, a] drops the first a and returns [b,
     * a]. A null or one-element vector comes back as the same instance; any other input yields a
     * new vector.
     */
    public Vector purgeDuplicates(Vector inputVec)
    {
        if ((inputVec == null) || (inputVec.size() == 1)) {
            return inputVec;
        } 
            Vector rtnVec = new Vector(inputVec.size());

            for (int i = 0; i < inputVec.size(); i++) {
                boolean matchFound = false;
                Object o = inputVec.elementAt(i);

                for (int j = i + 1; j < inputVec.size(); j++) {
                    Object obj = inputVec.elementAt(j);

                    if (o.equals(obj)) {
                        matchFound = true;
                    }
                }

                if (!matchFound) {
                    rtnVec.addElement(o);
                }
            }

            return rtnVec;
       
    }

    /**
     * Walks the whole display tree model breadth-first and reads each node's user object as a
     * HawkNetworkCluster. It collects every host in every host list and returns them sorted with a
     * StringComparator. An empty result is returned unsorted. The starting Vector has capacity 100
     * and grows by 50.
     */
    public static Vector getAllKnownHosts()
    {
        Vector allHostVector = new Vector(100, 50);

        DefaultTreeModel tm = HawkDisplay.getTreeModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tm.getRoot();

        Enumeration bfe = root.breadthFirstEnumeration();

        while (bfe.hasMoreElements()) {
            DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) bfe.nextElement();
            HawkNetworkCluster hNc = (HawkNetworkCluster) dmtn.getUserObject();

            Hashtable hostList = hNc.getHostsList();

            if (hostList.size() > 0) {
                Enumeration h = hostList.keys();

                while (h.hasMoreElements()) {
                    AgentIdentifier ag = (AgentIdentifier) h.nextElement();

                    HawkHostNode hhn = (HawkHostNode) hostList.get(ag);
                    allHostVector.addElement(hhn);
                }
            }
        }

        if (allHostVector.size() == 0) {
            return allHostVector;
        }

        QuickSorter qs = new QuickSorter(new StringComparator(0));
        Vector sortedVec = new Vector(allHostVector.size());
        sortedVec = qs.sort(allHostVector);

        return sortedVec;
    }

}
