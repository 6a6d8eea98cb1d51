package COM.TIBCO.hawk.console.security;

/** HsPackedOperation defines a packed operation, for transfer between the
 * Console and an Agent using the HsFramework. Each Operation could be passed by
 * value instead by reference as an Object. This could be used to keep an history
 * of operation that got executed for auditing and/or tracking purposes.
 * <li><i>contents</i> is a version of an operation 
 * that got packed (like encrypted) by a third party mechanism.
 */
public class HsPackedOperation {

	/** The packed contents, the encrypted version of an
	 * operation defined by a third party mechanism. */
	public byte[] contents = null;
	
	/** Creates a new HsPackedOperation from a set of byte. 
	 * @throws HsFrameworkException If this operation cannot be created
	 * */
	public HsPackedOperation(byte[] buffer) throws HsFrameworkException {
		/** Do we have to check for the validity of the contents here ??? */
		contents = buffer;
	}
}
