package com.tibco.hawk.monitoring.common;

import COM.TIBCO.hawk.config.rbengine.rbmap.RBMap;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;

import com.tibco.pof.entity.Extendible;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Read-only view of a monitoring application; changes go through the mutable counterpart in the
 * build package.
 */
public interface MonitoringApplication extends Extendible {

    public String getDescription();

    public String getVersion();

    public String getOwner();

    public Date getCreationDate();

    /**
     * Returns the archive bytes the application was created or updated from.
     */
    public byte[] getMonitoringArchive();

    /**
     * This returns true if none of the monitoring configurations have been
     * marked for deletion. Otherwise returns false.
     */
    public boolean canBeRemoved();

    /**
     * Return true if none of the monitoring configurations have been
     * marked for deletion with the exception of the one with the specified
     * name. Otherwise returns false
     *
     */
    public boolean canBeRemoved(String exceptName);

    /**
     * Retrieve collection of monitoring configurations currently available
     *
     * @return Iterator containing the list of monitoring configurations
     */
    public Iterator getMonitoringConfigurations();

    /**
     * Retrieve the monitoring configuration by the logical name
     *
     * @param confName The configuration's logical name
     * @return MonitoringConfiguration
     */
    public MonitoringConfiguration getMonitoringConfiguration(String confName);

    /**
     * Resolves the rulebase for one of this application's configurations; failure to produce it is
     * reported as a MonitoringException.
     */
    public Rulebase getRulebase(MonitoringConfiguration config) throws MonitoringException;

    /**
     * True when at least one configuration has a target in the deployed state.
     */
    public boolean hasAnyMonitoringConfigurationsDeployed();

    /**
     * Return true if there is at least one deployable configuration target.
     * Otherwise, return false
     *
     */
    public boolean isDeployable();

    /**
     * Get the domain list which the mapp monitoring domain listens to
     */
    public List getDomains();

    public String getCurrentDomain();

    /**
     * Check if a domain is configured or not
     */
    public boolean isDomainConfigured(String domainName);

    public boolean hasAnyConfiguredTargets();

    /**
     * Schedules and the RB map are built on request, so either call may fail with a
     * MonitoringException.
     */
    public Schedules getSchedules() throws MonitoringException;

    public RBMap getRBMap() throws MonitoringException;

    /**
     * Deploy and undeploy errors are tracked separately; a target can carry one without the other.
     */
    public boolean hasAnyDeployError();

    public boolean hasAnyUndeployError();

    public boolean hasAnyAvailableTargets();

    /**
     * Paired with setDeployedConfigurationChecked on the mutable view.
     */
    public boolean isDeployedConfigurationChecked();
}
