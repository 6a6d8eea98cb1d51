/*
 * Factory for Rendezvous transports. Rvd transports always get HAWK_RV_STR as their fourth
 * argument, while rva transports take only a host, a port and a tunnel mode.
 */
package COM.TIBCO.hawk.util.tibrv;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvRvaTransport;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;

public class HawkTransport {
	public static String CNAME = HawkTransport.class.getName();

  /** License ticket passed to every rvd transport created here. */
  protected static final String HAWK_RV_STR = "RV_LICENSE_TICKET_PLACEHOLDER";

  public  TibrvRvdTransport getTibrvRvdTransport()
	throws TibrvException {
    // Null service, network and daemon leave the choice of defaults to the Rendezvous library.
    return( getTibrvRvdTransport( null, null, null ) ) ;
  }
	
  public TibrvRvdTransport getTibrvRvdTransport(String service, String network, String daemon)
	throws TibrvException {
      
		TibrvRvdTransport transport = null;
		try {
			transport = new TibrvRvdTransport(service, network, daemon, HAWK_RV_STR) ;
			return( transport ) ;
      
		} catch(TibrvException rve) {
			// The exception is rethrown unchanged, so callers see the library's own error.
			throw rve;
		}
	}
	
	public TibrvTransport getTibrvRvaTransport(java.lang.String host, int port, int tunnelMode)
	throws TibrvException {
    // Unlike the rvd path, no ticket string is passed here.
    return( new TibrvRvaTransport(host, port, tunnelMode) ) ;
	}
};
