package com.tibco.hawkconfig.common.hawkdomain;

import com.tibco.pof.entity.Extendible;
import com.tibco.pof.entity.KeyByName;
import com.tibco.pof.entity.Lockable;

/**
 * Wraps the Machine entity.
 */
public interface Machine extends Extendible, Lockable, KeyByName
{
    /** The IP address. */
    public String getIPAddress();

    /** The name of the operating system. */
    public String getOSName();

    /** The version of the operating system. */
    public String getOSVersion();

    /** OS Architecture **/
    public String getOSArch();
    
    /** The cluster to which the machine belongs. */
    public String getCluster();

    /** The Hawk domain of the machine. */
    public String getHawkDomain();
    
    /** The DNS of the machine. */
    public String getDNS();

    /** Fully qualified DNS hostname of machine */ 
    public String getFullyQualifiedHostName();

    /** agent name **/
    public String getAgentName();

    /** agent repository name **/
    public String getRepositoryName();

} // interface Machine
