/* Stand-in for the administration server's object framework: only the members this project calls. */
package com.tibco.pof.entity;

/**
 * Thrown when a domain's entity store cannot be read or written.
 */
public class EntityStoreException extends RuntimeException
{
    public EntityStoreException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
