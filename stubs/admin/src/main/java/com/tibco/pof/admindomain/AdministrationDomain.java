/* Stand-in for the administration server's domain model: only the members this project calls. */
package com.tibco.pof.admindomain;

import com.tibco.pof.admindomain.build.MutableAdminDomain;
import com.tibco.pof.admindomain.impl.AdminDomainImpl;
import com.tibco.pof.admindomain.impl.DomainSettings;
import com.tibco.pof.authorization.AuthenticationContext;
import com.tibco.pof.authorization.AuthenticationException;
import com.tibco.pof.util.SystemEnvironment;

/**
 * The administration domain of this process (SystemEnvironment's domain name).
 */
public class AdministrationDomain
{
    public static boolean isInstalled(boolean readOnly)
    {
        return DomainSettings.exists(SystemEnvironment.getDomainName());
    }

    public static AdminDomain instance()
    {
        return AdminDomainImpl.getDomain(SystemEnvironment.getDomainName());
    }

    /**
     * The domain, for a user the domain accepts; any other is refused.
     */
    public static AdminDomain instance(AuthenticationContext context)
    {
        if (context == null || !context.isAuthenticated())
            throw new AuthenticationException("The administration domain " + SystemEnvironment.getDomainName()
                                              + " refuses the login");
        return instance();
    }

    public static MutableAdminDomain getMutableDomain()
    {
        return (MutableAdminDomain)instance().getMutableDomain();
    }
}
