package COM.TIBCO.hawk.console.hawkeye;

import java.util.EventListener;

/**
 * Marker interface of the listeners an AgentMonitor calls.
 */
public interface MonitorListener extends EventListener {
}
