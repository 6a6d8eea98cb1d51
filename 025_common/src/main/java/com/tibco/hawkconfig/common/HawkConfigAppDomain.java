/*
 * Opens the HawkConfig application domain inside the administration domain singleton, creating it
 * first when its name is not listed. Hawk domain entities are then reached through two views of
 * it: a read-only AppDomain for lookups and a MutableDomain for adds, edits and deletions. The
 * lookup methods read the read-only view, while addHawkDomain, getWritableHawkDomain and
 * removeHawkDomains work on the mutable view and commit() sends those changes. destroy() releases
 * both views, and failures are recorded through PlugInTrace.
 */
package com.tibco.hawkconfig.common;

import com.tibco.hawkconfig.common.hawkdomain.HawkDomain;
import com.tibco.hawkconfig.common.hawkdomain.build.MutableHawkDomain;
import com.tibco.hawkconfig.common.hawkdomain.impl.HawkDomainImpl;
import com.tibco.pof.admindomain.AdminDomain;
import com.tibco.pof.admindomain.AdministrationDomain;
import com.tibco.pof.admindomain.build.MutableAdminDomain;
import com.tibco.pof.entity.AbstractEntity;
import com.tibco.pof.entity.EntityNotFoundException;
import com.tibco.pof.entity.build.MutableDomain;
import com.tibco.pof.entity.build.MutableEntity;
import com.tibco.pof.entity.impl.AppDomain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Represents an instance of the Hawk Config domain.
 */
public class HawkConfigAppDomain 
{
    //=======================================================================
    // PUBLIC STATIC CONSTANTS
    //=======================================================================
    public static final String HAWK_APP_DOMAIN_NAME   = "HawkConfig";
    /**
     * Public and non-final, so it can be reassigned; appDomainCreated and the constructor's lookup
     * use it, while createAppDomain and appDomainExists use HAWK_APP_DOMAIN_NAME.
     */
    public static       String sAppDomainName = HAWK_APP_DOMAIN_NAME;
    
    
    //=======================================================================
    // PRIVATE MEMBERS
    //=======================================================================
    private AdminDomain m_readOnlyAdminDomain;
    private AppDomain m_readOnlyAppDomain;
    /**
     * Taken from m_readOnlyAppDomain; every write method and removeHawkDomains go through this
     * view.
     */
    private MutableDomain m_mutableAppDomain;
    
    
    //=======================================================================
    // PUBLIC MEMBERS
    //=======================================================================
    public String m_adminDomainName;
    
    
    /** Constructor
     */
    public HawkConfigAppDomain() throws Exception
    {
        m_readOnlyAdminDomain = AdministrationDomain.instance();
        m_adminDomainName = m_readOnlyAdminDomain.getName();

        // Checking first means an existing domain is reused and only a missing one is created.
        if (!appDomainCreated())
            createAppDomain();

        // Looked up again even after createAppDomain has set this field, so both paths end with
        // the domain fetched by sAppDomainName.
        m_readOnlyAppDomain = m_readOnlyAdminDomain.getAppDomain(
            sAppDomainName, this.getClass().getClassLoader());
        m_mutableAppDomain = m_readOnlyAppDomain.getMutableDomain();
    }

    
    /** Get HawkConfigAppDomain instance.
     */
    public synchronized static HawkConfigAppDomain instance()
    {
        HawkConfigAppDomain hawkConfigAppDomain = null;
        try
        {
            // Each call builds a fresh instance and nothing is cached, so each caller owns what it
            // gets, including its destroy().
            hawkConfigAppDomain = new HawkConfigAppDomain();
        }
        catch (Exception e)
        {
            // Any failure, such as the admin domain lookup or the creation throwing, is logged and
            // becomes a null return, so callers must check for null.
            PlugInTrace.debug("HawkConfigAppDomain", "instance", e);
        }

        return hawkConfigAppDomain;
    }

    
    /** Check to see if HawkConfig domain exists.
     */
    private synchronized boolean appDomainExists() throws Exception
    {
        boolean retVal = false;
        AppDomain roAppDomain = null;

        try
        {
            roAppDomain = m_readOnlyAdminDomain.getAppDomain(HAWK_APP_DOMAIN_NAME, getClass().getClassLoader());

            if (roAppDomain != null)
                retVal = true;
        }
        catch (Exception err)
        {
            // A missing domain shows up as EntityNotFoundException and yields false; any other
            // error is logged and rethrown.
            if (!(err instanceof EntityNotFoundException))
            {
                PlugInTrace.debug("HawkConfigAppDomain", "appDomainExists", err);
                throw err;
            }
        }

        return retVal;
    }

    
    /** Returns TRUE if HawkConfig domain exists. 
     */
    public synchronized static boolean appDomainCreated() throws Exception
    {
        AdminDomain adminDomain = AdministrationDomain.instance();

        Iterator i = adminDomain.getAllAppDomainNamess();

        // Exact, case-sensitive match against each listed name; an empty list gives false.
        while (i.hasNext())
            if (((String)i.next()).equals(sAppDomainName))
                return true;

        return false;
    }

    
    /** Creates HawkConfig domain. 
     * @throws Exception 
     */
    private synchronized void createAppDomain() throws Exception
    {
        MutableAdminDomain mutableAdminDomain = (MutableAdminDomain)m_readOnlyAdminDomain.getMutableDomain();

        // The domain returned here is replaced when the constructor looks the domain up again by
        // name.
        m_readOnlyAppDomain = mutableAdminDomain.createAppDomain(HAWK_APP_DOMAIN_NAME);

        // Commit comes before destroy so the new domain is committed before the mutable admin view
        // is released.
        mutableAdminDomain.commit();
        mutableAdminDomain.destroy();

    }

    
    /** Destroys this instance.
     */
    public void destroy()
    {
        // The mutable view is released before the read-only view it was taken from.
        if (m_mutableAppDomain != null)
            m_mutableAppDomain.destroy();

        if (m_readOnlyAppDomain != null)
            m_readOnlyAppDomain.destroy();
    }


    //=========================================================================
    // PUBLIC METHODS
    //=========================================================================
    /** Returns the name of app domain.
     */
    public String getName()
    {
        return m_readOnlyAppDomain.getName();
    }

    /** Returns the name of admin domain.
     */
    public static String getAdminDomainName()
    {
        // Reads the singleton afresh instead of using m_adminDomainName, which is captured at
        // construction.
        return AdministrationDomain.instance().getName();
    }

    /** Returns the descripiton of this domain.
     */
    public String getDescription()
    {
        return "TIBCO Enterprise Hawk Config - Version 4.6";
    }

    /** Returns the owner of this domain.
     */
    public String getOwner()
    {
        return "TIBCO Software Inc.";
    }

    /** Returns the name of the admin domain.
     */
    @Override
    public String toString()
    {
        return AdministrationDomain.instance().getName();
    }

    /**
     * Marks every HawkDomain found in the mutable view, with its whole subtree, for deletion;
     * nothing is committed here, commit() is a separate call.
     */
    public void removeHawkDomains() throws Exception
    {
        for (Iterator iter = m_mutableAppDomain.searchEntities(HawkDomain.class, "");
            iter.hasNext();)
        {
            MutableEntity entity = (MutableEntity)iter.next();
            markForDeletion(entity);
        }
    }
    
    private static void markForDeletion(MutableEntity entity) throws Exception
    {
        // The child classes are copied into a list so they can be walked by index while children
        // are removed below.
        List classes = iteratorToList(((AbstractEntity)entity).getChildrenClasses());
        for (int i=0; i<classes.size(); i++)
        {
            for (Iterator it = ((AbstractEntity)entity).getChildren((Class)classes.get(i)).iterator(); it.hasNext();)
            {
                MutableEntity child = (MutableEntity)it.next();
                // Depth first: each child's subtree is marked and the child detached before the
                // parent itself is marked last; for domain D with machine M holding entity E the
                // order is E marked, E removed from M, M marked, M removed from D, D marked.
                markForDeletion(child);
                ((AbstractEntity)entity).removeChild(child);
            }
        }
        entity.markForDeletion();        
    }

    private static List iteratorToList(Iterator i)
    {
        List results = new ArrayList();
        while (i.hasNext())
        {
            results.add(i.next());
        }
        return results;
    }

    public HawkDomain getHawkDomain(String entityName) throws Exception
    {
        // Read-only lookup; for edits, getWritableHawkDomain maps the result to the mutable view
        // by URI.
        return (HawkDomain)m_readOnlyAppDomain.getChildByName(HawkDomain.class, entityName);
    }

    public Iterator getHawkDomains() throws Exception
    {
        return m_readOnlyAppDomain.searchEntities(HawkDomain.class, "");
    }

    public MutableHawkDomain getMutableHawkDomain(String entityName) throws Exception
    {
        // Same lookup by name as getHawkDomain, but in the mutable view and cast to
        // MutableHawkDomain.
        return (MutableHawkDomain)m_mutableAppDomain.getChildByName(HawkDomain.class, entityName);
    }

    public Iterator getMutableHawkDomains() throws Exception
    {
        return m_mutableAppDomain.searchEntities(HawkDomain.class, "");
    }
    
    public Iterator searchEntities(Class entityType, String entityName)
    {
    	return m_mutableAppDomain.searchEntities(entityType, entityName);
    }

    public HawkDomainImpl addHawkDomain(String entityName) throws Exception
    {

    	HawkDomainImpl inst = null;
    	HawkDomain roInst = getHawkDomain(entityName);
    	// Absent from the read-only view means a new child is added to the mutable view; otherwise
    	// the existing entity is fetched from the mutable view by its URI, so both branches hand
    	// back a HawkDomainImpl from the mutable view.
    	if (roInst == null)
    	    inst = (HawkDomainImpl)m_mutableAppDomain.addChild(HawkDomainImpl.class, entityName);
    	else
    		inst = (HawkDomainImpl)m_mutableAppDomain.getEntityByURI(roInst.getURI());
    	
    	return inst;
    }

    public HawkDomainImpl getWritableHawkDomain(HawkDomain roInst) throws Exception
    {
    	// A null roInst throws NullPointerException at getURI.
    	return (HawkDomainImpl)m_mutableAppDomain.getEntityByURI(roInst.getURI());
    }
    
    public void commit() throws Exception
    {
    	// Sends the pending changes made through the mutable view, including adds from
    	// addHawkDomain and deletions from removeHawkDomains.
    	m_mutableAppDomain.commit();
    }
}
