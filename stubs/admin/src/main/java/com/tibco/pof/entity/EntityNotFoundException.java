/* Stand-in for the administration server's object framework: only the members this project calls. */
package com.tibco.pof.entity;

public class EntityNotFoundException extends Exception
{
    public EntityNotFoundException(String message)
    {
        super(message);
    }
}
