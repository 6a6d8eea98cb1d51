/*
 * The writable side of a machine entity, adding setters for network, operating-system, cluster,
 * agent and repository attributes to the read-only machine type; the implementation stores each
 * value and flags the entity for storage.
 */
package com.tibco.hawkconfig.common.hawkdomain.build;

import com.tibco.hawkconfig.common.hawkdomain.Machine;
import com.tibco.pof.entity.build.MutableChildFactory;
import com.tibco.pof.entity.build.MutableEntity;
import com.tibco.pof.entity.build.MutableExtendible;

public interface MutableMachine extends Machine, MutableEntity, MutableExtendible, MutableChildFactory {
        // Entity setters
        public void setIPAddress(String ipAddress);
        public void setOSName(String osName);
        public void setOSVersion(String osVersion);
        public void setOSArch(String osArch);
        public void setCluster(String theCluster);
        public void setDNS(String dns);
        public void setFullyQualifiedHostName(String fullyQualifiedHostName);
        public void setAgentName(String agentName);
        public void setRepositoryName(String repositoryName);
}
