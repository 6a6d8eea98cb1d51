/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.pof.authorization.AuthenticationContext;
import com.tibco.pof.entity.Entity;
import com.tibco.pof.entity.build.MutableEntity;

/** Adapts any object; storing marks a mutable entity for storage, and errors added fail the store. */
public class DefaultEntityAdapter implements EntityAdapter
{
    private final Object m_entity;
    private final boolean m_forceReadOnly;
    private StringBuffer m_errors;

    public DefaultEntityAdapter(Object entity, boolean forceReadOnly)
    {
        m_entity = entity;
        m_forceReadOnly = forceReadOnly;
    }

    public boolean getForceReadOnly()
    {
        return m_forceReadOnly;
    }

    public Object getEntity()
    {
        return m_entity;
    }

    public String getName()
    {
        return m_entity instanceof Entity ? ((Entity)m_entity).getName() : String.valueOf(m_entity);
    }

    public boolean isMutable()
    {
        return !m_forceReadOnly && m_entity instanceof MutableEntity;
    }

    public boolean isNew()
    {
        return false;
    }

    public EntityAdapter getMutableClone(AuthenticationContext context) throws EntityException
    {
        return this;
    }

    public void apply(AuthenticationContext context) throws EntityException
    {
        store(context);
    }

    public void store(AuthenticationContext context) throws EntityException
    {
        if (m_errors != null)
        {
            String message = m_errors.toString();
            m_errors = null;
            throw new EntityException(message);
        }
        if (isMutable())
            ((MutableEntity)m_entity).markForStorage();
    }

    public void breakLock(AuthenticationContext context) throws EntityException
    {
    }

    public void addError(String error)
    {
        if (m_errors == null)
            m_errors = new StringBuffer();
        m_errors.append("<br>").append(error);
    }

    public void release()
    {
    }

    public void refresh()
    {
    }
}
