/*
 * Stores one deployment target of a monitoring configuration as a persistent logical entity. Its
 * fields hold the target, machine, domain, component instance, deployment and app configuration
 * names, plus the enable and deploy flags and the last deploy and undeploy error messages. Most
 * setters assign their field and call markForStorage. The error checks are derived from the
 * message text, where empty means no error. The configured domain is read through the owning
 * configuration.
 */
package com.tibco.hawk.monitoring.common.impl;

import COM.TIBCO.hawk.jshma.util.Text;

import com.tibco.hawk.monitoring.common.MonitoringConfiguration;
import com.tibco.hawk.monitoring.common.MonitoringConfigurationTarget;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringConfigurationTarget;
import com.tibco.pof.entity.AbstractLogicalEntity;

public class MonitoringConfigurationTargetImpl extends AbstractLogicalEntity
    implements MutableMonitoringConfigurationTarget {

    public final Class getEntityType() {
        return MonitoringConfigurationTarget.class;
    }

    public String getTargetName() {
        return _targetName;
    }

    public String getAppConfName() {
        return _appConfName;
    }

    public String getDomainName() {
        return _domainName;
    }

    public String getComponentInstanceName() {
        return _componentInstanceName;
    }

    public String getMachineName() {
        return _machineName;
    }

    public String getDeploymentName() {
        return _deploymentName;
    }

    /**
     * Maps the boolean deploy flag onto the two status constants: true gives RULEBASE_DEPLOYED and
     * false gives RULEBASE_DEPLOYABLE.
     */
    public String getDeploymentStatus() {
        if (_deploymentStatus) {
            return MonitoringConfigurationTarget.RULEBASE_DEPLOYED;
        }

        return MonitoringConfigurationTarget.RULEBASE_DEPLOYABLE;
    }

    public String getAppConfId() {
        return _appConfId;
    }
    
    
    public String getDeployErrorMessage() {
        return _deployErrorMessage;
    }    
    
    public boolean getMigratedFrom46() {
        return _migratedFrom46;
    }   
    
    public void setMigratedFrom46(boolean migratedFrom46) {
        _migratedFrom46 = migratedFrom46;
        markForStorage();        
    } 
    
    /**
     * Passing an empty string clears the error, because hasAnyDeployError treats only non-empty
     * text as an error.
     */
    public void setDeployErrorMessage(String errorMessage) {
        _deployErrorMessage = errorMessage;                
        markForStorage();
    } 
    
    /**
     * getter for undeploy error message
     * 
     * @return Returns the undeploy error message.
     */
    public String getUndeployErrorMessage() {
        return _undeployErrorMessage;
    }
    /**
     * set for undeploy error message
     * 
     * @param errorMessage the errorMessage to set
     */
    public void setUndeployErrorMessage(String errorMessage) {
        _undeployErrorMessage = errorMessage;
        markForStorage();
    }

    /**
     * determine whether the configurationTarget has any deploy error
     * 
     * @return true if there is any deploy error, false otherwise
     */
    public boolean hasAnyDeployError() {
        boolean val = false;
        // An error exists exactly when the message is non-empty. The field starts as an empty
        // string, so a new target reports no error.
        if (_deployErrorMessage.length() != 0) {
            val = true;
        }
        return val;
    }
    
    /**
     * determine whether the configurationTarget has any undeploy error
     * 
     * @return true if there is any undeploy error, false otherwise
     */
    public boolean hasAnyUndeployError() {
        boolean val = false;
        // Same rule as hasAnyDeployError, applied to the undeploy message.
        if (_undeployErrorMessage.length() != 0) {
            val = true;
        }
        return val;
    }    
    
    public boolean isDeployed() {
        return _deploymentStatus;
    }

    public boolean isEnabled() {
        return _targetEnabled;
    }
    
    public boolean isRepositoryTarget() {
        return _repositoryTarget;
    }
    
    public void setRepositoryTarget(boolean repositoryTarget) {
        _repositoryTarget = repositoryTarget;
    }
    

    public void setTargetName(String targetName) {
        _targetName = targetName;
        markForStorage();
    }

    public void setAppConfName(String appConfName) {
        _appConfName = appConfName;
        markForStorage();
    }

    public void setDomainName(String domain) {
        _domainName = domain;
        markForStorage();
    }

    public void setComponentInstanceName(String componentInstanceName) {
        _componentInstanceName = componentInstanceName;
        markForStorage();
    }

    public void setMachineName(String machine) {
        _machineName = machine;
        markForStorage();
    }

    public void setDeploymentName(String deployment) {
        _deploymentName = deployment;
        markForStorage();
    }

    /**
     * Backs both isDeployed and getDeploymentStatus, and is also what the configuration's
     * deployable and deployed counts read.
     */
    public void setDeployed(boolean val) {
        _deploymentStatus = val;
        markForStorage();
    }

    public void setEnabled(boolean val) {
        _targetEnabled = val;
        markForStorage();
    }
    
    public void setAppConfId(String id) {
        _appConfId = id;
        markForStorage();
    }
    
    public String toString(){
        // The entity name may carry a suffix after '!'. Only the first element that Text.cut
        // returns for that separator is shown; a name without '!' is returned unchanged.
        String ret = super.getName();
        
        if(ret.indexOf("!")!= -1){
            String [] elements = Text.cut(ret, "!");
            ret = elements[0];
        }
        
        return ret;
        
    }
    
    public String getCurrConfiguredDomain() {        
        // The cast requires the entity-store parent to be a MonitoringConfiguration. That
        // configuration in turn asks its parent application, so this returns the application's
        // current domain.
        MonitoringConfiguration m_config = (MonitoringConfiguration) getEntityStoreParent();
             
        return (m_config.getCurrConfiguredDomain());
    }    


    protected String _targetName;    
    protected String _machineName;
    protected String _appConfName;
    protected boolean _deploymentStatus = false;
    protected String _appConfId;
    /**
     * These start as empty strings rather than null, so reading them before any setter runs gives
     * empty text.
     */
    protected String _domainName = new String("");
    protected String _componentInstanceName = new String("");
    protected String _deploymentName = new String("");
    protected boolean _targetEnabled = false;
    protected boolean _repositoryTarget = false;
    /**
     * Empty means no error; hasAnyDeployError and hasAnyUndeployError read these two fields.
     */
    protected String _deployErrorMessage = new String("");    
    protected String _undeployErrorMessage = new String("");    
    protected boolean _migratedFrom46 = false;
    
}
