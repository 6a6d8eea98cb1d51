package com.tibco.hawk.monitoring.common.build;

import com.tibco.hawk.monitoring.common.MonitoringConfigurationTarget;
import com.tibco.pof.entity.build.MutableChildFactory;
import com.tibco.pof.entity.build.MutableEntity;
import com.tibco.pof.entity.build.MutableExtendible;

/** This interface is the <code>Mutable</code> <code>MonitoringConfigurationTarget</code> entity.
  @see MonitoringConfigurationTarget
  @see MutableEntity
*/
public interface MutableMonitoringConfigurationTarget extends MonitoringConfigurationTarget, MutableEntity, MutableExtendible, MutableChildFactory {
    public void setTargetName(String targetName);

    public void setAppConfName(String appConfName);

    public void setDomainName(String domain);

    public void setComponentInstanceName(String componentInstanceName);

    public void setMachineName(String machineName);

    public void setDeploymentName(String deploymentName);

    /**
     * Deployed state is read with enabled state when deciding if a target counts.
     */
    public void setDeployed(boolean deployed);

    public void setAppConfId(String appConfId);

    /**
     * A disabled target is ignored by deployability and deployed checks.
     */
    public void setEnabled(boolean enabled);

    public void setRepositoryTarget(boolean repositoryTarget);

    public void setDeployErrorMessage(String deployErrorMessage);

    public void setUndeployErrorMessage(String undeployErrorMessage);

    /**
     * specify if the monitoring application that contains the configuration that contains this target was migrated from 4.6
     * @param migratedFrom46 if the monitoring application that contains the configuration that contains this target was migrated from 4.6
     */
    public void setMigratedFrom46(boolean migratedFrom46);
}
