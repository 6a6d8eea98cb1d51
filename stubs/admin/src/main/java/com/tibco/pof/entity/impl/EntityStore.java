/* Stand-in for the administration server's object framework: the file store behind a domain. */
package com.tibco.pof.entity.impl;

import com.tibco.pof.entity.AbstractEntity;
import com.tibco.pof.entity.Entity;
import com.tibco.pof.entity.EntityInvalidSyntaxException;
import com.tibco.pof.entity.EntityListenerManager;
import com.tibco.pof.entity.EntityStoreException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * One file holding a tree of entities. The stored tree is what read-only holders see; each
 * mutable view works on its own copy, and commit carries the entities it added, marked for
 * storage or marked for deletion into the stored tree and writes the file.
 */
public class EntityStore
{
    /** The root of a tree: the domain itself. */
    public static class Root extends AbstractEntity
    {
        private static final long serialVersionUID = 1L;
    }

    /** A read-only or mutable look at the tree of a store. */
    public static class View
    {
        private final EntityStore m_store;
        private final Root m_root;
        private final boolean m_mutable;
        private LinkedHashSet m_added = new LinkedHashSet();
        private LinkedHashSet m_changed = new LinkedHashSet();
        private LinkedHashSet m_deleted = new LinkedHashSet();

        View(EntityStore store, Root root, boolean mutable)
        {
            m_store = store;
            m_root = root;
            m_mutable = mutable;
            root.attach(this, null);
        }

        public Root getRoot()
        {
            return m_root;
        }

        public boolean isMutable()
        {
            return m_mutable;
        }

        public void added(AbstractEntity e)
        {
            if (m_mutable)
                m_added.add(e);
        }

        public boolean isAdded(AbstractEntity e)
        {
            return m_added.contains(e);
        }

        public void changed(AbstractEntity e)
        {
            if (m_mutable)
                m_changed.add(e);
        }

        public void deleted(AbstractEntity e)
        {
            if (m_mutable)
                m_deleted.add(e);
        }

        public void commit() throws EntityInvalidSyntaxException
        {
            m_store.commit(this);
        }

        public void discard()
        {
            m_added.clear();
            m_changed.clear();
            m_deleted.clear();
        }

        public Entity getEntityByURI(String uri)
        {
            return find(m_root, uri);
        }

        /**
         * Every live entity of the type in the tree; an empty or null name matches all names.
         */
        public Iterator searchEntities(Class type, String name)
        {
            List result = new ArrayList();
            search(m_root, type, name, result);
            return result.iterator();
        }

        private static void search(AbstractEntity e, Class type, String name, List result)
        {
            for (Iterator i = e.storeChildren().iterator(); i.hasNext();)
            {
                AbstractEntity child = (AbstractEntity)i.next();
                if (child.isMarkedForDeletion())
                    continue;
                if (type.isInstance(child) && (name == null || name.length() == 0 || name.equals(child.getName())))
                    result.add(child);
                search(child, type, name, result);
            }
        }
    }

    private final File m_file;
    private final ClassLoader m_loader;
    private final View m_readOnly;

    public EntityStore(File file, String uri, ClassLoader loader)
    {
        m_file = file;
        m_loader = loader;
        Root root = null;
        if (file.exists())
        {
            try
            {
                InputStream in = new FileInputStream(file);
                try
                {
                    root = (Root)read(in);
                }
                finally
                {
                    in.close();
                }
            }
            catch (Exception e)
            {
                throw new EntityStoreException("Cannot read the entity store " + file, e);
            }
        }
        else
        {
            root = new Root();
            root.initRoot(uri);
        }
        m_readOnly = new View(this, root, false);
    }

    public File getFile()
    {
        return m_file;
    }

    public View getReadOnlyView()
    {
        return m_readOnly;
    }

    public synchronized View newMutableView()
    {
        return new View(this, (Root)copy(m_readOnly.getRoot()), true);
    }

    synchronized void commit(View v) throws EntityInvalidSyntaxException
    {
        for (Iterator i = v.m_added.iterator(); i.hasNext();)
        {
            AbstractEntity e = (AbstractEntity)i.next();
            if (e.getName() == null || e.getName().trim().length() == 0)
                throw new EntityInvalidSyntaxException("An entity of type " + e.getEntityType().getName() + " has no name");
        }
        Map stored = new HashMap();
        index(m_readOnly.getRoot(), stored);
        List added = new ArrayList();
        List changed = new ArrayList();
        List removed = new ArrayList();

        for (Iterator i = v.m_deleted.iterator(); i.hasNext();)
        {
            AbstractEntity s = (AbstractEntity)stored.get(((AbstractEntity)i.next()).getURI());
            if (s != null && s.storeParent() != null && s.storeParent().storeChildren().remove(s))
            {
                removed.add(s);
                unindex(s, stored);
            }
        }
        for (Iterator i = v.m_added.iterator(); i.hasNext();)
        {
            AbstractEntity e = (AbstractEntity)i.next();
            if (e.isMarkedForDeletion() || stored.containsKey(e.getURI()))
                continue;
            AbstractEntity parent = (AbstractEntity)stored.get(e.storeParent().getURI());
            if (parent == null)
                continue;
            AbstractEntity s = newLike(e);
            parent.storeChildren().add(s);
            s.attach(m_readOnly, parent);
            stored.put(s.getURI(), s);
            added.add(s);
        }
        LinkedHashSet toCopy = new LinkedHashSet(v.m_added);
        toCopy.addAll(v.m_changed);
        for (Iterator i = toCopy.iterator(); i.hasNext();)
        {
            AbstractEntity e = (AbstractEntity)i.next();
            AbstractEntity s = (AbstractEntity)stored.get(e.getURI());
            if (e.isMarkedForDeletion() || s == null)
                continue;
            copyState(e, s);
            if (!added.contains(s))
                changed.add(s);
        }
        v.discard();
        save();

        for (Iterator i = added.iterator(); i.hasNext();)
            EntityListenerManager.fire((Entity)i.next(), 0);
        for (Iterator i = changed.iterator(); i.hasNext();)
            EntityListenerManager.fire((Entity)i.next(), 1);
        for (Iterator i = removed.iterator(); i.hasNext();)
            EntityListenerManager.fire((Entity)i.next(), 2);
    }

    public synchronized void save()
    {
        try
        {
            m_file.getParentFile().mkdirs();
            File tmp = new File(m_file.getPath() + ".tmp");
            OutputStream out = new FileOutputStream(tmp);
            try
            {
                write(m_readOnly.getRoot(), out);
            }
            finally
            {
                out.close();
            }
            if (!tmp.renameTo(m_file))
            {
                m_file.delete();
                if (!tmp.renameTo(m_file))
                    throw new IOException("Cannot replace " + m_file);
            }
        }
        catch (IOException e)
        {
            throw new EntityStoreException("Cannot write the entity store " + m_file, e);
        }
    }

    private static void index(AbstractEntity e, Map map)
    {
        map.put(e.getURI(), e);
        for (Iterator i = e.storeChildren().iterator(); i.hasNext();)
            index((AbstractEntity)i.next(), map);
    }

    /** An entity deleted and added again in one commit is stored anew. */
    private static void unindex(AbstractEntity e, Map map)
    {
        map.remove(e.getURI());
        for (Iterator i = e.storeChildren().iterator(); i.hasNext();)
            unindex((AbstractEntity)i.next(), map);
    }

    private static Entity find(AbstractEntity e, String uri)
    {
        if (uri.equals(e.getURI()))
            return e;
        if (!uri.startsWith(e.getURI()))
            return null;
        for (Iterator i = e.storeChildren().iterator(); i.hasNext();)
        {
            Entity found = find((AbstractEntity)i.next(), uri);
            if (found != null)
                return found;
        }
        return null;
    }

    private AbstractEntity newLike(AbstractEntity e)
    {
        try
        {
            AbstractEntity s = (AbstractEntity)e.getClass().getDeclaredConstructor().newInstance();
            s.copyIdentity(e);
            return s;
        }
        catch (Exception ex)
        {
            throw new EntityStoreException("Cannot create " + e.getClass().getName(), ex);
        }
    }

    /**
     * Copies the fields the entity's own classes declare, as a deep copy.
     */
    private void copyState(AbstractEntity from, AbstractEntity to)
    {
        List fields = new ArrayList();
        for (Class c = from.getClass(); c != AbstractEntity.class && c != null; c = c.getSuperclass())
        {
            Field[] declared = c.getDeclaredFields();
            for (int i = 0; i < declared.length; i++)
            {
                int mod = declared[i].getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod))
                {
                    declared[i].setAccessible(true);
                    fields.add(declared[i]);
                }
            }
        }
        try
        {
            Object[] values = new Object[fields.size()];
            for (int i = 0; i < values.length; i++)
                values[i] = ((Field)fields.get(i)).get(from);
            values = (Object[])copy(values);
            for (int i = 0; i < values.length; i++)
                ((Field)fields.get(i)).set(to, values[i]);
        }
        catch (IllegalAccessException e)
        {
            throw new EntityStoreException("Cannot copy " + from.getURI(), e);
        }
    }

    private Object copy(Object o)
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            write(o, out);
            return read(new ByteArrayInputStream(out.toByteArray()));
        }
        catch (Exception e)
        {
            throw new EntityStoreException("Cannot copy entities of " + m_file, e);
        }
    }

    private static void write(Object o, OutputStream out) throws IOException
    {
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(o);
        oos.flush();
    }

    private Object read(InputStream in) throws IOException, ClassNotFoundException
    {
        ObjectInputStream ois = new ObjectInputStream(in)
        {
            protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
                if (m_loader != null)
                {
                    try
                    {
                        return Class.forName(desc.getName(), false, m_loader);
                    }
                    catch (ClassNotFoundException ignore)
                    {
                    }
                }
                return super.resolveClass(desc);
            }
        };
        return ois.readObject();
    }
}
