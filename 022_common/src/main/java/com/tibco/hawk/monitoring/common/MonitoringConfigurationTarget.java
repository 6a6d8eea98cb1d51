package com.tibco.hawk.monitoring.common;

import com.tibco.pof.entity.Extendible;

/** This interface defines the generic <code>MonitoringConfigurationTarget</code> type.
 *
 */

public interface MonitoringConfigurationTarget extends Extendible {

  /**
   * Status strings returned by getDeploymentStatus.
   */
  public static final String RULEBASE_DEPLOYABLE = "Deployable";
  public static final String RULEBASE_DEPLOYED = "Deployed";

  public String getTargetName();
  public String getAppConfName();
  public String getDomainName();
  public String getComponentInstanceName();
  public String getMachineName();
  public String getDeploymentName();
  public String getDeploymentStatus();
  /**
   * A deployed target still counts for isAnyTargetDeployed only if it is also enabled.
   */
  public boolean isDeployed();

  public String toString();

  public String getAppConfId();

  /* return true if this target is enabled 
   * otherwise return false
   */
  public boolean isEnabled();

  /**
   * Marks a target held in the repository rather than on a running instance.
   */
  public boolean isRepositoryTarget();

  /**
   * get the logical name of the domain which is currently being monitored
   * 
   * @return the logical name of the domain which is currently being monitored
   */
  public String getCurrConfiguredDomain();

  /**
   * The message accessors pair with hasAnyDeployError and hasAnyUndeployError.
   */
  public String getDeployErrorMessage();
  public boolean hasAnyDeployError();
  public String getUndeployErrorMessage();
  public boolean hasAnyUndeployError();

  /**
   * the monitoring application that contains the configuration that contains this target was migrated from 4.6
   * @return if the monitoring application that contains the configuration that contains this target was migrated from 4.6
   */
  public boolean getMigratedFrom46();
}
