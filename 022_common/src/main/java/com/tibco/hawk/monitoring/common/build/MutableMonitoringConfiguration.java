/*
 * Writable form of MonitoringConfiguration with the same four mutators as MutableDomainTarget.
 */
package com.tibco.hawk.monitoring.common.build;

import com.tibco.hawk.monitoring.common.MonitoringConfiguration;
import com.tibco.pof.entity.build.MutableChildFactory;
import com.tibco.pof.entity.build.MutableEntity;
import com.tibco.pof.entity.build.MutableExtendible;

/** This interface defines the <code>Mutable</code> <code>MonitoringConfiguration</code> type.
 */

public interface MutableMonitoringConfiguration extends MonitoringConfiguration, MutableEntity, MutableExtendible, MutableChildFactory {

    /**
     * Takes the instance name; the returned target is mutable, so its fields can be set directly.
     */
    public MutableMonitoringConfigurationTarget addMonitoringConfigurationTarget(String instName);

    public void setConfigurationType(String type);

    public void setParentMonitoringApplicationName(String name);

    public void removeAllMonitoringConfigurationTargets();
}
