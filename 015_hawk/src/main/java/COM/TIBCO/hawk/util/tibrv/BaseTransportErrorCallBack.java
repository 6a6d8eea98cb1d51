/*
 * Keeps track of the listeners created through it so that they can be torn down and rebuilt for
 * each transport, and passes disconnect and recovery notices on to a registered recovery callback.
 * createListener records each new TibrvListener with its TibrvProxyListener in listenerMap.
 * destroyListeners destroys the entries for one transport and moves them into restoreMap.
 * restoreListeners then recreates the parked entries for that same transport, so destroy must come
 * before restore. onError only logs.
 */
package COM.TIBCO.hawk.util.tibrv;

import COM.TIBCO.hawk.util.TransportFatalCallBack;
import COM.TIBCO.hawk.util.TransportRecoveryCallBack;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import com.tibco.tibrv.TibrvErrorCallback;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvTransport;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Internal error handling for transports creation and listener restoration
 */
public class BaseTransportErrorCallBack implements TibrvErrorCallback {
	public static String CNAME = BaseTransportErrorCallBack.class.getName();
	
	protected TransportFatalCallBack fatalCallBack;
	protected TransportRecoveryCallBack recoveredCallBackBack;
	protected TransportEventListener lsnr;
	/**
	 * Never filled by the code shown here.
	 */
	protected Vector transportList;
	/**
	 * Maps each live TibrvListener to the proxy that can rebuild it, holding only entries created
	 * with a non-null restore handler.
	 */
	protected Hashtable listenerMap;
	/**
	 * Holds destroyed listeners waiting for restoreListeners, keyed by the old and now destroyed
	 * TibrvListener.
	 */
	protected Hashtable restoreMap;

	public BaseTransportErrorCallBack() {
		transportList = new Vector();
		listenerMap = new Hashtable();
		restoreMap = new Hashtable();
	}
	
	public void setFatalErrorCallBack(TransportFatalCallBack fatalCallBack) {
		this.fatalCallBack = fatalCallBack;
	}
	
	public void setRecoveryCallBack(TransportRecoveryCallBack recoveredCallBackBack) {
		this.recoveredCallBackBack = recoveredCallBackBack;
	}
	
	public void setTransportEventListener(TransportEventListener lsnr) {
		this.lsnr = lsnr;
	}

	/**
	 * Only proxies whose transport is neither rvd nor rva come through here, because
	 * TibrvProxyListener builds those two kinds directly and never registers them.
	 */
	public TibrvListener createListener(TibrvQueue queue, TibrvMsgCallback callback, 
		TibrvTransport transport, String subject, Object closure, 
		TibrvProxyListener listenerRestoreHandler)
	throws TibrvException {
		Log.debug(CNAME, MsgId.MSG_ID_01, "Creating listener for transport : " + transport
																		+ "     subject: " + subject);
		TibrvListener l = new TibrvListener(queue, callback, transport, subject, closure);
		
		// Without a handler the listener is returned but never tracked, so destroyListeners and
		// restoreListeners skip it.
		if(listenerRestoreHandler != null) {
			listenerMap.put(l, listenerRestoreHandler);
 		}
		return(l);
	}
	
	public void onTransportDisconnected() {
		if(recoveredCallBackBack != null) {
			recoveredCallBackBack.onTransportDisconnected();
		}
	}
	
	public void onTransportRecovered() {
		if(recoveredCallBackBack != null)
			recoveredCallBackBack.onTransportRecovered();
	}
	
	/**
	 * The proxy's createListener registers its new listener in listenerMap again when its callback
	 * is this object, so the listener can be destroyed and restored once more.
	 */
	public void restoreListeners(TibrvTransport transport) {
		Enumeration e = restoreMap.keys();
		TibrvProxyListener lh;
		TibrvListener l;
		
		while(e.hasMoreElements()) {
			l = (TibrvListener)e.nextElement();
			lh = (TibrvProxyListener)restoreMap.get(l);
			
			// Transports are matched by reference identity, so an equal but separate transport
			// object does not match.
			if(lh.getTransport() != transport) 
				continue;
			
			try {
				lh.createListener();
				// The entry is removed only after createListener returns without throwing, so a
				// listener that throws stays parked for the next call.
				restoreMap.remove(l);
				Log.info(CNAME, MsgId.MSG_ID_02, 
								"Restoring Listener for subject: " + lh.getTibrvListener().getSubject());
			}	catch(Exception rve) {
				rve.printStackTrace();
			}
		}
	}
	
	/**
	 * Destroys every tracked listener bound to this transport and keeps its proxy so that
	 * restoreListeners can rebuild it later.
	 */
	public void destroyListeners(TibrvTransport transport) {
		Enumeration e = listenerMap.keys();
		TibrvProxyListener lh;
		TibrvListener l;
		
		while(e.hasMoreElements()) {
			l = (TibrvListener)e.nextElement();
			lh = (TibrvProxyListener)listenerMap.get(l);
			
			if(lh.getTransport() != transport) 
				continue;
				
			// The proxy destroys its current TibrvListener, which for tracked entries is the map
			// key l.
			lh.destroy();
			restoreMap.put(l, lh);
			listenerMap.remove(l);
			Log.warning(CNAME, MsgId.MSG_ID_03, 
							"Destroying Listener for " +  " transport: " + transport + 
							"     subject: " + l.getSubject());
		}
	}
	
	/**
	 * Only logs the source and exception; the status code and subject are ignored.
	 */
	public void onError(Object source, int tibrvStatus, String subject, Throwable exception) {
		Log.error(CNAME, MsgId.MSG_ID_04, "Error on transport: " + source + "; Exception: " + exception);
	}
};
