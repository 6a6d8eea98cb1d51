/*
 * Holds one monitoring configuration as a persistent logical entity that owns a set of target
 * child entities, a configuration type and the name of its parent application. Every query over
 * the targets first calls validateTargets. That method opens a mutable copy of the app domain and
 * marks for deletion each target that MonitoringConfigurationDeployer no longer accepts for the
 * current type. It then commits those deletions together and destroys the copy. The count,
 * deployed, deployable and error queries walk the resulting children, and the boolean ones stop at
 * the first match. Setters assign a field and call markForStorage so the change is persisted.
 */
package com.tibco.hawk.monitoring.common.impl;

import com.tibco.hawk.monitoring.common.MonitoringAppDomain;
import com.tibco.hawk.monitoring.common.MonitoringApplication;
import com.tibco.hawk.monitoring.common.MonitoringConfiguration;
import com.tibco.hawk.monitoring.common.MonitoringConfigurationDeployer;
import com.tibco.hawk.monitoring.common.MonitoringConfigurationTarget;
import com.tibco.hawk.monitoring.common.MonitoringException;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringConfiguration;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringConfigurationTarget;
import com.tibco.pof.entity.AbstractLogicalEntity;
import com.tibco.pof.entity.EntityInvalidSyntaxException;
import com.tibco.pof.entity.build.MutableDomain;
import com.tibco.pof.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public class MonitoringConfigurationImpl extends AbstractLogicalEntity
implements MutableMonitoringConfiguration {

    public final Class getEntityType() {
        return MonitoringConfiguration.class;
    }

    /**
     * Get-or-create: if a target child with this name exists it is returned, so adding a duplicate
     * name yields the same entity rather than a second child. The lookup uses the
     * MonitoringConfigurationTarget interface, while creation uses the implementation class.
     */
    public MutableMonitoringConfigurationTarget addMonitoringConfigurationTarget(String insName) {
        MonitoringConfigurationTargetImpl ins =
            (MonitoringConfigurationTargetImpl) getChildByName(
                    MonitoringConfigurationTarget.class, insName);
        if (ins == null) {
            ins = (MonitoringConfigurationTargetImpl) addChild(
                            MonitoringConfigurationTargetImpl.class, insName);
        }
        return ins;
    }
    
    public String getConfigurationType() {
        return _rulebaseType;
    }
    
    public MonitoringConfigurationTarget getMonitoringConfigurationTarget(String instName) {
        return (MonitoringConfigurationTarget)getChildByName(
                        MonitoringConfigurationTarget.class, instName);
    }
    
    /**
     * Removes targets that are invalid for the current configuration type. Deletions are staged in
     * a separate mutable domain, not applied to this entity directly.
     */
    private void validateTargets() {
        boolean isModified = false;
        MutableDomain mutableDomain = null;
        try {
            
            // The mutable domain must be released afterwards, which the null check after the try
            // does whether the commit ran, failed or was skipped.
            mutableDomain = MonitoringAppDomain.instance().getMutableAppDomain();            
            
            Iterator iter = getChildren(MonitoringConfigurationTarget.class).iterator();
            while (iter.hasNext()) {
                MonitoringConfigurationTarget target = (MonitoringConfigurationTarget) iter.next();                
                
                //targets that are no longer valid for this configuration type
                //are marked for deletion
                if (!MonitoringConfigurationDeployer.isValidTarget(getConfigurationType(),
                                                                   target)) {
                    // Resolves the mutable counterpart of the read-only target inside
                    // mutableDomain, because deletion has to be marked on that copy.
                    MutableMonitoringConfigurationTarget mutableTarget =
                        MonitoringAppDomain.getMutableMonitoringConfigurationTarget(mutableDomain, target);
                    MonitoringAppDomain.markForDeletion(mutableTarget);
                    isModified = true;
                }
            } 
            //remove them all in 1 transaction
            if (isModified) {
                // Commits only when at least one target was marked, so a configuration whose
                // targets are all valid causes no write. A syntax error is wrapped so that the
                // single catch below handles it.
                try {
                    mutableDomain.commit();
                } catch (EntityInvalidSyntaxException ex) {
                    throw new MonitoringException(ex);
                }
            }
        } catch (MonitoringException ex) {
            // Failures are only logged at debug level and not rethrown, so callers go on to read
            // the children as they stand.
            Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(ex), null);
        }

        if (mutableDomain != null) {
            mutableDomain.destroy();
        }
    }
    
    public Iterator getMonitoringConfigurationTargets() {
        // Each call runs a full validation pass, so every query built on this method can commit
        // deletions as a side effect.
        validateTargets();
        return getChildren(MonitoringConfigurationTarget.class).iterator();
    }
    
    
    public int getNumberOfMonitoringConfigurationTargets() {
        validateTargets();
        return getChildren(MonitoringConfigurationTarget.class).size();
    }
    
    /**
     * getter for number of deployed target
     * @return the number of targets that are deployed
     */
    public int getNumberOfDeployedMonitoringConfigurationTargets() {
        // Counts over the validated list. For example, three targets of which two are deployed
        // give 2, and no targets give 0.
        int retVal = 0;
        Iterator iter = getMonitoringConfigurationTargets();
        while (iter.hasNext()) {
            MonitoringConfigurationTarget target = (MonitoringConfigurationTarget) iter.next();
            if (target.isDeployed()) {
                retVal++;
            }
        }
        return retVal;
    }
    
    public void setConfigurationType(String type) {
        _rulebaseType = type;
        // Flags the entity so the new type is persisted. The type also decides which targets
        // validateTargets keeps.
        markForStorage();
    }
    
    /**
     * @return the name of the parent monitoring application.
     */
    public String getParentMonitoringApplicationName() {
        return _mappName;
    }
    
    public void setParentMonitoringApplicationName(String name) {
        _mappName = name;
        markForStorage();
    }
    
    /**
     * To detemine whether the rulebase has at least deployed to one of its target
     * 
     * @return true if the rulebase has at least deployed to one of its target,
     *         false otherwise.
     */   
    public boolean isAnyTargetDeployed() {
        // Stops at the first deployed target. An empty target list returns false.
        boolean retVal = false;
        Iterator iter = getMonitoringConfigurationTargets();
        while (iter.hasNext()) {
            MonitoringConfigurationTarget target = (MonitoringConfigurationTarget) iter.next();
            if (target.isDeployed()){
                retVal = true;
                break;
            }            
        }   
        return retVal;
    }
    
    public boolean isAnyTargetDeployed(String domain) {
        return false;
    }
    
    /**
     * remove all deployment targets
     */
    public void removeAllMonitoringConfigurationTargets() {
        //remove all targets        
        Iterator targetsIter = getMonitoringConfigurationTargets();
        // Only marks each target for deletion, and nothing here commits. The cast requires every
        // target child to also implement the mutable interface.
        while (targetsIter.hasNext()) {
            MutableMonitoringConfigurationTarget target = (MutableMonitoringConfigurationTarget) targetsIter.next();            
            MonitoringAppDomain.markForDeletion(target);
        }
    }
    
    /**
     * getter for deployable state
     * 
     * @return true if at least one enabled target is not deployed yet,
     *         false otherwise
     */
    public boolean isDeployable() {
        boolean retVal = false;
        Iterator iter = getMonitoringConfigurationTargets();
        while (iter.hasNext()) {
            MonitoringConfigurationTarget target = (MonitoringConfigurationTarget) iter.next();
            // Disabled targets are ignored. For example, one disabled undeployed target plus one
            // enabled deployed target gives false.
            if (target.isEnabled()) {
                if (!target.isDeployed()) {
                    retVal = true;
                    break;
                }
            }
        }
        
        return retVal;
    }
    
    /**
     * determine whether there is any deployerror
     * 
     * @return true if there is any deploy error, false otherwise
     */
    public boolean hasAnyDeployError() {
        // True as soon as any target reports a non-empty deploy error message.
        boolean retVal =false;        
        Iterator iter = getMonitoringConfigurationTargets();
        while (iter.hasNext()) {
            MonitoringConfigurationTarget target = (MonitoringConfigurationTarget) iter.next();
            if (target.hasAnyDeployError()){
                retVal = true;
                break;
            }
        }     
        return retVal;
    }
    
    /**
     * determine if there is any undeployerror
     * 
     * @return true if there is any undeploy error, false otherwise
     */
    public boolean hasAnyUndeployError() {
        // Same scan as hasAnyDeployError, but over undeploy error messages.
        boolean retVal =false;        
        Iterator iter = getMonitoringConfigurationTargets();
        while (iter.hasNext()) {
            MonitoringConfigurationTarget target = (MonitoringConfigurationTarget) iter.next();
            if (target.hasAnyUndeployError()){
                retVal = true;
                break;
            }
        }     
        return retVal;
    }
    
    public String getCurrConfiguredDomain(){
        // The cast requires the entity-store parent to be a MonitoringApplication; the current
        // domain is read from it.
        return ((MonitoringApplication)(getEntityStoreParent())).getCurrentDomain();
    }
    
    public boolean hasAnyAvailableTargets(){
        
        // Asks the deployer for targets of this configuration's type in the parent application's
        // current domain.
        ArrayList availableTargets = MonitoringConfigurationDeployer.getAvailableTargets(getCurrConfiguredDomain(), _rulebaseType);
        
        int size = availableTargets.size();

        // True when at least one target is available, false for an empty list.
        return ( ((size>0))? true:false );
    }
    
    /**
     * Backs getConfigurationType and stays null until setConfigurationType is called.
     */
    protected String _rulebaseType = null;
    protected String _mappName = null;
    protected String _lastUpdated = null;

}
