package COM.TIBCO.hawk.ami;

/**
 * AmiAsyncMethodInterface
 *
 * Defines the external interface for an AmiAsyncMethod.
 *
 * An AmiAsyncMethod extends the AmiMethodInterface to provide additional
 * support of long-running or asynchronous requests.
 *
 * An AmiAsyncMethod implements a pair of method invocations
 * onStart() and onStop().
 * This interface defines the method invocation signatures
 * that must be implemented in support of an AmiAsyncMethod.
 *
 * @see AmiMethodInterface
 */
public interface AmiAsyncMethodInterface extends AmiMethodInterface {
    
    /**
     * Method signature for async method invocation start
     *
     * Method signature for handling the request to initiate
     * the invocation of an asynchronous AMI method request.
     *
     * @param invokeContext      The AmiMethodContext for this request
     * @param paramList          The AmiParameterList containing the
     *                           method parameters.
     *
     * @throws Exception If the method returns an error.
     */
    public void onStart(AmiMethodContext invokeContext, AmiParameterList paramList)
        throws Exception;
    
    /**
     * Method signature for async method invocation stop
     *
     * Method signature for handling the request to terminate
     * the invocation of an asynchronous AMI method request.
     *
     * @param invokeContext      The AmiMethodContext for this request
     * @param paramList          The AmiParameterList containing the
     *                           method parameters.
     *
     * @throws Exception If the method returns an error.
     */
    public void onStop(AmiMethodContext invokeContext, AmiParameterList paramList)
        throws Exception;
    
}
