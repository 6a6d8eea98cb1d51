/*
 * Writable form of HawkDomainTarget for adding monitoring applications to it, either empty by name
 * or built from an archive inside a given mutable domain, and for replacing one from a new
 * archive.
 */
package com.tibco.hawk.monitoring.common.build;

import com.tibco.hawk.monitoring.common.HawkDomainTarget;
import com.tibco.hawk.monitoring.common.MonitoringException;
import com.tibco.pof.entity.build.MutableChildFactory;
import com.tibco.pof.entity.build.MutableDomain;
import com.tibco.pof.entity.build.MutableEntity;
import com.tibco.pof.entity.build.MutableExtendible;

/** This interface is the <code>Mutable</code> <code>HawkDomainTarget</code> entity.
  @see HawkDomainTarget
  @see MutableEntity
*/
public interface MutableHawkDomainTarget extends HawkDomainTarget, MutableEntity, MutableExtendible, MutableChildFactory {

    public MutableMonitoringApplication addMonitoringApplication(String name);

    /**
     * Unlike the name-only overload, this form takes archive bytes and a mutable domain and may
     * throw MonitoringException.
     */
    public MutableMonitoringApplication addMonitoringApplication(String name, byte[] archive, MutableDomain domain)
        throws MonitoringException;
   
    public MutableMonitoringApplication updateMonitoringApplication(String name, byte[] archive, MutableDomain domain)
        throws MonitoringException;

}
