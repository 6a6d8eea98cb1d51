/*
 * Receives microagent requests for the local agent over Rendezvous and sends back serialized
 * replies. init must run first: it stores the transports, microagent server and agent, builds the
 * subscription manager, and starts one daemon thread that dispatches a shared queue fed by two
 * listeners, one on the agent's remote access subject and one on the domain's group operation
 * subject. Each message is handed to its own thread, where processRequest reads the TYPE field and
 * routes it to the invoke, subscribe, group operation, commit, ping or refresh handler. When a
 * security framework is active, the request is first unpacked and its authorization checked. Any
 * non-null result, or an error turned into a MicroAgentException, is published on the request's
 * reply subject.
 */
package COM.TIBCO.hawk.console.nest.agent.tibrv;

import COM.TIBCO.hawk.agent.AgentTransport;
import COM.TIBCO.hawk.agent.transport.tibrv.RVAgentTransports;
import COM.TIBCO.hawk.console.nest.agent.AgentAuthorization;
import COM.TIBCO.hawk.console.nest.agent.RemoteAccessService;
import COM.TIBCO.hawk.console.nest.shared.HawkSubjectNames;
import COM.TIBCO.hawk.console.security.HsException;
import COM.TIBCO.hawk.console.security.HsFramework;
import COM.TIBCO.hawk.console.security.HsFrameworkException;
import COM.TIBCO.hawk.console.security.HsPackedOperation;
import COM.TIBCO.hawk.console.security.HsUnpackedOperation;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.MicroAgentServer;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.util.HawkRvMsg;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.util.serialize.Serialization;
import COM.TIBCO.hawk.util.tibrv.TimedOutException;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvMsgField;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvTimer;
import com.tibco.tibrv.TibrvTimerCallback;
import com.tibco.tibrv.TibrvTransport;

import java.io.IOException;
import java.util.Vector;

/**
  * Implementation of the RemoteAccessService interface which
  * uses TIBCO Rendezvous for transport communications
  *
  * Listens for microagent invocations and subscription requests
  * on remote access Rendezvous subject
  *
  */
public class RemoteAccessServer implements RemoteAccessService {
    /**
     * Class name used as the logging category in every Log call below.
     */
    public static String CNAME = RemoteAccessServer.class.getName();
    /**
     * Public and mutable, so it can be switched at run time; it enables debug logging and the
     * timing of each request in processRequest.
     */
    public static boolean DEBUG = false;

    /**
      * Rendezvous queue which manages session, transport, and listener
      * for this agent
      */
    private TibrvQueue tibrvQueue; // rv message event queue

    /**
      * Rendezvous listener for remote access requests
      */
    private TibrvListener remoteAccessListener; //rv remote access listener

    /**
      * Rendezvous listener for group operations requests
      */
    private TibrvListener groupOpListener; //rv groupOp listener

    /**
      * RVAgentTransport object for obtaining the
      * tibrv transport for establishing the queue,
      * as well as communicating replies
      */
    private RVAgentTransports transports;

    /**
      * Thread which dispatches tibrv messages
      */
    private Thread thread;

    /**
      * Subscription manager to create new and control
      * existing microagent subscriptions
      */
    private RasSubManager subManager;

    /**
      * Local agent's microagent server interface
      * for invoking microagents and microagent
      * methods
      */
    private MicroAgentServer microagentServer;

    /**
    * Agent Object for the localAgent
    */
    private Agent agent;

    /**
      * Number to be used by the request processing
      * thread - allows transparent rollover after
      * 100 threads have been created
      */
    private int requestThreadNumber = 0;

    /**
      * Implementation of the initialize interface method.
      * Assigns microagent server and transport from arguments
      * Initializes remote access and subscription listeners,
      * sets up invocation and subscription event dispatch queue
      * @param transports RemoteAccessService protocol-independent transport interface
      * @param microagentServer local agent's microagent server interface
      * @param agent Agent Object for the localAgent
      * @param securityPolicy String containing the security policy for the agent
      * @exception Exception on error initializing
      */
    public void init(AgentTransport transports, MicroAgentServer microagentServer,
	    Agent agent, String securityPolicy) throws Exception {
	// The cast requires the Rendezvous implementation of AgentTransport; any other transport fails
	// here with a ClassCastException before any state is built.
	this.transports = (RVAgentTransports)transports;
	this.microagentServer = microagentServer;
	this.agent = agent;

	final TibrvTransport transport = this.transports.getPrimaryTibrvTransport();

	// Checked before anything else is created, so a failed init leaves no queue, thread or
	// listener behind.
	if (transport == null) {
	    throw new IllegalStateException("Protocol Adapter requires a transport");
	}

	// With a null policy the security framework is not set up here, and getSecuredRequest takes
	// its unsecured path whenever HsFramework.isSecure() is false.
	if (securityPolicy != null) {
	    //Initialize security framework
	    //
	    HsFramework.init(securityPolicy);
	    HsFramework.initialize();
	}

	// Built before the listeners exist, because subscribe, commit and refresh requests all go
	// through subManager as soon as a message arrives.
	subManager = new RasSubManager(this.transports, agent);

	// set-up Tibrv queue.
	//
	tibrvQueue = new TibrvQueue();
	// Both listeners and every heartbeat timer created in processRequest post their events to this
	// one queue, so all their callbacks run on the single dispatch thread below.
	tibrvQueue.setName("RemoteAccessServer msg queue");

	// set-up dispatch thread
	//
	thread = new Thread(new Runnable() {
		public void run() {
		    // Loops for the life of the process: each dispatch() blocks until one event is queued
		    // and then runs its callback on this thread. Every failure is logged and the loop
		    // continues, so one bad callback cannot stop message delivery.
		    for (;;) {
			try {
			    tibrvQueue.dispatch();
			}
			catch (InterruptedException ie) {
			    Log.warning(CNAME, MsgId.MSG_ID_11,
				    "RemoteAccessServer dispatch thread was interrupted: " + ie.toString());
			    ie.printStackTrace();
			    continue;
			}
			catch (TibrvException tre) {
			    Log.error(CNAME, MsgId.MSG_ID_01, "RemoteAccessServer dispatch thread caught exception: " + tre.toString());
			    tre.printStackTrace();
			    continue;
			}
			catch (Throwable t) {
			    Log.error(CNAME, MsgId.MSG_ID_02, "RemoteAccessServer dispatch thread caught exception: " + t.toString());
			    t.printStackTrace();
			    continue;
			}
		    }
		}
	    }, "RemoteAccessServer dispatch thread");
	// Daemon status means this endless loop does not keep the JVM alive when the agent's other
	// threads end.
	thread.setDaemon(true);
	thread.start();

	// set-up remote access listener
	//
	remoteAccessListener = new TibrvListener(
		tibrvQueue,
		new TibrvMsgCallback() {
		    // Callbacks run on the one dispatch thread, so work is passed to receivedRequest at
		    // once instead of being done here.
		    public void onMsg(TibrvListener listener, TibrvMsg msg) {
			receivedRequest(msg);
		    }
		},
		this.transports.getPrimaryTibrvTransport(),
		HawkSubjectNames.getRemoteAccessSubject(agent.getHawkDomain(), agent),
		null);

	// set-up group operations listener
	//
	groupOpListener = new TibrvListener(
		tibrvQueue,
		new TibrvMsgCallback() {
		    public void onMsg(TibrvListener listener, TibrvMsg msg) {
			// Group operations are addressed to the whole domain, not to this agent, and share the
			// same handler; groupOpRequested later filters out targets that are not this agent.
			receivedRequest(msg);
		    }
		},
		this.transports.getPrimaryTibrvTransport(),
		HawkSubjectNames.getGroupOpSubject(agent.getHawkDomain()),
		null);

    }

    /**
     * Place request on a separate thread
     */
    private void receivedRequest(final TibrvMsg msg) {
	// Runs on the dispatch thread. Starting a new thread for each request keeps a slow invocation
	// from holding up later messages, and also from holding up the heartbeat timer that
	// processRequest schedules on the same queue.
	if (DEBUG) {
	    Log.debug(CNAME, MsgId.MSG_ID_82, "receivedRequest() RV-Message: " + msg);
	}
	new Thread(new Runnable() {
	    public void run() {
		try {
		    // Any Throwable is caught and logged here, so a failing request ends only its own
		    // thread.
		    processRequest(msg);
		} catch (Throwable t) {
		    Log.error(CNAME, MsgId.MSG_ID_03, "RemoteAccessServer processRequest thread caught exception: " + t.toString());
		    t.printStackTrace();
		}
	    }
	}, "RV-request-" + getRequestThreadNumber()).start();
    }

    /**
      * Evaluate request type and dispatch to the appropriate request handler.
      * If a reply subject was specified create and return the reply of the
      * request handler.
      *
      * Handles general exceptions resulting from request processing
      * by generating invalid request MicroAgentException, and returning
      * it as if it were the reply
      *
      * @param msg Rendezvous message containing request and reply subject
      */
    private void processRequest(TibrvMsg msg) {
	String type = null;
	SecuredRequest sr = null;
	Object reply = null;
	TibrvTimer rvt = null; // heart-beats
	// Boxed and set only when DEBUG is on; the elapsed time it produces is only logged under DEBUG
	// too.
	Long cTime = 0L;

	try {
	    type = (String)msg.get("TYPE");

            if(DEBUG) {
               cTime = System.currentTimeMillis();
	       Log.debug(CNAME, MsgId.MSG_ID_83, "In RemoteAccessServer processRequest()"+ " type: "+type);
            }
	    // A missing TYPE field makes type null, and the equals call then throws. The outer catch
	    // turns that into an error reply.
	    if (type.equals("subscribe")) {
		sr = getSecuredRequest(msg, "SUBSCRIPTION");
		reply = subscribeRequested(sr.request, sr.hs);
	    } else if (type.equals("invoke")) {
		// For an invocation, a heartbeat message carrying TIMER=refresh is sent to the caller's
		// reply subject while the method runs.
		String replySub = msg.getReplySubject();
		final TibrvMsg refreshMsg = new TibrvMsg();
		refreshMsg.setSendSubject(replySub);
		refreshMsg.add("TIMER", "refresh");
                // The interval is 5 seconds. The timer fires on the dispatch thread, and that only
                // works because this method runs on its own request thread; the caller receives a
                // refresh every 5 seconds until rvt is destroyed.
                rvt = new TibrvTimer(
                        tibrvQueue,
                        new TibrvTimerCallback() {
                            public void onTimer(TibrvTimer timer) {
                                try {
                                    transports.send(refreshMsg);
                                }
                                catch (TibrvException t) {
                                    t.printStackTrace();
                                }
                            }
                        },
                        5,
                        null);
		sr = getSecuredRequest(msg, "METHODINVOCATION");
		reply = invokeRequested(sr.request, sr.hs);
		// Reached only when the invocation succeeds; on an exception the catch block destroys the
		// timer instead, so heartbeats stop on either path.
		rvt.destroy();
	    } else if (type.equals("groupOp")) {
		sr = getSecuredRequest(msg, "GROUPOP");
		// A null errorReply makes groupOpRequested actually invoke the method for each target that
		// matches this agent.
		reply = groupOpRequested(sr.request, sr.hs, null);
	    } else if (type.equals("commit")) {
		reply = commitRequested(msg);
	    } else if (type.equals("ping")) {
		reply = pingRequested(msg);
	    } else if (type.equals("refresh")) {
		// Refresh has no result, so reply stays null and nothing is sent back.
		refreshRequested(msg);
	    } else {
		// Thrown on purpose so that an unknown type reaches the caller as an error reply, like any
		// other failure.
		throw new MicroAgentException("Invalid request type: " + type);
	    }
	} catch (Throwable e) {
	    if (rvt != null) {
		rvt.destroy();
	    }
	    Log.error(CNAME, MsgId.MSG_ID_04, "RemoteAccessServer.processRequest(), request type=" + type +
		    ", exception:" +  e.toString());
	    if (DEBUG) {
		Log.exception(CNAME, MsgId.MSG_ID_04, e);
	    }
	    // A MicroAgentException is returned unchanged; any other Throwable is wrapped, so the
	    // caller always gets a MicroAgentException.
	    if (e instanceof MicroAgentException) {
		reply = (MicroAgentException)e;
	    } else {
		reply = new MicroAgentException("Error handling request: " + e.toString());
	    }
	    // A failed group operation still answers for each of this agent's targets.
	    // groupOpRequested is called again with the error, so each matching instance gets a
	    // MicroAgentData that carries it, and no method is invoked.
	    if ("groupOp".equals(type)) {
		if (sr != null) {
		    try {
			reply = groupOpRequested(sr.request, sr.hs, (MicroAgentException)reply);
		    } catch (MicroAgentException mae2) {
			Log.error(CNAME, MsgId.MSG_ID_05, "Processing groupOp error reply:" +  mae2.toString());
		    }
		} else {
		    try {
			reply = groupOpRequested((TibrvMsg)msg.get("GROUPOP"), null, (MicroAgentException)reply);
		    } catch (Exception e2) {
			Log.error(CNAME, MsgId.MSG_ID_06, "Processing groupOp error reply:" +  e2.toString());
		    }
		}
	    }
	}

	// A null reply means there is nothing to send: refresh requests, group operations or pings
	// that match nothing on this agent, and commits that failed.
	if (reply != null) {
            if(DEBUG) {
	       Log.debug(CNAME, MsgId.MSG_ID_83, "RemoteAccessServer processRequest()"+ " type: "
                         +type+ " TimeTaken: "+(System.currentTimeMillis() - cTime.longValue())
                         +" milliseconds"
                            );
            }
	    String replySubject = msg.getReplySubject();
	    // Requests sent without a reply subject are carried out, but their results are dropped.
	    if (replySubject != null) {
		try {

		    TibrvMsg rmsg = new TibrvMsg();
		    rmsg.setSendSubject(replySubject);
		    // A group operation sends one message per target. update replaces the "reply" field
		    // each time, so the same rmsg carries a single serialized MicroAgentData on each send.
		    if (reply instanceof MicroAgentData[]) {
			MicroAgentData []allReplies = (MicroAgentData[])reply;
			for(int i=0;i<allReplies.length;i++) {
			    rmsg.update("reply", Serialization.serialize(allReplies[i], false));
			    transports.send(rmsg);
			}
		    } else {
			rmsg.update("reply", Serialization.serialize(reply, false));
			transports.send(rmsg);
		    }
		} catch(Exception e) {
		    Log.error(CNAME, MsgId.MSG_ID_07, "RemoteAccessServer, Error in Sending reply. " +
			"Error: " + e.getMessage());
		}
	    }
	}
    }

    /**
     * Produces only thread-name suffixes; it does not limit how many threads run. Trace: after it
     * returns 99 the counter holds 100, so the next call resets it and returns 0, giving names
     * RV-request-0 through RV-request-99. Synchronized because request threads are started from
     * the dispatch thread while the counter is shared.
     */
    private synchronized int getRequestThreadNumber() {
	if (requestThreadNumber >= 100) {
	    requestThreadNumber = 0;
	}
	return requestThreadNumber++;
    }

    /**
      * Method invocation requested
      *
      * Extracts method invocation parameters from
      * the Rendezvous message, and invokes the method,
      * returning the results
      *
      * Build method invocation from serialized objects in
      * Rendezvous message
      * msg.mid - serialized MicroAgentID identifying microagent
      * msg.mi - serialized MethodInvocation identifying method
      *
      * @param msg Remote access invocation request message
      * @param hs HawkSecure unpacked operation
      *
      * @exception MicroAgentException error processing method invocation
      */
    private MicroAgentData invokeRequested(TibrvMsg msg, HsUnpackedOperation hs)
    throws MicroAgentException {
	// The microagent id is read uncompressed, while the method invocation is read compressed; the
	// sender must encode each field the same way.
	MicroAgentID mid = (MicroAgentID)getSerializedObject(msg, "mid", false);
	if (mid == null) {
	    throw new MicroAgentException("Received null microagent id");
	}

	MethodInvocation mi = (MethodInvocation)getSerializedObject(msg, "mi", true);
	if(DEBUG) {
	  Log.debug(CNAME, MsgId.MSG_ID_83,
	      "RemoteAccessServer, InvokeMethod Request() for MicroAgentID: " +
	      mid + " MethodInvocation: "+mi);
	}
	if (mi == null) {
	    throw new MicroAgentException("Received null method invocation");
	}

	// groupOp is false here, so the authorization check treats this as a direct invocation of a
	// single microagent.
	return invokeRequested(mid, mi, hs, false);
    }

    private MicroAgentData invokeRequested(MicroAgentID mid, MethodInvocation mi,
       HsUnpackedOperation hs, boolean groupOp) throws MicroAgentException {
       	// Check security
	//
	if (hs != null) {
	    // Runs only when the request came through the security framework. A refused request is
	    // expected to raise an exception out of this call, so the invoke below is reached only
	    // after the check passes.
	    AgentAuthorization.permission(microagentServer, mid, mi.getMethodName(), groupOp, hs);
	}

	return microagentServer.invoke(mid, mi);
    }

    /**
      * Subscription requested
      *
      * Extracts subscription parameters from the Rendezvous message
      * and registers a subscription, or refreshes an existing
      * subscription with the local microagent server
      *
      * Build subscription from serialized objects in
      * Rendezvous message
      * msg.mid - serialized MicroAgentID identifying microagent
      * msg.msub - serialized MethodSubscription identifying requested data
      *
      * @param msg Remote access subscription request Rendezvous message
      * @param hs HawkSecure unpacked operation
      *
      * @exception MicroAgentException error processing subscription request
      */
    private synchronized MicroAgentData subscribeRequested(TibrvMsg msg, HsUnpackedOperation hs)
    throws MicroAgentException, TimedOutException {
	MicroAgentID mid = (MicroAgentID)getSerializedObject(msg, "mid", false);
	if (mid == null) {
	    throw new MicroAgentException("Received null microagent id");
	}

	MethodSubscription msub = (MethodSubscription)getSerializedObject(msg, "msub", false);
	if (msub == null) {
	    throw new MicroAgentException("Received null method subscription");
	}
	if (DEBUG) {
	    Log.debug(
		      CNAME, MsgId.MSG_ID_86,
		      "RemoteAccessServer, subscribeRequested() MicroAgentID: " +
		       mid + " Subscription: "+msub);
	}

	// Check security
	//
	if (hs != null) {
	    // Subscriptions are always checked as non-group operations, using the method named in the
	    // subscription.
	    AgentAuthorization.permission(microagentServer, mid, msub.getMethodName(), false, hs);
	}

	// The results subject is built from the microagent id, the subscription and the agent's
	// subject prefix. An identical request therefore maps to the same subject and refreshes the
	// existing subscription instead of creating a second one.
	String resultsSubject =
		RasSubManager.generateId(
		    mid, msub, HawkSubjectNames.getSubPrefix(agent.getHawkDomain(), agent));
	if (subManager.exists(resultsSubject)) {
	    subManager.refresh(resultsSubject);
	} else {
	    try {
		// The handler is bound to the results subject, and the returned Subscription is registered
		// under that same subject, so later commit and refresh requests can find it by subject.
		RasSubHandler h = new RasSubHandler(transports, resultsSubject, subManager);
		Subscription s = microagentServer.subscribe(mid, msub, h, null);
		subManager.register(s, h, resultsSubject);
	    } catch (TibrvException e) {
		// The generated id is released when registration fails, so a failed attempt does not leave
		// the subject reserved.
		RasSubManager.releaseId(resultsSubject);
		throw new MicroAgentException("Error registering subscription: " +
		    e.toString());
	    }
	}

	// The caller receives only the results subject on which subscription data will be published.
	return buildSubReturn(resultsSubject);
    }

    /**
      * Process groupOp request.
      */
    private MicroAgentData []groupOpRequested(TibrvMsg msg,
       HsUnpackedOperation hs, MicroAgentException errorReply) throws MicroAgentException {

	if (DEBUG) {
	    Log.debug(CNAME, MsgId.MSG_ID_12,
	      "In groupOpRequested()");
	}

	Vector indexes = new Vector();

	// Find entries in target lists that are for this agent
	//
	long mystarttime = agent.getStartTime();
	String mynamedns = agent.getName() + ":" + agent.getDns();
	long starttimes[] = null;
	String namedns[] = null;

	starttimes = (long [])getSerializedObject(msg, "tst", true);
	if (starttimes == null) {
	    throw new MicroAgentException("Error extracting target list tst");
	}

	Vector sIndexes = new Vector();
	// Start times are compared first, and the nd array is only deserialized when at least one of
	// them matches. Trace: tst=[100,200,100] with mystarttime 100 gives sIndexes [0,2].
	for(int i=0;i<starttimes.length;i++) {
	    if (starttimes[i] == mystarttime) {
		sIndexes.addElement(new Integer(i));
	    }
	}

	if (sIndexes.size() == 0) {
	    return null;
	}

	namedns = (String [])getSerializedObject(msg, "nd", true);
	if (namedns == null) {
	    throw new MicroAgentException("Error extracting target list nd");
	}
	if (namedns.length != starttimes.length) {
	    throw new MicroAgentException("Error extracting target list. tst.length=" +
	      starttimes.length + " nd.length="+namedns.length);
	}

	// Continuing the trace with nd=["a:h","a:h","b:h"] and mynamedns "a:h", only index 0 passes,
	// so indexes=[0]. Index 1 matches the name but was already dropped by start time.
	for(int i=0;i<sIndexes.size();i++) {
	    if (mynamedns.equals(namedns[((Integer)sIndexes.elementAt(i)).intValue()])) {
		indexes.addElement(sIndexes.elementAt(i));
	    }
	}

	if (indexes.size() == 0) {
	    return null;
	}

	String instances[] = (String [])getSerializedObject(msg, "ins", true);
	if (instances == null) {
	    throw new MicroAgentException("Error extracting target list ins");
	}
	// All three arrays must have the same length, because the indexes found in tst are used to
	// read nd and ins.
	if (instances.length != starttimes.length) {
	    throw new MicroAgentException("Error extracting target list. tst.length=" +
	      starttimes.length + " ins.length="+instances.length);
	}

	// Extract other request fields
	//
	String fieldName = null;
	// The initial 10 is replaced by the bkoff field, which is read before anything else.
	int backoff = 10;
	String name = null;
	String displayName = null;
	long checksum = 0;
	boolean isService = false;

	try {
	    fieldName = "bkoff";
	    backoff = ((Integer)msg.get(fieldName)).intValue();
	    fieldName = "ma";
	    name = (String)msg.get(fieldName);
	    fieldName = "dn";
	    displayName = (String)msg.get(fieldName);
	    fieldName = "ch";
	    checksum = ((Long)msg.get(fieldName)).longValue();
	    fieldName = "serv";
	    isService = ((Boolean)msg.get(fieldName)).booleanValue();
	} catch (TibrvException te) {
	    throw new MicroAgentException("Error extracting field: " + fieldName);
	}

	// Build method invocation from serialized objects in
	// Rendezvous message
	// msg.mi - serialized MethodInvocation identifying method
	MethodInvocation mi = (MethodInvocation)getSerializedObject(msg, "mi", true);
	if (mi == null) {
	    throw new MicroAgentException("Received null method invocation");
	}

	MicroAgentData []allReplies = new MicroAgentData[indexes.size()];

	for(int i=0;i<indexes.size();i++) {
	    // Every target shares the microagent name, display name, checksum and service flag from
	    // the message and differs only in instance name, so one group request addresses several
	    // instances of one microagent.
	    MicroAgentID mid = new MicroAgentID(name, displayName,
		instances[((Integer)indexes.elementAt(i)).intValue()],
		checksum, isService, agent);

	    MicroAgentData reply;
	    // Failures are caught per target and stored as that target's reply, so one failing
	    // instance does not drop the answers for the others.
	    if (errorReply == null) {
		try {
		    reply = invokeRequested(mid, mi, hs, true);
		} catch (MicroAgentException mae) {
		    reply = new MicroAgentData(mid, mae);
		} catch (Exception e) {
		    reply = new MicroAgentData(mid,
			new MicroAgentException("Error handling request: " +
			    e.toString()));
		}
	    } else {
		reply = new MicroAgentData(mid, errorReply);
	    }
	    allReplies[i] = reply;
	}

	try {
	    // Waits a random time of up to backoff seconds before replying, spreading replies when
	    // many agents answer the same group request. With bkoff=10 the delay falls between 0 and
	    // 10000 ms. An interrupt ends the wait early, and the replies are still returned.
	    Thread.sleep((long)(Math.random() * backoff * 1000));
	} catch (InterruptedException ie) {
	}

	return allReplies;
    }

    /**
     * Treats a null or empty pattern as matching any value; otherwise it requires exact equality.
     */
    private boolean match(String s, String value) {
	if(s == null) { return true; }
	if(s.equals("")) { return true; }
	if(s.equals(value)) { return true; }
	return false;
    }

    /**
     * Answers a discovery ping with the ids of the local microagents matching the "ping" name, but
     * only if the agent, dns and domain filters all match this agent. Returning null on a
     * mismatch, on no microagents, or on any exception means no reply is sent.
     */
    private MicroAgentID[] pingRequested(TibrvMsg msg) {
	String agentName;
	String agentDns;
	String hawkDomain;
	MicroAgentID[] mids;
	try {
	    String microAgentName = (String)msg.get("ping");
	    agentName = (String)msg.get("agent");
	    agentDns = (String)msg.get("dns");
	    hawkDomain = (String)msg.get("domain");
	    int backoff = ((Integer)msg.get("bkoff")).intValue();

	    // The agent's own values go through lwcName before comparison, so the filter values must
	    // already use '_' in place of '.', '*' and '>'.
	    if (!match(agentName, lwcName(agent.getName()))) return null;
	    if (!match(agentDns, lwcName(agent.getDns()))) return null;
	    if (!match(hawkDomain, lwcName(agent.getHawkDomain()))) return null;

            mids = microagentServer.getMicroAgentIDs(microAgentName);
	    if (mids.length == 0) return null;

	    try {
		// Like groupOpRequested, waits a random 0 to bkoff seconds before answering, so many
		// agents answering one ping do not all reply at once.
		Thread.sleep((long)(Math.random() * backoff * 1000));
	    } catch (InterruptedException ie) {
	    }

	} catch(Exception e) {
	    Log.error(CNAME, MsgId.MSG_ID_08, "processing pingRequest: "+e);
	    return null;
	}

	return mids;

    }

    /**
     * Replaces every '.', '*' and '>' with '_'. For example, "host.example" becomes
     * "host_example". Each indexOf check only skips a replace call that would change nothing.
     */
    private String lwcName(String part) {
	if (part.indexOf(".") != -1) {
	    part = part.replace('.','_');
	}
	if (part.indexOf("*") != -1) {
	    part = part.replace('*','_');
	}
	if (part.indexOf(">") != -1) {
	    part = part.replace('>','_');
	}

	return part;
    }



    /**
      * Commit request
      */
    private MicroAgentData commitRequested(TibrvMsg msg) {
	try {
	    // Status is re-issued only when a subject is given, but the subject is echoed back in the
	    // "self" reply either way.
	    String subject = (String)msg.get("subject");
	    if (subject != null) {
		subManager.reIssueStatus(subject);
	    }
	    return buildSubReturn(subject);
	} catch(TibrvException te) {
            Log.error(CNAME, MsgId.MSG_ID_09, "processing commitRequest: "+te);
	    // A null return means the caller gets no reply when the subject field cannot be read.
	    return null;
	}
    }

    /**
      * Refresh request
      */
    private void refreshRequested(TibrvMsg msg) {
	try {
	    String subject = (String)msg.get("subject");
	    if (subject != null) {
		// Same subject lookup as commit, but only the subscription's refresh is triggered and the
		// result is void, so processRequest sends nothing back.
		subManager.refresh(subject);
	    }
	} catch(TibrvException te) {
            Log.error(CNAME, MsgId.MSG_ID_10, "processing refreshRequest: "+te);
	}
    }

    /**
     * Pairs the inner request message with its security context; hs is null for unsecured
     * requests, and the authorization checks are then skipped.
     */
    private class SecuredRequest {
	HsUnpackedOperation hs;
	TibrvMsg request;

	SecuredRequest(HsUnpackedOperation hs, TibrvMsg request) {
	    this.hs = hs;
	    this.request = request;
	}
    }

    /**
     * Extracts the inner request message. Without an active security framework it is just the
     * named field of msg. With one, the inner message is rebuilt from the decrypted SECURE payload
     * instead, and every failure is reported as a MicroAgentException so processRequest returns it
     * as an error reply.
     */
    private SecuredRequest getSecuredRequest(TibrvMsg msg,
	String requestFieldName) throws TibrvException, MicroAgentException {
	    // Handle unsecured request
	    //
	    if (!HsFramework.isSecure()) {
		// A missing or non-message field yields null or a ClassCastException here. A null request
		// then fails later, when the handler reads fields from it.
		return new SecuredRequest(null, (TibrvMsg)(msg.get(requestFieldName)));
	    }

	    // process secured request
	    //
	    TibrvMsgField sf = msg.getField("SECURE");
	    // A secure agent rejects any request that lacks the SECURE field instead of falling back
	    // to the plain field.
	    if (sf == null) {
		throw new MicroAgentException("Unsecured request made of secure agent");
	    }

	    if (!(sf.data instanceof byte[])) {
		throw new MicroAgentException("Invalid secure request made of secure agent");
	    }

	    try {
		HsPackedOperation packedOperation =
		    new HsPackedOperation((byte[])sf.data);
		if (packedOperation.contents == null) {
		    throw new MicroAgentException("Unsecured request made of secure agent, " +
			    "HsUnpackedOperation.contents was null.");
		}
		HsUnpackedOperation authentic =
		    HsFramework.decrypt(packedOperation);

		if (authentic == null) {
		    throw new MicroAgentException("Unsecured request made of secure agent, " +
			    "HsUnpackedOperation was null.");
		}

		// The decrypted operation contents are deserialized uncompressed into a HawkRvMsg that
		// wraps the real request message.
		HawkRvMsg hrm = (HawkRvMsg)Serialization.deserialize(authentic.operation().contents, false);

		return new SecuredRequest(authentic, hrm.getTibrvMsg());

	    } catch (HsException hse) {
		throw new MicroAgentException("Security plug-in unpack error: " + hse);
	    } catch (HsFrameworkException hsfe) {
		throw new MicroAgentException("Security framework unpack error: " + hsfe);
	    } catch (IOException ioe) {
		throw new MicroAgentException("Serialization Error processing secure request: " + ioe);
	    } catch (ClassNotFoundException cnfe) {
		throw new MicroAgentException("Serialization Error processing secure request: " + cnfe);
	    } catch (TibrvException rve) {
		throw new MicroAgentException("Rendezvous Error processing secure request: " + rve);
	    } catch (ClassCastException cce) {
		throw new MicroAgentException("Processing secure request: " + cce);
	    }
    }

    /**
     * Reads a byte-array field and deserializes it, with the compressed flag passed straight to
     * Serialization. Every failure, whether the field is missing, is not bytes, or fails to
     * decode, becomes a MicroAgentException naming the field, so callers only check for a null
     * result.
     */
    private Object getSerializedObject(TibrvMsg msg, String fieldName, boolean compressed)
    throws MicroAgentException {
	TibrvMsgField sf = null;
	try {
	    sf = msg.getField(fieldName);
	} catch(TibrvException te) {
	    throw new MicroAgentException("Unable to extract field: " + fieldName + ", " + te);
	}
	if (sf == null) {
	    throw new MicroAgentException("Missing field: " + fieldName);
	}
	if (!(sf.data instanceof byte[])) {
	    throw new MicroAgentException("Invalid field value for field: " + fieldName);
	}
	try {
	    return Serialization.deserialize((byte[])sf.data, compressed);
	} catch (ClassNotFoundException cnfe) {
	    throw new MicroAgentException("Deserializing field: " + fieldName + ", " + cnfe);
	} catch (IOException ioe) {
	    throw new MicroAgentException("Deserializing field: " + fieldName + ", " + ioe);
	}

    }

    /**
     * Wraps a results subject in MicroAgentData under a fixed "self" id with an empty Agent.
     * Subscribe and commit replies both use it to carry just the subject string.
     */
    private MicroAgentData buildSubReturn(String resultsSubject) {
	return new MicroAgentData(
	    new MicroAgentID("self", "self", "0", (long)1, false,new Agent (null,null,null,0L)),
	    resultsSubject);
    }
}
