/* Stand-in for the administration server's domain model: only the members this project calls. */
package com.tibco.pof.admindomain;

import java.util.Locale;

public interface DeploymentStatus
{
    public int getDeploymentStatus();

    public String getDisplayableDeploymentStatus(int status, Locale locale);
}
