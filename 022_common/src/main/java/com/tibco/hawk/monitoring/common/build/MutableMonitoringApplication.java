/*
 * Writable form of MonitoringApplication with setters for its descriptive fields, archive and
 * deployed-check flag, plus calls that add configurations and maintain the domain list, the
 * current domain and per-domain configured status.
 */
package com.tibco.hawk.monitoring.common.build;

import com.tibco.hawk.monitoring.common.MonitoringApplication;
import com.tibco.pof.entity.build.MutableChildFactory;
import com.tibco.pof.entity.build.MutableEntity;
import com.tibco.pof.entity.build.MutableExtendible;

import java.util.Date;

/** This interface defines the <code>Mutable</code> <code>MonitoringApplication</code> type.
  @see MonitoringApplication
*/
public interface MutableMonitoringApplication extends MonitoringApplication, MutableEntity, MutableExtendible, MutableChildFactory {
    public void setDescription(String description);

    public void setVersion(String version);

    public void setOwner(String owner);

    public void setCreationDate(Date date);

    /**
     * Takes the raw archive bytes, the same form getMonitoringArchive hands back.
     */
    public void setMonitoringArchive(byte[] bytes);

    public MutableMonitoringConfiguration addMonitoringConfiguration(String name);

    public void addDomain(String domain);

    public void removeDomain(String domain);

    public void setCurrentDomain(String domain);

    public void setDomainConfigured(String domainName);

    public void addDomainConfiguredStatusTable(String domainName, Boolean status);

    public void removeDomainConfiguredStatusTable(String domainName);

    /**
     * Sets the flag that isDeployedConfigurationChecked reports.
     */
    public void setDeployedConfigurationChecked(boolean checked);
}
