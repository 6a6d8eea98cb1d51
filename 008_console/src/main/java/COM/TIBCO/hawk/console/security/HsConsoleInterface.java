package COM.TIBCO.hawk.console.security;

/** <b>HsInterface</b> is the interface that a security mechanism has to 
 * implement in order to provide security to a Hawk Enabled Application 
 * (such as a Hawk Console, the Hawk Installer or the Hawk Script Engine). That
 * is, the mechanism has to support all these functions to be used a security 
 * mechanism for Hawk.
 */
public interface HsConsoleInterface {

  /** Indicate a window based application like the Console or the Installer.
   * This value is passed to <i>initialize()</i> and <i>shutdown()</i> API. 
   */
  static public final int WINDOW  = 1;
  /** Indicate a windowless application like the Script Engine.
   * This value is passed to <i>initialize()</i> and <i>shutdown()</i> API.
   */
  static public final int CONSOLE = 2;

  /** Indicate we are running in the daemon
   * This value is passed to <i>initialize()</i> and <i>shutdown()</i> API.
   */
  static public final int DAEMON  = 3;

	/** Call back function to allow the security mechanism to initialize itself. 
	 * This function returns a String containing the string representation of a 
	 * username bundle. This Id maybe displayed in the Console's status bar.
	 * @param context indicates if this callback is from a windowless or a windowed
	 * environment.
	 * @throws HsException when the Console call back fail
	 * @return A String representing the username bundle.
	 */
	public String initialize(int context) throws HsException;
	/** Call back function to allow the security mechanism to shutdown itself. 
	 * @param context indicates if this callback is from a windowless or a windowed
	 * environment.
	 * @throws HsException when the Console call back fail.
	 */
	public void shutdown(int context) throws HsException;
	/** Create an identifier for an operation.
	 * <i>createId</i> creates an identifier for the <i>operation</i> that could 
	 * be used to verify if the user represented by that identifier is allowed (
	 * or denied) to perform the <i>operation</i>. The user represented by 
	 * <i>id</i> is usually defined as the user making the call.
	 * @param operation the operation to be used to create the identifier.
	 * @throws HsException when the Console call back fail.
	 * @return An identifier.
	 */
	public HsIdentifier createId(HsOperation operation) throws HsException;
	/** Pack an operation. 
	 * <i>pack</i> returns a packed <i>operation</i> such that
	 * the packed data object could be send over the network, written to a file or 
	 * transmitted in any other means without security breaches. The packaged 
	 * operation could be verified at later time topic to an Id.
	 * @param id the identifier to be used to encrypt the operation
	 * @param operation the operation to be packed
	 * @throws HsException when the Console call back fail.
	 * @return The packed operation.
	 */
	public HsPackedOperation pack(HsIdentifier id, HsOperation operation) 
	throws HsException;
	/** Describe the security plug-in implementation.
	 * @return a text description of the security plug-in style.
	 */
	public String describe();
}
