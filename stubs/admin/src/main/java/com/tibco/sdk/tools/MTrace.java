/* Stand-in for the adapter SDK's tracing: only the members this project calls. */
package com.tibco.sdk.tools;

import com.tibco.sdk.MMessageBundle;
import com.tibco.sdk.MTrackingInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Writes trace lines of roles (errorRole, warnRole, infoRole, debugRole) to the sinks they
 * are mapped to. A mapped role is active until disabled.
 */
public class MTrace
{
    private final String m_appName;
    private final Map m_sinks = new HashMap();
    private final Set m_enabled = new HashSet();
    private boolean m_restricted;

    public MTrace()
    {
        this("");
    }

    public MTrace(String appName)
    {
        m_appName = appName;
    }

    public synchronized void addMapping(String role, MSink sink)
    {
        m_sinks.put(role, sink);
    }

    /** Disables every role; enable then turns single roles back on. */
    public synchronized void disable()
    {
        m_restricted = true;
        m_enabled.clear();
    }

    public synchronized void enable(String role)
    {
        m_enabled.add(role);
    }

    public synchronized boolean isRoleActive(String role)
    {
        return m_sinks.containsKey(role) && (!m_restricted || m_enabled.contains(role));
    }

    public void debug(String msg, MTrackingInfo info)
    {
        write("debugRole", msg);
    }

    /**
     * Writes the message of the id, with the values, as an error.
     */
    public void trace(String id, MTrackingInfo info, Object... params)
    {
        write("errorRole", MMessageBundle.getMessage(id, params));
    }

    private void write(String role, String msg)
    {
        MSink sink;
        synchronized (this)
        {
            if (!isRoleActive(role))
                return;
            sink = (MSink)m_sinks.get(role);
        }
        sink.write(new SimpleDateFormat("yyyy MMM dd HH:mm:ss:SSS").format(new Date()) + " " + m_appName + " ["
                   + role + "] " + msg);
    }
}
