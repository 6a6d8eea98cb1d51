/* Stand-in for the administration server's authorization: only the members this project calls. */
package com.tibco.pof.authorization;

import com.tibco.pof.admindomain.impl.DomainSettings;
import com.tibco.pof.util.SystemEnvironment;

/**
 * Who may do what in the domain of this process. The stand-in knows one user, the domain's
 * administrator, who holds every permission; everybody else holds none.
 */
public class AuthorizationDomain
{
    private static final AuthorizationDomain s_instance = new AuthorizationDomain();

    public static boolean isInstalled(boolean readOnly)
    {
        return DomainSettings.exists(SystemEnvironment.getDomainName());
    }

    public static AuthorizationDomain instance()
    {
        return s_instance;
    }

    public boolean isAuthorized(Authorizable authorizable, String action, AuthenticationContext context)
    {
        if (authorizable == null || context == null || !context.isAuthenticated())
            return false;
        return context.getUserName().equals(DomainSettings.load(SystemEnvironment.getDomainName()).getAdministrator());
    }

    public boolean isAuthorized(Authorizable authorizable, String action, AuthenticationContext context, String role)
    {
        return isAuthorized(authorizable, action, context);
    }
}
