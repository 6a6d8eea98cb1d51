/* Stand-in for the adapter SDK's tracing: only the members this project calls. */
package com.tibco.sdk.tools;

import com.tibco.sdk.MComponentRegistry;

/**
 * Where trace lines of the roles mapped to it go.
 */
public abstract class MSink
{
    private final String m_name;

    protected MSink(MComponentRegistry registry, String name)
    {
        m_name = name;
        registry.register(this);
    }

    public String getName()
    {
        return m_name;
    }

    public abstract void write(String line);
}
