package COM.TIBCO.hawk.console.hawkeye;

import COM.TIBCO.hawk.console.nest.console.AgentEventMonitorListener;
import COM.TIBCO.hawk.util.TransportFatalCallBack;
import COM.TIBCO.hawk.util.TransportRecoveryCallBack;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Messaging transport used by the agent monitor.
 */
public interface AgentMonitorTransport {

    /**
     * Receives the monitor and the same config map used to choose the provider; a failure to set
     * up the transport is reported as ConsoleInitializationException.
     */
    public void initTransport(AgentMonitor agentMonitor, final Map config) throws ConsoleInitializationException;

    /**
     * Gets called when the AgentMonitor is shut down for final cleanup.
     */
    public void destroy();

    /**
     * The listener receives all agent, microagent and rule base messages and internal errors from
     * this transport.
     */
    public void setAgentEventMonitorListener(AgentEventMonitorListener listener);

    public void setEncoding(String encoding) throws UnsupportedEncodingException;

    /**
     * Exposes the underlying messaging object; callers must know the concrete transport type to
     * use it.
     */
    public Object getNativeTransport();
    
    public void setFatalErrorCallBack(TransportFatalCallBack callback);
    
    public void setRecoveryCallBack(TransportRecoveryCallBack callback);
}
