/* Stand-in for the administration server's authorization: only the members this project calls. */
package com.tibco.pof.authorization;

/**
 * Who is acting on the domain.
 */
public interface AuthenticationContext
{
    public String getUserName();

    public boolean isAuthenticated();
}
