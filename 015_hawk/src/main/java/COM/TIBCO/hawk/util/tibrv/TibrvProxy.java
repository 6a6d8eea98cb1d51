/*
 * Counts calls to open and close so that only the first open starts Tibrv and installs the error
 * callback, and only the matching last close shuts Tibrv down. For example, three opens followed
 * by two closes leave the count at 1 and Tibrv still open. The static forwarding methods do
 * nothing until ecb has been set by a first open.
 */
package COM.TIBCO.hawk.util.tibrv;

import COM.TIBCO.hawk.util.TransportFatalCallBack;
import COM.TIBCO.hawk.util.TransportRecoveryCallBack;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvException;

/** Reference-counted access to Tibrv open/close and the shared transport error callback.
 */
public class TibrvProxy {
	/**
	 * Set once by the first open; nothing here resets it, even after close.
	 */
	protected static BaseTransportErrorCallBack ecb = null;
	/**
	 * Counts open calls minus close calls.
	 */
	protected static int openCount = 0;
	
	public static synchronized void open() throws TibrvException {
    try {
		  // A fresh callback is built on every call but is used only when this is the first open.
		  open(Tibrv.IMPL_NATIVE, new BaseTransportErrorCallBack() ) ;
    } catch( TibrvException Exc ) {
      throw Exc;
    }
	}
	
	public static synchronized void open(int implementation) throws TibrvException {
    try {
		  open(implementation, new BaseTransportErrorCallBack() ) ;
    } catch( TibrvException Exc ) {
      throw Exc;
    }
	}
  
  public static synchronized void open(int implementation, 
                                       BaseTransportErrorCallBack transportErrorCallback)
	throws TibrvException
  {
		// The count goes up before Tibrv.open, so it has already risen even if that call throws.
		openCount++;
		if(openCount > 1)
			return;
		try {
			Tibrv.open(implementation);
			
			setTransportErrorCallBack(transportErrorCallback);
		} catch(TibrvException rve) {
			throw rve;
		}
  }
	
	public static synchronized void close() throws TibrvException {
		openCount--;
		if(openCount > 0)
			return;
		try {
			Tibrv.close();
		} catch(TibrvException rve) {
			throw rve;
		}
	}
	
	private static synchronized void setTransportErrorCallBack(
    BaseTransportErrorCallBack transportErrorCallback) {
		// A later open cannot replace an installed callback.
		if(ecb == null) {
			ecb = transportErrorCallback;
			Tibrv.setErrorCallback(transportErrorCallback);
		}
	}
	
	/**
	 * Returns null before the first open.
	 */
	public static BaseTransportErrorCallBack getTransportErrorCallBack() {
		return(ecb);
	}
	
	public static void setFatalErrorCallBack(TransportFatalCallBack fcb) {
		if(ecb != null)
			ecb.setFatalErrorCallBack(fcb);
	}
	
	public static void setRecoveryCallBack(TransportRecoveryCallBack recoveredCallBackBack) {
		if(ecb != null)
			ecb.setRecoveryCallBack(recoveredCallBackBack);
	}
	
	public static void onTransportRecovered() {
		if(ecb != null)
			ecb.onTransportRecovered();
	}
	
	public static void onTransportDisconnected() {
		if(ecb != null)
			ecb.onTransportDisconnected();
	}
	
	public static void setTransportEventListener(TransportEventListener lsnr) {
		if(ecb != null)
			ecb.setTransportEventListener(lsnr);
	}
};
