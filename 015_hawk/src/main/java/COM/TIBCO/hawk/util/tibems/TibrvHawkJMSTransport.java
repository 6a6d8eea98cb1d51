package COM.TIBCO.hawk.util.tibems;

import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.util.tibrv.BaseTransportErrorCallBack;
import COM.TIBCO.hawk.util.tibrv.TibrvProxy;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvJMSTransport;
import com.tibco.tibrv.TibrvMsg;

import java.util.Hashtable;

/**
 * This class is used to handle when the connection
 * to the JMS server has been terminated.
 * Use this class to detect connection error.
 */
public class TibrvHawkJMSTransport extends TibrvJMSTransport {

    public static String CNAME = TibrvHawkJMSTransport.class.getName();

    // The transport is always created with reconnect emulation enabled.
    public TibrvHawkJMSTransport(String serverURL, String clientId,
                                 String userName, String password, Hashtable sslParameters,
                                 boolean emulateReconnect) throws TibrvException {

        // The emulateReconnect argument is ignored and true is always passed.
        super(serverURL, clientId, userName, password, sslParameters, true);
        Log.info(CNAME, MsgId.MSG_ID_08, "Connected to: " + getCurrentConnectedServer());
    }

    /**
     * Sends a message to all subscribers over the subjects specified or default.
     * @param message <code>TibrvMsg</code> to be sent.
     * @throws TibrvException Thrown when the send results in an error condition.
     * */
    public void send(TibrvMsg message)
            throws TibrvException {
        try {
            super.send(message);
        } catch (TibrvException rve) {
            // A terminated connection swallows the exception and hands the transport to recovery,
            // so the send silently does nothing.
            if (!recoverIfConnectionFailed(rve))
                throw rve;
        }
    }

    /**
     * Sends a reply to a request message.
     * @param replyMsg <code>TibrvMsg</code> to be sent.
     * @param requestMsg <code>TibrvMsg</code> for which reply is to be sent.
     * @throws TibrvException Thrown when the send results in an error condition.
     * */
    public void sendReply(TibrvMsg replyMsg, TibrvMsg requestMsg)
            throws TibrvException {
        try {
            super.sendReply(replyMsg, requestMsg);
        } catch (TibrvException rve) {
            if (!recoverIfConnectionFailed(rve))
                throw rve;
        }
    }

    /**
     * Sends a message to all subscribers over the subjects specified or default and waits for a reply.
     * If response arrives within the timeout period, it returns that <code>message</code>
     * otherwise a null object is returned as a response due to timeout.
     *
     * @param message <code>TibrvMsg</code> to be sent.
     * @param timeout time interval for assuming no response.
     * @return message received as response. A null is returned due to timeout
     *         or when a terminated connection is being recovered.
     * @throws TibrvException Thrown when the send results in an error condition.
     * */
    public TibrvMsg sendRequest(TibrvMsg message, double timeout)
            throws TibrvException {
        TibrvMsg returnMsg = null;

        try {
            returnMsg = super.sendRequest(message, timeout);
        } catch (TibrvException rve) {
            // When a dead connection is swallowed, null is returned, which looks the same as a
            // timeout.
            if (!recoverIfConnectionFailed(rve))
                throw rve;
        }
        return returnMsg;
    }

    /**
     * Returns boolean value 'true' if the connection to EMS server is terminated.
     * Otherwise 'false' is returned.
     *
     * @param e an exception instance that may be used to detect the connection
     *          closure.
     */
    public boolean isConnectionTerminated(com.tibco.tibrv.TibrvException e) {
        // Error code 2 is treated as a terminated connection without further checks.
        if (e.error == 2)
            return true;
        // Call EMS checkValid method for further error detection.
        try {
            super.checkValid();
        } catch (TibrvException cve) {
            return true;
        }
        // Call 'getCurrentConnectedServer() to check for null
        if (super.getCurrentConnectedServer() == null)
            return true;
        // A TibrvException without a message makes this matching throw NullPointerException.
        return isConnectionTerminatedByException(e);
    }

    /**
     * Termination is detected by substrings of the message text, so different wording from the
     * library would go undetected.
     */
    boolean isConnectionTerminatedByException(final Exception e) {
        String emsg = e.getMessage();
        if (emsg.indexOf("Connection has been terminated") != -1)
            return true;
        if (emsg.indexOf("Session is closed") != -1)
            return true;
        if (emsg.indexOf("Producer is closed") != -1)
            return true;
        if (emsg.indexOf("Connection reset") != -1)
            return true;
        return false;
    }

    /**
     * Checks if the EMS connection is broken or not.
     * In case of disconnection, reconnection is attempted.
     * @param rve Tibems exception objects.
     * @return boolean value 'true' if the connection was terminated and its recovery
     *         has been handed over, otherwise 'false'.
     */
    private boolean recoverIfConnectionFailed(TibrvException rve) throws TibrvException {
        String msg = rve.getMessage();
        Log.error(CNAME, MsgId.MSG_ID_09, msg);
        // Check if the connection has been terminated.
        if (isConnectionTerminated(rve)) {
            // Check the transport call back routine.
            BaseTransportErrorCallBack transportErrorCallBack =
                    TibrvProxy.getTransportErrorCallBack();
            // The cast assumes the registered callback is a JmsTransportErrorCallback. With no
            // callback registered, true is still returned, and the error is swallowed without any
            // recovery.
            if ((transportErrorCallBack != null) &&
                    (!((JmsTransportErrorCallback) transportErrorCallBack).recoverConnection(this)))
                throw rve;
            return true;
        }
        return false;
    }
}
