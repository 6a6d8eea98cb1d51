/* Stand-in for the administration server's authorization: only the members this project calls. */
package com.tibco.pof.authorization;

/**
 * The domain refused a login.
 */
public class AuthenticationException extends RuntimeException
{
    public AuthenticationException(String message)
    {
        super(message);
    }
}
