package COM.TIBCO.hawk.console.nest.agent;

import COM.TIBCO.hawk.agent.AgentTransport;
import COM.TIBCO.hawk.talon.Agent;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents the agent configuration.
 */
public interface AgentConfiguration
{
    /**
     * Returns the agent instance.
     */
    public Agent getAgent ( );

    /**
     * Returns the name of the platform OS.
     */
    public String getOsName ( );

    /**
     * Returns the name of the platform architecture.
     */
    public String getOsArch ( );

    /**
     * Returns the version of the platform OS in use.
     */
    public String getOsVersion ( );

    /**
     * Returns the hostname for the agent.
     */
    public String getHostName ( );

    /**
     * Returns the logical agent name.
     */
    public String getAgentName ( );

    /**
     * Returns name of the tcp host this agent is running on.
     */
    public String getHostDnsName ( );

    /**
     * Returns the Hawk domain in which the agent is running.
     */
    public String getHawkDomain ( );

    /**
     * Returns the string representation for the agent IP address.
     */
    public String getHostIpAddress ( );

    /**
     * Returns the byte array representation for the agent IP address.
     */
    public byte[] getHostIpHexAddress ( );

    /**
     * Returns the cluster name in use by the agent.
     */
    public String getClusterName ( );

    /**
     * Returns the heartbeat interval in seconds.
     */
    public int getHbInterval ( );

    /**
     * Returns the rulebase engine startup rulebases.
     */
    public Vector getStartupRuleBases ( );


    /**
     * Returns the rulebase engine search path.
     */
    public Vector getConfigPath ( );


    /**
     * Returns the rulebase engine logging directory.
     */
    public String getLogDir ( );

    /**
     * Returns the maximum number of agent log files in use at any time.
     */
    public int getLogMaxNum ( );

    /**
     * Returns the maximum size of each agent log file.
     */
    public long getLogMaxSize ( );

    /**
     * Returns the per logfile scanning rate.
     */
    public int getLogfileScanRate ( );

    /**
     * Returns the logfile blocksize.
     */
    public int getLogfileBlockSize ( );

    /**
     * Returns the logfile evaluation rate.
     */
    public int getLogfileEvalRate ( );

    /**
     * Returns the directory the agent monitors for autoconfiguration
     * events - microagents and rule bases.
     */
    public String getAutoConfigDir ( );

    /**
     * Returns the repository name.
     */
    public String getRepositoryName ( );

    /**
     * Returns the stored directory under the agent repository.
     */
    public String getRepositoryDir ( );

    /**
     * Returns the agent repository cache.
     */
    public String getRepositoryCache ( );

    /**
     * Returns the paths to the repositories available to the agent.
     */
    public Vector getRepositoryPath ( );

    /**
     * Returns the environment variables in use by the agent.
     */
    public Hashtable getVariables ( );

    /**
     * Returns the TIBCO Hawk installation home path.
     */
    public String getHawkRoot ( );

    /**
     * Updates the value of the specified environment variable.
     */
    public void updateVariables (String name, String  value)
        throws IOException;

    /**
     * Saves the environment variables used by the agent in the specified
     * filename.
     */
    public void saveVariables (String fileName)
        throws IOException;

    /**
     * Reloads the variables in use by the agent.
     */
    public void reloadVariables ( );

    /**
     * Returns the AgentTransport for this configuration.
     */
    public AgentTransport getAgentTransport ( );

    /**
     * Returns the security policy.
     */
    public String getSecurityPolicy ( );

   /**
      *   Returns the smtp server host
      */
   public String getSmtpServer ( );
    
    /**
     *      Returns the smtp server port
     */
    public int getSmtpPort ( );
    
    /**
     *      Returns if the smtp server requires authentication
     */
    public boolean isSmtpAuthRequired ( ); 
    
    /**
     *      Returns the user name for the smtp server authentication
     */
    public String getSmtpUser ( );
    
    /**
     *      Returns the password for the smtp server authentication
     */
    public String getSmtpPassword ( );
    
    /**
     *      Returns the timeout value for pinging the smtp server
     */
    public int getSmtpPingTimeout ( );
    
    /**
     *      Returns the retry interval time
     */
    public int getSmtpPingRetryInterval ( );
    
    /**
     *      Returns the sender address
     */
    public String getEmailFrom ( );
    
}
