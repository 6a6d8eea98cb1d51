/*
 * Holds everything needed to build a TibrvListener, so the listener can be destroyed and rebuilt
 * later on the same queue, callback, transport, subject and closure. createListener builds rvd and
 * rva listeners directly. Any other transport goes through BaseTransportErrorCallBack, which also
 * tracks the listener for later restoring.
 */
package COM.TIBCO.hawk.util.tibrv;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvRvaTransport;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;

public class TibrvProxyListener {
  BaseTransportErrorCallBack ecb;
  TibrvListener listener;
  TibrvQueue queue;
  TibrvMsgCallback callback;
  TibrvTransport transport;
  String subject;
  Object closure;

  public TibrvProxyListener(TibrvQueue queue, TibrvMsgCallback callback, TibrvTransport transport,
    String subject, Object closure) throws TibrvException {
    // Takes the shared callback from TibrvProxy, which is null if TibrvProxy has not been opened.
    this(TibrvProxy.getTransportErrorCallBack(), queue, callback, transport, subject, closure);
  }

  public TibrvProxyListener(
    BaseTransportErrorCallBack ecb,
    TibrvQueue queue, TibrvMsgCallback callback,
    TibrvTransport transport, String subject, Object closure)
  throws TibrvException {
    this.ecb = ecb;
    // Stays null until createListener succeeds.
    listener = null;
    this.queue = queue;
    this.callback = callback;
    this.transport = transport;
    this.subject = subject;
    this.closure = closure;
  }

  public TibrvProxyListener createListener() throws TibrvException {
    try {
      if (transport instanceof TibrvRvdTransport ||
      		transport instanceof TibrvRvaTransport) {
        listener = new TibrvListener(queue, callback, transport, subject, closure);
      } else {
        // With a null ecb and another kind of transport, no listener is built, yet this object is
        // still returned.
        if(ecb != null) {
          listener = ecb.createListener(queue, callback, transport, subject, closure, this);
        }
      }

      return(this);
    } catch  (TibrvException rve) {
      // Failure is reported as a null return value and not as an exception.
      return(null);
    }
  }

  public void destroy() {
    // Needs an earlier successful createListener, because listener starts as null.
    listener.destroy();
  }

  public TibrvTransport getTransport() {
    return(transport);
  }

  /**
   * Takes effect only on the next createListener call.
   */
  public void setTransport(TibrvTransport t) {
    transport = t;
  }

  public TibrvListener getTibrvListener() {
    return(listener);
  }

  public void setSubject(String s) {
    subject = s;
  }

  public String toString() {
    return(listener.toString());
  }
};
