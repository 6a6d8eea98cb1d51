/*
 * Read-only view of one Hawk agent: its identity, platform, alert state, and the rulebases and
 * microagents it hosts, which callers look up by name or ID or walk with iterators.
 */
package com.tibco.hawkconsole.core;

import com.tibco.uac.monitor.AlertValue;

import java.util.Iterator;
import java.util.List;

public interface Agent {
    /**
     * Platform codes returned by getOsType; UNKNOWN_TYPE is returned when the OS name matches none
     * of them.
     */
    public static final int AIX_TYPE        = 0;
    public static final int APPLE_TYPE      = 1;
    public static final int HPUX_TYPE       = 2;
    public static final int LINUX_TYPE      = 3;
    public static final int MAINFRAME_TYPE  = 4;
    public static final int DEC_UNIX_TYPE   = 5;
    public static final int OS400_TYPE      = 6;
    public static final int SOLARIS_TYPE    = 7;
    public static final int VMS_TYPE        = 8;
    public static final int WINDOWS_TYPE    = 9;
    public static final int UNKNOWN_TYPE    = -1;

    public String getName();
    public String getHawkDomain();
    public String getHawkClusterName();
    public Long   getUptime();
    public String getOsVersion();
    public String getOsArch();
    public String getOsName();
    public int    getOsType();
    public String getIPAddress();
    public AlertValue getHighestAlertValue();
    public int getNumberOfRulebases();
    /**
     * Raw iterator; AgentImpl fills it with RulebaseImpl objects built from the agent's current
     * rulebase status.
     */
    public Iterator getRulebases();
    public Rulebase getRulebase(String rulebaseName);
	/**
	 * Takes the name!checksum form that Rulebase.getID returns.
	 */
	public Rulebase getRulebaseByID(String rulebaseID);
    public int getNumberOfMicroAgents();
    public Iterator getMicroAgents();
    public String getRepositoryName();
    public MicroAgent getMicroAgent(String microAgentName);
    // a microAgentName + instance Name => many microAgentID
    public List getMicroAgentList(String microAgentDisplayName);
}
