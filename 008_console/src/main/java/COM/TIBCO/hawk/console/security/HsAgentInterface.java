package COM.TIBCO.hawk.console.security;

/** <b>HsAgent</b> is the interface that a security mechanism has to implement
 * in order to provide security to a Hawk Agent. That is, the mechanism has to
 * support all these functions to be used a security mechanism for Hawk.
 */
public interface HsAgentInterface {

	/** Call back function to allow the security mechanism to initialize itself. 
	 * <i>initialize</i> can be called more than once.
	 * @throws HsException when the initialization fail.
	 */
	public void initialize() throws HsException;
	/** Call back function to allow the security mechanism to shutdown itself. 
	 * <i>shutdown</i> can be called more than once.
	 * @throws HsException when the shutdown fail.
	 */
	public void shutdown() throws HsException;
    /* Unpacks <i>operation</i> and returns the unpacked results 
     * @param operation the packed operation to unpack.
     * @throws HsException when the Agent call back fail.
     * @return The unpacked operation.
     */
	public HsUnpackedOperation unpack(HsPackedOperation operation) 
	throws HsException;
	/** Validates an identifier.
	 * <i>validateId</i> validates if the operation represented by <i>operation</i>
	 * is allowed (or denied) for the user represented by <i>id</i>.
	 * @param id the identifier to be used to validate the nodeOperation.
	 * @param operation the operation to be used to validate the identifier.
	 * @throws HsException when the validation fail
	 * @return returns <i>true</i> if the identifier is valid
	 */
	public boolean validateId(HsIdentifier id, HsOperation operation) 
	throws HsException;
	/** Describe the security plug-in implementation.
	 * @return a text description of the security plug-in style.
	 */
	public String describe();
}
