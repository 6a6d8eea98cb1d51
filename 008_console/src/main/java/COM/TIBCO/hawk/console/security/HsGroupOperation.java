package COM.TIBCO.hawk.console.security;

/** <b>HsGroupOperation</b> defines a group operation, being a group management
 * request.
 * There are 4 types of operators: void, information, action and action-info. 
 * At that level, a group operation is more detailed than a simple operation.
 * <li><i>nodes</i> is an array of HsNode which are going to be traversed by
 * such group operation.
 * <li><i>microagent</i> is the micro-agent name that <i>nodes</i>
 * is going to address.
 * <li><i>method</i> is the method that is being invoked.
 * <li><i>type</i> indicates which kind of operation we are doing void,
 * information, action or action-info.
 * <br>
 * For example,  when a user requests the console to return the threshold vs.
 * thresholdTables attributes for the Cpu MicroAgent, when both thresholds
 * and thresholdTables are defined.<br>
 * <li><i>nodes</i> contains any number of nodes.
 * <li><i>microagent</i> is Cpu.
 * <li><i>method</i> is <i>getAttribute</i>: the console needs to GET an attribute.
 * <li><i>type</i> is information.
 */
public class HsGroupOperation extends HsOperation {

	private HsNode[] nodes;
	private String microagent;
	private String method;
	private int type;
	
	/** Creates a new HsGroupOperation.
	 * @param nodes multiple named nodes with their DNS name
	 * @param micro the micro-agent that is going to be requested
	 * @param method the method that is being invoked
	 * @param type the type of operation being performed
	 * @param buffer the contents of the operation
	 * @throws HsFrameworkException if this operation cannot be created.
	 */
	public HsGroupOperation(HsNode[] nodes, String micro, String method, int type, byte[] buffer) 
	throws HsFrameworkException {
		// The payload bytes are kept as given, with no copy and no check.
		super(buffer);
		// The node array is stored and returned by reference, so callers share it.
		this.nodes = nodes;
		this.microagent = micro;
		this.method = method;
		// The type is not checked against the HsOperation constants, so any int is accepted.
		this.type = type;
	}
	/** 
	 * Returns the nodes for that group operation
	 * @return the nodes for that group operation
	 */
	public HsNode[] nodes() {
		return nodes;
	}
	/** 
	 * Returns the micro agent of the group operation
	 * @return the micro agent of the group operation
	 */
	public String microagent()	{
		return microagent;
	}
	/** 
	 * Returns the methods of the group operation
	 * @return the methods of the group operation
	 */
	public String method() {
		return method;
	}
	/** 
	 * Returns the type of the group operation
	 * @return the type of the group operation
	 */
	public int type() {
		return type;
	}
}
