package com.tibco.hawk.monitoring.common.impl;

import COM.TIBCO.hawk.config.rbengine.rbmap.RBMap;
import COM.TIBCO.hawk.config.rbengine.rbmap.RBMapException;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.schedule.ScheduleException;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;

import com.tibco.hawk.mar.MonitorArchive;
import com.tibco.hawk.monitoring.common.HawkDomainTarget;
import com.tibco.hawk.monitoring.common.MonitoringAppDomain;
import com.tibco.hawk.monitoring.common.MonitoringApplication;
import com.tibco.hawk.monitoring.common.MonitoringConfiguration;
import com.tibco.hawk.monitoring.common.MonitoringConfigurationTarget;
import com.tibco.hawk.monitoring.common.MonitoringException;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringApplication;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringConfiguration;
import com.tibco.objectrepo.ObjectRepoException;
import com.tibco.pof.entity.AbstractLogicalEntity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of {@link MonitoringApplication} object.
 */
public class MonitoringApplicationImpl
        extends AbstractLogicalEntity
        implements MutableMonitoringApplication {


    /**
     * description.  Default: null.
     */
    protected String _description = null; 

    /**
     * monitoringArchive.  Default: null.
     */
    protected byte[] _monitoringArchive = null; 

    /**
     * The owner of the rulebase
     */
    protected String _owner = "";

    /**
     * The version of the rulebase
     */
    protected String _version = "";

    /**
     * The creation date of the rulebase
     */
    protected Date _creationDate = null;
    
    /**
     * addDomain, setDomainConfigured and addDomainConfiguredStatusTable recreate a null collection
     * before use. The other accessors use these fields as they are.
     */
    protected List _domains = new ArrayList();
    protected String _currentDomain = "";
    protected Hashtable _domainConfiguredStatusTable = new Hashtable(); 

    /**
     * deployedConfigurationChecked.  Default: true.
     */
    protected boolean _deployedConfigurationChecked = true; 
    
    /**
     * Designates this entity's type.
     */
    public final Class getEntityType() {
        return MonitoringApplication.class;
    }

    public String getDescription() {
        return _description;
    }

    public String getVersion() {
        return _version;
    }

    public String getOwner() {
        return _owner;
    }

    public Date getCreationDate() {
        return _creationDate;
    }

    public byte[] getMonitoringArchive() {
        return _monitoringArchive;
    }
    
    /**
     * Gets the monitoring configuration objects of this monitoring application 
     */
    public Iterator getMonitoringConfigurations() {
        return getChildren
        (MonitoringConfiguration.class).iterator();
    }
    
    /**
     * Returns whether this object's deployed configuration has been checked yet.
     */
    public boolean isDeployedConfigurationChecked() {
        return _deployedConfigurationChecked;
    }

    /**
     * Sets whether this object's deployed configuration has been checked yet.
     */
    public void setDeployedConfigurationChecked(boolean b) {
        // Every setter flags the entity for storage after assigning the field.
        _deployedConfigurationChecked = b;
        markForStorage();
    }    

    public void setDescription(String description) {
        _description = description;
        markForStorage();
    }

    public void setMonitoringArchive(byte[] monitoringArchive) {
        // The array reference is stored as given, so later changes to the caller's array show
        // through this entity.
        _monitoringArchive = monitoringArchive;
        markForStorage();
    }

    public void setOwner(String owner) {
        _owner = owner;
        markForStorage();
    }

    public void setVersion(String version) {
        _version = version;
        markForStorage();
    }

    public void setCreationDate(Date creationDate) {
        _creationDate = creationDate;
        markForStorage();
    }
    
    /**
     * Adds MonitoringConfiguration, or returns the existing one with that name 
     * @param insName
     * @return MutableMonitoringConfiguration
     */
    public MutableMonitoringConfiguration addMonitoringConfiguration(String insName){
    	// Get-or-create by name, so callers can use this both to add and to refresh a
    	// configuration.
    	MonitoringConfigurationImpl ins = (MonitoringConfigurationImpl)getChildByName
        (MonitoringConfiguration.class, insName);
        if (ins==null) {
        	ins = (MonitoringConfigurationImpl)addChild
                (MonitoringConfigurationImpl.class, insName);
        }

        return ins;
    }
    
    /**
     * Parses the stored archive as a schedules file.
     */
    public Schedules getSchedules() throws MonitoringException{
    	// The whole stored archive is read as a schedules text file in the platform default
    	// charset. A null archive makes ByteArrayInputStream throw NullPointerException.
    	byte[] archive = this.getMonitoringArchive();
    	Schedules schedules = null;
    	BufferedReader inReader = null;
    	try {
    		InputStream in = new ByteArrayInputStream(archive);
	        inReader = new BufferedReader(new InputStreamReader(in));
			schedules = new Schedules(inReader);
			inReader.close();
			return schedules;
		} catch (IOException e) {
	        throw new MonitoringException(e);
		} catch (ScheduleException e) {
			throw new MonitoringException(e);
		}
    }
    
    /**
     * Same as getSchedules, but the stored bytes are read as a rulebase map.
     */
    public RBMap getRBMap() throws MonitoringException {
    	byte[] archive = this.getMonitoringArchive();
    	RBMap rbMap = null;
    	BufferedReader inReader = null;
    	try {
    		InputStream in = new ByteArrayInputStream(archive);
	        inReader = new BufferedReader(new InputStreamReader(in));
			rbMap = new RBMap(inReader);
			inReader.close();
			return rbMap;
		} catch (IOException e) {
	        throw new MonitoringException(e);
		} catch (RBMapException e) {
			throw new MonitoringException(e);
		}
    }

    public Rulebase getRulebase(MonitoringConfiguration monitoringConfiguration) throws MonitoringException{
    	byte[] archive = this.getMonitoringArchive();
    	Rulebase rbs = null;
	    try {
	    	MonitorArchive mArchive = MonitoringAppDomain.getMonitoringArchive(archive);
	    	// Only rulebases of the configuration's type are searched. The first whose name equals
	    	// the configuration name, matched case-sensitively, is returned. Null means none
	    	// matched.
	    	Rulebase[] rulebases = mArchive.getRulebases(monitoringConfiguration.getConfigurationType());
    	    for(int i=0; i<rulebases.length; i++) {
    	    	if(rulebases[i].getName().equals(monitoringConfiguration.getName())) {
    	    		rbs = rulebases[i];
    	    		break;
    	    	}
    	    }
			return rbs;
	    } catch (IOException e) {
			throw new MonitoringException(e);
		} catch (ObjectRepoException e) {
			throw new MonitoringException(e);
		}
    }
    
    /**
     * Returns the monitoring configuration object with that name 
     * @param insName
     * @return MonitoringConfiguration
     */
    public MonitoringConfiguration getMonitoringConfiguration(String insName){
        return (MonitoringConfiguration)getChildByName(MonitoringConfiguration.class, insName);
    }
    
    /**
     * Indicates whether this monitoring application can be deleted,
     * i.e. none of its monitoring configurations is deployed in the given domain
     * @return boolean
     */
	public boolean canBeRemoved(String domain){
		// True only when no configuration has any target deployed in the given domain.
		return !hasAnyMonitoringConfigurationsDeployed(domain);
	}
	
    /**
     * Indicates whether this monitoring application can be deleted,
     * i.e. none of its monitoring configurations is deployed
     * @return boolean
     */
	public boolean canBeRemoved() {
		return !hasAnyMonitoringConfigurationsDeployed();
	}
	
	/**
	 * Indicates whether there are currently any monitoring configurations deployed for this monitoring application 
	 * @param domain
	 * @return boolean
	 */
	public boolean hasAnyMonitoringConfigurationsDeployed(String domain){
		boolean retVal = false;
		Iterator iter = getMonitoringConfigurations();
		while(iter.hasNext()) {
			MonitoringConfiguration monConf = (MonitoringConfiguration)iter.next();
			if(monConf.isAnyTargetDeployed(domain)){
				retVal = true;
				break;
			}
		}
		return retVal;
	}
	
	/**
	 * Indicates whether there are currently any monitoring configurations deployed for this monitoring application
	 * @return boolean
	 */
	public boolean hasAnyMonitoringConfigurationsDeployed(){
		boolean retVal = false;
		Iterator iter = getMonitoringConfigurations();
		while(iter.hasNext()) {
			MonitoringConfiguration monConf = (MonitoringConfiguration)iter.next();
			if(monConf.isAnyTargetDeployed()){
				retVal = true;
				break;
			}
		}
		return retVal;
	}
	
	/**
	 * Indicates whether there are any monitoring configurations which 
	 * have enabled targets and the changes haven't been deployed yet.
	 * @return boolean
	 */
	public boolean isDeployable() {
		boolean retVal = false;
		Iterator iter = getMonitoringConfigurations();
		while(iter.hasNext()) {
			MonitoringConfiguration monConf = (MonitoringConfiguration)iter.next();
			Iterator iter_target = monConf.getMonitoringConfigurationTargets();
			while(iter_target.hasNext()) {
				MonitoringConfigurationTarget target = (MonitoringConfigurationTarget)iter_target.next();
				// A single enabled target that is not yet deployed makes the whole application
				// deployable.
				if (target.isEnabled() && !target.isDeployed()) {
					retVal = true;
					break;
				}
			}
			// The inner break only leaves the target loop; this exits the configuration loop once
			// a match is found.
			if(retVal)
				break;
		}
		return retVal;		
	}
	
	/**
	 * Indicates whether there are any deploy error messages for the monitoring configuration 
	 * @return boolean
	 */
	public boolean hasAnyDeployError() {
		boolean retVal = false;
		Iterator iter = getMonitoringConfigurations();
		while(iter.hasNext()) {
			MonitoringConfiguration monConf = (MonitoringConfiguration)iter.next();
			Iterator iter_target = monConf.getMonitoringConfigurationTargets();
			while(iter_target.hasNext()) {
				MonitoringConfigurationTarget target = (MonitoringConfigurationTarget)iter_target.next();
				if(target.hasAnyDeployError()) {
					retVal = true;
					break;
				}
			}
			if(retVal)
				break;
		}
		return retVal;		
	}
	
	/**
	 * Indicates whether there any undeploy error messages for the monitoring configuration
	 * @return boolean
	 */
	public boolean hasAnyUndeployError(){
		boolean retVal = false;
		Iterator iter = getMonitoringConfigurations();
		while(iter.hasNext()) {
			MonitoringConfiguration monConf = (MonitoringConfiguration)iter.next();
			Iterator iter_target = monConf.getMonitoringConfigurationTargets();
			while(iter_target.hasNext()) {
				MonitoringConfigurationTarget target = (MonitoringConfigurationTarget)iter_target.next();
				if(target.hasAnyUndeployError()) {
					retVal = true;
					break;
				}
			}
			if(retVal)
				break;
		}
		return retVal;		
	}
	
	/**
	 * Indicates that there are in fact applications targets to apply the Monitor archive to
	 * @return boolean
	 */
	public boolean hasAnyConfiguredTargets() {
		boolean retVal = false;
		Iterator iter = getMonitoringConfigurations();
		while(iter.hasNext()) {
			MonitoringConfiguration monConf = (MonitoringConfiguration)iter.next();
			// Counts targets whatever their enabled or deployed state; one configuration with any
			// target is enough.
			int num = monConf.getNumberOfMonitoringConfigurationTargets();
			if(num != 0) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	
	public void addDomain(String domain) {
		if(_domains == null) {
			_domains = new ArrayList();
		}
		// Duplicates are ignored, and the entity is flagged for storage only when a domain is
		// really added. removeDomain flags it even when the domain is absent.
		if(!_domains.contains(domain)) {
			markForStorage();
			_domains.add(domain);
		}
	}
	
	public void removeDomain(String domain) {
		markForStorage();
		_domains.remove(domain);
	}
	
	public List getDomains() {
		return _domains;
	}
	
	public void setCurrentDomain(String domain) {
		markForStorage();
		_currentDomain = domain;
	}
	
	public String getCurrentDomain() {
		// Returns the name of the parent target. The cast fails with ClassCastException if the
		// parent is not a HawkDomainTarget.
		return ((HawkDomainTarget)getEntityStoreParent()).getName();
	}
	
	public boolean isDomainConfigured(String domain) {
		// Values may be stored as Boolean or as String. A String counts as true only for "true",
		// ignoring case. A missing entry or any other type gives false. A null domain makes
		// Hashtable throw NullPointerException.
		Object o = _domainConfiguredStatusTable.get(domain);
		if(o instanceof Boolean) {
			return ((Boolean)o).booleanValue(); 
		} else if(o instanceof String) {
			return new Boolean((String)o).booleanValue();
		}
		return false;
	}
	
	public void setDomainConfigured(String domain) {
		if(_domainConfiguredStatusTable == null) {
			_domainConfiguredStatusTable = new Hashtable();
		}
		// Stores a Boolean, which isDomainConfigured reads back as true.
		_domainConfiguredStatusTable.put(domain, new Boolean(true));		
	}
	
	public void addDomainConfiguredStatusTable(String domain, Boolean b){
		if(_domainConfiguredStatusTable == null) {
			_domainConfiguredStatusTable = new Hashtable();
		}
		_domainConfiguredStatusTable.put(domain, b);
	}
	
	public void removeDomainConfiguredStatusTable(String domain) {
		_domainConfiguredStatusTable.remove(domain);
	}
	
	public boolean hasAnyAvailableTargets() {
		boolean retVal = false;
		Iterator iter = getMonitoringConfigurations();
		while(iter.hasNext()) {
			MonitoringConfiguration monConf = (MonitoringConfiguration)iter.next();
			if(monConf.hasAnyAvailableTargets()) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}
   
}
