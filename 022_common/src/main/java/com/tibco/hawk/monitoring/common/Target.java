/*
 * Plain holder for one deployment target's identifying names, its configuration id, a repository
 * flag and an opaque admin object, with a getter and setter for each and no checks on the values
 * set.
 */
package com.tibco.hawk.monitoring.common;

public class Target {
    protected String _targetName;
    protected String _appConfName;
    protected String _machineName;
    protected String _deploymentName;
    protected String _domainName;
    protected String _componentInstanceName;

    /**
     * Starts as an empty string, unlike the machine, domain, component instance and deployment
     * names, which stay null until their setters run.
     */
    protected String _appConfId = new String();
    protected Object _adminEntity = null;
    protected boolean _repositoryTarget = false;

    /**
     * Gives the target and configuration names empty strings, so both start non-null for an object
     * built this way.
     */
    public Target() {
        _targetName = new String();
        _appConfName = new String();	
    }	

    /**
     * Keeps the given name as is, so a null argument leaves getTargetName and toString returning
     * null.
     */
    public Target(String name) {
        _targetName = name;
        _appConfName = new String();
    }

    public Target(String name, String appConfName) {
        _targetName = name;
        _appConfName = appConfName;
    }

    public String getTargetName() {
       return _targetName;
    }
	
    public String getAppConfName() {
        return _appConfName;
    }

    public String getAppConfId() {
        return _appConfId;
    }

    public String getDomainName() {
        return _domainName;
    }

    public String getMachineName() {
        return _machineName;
    } 

    public String getComponentInstanceName() {
      return _componentInstanceName;
    }

    public String getDeploymentName() {
        return _deploymentName;
    }

    public boolean isRepositoryTarget() {
        return _repositoryTarget;
    }

    public void setRepositoryTarget(boolean b) {
        _repositoryTarget = b;
    }

    public void setTargetName(String name) {
        _targetName = name;
    }
	
    public void setAppConfName(String appConfName) {
        _appConfName = appConfName;
    }

    public void setMachineName(String machineName) {
        _machineName = machineName;
    }

    public void setDomainName(String domain) {
        _domainName = domain;
    }

    public void setComponentInstanceName(String compInstanceName) {
        _componentInstanceName = compInstanceName;
    }

    public void setDeploymentName(String deployment) {
        _deploymentName = deployment;
    } 

    public void setAppConfId(String id) {
        _appConfId = id;
    }

    /**
     * Shows only the target name, so two targets that differ in other fields print alike.
     */
    public String toString() {
        return _targetName; 
    }

    /**
     * Returns whatever object was last passed to setAdminEntity, or null; no type is enforced.
     */
    public Object getAdminEntity() {
        return _adminEntity;
    }

    public void setAdminEntity(Object entity) {
        _adminEntity = entity;
    }
}
