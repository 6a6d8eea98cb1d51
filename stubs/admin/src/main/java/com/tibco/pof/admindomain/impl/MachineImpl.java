/* Stand-in for the administration server's domain model: a machine of the domain. */
package com.tibco.pof.admindomain.impl;

import com.tibco.pof.admindomain.Machine;
import com.tibco.pof.entity.AbstractEntity;

/**
 * A machine of the administration domain, named by its host name. The stand-in installs no
 * runtime on it: its version is 0.
 */
public class MachineImpl extends AbstractEntity implements Machine
{
    private static final long serialVersionUID = 1L;

    public long getStoredTSMVersionNumber()
    {
        return 0;
    }

    public String getMachineName()
    {
        return getName();
    }
}
