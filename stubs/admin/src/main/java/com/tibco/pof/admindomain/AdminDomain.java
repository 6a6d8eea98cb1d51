/* Stand-in for the administration server's domain model: only the members this project calls. */
package com.tibco.pof.admindomain;

import com.tibco.pof.entity.EntityNotFoundException;
import com.tibco.pof.entity.build.MutableDomain;
import com.tibco.pof.entity.impl.AppDomain;

import java.util.Iterator;
import java.util.List;

/**
 * The read-only view of an administration domain.
 */
public interface AdminDomain
{
    public String getName();

    public AppDomain getAppDomain(String name) throws EntityNotFoundException;

    public AppDomain getAppDomain(String name, ClassLoader loader) throws EntityNotFoundException;

    public Iterator getAllAppDomainNamess();

    /** A MutableAdminDomain. */
    public MutableDomain getMutableDomain();

    public List getMachines();

    /** The machine this administration server runs on; null when the domain does not hold it. */
    public Machine getMachine();

    public Machine getMachineByName(String name) throws EntityNotFoundException;

    public List getAllApplicationConfigurations();

    public ApplicationConfiguration getApplicationConfigurationByID(String id) throws EntityNotFoundException;

    public void destroy();
}
