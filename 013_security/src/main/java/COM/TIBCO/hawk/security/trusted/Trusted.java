package COM.TIBCO.hawk.security.trusted;

import COM.TIBCO.hawk.console.security.HsAgentInterface;
import COM.TIBCO.hawk.console.security.HsConsoleInterface;
import COM.TIBCO.hawk.console.security.HsException;
import COM.TIBCO.hawk.console.security.HsFramework;
import COM.TIBCO.hawk.console.security.HsFrameworkException;
import COM.TIBCO.hawk.console.security.HsGroupOperation;
import COM.TIBCO.hawk.console.security.HsIdentifier;
import COM.TIBCO.hawk.console.security.HsNode;
import COM.TIBCO.hawk.console.security.HsNodeOperation;
import COM.TIBCO.hawk.console.security.HsOperation;
import COM.TIBCO.hawk.console.security.HsPackedOperation;
import COM.TIBCO.hawk.console.security.HsUnpackedOperation;
import COM.TIBCO.hawk.security.ComponentVersion;
import COM.TIBCO.hawk.security.util.AccessControl;
import COM.TIBCO.hawk.util.file.FileLocator;
import COM.TIBCO.hawk.util.log.Destination;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.util.serialize.Serialization;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

/** 
 * This class implements a TIBCO Hawk security mechanism called "Trusted". The
 * identity of an operation is the local user ID, and operations are authorized
 * against an access control list.<p>
 * The method validateId checks access to microagents, methods and
 * node names as configured in the access control list.
 */
public class Trusted implements HsConsoleInterface, HsAgentInterface {

    // static member
    public static String CNAME = Trusted.class.getName();
    public static boolean DEBUG = false;
    public static String TRUSTED_FILE_NAME = "Trusted.txt";
    public static final String superUser   = "super-user-hawk-b621dcb9-545f-4fcd-bf24-1af43ddf3a92";

  private static ComponentVersion componentVersion = new ComponentVersion();

  /**
   * The name of this host as determined by InetAddress.
   */
  private String hostname = null;

  /**
   * The runtime level data for access control.
   */
  private AccessControl access = null;

  /** trusted operations log */
  private TrustedLog trustedLog = null;

  protected TrustedUserID trustedUserID = new TrustedUserID();

    /** 
     * Determines the name of the local host.
     */
    public void Trusted() 
    {
        if ( DEBUG )
            Log.debug(CNAME, MsgId.MSG_ID_02, "Trusted constructor()");

    InetAddress hostInetInfo = null;

    try {
      hostInetInfo = InetAddress.getLocalHost();
    } catch ( UnknownHostException e ) {
      Log.error(CNAME, MsgId.MSG_ID_01,
        "Unable to determine host name: "+e.toString());
      return;
    }

    hostname = hostInetInfo.getHostName();
    }

    // User ID depends on impl of Trusted()
    // For Trusted its without domain, see TrustedWithDomain
    public String getUserID()
    {
       String userID = HsFramework.getUserId();
       return( userID != null ? userID : 
         trustedUserID.getUserID());
    }

    /**  
     * @return Trusted.txt
     * The file name is TrustedWithDomain.txt for
     * class TrustedWithDomain.
     */
    public String getTrustedFileName() throws HsException
    {   
        return( TRUSTED_FILE_NAME );
    } 
    
    /**
     * Locates the given security file.
     */
    private String getTrustedFile(String filename) throws HsException
    {   
       Vector<String> paths = new Vector<String>();
       String hawkRoot = null;

       if ( (hawkRoot = System.getProperty("hawk.hawk_root")) == null )
           hawkRoot = ".";

       // Put in domain specific security path first in path list
       String domain = System.getProperty("hawk_domain");

       if (domain != null)
           paths.addElement(hawkRoot + File.separatorChar +
               "domain" + File.separatorChar + domain +
               File.separatorChar + "security");

       // Then put in the main/root security path
       paths.addElement(hawkRoot + File.separatorChar + "security");

       FileLocator locator = new FileLocator(paths);
       String trustedFile = null;

       // Main file lookup:
       trustedFile = locator.locate(filename);

       if (trustedFile == null)
       {   
           throw new HsException(
               "Access Control file not found : "
               + paths.elementAt(0) + File.separatorChar + filename);
       }   
       else
       {   
           Log.info(CNAME, MsgId.MSG_ID_15, "Using security file from " + trustedFile);
           return ( trustedFile );
       }   
    }   

    /**
     * This initialization looks for the Trusted.txt file
     * and launches the TrustedLog support.
     */
    public void initialize() throws HsException 
    {
        if( DEBUG )
            Log.debug(CNAME, MsgId.MSG_ID_03, "Trusted initialize()");

        // Determine the local host name.
        Trusted();

        // Read access control list.
        try {
            String securityFile = null;
            boolean isUrl = false;

            try   // look for a local security file first
            {
                securityFile = getTrustedFile(getTrustedFileName());
                isUrl = false;
            }
            catch ( HsException hse )   // no local security file, check URL setting
            {
                securityFile = System.getProperty("hawk.security_file_url");
                if ( securityFile == null )
                    throw(hse); // no URL either, throw exception
                isUrl = true;
                Log.info(CNAME, MsgId.MSG_ID_15, "Using security file from URL: " + securityFile);
            }

            access = new AccessControl(securityFile, isUrl, false);
        } catch ( FileNotFoundException fnfe ) {
            throw new HsException("Access Control List not initialized : " + fnfe.toString());
        } 
        catch ( IOException ioe ) 
        {
           throw new HsException("Access Control List not initialized : " + ioe.toString());
        }
        if ( DEBUG ) {
            Log.debug(CNAME, MsgId.MSG_ID_12, "Trusted log dir: " + access.getLogDir());
            Log.debug(CNAME, MsgId.MSG_ID_13, "Trusted log max size: " + access.getLogMaxSize());
            Log.debug(CNAME, MsgId.MSG_ID_14, "Trusted log max num: " + access.getLogMaxNum());
        }
        if ((access.getLogDir() != null) && (access.getLogDir().length() > 0)) {
            trustedLog = new TrustedLog();
            // destination 3: rotating log file
            trustedLog.initialize(Destination.LOGFILE, access.getLogDir(),
                                  "Trusted", "log",
                                  access.getLogMaxSize(), access.getLogMaxNum());
        }
    } 

    public void shutdown() throws HsException 
    {
        if (DEBUG) Log.debug(CNAME, MsgId.MSG_ID_04, "Trusted shutdown()");

        /* Does nothing */
    } 

    public String initialize(int context) throws HsException 
    {
        if (DEBUG) Log.debug(CNAME, MsgId.MSG_ID_05, "Trusted initialize(context)");

        return(null);
    } 

    public void shutdown(int context) throws HsException
    {
        if (DEBUG) Log.debug(CNAME, MsgId.MSG_ID_06, "Trusted shutdown(context)");

        /* Do nothing */
    } 

    /**
     * Create the Id
     * @return an Id
     */
    public HsIdentifier createId( final HsOperation operation ) throws HsException {

        if( DEBUG )
            Log.debug(CNAME, MsgId.MSG_ID_07,
                "Trusted createId(operation)");

        // Get the current user ID.
        String userID = getUserID();

        HsIdentifier id = null;

        try { id = new HsIdentifier( userID.getBytes()); }
        catch(HsFrameworkException hsfe){ throw new HsException(hsfe.toString() ); }
        return(id);
    }

    /**
     * Create a packed operation.
     *
     * @param id the identifier to pack
     * @param operation the operation to pack
     * @return a packed operation
     */
    public HsPackedOperation pack(
        final HsIdentifier id,
        final HsOperation operation) 
        throws HsException {

        if( DEBUG )
            Log.debug(CNAME, MsgId.MSG_ID_08,
                "Trusted pack(id, operation)");

        if( null == id || null == operation
                || null == id.contents || null == operation.contents ) {
            throw new HsException( "Invalid argument");
        }

        TrustedOperation trustme = new TrustedOperation(
            id.contents
        ,   operation.contents
            );

        // Serialize using the Serialization class
        byte[] packed = null;

        try { packed = Serialization.serialize( trustme, false); }
        catch(IOException ioe){ throw new HsException(ioe.toString()); }

        HsPackedOperation packedOperation = null;

        try { packedOperation = new HsPackedOperation(packed); }
        catch(HsFrameworkException hsfe){ throw new HsException(hsfe.toString()); }
        return(packedOperation);
    }

    /**
     * Unpack a packed operation.
     *
     * @param operation a packed operation to unpack
     * @return an unpacked operation
     */
    public HsUnpackedOperation unpack( final HsPackedOperation operation) throws HsException {

        if( DEBUG )
            Log.debug(CNAME, MsgId.MSG_ID_09,
                "Trusted unpack(operation)");

        // Deserialize using the Serialization class

        TrustedOperation trustme = null;

        try {   trustme = (TrustedOperation) Serialization.deserialize( operation.contents, false); }
        catch(ClassNotFoundException cnfe){ throw new HsException(cnfe.toString()); }
        catch(IOException ioe){ throw new HsException(ioe.toString()); }

        HsUnpackedOperation unpacked = null;

        try {
            unpacked = new HsUnpackedOperation(
                new HsIdentifier( trustme.id)
            ,   new HsOperation(  trustme.operation)
                );
        } catch(HsFrameworkException hsfe){ throw new HsException(hsfe.toString()); }

        return( unpacked );
    }
    
    /**
     * Check if the specified Principal is valid to perform the operation.
     *
     * @param id the Id to check for validity
     * @param operation the operation to be performed
     * @return the status of the Id.
     */
    public boolean validateId(
		HsIdentifier id,
        HsOperation operation) throws HsException {

        if( DEBUG )
            Log.debug(CNAME, MsgId.MSG_ID_10,
                String.format( "Invoked Trusted.validateId(id=[%s], operation=[%s])",id, operation) );
            
        // Allow null ID through
        if ( id == null ) return( true );
        boolean isGroupOperation;

		final HsNode[] nodes;
        final String method;
        final String microagent;
        final int type;

        if( (Object) operation instanceof HsGroupOperation ){
            isGroupOperation= true;
            nodes = ((HsGroupOperation)(Object)operation).nodes();
            microagent = ((HsGroupOperation)(Object)operation).microagent();
            method = ((HsGroupOperation)(Object)operation).method();
            type =  ((HsGroupOperation)(Object)operation).type();
        } else {
            isGroupOperation= false;
            nodes = new HsNode[ 1 ];
            nodes[ 0 ] = ((HsNodeOperation)(Object)operation).node();
            microagent = ((HsNodeOperation)(Object)operation).microagent();
            method = ((HsNodeOperation)(Object)operation).method();
            type =  ((HsNodeOperation)(Object)operation).type();
        }
        // The ID is really the username...
        String userID = new String(id.contents);

        // Validate the user with Access control
        if( null == access )
            throw new HsException( "Access Control List not initialized.");

        String nodename = nodes[0].agent()+":"+nodes[0].dns()+":"+nodes[0].domain();

        // Completely delegate to Access Control including whether isGroupOperation.
        boolean result = access.isAuthorized(
            userID, isGroupOperation, microagent, method, nodename, type );

        if ( trustedLog != null )
          trustedLog.writeMsg(formatMsg(userID, nodename, microagent, method, result), !result);

        if( DEBUG )
            Log.debug(CNAME, MsgId.MSG_ID_10,
                 " Authorization userId=" + userID +
                 " node=" + nodename +
                 ", microagent=" + microagent +
                 ", method=" + method + ", isGroupOperation=" + isGroupOperation + " - "
                 + (result?"permitted.":"permission denied."));
        return(result);
    }  
    
    /**
     * Return a human readable string describing the mechanism.
     *
     * @return a string describing the operation of the security mechanism.
     */
    public String describe() {

        if( DEBUG )
            Log.debug(CNAME, MsgId.MSG_ID_11,
                "Trusted describe()");

        return( new String("TIBCO Hawk Trusted user security model" ) );
    }

    String formatMsg(String userID, String nodename, String microagent, 
        String method, boolean ok )
    {
       if ( ok ) 
         return("Trusted operation: userID=" + userID + ", node=" + nodename +
           ", microagent=" + microagent + ", method=" + method + "." );
       else
         return("Trusted operation: userID=" + userID + ", node=" + nodename +
           ", microagent=" + microagent + ", method=" + method + " - permission denied.");
    }

}
