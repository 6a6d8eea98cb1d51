/*
 * Callback for agent, microagent and alert changes; onEvent receives the agent, one of the event
 * codes below and an Alert argument.
 */
package com.tibco.hawkconsole.core;

public interface HawkEventListener {
    public static final int ALERT_CLEARED = 0;
    public static final int ALERT_SET = 1;
    public static final int AGENT_ALIVE = 2;
    public static final int AGENT_EXPIRED = 3;
    public static final int MICROAGENT_ADDED = 4;
    public static final int MICROAGENT_REMOVED = 5;

    public void onEvent(Agent agent, int event, Alert arg);
}
