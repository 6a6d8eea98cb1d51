/* Stand-in for the administration server's object framework: only the members this project calls. */
package com.tibco.pof.entity;

public class EntityInvalidSyntaxException extends Exception
{
    public EntityInvalidSyntaxException(String message)
    {
        super(message);
    }
}
