/*
 * Describes one alert raised on a microagent, with its severity, text, time, the rule details
 * behind it and, once cleared, the reason.
 */
package com.tibco.hawkconsole.core;

import java.util.Date;
import java.util.Properties;

public interface Alert {
    /**
     * Severity codes returned by getState, rising from OK to DEAD.
     */
    public static final int OK   = 0x1;
    public static final int LOW  = 0x2;
    public static final int MEDIUM  = 0x3;
    public static final int HIGH  = 0x4;
    public static final int DEAD  = 0x5;

    public MicroAgent getMicroAgent();
    public String getDomain();
	public String getAgentName();
    public int    getState();
    public long   getID();
    public String getText();
    public Date   getTimestamp();
    public String getRuleBaseName();
    public String getRule();
    public String getDataSource();
    public String getTest();
    public String getAction();
	public String getReasonCleared();
	public Properties getEventProperties();
}
