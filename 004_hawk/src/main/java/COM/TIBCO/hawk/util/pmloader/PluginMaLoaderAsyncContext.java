package COM.TIBCO.hawk.util.pmloader;

import COM.TIBCO.hawk.agent.nest.AsyncDataHandler;
import COM.TIBCO.hawk.talon.MethodSubscription;

/**
 * MAGEN-GENERATED MICROAGENT UTILITY CLASS.
 * <p>
 * Class that contains information needed to support
 * a single asynchronous method subscription for a plugin
 * MA method. The handling for the <tt>startAsyncMethodSubscription</tt>
 * API method of the plugin microagent creates a new instance of this
 * object for every <tt>startAsyncMethodSubscription</tt> request.
 * The a handle to this object is passed in to the client
 * plugin app for the <tt>AsyncFeedHandler</tt> method, and
 * then the <tt>AsyncFeedHandler</tt> method is free to make
 * calls to this object's methods for feeding asynchronous data
 * associated with the subscription upstream.
 */
public class PluginMaLoaderAsyncContext {

    /**
     * One context exists per subscription. m_context and m_handler are set only in the constructor
     * and never change afterwards.
     */
    private MethodSubscription m_context;
    private AsyncDataHandler m_data_handler;
    private String m_command;
    private GenericPluginMaAsyncMethodHandler m_handler;
    private Object m_subscriptionObject;

    /**
     * Stays null until setWorkerThread is called. Readers must expect null before that point.
     */
    private Thread m_workerThread;
    /**
     * Tracks the outcome of the last sendError or clearError made through this object. Errors sent
     * straight to the handler do not change it.
     */
    private boolean m_hasError;

    /**
     * Constructor. Creates an instance of this
     * object tracking the state of an asynchronous
     * method subscription against a plugin microagent
     * method.
     *
     * @param context method context.
     * @param data_handler data handler.
     * @param command command to launch plugin 3rd party app.
     * @param handler generic microagent-level async method handler.
     */
    public PluginMaLoaderAsyncContext(MethodSubscription context, AsyncDataHandler data_handler,
                                 String command, GenericPluginMaAsyncMethodHandler handler){

        // Spells out the starting state: no third-party object, no worker thread and no error.
        m_subscriptionObject = null;
        m_workerThread = null;
        m_hasError = false;

        m_context = context;
        m_command = command;
        m_handler = handler;
        // All fields are assigned without null checks. A null handler fails only later, in
        // getMethodDescriptor, sendData, sendError or clearError.
        m_data_handler = data_handler;
    }

    /**
     * Get the data handler associated with the asynchronous
     * method subscription.
     *
     * @return handle of data handler.
     */
    public synchronized AsyncDataHandler getAsyncDataHandler() {

        return m_data_handler;
    }

    /**
     * Get the worker thread associated with the asynchronous
     * method subscription.
     *
     * @return handle of worker thread.
     */
    public synchronized Thread getWorkerThread() {

        return m_workerThread;
    }

    /**
     * Set the worker thread associated with the asynchronous
     * method subscription.
     *
     * @param worker_thread handle of worker thread.
     */
    public synchronized void setWorkerThread(Thread worker_thread) {

        m_workerThread = worker_thread;
    }

    /**
     * Get the command associated with the asynchronous
     * method subscription.
     *
     * @return the command.
     */
    public synchronized String getCommand() {

        return m_command;
    }

    /**
     * Set the command associated with the asynchronous
     * method subscription.
     *
     * @param command the command.
     */
    public synchronized void setCommand(String command) {

        m_command = command;
    }

    /**
     * Set the 3rd party object associated with the asynchronous
     * method subscription.
     *
     * @param subscription_object 3rd party object.
     */
    public synchronized void setSubscriptionObject(Object subscription_object) {

        m_subscriptionObject = subscription_object;
    }

    /**
     * Get the 3rd party object associated with the asynchronous
     * method subscription.
     *
     * @return 3rd party object.
     */
    public synchronized Object getSubscriptionObject() {

        return m_subscriptionObject;
    }

    /**
     * Get the plugin MA method descriptor associated with the subscription.
     *
     * @return method descriptor.
     */
    public synchronized PluginMaMethodDescriptor getMethodDescriptor() {

        // Asks the shared handler each time instead of keeping a local copy, so this always
        // matches the handler's current descriptor.
        return m_handler.getMethodDescriptor();
    }

    /**
     * Send plugin MA methods data upstream. This method invokes
     * the generic invoker's <tt>sendData</tt> method.
     *
     * @param data data to be fed upstream.
     *
     * @exception PluginMaLoaderException thrown if upstream feed fails.
     */
    public void sendData(Object data) throws PluginMaLoaderException {

        // Not synchronized, unlike the accessors. Concurrent sends from plugin code all reach the
        // handler with the same data handler.
        m_handler.sendData(m_data_handler, data);
    }

    /**
     * Send plugin MA methods error upstream. This method invokes
     * the generic invoker's <tt>sendError</tt> method.
     *
     * @param err error to be sent upstream.
     *
     * @exception PluginMaLoaderException thrown if error feed fails.
     */
    public void sendError(String err) throws PluginMaLoaderException {

        m_handler.sendError(m_data_handler, err);
        // The flag is set only after sendError returns normally. If the upstream send throws, the
        // flag keeps its earlier value.
        m_hasError = true;
    }

    /**
     * Clear any error upstream. This method invokes
     * the generic invoker's <tt>clearError</tt> method.
     *
     * @exception PluginMaLoaderException thrown if clear error fails.
     */
    public void clearError() throws PluginMaLoaderException {

        m_handler.clearError(m_data_handler);
        // Cleared only once the handler's clearError succeeds. If it throws, hasError still
        // reports true.
        m_hasError = false;
    }

    /**
     * Returns whether this async context
     * has an error.
     *
     * @return whether this async context has error.
     */
    public boolean hasError() {

        // Reports the result of the most recent sendError or clearError that completed, not any
        // state held upstream.
        return m_hasError;
    }
}
