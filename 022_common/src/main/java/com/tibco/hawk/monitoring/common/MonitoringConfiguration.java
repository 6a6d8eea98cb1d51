package com.tibco.hawk.monitoring.common;

import com.tibco.pof.entity.Extendible;

import java.util.Iterator;

/** This interface is the <code>MonitoringConfiguration</code>.
 */
public interface MonitoringConfiguration extends Extendible {
    /**
     * Values returned by getConfigurationType; each names the kind of rulebase content a
     * configuration holds.
     */
    public static final String HAWK_AGENT_TYPE = "hawk-agent";
    public static final String SCHEDULES_TYPE = "schedules";
    public static final String RB_MAP_TYPE = "rb-map";

    public String getConfigurationType();

    public MonitoringConfigurationTarget getMonitoringConfigurationTarget(String instName);

    public Iterator getMonitoringConfigurationTargets();

    /**
     * Counts only targets that remain after invalid ones are dropped in the implementation.
     */
    public int getNumberOfMonitoringConfigurationTargets();

    public int getNumberOfDeployedMonitoringConfigurationTargets();

    public String getParentMonitoringApplicationName();

    /**
     * Only enabled targets count as deployed here.
     */
    public boolean isAnyTargetDeployed();

    public boolean isAnyTargetDeployed(String targetName);

    /**
     * is monitoring configuration deployable?
     */
    public boolean isDeployable();

    public String getCurrConfiguredDomain();

    /**
     * Check if any of the targets that are going to be deployed into contains a deploy error
     */
    public boolean hasAnyDeployError();
    /**
     * Undeploy errors are reported apart from deploy errors.
     */
    public boolean hasAnyUndeployError();
    public boolean hasAnyAvailableTargets();
}
