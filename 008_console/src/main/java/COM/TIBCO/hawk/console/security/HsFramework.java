package COM.TIBCO.hawk.console.security;

import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

/**
 * This class provides access to Agent and Console Interfaces.
 * It dispatches security requests to the correct security plug-in.
 */
public class HsFramework {
	
	public static String CNAME = HsFramework.class.getName();
	
	// Console and Agent interfaces
	private static HsConsoleInterface console = null;
	/**
	 * One object plays both roles: init sets console and agent to the same instance.
	 */
	private static HsAgentInterface agent = null;
	
	// Console and Agent initializations
	private static boolean agentInitialized = false;
	/**
	 * The two flags exclude each other, since each initialize method runs only when neither flag
	 * is set. A process therefore acts as agent or console, not both.
	 */
	private static boolean consoleInitialized = false;
	
	// User Id of the current thread
	private static ThreadLocal<String> userThreadLocal = 
		new ThreadLocal<String>();
	
	/**
	 * Initializes the security plug-in framework.
	 * This method creates an instance of the specified class
	 * and register it as the plug-in security mechanism.
	 * @param className
	 * @throws HsFrameworkException
	 */
	public static synchronized void init(String className) throws HsFrameworkException {
		Object sObj = null;
		try {
			Class securityClass = Class.forName(className);
			// newInstance needs an accessible no-argument constructor. Any exception that
			// constructor throws is not mapped to HsFrameworkException.
			sObj = securityClass.newInstance();
		} catch (ClassNotFoundException cnfe) {
			throw new HsFrameworkException("Security Class " 
					+ className + " not found: " + cnfe.toString());
		} catch (NoClassDefFoundError ncdfe) {
			throw new HsFrameworkException("Security Class definition " 
					+ className + " not found: " + ncdfe.toString());
		} catch (InstantiationException ie) {
			throw new HsFrameworkException("Cannot instantiate instance of " 
					+ className + ": " + ie.toString());
		} catch (IllegalAccessException iae) {
			throw new HsFrameworkException("Error instantiating " 
					+ className + ": " + iae.toString());
		}
		init(sObj);
	}
	/**
	 * Initializes the security plug-in framework.
	 * The security object has to implement both the Console and the
	 * Agent interface.
	 * @param securityObject implementing the console and agent interfaces.
	 * @throws HsFrameworkException
	 */
	public static synchronized void init(Object securityObject) throws HsFrameworkException {
		Object sObj = securityObject;
		
		// Re-initialization drops the old plug-in without calling its shutdown, and both
		// initialized flags are cleared.
		if (isSecure()) {
			Log.info(CNAME, MsgId.MSG_ID_01, "Re-initializing Security Framework");
      console = null;
      agent = null;
			consoleInitialized = false;
			agentInitialized = false;
		}
		
		// The old plug-in is already cleared before these checks. A rejected object therefore
		// leaves the framework with no plug-in, not the previous one.
		if (!(sObj instanceof HsConsoleInterface)) {
      throw new HsFrameworkException("TIBHawkSecurity object doesn't " +
      		"implement HsConsoleInterface");
		} 
		if (!(sObj instanceof HsAgentInterface)) {
			throw new HsFrameworkException("TIBHawkSecurity object doesn't " +
  			"implement HsAgentInterface");
		}
		console = (HsConsoleInterface) sObj;
		agent = (HsAgentInterface) sObj;
		
		Log.info(CNAME, MsgId.MSG_ID_02, 
				"Security Policy set to security object \"" + console.describe() + "\"");
	}
	/**
	 * Initializes an Agent Security Interface, usually upon an
	 * Agent start-up sequence.
	 * @throws HsFrameworkException
	 * @throws HsException 
	 */
	public static synchronized void initialize() throws HsFrameworkException, HsException {
		// The call is skipped without error if either side is already initialized. The flag is set
		// only after agent.initialize succeeds, so a failed attempt can be retried.
		if (!agentInitialized && !consoleInitialized) {
			if (agent != null) {
				agent.initialize();
				agentInitialized = true;
			} else {
				throw new HsFrameworkException("Unable to initialize security plug-in");
			}
		}
	}
	/**
	 * Shutdowns an Agent Security Interface, usually upon an 
	 * Agent shut down sequence.
	 * @throws HsFrameworkException
	 * @throws HsException 
	 */
	public static synchronized void shutdown() throws HsFrameworkException, HsException {
		if (agentInitialized) {
			if (agent != null) {
				agent.shutdown();
				agentInitialized = false;
			} else {
				throw new HsFrameworkException("Unable to shutdown security plug-in");
			}
		}
	}
	/**
	 * Initializes a Console Security Interface, usually upon an
	 * Console start-up sequence.
	 * @param context specifies under which mode the security framework
	 * is called: WINDOW, CONSOLE or DAEMON
	 * @throws HsFrameworkException
	 * @throws HsException 
	 */
	public static synchronized String initialize(int context) throws HsFrameworkException, HsException {
		// This returns null when already initialized, either as console or as agent, so a null
		// result does not mean failure.
		if (!consoleInitialized && !agentInitialized) {
			if (console != null) {
				String title = console.initialize(context);
				consoleInitialized = true;
				return title;
			} else {
				throw new HsFrameworkException("Unable to initialize security plug-in");
			}
		}
		return null;
	}
	/**
	 * Shutdowns a Console Security Interface, usually upon an 
	 * Console shut down sequence.
	 * @param context specifies under which mode the security framework
	 * is called: WINDOW, CONSOLE or DAEMON
	 * @throws HsFrameworkException
	 * @throws HsException 
	 */
	public static synchronized void shutdown(int context) throws HsFrameworkException, HsException {
		if (consoleInitialized) {
			if (console != null) {
				console.shutdown(context);
				consoleInitialized = false;
			} else {
				throw new HsFrameworkException("Unable to shutdown security plug-in");
			}
		}
	}
	/**
	 * Create an identifier to add on an operation
	 * @param operation the operation for which this identifier is created
	 * @return an identifier that represents the combination of the current user
	 * and the operation for which this identifier was created.
	 * @throws HsFrameworkException
	 * @throws HsException 
	 */
	public static HsIdentifier createId(HsOperation operation) throws HsFrameworkException, HsException 
	{
		// createId, pack and encrypt work only after initialize(int). unpack, authorize and
		// decrypt work only after initialize(). These methods are not synchronized.
		if (consoleInitialized && console != null)
		{
		  return console.createId(operation);
		}
		else
		{
			throw new HsFrameworkException("Security Framework not initialized");	
		}
	}
	/**
	 * Pack an operation so that it can securely travel to 
	 * the appropriate destination.
	 * @param id the identifier that represents the user and the operation 
	 * for which this pack of information is created.
	 * @param operation the operation this pack encapsulates
	 * @return a packed operation
	 * @throws HsFrameworkException
	 * @throws HsException 
	 */
	public static HsPackedOperation pack(HsIdentifier id, HsOperation operation) 
	throws HsFrameworkException, HsException
	{
		if (consoleInitialized && console != null)
			return console.pack(id, operation);
		else
		{
			throw new HsFrameworkException("Security Framework not initialized");	
		}
	}
	/**
	 * Unpack a packed operation so that it can be executed
	 * @param operation the packed operation to be unpacked
	 * @return an unpacked operation, which holds the identifier that
	 * represents the user and the operation for which it was created.
	 * @throws HsFrameworkException
	 * @throws HsException 
	 */
	public static HsUnpackedOperation unpack(HsPackedOperation operation) 
	throws HsFrameworkException, HsException 
	{
		if (agentInitialized && agent != null)
			return agent.unpack(operation);
		else
		{
			throw new HsFrameworkException("Security Framework not initialized");	
		}	
	}
	/**
	 * Authorize an identifier for a specific operation.
	 * @param id the identifier that represents the user and the operation 
	 * for which this pack of information was created.
	 * @param operation the operation for which authorization is done.
	 * @return boolean indicating if this operation is authorized or denied.
	 * @throws HsFrameworkException
	 * @throws HsException 
	 */
	public static boolean authorize(HsIdentifier id, HsOperation operation) 
	throws HsFrameworkException, HsException
	{
		if (agentInitialized && agent != null)
			return agent.validateId(id, operation);
		else
		{
			throw new HsFrameworkException("Security Framework not initialized");	
		}
	}
	/**
	 * Convenience method for Security Mechanisms that do not use two way
	 * authentication and authorization. <i>encrypt</i> hides the fact the
	 * plug-in has to use two different calls, using <i>createId()</i> and 
	 * <i>pack()</i>.
	 * @param operation
	 * @return A packed (and eventually encrypted) operation
	 * @throws HsFrameworkException
	 * @throws HsException 
	 */
	public static HsPackedOperation encrypt(HsOperation operation) 
	throws HsFrameworkException, HsException
	{
		HsIdentifier id = null;
		HsPackedOperation cipher = null;
		
		// Identifier creation and packing use the same operation, and both must succeed for a
		// result.
		id = createId(operation);
		cipher = pack(id, operation);
		
		return cipher;
	}
	/**
	 * Convenience method for Security Mechanisms that do not use two way
	 * authentication and authorization. <i>decrypt</i> unpacks the operation
	 * using <i>unpack()</i>.
	 * @param operation
	 * @return The unpacked operation that is supposed to be executed.
	 * @throws HsFrameworkException
	 * @throws HsException 
	 */
	public static HsUnpackedOperation decrypt(HsPackedOperation operation) 
	throws HsFrameworkException, HsException 
	{
		return unpack(operation);
	}
	// Utility methods
	/**
	 * Determines if a Security plug-in is installed or not.
	 * @return <b>true</b> if a Hawk Security plug-in is installed and 
	 * ready to use, <b>false</b> otherwise.
	 */
	public static boolean isSecure() {
    // This is true only after a plug-in has been initialized, not just set by init.
    return (consoleInitialized && console != null) ||
  	  				(agentInitialized && agent != null);
	}
	/**
	 * Returns the Security Policy Class name loaded as the
	 * security plug-in, if any.
	 * @return classname if any has been installed, null otherwise.
	 */
	public static String getConsoleSecurityPolicyClassName() {
		if (isSecure()) {
			// Only one side may be initialized, but console and agent are the same object from
			// init, so either reference works here.
			return console.getClass().getName();
		} else {
			return null;
		}
	}
	/**
	 * Returns a description of the Security plug-in policy.
	 * @return description of security plug-in policy
	 */
	public static String describeConsoleSecurityPolicyClass() {
		if (isSecure()) {
			return console.describe();
		} else {
			return "No security policy loaded";
		}
	}
  /**
   * Returns the Security Policy Class name loaded as the
   * security plug-in, if any.
   * @return classname if any has been installed, null otherwise.
   */
  public static String getAgentSecurityPolicyClassName() {
    if (isSecure()) {
      return agent.getClass().getName();
    } else {
      return null;
    }
  }
  /**
   * Returns a description of the Security plug-in policy.
   * @return description of security plug-in policy
   */
  public static String describeAgentSecurityPolicyClass() {
    if (isSecure()) {
      return agent.describe();
    } else {
      return "No security policy loaded";
    }
  }
  
  /** Set the user ID of the current thread to be the specified value
   */
  public static void setUserId(String userId) {
  	userThreadLocal.set(userId);
  }
  
  /**
   * This method return the user ID set in the thread local
   * @return the user ID of the current thread, or null if none is set
   */
  public static String getUserId() {
  	return userThreadLocal.get();
  }

  /**
   * This method removes the user thread local from HsFramework
   */
  public static void removeUser() {
    userThreadLocal.remove();
  }
}
