/* Stand-in for the adapter SDK's tracing: only the members this project calls. */
package com.tibco.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The components (sinks) of one application.
 */
public class MComponentRegistry
{
    private final List m_components = new ArrayList();

    public synchronized void register(Object component)
    {
        m_components.add(component);
    }
}
