/*
 * Gives a console its own AgentMonitor view of one shared stream of events. The add methods only
 * record one listener per kind in the fields inherited from AgentMonitor. initialize then
 * registers each recorded listener with the multiplexer, and from then on events reach it through
 * mux. A remove method takes its listener off the multiplexer at once. shutdown takes all six off
 * and sets isShutdown, which the checkShutdownState call made first by initialize and by every add
 * and remove method then sees.
 */
package COM.TIBCO.hawk.console.hawkeye;

import java.util.TooManyListenersException;

/**
 * An AgentMonitor that opens no transport of its own: it receives the events of
 * the one AgentMonitor of a TIBHawkSharedConsole through its
 * SharedAgentMonitorMultiplexer.
 * <p>
 * As with AgentMonitor, one listener of each kind may be added before
 * <code>initialize</code>; <code>initialize</code> hands them to the multiplexer,
 * and the AgentMonitorListener is first told of every agent already alive.
 */
public class SharedAgentMonitor extends AgentMonitor {

    /**
     * The multiplexer that holds this monitor's listeners after initialize; other monitors share
     * it, so this class only adds and removes its own listeners.
     */
    private SharedAgentMonitorMultiplexer mux;

    public SharedAgentMonitor(SharedAgentMonitorMultiplexer mux) {
        super();
        this.mux = mux;
    }

    public void initialize() throws ConsoleInitializationException {
        checkShutdownState();
        checkInitState("initialize", false);
        // Only listeners that were set are handed over, so kinds never added stay unregistered;
        // the error and warning listeners go first, before the agent monitor listener that is told
        // of agents already alive.
        if (errorExceptionListener != null) mux.addErrorExceptionListener(errorExceptionListener);
        if (warningExceptionListener != null) mux.addWarningExceptionListener(warningExceptionListener);
        if (agentMonitorListener != null) mux.addAgentMonitorListener(agentMonitorListener);
        if (microAgentListMonitorListener != null) mux.addMicroAgentListMonitorListener(microAgentListMonitorListener);
        if (ruleBaseListMonitorListener != null) mux.addRuleBaseListMonitorListener(ruleBaseListMonitorListener);
        if (alertMonitorListener != null) mux.addAlertMonitorListener(alertMonitorListener);
        isInitialized = true;
    }

    /**
     * Stops the events to this monitor's listeners; the shared transport stays open
     * for the other monitors.
     */
    public void shutdown() {
        // Unlike the other methods, shutdown does not call checkShutdownState first; it checks
        // only the initialized state.
        checkInitState("shutdown", true);
        // All six fields are passed whether or not they were set, and the fields themselves keep
        // their values afterwards.
        mux.removeAgentMonitorListener(agentMonitorListener);
        mux.removeAlertMonitorListener(alertMonitorListener);
        mux.removeErrorExceptionListener(errorExceptionListener);
        mux.removeMicroAgentListMonitorListener(microAgentListMonitorListener);
        mux.removeRuleBaseListMonitorListener(ruleBaseListMonitorListener);
        mux.removeWarningExceptionListener(warningExceptionListener);
        isInitialized = false;
        // Leaves the monitor shut down rather than merely uninitialized; initialize and every add
        // and remove method call checkShutdownState first.
        isShutdown = true;
    }

    public void addAgentMonitorListener(AgentMonitorListener l)
        throws TooManyListenersException {
        checkShutdownState();
        checkInitState("addAgentMonitorListener", false);
        // A null listener is ignored and leaves any listener already set in place.
        if (l == null) return;
        // A second listener of the same kind throws, even when it is the very same object, so the
        // first one must be removed before another is added.
        if (agentMonitorListener != null) throw new TooManyListenersException();
        agentMonitorListener = l;
    }

    public void removeAgentMonitorListener(AgentMonitorListener l) {
        checkShutdownState();
        // Only the exact listener recorded is removed; null or any other object returns without
        // effect, and clearing the field lets a new listener of this kind be added.
        if (l == null || agentMonitorListener != l) return;
        mux.removeAgentMonitorListener(l);
        agentMonitorListener = null;
    }

    public void addMicroAgentListMonitorListener(MicroAgentListMonitorListener l)
        throws TooManyListenersException {
        checkShutdownState();
        checkInitState("addMicroAgentListMonitorListener", false);
        if (l == null) return;
        // Same single-listener rule as for the agent monitor listener: null is ignored, and a
        // second listener throws TooManyListenersException.
        if (microAgentListMonitorListener != null) throw new TooManyListenersException();
        microAgentListMonitorListener = l;
    }

    public void removeMicroAgentListMonitorListener(MicroAgentListMonitorListener l) {
        checkShutdownState();
        if (l == null || microAgentListMonitorListener != l) return;
        mux.removeMicroAgentListMonitorListener(l);
        microAgentListMonitorListener = null;
    }

    public void addRuleBaseListMonitorListener(RuleBaseListMonitorListener l)
        throws TooManyListenersException {
        checkShutdownState();
        checkInitState("addRuleBaseListMonitorListener", false);
        if (l == null) return;
        if (ruleBaseListMonitorListener != null) throw new TooManyListenersException();
        ruleBaseListMonitorListener = l;
    }

    public void removeRuleBaseListMonitorListener(RuleBaseListMonitorListener l) {
        checkShutdownState();
        if (l == null || ruleBaseListMonitorListener != l) return;
        mux.removeRuleBaseListMonitorListener(l);
        ruleBaseListMonitorListener = null;
    }

    public void addAlertMonitorListener(AlertMonitorListener l)
        throws TooManyListenersException {
        checkShutdownState();
        checkInitState("addAlertMonitorListener", false);
        if (l == null) return;
        // As above, the listener is only stored here and reaches the multiplexer when initialize
        // runs.
        if (alertMonitorListener != null) throw new TooManyListenersException();
        alertMonitorListener = l;
    }

    public void removeAlertMonitorListener(AlertMonitorListener l) {
        checkShutdownState();
        if (l == null || alertMonitorListener != l) return;
        mux.removeAlertMonitorListener(l);
        alertMonitorListener = null;
    }

    public void addErrorExceptionListener(ErrorExceptionListener l)
        throws TooManyListenersException {
        checkShutdownState();
        checkInitState("addErrorExceptionListener", false);
        if (l == null) return;
        if (errorExceptionListener != null) throw new TooManyListenersException();
        errorExceptionListener = l;
    }

    public void removeErrorExceptionListener(ErrorExceptionListener l) {
        checkShutdownState();
        if (l == null || errorExceptionListener != l) return;
        mux.removeErrorExceptionListener(l);
        errorExceptionListener = null;
    }

    public void addWarningExceptionListener(WarningExceptionListener l)
        throws TooManyListenersException {
        checkShutdownState();
        checkInitState("addWarningExceptionListener", false);
        if (l == null) return;
        if (warningExceptionListener != null) throw new TooManyListenersException();
        warningExceptionListener = l;
    }

    public void removeWarningExceptionListener(WarningExceptionListener l) {
        checkShutdownState();
        if (l == null || warningExceptionListener != l) return;
        // As in the other remove methods, the multiplexer drops the listener before the field is
        // cleared, so a later addWarningExceptionListener finds the field empty.
        mux.removeWarningExceptionListener(l);
        warningExceptionListener = null;
    }
}
