package com.tibco.hawkconsole.core;

import com.tibco.uac.monitor.AlertValue;

import java.util.Iterator;

/**
 * A rulebase loaded on one agent, identified by name plus checksum.
 */
public interface Rulebase {
	public Agent getAgent();

    // return short name
    public String getName();

    // return name!checksum
    public String getID();

    public String toXML();

	public Iterator getAlerts();
	public AlertValue getHighestAlertValue();
}
