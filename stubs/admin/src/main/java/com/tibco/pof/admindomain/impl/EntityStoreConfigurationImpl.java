/* Stand-in for the administration server's domain model: only the members this project calls. */
package com.tibco.pof.admindomain.impl;

import com.tibco.pof.entity.AbstractLogicalEntity;
import com.tibco.pof.entity.build.MutableEntityStoreConfiguration;

import java.util.HashMap;

public class EntityStoreConfigurationImpl extends AbstractLogicalEntity implements MutableEntityStoreConfiguration
{
    private static final long serialVersionUID = 1L;

    protected HashMap m_implementations = new HashMap();

    public String getImplementation(String entityType)
    {
        return (String)m_implementations.get(entityType);
    }

    public void setImplementation(Class entityType, Class implementation)
    {
        m_implementations.put(entityType.getName(), implementation.getName());
        markForStorage();
    }
}
