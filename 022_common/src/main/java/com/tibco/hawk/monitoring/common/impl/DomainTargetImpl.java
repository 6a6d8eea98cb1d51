/*
 * Keeps a domain target's monitoring configuration targets as named children in the entity store
 * and answers deployment questions about them. Every read of the target list first runs
 * validateTargets, which marks targets failing MonitoringConfigurationDeployer.isValidTarget for
 * deletion through the mutable app domain and commits. Counting and the deployed and deployable
 * checks all iterate that validated list, while the setters flag the entity for storage.
 */
package com.tibco.hawk.monitoring.common.impl;

import com.tibco.hawk.monitoring.common.DomainTarget;
import com.tibco.hawk.monitoring.common.MonitoringAppDomain;
import com.tibco.hawk.monitoring.common.MonitoringConfiguration;
import com.tibco.hawk.monitoring.common.MonitoringConfigurationDeployer;
import com.tibco.hawk.monitoring.common.MonitoringConfigurationTarget;
import com.tibco.hawk.monitoring.common.MonitoringException;
import com.tibco.hawk.monitoring.common.build.MutableDomainTarget;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringConfigurationTarget;
import com.tibco.pof.entity.AbstractLogicalEntity;
import com.tibco.pof.entity.EntityInvalidSyntaxException;
import com.tibco.pof.entity.build.MutableDomain;
import com.tibco.pof.log.Logger;

import java.util.Iterator;

/**	This is a concrete implementation of <code>MutableDomainTarget </code> and <code>DomainTarget</code>

 */
public class DomainTargetImpl extends AbstractLogicalEntity implements MutableDomainTarget {

    protected String _rulebaseType = null;
    protected String _mappName = null;
    protected String _lastUpdated = null;

    public final Class getEntityType() {
        return DomainTarget.class;
    }

    public MutableMonitoringConfigurationTarget addMonitoringConfigurationTarget(String insName) {
        // Children are keyed as instance name, "!", then this entity's name; for instance "inst1"
        // under a domain target named "dt" becomes "inst1!dt". An existing child is returned
        // instead of adding a second.
        MonitoringConfigurationTargetImpl ins = (MonitoringConfigurationTargetImpl) getChildByName(MonitoringConfigurationTarget.class, insName + "!" + getName());
        if (ins == null) {
            ins = (MonitoringConfigurationTargetImpl) addChild(MonitoringConfigurationTargetImpl.class, insName + "!" + getName());
        }
        return ins;
    }

    public String getConfigurationType() {
        // Assumes the entity-store parent is a MonitoringConfiguration; any other parent fails
        // with ClassCastException.
        return ((MonitoringConfiguration)getEntityStoreParent()).getConfigurationType();
    }

    /**
     * Looks up by the "instance!domainTarget" form used when adding.
     */
    public MonitoringConfigurationTarget getMonitoringConfigurationTarget(String instName) {
        return (MonitoringConfigurationTarget) getChildByName(MonitoringConfigurationTarget.class, instName + "!" + getName());
    }
    
    /**
     * A MonitoringException raised inside is logged at debug level and not rethrown, so callers
     * carry on with the current children.
     */
    public void validateTargets() {
    	boolean isModified = false;
    	MutableDomain mutableDomain = null;
    	try{
    		// Deletions go through the mutable app domain, onto which each read-only target is
    		// mapped before it is marked.
    		mutableDomain = MonitoringAppDomain.instance().getMutableAppDomain();
    		Iterator iter = this.getChildren(MonitoringConfigurationTarget.class).iterator();
    		while (iter.hasNext()) {
    			MonitoringConfigurationTarget target = (MonitoringConfigurationTarget) iter.next();
    			if (!MonitoringConfigurationDeployer.isValidTarget(getConfigurationType(), target)) {
    				MutableMonitoringConfigurationTarget mutableTarget = MonitoringAppDomain.getMutableMonitoringConfigurationTarget(mutableDomain, target);
    				MonitoringAppDomain.markForDeletion(mutableTarget);
    				isModified = true;
    			}
    		}
    		// Commits only when at least one target was marked, so a list with no invalid targets
    		// causes no commit.
    		if(isModified){
    			try {
    				mutableDomain.commit();
    			} catch (EntityInvalidSyntaxException ex) {
    				// Wrapping lets the single catch below log syntax errors the same way as other
    				// MonitoringExceptions.
    				throw new MonitoringException(ex);
    			}
    		}
    	}
    	catch (MonitoringException ex) {
    		   Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(ex), null);
    	}
    	// Released after success or a logged failure, but only if it was obtained.
    	if(mutableDomain != null)
    		mutableDomain.destroy();
    }

    public Iterator getMonitoringConfigurationTargets() {
    	// Validation runs on every call, so each listing may first mark and commit deletions.
    	validateTargets();
        return this.getChildren(MonitoringConfigurationTarget.class).iterator();
    }

    public int getNumberOfMonitoringConfigurationTargets() {
    	validateTargets();
    	return this.getChildren(MonitoringConfigurationTarget.class).size();
    }

    public int getNumberOfDeployedMonitoringConfigurationTargets() {
         int retVal = 0;

         // Goes through getMonitoringConfigurationTargets, so validation runs first; deployed
         // targets count whether enabled or not, so deployed flags true, false, true give 2.
         Iterator iter = getMonitoringConfigurationTargets();
         while (iter.hasNext()) {
             MonitoringConfigurationTarget target =
                 (MonitoringConfigurationTarget) iter.next();
             if (target.isDeployed()) {
                 ++retVal;
             }
         }
        return retVal;
    }

    public void setConfigurationType(String type) {
        _rulebaseType = type;
        // Flags the entity for storage after the change, as setParentMonitoringApplicationName
        // also does.
        markForStorage();
    }

    public String getParentMonitoringApplicationName() {
        return _mappName;
    }

    public void setParentMonitoringApplicationName(String name) {
        _mappName = name;
        markForStorage();
    }

    public boolean isAnyTargetDeployed() {
        boolean retVal = false;
        Iterator iter = this.getMonitoringConfigurationTargets();
        while (iter.hasNext()) {
            MonitoringConfigurationTarget target = 
                (MonitoringConfigurationTarget) iter.next();
            // Only targets both enabled and deployed count; the loop stops at the first one, and
            // an empty list yields false.
            if (target.isEnabled() && target.isDeployed()) {
                retVal = true;
                break;
            }
        }

        return retVal;
    }

    public void removeAllMonitoringConfigurationTargets() {
        // Marks each target for deletion but commits nothing; each child must be a
        // MutableMonitoringConfigurationTarget or the cast fails.
        Iterator targetsIter = getMonitoringConfigurationTargets();
        while (targetsIter.hasNext()) {
            MutableMonitoringConfigurationTarget target = (MutableMonitoringConfigurationTarget) targetsIter.next();
            MonitoringAppDomain.markForDeletion(target);
        }
    }

    public boolean isDeployable() {
        boolean retVal = false;
        Iterator iter = this.getMonitoringConfigurationTargets();
        while (iter.hasNext()) {
            MonitoringConfigurationTarget target =
                (MonitoringConfigurationTarget) iter.next();
            // Deployable means some enabled target is not yet deployed; one enabled deployed
            // target plus one disabled undeployed target gives false.
            if (target.isEnabled() && !target.isDeployed()) {
                retVal = true;
                break;
            }
        }

        return retVal;
    }
	
}
