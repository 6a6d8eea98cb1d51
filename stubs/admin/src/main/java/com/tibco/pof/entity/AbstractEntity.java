/* Stand-in for the administration server's object framework: only the members this project calls. */
package com.tibco.pof.entity;

import com.tibco.pof.entity.build.MutableChildFactory;
import com.tibco.pof.entity.build.MutableEntity;
import com.tibco.pof.entity.build.MutableExtendible;
import com.tibco.pof.entity.impl.EntityStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * An entity of a domain's store. Its state is its fields: a mutable copy records what it
 * changes (added, marked for storage, marked for deletion) and a commit carries exactly that
 * to the stored entities, which every read-only holder sees.
 */
public abstract class AbstractEntity implements MutableEntity, MutableExtendible, MutableChildFactory, Serializable
{
    private static final long serialVersionUID = 1L;

    private String m_name;
    private String m_uri;
    private AbstractEntity m_parent;
    private ArrayList m_children = new ArrayList();

    private transient EntityStore.View m_view;
    private transient boolean m_deleted;

    public String getName()
    {
        return m_name;
    }

    public String getURI()
    {
        return m_uri;
    }

    public Class getEntityType()
    {
        return getClass();
    }

    /**
     * The entity this one was added to; null for an entity added to the domain itself.
     */
    public Entity getEntityStoreParent()
    {
        if (m_parent == null || m_parent.m_parent == null)
            return null;
        return m_parent;
    }

    /**
     * The live children whose type is the given class or interface.
     */
    public List getChildren(Class type)
    {
        List result = new ArrayList();
        for (Iterator i = m_children.iterator(); i.hasNext();)
        {
            AbstractEntity child = (AbstractEntity)i.next();
            if (!child.m_deleted && type.isInstance(child))
                result.add(child);
        }
        return result;
    }

    public Iterator getChildrenClasses()
    {
        LinkedHashSet types = new LinkedHashSet();
        for (Iterator i = m_children.iterator(); i.hasNext();)
        {
            AbstractEntity child = (AbstractEntity)i.next();
            if (!child.m_deleted)
                types.add(child.getEntityType());
        }
        return types.iterator();
    }

    public Entity getChildByName(Class type, String name)
    {
        for (Iterator i = getChildren(type).iterator(); i.hasNext();)
        {
            AbstractEntity child = (AbstractEntity)i.next();
            if (child.m_name.equals(name))
                return child;
        }
        return null;
    }

    /**
     * Creates an entity of the given implementation class under this one.
     */
    public Entity addChild(Class implementation, String name)
    {
        AbstractEntity child;
        try
        {
            child = (AbstractEntity)implementation.getDeclaredConstructor().newInstance();
        }
        catch (Exception e)
        {
            throw new EntityStoreException("Cannot create " + implementation.getName(), e);
        }
        child.m_name = name;
        child.m_uri = m_uri + "/" + child.getEntityType().getName() + "[" + name + "]";
        child.m_parent = this;
        child.m_view = m_view;
        m_children.add(child);
        if (m_view != null)
            m_view.added(child);
        return child;
    }

    public void removeChild(Entity child)
    {
        m_children.remove(child);
    }

    public boolean isMutable()
    {
        return m_view != null && m_view.isMutable();
    }

    public boolean isNew()
    {
        return m_view != null && m_view.isAdded(this);
    }

    public void markForStorage()
    {
        if (m_view != null)
            m_view.changed(this);
    }

    public void markForDeletion()
    {
        m_deleted = true;
        if (m_view != null)
            m_view.deleted(this);
    }

    //---------- used by the store
    public final void initRoot(String uri)
    {
        m_name = uri;
        m_uri = uri;
    }

    public final AbstractEntity storeParent()
    {
        return m_parent;
    }

    public final List storeChildren()
    {
        return m_children;
    }

    public final void attach(EntityStore.View view, AbstractEntity parent)
    {
        m_view = view;
        m_parent = parent;
        m_deleted = false;
        for (Iterator i = m_children.iterator(); i.hasNext();)
            ((AbstractEntity)i.next()).attach(view, this);
    }

    public final void copyIdentity(AbstractEntity from)
    {
        m_name = from.m_name;
        m_uri = from.m_uri;
    }

    public final boolean isMarkedForDeletion()
    {
        for (AbstractEntity e = this; e != null; e = e.m_parent)
            if (e.m_deleted)
                return true;
        return false;
    }
}
