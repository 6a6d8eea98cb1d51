/*
 * Writable form of DomainTarget that adds and clears monitoring configuration targets and sets the
 * configuration type and parent application name.
 */
package com.tibco.hawk.monitoring.common.build;

import com.tibco.hawk.monitoring.common.DomainTarget;
import com.tibco.pof.entity.build.MutableChildFactory;
import com.tibco.pof.entity.build.MutableEntity;
import com.tibco.pof.entity.build.MutableExtendible;

/** This interface is the <code>Mutable</code> <code>DomainTarget</code> entity.
  @see DomainTarget
  @see MutableEntity
*/
public interface MutableDomainTarget extends DomainTarget, MutableEntity, MutableExtendible, MutableChildFactory {
    /**
     * In DomainTargetImpl an existing target with the same instance name is returned, so repeated
     * calls do not duplicate it.
     */
    public MutableMonitoringConfigurationTarget addMonitoringConfigurationTarget(String instName);

    public void setConfigurationType(String type);

    public void setParentMonitoringApplicationName(String name);

    public void removeAllMonitoringConfigurationTargets();

}
