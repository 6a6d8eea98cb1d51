package com.tibco.hawk.monitoring.common;

import com.tibco.pof.entity.Extendible;

import java.util.Iterator;

/** 
 *     Interface for a domain target.
 */
public interface DomainTarget extends Extendible
{
    /** 
     *     Return if any targets (machine/container) of this domain target is deployed. 
     *     @return true if previously deployed otherwise false.
     */
    public boolean isAnyTargetDeployed();
    
    /** 
     *     Return if this domain target is deployable by verifying if any targets of it is not deployed 
     * or limbo.
     *     @return true if deployable otherwise false.
     */
    public boolean isDeployable();

    /** 
     *     Get the number of currently deployed monitoring configuration targets of the 
     * monitoring configuration associated to this domain target.
     *     @return the number of currently deployed monitoring configuration targets.
     */
    public int getNumberOfDeployedMonitoringConfigurationTargets();

    /** 
     *     Get the number of monitoring configuration targets of the monitoring configuration 
     * associated to this domain target.
     *     @return the number of monitoring configuration targets.
     */
    public int getNumberOfMonitoringConfigurationTargets();

    /** 
     *     Iterator of the the monitoring configuration targets (rulebase) of this domain target.
     *     @return the iterator of the monitoring configuration targets.
     */
    public Iterator getMonitoringConfigurationTargets();

    /** 
     *     Retrieve the monitoring configuration target with the specified URI.
     *     @param uri uri of the monitoring configuration target.
     *     @return the monitoring configuration target with the specified URI.
     */
    public MonitoringConfigurationTarget getMonitoringConfigurationTarget(String uri);

    /** 
     *     Get the name of the parent monitoring application.
     *     @return the name of the parent monitoring application.
     */
    public String getParentMonitoringApplicationName();

    /** 
     *     Get the type of the monitoring configuration being targeted by this target.
     *     @return the monitoring configuration type being targeted.
     */
    public String getConfigurationType();

    /** 
     *     Type of the a Hawk agent target.
     */
    public static final String HAWK_AGENT_TYPE = "hawk-agent";
}
