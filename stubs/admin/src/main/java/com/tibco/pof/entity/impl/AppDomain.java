/* Stand-in for the administration server's object framework: only the members this project calls. */
package com.tibco.pof.entity.impl;

import com.tibco.pof.entity.Entity;
import com.tibco.pof.entity.build.MutableDomain;

import java.util.Iterator;

/**
 * The read-only view of an application domain: a named store of an administration domain.
 * Its entities are the stored ones, so they show each commit.
 */
public class AppDomain
{
    private final String m_name;
    private final EntityStore m_store;

    public AppDomain(String name, EntityStore store)
    {
        m_name = name;
        m_store = store;
    }

    public String getName()
    {
        return m_name;
    }

    public Entity getChildByName(Class type, String name)
    {
        return m_store.getReadOnlyView().getRoot().getChildByName(type, name);
    }

    public Iterator searchEntities(Class type, String name)
    {
        return m_store.getReadOnlyView().searchEntities(type, name);
    }

    /**
     * A new mutable copy on each call.
     */
    public MutableDomain getMutableDomain()
    {
        return new MutableDomainImpl(m_name, m_store);
    }

    public void clearCache()
    {
    }

    public void destroy()
    {
    }

    /**
     * Drops the stored entities of this application domain.
     */
    public void uninstall()
    {
        m_store.getFile().delete();
    }
}
