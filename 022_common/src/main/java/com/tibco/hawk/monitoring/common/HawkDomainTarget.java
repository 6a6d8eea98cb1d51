package com.tibco.hawk.monitoring.common;

import com.tibco.pof.entity.Extendible;
import com.tibco.pof.entity.KeyByName;

import java.util.Iterator;

/** 
 *     Interface for a Hawk domain target.
 */
public interface HawkDomainTarget extends Extendible, KeyByName
{
    /** 
     *     Iterator of deployed monitoring applications of this Hawk domain target.
     *     @return the iterator of the deployed monitoring applications.
     */
    public Iterator getMonitoringApplications();

    /** 
     *     Retrieve a specific monitoring application with name in this Hawk domain target. It can 
     * either be deployed or limbo.
     *     @param name name of the monitoring application
     *     @return the relevant monitoring application
     */
    public MonitoringApplication getMonitoringApplication(String name);
}
