/*
 * Trace failure type built either from a code and message or from an existing HawkException.
 */
package COM.TIBCO.hawk.utilities.trace;

import COM.TIBCO.hawk.utilities.exception.HawkException;

public class TraceException extends HawkException {
    
    public TraceException(int code, String error)
    {
	super(code,error);
    }

    public TraceException(HawkException hawkException) 
    {
	super(hawkException);
    }

}
