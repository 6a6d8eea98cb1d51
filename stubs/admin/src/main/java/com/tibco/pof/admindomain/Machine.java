/* Stand-in for the administration server's domain model: only the members this project calls. */
package com.tibco.pof.admindomain;

import com.tibco.pof.entity.Entity;

/**
 * A machine of the administration domain.
 */
public interface Machine extends Entity
{
    /** The version of the runtime installed on the machine, as VersionNumber counts it. */
    public long getStoredTSMVersionNumber();

    public String getMachineName();
}
