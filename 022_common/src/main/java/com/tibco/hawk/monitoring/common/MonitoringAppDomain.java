/*
 * Keeps one process-wide handle on a named application domain inside the administration domain and
 * uses it to store monitoring applications, their monitoring configurations and Hawk domain
 * targets. instance() builds the singleton, and its init either releases an existing domain of
 * that name and fetches it again or creates the domain when missing. Every lookup then reads
 * through the read-only app domain. Writers take a MutableDomain from getMutableAppDomain, add or
 * update entities from a .mar archive byte buffer, and persist with commit. The static archive
 * helpers parse the buffer and pull out schedules, the rulebase map and rulebases, logging each
 * listed failure at debug level and rethrowing it as MonitoringException.
 */
package com.tibco.hawk.monitoring.common;

import COM.TIBCO.hawk.config.rbengine.rbmap.RBMap;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;

import com.tibco.hawk.mar.MonitorArchive;
import com.tibco.hawk.mar.MonitorArchiveFactory;
import com.tibco.hawk.mar.TemplateRulebase;
import com.tibco.hawk.monitoring.common.build.MutableHawkDomainTarget;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringApplication;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringConfiguration;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringConfigurationTarget;
import com.tibco.hawk.monitoring.common.impl.HawkDomainTargetImpl;
import com.tibco.hawk.monitoring.common.impl.MonitoringApplicationImpl;
import com.tibco.objectrepo.ObjectRepoException;
import com.tibco.pof.admindomain.AdminDomain;
import com.tibco.pof.admindomain.AdministrationDomain;
import com.tibco.pof.admindomain.build.MutableAdminDomain;
import com.tibco.pof.admindomain.impl.AdminDomainImpl;
import com.tibco.pof.entity.AbstractEntity;
import com.tibco.pof.entity.DomainConfig;
import com.tibco.pof.entity.EntityInvalidSyntaxException;
import com.tibco.pof.entity.EntityNotFoundException;
import com.tibco.pof.entity.build.MutableDomain;
import com.tibco.pof.entity.build.MutableEntity;
import com.tibco.pof.entity.build.MutableEntityStoreConfiguration;
import com.tibco.pof.entity.impl.AppDomain;
import com.tibco.pof.entity.impl.DomainConfigImpl;
import com.tibco.pof.log.Logger;
import com.tibco.util.plugin.PluginException;
import com.tibco.xml.data.primitive.XmlAtomicValueCastException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Monitoring application domain that holds the monitoring applications and Hawk domain 
 * targets.
 * 
 */
public class MonitoringAppDomain	{

	public static final String MONITORING_MANAGEMENT_LOG_IDENTIFIER = "MonitoringManagement";
	public static final String MONITORING_ARCHIVE_FILE_EXTENSION = ".mar";
	public static final String SCHEDULES_FILE_EXTENSION = ".hsf";
	public static final String RBMAP_FILE_EXTENSION = ".hrm";
	/**
	 * Resolves to "schedules.hsf"; RBMAP_FILE_NAME below resolves likewise to "rbmap.hrm".
	 */
	public static final String SCHEDULES_FILE_NAME = "schedules"+SCHEDULES_FILE_EXTENSION;
	public static final String RBMAP_FILE_NAME = "rbmap"+RBMAP_FILE_EXTENSION;
	
	/**
	 * Equal to the log identifier, "MonitoringManagement"; appDomainExists, createAppDomain and
	 * deleteAppDomain use this constant while init and destroyAppDomains use s_appDomainName, so
	 * the two paths name the same domain only while s_appDomainName keeps its default.
	 */
	public static final String MONITORING_APP_DOMAIN_NAME = MONITORING_MANAGEMENT_LOG_IDENTIFIER;

	/**
	 * Public and mutable; init reads it, so a new value affects which domain is loaded only if it
	 * is set before instance() first succeeds.
	 */
	public static String s_appDomainName = MONITORING_APP_DOMAIN_NAME;
	/**
	 * Replaced by a fresh AdministrationDomain.instance() in init after an existing app domain has
	 * been released.
	 */
	private AdminDomain m_readOnlyAdminDomain;

	/**
	 * Null until init finishes; lookups, searches, commit and getMutableAppDomain all dereference
	 * it, so they need instance() to have succeeded.
	 */
	private AppDomain m_readOnlyAppDomain;
	

	/**
	 * Captured once in init; getAdminDomainName and toString ask AdministrationDomain on every
	 * call instead of reading this field.
	 */
	public String m_adminDomainName;
	
	/**
	 * Assigned only inside the synchronized instance() and in destroy().
	 */
	private static MonitoringAppDomain _instance = null;
	

    /**
     * Lazily builds the single instance under the class lock, so concurrent callers never run init
     * twice. Any failure is wrapped in MonitoringException. If init throws, _instance stays null,
     * so later calls retry the initialization.
     */
    public static synchronized MonitoringAppDomain instance() throws MonitoringException {
	    try
		{	    	
			if (_instance == null) {
				MonitoringAppDomain inst = new MonitoringAppDomain();
				inst.init();
				_instance = inst;
			}
		}
		catch (Exception e)
		{
	    	throw new MonitoringException(e);
		}
		return _instance;
	}
    
	/**
	 * Constructs a <code>MonitoringAppDomain</code>; it is initialized by {@link #instance()}.
	 * 
	 */
    private MonitoringAppDomain() {}

    /**
     * Both branches end in the same lookup. When the domain already exists, its handle is fetched
     * only so destroyAppDomains can release it and clean up entries by name, and the admin domain
     * singleton is then fetched again. When it is missing, createAppDomain commits a new one.
     * Either way, the final getAppDomain supplies the handle kept for the life of the instance.
     */
    private void init() throws Exception
    {
    	m_readOnlyAdminDomain = AdministrationDomain.instance();
		m_adminDomainName = m_readOnlyAdminDomain.getName();
    	if (appDomainExists())
		{
			m_readOnlyAppDomain = m_readOnlyAdminDomain.getAppDomain(s_appDomainName,
    				this.getClass().getClassLoader());
			
			// destroy the app domain created earlier
			destroyAppDomains();
			
			m_readOnlyAdminDomain = AdministrationDomain.instance();
		}
		else {
			createAppDomain();
		}
		
		m_readOnlyAppDomain = m_readOnlyAdminDomain.getAppDomain(s_appDomainName,
				this.getClass().getClassLoader());
    }

	/**
	 * Returns true if the monitoring AppDomain exists in the administration domain. 
	 * Otherwise, it returns false. If some other exception occurs, the exception 
	 * will be thrown.
	 *
	 * @exception Exception exception
	 */
	public synchronized boolean appDomainExists() throws Exception
	{
		boolean retVal = false;

		AppDomain roAppDomain = null;
		try
		{
			roAppDomain = m_readOnlyAdminDomain.getAppDomain(MONITORING_APP_DOMAIN_NAME,
					this.getClass().getClassLoader());
			if(roAppDomain != null)
				retVal = true;
		}
		catch(Exception err)
		{
			// EntityNotFoundException is the expected answer for a missing domain and leaves the
			// result false; any other exception is logged at debug level and rethrown unchanged.
			if(err instanceof EntityNotFoundException)
			{
				// This is what is supposed to happen for a non-existing appDomain.
			}
			else
			{
				Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(err), null);
				throw err;
			}
		}

		return retVal;
	}


	/**
	 * Creates the monitoring application domain. The name of this domain is given in 
	 * <code>MonitoringAppDomain.MONITORING_APP_DOMAIN_NAME</code>. 
	 * If some exception occurs, the exception will be thrown.
	 * 
	 * @exception Exception exception
	 */
	public synchronized void createAppDomain() throws Exception {
    	// Works on a mutable view of the admin domain that is committed and then released, so the
    	// new domain has to be looked up again afterwards.
    	MutableAdminDomain mutableAdminDomain = (MutableAdminDomain)this.m_readOnlyAdminDomain.getMutableDomain();
		AppDomain roAppDomain = null;

		// Need to set the class name for DomainConfig class before creation.
		MutableEntityStoreConfiguration esc = mutableAdminDomain.getMutableEntityStoreConfiguration();
		
		// install the DomainConfigImpl
		String domainConfigName = DomainConfig.class.getName();
		
		// The DomainConfig binding is set only when none is registered or it maps the interface to
		// itself; any other existing mapping is kept.
		String implementationName = esc.getImplementation(domainConfigName);		
		if( null == implementationName || domainConfigName.equals(implementationName)  )
		{
			esc.setImplementation(DomainConfig.class, DomainConfigImpl.class);
		}
		
		roAppDomain = mutableAdminDomain.createAppDomain(MONITORING_APP_DOMAIN_NAME);
        mutableAdminDomain.commit();

        // Both the returned domain handle and the mutable admin domain are released right after
        // the commit; init fetches the domain anew with getAppDomain.
        roAppDomain.destroy();
        mutableAdminDomain.destroy();
	}

	/**
	 * This method returns initialized mutable reference to application domain.
	 * 
	 * @return Returns the mutableAppDomain.
	 */
	public MutableDomain getMutableAppDomain() {
		return m_readOnlyAppDomain.getMutableDomain();
	}

	/**
	 * This method will be called after making changes to the entities in the application 
	 * domain. The purpose of this method is to flush the changes from memory to the 
	 * persistent datastore.
	 * 
	 * @throws Exception Exception
	 */
	public void commit() throws Exception {
		m_readOnlyAppDomain.getMutableDomain().commit();
	}
	
	
	/**
	 * Cleanup method. Destroys the app domains held by the instance and 
	 * discards the instance.
	 */
	public static void destroy() {
		// After this runs, the next instance() call runs init again, which releases and reloads
		// the domain or creates it.
		if (_instance != null) {
			_instance.destroyAppDomains();
		}
		_instance = null;
	}

	/**
	 * Clears and destroys the cached app domain handle when there is one, then asks the admin
	 * domain implementation to clean up app domains named s_appDomainName. Any Throwable is
	 * swallowed, including a ClassCastException if the admin domain is not an AdminDomainImpl, so
	 * this never reports failure.
	 */
	private void destroyAppDomains() {
		try {
			if(null != m_readOnlyAppDomain) {
				m_readOnlyAppDomain.clearCache();
				m_readOnlyAppDomain.destroy();
			}
			((AdminDomainImpl)m_readOnlyAdminDomain).cleanupAppDomains(s_appDomainName);
		} catch(Throwable t)
		{
		    //Ignore exceptions
		}
	}

	/**
	 * Returns the cached handle itself, the same object init stored.
	 */
	public AppDomain getRoDomain() {
		return this.m_readOnlyAppDomain;
	}
	
	public String getName()
	{
		return m_readOnlyAppDomain.getName();
	}
	
	/**
	 * Returns the administration domain name.
	 *
	 * @return Administration domain name.
	 */
	public static String getAdminDomainName() {
		// Asks the admin domain singleton on each call and does not read m_adminDomainName.
		return AdministrationDomain.instance().getName();
	}

	public String getDescription() {
		// The description and the owner below are fixed strings, not read from the domain or from
		// any archive.
		return "TIBCO Enterprise Hawk - Version 4.6";
	}

	public String getOwner() {
		return "TIBCO Software Inc.";
	}

    public String toString()
    {
        return AdministrationDomain.instance().getName();
    }
    
	/**
	 * Marks an entity for deletion.
	 */
	public static void markForDeletion(MutableEntity entity) {

		// The entity is first detached from its entity-store parent, when it has one, and only
		// then flagged; that parent must be an AbstractEntity, or the cast throws
		// ClassCastException.
		if (entity.getEntityStoreParent() != null) {
			((AbstractEntity) entity
					.getEntityStoreParent()).removeChild(entity);
		}

		entity.markForDeletion();
	}

	/**
	 * Drains the iterator into a new ArrayList in iteration order, leaving the iterator exhausted.
	 */
	static List iteratorToList(Iterator i) {
		List results = new ArrayList();

		while (i.hasNext()) {
			results.add(i.next());
		}

		return results;
	}

	public Iterator searchEntities(Class entityType, String entityName)
    {
        return m_readOnlyAppDomain.searchEntities(entityType,entityName);
    }

	/**
	 * These three helpers map a read-only entity to its mutable counterpart in the given domain by
	 * URI; the cast fails if that URI holds a different type, and a null argument fails on getURI.
	 */
	public static MutableMonitoringApplication getMutableMonitoringApplication(MutableDomain mutableDomain,
			MonitoringApplication mapp) {
		return (MutableMonitoringApplication) mutableDomain.getEntityByURI(mapp.getURI());
	}

	public static MutableMonitoringConfiguration getMutableMonitoringConfiguration(MutableDomain mutableDomain,
			MonitoringConfiguration conf) {
		return (MutableMonitoringConfiguration) mutableDomain.getEntityByURI(conf.getURI());
	}

	public static MutableMonitoringConfigurationTarget getMutableMonitoringConfigurationTarget(MutableDomain mutableDomain,
			MonitoringConfigurationTarget target) {
		return (MutableMonitoringConfigurationTarget) mutableDomain.getEntityByURI(target.getURI());
	}
	
	public MonitoringApplication updateMonitoringApplication(String entityName, byte[] monitoringArchive, MutableDomain mutableDomain) throws MonitoringException {
		MonitoringApplication roApp = this.getMonitoringApplication(entityName);
        MutableMonitoringApplication mutableApp = null;
        // mutableApp is still null at this point, so the test depends only on whether an
        // application with this name exists at the root of the read-only domain.
        if(roApp == null && mutableApp == null){
        	throw new MonitoringException("Monitoring application no longer exists.");
        }
        else {
        	mutableApp = getMutableMonitoringApplication(mutableDomain, roApp);
            mutableApp.setMonitoringArchive(monitoringArchive);
            // The archive is parsed here for its metadata and parsed again from the same bytes
            // inside updateMonitoringConfigurations.
            MonitorArchive archive = getMonitoringArchive(monitoringArchive);
            mutableApp.setDescription(archive.getDescription());
            mutableApp.setVersion(archive.getVersion());
            mutableApp.setOwner(archive.getOwner());
            mutableApp.setCreationDate(archive.getCreationDate());
            updateMonitoringConfigurations(mutableApp, monitoringArchive, mutableDomain);
            // Returns a fresh read-only lookup by name, not the mutable entity that was just
            // changed.
            return getMonitoringApplication(entityName);
        }
	}
	
	/**
	 * Reconciles the application's configurations with the archive in two passes. First, existing
	 * configurations not backed by the archive are marked for deletion. Then each archive rulebase
	 * is added, along with schedules and rb-map when present. Example: the existing set is
	 * {schedules, rb-map, A, B} and the archive has schedules, no rulebase map and rulebases {A,
	 * C}. rb-map and B are marked, schedules and A survive, and then A, C and schedules are added.
	 */
	public void updateMonitoringConfigurations(MutableMonitoringApplication inst, byte[] monitoringArchive, MutableDomain mutableDomain) throws MonitoringException {
		MonitorArchive archive = getMonitoringArchive(monitoringArchive);
		Schedules schedules = getNormalizedSchedules(archive);
		RBMap rbMap = getNormalizedRBMap(archive);
		ArrayList list = getNormalizedRulebase(archive);
		Iterator existingIter = inst.getMonitoringConfigurations();
		
		//remove existing monitoring configurations that are no longer in the archive
		Iterator currentConfIter;
		while(existingIter.hasNext()) {
			MutableMonitoringConfiguration monConf = (MutableMonitoringConfiguration)existingIter.next();
			// checkPoint starts true for a schedules or rb-map configuration that the archive
			// still carries, so those survive whatever the rulebase names are.
			boolean checkPoint = (schedules != null && monConf.getName().equals("schedules"))
					|| (rbMap != null && monConf.getName().equals("rb-map"));
			// A continue here skips only this configuration, so the remaining configurations are
			// still examined in this pass.
			if(schedules == null && monConf.getName().equals("schedules")) {
				MonitoringAppDomain.markForDeletion(monConf);
				continue;
			}
			if(rbMap == null && monConf.getName().equals("rb-map")) {
				MonitoringAppDomain.markForDeletion(monConf);
				continue;
			}
			// Besides "schedules" and "rb-map" present in the archive, a configuration survives only
			// when some rulebase in the archive has the same name.
			for(currentConfIter = list.iterator(); currentConfIter.hasNext();) {
				TemplateRulebase t = (TemplateRulebase)currentConfIter.next();
				if(t.getName().equals(monConf.getName())) {
					checkPoint = true;
					break;
				}
			}
			if(checkPoint == false) {
				MonitoringAppDomain.markForDeletion(monConf);
			}
		}
		
		// addMonitoringConfiguration is also called for names that survived the first pass; the
		// MutableMonitoringApplication decides what happens with a name it already holds.
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			TemplateRulebase t = (TemplateRulebase) iter.next();

			MutableMonitoringConfiguration monitoringConfiguration = inst
			.addMonitoringConfiguration(t.getName());

			monitoringConfiguration.setConfigurationType(t.getType());
			monitoringConfiguration.setParentMonitoringApplicationName(inst
				.getName());

		}
		// Schedules and rb-map use fixed entity names and the fixed types from
		// MonitoringConfiguration rather than a rulebase type.
		if(schedules != null) {
			MutableMonitoringConfiguration monitoringConfiguration = inst
			.addMonitoringConfiguration("schedules");

			monitoringConfiguration.setConfigurationType(MonitoringConfiguration.SCHEDULES_TYPE);
			monitoringConfiguration.setParentMonitoringApplicationName(inst
				.getName());
		}
		if(rbMap != null) {
			MutableMonitoringConfiguration monitoringConfiguration = inst
			.addMonitoringConfiguration("rb-map");

			monitoringConfiguration.setConfigurationType(MonitoringConfiguration.RB_MAP_TYPE);
			monitoringConfiguration.setParentMonitoringApplicationName(inst
				.getName());
		}
		
	}
	/**
	 * Get-or-create by name: an existing target is resolved to its mutable form by URI, otherwise
	 * a new HawkDomainTargetImpl child is added. Nothing is committed here.
	 */
	public MutableHawkDomainTarget addHawkDomainTarget(String entityName, MutableDomain mutableDomain) throws MonitoringException{
		MutableHawkDomainTarget inst = null;
		HawkDomainTarget roInst = this.getHawkDomainTarget(entityName);
		if (roInst == null) {
			inst = (HawkDomainTargetImpl) mutableDomain.addChild(
					HawkDomainTargetImpl.class, entityName);
		} else {
			inst = (HawkDomainTargetImpl) mutableDomain
					.getEntityByURI(roInst.getURI());
		}
		return inst;
	}
	
	/**
	 * Uses the same get-or-create as addHawkDomainTarget, then stores the raw archive bytes and
	 * copies description, version, owner and creation date from the parsed archive. Configurations
	 * are only added, so an existing application keeps any configuration the archive no longer
	 * holds; updateMonitoringConfigurations is the path that marks those for deletion.
	 */
	public MutableMonitoringApplication addMonitoringApplication(String entityName, byte[] monitoringArchive, MutableDomain mutableDomain) throws MonitoringException{
		MutableMonitoringApplication inst = null;
		MonitoringApplication roInst = this.getMonitoringApplication(entityName);
		if (roInst == null) {
			inst = (MonitoringApplicationImpl) mutableDomain.addChild(
					MonitoringApplicationImpl.class, entityName);
		} else {
			inst = (MonitoringApplicationImpl) mutableDomain
					.getEntityByURI(roInst.getURI());
		}
        inst.setMonitoringArchive(monitoringArchive);
        MonitorArchive archive = getMonitoringArchive(monitoringArchive);
        inst.setDescription(archive.getDescription());
        inst.setVersion(archive.getVersion());
        inst.setOwner(archive.getOwner());
        inst.setCreationDate(archive.getCreationDate());
        addMonitoringConfigurations(inst, archive);
        
        return inst;
	}
	
	/**
	 * Adds schedules, then rb-map, each only when the archive has it, then one configuration per
	 * rulebase; each is typed and linked back to the application by name.
	 */
	private void addMonitoringConfigurations(MutableMonitoringApplication inst, MonitorArchive archive) throws MonitoringException {
		Schedules schedules = getNormalizedSchedules(archive);
		if(schedules != null) {
			MutableMonitoringConfiguration monitoringConfiguration = inst
			.addMonitoringConfiguration("schedules");

			monitoringConfiguration.setConfigurationType(MonitoringConfiguration.SCHEDULES_TYPE);
			monitoringConfiguration.setParentMonitoringApplicationName(inst
				.getName());
		}
		RBMap rbMap = getNormalizedRBMap(archive);
		if(rbMap != null) {
			MutableMonitoringConfiguration monitoringConfiguration = inst
			.addMonitoringConfiguration("rb-map");

			monitoringConfiguration.setConfigurationType(MonitoringConfiguration.RB_MAP_TYPE);
			monitoringConfiguration.setParentMonitoringApplicationName(inst
				.getName());
		}
		ArrayList list = getNormalizedRulebase(archive);
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			TemplateRulebase t = (TemplateRulebase) iter.next();

			MutableMonitoringConfiguration monitoringConfiguration = inst
			.addMonitoringConfiguration(t.getName());

			monitoringConfiguration.setConfigurationType(t.getType());
			monitoringConfiguration.setParentMonitoringApplicationName(inst
				.getName());

		}
	}
	
	/**
	 * Get the HawkDomainTarget with the specified name of the target (hawk domain being targeted).
	 * @param entityName name of the Hawk domain target.
	 * @return the Hawk domain target if found otherwise null.
	 */
	public HawkDomainTarget getHawkDomainTarget(String entityName) {
		HawkDomainTarget roInst = null;
		// Searches only the direct children of the app domain, not applications nested under Hawk
		// domain targets.
		roInst = (HawkDomainTarget) m_readOnlyAppDomain
				.getChildByName(HawkDomainTarget.class, entityName);
		return roInst;
	}

	/**
	 * Get the MonitoringApplication entity with the specified name.
	 * @param entityName name of the monitoring application.
	 * @return	the monitoring application if found otherwise null;
	 */
	public MonitoringApplication getMonitoringApplication(String entityName) {
		MonitoringApplication roInst = null;
		roInst = (MonitoringApplication) m_readOnlyAppDomain
				.getChildByName(MonitoringApplication.class, entityName);
		return roInst;
	}
	
	/**
	 * Looks the application up under the named Hawk domain target rather than at the app domain
	 * root, and returns null when that target does not exist.
	 */
	public MonitoringApplication getMonitoringApplication(String appName, String hawkDomain) {
		HawkDomainTarget roHdInst = null;
		MonitoringApplication roInst = null;
		roHdInst = this.getHawkDomainTarget(hawkDomain);
		if(roHdInst != null) {
			roInst = (MonitoringApplication) ((HawkDomainTargetImpl)roHdInst).getChildByName(MonitoringApplication.class, appName);
		}
		return roInst;
	}
	
	/**
	 * Performs the same root-level lookup as getMonitoringApplication(String).
	 */
	public MonitoringApplication getHDMonitoringApplication(String entityName) {
		MonitoringApplication roInst = null;
		roInst = (MonitoringApplication) m_readOnlyAppDomain
				.getChildByName(MonitoringApplication.class, entityName);
		return roInst;
	}

	/**
	 * Uninstalls the domain, then deletes it by name through a mutable admin domain that is
	 * committed and released. Only the two entity exceptions are logged and wrapped. The cached
	 * handle and _instance are left unchanged, and nothing happens when the handle is null.
	 */
	public void deleteAppDomain() throws MonitoringException {
		try {
		    if(m_readOnlyAppDomain != null) {
		    	m_readOnlyAppDomain.uninstall();
				MutableAdminDomain mad = (MutableAdminDomain)m_readOnlyAdminDomain.getMutableDomain();
				mad.deleteAppDomain(MONITORING_APP_DOMAIN_NAME);				
				mad.commit();
		    	mad.destroy();
		    }
		}
		catch(EntityNotFoundException e) {
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			throw new MonitoringException(e);
		}
		catch(EntityInvalidSyntaxException e) {
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			throw new MonitoringException(e);
		}
	}

	public Iterator getMonitoringApplications() {
        return m_readOnlyAppDomain.searchEntities(MonitoringApplication.class,"");
        
	}

	/**
	 * Returns the archive's map unchanged; callers treat null as the archive having no rulebase
	 * map and add or remove the rb-map configuration on that basis.
	 */
	public static RBMap getNormalizedRBMap(MonitorArchive mArchive) throws MonitoringException {

		try {
			RBMap rbMap = null;			
			rbMap = mArchive.getRBMap();
			return rbMap;
		} catch (IOException e) {
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			throw new MonitoringException(e);
		} catch (ObjectRepoException e) {
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			throw new MonitoringException(e);
		}
	}

	/**
	 * Returns the archive's schedules unchanged; callers treat null as no schedules and add or
	 * remove the schedules configuration accordingly.
	 */
	public static Schedules getNormalizedSchedules(MonitorArchive mArchive) throws MonitoringException {
		try {
			Schedules schedules = null;
			schedules = mArchive.getSchedules();
			return schedules;
		} catch (IOException e) {
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			throw new MonitoringException(e);
		} catch (ObjectRepoException e) {
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			throw new MonitoringException(e);
		}
	}
	
	/**
	 * The result holds the elements of the Rulebase array in array order; the empty list created
	 * first is replaced before use.
	 */
	public static ArrayList getNormalizedRulebase(MonitorArchive mArchive) throws MonitoringException {
		ArrayList retVal = new ArrayList();
        try
        {
            Rulebase[] allRulebases = mArchive.getRulebases(null);

            retVal = new ArrayList();
            retVal.addAll(Arrays.asList(allRulebases));
            
            return retVal;
        } catch (IOException e) {
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			throw new MonitoringException(e);
		} catch (ObjectRepoException e) {
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			throw new MonitoringException(e);
		}
	}
	
	/**
	 * Does the same as the MonitorArchive overload after parsing the buffer with
	 * MonitorArchiveFactory, which adds the parsing, instantiation and plugin failures to the
	 * exceptions that are wrapped.
	 */
	public static ArrayList getNormalizedRulebase(byte[] buf) throws MonitoringException {
		ArrayList retVal = new ArrayList();
        try
        {
        	InputStream in = new ByteArrayInputStream(buf);   
        	MonitorArchive mArchive = MonitorArchiveFactory.getMonitorArchive(in);
            Rulebase[] allRulebases = mArchive.getRulebases(null);

            retVal = new ArrayList();
            retVal.addAll(Arrays.asList(allRulebases));
            
            return retVal;
        } catch (IOException e) {
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			throw new MonitoringException(e);
		} catch (SAXException e) {
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			throw new MonitoringException(e);
		} catch (ObjectRepoException e) {
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			throw new MonitoringException(e);
		} catch (InstantiationException e) {
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			throw new MonitoringException(e);
		} catch (IllegalAccessException e) {
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			throw new MonitoringException(e);
		} catch (PluginException e) {
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			throw new MonitoringException(e);
		} catch (XmlAtomicValueCastException e) {
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			throw new MonitoringException(e);
		}
	}
	
	/**
	 * Parses the whole .mar buffer into a new MonitorArchive. Every listed failure, including an
	 * IllegalStateException, is logged at debug level and rethrown as MonitoringException; other
	 * runtime exceptions pass through unwrapped.
	 */
	public static MonitorArchive getMonitoringArchive(byte[] buf) throws MonitoringException {
        MonitorArchive retVal = null;
        try
        {        	
        	InputStream in = new ByteArrayInputStream(buf);   
        	retVal = MonitorArchiveFactory.getMonitorArchive(in);            
            return retVal;
        } catch (IOException e) {
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			throw new MonitoringException(e);
		} catch (SAXException e) {
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			throw new MonitoringException(e);
		} catch (ObjectRepoException e) {
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			throw new MonitoringException(e);
		} catch (InstantiationException e) {
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			throw new MonitoringException(e);
		} catch (IllegalAccessException e) {
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			throw new MonitoringException(e);
		} catch (IllegalStateException e) {
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			throw new MonitoringException(e);
		} catch (PluginException e) {
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			throw new MonitoringException(e);
		} catch (XmlAtomicValueCastException e) {
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			throw new MonitoringException(e);
		}
	}

}
