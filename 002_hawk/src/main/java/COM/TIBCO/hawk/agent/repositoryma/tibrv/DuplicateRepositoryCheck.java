package COM.TIBCO.hawk.agent.repositoryma.tibrv;

import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvTransport;

/**
 *
 * The DuplicateRepositoryCheck class is responsible for
 * checking whether there exists already a Repository microagent
 * in the Hawk domain with this same repository name.  If there
 * is no conflicting repository name, then the RVRepoTransport
 * listener will be activated and will service requests.
 *
 */

public class DuplicateRepositoryCheck implements TibrvMsgCallback {

    /**
     * The class name, used as the log source for both messages this class writes.
     */
    public static String CNAME = DuplicateRepositoryCheck.class.getName();

    private String                  _inbox;           // listen on this for peer msg exchange
    private String                  _dupSubject;      // send duplicate msg searches in here
    private String                  _repositoryName;  // display in error message
    /**
     * The agent start time, sent to peers and compared with theirs to decide which repository
     * keeps the name.
     */
    private long                    _starttime;       // my start time
    /**
     * True only while the constructor waits for replies. onMsg reads it on the dispatch thread to
     * choose between arbitrating and always replying.
     */
    private boolean                 _inStartUp;
    /**
     * Set by onMsg on the dispatch thread and read by the constructor after the request returns.
     */
    private boolean                 _dupFound;

    private TibrvListener           _dupListener;

    /**
     * Seconds that sendRequest blocks waiting for any peer to answer the duplicate probe.
     */
    private static final double     TIMEOUT    = 10.0; // 10 second timeout

    private TibrvTransport          _transport;

    private TibrvQueue              _q;
    private Thread                  _t;

    public DuplicateRepositoryCheck (Agent agent,
                                     TibrvTransport transport,
                                     String dupSubject,
                                     String repoName) throws TibrvException
    {
        _transport = transport;
        _dupSubject = dupSubject;
        // A unique inbox per instance. Peers with equal start times compare it to break the tie.
        _inbox = transport.createInbox();

        _starttime = agent.getStartTime();
        _dupFound  = false;
        _repositoryName = repoName;

        TibrvMsg msg = new TibrvMsg();
        msg.add("inbox", _inbox);
        msg.add("start", _starttime);
        msg.setSendSubject(_dupSubject);

        // create queue for msg listener

        _q = new TibrvQueue();
        _q.setName("DuplicateRepositoryCheck msg queue");

        // launch dispatch thread

        _t = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        // Runs callbacks for the duplicate listener. Errors are logged and the
                        // loop continues, so one bad message cannot stop replies to later probes.
                        _q.dispatch();
                    } catch (Throwable t) {
                        Log.error(CNAME,
                                  MsgId.MSG_ID_01,
                                  "DuplicateRepositoryCheck dispatch thread caught exception: " +
                                  t.toString());
                        t.printStackTrace();
                    }
                }
            }
        }, "DuplicateRepositoryCheck dispatch thread");

        // Start the dispatch thread as a daemon internal thread so that if
        // the main application thread exits, this thread will auto-exit, too.
        _t.setDaemon(true);
        _t.start();


        _inStartUp = true;
        // Created before the request is sent so that probes from peers starting at the same moment
        // are arbitrated, not missed. Our own probe also arrives here, but it has an equal time
        // and equal inbox, so it is ignored.
        _dupListener = new TibrvListener(_q, this, transport, _dupSubject, null);

        // If anyone replies, there is a duplicate
        if (transport.sendRequest(msg, TIMEOUT) != null) {
            // Any reply means an established or winning peer already owns this name. The process
            // ends.
            fatalError();
        }

        // A duplicate may have been detected by the listener even though the request timed out
        if(_dupFound) {
            fatalError();
        }

        // From here on every probe gets a reply, so later starters detect this instance as the
        // owner.
        _inStartUp = false;
    }

    public void onMsg(TibrvListener l, TibrvMsg msg) {
        try {
            // While starting up listen for other inboxes on duplication subject
            if (_inStartUp) {
                long starttime = ((Long)msg.get("start")).longValue();

                // Same time, decide on inbox ID
                if (starttime == _starttime) {
                    String inbox = (String)msg.get("inbox");
                    // Tie-break by string order. The instance with the lower inbox yields. For
                    // example, if "_INBOX.b" receives from "_INBOX.a", comp > 0 and b replies, so
                    // a exits. a receives from b, comp < 0, and records the duplicate.
                    int comp = _inbox.compareTo(inbox);
                    if (comp != 0) {
                        // Same start time, but my inbox is higher, reply to peer's msg
                        if (comp > 0) {
                            _transport.sendReply(new TibrvMsg(), msg);
                        }
                        // Same start time, but my inbox is lower, don't reply to peer's msg
                        else {
                            _dupFound = true;
                        }
                    }
                }
                // Peer started after me, reply to peer's msg
                else if (starttime > _starttime) {
                    _transport.sendReply(new TibrvMsg(), msg);
                }
                // Peer started before me, don't reply to peer's msg
                else {
                    // An older peer exists. Not replying lets that peer stay up while this
                    // instance marks itself as the duplicate.
                    _dupFound = true;
                }
            }
            // once started up, always reply to any msg
            else {
                _transport.sendReply(new TibrvMsg(), msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasDuplicate() {
        return _dupFound;
    }

    public void fatalError () {
        Log.error(CNAME,
                  MsgId.MSG_ID_02,
                  ": Fatal error: Duplicate repository (" + _repositoryName + ") detected.");

        // Terminates the whole JVM, not just the microagent.
        System.exit(1);
    }

}
