/* Stand-in for the administration server's domain model: only the members this project calls. */
package com.tibco.pof.admindomain.impl;

import com.tibco.pof.admindomain.build.MutableAdminDomain;
import com.tibco.pof.entity.AbstractEntity;
import com.tibco.pof.entity.EntityNotFoundException;
import com.tibco.pof.entity.build.MutableEntityStoreConfiguration;
import com.tibco.pof.entity.impl.AppDomain;
import com.tibco.pof.entity.impl.MutableDomainImpl;

public class MutableAdminDomainImpl extends MutableDomainImpl implements MutableAdminDomain
{
    private final AdminDomainImpl m_domain;

    MutableAdminDomainImpl(AdminDomainImpl domain)
    {
        super(domain.getName(), domain.getStore());
        m_domain = domain;
    }

    public AppDomain createAppDomain(String name)
    {
        if (getChildByName(AppDomainEntry.class, name) == null)
            addChild(AppDomainEntry.class, name);
        return new AppDomain(name, m_domain.getAppStore(name, null));
    }

    public void deleteAppDomain(String name) throws EntityNotFoundException
    {
        AbstractEntity entry = (AbstractEntity)getChildByName(AppDomainEntry.class, name);
        if (entry == null)
            throw new EntityNotFoundException("The application domain " + name + " is not found in domain " + getName());
        entry.markForDeletion();
        m_domain.cleanupAppDomains(name);
    }

    public MutableEntityStoreConfiguration getMutableEntityStoreConfiguration()
    {
        MutableEntityStoreConfiguration esc =
            (MutableEntityStoreConfiguration)getChildByName(EntityStoreConfigurationImpl.class, "EntityStoreConfiguration");
        if (esc == null)
            esc = (MutableEntityStoreConfiguration)addChild(EntityStoreConfigurationImpl.class, "EntityStoreConfiguration");
        return esc;
    }
}
