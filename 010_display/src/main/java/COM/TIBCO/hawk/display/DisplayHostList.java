/*
 * Shows the hosts that carry a given rulebase in a small window with a Done button. The
 * constructor first walks every node under the "Agents" container and inserts each matching host
 * node into _hostList in sorted order. Only then does it build the JList over that filled vector
 * and open the frame. constructHostList must therefore run before constructPanels.
 */
package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.util.sort.BinarySearcher;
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
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultMutableTreeNode;

public class DisplayHostList {

    static final String CNAME = DisplayHostList.class.getName();

    /**
     * Sorted list of matching HawkHostNode objects. It is also the JList's backing data.
     */
    private Vector _hostList = new Vector();
    private TopLevelFrame _frame;

    public DisplayHostList(RuleBaseID rId) {
        constructHostList(rId);

        _frame = new TopLevelFrame("Agent List for Rulebase - " +
                                          rId.getDisplayName());

        _frame.getContentPane().add(constructPanels());
        _frame.activate(0, 0, 250, 250);
    }

    public JPanel constructPanels() {
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());

        p.setPreferredSize(new Dimension(175, 75));
        p.setBackground(Color.lightGray);

        JList list = new JList(_hostList);
        list.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new HostNodeRenderer(list));

        JScrollPane sp = new JScrollPane();
        sp.setPreferredSize(new Dimension(175, 75));
        sp.setBackground(Color.white);

        list.setBackground(Color.white);
        sp.getViewport().add(list);
        sp.setBackground(Color.lightGray);
        sp.setBorder(DisplayDefines.lightLoweredBorder);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.setBorder(DisplayDefines.lightLoweredBorder);
        buttonPanel.setPreferredSize(new Dimension(175, 50));
        buttonPanel.setBackground(Color.lightGray);

        // Done button
        JButton doneButton = new JButton("Done");
        doneButton.setPreferredSize(DisplayDefines.BUTTONSIZE_100);
        doneButton.setMargin(new Insets(5, 5, 5, 5));
        doneButton.setBackground(Color.lightGray);
        doneButton.setBorder(DisplayDefines.raisedBorder);

        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Done only closes the frame. The list is not rebuilt or cleared.
                _frame.close();
            }
        };

        doneButton.addActionListener(l);
        buttonPanel.add(doneButton);

        p.add("Center", sp);
        p.add("South", buttonPanel);
        return p;
    }

    public void constructHostList(RuleBaseID id) {

        DefaultMutableTreeNode rootNode = HawkEventManager.locateContainer("Agents");

        // With no "Agents" container the vector stays empty, and the window opens with an empty
        // list.
        if (rootNode == null) {
            return;
        }

        // The breadth-first walk includes the root node itself. Every node's user object is cast
        // to HawkNetworkCluster, so each node in this subtree must hold one.
        Enumeration bfe = rootNode.breadthFirstEnumeration();
        // The searcher orders hosts through StringComparator, giving the insertion index that
        // keeps _hostList sorted.
        BinarySearcher searcher = new BinarySearcher(new StringComparator(0));

        while (bfe.hasMoreElements()) {
            DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) bfe.nextElement();

            HawkNetworkCluster hNc = (HawkNetworkCluster) dmtn.getUserObject();

            Hashtable hList = hNc.getHostsList();

            Enumeration h = hList.keys();

            while (h.hasMoreElements()) {

                AgentIdentifier ag = (AgentIdentifier) h.nextElement();

                HawkHostNode hhn = (HawkHostNode) hList.get(ag);

                if (hhn.containsRuleBase(id)) {

                    // The first match is added directly. Later matches go to the index found by
                    // binary search, so the vector stays ordered after each insert.
                    if (_hostList.size() == 0) {
                        _hostList.addElement(hhn);
                    } else {

                        // keep the list sorted
                        int index = searcher.locateIndex(_hostList, hhn);
                        _hostList.insertElementAt(hhn, index);
                    }
                }
            }
        }
    }
}
