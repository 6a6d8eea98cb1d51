/*
 * Answers AMI discovery requests by sending the session's announce message to each request's reply
 * subject, then tracing the outcome. The session supplies the message, the send and the trace
 * settings.
 */
package COM.TIBCO.hawk.ami;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;

class AmiDiscoveryReplyCallback implements TibrvMsgCallback {

    /**
     * Shared session read on every onMsg call; the constructor sets it.
     */
    AmiSession m_ami = null;

    protected AmiDiscoveryReplyCallback(AmiSession ami) {
        m_ami = ami;
    }

    /**
     * Use this method to handle messages on the AMI discovery subject.<br>
     * <br>
     * @param  listener  A TibrvTransport listener
     *        (see {@link com.tibco.tibrv.TibrvListener TibrvListener}).
     * @param  msg       A TibrvMsg (see {@link com.tibco.tibrv.TibrvMsg TibrvMsg}).
     */

    public void onMsg(TibrvListener listener,TibrvMsg msg) {
        AmiTraceInterface trace = m_ami.getTrace();
        TibrvMsg msgWritable = null;
        try {
            msgWritable = m_ami._getAnnounceMsg();
            // Redirects the announce message so the reply goes back to the requester.
            msgWritable.setSendSubject(msg.getReplySubject());
            m_ami.send(msgWritable);
        } catch(TibrvException e) {
            // The combined level is checked first, so the full stack trace wins over the level-16
            // message-only form.
            if (trace.isLevelOn(0x10 | 8)) {
                trace.log(8,
                          Thread.currentThread().getName()+": EXCEPTION" +
                          " AMI ERROR={m_ami.send() " +
                          "failed sending AMI discovery reply.} " +
                          "STACK TRACE=", e);
            } else if (trace.isLevelOn(16)) {
                trace.log(16,
                          Thread.currentThread().getName() + ": EXCEPTION" +
                          " AMI ERROR={m_ami.send() " +
                          "failed sending AMI discovery reply.} " +
                          "EXCEPTION={"+e.getMessage()+"}");
            }
        }
        // Runs even after a failed send; the combined level logs the whole message, level 16 only
        // the session name.
        if (trace.isLevelOn(0x10 | 8)) {
            trace.log(8,
                      Thread.currentThread().getName()+": DESCOVERY REPLY RVMSG="+msgWritable.toString());
        } else if (trace.isLevelOn(16)) {
            trace.log(16,
                      Thread.currentThread().getName() + ": DESCOVERY REPLY APP_NAME={"+m_ami.getName()+"}");
        }
    }
}
