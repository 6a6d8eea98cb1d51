/*
 * Fans each monitor callback out to one vector of listeners per kind. Every dispatch copies its
 * vector to an array and calls the listeners from that copy, so a callback may add or remove
 * listeners without changing the current round. Alive and expired events also update the agents
 * table. They take the object's lock around that update and their snapshot, as
 * addAgentMonitorListener does around its add and replay, so an agent reaches a new listener
 * either by replay or by the live event. The other kinds are dispatched without that lock.
 */
package COM.TIBCO.hawk.console.hawkeye;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Registered as the single listener of every kind on the AgentMonitor of a
 * TIBHawkSharedConsole, the multiplexer hands each event on to the listeners of
 * all SharedAgentMonitors created from that console.
 * <p>
 * It also keeps the agents currently alive, so that a listener joining later is
 * first told of every agent already seen.
 */
public class SharedAgentMonitorMultiplexer implements
    AgentMonitorListener,
    AlertMonitorListener,
    ErrorExceptionListener,
    MicroAgentListMonitorListener,
    ExtendedRuleBaseListMonitorListener,
    WarningExceptionListener {

    /**
     * One vector per listener kind. Vector's own synchronization covers add, remove and toArray,
     * so registering these listeners takes no object lock.
     */
    private Vector agentMonitorListeners = new Vector();
    private Vector alertMonitorListeners = new Vector();
    private Vector errorExceptionListeners = new Vector();
    private Vector microAgentListMonitorListeners = new Vector();
    private Vector ruleBaseListMonitorListeners = new Vector();
    private Vector warningExceptionListeners = new Vector();

    /**
     * AgentInstance of each agent alive, keyed by its AgentID.
     */
    private Hashtable agents = new Hashtable();

    public SharedAgentMonitorMultiplexer() {
    }

    /**
     * Adds l and calls its onAgentAlive for every agent alive now. Both happen under
     * the lock that onAgentAlive and onAgentExpired take, so l sees each agent once.
     */
    public synchronized void addAgentMonitorListener(AgentMonitorListener l) {
        agentMonitorListeners.add(l);
        // The replay follows the Hashtable's iteration order, not the order in which agents came
        // alive. Each replayed event wraps the stored AgentInstance, which is the one from the
        // latest alive event for that ID.
        Object[] ais = agents.values().toArray();
        // l is called while this lock is held, so a listener that blocks here also holds up
        // onAgentAlive and onAgentExpired for every other listener.
        for (int i = 0; i < ais.length; i++)
            l.onAgentAlive(new AgentMonitorEvent(ais[i]));
    }

    public void removeAgentMonitorListener(AgentMonitorListener l) {
        // A listener removed while an event is being dispatched may still get that event, because
        // the dispatch works from an array taken earlier.
        agentMonitorListeners.remove(l);
    }

    public void addAlertMonitorListener(AlertMonitorListener l) {
        alertMonitorListeners.add(l);
    }

    public void removeAlertMonitorListener(AlertMonitorListener l) {
        alertMonitorListeners.remove(l);
    }

    public void addErrorExceptionListener(ErrorExceptionListener l) {
        errorExceptionListeners.add(l);
    }

    public void removeErrorExceptionListener(ErrorExceptionListener l) {
        errorExceptionListeners.remove(l);
    }

    public void addMicroAgentListMonitorListener(MicroAgentListMonitorListener l) {
        microAgentListMonitorListeners.add(l);
    }

    public void removeMicroAgentListMonitorListener(MicroAgentListMonitorListener l) {
        microAgentListMonitorListeners.remove(l);
    }

    public void addRuleBaseListMonitorListener(RuleBaseListMonitorListener l) {
        ruleBaseListMonitorListeners.add(l);
    }

    public void removeRuleBaseListMonitorListener(RuleBaseListMonitorListener l) {
        ruleBaseListMonitorListeners.remove(l);
    }

    public void addWarningExceptionListener(WarningExceptionListener l) {
        warningExceptionListeners.add(l);
    }

    public void removeWarningExceptionListener(WarningExceptionListener l) {
        warningExceptionListeners.remove(l);
    }

    public void onAgentAlive(AgentMonitorEvent e) {
        Object[] ls;
        synchronized (this) {
            // The table is keyed by agent ID, so a second alive event for the same agent replaces
            // the stored instance. Hashtable throws NullPointerException on a null ID or instance.
            agents.put(e.getAgentInstance().getAgentID(), e.getAgentInstance());
            // The array is taken in the same locked step as the table update. Listeners are then
            // called outside the lock, so a slow listener doesn't block registration.
            ls = agentMonitorListeners.toArray();
        }
        // An exception from one listener ends the loop and reaches the caller, so later listeners
        // in the array miss the event; every dispatch method here behaves this way.
        for (int i = 0; i < ls.length; i++)
            ((AgentMonitorListener)ls[i]).onAgentAlive(e);
    }

    public void onAgentExpired(AgentMonitorEvent e) {
        Object[] ls;
        synchronized (this) {
            // Removing an unknown ID changes nothing, yet the expiry is still forwarded to every
            // listener.
            agents.remove(e.getAgentInstance().getAgentID());
            ls = agentMonitorListeners.toArray();
        }
        for (int i = 0; i < ls.length; i++)
            ((AgentMonitorListener)ls[i]).onAgentExpired(e);
    }

    public void onAlertMonitorEvent(AlertMonitorEvent e) {
        Object[] ls = alertMonitorListeners.toArray();
        for (int i = 0; i < ls.length; i++)
            ((AlertMonitorListener)ls[i]).onAlertMonitorEvent(e);
    }

    public void onRetransmittedAlert(AlertMonitorEvent e) {
        Object[] ls = alertMonitorListeners.toArray();
        for (int i = 0; i < ls.length; i++)
            ((AlertMonitorListener)ls[i]).onRetransmittedAlert(e);
    }

    public void onErrorExceptionEvent(ErrorExceptionEvent e) {
        Object[] ls = errorExceptionListeners.toArray();
        for (int i = 0; i < ls.length; i++)
            ((ErrorExceptionListener)ls[i]).onErrorExceptionEvent(e);
    }

    public void onWarningExceptionEvent(WarningExceptionEvent e) {
        Object[] ls = warningExceptionListeners.toArray();
        for (int i = 0; i < ls.length; i++)
            ((WarningExceptionListener)ls[i]).onWarningExceptionEvent(e);
    }

    public void onMicroAgentAdded(MicroAgentListMonitorEvent e) {
        Object[] ls = microAgentListMonitorListeners.toArray();
        for (int i = 0; i < ls.length; i++)
            ((MicroAgentListMonitorListener)ls[i]).onMicroAgentAdded(e);
    }

    public void onMicroAgentRemoved(MicroAgentListMonitorEvent e) {
        Object[] ls = microAgentListMonitorListeners.toArray();
        for (int i = 0; i < ls.length; i++)
            ((MicroAgentListMonitorListener)ls[i]).onMicroAgentRemoved(e);
    }

    public void onRuleBaseAdded(RuleBaseListMonitorEvent e) {
        Object[] ls = ruleBaseListMonitorListeners.toArray();
        for (int i = 0; i < ls.length; i++)
            ((RuleBaseListMonitorListener)ls[i]).onRuleBaseAdded(e);
    }

    public void onRuleBaseRemoved(RuleBaseListMonitorEvent e) {
        Object[] ls = ruleBaseListMonitorListeners.toArray();
        for (int i = 0; i < ls.length; i++)
            ((RuleBaseListMonitorListener)ls[i]).onRuleBaseRemoved(e);
    }

    /**
     * As in AgentMonitor, a plain listener sees an update as a removal followed by an
     * addition of the same rule base.
     */
    public void onRuleBaseUpdated(RuleBaseListMonitorEvent e) {
        Object[] ls = ruleBaseListMonitorListeners.toArray();
        for (int i = 0; i < ls.length; i++) {
            // These listeners are registered under the plain interface, so the extended one is
            // found with instanceof at each update.
            if (ls[i] instanceof ExtendedRuleBaseListMonitorListener) {
                ((ExtendedRuleBaseListMonitorListener)ls[i]).onRuleBaseUpdated(e);
            } else {
                ((RuleBaseListMonitorListener)ls[i]).onRuleBaseRemoved(e);
                ((RuleBaseListMonitorListener)ls[i]).onRuleBaseAdded(e);
            }
        }
    }
}
