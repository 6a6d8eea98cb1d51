/* Stand-in for the administration server's domain model: only the members this project calls. */
package com.tibco.pof.admindomain;

import java.util.List;

public interface Deployment
{
    public List getServiceContainerBindingRuntimeConfigurations();
}
