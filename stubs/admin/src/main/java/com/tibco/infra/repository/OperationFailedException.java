/* Stand-in for the repository library: only the members this project calls. */
package com.tibco.infra.repository;

public class OperationFailedException extends Exception
{
    public OperationFailedException(String message)
    {
        super(message);
    }
}
