package COM.TIBCO.hawk.console.security;

/** HsIdentifier defines the class of objects representing a user, and an opaque
 * version of operation it wants to perform.
 * A HsIdentifier wraps a user and operation. This class is unrelated to the ids
 * used by the Agent as a MicroAgent/User identifier. (like the rules grant/deny
 * ids for example).
 */
public class HsIdentifier {

	/** The identifier contents, as defined by a third party mechanism. */
	public byte[] contents = null;
	
	/** Creates a new HsIdentifier from a set of bytes 
	 * @param buffer A byte array representing the identifier
	 * @throws HsFrameworkException If this identifier cannot be created
	 * */
	public HsIdentifier(byte[] buffer) throws HsFrameworkException {
		/** Do we have to check for the validity of the contents here ??? */
		contents = buffer;
	}
}
