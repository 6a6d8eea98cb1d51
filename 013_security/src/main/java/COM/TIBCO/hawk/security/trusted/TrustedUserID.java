package COM.TIBCO.hawk.security.trusted;

import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

/**
 * Loads the JNI library on Windows and uses it to get the user ID
 * with domain. If it fails, or if not on Windows,
 * will defer to default java sys property "user.name".
 */
public class TrustedUserID
{
    public static String CNAME = TrustedUserID.class.getName();
    private static boolean mWindows = false;

    /**
     * Runs once at class load. On Windows a missing library rethrows UnsatisfiedLinkError, so
     * class initialization fails and later uses throw NoClassDefFoundError. Creating any Trusted
     * instance then fails too, since it builds a TrustedUserID in a field initializer.
     */
    static
    {
        String OsName = System.getProperty("os.name");

        if (OsName.startsWith("Windows")) 
        {
           mWindows = true;

           try 
           {
               System.loadLibrary("HawkTrustedUserID"); 
           } 
           catch (java.lang.UnsatisfiedLinkError e) 
           {
               Log.error(CNAME, MsgId.MSG_ID_01, 
                   "Unable to load HawkTrustedUserID - " + e.getMessage());
               mWindows = false;
               throw e;
           }
        } 
    }

    /**
     * Determines if the Operating system where Trusted is running on
     * is Windows.
     *
     * @return true if running on windows.
     */
    public static boolean isWindows()
    {
      return( mWindows );
    }

    /**
     * Returns the user name with domain as reported by the
     * JNI library on Windows.
     * 
     * @return for windows the userID with domain, otherwise the user name.
     */
    public String getUserIDWithDomain()
    {
        String userID = null;

        try
        {
           // catch (Exception) does not catch Errors such as UnsatisfiedLinkError. A null result
           // or a caught exception falls back to user.name.
           if ( isWindows() ) 
               userID = jni_getUserID();
        }
        catch( Exception e )
        {
            // fall back to user.name below
        }

        return( userID != null ? userID : System.getProperty("user.name") );
    }

    /**
     * @return the user name.
     */
    public String getUserID()
    {
      // Never includes a domain, whatever the operating system.
      return( System.getProperty("user.name") );
    }

    /**
     * Grab windows userID with domain. Returns null if can't find.
     *
     * @return userID with domain name if possible on windows as returned by sys.
     */
    public native String jni_getUserID();


}
