/* Stand-in for the messaging library's Java API (com.tibco.tibrv): only the members this project calls. */
package com.tibco.tibrv;

/**
 * Receives errors that happen outside any call of the application.
 */
public interface TibrvErrorCallback
{
    /**
     * internal may be null. The error handling in TibrvImpl allows it.
     */
    void	onError(Object tibrvObject, int errorCode, String message, Throwable internal);
}
