/* Stand-in for the administration server's domain model: only the members this project calls. */
package com.tibco.pof.admindomain.build;

import com.tibco.pof.entity.EntityNotFoundException;
import com.tibco.pof.entity.build.MutableDomain;
import com.tibco.pof.entity.build.MutableEntityStoreConfiguration;
import com.tibco.pof.entity.impl.AppDomain;

public interface MutableAdminDomain extends MutableDomain
{
    public AppDomain createAppDomain(String name);

    public void deleteAppDomain(String name) throws EntityNotFoundException;

    public MutableEntityStoreConfiguration getMutableEntityStoreConfiguration();
}
