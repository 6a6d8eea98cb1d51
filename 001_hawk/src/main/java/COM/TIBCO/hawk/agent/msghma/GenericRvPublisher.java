/*
 * Publishes Rendezvous messages under one of three disciplines, with extra bookkeeping for
 * certified (RV_CM) publishers. The constructors check their arguments in init; for RV_CM they
 * also register the named listeners with the CM transport and record the publisher in a static
 * list. publish sets the send subject and sends; for RV_CM it also updates a message count and a
 * last-send time. reviewLedger walks the static list and builds one eight-slot row per CM
 * publisher. It fills the first four slots itself, then asks the transport to review the ledger
 * with the row as closure, so onLedgerMsg can fill the remaining slots.
 */
package COM.TIBCO.hawk.agent.msghma;

import COM.TIBCO.hawk.ami.AmiTraceInterface;
import COM.TIBCO.hawk.utilities.misc.Strtok;

import com.tibco.tibrv.TibrvCmReviewCallback;
import com.tibco.tibrv.TibrvCmTransport;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgField;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvTransport;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Generic publisher (include several different publishing discipline, as
 * well as ledger review support for CM transport)
 */
public class GenericRvPublisher implements TibrvCmReviewCallback
{

    /**
     * Discipline codes. Only RV_CM gets argument checks, listener registration, counting and
     * ledger review, and only RV_RV may publish on a subject other than its own.
     */
    public static final int RV_RV       = 0; // standard TibrvPublisher
    public static final int RV_CM       = 1;  // cert publishing
    public static final int RV_DQ       = 2;  // workqueue publishing

    /**
     * Slot indices in each reviewLedger row: reviewLedger fills slots 0 to 3, and onLedgerMsg
     * fills slots 4 to 7 when the transport hands the row back as the review closure.
     */
    public static final int PUB_SUBJECT          = 0;
    public static final int PUB_APP_CMNAME       = 1;
    public static final int PUB_TIMESTAMP        = 2;
    public static final int PUB_MSG_COUNT        = 3;
    public static final int PUB_TOTAL_MSGS       = 4;
    public static final int PUB_LAST_SENT        = 5;
    public static final int PUB_TOTAL_SIZE       = 6;
    public static final int PUB_LISTENER_INFO    = 7;

    /**
     * Indices into each three-element array in the PUB_LISTENER_INFO vector: listener name, last
     * confirmed sequence number and unacknowledged count.
     */
    public static final int PUB_LISTENER_CMNAME        = 0;
    public static final int PUB_LISTENER_LAST_CONFIRMED    = 1;
    public static final int PUB_LISTENER_UNACK         = 2;

    private TibrvTransport  transport    = null;
    private TibrvQueue      queue        = null;
    private int             discipline   = -1;
    private String          subject      = null;
    /**
     * Updated only for RV_CM publishers, after each send that returns, and reported by
     * reviewLedger.
     */
    private long            count        = 0;
    private long            timestamp    = 0;
    private AmiTraceInterface logger;
    private static Vector cmPublisher = new Vector();
    private static Hashtable handleTable = new Hashtable(10);
    /**
     * Trimmed, non-empty listener names from the comma-separated list given at construction; null
     * when no list was given.
     */
    private Vector          listenerList = null;

    public GenericRvPublisher(TibrvTransport transport, TibrvQueue queue,
            AmiTraceInterface logger, int discipline) throws TibrvException
    {
        init(transport, queue, logger, discipline, null, null);
    }

    public GenericRvPublisher(TibrvTransport transport, TibrvQueue queue,
            AmiTraceInterface logger, int discipline, String subject)
            throws TibrvException
    {
        init(transport, queue, logger, discipline, subject, null);
    }

    public GenericRvPublisher(TibrvTransport transport, TibrvQueue queue,
            AmiTraceInterface logger, int discipline, String subject,
            String listeners)
            throws TibrvException
    {
        init(transport, queue, logger, discipline, subject, listeners);
    }

    private void init(TibrvTransport transport, TibrvQueue queue,
            AmiTraceInterface logger, int discipline, String subject,
            String listeners)
            throws TibrvException
    {

        // The argument checks throw IllegalArgumentException before any listener is registered or
        // the publisher is recorded.
        if (discipline == RV_CM) {
            if (!(transport instanceof TibrvCmTransport))
                throw new IllegalArgumentException(
                    "The transport has to be an instance of TibrvCmTransport if "
                            + "the discipline is RV_CM.");
            if (subject == null)
                throw new IllegalArgumentException(
                    "Subject can not be null if the discipline is RV_CM.");
            if (listeners != null && listeners.length() > 0) {
                listenerList = new Vector();
                Strtok st = new Strtok(listeners);
                String token = null;
                // Each comma-separated token is trimmed and blank tokens are skipped, so "a, ,b"
                // registers listeners a and b for the subject on the CM transport.
                while ((token = st.strtok(",")) != null) {
                    token = token.trim();
                    if (token.length() > 0) {
                        listenerList.addElement(token);
                        ((TibrvCmTransport) transport).addListener(token, subject);
                    }
                }
            }
            // Recorded here so reviewLedger includes it; this happens before the fields below are
            // assigned.
            cmPublisher.addElement(this);
        }
        else if (listeners != null)
            throw new IllegalArgumentException(
                "Listener list must be null if the discipline is not RV_CM.");

        this.transport = transport;
        this.queue = queue;
        this.logger = logger;
        this.discipline = discipline;
        this.subject = subject;
    }

    public void setTransport(TibrvTransport transport)
    {
        // Same check as in init, because reviewLedger casts the transport of every CM publisher to
        // TibrvCmTransport.
        if (discipline == RV_CM
                && !(transport instanceof TibrvCmTransport))
            throw new IllegalArgumentException(
                "The transport has to be an instance of TibrvCmTransport if "
                        + "the discipline is RV_CM.");
        this.transport = transport;
    }

    public void publish(TibrvMsg msg) throws TibrvException
    {
        publish(null, msg);
    }

    public void publish(String subject, TibrvMsg msg)
            throws TibrvException
    {
        // A per-call subject is accepted only for RV_RV; other disciplines take null or their own
        // subject, because CM listeners and counters are tied to the constructor subject.
        if ((subject != null) && discipline != RV_RV &&
                !subject.equals(this.subject))
            throw new IllegalArgumentException(
                    "Inconsistent subject is not allowed for this discipline.");

        String subj = (subject == null) ? this.subject : subject;
        msg.setSendSubject(subj);
        transport.send(msg);

        // The count and time are updated only after send returns, so a send that throws is not
        // counted.
        if (discipline == RV_CM) {
            timestamp = System.currentTimeMillis();
            count++;
        }

        if (logger.isLevelOn(RvTransportUtil.sRvTraceCode))
            logger.log(RvTransportUtil.sRvTraceCode,
                    "publish on subject:" + subj + " msg: \n" + msg);
    }

    public boolean onLedgerMsg(TibrvCmTransport transport, String Subject,
            TibrvMsg msg, Object closure)
    {
        if (logger.isLevelOn(RvTransportUtil.sRvTraceCode) &&
                logger.isLevelOn(AmiTraceInterface.AMI_DEBUG))
            logger.log(RvTransportUtil.sRvTraceCode,
                    "onLedgerMsg: subject = " + Subject + " msg = \n" + msg);
        // The closure is the eight-slot row built by reviewLedger, and this method fills slots 4
        // to 7 in place.
        Object [] row = (Object[])closure;
        try {
            Long total = (Long)msg.get("total_msgs");
            Long last_sent = (Long)msg.get("seqno_last_sent");
            row[PUB_TOTAL_MSGS] = total;
            row[PUB_LAST_SENT] = last_sent;
            row[PUB_TOTAL_SIZE] = msg.get("total_size");
            Vector v = new Vector();
            row[PUB_LISTENER_INFO] = v;
            int i = 1;
            TibrvMsgField f;
            // Listener submessages are read by instance number, starting at 1, until none is left.
            // Unacknowledged equals seqno_last_sent minus last_confirmed: for example, 120 sent
            // and 100 confirmed gives 20.
            while ((f = msg.getFieldInstance("listener", i++)) != null) {
                TibrvMsg m = (TibrvMsg) f.data;
                String s = (String)m.get("name");
                Long last_confirmed = (Long)m.get("last_confirmed");
                Long unack =
                        new Long(last_sent.longValue()-last_confirmed.longValue());
                v.addElement(new Object [] {s, last_confirmed, unack});
            }
        }
        catch (Exception e) {
            // Any exception while reading fields is logged; slots set before it keep their values
            // and later slots stay null.
            logger.log(MsgHma.getResourceBundle(),
                    MsgHma.APP_ID, MsgHma.MSGHMA_ONLEDGER_FAILED, false, AmiTraceInterface.AMI_ERROR, null, e);
        }
        return false;
    }

    /**
     * Returns null, not an empty array, when no CM publisher has been created.
     */
    public static final Object [] reviewLedger()
            throws TibrvException
    {
        int n = cmPublisher.size();
        if (n == 0)
            return null;
        Object [] h = new Object[n];
        int i = 0;
        Enumeration e = cmPublisher.elements();
        while (e.hasMoreElements()) {
            GenericRvPublisher p = (GenericRvPublisher)e.nextElement();
            // Eight slots, matching PUB_SUBJECT through PUB_LISTENER_INFO.
            Object [] row = new Object[8];
            row[PUB_SUBJECT] = p.subject;
            row[PUB_APP_CMNAME] = ((TibrvCmTransport)p.transport).getName();
            row[PUB_TIMESTAMP] = new Long(p.timestamp);
            row[PUB_MSG_COUNT] = new Long(p.count);
            ((TibrvCmTransport)p.transport).reviewLedger(p, p.subject, row);
            h[i++] = row;
        }
        return h;
    }
}
