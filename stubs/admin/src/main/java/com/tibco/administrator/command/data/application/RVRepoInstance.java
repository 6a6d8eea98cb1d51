/* Stand-in for the administration server's command-line tools: only the members this project calls. */
package com.tibco.administrator.command.data.application;

/**
 * A repository instance reached over the messaging layer.
 */
public class RVRepoInstance extends BaseRemoteRepoInstance
{
    private static boolean s_useDomainDefaults;

    /**
     * Whether instances take the messaging parameters of the current domain.
     */
    public static void setDefaultRVParameters(boolean useDomainDefaults)
    {
        s_useDomainDefaults = useDomainDefaults;
    }
}
