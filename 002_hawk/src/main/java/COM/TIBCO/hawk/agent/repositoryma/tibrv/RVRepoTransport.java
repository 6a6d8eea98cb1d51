/*
 * Serves a named repository's rulebases, schedules and rulebase map over Rendezvous. init first
 * runs the duplicate-name check, whose constructor blocks for up to its 10-second request timeout
 * and exits the process if another repository answers or is found to own the name. It then builds
 * the reply and request subjects and arms a one-shot 10-second timer on a private queue that its
 * own thread dispatches. When the timer fires with no duplicate flagged, onTimer attaches the
 * request listener to that same queue, so every onMsg call runs on that dispatch thread and
 * answers ping, inventory and single-object requests.
 */
package COM.TIBCO.hawk.agent.repositoryma.tibrv;

import COM.TIBCO.hawk.agent.AgentTransport;
import COM.TIBCO.hawk.agent.repositoryma.RepoTransport;
import COM.TIBCO.hawk.agent.repositoryma.RepositoryMicroAgent;
import COM.TIBCO.hawk.agent.transport.tibrv.RVAgentTransports;
import COM.TIBCO.hawk.config.rbengine.rbmap.RBMap;
import COM.TIBCO.hawk.config.rbengine.rbmap.RBMapXML;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.rulebase.RulebaseXML;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;
import COM.TIBCO.hawk.config.rbengine.schedule.SchedulesXML;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvTimer;
import com.tibco.tibrv.TibrvTimerCallback;
import com.tibco.tibrv.TibrvTransport;

import java.util.Enumeration;
import java.util.Hashtable;

public class RVRepoTransport implements RepoTransport, TibrvMsgCallback, TibrvTimerCallback {

    /**
     * Uses the microagent's class name rather than this class's, so log entries from here are
     * filed under the repository microagent.
     */
    public static String CNAME = RepositoryMicroAgent.class.getName();
    /**
     * Gates only the informational trace messages; error messages are logged whether or not this
     * is set.
     */
    public static boolean DEBUG = false;

    private RepositoryMicroAgent repoAgent;
    private RVAgentTransports trnsport;
    private Agent agent;
    private String replySenderSubject;
    private String requestListenerSubject;
    private String dupRepoListenerSubject;
    private TibrvTransport transport;
    private TibrvQueue requestQ;
    private TibrvListener requestListener;
    /**
     * Kept after init for onTimer to consult; onTimer sets it to null when the request listener
     * cannot be created.
     */
    private DuplicateRepositoryCheck duplicateRepositoryCheck;

    /**
     * The transport argument must be an RVAgentTransports, or the cast throws ClassCastException
     * before anything is created; all Rendezvous traffic here uses its primary transport.
     */
    public void init(RepositoryMicroAgent repoAgent, AgentTransport trnsport) throws Exception {
        this.repoAgent = repoAgent;
        this.agent = repoAgent.getAgent();
        this.trnsport = (RVAgentTransports)trnsport;
        this.transport = this.trnsport.getPrimaryTibrvTransport();
        requestQ = new TibrvQueue();

        // With Hawk domain D and repository R this gives "_HAWK.D.nl.DUPREPOCHECK.R", so only
        // repositories with the same domain and name meet on it.
        dupRepoListenerSubject = "_HAWK." + agent.getHawkDomain() + ".nl.DUPREPOCHECK." + repoAgent.getRepositoryName();
        // Returns only if no duplicate was detected before its request timed out; otherwise the
        // process has already exited, so nothing below runs.
        duplicateRepositoryCheck = new DuplicateRepositoryCheck(agent, transport, dupRepoListenerSubject, repoAgent.getRepositoryName());

        // Base subject for every outgoing answer; onMsg appends ".PING", ".INVENTORY.<type>" or
        // "." plus an object name.
        replySenderSubject = "_HAWK." + agent.getHawkDomain() + ".nl.repository.31" +
                ".reply." + repoAgent.getRepositoryName();

        requestListenerSubject = "_HAWK." + agent.getHawkDomain() + ".nl.repository.31" +
                ".request." + repoAgent.getRepositoryName();

        // start listening for requests once the duplicate check has had time to settle
        new TibrvTimer(requestQ, this, 10.0, /*closure*/ null);
        // Logged when the timer is armed, so the request listener does not exist yet at this
        // point.
        if( DEBUG ) Log.info(CNAME, MsgId.MSG_ID_18,
                             RepositoryMicroAgent.getMicroAgentName() + ": Now listening for requests");

        // Dispatches both the timer and, later, the request listener; an InterruptedException is
        // ignored and dispatching continues, while a TibrvException leaves the loop and logs the
        // exit message.
        new Thread(new Runnable() {
                public void run() {
                    try {
                        while (true) {
                            try {
                                requestQ.dispatch();
                            } catch (InterruptedException ie) {
                            }
                        }
                    } catch (TibrvException e) {
                    }
                    Log.info(CNAME, MsgId.MSG_ID_19,
                             RepositoryMicroAgent.getMicroAgentName() + ": Exiting normally");
                }
            }, "RepoRvDispatch-Thread").start();
    }

    /**
     * Chooses the action from the integer REQUEST field: 1 is ping, 3 is inventory, 2 is a single
     * object, and any other value sends nothing; a missing field causes a NullPointerException
     * that the outer catch swallows.
     */
    public void onMsg(TibrvListener listener, TibrvMsg msg) {

        try {

            Integer requestType = (Integer) msg.get("REQUEST");
            if( DEBUG ) Log.info(CNAME, MsgId.MSG_ID_25,
                                 RepositoryMicroAgent.getMicroAgentName() +
                                 " got request type " + requestType);
            // Answers by publishing on a fixed subject rather than replying to the request, so any
            // client listening on the ping subject receives the start time and address.
            if (requestType.intValue() == 1) {
                try {
                    TibrvMsg reply = new TibrvMsg();
                    reply.add("STARTTIME", repoAgent.getStart());
                    reply.add("ADDRESS", repoAgent.getAddress());
                    reply.setSendSubject(replySenderSubject + ".PING");
                    transport.send(reply);
                    if (DEBUG) Log.info(CNAME, MsgId.MSG_ID_26,
                                        "Sent reply on " + replySenderSubject + ".PING");
                } catch (TibrvException rve) {
                    Log.error(CNAME,
                              MsgId.MSG_ID_27,
                              RepositoryMicroAgent.getMicroAgentName() +
                              ": Failed to send ping reply.");
                }

            } else if (requestType.intValue() == 3) {
                // Picks which repository table to list; itype records the choice so the loop below
                // knows how to read each entry.
                String type = (String) msg.get("TYPE");
                Hashtable table = null;
                int itype;

                if (type.equals("RULEBASE")) {
                    table = repoAgent.getRuleBasesT();
                    itype = 1;
                } else if (type.equals("SCHEDULE")) {
                    table = repoAgent.getSchedulesT();
                    itype = 2;
                } else if (type.equals("RULEBASEMAP")) {
                    table = repoAgent.getRuleBaseMapsT();
                    itype = 3;
                } else {
                    Log.error(CNAME,
                                    MsgId.MSG_ID_28,
                              RepositoryMicroAgent.getMicroAgentName() +
                              ": Configuration Type " + type + " not a valid type.");
                    // An unknown type ends the handling here, so the requester gets no inventory
                    // reply at all.
                    return;
                }
                TibrvMsg reply = new TibrvMsg();
                // Hashtable methods synchronize on the table itself, so holding its monitor blocks
                // changes made through them while the keys are enumerated.
                synchronized (table) {
                    String name;
                    for (Enumeration e = table.keys(); e.hasMoreElements();) {
                        // Rulebase entries map a name to a Long checksum; schedule and map entries
                        // hold objects whose own getName, not the key, becomes the reply field
                        // name.
                        if (itype == 1) {
                            name = (String) e.nextElement();
                            Long val = (Long) table.get(name);
                            reply.add(name, val.longValue());
                        } else if (itype == 2) {
                            name = (String) e.nextElement();
                            Schedules sl = (Schedules) table.get(name);
                            reply.add(sl.getName(), sl.getChecksum());
                        } else if (itype == 3) {
                            String rbmapname = (String) e.nextElement();
                            RBMap rbm = (RBMap) table.get(rbmapname);
                            reply.add(rbm.getName(), rbm.getChecksum());
                        }
                    }
                } //synchronized
                try {
                    reply.setSendSubject(replySenderSubject + ".INVENTORY." + type);
                    transport.send(reply);
                    if (DEBUG) Log.info(CNAME, MsgId.MSG_ID_29,
                                        "Sent reply on " + replySenderSubject + ".INVENTORY." + type);
                } catch (TibrvException rve) {
                    Log.error(CNAME,
                              MsgId.MSG_ID_30,
                              RepositoryMicroAgent.getMicroAgentName() +
                              ": Failed to send " + type + " inventory.");
                }
            } else if (requestType.intValue() == 2) {
                // The reply carries OBJECT as the checksum when the client's CHECKSUM matches, as
                // an XML string when it differs or is absent, and leaves OBJECT out when the item
                // is not found.
                String name = (String) msg.get("NAME");
                String type = (String) msg.get("TYPE");
                Long checksum = (Long) msg.get("CHECKSUM");
                Object object = null;
                if (type.equals("RULEBASE")) {
                    if (DEBUG) Log.info(CNAME, MsgId.MSG_ID_31,
                                        "Received request for rulebase " + name);
                    long base_checksum = repoAgent.getRulebaseChecksum(name);
                    Rulebase rulebase = null;
                    RulebaseXML rbXML;
                    // A stored checksum of zero is treated as no such rulebase. For example, with
                    // a client checksum of 42, a stored 42 gives OBJECT = 42, while a stored 57
                    // loads the rulebase and sends its XML.
                    if (base_checksum == 0)
                        object = null;
                    else if (checksum != null &&
                             base_checksum == checksum.longValue()) {
                        if ( base_checksum == checksum.longValue()) {
                            object = new Long(base_checksum);
                        }
                        else {
                            object = null;
                        }
                    }
                    else {
                        rulebase = repoAgent.getRulebaseFromSource(name);
                        rbXML = new RulebaseXML(rulebase);
                        object = rbXML.getXMLString();
                    }
                } else if (type.equals("SCHEDULE")) {
                    if (DEBUG) Log.info(CNAME, MsgId.MSG_ID_32,
                                        "Received request for schedule " + name);
                    Schedules schedule = (Schedules) repoAgent.getSchedulesT().get(name);
                    if (schedule != null) {
                        SchedulesXML slXML;
                        if (checksum != null &&
                            schedule.getChecksum() == checksum.longValue()) {
                            if (schedule.getChecksum() == checksum.longValue()) {
                                object = new Long(schedule.getChecksum());
                            }
                            else
                                object = null;
                        } else {
                            slXML = new SchedulesXML(schedule);
                            object = slXML.getXMLString();
                        }
                    }
                } else if (type.equals("RULEBASEMAP")) {
                    if (DEBUG) Log.info(CNAME, MsgId.MSG_ID_33,
                                        "Received request for map " + name);
                    // Looks up the single map under RBMap.ruleBaseMapName whatever NAME was sent;
                    // the requested name is only echoed in the reply.
                    RBMap map = (RBMap) repoAgent.getRuleBaseMapsT().get(RBMap.ruleBaseMapName);
                    if (map != null) {
                        RBMapXML mapXML;
                        if (checksum != null &&
                            map.getChecksum() == checksum.longValue()) {
                            if (map.getChecksum() == checksum.longValue()) {
                                object = new Long(map.getChecksum());
                            }
                            else
                                object = null;
                        } else {
                            mapXML = new RBMapXML(map);
                            object = mapXML.getXMLString();
                        }
                    }
                } else {
                    // After logging an unknown type, control still falls through and sends a reply
                    // with NAME and TYPE but no OBJECT.
                    Log.error(CNAME,
                              MsgId.MSG_ID_34,
                              RepositoryMicroAgent.getMicroAgentName() +
                              ": Configuration Type " + type + " not valid.");
                }
                try {
                    TibrvMsg reply = new TibrvMsg();
                    reply.add("NAME", name);
                    reply.add("TYPE", type);
                    if (object != null)
                        reply.add("OBJECT", object);
                    // With name "myRB" the answer goes to the reply base plus ".myRB", so clients
                    // wait on the subject of the object they asked for.
                    reply.setSendSubject(replySenderSubject + "." + name);
                    transport.send(reply);
                    if (DEBUG) Log.info(CNAME, MsgId.MSG_ID_35,
                                        "Sent reply on " + replySenderSubject + "." + name);
                } catch (TibrvException rve) {
                    Log.error(CNAME,
                              MsgId.MSG_ID_36,
                              RepositoryMicroAgent.getMicroAgentName() +
                              ": Failed to send " + type + " object " + name);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing field or a failed cast, is dropped and reported only
            // when DEBUG is set.
            if( DEBUG ) Log.info(CNAME,
                                 MsgId.MSG_ID_37,
                                 "Exception in request handler: " + e.getMessage());
        }
    }

    /**
     * Destroying the timer first makes it fire once; no listener is created if the check was
     * cleared or reports a duplicate.
     */
    public void onTimer(TibrvTimer timer) {
        timer.destroy();
        if (duplicateRepositoryCheck == null) {
            return;
        }
        if (duplicateRepositoryCheck.hasDuplicate()) {
            return;
        }

        try {
            // OK if we get this far then we can start listening for reqs
            requestListener = new TibrvListener(requestQ, this, transport,
                                                requestListenerSubject, null);
            if (DEBUG) Log.info(CNAME, MsgId.MSG_ID_21,
                                RepositoryMicroAgent.getMicroAgentName() + " listening on: " +
                                requestListenerSubject);
        } catch (TibrvException rve) {
            // Failed to start request listener
            String errMsg = RepositoryMicroAgent.getMicroAgentName() + ": " +
                "Failed to start request listener. Exception: " +
                rve.getMessage();
            // Clearing the check afterwards makes any later onTimer call return at once.
            Log.error(CNAME, MsgId.MSG_ID_22, errMsg);
            // set the duplicate repo check object to null
            // so that we don't try to do anything later on
            duplicateRepositoryCheck = null;

        }
    }

    /**
     * Destroys the listener before its queue, so no further requests reach onMsg once the queue is
     * gone.
     */
    public void destroy() {
        if (requestListener != null) {
            requestListener.destroy();
        }
        requestQ.destroy();
    }

}
