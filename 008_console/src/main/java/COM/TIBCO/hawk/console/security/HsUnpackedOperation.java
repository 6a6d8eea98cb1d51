package COM.TIBCO.hawk.console.security;

/** HsUnpackedOperation defines an object that represents 
 * user's identification request
 * and an unpacked operation, too.
 * <li><i>id</i> is the user who's attempting to perform this operation
 * <li><i>operation</i> is the operation that was attempted
 */
public class HsUnpackedOperation {

	private HsIdentifier id;
	private HsOperation operation;
	
	/** Creates a new HsUnpackedOperation. 
	 * @param id A Hawk Console identifier 
	 * @param operation An operation to be performed
	 * @throws HsFrameworkException If this operation cannot be created
	 */
	public HsUnpackedOperation(HsIdentifier id, HsOperation operation) 
	throws HsFrameworkException {
		// Both parts are stored as given, and either may be null; nothing here links the
		// identifier to the operation.
		this.id = id;
		this.operation = operation;
	}
	/** Returns the HsIdentifier contained in this HsUnpackedOperation. */
	public HsIdentifier id() {
		return id;
	}
	/** Returns the HsOperation contained in this HsUnpackedOperation. */
	public HsOperation operation() {
		return operation;
	}
}
