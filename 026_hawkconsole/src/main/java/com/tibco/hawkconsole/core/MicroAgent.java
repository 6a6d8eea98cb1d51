package com.tibco.hawkconsole.core;

import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentID;

import java.util.Iterator;
import java.util.List;

/**
 * A microagent running on one agent.
 */
public interface MicroAgent {
	public Agent getAgent();
    public String getName();
    public String getDisplayName();

    /**
     * Several microagents can share a display name; the instance number tells them apart.
     */
    public String getDisplayNameWithInstanceNumber();
    public String getInstanceNumber();
    
	public MicroAgentID getMicroAgentID();
	public MicroAgentDescriptor getMicroAgentDescriptor();

    public List getQueryMethods();
    public List getActionMethods();
    public String getMethodFormattedString(MethodDescriptor md,
                                           String rowString);
    
    public Iterator getAlerts();
	public String getApplicationName();
}
