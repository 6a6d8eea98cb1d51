/*
 * Event that AgentMonitor builds around an AgentInstance for agent-alive and agent-expired
 * callbacks.
 */
package COM.TIBCO.hawk.console.hawkeye;

public class AgentMonitorEvent extends MonitorEvent {

    private static final long serialVersionUID = 5975319519643696716L;

    public AgentMonitorEvent(Object obj) {
        super(obj);
    }
}
