/* Stand-in for the administration server's domain model: only the members this project calls. */
package com.tibco.pof.admindomain;

import java.util.Locale;

public interface DeployedStatus
{
    public int getDeployedStatus();

    public String getDisplayableDeployedStatus(int status, Locale locale);
}
