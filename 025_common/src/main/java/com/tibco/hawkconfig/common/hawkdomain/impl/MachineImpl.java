/*
 * Holds one machine's network, operating-system, cluster, agent and repository attributes as a
 * storable entity; each setter assigns its field and flags the entity for storage. The owning
 * domain is not stored. It is read back from the entity name, which the domain builds from its own
 * name, '!', and the short name.
 */
package com.tibco.hawkconfig.common.hawkdomain.impl;

import com.tibco.hawkconfig.common.hawkdomain.Machine;
import com.tibco.hawkconfig.common.hawkdomain.build.MutableMachine;
import com.tibco.pof.entity.AbstractLogicalEntity;

/**
 * The actual implementation class for the Machine reference interface.
 */
public class MachineImpl extends AbstractLogicalEntity implements MutableMachine {

    //////////////////////////////////////////////////////////////////////
    // Constructor
   
    /**
     * Implementation Constructor.
     */
    public MachineImpl() { super();}
    
    //////////////////////////////////////////////////////////////////////////////
    // Required overrides

    /**
     * Returns the public entity type interface implemented by this interface.
     * @return The entity type interface.
     */
    public final Class getEntityType() {
        // Final, so subclasses always report the read-only Machine type as the entity type.
        return Machine.class;
    }

    protected static final String LOG_CATEGORY = "Machine";

    /////////////////////////////////////////////////////////////////////////////
    //Entity
    protected String _ipAddress = null;
    protected String _osName = null;
    protected String _osVersion = null;
    protected String _osArch = null;
    protected String _machineCluster = null;
    protected String _domain = null;
    protected String _dns = null;
    protected String _fullyQualifiedHostName = null;
    protected String _agentName = null;
    protected String _repositoryName = null;

    public String getIPAddress() {
        return _ipAddress;
    }

    public String getOSName() {
        return _osName;
    }

    public String getOSVersion() {
        return _osVersion;
    }

    public String getOSArch() {
        return _osArch;
    }
    public String getCluster() {
        return _machineCluster;
    }

    public String getHawkDomain() {
        // Takes the text before the first '!', so D!m1 gives D. With no '!' in the name, indexOf
        // returns -1 and substring throws StringIndexOutOfBoundsException. A domain name that
        // itself holds '!' comes back cut at its first '!'.
        String s = getName();
        return s.substring(0, s.indexOf('!'));
    }

    public String getDNS() {
        return _dns;
    }

    public String getFullyQualifiedHostName() {
        return _fullyQualifiedHostName;
    }

    public String getAgentName() {
        return _agentName;
    }

    public String getRepositoryName() {
        return _repositoryName;
    }

    public void setIPAddress(String ip) {
        // Every setter here calls markForStorage after the assignment, the same pattern the domain
        // entity's setters use.
        _ipAddress = ip; this.markForStorage();
    }

    public void setOSName(String name) { _osName = name; this.markForStorage(); }

    public void setOSVersion(String osVer) { _osVersion = osVer; this.markForStorage(); }

    public void setOSArch(String osArch) { _osArch = osArch; this.markForStorage(); }

    public void setCluster(String cluster) { _machineCluster = cluster; this.markForStorage(); }

    public void setDNS(String dns) { _dns = dns; this.markForStorage(); }

    public void setFullyQualifiedHostName(String fqHostName) {_fullyQualifiedHostName = fqHostName; this.markForStorage(); }

    public void setAgentName(String agentName) { _agentName = agentName; this.markForStorage(); }

    public void setRepositoryName(String repositoryName) { _repositoryName = repositoryName; this.markForStorage(); }

}
