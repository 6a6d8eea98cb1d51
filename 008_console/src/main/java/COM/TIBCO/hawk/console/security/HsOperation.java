package COM.TIBCO.hawk.console.security;

/** <b>HsOperation</b> defines the operation class that is being exchanged between
 * the Console and an Agent.
 * There are 4 types of operators: void, information, action and action-info. 
 * <li><i>VOID</i> is a request that doesn't execute anything: it's a ping.
 * <li><i>INFO</i> are GET operations such as refresh all the methods/attributes.
 * <li><i>ACTION</i> is a SET operation: setAttribute or invoke a method
 * <li><i>ACTION_INFO</i> is a SET and a GET operation at the same time, for
 * example when a new property is defined and the Console wants to know which
 * attributes of the MicroAgent got changed because of that new property.
 * <li><i>buffer</i> is the byte[] that this operation needs.
 */
public class HsOperation {

	/** Defines an void type Operation: just a ping, no operation is 
	 * being invoked. */
	public static final int VOID = 0;
	/** Defines an information type Operation: only a read information operation
	 * is being invoked (like getAttribute). */
	public static final int INFO = 1;
	/** Defines an action type Operation: only a write operation
	 * is being invoked (like SetAttribute). */
	public static final int ACTION = 2;
	/** Defines an information type Operation: a write operation  that triggers
	 * write AND read information operation
	 * is being invoked (like a Define Property). */
	public static final int ACTION_INFO = 3;
	/** The buffer that needs to be passed */
	public byte[] contents = null;
	
	/** Creates HsOperation from a set of bytes 
	 * @param buffer A byte array representing the operation
	 * @throws HsFrameworkException If this operation cannot be created
	 * */
	public HsOperation(byte[] buffer) throws HsFrameworkException {
		/** Do we have to check for the validity of the contents here ??? */
		contents = buffer;
	}

}
