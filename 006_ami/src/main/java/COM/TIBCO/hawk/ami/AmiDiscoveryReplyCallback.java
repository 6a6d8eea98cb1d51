/*
 * Answers discovery requests by sending the session's announcement message back to the requester.
 * onMsg takes the message from _getAnnounceMsg, sets its send subject to the request's reply
 * subject and sends it through the session. A Rendezvous send failure is traced and swallowed. The
 * reply is traced after the try, whether or not the send succeeded.
 */
package COM.TIBCO.hawk.ami;

/**
 * Rv message call back interface used for dsicovery purpose
 */
class AmiDiscoveryReplyCallback 
    implements com.tibco.tibrv.TibrvMsgCallback
{
    AmiSession    m_ami;
    
    /**
     * Constructor
     */
    protected  AmiDiscoveryReplyCallback(AmiSession ami)
    {
        m_ami = ami;
    }

    public void onMsg(com.tibco.tibrv.TibrvListener listener, com.tibco.tibrv.TibrvMsg msg)
      {
        com.tibco.tibrv.TibrvMsg msgout = null;
        AmiTraceInterface        trace = m_ami.getTrace();

        try{
            msgout = m_ami._getAnnounceMsg();
            // Setting the send subject to the request's reply subject makes the answer go to the
            // requester's reply subject.
            msgout.setSendSubject(msg.getReplySubject());
            m_ami.send(msgout);
        } catch (com.tibco.tibrv.TibrvException re) {
            if ( trace.isLevelOn(16 + 8) ) {
                trace.log(8, Thread.currentThread().getName() + ": "
                          + "EXCEPTION" + " " + "AMI ERROR" + "={" +  "m_ami.send() failed sending AMI discovery reply." + "} "
                          + "STACK TRACE" + "=", re);
            } else if ( trace.isLevelOn(16) ) {
                trace.log(16, Thread.currentThread().getName() + ": "
                          + "EXCEPTION" +" " + "AMI ERROR" + "={" + "m_ami.send() failed sending AMI discovery reply." +"} "
                          + "EXCEPTION" + "={" +re.getMessage() + "}");
            }
        }


        // This runs after the try block, so a trace entry is written even when the send failed. At
        // level 16 + 8 the whole message is logged, at 16 only the application name.
        if ( trace.isLevelOn(16 + 8) ) {
            trace.log(8, Thread.currentThread().getName() + ": "
                      + "DESCOVERY REPLY" + " " + "RVMSG" + "=" + msgout.toString());
        } else if ( trace.isLevelOn(16) ) {
            trace.log(16, Thread.currentThread().getName() + ": "
                      + "DESCOVERY REPLY" + " " + "APP_NAME" + "={" +m_ami.getName() + "}");
        }


    }

}
