/* Stand-in for the administration server's domain model: only the members this project calls. */
package com.tibco.pof.admindomain;

public interface ServiceContainerBinding
{
    public String getExtendedName();

    public ServiceConfiguration getServiceConfiguration();

    public Product getProduct();

    /** The name of the microagent the container's process registers with the Hawk agent. */
    public String getHawkMicroAgentName();
}
