package com.tibco.hawkconsole.core;

import java.util.Iterator;

/**
 * Groups the agents that run a microagent of one name.
 */
public interface MicroAgentView {
	public String getMicroAgentName();
	public Iterator getAgents();
	public String getApplicationName();
}
