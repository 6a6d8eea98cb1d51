/*
 * Settles competition among Arbitrable nodes that share a name. Each name maps to a Case, and
 * within a Case the nodes at the highest arbitration level hold the win. add registers a node and
 * tells it that it won if it reaches the top level; when it outranks the old top level, those
 * nodes are told they lost. remove unregisters a node and, when a top-level node leaves and the
 * top level falls, tells the new top-level nodes they won. Case methods are synchronized per name,
 * and a Case is dropped once its last node is gone.
 */
package COM.TIBCO.hawk.agent.rbengine;

import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.util.Hashtable;
import java.util.Vector;

class Arbiter {
    public static String CNAME = Arbiter.class.getName();

    /**
     * Maps each getArbitrableName() value to the Case holding every node registered under that
     * name.
     */
    private Hashtable cases = new Hashtable();

    public void add(Arbitrable arbitrable) {
        Case c = (Case)cases.get(arbitrable.getArbitrableName());
        if (c == null) {
            c = new Case();
            cases.put(arbitrable.getArbitrableName(), c);
        }

        c.add(arbitrable);
    }

    public void remove(Arbitrable arbitrable) {
        Case c = (Case)cases.get(arbitrable.getArbitrableName());
        if (c == null)
            return;
        c.remove(arbitrable);
        // Drop the Case once it is empty, so names with no nodes are not kept.
        if (c.load() == 0)
            cases.remove(arbitrable.getArbitrableName());
    }

    class Case {
        Vector v = new Vector();
        /**
         * The node whose level is the current top level; null while the case is empty or when
         * every add so far has failed.
         */
        Arbitrable winner = null;

        synchronized int load() { return v.size(); }

        synchronized void add(Arbitrable arbitrable) {
            // A node already registered is ignored, so a repeated add makes no callbacks.
            if (v.contains(arbitrable)) return;

            v.addElement(arbitrable);
            try {
                // The first node in a case wins outright; if its wonArbitration throws, winner
                // stays null and the catch removes the node again.
                if (winner == null) {
                    arbitrable.wonArbitration();
                    winner = arbitrable;
                    return;
                }

                // Equal level: the newcomer shares the win, and the existing winner is neither
                // replaced nor notified.
                if (arbitrable.getArbitrationLevel() ==
                                winner.getArbitrationLevel()) {
                    arbitrable.wonArbitration();
                }
                else if (arbitrable.getArbitrationLevel() >
                                winner.getArbitrationLevel()) {
                    // Higher level: the newcomer is told it won first, then every node at the old
                    // top level is told it lost. The newcomer is already in v, but its level
                    // differs, so it is skipped. A lower-level newcomer gets no callback at all.
                    arbitrable.wonArbitration();
                    for (int i = 0; i < v.size(); i++) {
                        if (((Arbitrable)v.elementAt(i)).
                                        getArbitrationLevel() ==
                                        winner.getArbitrationLevel())
                            ((Arbitrable)v.elementAt(i)).
                                                        lostArbitration
                            (arbitrable);
                    }
                    winner = arbitrable;
                }
                else
                    /* The arbitrable node has lost arbitration. */;
            }
            catch (ArbitrationException ae) {
                // winner is assigned only after a successful wonArbitration, so a failing node
                // never becomes the winner.
                Log.error(CNAME, MsgId.MSG_ID_01,
                        "Arbitrable node " + arbitrable +
                        " threw exception " + ae +
                        " in response to wonArbitration() call." +
                        " Deregistering node from Arbiter.");
                v.removeElement(arbitrable);
            }

        }

        synchronized void remove(Arbitrable arbitrable) {
            if (v.contains(arbitrable) == false) return;

            v.removeElement(arbitrable);
            // Last node gone: reset so the next add wins outright.
            if (v.size() == 0) {
                winner = null;
                return;
            }

            Vector errorV = new Vector();
            // Only removing a node at the top level can change the outcome; removing a lower-level
            // node needs no callbacks.
            if (arbitrable.getArbitrationLevel() ==
                        winner.getArbitrationLevel()) {
                int oldWinnerLevel = winner.getArbitrationLevel();
                // Recompute the top: the first remaining node in insertion order at the highest
                // level becomes winner. For example, with levels A=2 (winner), B=2, C=1, removing
                // A leaves B at level 2, which is unchanged, so nobody is called. Removing B then
                // makes C the winner at level 1, and C gets wonArbitration.
                winner = winner = (Arbitrable)v.elementAt(0);
                for (int i = 0; i < v.size(); i++) {
                    if (((Arbitrable)v.elementAt(i)).
                                        getArbitrationLevel() >
                                        winner.getArbitrationLevel())
                        winner = (Arbitrable)v.elementAt(i);
                }
                // Nodes are told they won only when the top level actually drops; peers still at
                // the old level already hold the win.
                if (oldWinnerLevel != winner.getArbitrationLevel()) {
                    for (int i = 0; i < v.size(); i++) {
                        if (((Arbitrable)v.elementAt(i)).
                                        getArbitrationLevel() ==
                                        winner.getArbitrationLevel()) {
                            try {
                                ((Arbitrable)v.elementAt(i)).wonArbitration();
                            }
                            catch (ArbitrationException ae) {
                                Log.error(CNAME, MsgId.MSG_ID_02,
                                        "Arbitrable node " + v.elementAt(i) +
                                        " threw exception " + ae +
                                        " in response to wonArbitration() call." +
                                        " Queued for deregisteration from Arbiter.");
                                // Failed nodes are collected rather than removed here, because
                                // this loop is indexing v.
                                errorV.addElement(v.elementAt(i));
                            }
                        }
                    }
                }
            }

            // Each failed node goes back through this same method, which can recompute the winner
            // again for the nodes that remain.
            for (int i = 0; i < errorV.size(); i++)
                remove((Arbitrable)errorV.elementAt(i));

        }
    }
}
