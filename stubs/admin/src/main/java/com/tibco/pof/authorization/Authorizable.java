/* Stand-in for the administration server's authorization: only the members this project calls. */
package com.tibco.pof.authorization;

/**
 * Something permissions are granted on, such as a console.
 */
public interface Authorizable
{
    public String getAuthorizableName();
}
