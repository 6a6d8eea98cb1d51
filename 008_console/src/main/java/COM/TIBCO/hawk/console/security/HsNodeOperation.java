package COM.TIBCO.hawk.console.security;

/** <b>HsNodeOperation</b> defines a node operation, being a node management
 * request.
 * There are 4 types of operators: void, information, action and action-info. 
 * At that level, a node operation is more detailed than a simple operation.
 * <li><i>node</i> is the HsNode which is going to be traversed by the 
 * request.
 * <li><i>microagent</i> is the micro-agent name that <i>node</i>
 * is going to address.
 * <li><i>method</i> is the method that is being invoked.
 * <li><i>type</i> indicates which kind of operation we are doing void,
 * information, action or action-info.
 * <br>
 * For example,  when a user requests the console to return the threshold vs.
 * thresholdTables attributes for the Cpu MicroAgent, when both thresholds
 * and thresholdTables are defined.<br>
 * <li><i>node</i> is the addressed node.
 * <li><i>microagent</i> is Cpu.
 * <li><i>method</i> is <i>getAttribute</i>: the console needs to GET an attribute.
 * <li><i>type</i> is information.
 */
public class HsNodeOperation extends HsOperation {

	private HsNode node;
	private String microagent;
	private String method;
	private int type;
	
	/** Creates a new HsNodeOperation.
	 * @param node the named node with its DNS name
	 * @param micro the micro-agent that is going to be requested
	 * @param method the method that is being invoked
	 * @param type the type of operation being performed
	 * @param buffer the contents of the operation
	 * @throws HsFrameworkException 
	 */
	public HsNodeOperation(HsNode node, String micro, String method, int type, byte[] buffer) 
	throws HsFrameworkException {
		// The buffer goes straight into HsOperation.contents without a copy.
		super(buffer);
		this.node = node;
		this.microagent = micro;
		this.method = method;
		// The type is not validated, and callers in this package always pass 0, which is VOID.
		this.type = type;
	}
	/** 
	 * Returns the node
	 * @return the node for that node operation
	 */
	public HsNode node() {
		return node;
	}
	/** 
	 * Returns the micro agent of the operation
	 * @return the micro agent of the operation
	 */
	public String microagent()	{
		return microagent;
	}
	/** 
	 * Returns the methods of the operation
	 * @return the methods of the operation
	 */
	public String method() {
		return method;
	}
	/** 
	 * Returns the type of the operation
	 * @return the type of the operation
	 */
	public int type() {
		return type;
	}
}
