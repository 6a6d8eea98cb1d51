/* Stand-in for the administration server's domain model: only the members this project calls. */
package com.tibco.pof.admindomain;

/**
 * Where one service of a deployed application runs.
 */
public interface ServiceContainerBindingRuntimeConfiguration
{
    public OSProcessRuntimeConfiguration getOSProcessRuntimeConfiguration();

    public ContainerRuntimeConfiguration getContainerRuntimeConfiguration();

    public ServiceContainerBinding getServiceContainerBinding();
}
