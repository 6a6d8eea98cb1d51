/*
 * Tracks one cluster's hosts, rulebases, repositories and display containers, and turns the
 * per-state count of each group into bar segments for drawing. Hosts update the six-slot stateCnt
 * array through hostStateCountChanged or the bulk increment and decrement methods. Rulebase totals
 * are summed from RuleBaseStateCount objects, and repositories keep their own count array. After
 * each change the matching reCompute method rebuilds a BarValue array that holds only the
 * non-empty states, and getValues picks one of the three arrays by the cluster's name. Mutations
 * then fire a matching ClusterContentEvent to the listeners chained through the multicaster.
 */
package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.event.ClusterContentEvent;
import COM.TIBCO.hawk.display.event.ClusterContentListener;
import COM.TIBCO.hawk.display.event.ClusterContentSelectionListener;
import COM.TIBCO.hawk.display.event.HawkDisplayEventMulticaster;
import COM.TIBCO.hawk.display.ui.WorkspaceManager;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class contains hosts in the same cluster.
 *
 */
public class HawkNetworkCluster {
    static final String CNAME = HawkNetworkCluster.class.getName();

    private String clusterName;

    /**
     * Hosts keyed by AgentIdentifier; as a Hashtable it rejects null keys and null values.
     */
    private Hashtable hostsList;

    /**
     * Number of hosts in each of six states, indexed by state; slot i is drawn with color i from
     * StateDefines.getStateColors().
     */
    private int[] stateCnt;

    /**
     * Bar segments for the host counts, rebuilt from stateCnt by reComputeStateCounts; the array
     * passed to the constructor stands only until the first recompute.
     */
    private BarValue[] bValue;

    /**
     * One RuleBaseStateCount per RuleBaseID, created on a rulebase's first state report and
     * dropped once it reports -1 with no values left.
     */
    private Hashtable _rbStateCntTable;

    /**
     * Sum over all rulebases of their per-state counts, rebuilt from scratch on each
     * reComputeRBStateCounts.
     */
    private int[] _rbStateCnt;

    private BarValue[] _rbBValue;

    private Hashtable _repositoryList;

    /**
     * Only slot 5, counted alive, and slot 0, marked dead, are changed in this class.
     */
    private int[] _repositoryStateCnt;

    private BarValue[] _repositoryBValue;


    /**
     * ContainerComponents keyed by name; a rename moves the entry to the new key.
     */
    private Hashtable containerList;

    private transient HawkEventManager hawkEventManager;

    /**
     * Host counts start at zero while bValue is the caller's array, so the bars and the counts can
     * disagree until the first host change triggers reComputeStateCounts.
     */
    public HawkNetworkCluster(HawkEventManager hEventMgr, String name, BarValue[] values) {
        clusterName = name;
        bValue = values;
        hostsList = new Hashtable();
        containerList = new Hashtable();

        stateCnt = new int[6];
        _rbStateCntTable = new Hashtable(50);
        _repositoryList = new Hashtable();
        _repositoryStateCnt = new int[6];
        setEventManager(hEventMgr);
    }

    /**
     * The host is counted as a move from -1 (absent) into its current state, which also rebuilds
     * the bars before listeners hear of it.
     */
    protected synchronized void addHost(AgentIdentifier agent, HawkHostNode hostObj) {
        int state = hostObj.getHostState();
        hostsList.put(agent, hostObj);
        hostStateCountChanged(-1, state);
        triggerHostAdded(hostObj);
    }

    /**
     * Looks the node up by agent; if the agent is not listed, a null node is passed on to the
     * host-deleted event.
     */
    protected synchronized void removeHost(AgentIdentifier agent) {
        removeHost((HawkHostNode) hostsList.get(agent), agent);
    }

    public synchronized void removeHost(HawkHostNode hhn) {
        removeHost(hhn, hhn.getAgentID());
    }

    /**
     * Removal only rebuilds the bars from the existing counts. stateCnt is left unchanged here, so
     * the host's state stays counted unless it is lowered through hostStateCountChanged or
     * decrementStateCount.
     */
    protected synchronized void removeHost(HawkHostNode hhn, AgentIdentifier agent) {
        hostsList.remove(agent);
        reComputeStateCounts();
        triggerHostDeleted(hhn);
    }

    public HawkHostNode getHostNode(AgentIdentifier agent) {
        return (HawkHostNode) hostsList.get(agent);
    }

    /**
     * -1 stands for no state: -1 to 2 adds a host in state 2, 2 to -1 removes one, and 2 to 4
     * moves one. Any other value outside 0..5 throws ArrayIndexOutOfBoundsException.
     */
    protected synchronized void hostStateCountChanged(int oldState, int newState) {
        if (oldState == -1) {
            stateCnt[newState]++;
        } else if (newState == -1) {
            stateCnt[oldState]--;
        } else {
            stateCnt[oldState]--;
            stateCnt[newState]++;
        }
        reComputeStateCounts();
    }

    /**
     * Adds the given counts to the state counts. Each element of newCnt
     * represents the count of a particular state.
     * @param newCnt
     */
    protected synchronized void incrementStateCount(int[] newCnt) {
        // newCnt must hold at least stateCnt.length (six) entries or the loop throws; extra
        // entries are ignored.
        for (int i = 0; i < stateCnt.length; i++) {
            stateCnt[i] = stateCnt[i] + newCnt[i];
        }
        reComputeStateCounts();
    }

    /**
     * Subtracts the given counts from the state counts. Each element of newCnt
     * represents the count of a particular state.
     * @param newCnt
     */
    protected synchronized void decrementStateCount(int[] newCnt) {
        for (int i = 0; i < stateCnt.length; i++) {
            stateCnt[i] = stateCnt[i] - newCnt[i];
        }
        reComputeStateCounts();
    }

    /**
     * Works in two passes: the first counts the states with a positive count to size the array,
     * and the second fills it in state order, skipping zero and negative counts. For example,
     * counts {0,2,0,0,1,3} give three segments: (2, color 1), (1, color 4), (3, color 5). When
     * every count is zero the result is an empty array, not null.
     */
    public synchronized void reComputeStateCounts() {
        Color[] c = StateDefines.getStateColors();
        int trueLength = 0;
        int ii;
        for (ii = 0; ii < stateCnt.length; ii++) {
            if (stateCnt[ii] > 0) {
                trueLength++;
            }
        }
        bValue = null;
        int j = 0;
        BarValue[] newValue = new BarValue[trueLength];
        for (int i = 0; i < stateCnt.length; i++) {
            if (stateCnt[i] > 0) {
                newValue[j] = new BarValue(stateCnt[i], c[i]);
                j++;
            }
        }
        bValue = newValue;
    }

    /**
     * A rulebase seen for the first time gets a new RuleBaseStateCount starting in newState,
     * whatever oldState says. For a known rulebase the state move is applied. The entry is dropped
     * with a delete event only when newState is -1 and no values are left; otherwise listeners get
     * a count-changed event. The cluster totals are rebuilt after either path.
     */
    public synchronized void ruleBaseStateCountChanged(RuleBaseID rId, int oldState, int newState) {
        RuleBaseStateCount rbsc = (RuleBaseStateCount) _rbStateCntTable.get(rId);

        if (rbsc == null) {

            rbsc = new RuleBaseStateCount(rId, newState);
            _rbStateCntTable.put(rId, rbsc);
            triggerRBAdded(rbsc);

        } else {
            rbsc.rbStateCountChanged(oldState, newState);
            if (rbsc.getValues() == null && newState == -1) {
                _rbStateCntTable.remove(rId);
                triggerRBDeleted(rbsc);
            } else {
                triggerRBStateCountChanged(rbsc);
            }
        }

        reComputeRBStateCounts();

    }

    /**
     * Sums every rulebase's getStateCount into a fresh six-slot array, then turns the totals into
     * bar segments the same way as reComputeStateCounts. Each getStateCount array must have at
     * least six entries.
     */
    public synchronized void reComputeRBStateCounts() {
        _rbStateCnt = new int[6];
        Enumeration e = _rbStateCntTable.keys();
        while (e.hasMoreElements()) {
            RuleBaseID id = (RuleBaseID) e.nextElement();
            RuleBaseStateCount rbsc = (RuleBaseStateCount) _rbStateCntTable.get(id);
            int[] cnt = rbsc.getStateCount();

            for (int i = 0; i < _rbStateCnt.length; i++) {
                _rbStateCnt[i] = _rbStateCnt[i] + cnt[i];
            }
        }

        Color[] c = StateDefines.getStateColors();
        int trueLength = 0;
        int ii;
        for (ii = 0; ii < _rbStateCnt.length; ii++) {
            if (_rbStateCnt[ii] > 0) {
                trueLength++;
            }
        }
        _rbBValue = null;
        int j = 0;
        BarValue[] newValue = new BarValue[trueLength];
        for (int i = 0; i < _rbStateCnt.length; i++) {
            if (_rbStateCnt[i] > 0) {
                newValue[j] = new BarValue(_rbStateCnt[i], c[i]);
                j++;
            }
        }
        _rbBValue = newValue;
    }

    public synchronized void refreshRBStateCounts() {

        // The totals are rebuilt before each rulebase runs reComputeCount, so they reflect the
        // counts held before this refresh. Each rulebase then fires a count-changed event.
        reComputeRBStateCounts();
        Enumeration e = _rbStateCntTable.keys();
        while (e.hasMoreElements()) {
            RuleBaseID id = (RuleBaseID) e.nextElement();
            RuleBaseStateCount rbsc = (RuleBaseStateCount) _rbStateCntTable.get(id);
            rbsc.reComputeCount();

            triggerRBStateCountChanged(rbsc);
        }


    }

    protected synchronized void addContainer(String name, ContainerComponent container) {
        // A name already present is overwritten in the table, and the earlier component gets no
        // delete event.
        containerList.put(name, container);
        triggerContainerAdded(container);
    }

    public synchronized void removeContainer(String name) {
        ContainerComponent cc = getContainer(name);
        // The delete event goes out while the container is still in the table, so listeners can
        // still find it by name; an unknown name fires nothing.
        if (cc != null) {
            triggerContainerDeleted(cc);
        }
        containerList.remove(name);
    }

    public ContainerComponent getContainer(String name) {
        return (ContainerComponent) containerList.get(name);
    }

    /**
     * The component is renamed, laid out and repainted, then moved to the key newName, replacing
     * any entry already there. No listener event is fired, and an unknown oldName does nothing.
     */
    protected synchronized void changeContainerName(String oldName, String newName) {
        ContainerComponent cc = getContainer(oldName);
        if (cc != null) {
            cc.setName(newName);
            cc.validate();
            cc.repaint();
            containerList.remove(oldName);
            containerList.put(newName, cc);
        }
    }

    /**
     * Add a repository to the list.
     *
     * @param hhn a HawkHostNode object
     */
    protected synchronized void addRepository(HawkHostNode hhn) {
        _repositoryList.put(hhn.getAgentID(), hhn);
        // Every added repository is counted alive in slot 5, whatever its host state.
        _repositoryStateCnt[5]++;
        reComputeRepositoryBarValue();
        triggerRepositoryAdded(hhn);
    }

    /**
     * Delete a repository from the list.
     *
     * @param hhn a host node like a repository
     */
    protected synchronized void deleteRepository(HawkHostNode hhn) {
        HawkHostNode hn = (HawkHostNode) _repositoryList.get(hhn.getAgentID());

        if (hn != null) {

            // The slot that drops depends on the node's current state: a NO_HEARTBEAT node is
            // taken from the dead count in slot 0, any other from slot 5. Counts and bars change
            // only when the agent is listed, but the delete event fires either way.
            if (hhn.getHostState() == StateDefines.NO_HEARTBEAT) {
                _repositoryStateCnt[0]--;
            } else {
                _repositoryStateCnt[5]--;
            }

            _repositoryList.remove(hhn.getAgentID());
            reComputeRepositoryBarValue();
        }
        triggerRepositoryDeleted(hhn);
    }

    /**
     * Mark a repository as dead.
     *
     * @param hhn a host node like a repository
     */
    protected synchronized void markRepositoryAsDead(HawkHostNode hhn) {
        // Moves one repository from the alive count in slot 5 to the dead count in slot 0; the
        // node itself is not looked up in the list.
        _repositoryStateCnt[5]--;
        _repositoryStateCnt[0]++;
        reComputeRepositoryBarValue();
        triggerRepositoryDead(hhn);
    }

    /**
     * Same two-pass build as reComputeStateCounts, applied to the repository counts; one live and
     * one dead repository give two segments, (1, color 0) then (1, color 5).
     */
    public synchronized void reComputeRepositoryBarValue() {
        Color[] c = StateDefines.getStateColors();
        int trueLength = 0;
        int ii;
        for (ii = 0; ii < _repositoryStateCnt.length; ii++) {
            if (_repositoryStateCnt[ii] > 0) {
                trueLength++;
            }
        }
        _repositoryBValue = null;
        int j = 0;
        BarValue[] newValue = new BarValue[trueLength];
        for (int i = 0; i < _repositoryStateCnt.length; i++) {
            if (_repositoryStateCnt[i] > 0) {
                newValue[j] = new BarValue(_repositoryStateCnt[i], c[i]);
                j++;
            }
        }
        _repositoryBValue = newValue;
    }

    /**
     * After the bars are rebuilt, each listed repository node is given its own current state
     * again. The repository sheet of this cluster's open frame, if there is one, is then asked to
     * refresh its content.
     */
    public synchronized void refreshRepositoryBarValue() {
        reComputeRepositoryBarValue();

        Enumeration e = _repositoryList.keys();
        while (e.hasMoreElements()) {
            AgentIdentifier id = (AgentIdentifier) e.nextElement();
            HawkHostNode hhn = (HawkHostNode) _repositoryList.get(id);
            hhn.setHostState(hhn.getHostState());
        }

        WorkspaceManager wm = HawkDisplay.getDisplay().getDesktopManager();
        ClusterViewProxy cvp = wm.lookupFrameForCluster(this);
        if (cvp != null) {
            RepositoryView rv = (RepositoryView) cvp.getRepositorySheet();
            if (rv != null) {
                rv.refreshContent();
            }
        }
    }

    /**
     * Built on first request by getContainerComponent and kept from then on; that accessor is not
     * synchronized.
     */
    ContainerComponent containerComponent = null;

    public ContainerComponent getContainerComponent() {
        if (containerComponent == null)
            containerComponent = createContainerComponent();
        return containerComponent;
    }

    private ContainerComponent createContainerComponent() {
        return new ContainerComponent(null, this, hawkEventManager);
    }

    /**
     * Returns the live table, not a copy, so changes made through it skip the counts and the
     * events.
     */
    public Hashtable getHostsList() {
        return hostsList;
    }

    public Hashtable getContainerList() {
        return containerList;
    }

    public Hashtable getRBStateList() {
        return _rbStateCntTable;
    }

    public Hashtable getRepositoryList() {
        return _repositoryList;
    }

    public boolean containsHost(AgentIdentifier agent) {
        return hostsList.containsKey(agent);
    }

    /**
     * Returns the live counts array that reComputeStateCounts reads.
     */
    public int[] getStateCount() {
        return stateCnt;
    }

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String name) {
        clusterName = name;
    }

    public String toString() {
        return clusterName;
    }

    /**
     * The array returned depends on the cluster's name: exactly "Rulebases" selects the rulebase
     * bars, exactly "Repositories" the repository bars, and any other name the host bars. A null
     * name throws NullPointerException.
     */
    protected BarValue[] getValues() {
        if (clusterName.equals("Rulebases")) {
            return _rbBValue;
        }

        if (clusterName.equals("Repositories")) {
            return _repositoryBValue;
        }

        return bValue;
    }

    /**
     * Replaces the host bars directly; the next host change rebuilds them from stateCnt and
     * discards these.
     */
    protected void setValues(BarValue[] values) {
        bValue = values;
    }

    /**
     * Clears hosts and containers and zeroes the host counts, which leaves an empty bar array.
     * Rulebase and repository data stay, and no listener events are fired.
     */
    protected void resetHashTables() {
        hostsList.clear();
        containerList.clear();
        for (int ii = 0; ii < stateCnt.length; ii++)
            stateCnt[ii] = 0;
        reComputeStateCounts();
    }

    public HawkEventManager getHawkEventManager() {
        return hawkEventManager;
    }

    public void setEventManager(HawkEventManager hEventMgr) {
        hawkEventManager = hEventMgr;
    }

    /**
     * Notifies the display's content selection listener that the set of
     * selected items has changed.
     *
     * @param selection Vector
     *
     */
    public void selectionChanged(Vector selection) {
        // The selection goes to the display-wide selection listener, not to this cluster's content
        // listeners; nothing is sent when none is set.
        HawkDisplay display = HawkDisplay.getDisplay();
        ClusterContentSelectionListener ccsl = display.getContentSelectionListener();
        if (ccsl != null)
            ccsl.selectionChanged(new ClusterContentEvent(this, selection));
    }

    //--------------------------------------------------------------------------------------------------
    // Set up to handle ClusterContentListener's generated by this HawkNetworkCluster
    //--------------------------------------------------------------------------------------------------


    transient protected ClusterContentListener clusterContentListener;

    public void addClusterContentListener(ClusterContentListener aListener) {
        // The multicaster chains listeners into this one field, which holds null when none are
        // registered.
        clusterContentListener = HawkDisplayEventMulticaster.add(clusterContentListener, aListener);
    }

    public void removeClusterContentListener(ClusterContentListener aListener) {
        clusterContentListener = HawkDisplayEventMulticaster.remove(clusterContentListener, aListener);
    }

    protected void triggerContentsChanged() {
        // Each trigger method copies the field into a local first, so a listener removed between
        // the null check and the call cannot cause a NullPointerException. The event carries this
        // cluster as source and the changed item as content; here the content is null.
        ClusterContentListener l = clusterContentListener;
        if (l != null) {
            ClusterContentEvent event = new ClusterContentEvent(this, null);
            l.contentsChanged(event);
        }
    }

    protected void triggerHostAdded(Object content) {
        ClusterContentListener l = clusterContentListener;
        if (l != null) {
            ClusterContentEvent event = new ClusterContentEvent(this, content);
            l.hostAdded(event);
        }
    }

    protected void triggerHostDeleted(Object content) {
        ClusterContentListener l = clusterContentListener;
        if (l != null) {
            ClusterContentEvent event = new ClusterContentEvent(this, content);
            l.hostDeleted(event);
        }
    }

    protected void triggerContainerAdded(Object content) {
        ClusterContentListener l = clusterContentListener;
        if (l != null) {
            ClusterContentEvent event = new ClusterContentEvent(this, content);
            l.containerAdded(event);
        }
    }

    protected void triggerContainerDeleted(Object content) {
        ClusterContentListener l = clusterContentListener;
        if (l != null) {
            ClusterContentEvent event = new ClusterContentEvent(this, content);
            l.containerDeleted(event);
        }
    }

    protected void triggerRBAdded(Object content) {
        ClusterContentListener l = clusterContentListener;
        if (l != null) {
            ClusterContentEvent event = new ClusterContentEvent(this, content);
            l.ruleBaseAdded(event);
        }
    }

    protected void triggerRBDeleted(Object content) {
        ClusterContentListener l = clusterContentListener;
        if (l != null) {
            ClusterContentEvent event = new ClusterContentEvent(this, content);
            l.ruleBaseDeleted(event);
        }
    }

    protected void triggerRBStateCountChanged(Object content) {
        ClusterContentListener l = clusterContentListener;
        if (l != null) {
            ClusterContentEvent event = new ClusterContentEvent(this, content);
            l.ruleBaseStateCountChanged(event);
        }
    }

    protected void triggerRepositoryAdded(Object content) {
        ClusterContentListener l = clusterContentListener;
        if (l != null) {
            ClusterContentEvent event = new ClusterContentEvent(this, content);
            l.addRepository(event);
        }
    }

    protected void triggerRepositoryDeleted(Object content) {
        ClusterContentListener l = clusterContentListener;
        if (l != null) {
            ClusterContentEvent event = new ClusterContentEvent(this, content);
            l.deleteRepository(event);
        }
    }

    protected void triggerRepositoryDead(Object content) {
        ClusterContentListener l = clusterContentListener;
        if (l != null) {
            ClusterContentEvent event = new ClusterContentEvent(this, content);
            l.markRepositoryAsDead(event);
        }
    }

}
