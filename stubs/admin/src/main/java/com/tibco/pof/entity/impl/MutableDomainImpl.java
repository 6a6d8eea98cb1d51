/* Stand-in for the administration server's object framework: only the members this project calls. */
package com.tibco.pof.entity.impl;

import com.tibco.pof.entity.Entity;
import com.tibco.pof.entity.EntityInvalidSyntaxException;
import com.tibco.pof.entity.build.MutableDomain;

import java.util.Iterator;

/**
 * A mutable copy of one store's tree.
 */
public class MutableDomainImpl implements MutableDomain
{
    private final String m_name;
    protected EntityStore.View m_view;

    public MutableDomainImpl(String name, EntityStore store)
    {
        m_name = name;
        m_view = store.newMutableView();
    }

    public String getName()
    {
        return m_name;
    }

    public Entity addChild(Class implementation, String name)
    {
        return view().getRoot().addChild(implementation, name);
    }

    public void removeChild(Entity child)
    {
        view().getRoot().removeChild(child);
    }

    public Entity getChildByName(Class type, String name)
    {
        return view().getRoot().getChildByName(type, name);
    }

    public Iterator searchEntities(Class type, String name)
    {
        return view().searchEntities(type, name);
    }

    public Entity getEntityByURI(String uri)
    {
        return view().getEntityByURI(uri);
    }

    public void commit() throws EntityInvalidSyntaxException
    {
        view().commit();
    }

    public void destroy()
    {
        if (m_view != null)
            m_view.discard();
        m_view = null;
    }

    protected EntityStore.View view()
    {
        if (m_view == null)
            throw new IllegalStateException("The mutable domain " + m_name + " was destroyed");
        return m_view;
    }
}
