/*
 * Listens for Rendezvous advisory messages and re-announces the session when the daemon reports a
 * connection. onMsg reads the ADV_NAME field, and only the value RVD.CONNECTED triggers
 * AmiSession.re_announce; any other or missing name is ignored. A Rendezvous error while reading
 * the field or re-announcing is written to the session trace and not rethrown.
 */
package COM.TIBCO.hawk.ami;

/**
 * Call Back interface used in RV for notification of RVD connection
 */
class AmiConnectCallback
    implements com.tibco.tibrv.TibrvMsgCallback
{
    /**
     * Session whose trace, name and re_announce are used; set only by the constructor.
     */
    AmiSession    m_ami;
    
    /**
     * Constructor, init
     */
    protected  AmiConnectCallback(AmiSession ami)
    {
        m_ami = ami;
    }

    public void onMsg(com.tibco.tibrv.TibrvListener listener, com.tibco.tibrv.TibrvMsg msg)
    {
        Object                obj = null;
        String                advName = null;
        AmiTraceInterface     m_trace = m_ami.getTrace();

        try {
            obj = msg.get("ADV_NAME");
            // A missing field or a non-String value cannot name an advisory, so the message is
            // dropped silently.
            if (obj == null || !(obj instanceof String)) {
                return;
            }
            advName = (String)obj;
            if (advName.equals("RVD.CONNECTED")) {
                m_ami.re_announce();
            } else {
                return;
            }
        } catch (com.tibco.tibrv.TibrvException re) {
            // The combined level 16 + 8 is tested first, so the detailed level-8 entry with the
            // exception wins over the one-line level-16 entry.
            if ( m_trace.isLevelOn(16 + 8) ) {
                m_trace.log(8, Thread.currentThread().getName() + ": " +
                            "SESSION RE-ANNOUNCE FAILED" + " " + "APP_NAME" + "={" +m_ami.getName() + "} "+ "EXCEPTION" + "=", re);
            }
            else if ( m_trace.isLevelOn(16) ) {
                m_trace.log(16, Thread.currentThread().getName() + ": " +
                            "SESSION RE-ANNOUNCE FAILED" + " " + "APP_NAME" + "={" +m_ami.getName() + "} "+ "EXCEPTION" + "={" + re.getMessage() + "}");
            }
            new String("Unable to re-send AMI announcement message. "+re.getMessage());            
        }
    }    
}
