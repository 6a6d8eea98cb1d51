package COM.TIBCO.hawk.security.trusted;

import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

/** 
 * This class extends Trusted and is used to 
 * keep the existing Trusted.txt file without any changes.
 * 
 * Apart from using the user ID with domain, a slightly different filename 
 * TrustedWithDomain.txt is also picked up by getTrustedFileName.
 */
public class TrustedWithDomain extends Trusted {

    public static String CNAME = TrustedWithDomain.class.getName();
    /**
     * These static fields hide those in Trusted; code in Trusted still reads Trusted.DEBUG and
     * Trusted.CNAME.
     */
    public static boolean DEBUG = false;
    private static final String TRUSTED_WITH_DOMAIN_TXT = "TrustedWithDomain.txt";

    /**  
     * @return the user ID with domain.
     */
    @Override
    public String getUserID()
    {   
        // Skips the HsFramework.getUserId() lookup that Trusted.getUserID makes first, so a
        // framework-set ID is ignored here.
        return( trustedUserID.getUserIDWithDomain() );
    } 

    /**  
     * This defines the default name of the Trusted file to lookup
     * and override.
     *
     * @return TrustedWithDomain.txt
     */
    @Override
    public String getTrustedFileName()
    {   
       // Searched in the same directories as Trusted.txt, and Trusted.txt is never tried in its
       // place. The only fallback is hawk.security_file_url.
       return( TRUSTED_WITH_DOMAIN_TXT );
    } 
    
    @Override
    public String describe() {

        if( DEBUG )
            Log.debug(CNAME, MsgId.MSG_ID_11,
                "Trusted describe()");

        return( new String("TIBCO Hawk Trusted user security model (with Domain)") );
    }
}
