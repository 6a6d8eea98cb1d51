/*
 * Holds the state of one async AMI method call: the session's method context, the current command,
 * the handler that created it, and an optional subscription object and worker thread. Code running
 * the method can store these last two. The accessors are synchronized on this instance, so a value
 * set by one thread is seen by another that calls the getter. sendData and sendError pass the
 * stored context to the handler.
 */
package COM.TIBCO.hawk.ami.loader;

import COM.TIBCO.hawk.ami.AmiException;
import COM.TIBCO.hawk.ami.AmiMethodContext;

public class AmiLoaderAsyncContext {

    private AmiMethodContext m_context;
    private String m_command;
    private GenericAmiAsyncMethodHandler m_handler;
    /**
     * Both stay null until the invoked code sets them.
     */
    private Object m_subscriptionObject = null;
    private Thread m_workerThread = null;

    public AmiLoaderAsyncContext(AmiMethodContext context,
            String command,
            GenericAmiAsyncMethodHandler handler) {

        this.m_context = context;
        this.m_command = command;
        this.m_handler = handler;
    }

    public synchronized AmiMethodContext getAmiMethodContext() {
        return m_context;
    }

    public synchronized Thread getWorkerThread() {
        return m_workerThread;
    }

    public synchronized void setWorkerThread(Thread workerThread) {
        this.m_workerThread = workerThread;
    }

    public synchronized String getCommand() {
        return m_command;
    }

    /**
     * The handler changes this from "start" to "stop" when the subscription ends.
     */
    public synchronized void setCommand(String command) {
        this.m_command = command;
    }

    public synchronized void setSubscriptionObject(Object subscriptionObject) {
        this.m_subscriptionObject = subscriptionObject;
    }

    public synchronized Object getSubscriptionObject() {
        return m_subscriptionObject;
    }

    public synchronized AmiMethodDescriptor getAmiMethodDescriptor() {
        return m_handler.getAmiMethodDescriptor();
    }

    /**
     * This is not synchronized, so a slow send does not block the accessor calls on this object.
     */
    public void sendData(Object data)
    throws AmiException, AmiLoaderException {
        m_handler.sendData(m_context, data);
    }

    public void sendError(String error)
    throws AmiException, AmiLoaderException {
        m_handler.sendError(m_context, error);
    }
}
