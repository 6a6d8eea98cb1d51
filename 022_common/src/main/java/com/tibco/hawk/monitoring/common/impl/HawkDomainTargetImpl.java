/*
 * Keeps a target's monitoring applications as named children, creates or reuses one by name,
 * stores the uploaded archive bytes on it and derives its child monitoring configurations from
 * those bytes. Names that match the schedules or rule base map file base names get a fixed
 * description and one configuration picked by the application name. Any other name is parsed as a
 * monitor archive: its metadata is copied onto the application, and its schedules, rule base map
 * and each rulebase become a configuration. Updating looks up the existing application's mutable
 * copy, replaces its bytes and, for archives, marks configurations no longer in the archive for
 * deletion before adding the current ones. The parsing helpers log each listed failure at debug
 * level and rethrow it wrapped in MonitoringException.
 */
package com.tibco.hawk.monitoring.common.impl;

import COM.TIBCO.hawk.config.rbengine.rbmap.RBMap;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;

import com.tibco.hawk.mar.MonitorArchive;
import com.tibco.hawk.mar.MonitorArchiveFactory;
import com.tibco.hawk.mar.TemplateRulebase;
import com.tibco.hawk.monitoring.common.HawkDomainTarget;
import com.tibco.hawk.monitoring.common.MonitoringAppDomain;
import com.tibco.hawk.monitoring.common.MonitoringApplication;
import com.tibco.hawk.monitoring.common.MonitoringConfiguration;
import com.tibco.hawk.monitoring.common.MonitoringException;
import com.tibco.hawk.monitoring.common.build.MutableHawkDomainTarget;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringApplication;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringConfiguration;
import com.tibco.objectrepo.ObjectRepoException;
import com.tibco.pof.entity.AbstractLogicalEntity;
import com.tibco.pof.entity.build.MutableDomain;
import com.tibco.pof.log.Logger;
import com.tibco.util.plugin.PluginException;
import com.tibco.xml.data.primitive.XmlAtomicValueCastException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.xml.sax.SAXException;

/**
 * Implementation of {@link HawkDomainTarget } entity.
 */
public class HawkDomainTargetImpl extends AbstractLogicalEntity implements MutableHawkDomainTarget {

	/**
	 * Designates this entity's type.
	 */
    public final Class getEntityType() { return HawkDomainTarget.class; }

    /**
     * Returns an iterator across all monitoring applications of this target.
     */
    public Iterator getMonitoringApplications() {
        // Only children whose type matches MonitoringApplication are returned, so configurations
        // or other child kinds never appear here.
        return getChildren(MonitoringApplication.class).iterator();
    }

    /**
     * Adds a new MonitoringApplication to this HawkDomainTarget with the name provided.
     * 
     */
    public MutableMonitoringApplication addMonitoringApplication(String insName) {
        // If this target already contains an application with the specified name, return
        // that application.
    	MonitoringApplicationImpl ins = (MonitoringApplicationImpl)getChildByName
                (MonitoringApplication.class, insName);
        // The lookup is by interface type, but creation uses the implementation class, which the
        // cast above depends on.
        if (ins==null) {
        	ins = (MonitoringApplicationImpl)addChild
                (MonitoringApplicationImpl.class, insName);
        }
        // A duplicate name returns the existing child, so repeated calls with one name never
        // create a second application.
        return ins;
    }

    /**
     * Adds (or reuses) the named monitoring application, stores the archive in it
     * and creates its monitoring configurations.
     * @param entityName
     * @param monitoringArchive
     * @param mutableDomain
     * @return MutableMonitoringApplication
     * @throws MonitoringException
     */
    
    public MutableMonitoringApplication addMonitoringApplication(String entityName, byte[] monitoringArchive, MutableDomain mutableDomain) throws MonitoringException {
    	MutableMonitoringApplication inst = null;
    	//1. Check if the monitoring application exists
    	{
    		// An existing child is not edited directly; its mutable counterpart is fetched from
    		// the given domain by URI, so the changes below land on the domain's copy.
    		MonitoringApplication roInst = getMonitoringApplication(entityName);
    		if(roInst == null) {
    			inst = (MonitoringApplicationImpl)addChild(MonitoringApplicationImpl.class, entityName);
    		} else {
    			inst = (MonitoringApplicationImpl) mutableDomain.getEntityByURI(roInst.getURI());
    		}
    		// The bytes are stored before any parsing, so if parsing below throws, the application
    		// is still added and keeps the new archive.
    		inst.setMonitoringArchive(monitoringArchive);  		
    	}
    	
    	//2. Based on if its rulebase/schedules/rbmap, add corresponding monitoring configurations
    	{
    		// The base name is the file name cut at the last occurrence of its extension; for a
    		// name "a.b" with extension ".b" this gives "a". If the extension does not occur,
    		// lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException.
    		final String scheduleFileName = MonitoringAppDomain.SCHEDULES_FILE_NAME.substring(0, MonitoringAppDomain.SCHEDULES_FILE_NAME.lastIndexOf(MonitoringAppDomain.SCHEDULES_FILE_EXTENSION));
    		final String rbmapFileName = MonitoringAppDomain.RBMAP_FILE_NAME.substring(0, MonitoringAppDomain.RBMAP_FILE_NAME.lastIndexOf(MonitoringAppDomain.RBMAP_FILE_EXTENSION));
    		// The comparison ignores case, and these two branches never parse the bytes as a
    		// monitor archive.
    		if(entityName.equalsIgnoreCase(scheduleFileName)) {
    			inst.setDescription("Hawk Rulebase Schedules");
    			// The helper decides by the application's own name against the literals
    			// "schedules" and "rbmap", so a configuration is added only when the name also
    			// equals one of those.
    			addMonitoringConfigurations(inst);
    		} else if(entityName.equalsIgnoreCase(rbmapFileName)) {
    			inst.setDescription("Hawk Rulebase Map");
    			addMonitoringConfigurations(inst);
    		} else { 
    			// Throws MonitoringException if the bytes are not a readable archive; the
    			// application added above stays in place.
    			MonitorArchive archive = getMonitoringArchive(monitoringArchive);
    			inst.setDescription(archive.getDescription());
    			inst.setVersion(archive.getVersion());
    			inst.setOwner(archive.getOwner());
    			inst.setCreationDate(archive.getCreationDate());
    			addMonitoringConfigurations(inst, archive);
    		}
    	}
    	
    	return inst;
    }
    
    /**
     * Returns the <code>MonitoringApplication</code> that has the name described.
     */  
    public MonitoringApplication getMonitoringApplication(String instName) {
        // Returns null when no child application has this exact name, which the add and update
        // methods use to choose between creating, reusing or failing.
        return (MonitoringApplication)getChildByName(MonitoringApplication.class, instName);
    }
    
    /**
     * Parses the given bytes into a monitor archive.
     */
	public static MonitorArchive getMonitoringArchive(byte[] buf) throws MonitoringException {
		MonitorArchive retVal = null;
		try {
	        // A byte array stream holds no external resource, so it is not closed; a null buffer
	        // makes the constructor throw NullPointerException, which none of the catches wrap.
	        InputStream in = new ByteArrayInputStream(buf);
	        retVal = MonitorArchiveFactory.getMonitorArchive(in);
			return retVal;
		} catch (IOException e) {
			// Each catch logs the stack trace under "errorRole" and rethrows it wrapped; unchecked
			// exceptions other than IllegalStateException pass through unwrapped.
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
	
    /**
     * Handles plain schedules or rbmap files: the application name, compared without case, selects
     * at most one configuration, and a name matching neither adds nothing.
     */
    private void addMonitoringConfigurations(MutableMonitoringApplication inst) throws MonitoringException {
    	
    	//Create a MonitoringConfiguration for the schedule file
    	if(inst.getName().equalsIgnoreCase("schedules")) {
    		// addMonitoringConfiguration reuses an existing child with that name, so calling this
    		// again refreshes the type and parent name instead of duplicating.
    		MutableMonitoringConfiguration monitoringConfiguration = inst.addMonitoringConfiguration("schedules");
    		monitoringConfiguration.setConfigurationType(MonitoringConfiguration.SCHEDULES_TYPE);
    		monitoringConfiguration.setParentMonitoringApplicationName(inst.getName());
    	}
    	//Create a MonitoringConfiguration for the rbmap file
    	else if(inst.getName().equalsIgnoreCase("rbmap")) {
    		// The configuration is named "rb-map", not "rbmap" like the application; the update
    		// path matches on "rb-map".
    		MutableMonitoringConfiguration monitoringConfiguration = inst.addMonitoringConfiguration("rb-map");
    		monitoringConfiguration.setConfigurationType(MonitoringConfiguration.RB_MAP_TYPE);
    		monitoringConfiguration.setParentMonitoringApplicationName(inst.getName());
    	}
    }
    
    /**
     * Adds schedules, then rb-map, then one configuration per rulebase; since names are reused, a
     * rulebase named "schedules" would share that configuration and overwrite its type.
     */
    private void addMonitoringConfigurations(MutableMonitoringApplication inst, MonitorArchive archive) throws MonitoringException {
		Schedules schedules = getNormalizedSchedules(archive);
		if(schedules != null) {
			//Create a MonitoringConfiguration for the schedule file
			MutableMonitoringConfiguration monitoringConfiguration = inst.addMonitoringConfiguration("schedules");
			monitoringConfiguration.setConfigurationType(MonitoringConfiguration.SCHEDULES_TYPE);
			monitoringConfiguration.setParentMonitoringApplicationName(inst.getName());
		}
		RBMap rbMap = getNormalizedRBMap(archive);
		if(rbMap != null) {
			MutableMonitoringConfiguration monitoringConfiguration = inst.addMonitoringConfiguration("rb-map");
			monitoringConfiguration.setConfigurationType(MonitoringConfiguration.RB_MAP_TYPE);
			monitoringConfiguration.setParentMonitoringApplicationName(inst.getName());
		}
		// The list is never null; an archive without rulebases yields an empty list and adds
		// nothing here.
		ArrayList list = getNormalizedRulebase(archive);
		Iterator iter = list.iterator();
		while(iter.hasNext()) {
			TemplateRulebase t = (TemplateRulebase)iter.next();
    		MutableMonitoringConfiguration monitoringConfiguration = inst.addMonitoringConfiguration(t.getName());
    		monitoringConfiguration.setConfigurationType(t.getType());
    		monitoringConfiguration.setParentMonitoringApplicationName(inst.getName());
    	}		
    }
    
	/**
	 * Returns whatever the archive yields; callers treat null as the archive having no rule base
	 * map.
	 */
	public static RBMap getNormalizedRBMap(MonitorArchive mArchive) throws MonitoringException {
	    try {
	    	return mArchive.getRBMap();
		} catch (IOException e) {
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
	        throw new MonitoringException(e);
		} catch (ObjectRepoException e) {
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
	        throw new MonitoringException(e);
		}    	
	}
    
	/**
	 * As with the map, a null result is read by callers as no schedules in the archive.
	 */
	public static Schedules getNormalizedSchedules(MonitorArchive mArchive) throws MonitoringException {   
	    try {
	    	return mArchive.getSchedules();
		} catch (IOException e) {
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
	        throw new MonitoringException(e);
		} catch (ObjectRepoException e) {
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
	        throw new MonitoringException(e);
		}
	}
    
	public static ArrayList getNormalizedRulebase(MonitorArchive mArchive) throws MonitoringException {
    	ArrayList retVal = new ArrayList();
	    try {
	    	// Null is passed where MonitoringApplicationImpl passes a configuration type.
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
    
    /*
     * Replaces the archive of an existing monitoring application and refreshes its monitoring configurations.
     */
    public MutableMonitoringApplication updateMonitoringApplication(String entityName, byte[] monitoringArchive, MutableDomain mutableDomain) throws MonitoringException {
    	MonitoringApplication roApp = getMonitoringApplication(entityName);
    	MutableMonitoringApplication mutableApp = null;
    	// mutableApp is still null here, so the outcome depends only on whether a child with this
    	// name exists.
    	if( roApp == null && mutableApp == null) {
    		throw new MonitoringException("Monitoring application no longer exists.");
    	} else {
    		// Reads the mutable copy from the domain, as addMonitoringApplication does for an
    		// existing child.
    		mutableApp = getMutableMonitoringApplication(mutableDomain, roApp);
    	}
    	// Replaced before parsing, so a parse failure below still leaves the new bytes stored.
    	mutableApp.setMonitoringArchive(monitoringArchive);

    	//2. Based on if its rulebase/schedules/rbmap, add corresponding monitoring configurations
    	{
    		final String scheduleFileName = MonitoringAppDomain.SCHEDULES_FILE_NAME.substring(0, MonitoringAppDomain.SCHEDULES_FILE_NAME.lastIndexOf(MonitoringAppDomain.SCHEDULES_FILE_EXTENSION));
    		final String rbmapFileName = MonitoringAppDomain.RBMAP_FILE_NAME.substring(0, MonitoringAppDomain.RBMAP_FILE_NAME.lastIndexOf(MonitoringAppDomain.RBMAP_FILE_EXTENSION));
    		if(entityName.equalsIgnoreCase(scheduleFileName)) {
    			mutableApp.setDescription("Hawk Rulebase Schedules");
    			// For plain schedules or rbmap files, existing configurations are never marked for
    			// deletion; the helper only adds or reuses.
    			addMonitoringConfigurations(mutableApp);
    		} else if(entityName.equalsIgnoreCase(rbmapFileName)) {
    			mutableApp.setDescription("Hawk Rulebase Map");
    			addMonitoringConfigurations(mutableApp);
    		} else { 
    			MonitorArchive archive = getMonitoringArchive(monitoringArchive);
    			mutableApp.setDescription(archive.getDescription());
    			mutableApp.setVersion(archive.getVersion());
    			mutableApp.setOwner(archive.getOwner());
    			mutableApp.setCreationDate(archive.getCreationDate());
    			// The archive bytes are parsed again inside this call, apart from the parse just
    			// above.
    			updateMonitoringConfigurations(mutableApp, monitoringArchive, mutableDomain);
    		}
    	}
    	return mutableApp;
    }

    /**
     * Resolves the domain's mutable entity with the same URI as the given application; a null
     * application throws NullPointerException.
     */
    public static MutableMonitoringApplication getMutableMonitoringApplication(MutableDomain mutableDomain, MonitoringApplication mapp) {
    	return (MutableMonitoringApplication) mutableDomain.getEntityByURI(mapp.getURI());
    }

    /**
     * Two passes: first mark existing configurations missing from the archive, then add or refresh
     * those present, so the kept ones are reused, not recreated.
     */
    public void updateMonitoringConfigurations(MutableMonitoringApplication inst, byte[] monitoringArchive, MutableDomain mutableDomain) throws MonitoringException {
    	MonitorArchive archive = getMonitoringArchive(monitoringArchive);
		ArrayList list = getNormalizedRulebase(archive);
		Schedules schedules = getNormalizedSchedules(archive);
		RBMap rbMap = getNormalizedRBMap(archive);
		
		//Mark existing configurations whose rulebase is no longer in the archive for deletion
		Iterator existingIter = inst.getMonitoringConfigurations();
		
		while(existingIter.hasNext()) {
			MutableMonitoringConfiguration monConf = (MutableMonitoringConfiguration)existingIter.next();
			// Schedules and rb-map survive only while the archive still has them. Example:
			// existing {schedules, rb-map, A, B}, archive with schedules, no map, rulebases A and
			// C: schedules and A are kept, rb-map and B are marked, and the second pass adds C.
			boolean checkPoint = ("schedules".equals(monConf.getName()) && schedules != null)
					|| ("rb-map".equals(monConf.getName()) && rbMap != null);
			//A single matching rulebase keeps the configuration
			Iterator currentConfIter = list.iterator();
			while(currentConfIter.hasNext()) {
				TemplateRulebase t = (TemplateRulebase)currentConfIter.next();
				// Names must match exactly, with case, unlike the case-insensitive checks on
				// application names.
				if(t.getName().equals(monConf.getName())) {
					checkPoint = true;
					break;
				}
			}
			//No matching rulebase, remove the configuration
			if(!checkPoint) {
				// Marked rather than removed, and no name that fails this check comes back in the
				// second pass.
				MonitoringAppDomain.markForDeletion(monConf);
			}
		}
		
	
		//Add or refresh the schedules and rulebase map configurations present in the archive
		if(schedules != null) {
			// Reuse by name means a configuration kept in the first pass is refreshed here, not
			// duplicated.
			MutableMonitoringConfiguration monitoringConfiguration = inst.addMonitoringConfiguration("schedules");
			monitoringConfiguration.setConfigurationType(MonitoringConfiguration.SCHEDULES_TYPE);
			monitoringConfiguration.setParentMonitoringApplicationName(inst.getName());
		}
		if(rbMap != null) {
			MutableMonitoringConfiguration monitoringConfiguration = inst.addMonitoringConfiguration("rb-map");
			monitoringConfiguration.setConfigurationType(MonitoringConfiguration.RB_MAP_TYPE);
			monitoringConfiguration.setParentMonitoringApplicationName(inst.getName());
		}
		//Add or refresh a configuration for every rulebase in the archive
		Iterator iter = list.iterator();
		while(iter.hasNext()) {
			TemplateRulebase t = (TemplateRulebase)iter.next();
			// Rulebases new to the archive, such as C in the example above, get a new
			// configuration here; existing ones have their type refreshed.
			MutableMonitoringConfiguration monitoringConfiguration = inst.addMonitoringConfiguration(t.getName());
			monitoringConfiguration.setConfigurationType(t.getType());
			monitoringConfiguration.setParentMonitoringApplicationName(inst.getName());
		}
    }
}
