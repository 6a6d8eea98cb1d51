/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.util;

/** An error while a page is made, carrying its cause. */
public class ServletRuntimeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public ServletRuntimeException(Exception cause)
    {
        super(cause);
    }
}
