/* Stand-in for the security library: only the members this project calls. */
package com.tibco.security;

public class AXSecurityException extends Exception
{
    public AXSecurityException(String message)
    {
        super(message);
    }
}
