/* Stand-in for the administration server's domain model: only the members this project calls. */
package com.tibco.pof.admindomain;

import com.tibco.pof.entity.Entity;

/**
 * An application configured in the administration domain.
 */
public interface ApplicationConfiguration extends Entity
{
    public String getID();

    public String getDeploymentName();

    public DeploymentConfigurationRevision getActiveDeploymentConfigurationRevision();
}
