/* Stand-in for the administration server's domain model: only the members this project calls. */
package com.tibco.pof.admindomain.impl;

import com.tibco.pof.admindomain.AdminDomain;
import com.tibco.pof.admindomain.ApplicationConfiguration;
import com.tibco.pof.admindomain.Machine;
import com.tibco.pof.entity.AbstractEntity;
import com.tibco.pof.entity.EntityNotFoundException;
import com.tibco.pof.entity.build.MutableDomain;
import com.tibco.pof.entity.impl.AppDomain;
import com.tibco.pof.entity.impl.EntityStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An administration domain kept in its folder: admin.ser holds the domain's own entities
 * (application domain records, machines, application configurations, the administrator model)
 * and app-NAME.ser the entities of each application domain.
 */
public class AdminDomainImpl implements AdminDomain
{
    private static final Map s_domains = new HashMap();

    private final String m_name;
    private final File m_home;
    private final EntityStore m_store;
    private final Map m_appStores = new HashMap();

    private AdminDomainImpl(String name)
    {
        m_name = name;
        m_home = DomainSettings.getFile(name).getParentFile();
        m_store = new EntityStore(new File(m_home, "admin.ser"), "pof:" + name, AdminDomainImpl.class.getClassLoader());
    }

    /**
     * The one view of the named domain in this process.
     */
    public static synchronized AdminDomainImpl getDomain(String name)
    {
        AdminDomainImpl d = (AdminDomainImpl)s_domains.get(name);
        if (d == null)
        {
            DomainSettings.load(name);
            d = new AdminDomainImpl(name);
            s_domains.put(name, d);
        }
        return d;
    }

    public String getName()
    {
        return m_name;
    }

    public EntityStore getStore()
    {
        return m_store;
    }

    public AppDomain getAppDomain(String name) throws EntityNotFoundException
    {
        return getAppDomain(name, null);
    }

    public synchronized AppDomain getAppDomain(String name, ClassLoader loader) throws EntityNotFoundException
    {
        if (m_store.getReadOnlyView().getRoot().getChildByName(AppDomainEntry.class, name) == null)
            throw new EntityNotFoundException("The application domain " + name + " is not found in domain " + m_name);
        return new AppDomain(name, getAppStore(name, loader));
    }

    synchronized EntityStore getAppStore(String name, ClassLoader loader)
    {
        EntityStore store = (EntityStore)m_appStores.get(name);
        if (store == null)
        {
            store = new EntityStore(new File(m_home, "app-" + name + ".ser"), "pof:" + m_name + "/" + name,
                                    loader != null ? loader : Thread.currentThread().getContextClassLoader());
            m_appStores.put(name, store);
        }
        return store;
    }

    /**
     * Forgets the loaded entities of the application domain; the next look-up reads its store
     * again.
     */
    public synchronized void cleanupAppDomains(String name)
    {
        m_appStores.remove(name);
    }

    public Iterator getAllAppDomainNamess()
    {
        List names = new ArrayList();
        for (Iterator i = m_store.getReadOnlyView().getRoot().getChildren(AppDomainEntry.class).iterator(); i.hasNext();)
            names.add(((AbstractEntity)i.next()).getName());
        return names.iterator();
    }

    public MutableDomain getMutableDomain()
    {
        return new MutableAdminDomainImpl(this);
    }

    public List getMachines()
    {
        return m_store.getReadOnlyView().getRoot().getChildren(Machine.class);
    }

    public Machine getMachine()
    {
        try
        {
            return (Machine)m_store.getReadOnlyView().getRoot().getChildByName(Machine.class,
                                                                               java.net.InetAddress.getLocalHost().getHostName());
        }
        catch (java.io.IOException e)
        {
            return null;
        }
    }

    public Machine getMachineByName(String name) throws EntityNotFoundException
    {
        Machine m = (Machine)m_store.getReadOnlyView().getRoot().getChildByName(Machine.class, name);
        if (m == null)
            throw new EntityNotFoundException("The machine " + name + " is not found in domain " + m_name);
        return m;
    }

    public List getAllApplicationConfigurations()
    {
        return m_store.getReadOnlyView().getRoot().getChildren(ApplicationConfiguration.class);
    }

    public ApplicationConfiguration getApplicationConfigurationByID(String id) throws EntityNotFoundException
    {
        for (Iterator i = getAllApplicationConfigurations().iterator(); i.hasNext();)
        {
            ApplicationConfiguration ac = (ApplicationConfiguration)i.next();
            if (ac.getID().equals(id))
                return ac;
        }
        throw new EntityNotFoundException("The application configuration " + id + " is not found in domain " + m_name);
    }

    /**
     * The view stays shared by the process; nothing to release.
     */
    public void destroy()
    {
    }

    public String toString()
    {
        return m_name;
    }
}
