/* Stand-in for the adapter SDK's tracing: only the members this project calls. */
package com.tibco.sdk.tools;

import com.tibco.sdk.MComponentRegistry;

public class MStdoutSink extends MSink
{
    public MStdoutSink(MComponentRegistry registry, String name)
    {
        super(registry, name);
    }

    public synchronized void write(String line)
    {
        System.out.println(line);
    }
}
