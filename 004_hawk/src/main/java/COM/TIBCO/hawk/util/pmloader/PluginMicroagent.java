package COM.TIBCO.hawk.util.pmloader;

import COM.TIBCO.hawk.agent.nest.AsyncDataHandler;
import COM.TIBCO.hawk.agent.nest.AsyncMethodHandler;
import COM.TIBCO.hawk.agent.nest.DynamicMicroAgent;
import COM.TIBCO.hawk.agent.nest.MicroAgent;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.utilities.trace.Trace;

/**
 * MAGEN-GENERATED MICROAGENT UTILITY CLASS.
 * <p>
 * PluginMicroagent provides a simple loader for dynamically
 * loading a plugin MicroAgent through an XML plugin descriptor.
 * Normally, if you use the Magen Utility,
 * it generates the PluginMicroagent class for your
 * plugin MicroAgent.
 */
public class PluginMicroagent implements MicroAgent, AsyncMethodHandler, DynamicMicroAgent {

    private PluginMaLoader _loader;
    private MicroAgentDescriptor _descriptor;
    /**
     * Once set, the disabled flag is never cleared here. It hides the descriptor but does not
     * block invocations.
     */
    private boolean _isDisabled = false;

    /**
     * Initialize the dynamic microagent, given the array of string arguments.
     *
     * @param args - Array of string arguments.
     */
    public void initializeMicroAgent(String[] args) throws MicroAgentException {

        try {
            // Only args[0] is used, as the loader's argument. An empty array throws
            // ArrayIndexOutOfBoundsException, which the catch below turns into a
            // MicroAgentException.
            _loader = new PluginMaLoader(args[0], (Trace)null);

        } catch (Exception e) {
            // Only the exception's string form is kept. The original stack trace and cause are
            // lost.
            throw new MicroAgentException("" + e);
        }
    }

    /**
     * Method to set plugin ma loader
     */
    public void setPluginMaLoader(PluginMaLoader loader) {
        _loader = loader;
    }

    /**
     * Get MicroAgent descriptor - method required by the MicroAgent interface.
     *
     * @return The MicroAgent descriptor.
     */
    public MicroAgentDescriptor describeMicroAgent() throws MicroAgentException {
        // A disabled agent, or one whose loader was never set, reports no descriptor instead of
        // throwing.
        if (_isDisabled) return null;
        if (_loader == null) return null;

        // The descriptor is built once and then cached. A loader swapped in later through
        // setPluginMaLoader does not change a descriptor that is already cached.
        if (_descriptor == null) {
            try {
                _descriptor = _loader.getMicroAgentDescriptor();

            } catch (Exception err) {
                // Wraps the failure in a formatted message that includes the microagent name and
                // the error text. Nothing is cached, so the next call tries again.
                throw new MicroAgentException(_loader.getFormattedString (PluginMaLoader.MSG_FAILED_TO_DESCRIBE_MA, new Object[]{ _loader.getMicroAgentName(), err.toString() }));
            }
        }
        return _descriptor;
    }

    /**
     * Notification that microagent added to microagent tree.
     *
     * @param id MicroAgentID that was assigned to this microagent.
     */
    public void thisMicroAgentAdded(MicroAgentID id) {
    }

    /**
     * Notification that microagent removed from microagent tree.
     */
    public void thisMicroAgentRemoved() {
    }

    /**
     * Start an asynchronous subscription to a method.
     *
     * @param msub - method subscription
     * @param h - 3rd party application handler
     *
     * @exception COM.TIBCO.hawk.talon.MicroAgentException - problem invoking method
     */
    public void startAsyncMethodSubscription(MethodSubscription msub, AsyncDataHandler h) throws MicroAgentException {
        // The three calls below rely on _loader being set. They throw NullPointerException if it
        // was never initialised.
        _loader.startAsyncMethodSubscription(msub, h);
    }

    /**
     * Stop an asynchronous subscription to a method.
     *
     * @param msub - method subscription
     * @exception COM.TIBCO.hawk.talon.MicroAgentException - problem invoking method
     */
    public void stopAsyncMethodSubscription(MethodSubscription msub) throws MicroAgentException {
        _loader.stopAsyncMethodSubscription(msub);
    }

    /**
     * Invoke a method.
     *
     * @param mi - method invocation
     * @return Object that is return of the method invocation
     * @exception COM.TIBCO.hawk.talon.MicroAgentException - problem invoking method
     */
    public Object invokeMethod(MethodInvocation mi) throws MicroAgentException {
        return _loader.invokeMethod(mi);
    }

    /**
     * Sets the microagent as disabled.
     */
    protected void setDisabled(){
        _isDisabled = true;
    }

    /**
     * Whether the microagent is disabled.
     *
     * @return whether the microagent is disabled.
     */
    public boolean isDisabled(){
        return _isDisabled;
    }
}
