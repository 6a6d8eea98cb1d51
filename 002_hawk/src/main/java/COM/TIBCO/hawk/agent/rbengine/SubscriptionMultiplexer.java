/*
 * Routes subscription requests, made by microagent name, onto every microagent of that name known
 * to a LocalMicroAgentServer, including ones that appear later. The public subscribe/unsubscribe
 * calls and the listener callbacks from lmas only wrap their arguments in event objects and put
 * them on a FIFO queue. A single daemon thread started in the constructor takes events off in
 * order and is the only code that changes the two name-keyed tables. allSubs holds a chain of
 * SubscribeEvents per name, each carrying the Subscriptions it obtained, and allMids holds a chain
 * of MAAddedEvents for the microagents of that name. A static main runs a self-test with simulated
 * microagents and handlers.
 */
package COM.TIBCO.hawk.agent.rbengine;

import COM.TIBCO.hawk.agent.macollection.LocalMicroAgentServer;
import COM.TIBCO.hawk.agent.macollection.MicroAgent;
import COM.TIBCO.hawk.agent.macollection.MicroAgentContainerServer;
import COM.TIBCO.hawk.agent.macollection.MicroAgentEventListener;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class SubscriptionMultiplexer implements MicroAgentEventListener {

    public static String CNAME = SubscriptionMultiplexer.class.getName();

    /**
     * Serves both as the source of microagent add/remove callbacks and as the place where
     * per-microagent subscriptions are actually created.
     */
    private LocalMicroAgentServer lmas;

    // This queue is where all changes to the state of microagents and 
    // subscriptions is queued to be processed by the subscription
    // multiplexer thread
    private Queue smq;

    /**
     * Set by shutdown(); the processing loop reads it only between events.
     */
    private boolean shutdown = false;

    /**
     * Maps a microagent name to the head of a SubscribeEvent chain linked through 'next', newest
     * request first; a name with no requests has no key at all.
     */
    private Hashtable allSubs = new Hashtable();
    /**
     * Maps a microagent name to the head of an MAAddedEvent chain, newest first, one node per add
     * event processed for that name.
     */
    private Hashtable allMids = new Hashtable();

    public SubscriptionMultiplexer(LocalMicroAgentServer lmas) {
	this.lmas = lmas;
	// The queue must exist before the listener is registered, so callbacks arriving before the
	// thread starts simply wait in it.
	smq = new Queue();
	lmas.addMicroAgentEventListener(this);
	String name = "Subscription Multiplexer Thread";
	Thread t = new Thread(new Runnable() {
	    public void run() {
		try {
		    processEvents();
		}catch (Throwable t) {
		    Log.error(CNAME, MsgId.MSG_ID_01,"Fatal error in Subscription Multiplexer Thread thread:" + t);
		    t.printStackTrace();
		    // Any Throwable escaping processEvents ends the whole process, which is why each
		    // handler and cancel call in the loop has its own catch.
		    System.exit(1);
		}
	    }
	}, name);
	// As a daemon the thread does not keep the JVM alive once other threads finish.
	t.setDaemon(true);
	t.start();
    }
    
    // Thread processing loop
    private void processEvents() {
	// get() blocks, so after shutdown() the loop exits only once one more event has been taken and
	// handled.
	while (! shutdown) {
	    Object event = smq.get();

	    // This class's own put calls always pass new objects, so a null here is logged and skipped
	    // rather than ending the loop.
	    if (event == null) {
		Log.error(CNAME, MsgId.MSG_ID_02,"SubscriptionMultiplexer error: null event received");
		continue;
	    }
	    
	    // Subscribe Event
	    if (event instanceof SubscribeEvent) {
		SubscribeEvent sevent = (SubscribeEvent)event;
		// Add the SubscribeEvent to the front of the list
		sevent.next = (SubscribeEvent)allSubs.get(sevent.maName);
		allSubs.put(sevent.maName, sevent);
		// Try to subscribe to all microagents of the name
		MAAddedEvent added = (MAAddedEvent)allMids.get(sevent.maName);
		boolean found = false;
		// When more than one microagent of the same name matches the
		// SubscribeEvent request, smh.onSubscriptionPending() is invoked
		// for each of them before subscribing.
		while (added != null) {
		    if (added.id.getName().equals(sevent.maName)) {
			found = true;
			// The outer try guards the handler's own onSubscriptionError call; if that throws too,
			// the error is only logged and the loop goes on to the next microagent.
			try {
			    try {
				// The handler is told about each microagent just before its subscription is
				// attempted, so it sees one pending call per match.
				sevent.smh.onSubscriptionPending(sevent.msub, 
								 added.id);
				SubscriptionList sl = 
				    new SubscriptionList(lmas.subscribe(added.id,
									sevent.msub, 
									sevent.smh, 
									null));
				// Each successful subscription is prepended to this request's list, which
				// unsubscribe later walks to cancel.
				sl.next = sevent.sl;
				sevent.sl = sl;
			    }catch (MicroAgentException mae) {
				sevent.smh.onSubscriptionError(sevent.msub, 
							       added.id, 
							       mae);
			    }catch (Throwable t) {
				sevent.smh.onSubscriptionError(sevent.msub, 
							       added.id, 
							       new MicroAgentException(t.toString()));
				Log.error(CNAME, MsgId.MSG_ID_03,"Unchecked exception thrown in SubscriptionMultiplexer thread while processing SubscribeEvent for sub:" + sevent.msub + ", microagent:" + added.id + ", exception:" + t);
				t.printStackTrace();
			    }
			}catch (Throwable t) {
			    Log.error(CNAME, MsgId.MSG_ID_04,"Unchecked exception thrown in SubscriptionMultiplexer thread while calling onSubscriptionError() for handler:" + sevent.smh + ", sub:" + sevent.msub + ", microagent:" + added.id + ", exception:" + t);
			    t.printStackTrace();
			}
		    } 
		    added = added.next;
		}
		// The request stays in allSubs even with no source, so a later MAAddedEvent for this name
		// will still subscribe it.
		if (! found) {
		    sevent.smh.onNoDataSource(sevent.msub);
		}
		continue;
	    }
	    
	    // Unsubscribe Event
	    if (event instanceof UnsubscribeEvent) {
		UnsubscribeEvent uevent = (UnsubscribeEvent)event;
		// Cancel and remove every SubscribeEvent matching the request;
		// 'tmp' ends up as the head of the remaining list
		SubscribeEvent se = (SubscribeEvent)allSubs.get(uevent.maName);
		// First pass: cancels and skips matching requests at the head of the chain; 'tmp' stops at
		// the first non-matching node, which becomes the new head.
		SubscribeEvent tmp = se;
		if (se != null) {
		    while (tmp != null) {
			if (tmp.msub.equals(uevent.msub) && 
			    tmp.smh.equals(uevent.smh)) {
			    SubscriptionList slist = tmp.sl;
			    while (slist != null) {
				try {
				    slist.s.cancel();
				}catch (Throwable t) {
				    Log.error(CNAME, MsgId.MSG_ID_05,"Unchecked exception thrown in SubscriptionMultiplexer thread by method Subscription.cancel() for sub:" + slist.s.getMethodSubscription() + ", microagent:" + slist.s.getMicroAgentID() + ", exception:" + t);
				    t.printStackTrace();
				}
				slist = slist.next;
			    }
			} else {
			    // The first mismatch ends the head pass; any later matches are removed by the
			    // second pass.
			    break;
			}
			tmp = tmp.next;
		    }
		    // Second pass unlinks every later match; 'prev' only advances when its next node is
		    // kept, so a newly linked next is checked again.
		    SubscribeEvent prev = tmp;
		    while (prev != null && prev.next != null) {
			SubscribeEvent subscribeEvent = prev.next;
			if (subscribeEvent.msub.equals(uevent.msub) && 
			    subscribeEvent.smh.equals(uevent.smh)) {
			    SubscriptionList slist = subscribeEvent.sl;
			    while (slist != null) {
				try {
				    slist.s.cancel();
				}catch (Throwable t) {
				    Log.error(CNAME, MsgId.MSG_ID_06,"Unchecked exception thrown in SubscriptionMultiplexer thread by method Subscription.cancel() for sub:" + slist.s.getMethodSubscription() + ", microagent:" + slist.s.getMicroAgentID() + ", exception:" + t);
				    t.printStackTrace();
				}
				slist = slist.next;
			    }
			    prev.next = subscribeEvent.next;
			
			} else {
			    prev = prev.next;
			}
		    }
		}
		// Example: chain X(match) -> Y -> Z(match); the head pass cancels X and stops at Y, the
		// second pass cancels and unlinks Z, and Y is stored as the new head. An empty result
		// removes the key.
		if (tmp == null) {
		    allSubs.remove(uevent.maName);
		} else {
		    allSubs.put(uevent.maName, tmp);
		}
		continue;
	    }
	    
	    // A MicroAgent has been added
	    if (event instanceof MAAddedEvent) {
		MAAddedEvent added = (MAAddedEvent)event;
		// Records the microagent first, so later SubscribeEvents for this name will also find it.
		added.next = (MAAddedEvent)allMids.get(added.id.getName());
		allMids.put(added.id.getName(), added);
		// Replays every stored request for this name against the new microagent, with the same
		// pending/error handling as a SubscribeEvent.
		SubscribeEvent se = (SubscribeEvent)allSubs.get(added.id.getName());
		while (se != null) {
		    try {
			try {
			    se.smh.onSubscriptionPending(se.msub, added.id);
			    SubscriptionList sl = new SubscriptionList(lmas.subscribe(added.id,
										      se.msub, 
										      se.smh, 
										      null));
			    sl.next = se.sl;
			    se.sl = sl;

			}catch (MicroAgentException mae) {
			    se.smh.onSubscriptionError(se.msub, added.id, mae);
			}catch (Throwable t) {
			    se.smh.onSubscriptionError(se.msub, 
						       added.id, 
						       new MicroAgentException(t.toString()));
			    Log.error(CNAME, MsgId.MSG_ID_07,"Unchecked exception thrown in SubscriptionMultiplexer thread while processing MAAddedEvent for sub:" + se.msub + ", microagent:" + added.id + ", exception:" + t);
			    t.printStackTrace();
			}
		    }catch (Throwable t) {
			Log.error(CNAME, MsgId.MSG_ID_08,"Unchecked exception thrown in SubscriptionMultiplexer thread while calling onSubscriptionError() for handler:" + se.smh + ", sub:" + se.msub + ", microagent:" + added.id + ", exception:" + t);
			t.printStackTrace();
		    }
		    se = se.next;
		}
		continue;
	    }
	    
	    // A MicroAgent has been removed
	    if (event instanceof MARemovedEvent) {
		MARemovedEvent removed = (MARemovedEvent)event;
		// Remove the microagent from the allMids list
		MAAddedEvent added = (MAAddedEvent)allMids.get(removed.id.getName());
		MAAddedEvent tmp = added;
		while (tmp != null && tmp.id.equals(removed.id)) {
		    tmp = tmp.next;
		}
		added = tmp;
		while (tmp != null && tmp.next != null) {
		    if (tmp.next.id.equals(removed.id)) {
			tmp.next = tmp.next.next;
		    } else {
			tmp = tmp.next;
		    }
		}
		// Example: chain A5 -> A3 with A5 removed: the head pass stops at A3, nothing else
		// matches, and A3 becomes the stored head.
		if (added == null) {
		    allMids.remove(removed.id.getName());
		} else {
		    allMids.put(removed.id.getName(), added);
		}
		// Now drop all current subscriptions held with this microagent
		SubscribeEvent se = (SubscribeEvent)allSubs.get(removed.id.getName());
		while (se != null) {
		    SubscriptionList slist = se.sl;
		    SubscriptionList tslist = slist;
		    // slist and tslist advance together here, so slist ends on the first Subscription with
		    // a different microagent and becomes the new list head.
		    while (tslist != null && tslist.s.getMicroAgentID().equals(removed.id)) {
			slist = slist.next;
			tslist = tslist.next;
		    }
		    while (tslist != null && tslist.next != null) {
			if (tslist.next.s.getMicroAgentID().equals(removed.id)) {
			    tslist.next = tslist.next.next;
			} else {
			    tslist = tslist.next;
			}
		    }
		    // Written back even when unchanged; null when every Subscription of this request was
		    // to the removed microagent.
		    se.sl = slist;
		    se = se.next;
		}
		continue;
	    }
	    
	    // Events that match none of the four types are logged and dropped.
	    Log.error(CNAME, MsgId.MSG_ID_09,"SubscriptionMultiplexer error: Unknown event type: " + event.getClass().getName());
	}
    }

    /**
     * Stops new microagent callbacks from reaching the queue; the thread itself stops only after
     * it takes its next event.
     */
    public void shutdown() {
	lmas.removeMicroAgentEventListener(this);
	shutdown = true;
    }

    /**
     * Only checks the arguments and queues the request on the caller's thread; the outcome arrives
     * later through the callbacks on smh.
     */
    public void subscribe(MethodSubscription msub, 
			  String maName,
			  SubscriptionMultiplexHandler smh) {
	if (msub == null || 
	    maName == null ||
	    smh == null) {
	    throw new IllegalArgumentException("null arguement");
	}
	smq.put(new SubscribeEvent(msub, maName, smh));
    }

    /**
     * A queued request removes every stored SubscribeEvent under maName whose msub and smh are
     * equal to these, duplicates included.
     */
    public void unsubscribe(MethodSubscription msub, 
			  String maName,
			  SubscriptionMultiplexHandler smh) {
	if (msub == null || 
	    maName == null ||
	    smh == null) {
	    throw new IllegalArgumentException("null arguement");
	}
	smq.put(new UnsubscribeEvent(msub, maName, smh));
    }
    

    /***************************************************************
     *   MicroAgentEventListener implementation methods
     ***************************************************************/

    public void onInitial(MicroAgentID[] ids) {
	// Each initial id is queued as its own MAAddedEvent, exactly as if it had been added one at a
	// time.
	for (int i = 0; i < ids.length; i++) {
	    smq.put(new MAAddedEvent(ids[i]));
	}
    }
    
    public void onMicroAgentAdded(MicroAgentID id) {
	smq.put(new MAAddedEvent(id));
    }

    // Unreachable microagents are ignored
    public void onMicroAgentUnreachable(MicroAgentID id) {
    }

    public void onMicroAgentRemoved(MicroAgentID id) {
	smq.put(new MARemovedEvent(id));
    }




    /***************************************************************
     *  Multithread queue class
     ***************************************************************/
    class Queue {
	private Vector data = new Vector();
	
	/**
	 * notifyAll wakes the processing thread if it is waiting in get().
	 */
	synchronized void put(Object obj) {
	    data.addElement(obj);
	    notifyAll();
	}
	
	synchronized Object get() {
	    // The size is rechecked after every wakeup, and an interrupt is ignored, so get() returns
	    // only with an element.
	    while (data.size() == 0) {
		try {wait();} catch (InterruptedException e) {}
	    }
	    // Removing from index 0 gives FIFO order, so events are processed in the order they were
	    // put.
	    Object obj = data.elementAt(0);
	    data.removeElementAt(0);
	    return obj;
	}
    }



    /************************************************************
     *  Below is all of the classes used to store the information
     *  in the Multiplexer, as well as the classes for all of the
     *  different event objects processed in the loop.
     ************************************************************/
    class SubscriptionList {
	Subscription s;
	SubscriptionList next;
	SubscriptionList(Subscription s) {
	    this.s = s;
	}
	public String toString() {
	    // Follows 'next' recursively, so the string covers the rest of the chain too.
	    return new StringBuilder().append("SubscriptionList(s=Subscription(").append(s.getMicroAgentID()).append(", ").append(s.getMethodSubscription()).append(")").append(")-->").append(next).toString();
	}
    }

    
    /**
     * Passes straight through to lmas.
     */
    public MicroAgentID createMicroAgentID(String name, String displayName, long checksum, boolean isService, Agent agent) {
	return lmas.createMicroAgentID(name, displayName, checksum, isService, agent);
    }
    


    /************************************************************
     *  Classes representing requests (events) made to the 
     *  SubscriptionMultiplexer
     ************************************************************/

    // Represents when a subscription is requested
    class SubscribeEvent {
	MethodSubscription msub;
	String maName;
	SubscriptionMultiplexHandler smh;
	/**
	 * Subscriptions this request obtained, one per microagent where lmas.subscribe returned,
	 * newest first.
	 */
	SubscriptionList sl;

	/**
	 * Next older request under the same microagent name.
	 */
	SubscribeEvent next;
	
	SubscribeEvent(MethodSubscription msub, String maName, SubscriptionMultiplexHandler smh) {
	    this.msub = msub;
	    this.maName = maName;
	    this.smh = smh;
	}

	public String toString() {
	    StringBuffer sb = new StringBuffer();
	    sb.append("SubscribeEvent(maName=" + maName);
	    sb.append(", msub=" + msub);
	    sb.append(", smh=" + smh);
	    sb.append(", sl=" + sl);
	    sb.append(")-->" + next);
	    return sb.toString();
	}
    }

    
    // Represents when a unsubscription is requested
    class UnsubscribeEvent {
	MethodSubscription msub;
	String maName;
	SubscriptionMultiplexHandler smh;

	UnsubscribeEvent(MethodSubscription msub, String maName, SubscriptionMultiplexHandler smh) {
	    this.msub = msub;
	    this.maName = maName;
	    this.smh = smh;
	}
	
	public String toString() {
	    StringBuffer sb = new StringBuffer();
	    sb.append("UnsubscribeEvent(maName=" + maName);
	    sb.append(", msub=" + msub);
	    sb.append(", smh=" + smh);
	    sb.append(")");
	    return sb.toString();
	}
    }
    

    // Represents when a microagent is added
    class MAAddedEvent {
	MicroAgentID id;

	/**
	 * Next older microagent entry under the same name.
	 */
	MAAddedEvent next;

	MAAddedEvent(MicroAgentID id) {
	    this.id = id;
	}
	
	public String toString() {
	    return "MAAddedEvent(id=" + id + ")-->" + next;
	}
    }
    

    // Represents when a microagent is removed
    class MARemovedEvent {
	MicroAgentID id;

	MARemovedEvent(MicroAgentID id) {
	    this.id = id;
	}
	
	public String toString() {
	    return "MARemovedEvent(id=" + id + ")";
	}
    }


    /************************************************************
     *  Below is a trivial test implementation.  When 'TRACE_TEST'
     *  is set to true, the simulated handlers and microagents print
     *  the calls they receive and printResults() dumps the state
     *  of the multiplexer's tables.
     ************************************************************/

    public static void main(String[] s) {
	// Runs the self-test in runTest().
	runTest();
    }

    /**
     * Static switch, flipped by runTest, that gates the printing in the simulated handlers,
     * microagents and printResults.
     */
    static boolean TRACE_TEST = false;


    // utility for printing the two tables of the sm (for debugging purposes)
    private String toStringAllSubs() {
	StringBuffer sb = new StringBuffer();
	sb.append("AllSubs:");
	// Hashtable enumeration order is unspecified, so names may appear in any order.
	for (Enumeration e = allSubs.keys() ; e.hasMoreElements() ;) {
	    String maName = (String)e.nextElement();
	    SubscribeEvent se = (SubscribeEvent)allSubs.get(maName);
	    sb.append("MicroAgent Name:" + maName + " (" + se + ")\n");
	}
	return sb.toString();
    }
    private String toStringAllMids() {
	StringBuffer sb = new StringBuffer();
	sb.append("AllMids:");
	for (Enumeration e = allMids.keys() ; e.hasMoreElements() ;) {
	    String maName = (String)e.nextElement();
	    MAAddedEvent ae = (MAAddedEvent)allMids.get(maName);
	    sb.append("MicroAgent Name:" + maName + " (" + ae + ")\n");
	}
	return sb.toString();
    }
	
    /**
     * Builds a handler that ignores data and, while TRACE_TEST is set, prints each callback it
     * receives along with its name.
     */
    private static SubscriptionMultiplexHandler simulatedSMHandler(final String name) {
	return new SubscriptionMultiplexHandler() {

	    public String toString() {
		return "SubscriptionMultiplexHandler(" + name + ")";
	    }

	    public void onData(Subscription s, 
			       MicroAgentData data) {
	    }
	    public void onError(Subscription s, 
				MicroAgentException e) {
		if (TRACE_TEST) {
		    System.out.println("In onError for handler:" + name + " sub:" + s + " exception:" + e);
		}
	    }
							   
	    public  void onErrorCleared(Subscription s) {
		if (TRACE_TEST) {
		    System.out.println("In onErrorCleared for handler:" + name + " sub:" + s);
		}
	    }
	    public void onTermination(Subscription s,
				      MicroAgentException e) {
		if (TRACE_TEST) {
		    System.out.println("In onTermination for handler:" + name + " sub:" + s + " exception:" + e);
		}
	    }
	    
	    public  void onNoDataSource(MethodSubscription sub) {
		if (TRACE_TEST) {
		    System.out.println("In onNoDataSource for handler:" + name + " sub:" + sub);
		}
	    }
	    
	    public  void onSubscriptionPending(MethodSubscription sub, MicroAgentID mid) {
		if (TRACE_TEST) {
		    System.out.println("In onSubscriptionPending for handler:" + name + " sub:" + sub + " mid:" + mid);
		}
	    }
	    
	    public  void onSubscriptionError(MethodSubscription sub, MicroAgentID mid, MicroAgentException mae) {
		if (TRACE_TEST) {
		    System.out.println("In onSubscriptionError for handler:" + name + " sub:" + sub + " mid:" + mid + " exception:"+ mae);
		}
	    }
	};
    }
	
    private static MicroAgent simulatedMicroAgent(MicroAgentDescriptor d, MicroAgentID mid) {
	class M extends MicroAgent {

	    M(MicroAgentDescriptor d, MicroAgentID mid) {
		super (d, mid);
	    }

	    public void startSubscription(MethodSubscription s) throws MicroAgentException {
		if (TRACE_TEST) {
		    System.out.println("In startSubscription of " + mid + " for " + s);
		}
		// Every microagent whose instance is "3" throws from startSubscription, so subscriptions
		// to it fail.
		if (mid.getInstance().equals("3")) {
		    throw new MicroAgentException("Test Exception");
		}
	    }
	    
	    public void stopSubscription(MethodSubscription s) {
		if (TRACE_TEST) {
		    System.out.println("In startSubscription of " + mid + " for " + s);
		}
	    }
	    public MicroAgentData invokeMethod(MethodInvocation mi) {
		return null;
	    }
	}
	return (MicroAgent)(new M(d, mid));
    }

    /**
     * The one-second sleep gives the processing thread time to empty the queue before the tables
     * are printed.
     */
    static void printResults(SubscriptionMultiplexer sm) {
	if (TRACE_TEST) {
	    try {Thread.sleep(1000);}catch (InterruptedException ie) {}
	    System.out.println("*********" + sm.toStringAllSubs());
	    System.out.println("*********" + sm.toStringAllMids());
	}
    }

    private static void runTest() {
	Log.turnOff(Log.INFO);
	try {
	    Agent agent = new Agent("testAgent", "", "default", 0L);
	    LocalMicroAgentServer lmas = new MicroAgentContainerServer(agent);
	    SubscriptionMultiplexer sm = new SubscriptionMultiplexer(lmas);
	    MicroAgentDescriptor d = new MicroAgentDescriptor("test", 
							      "test", 
							      "test", 
							      new MethodDescriptor[] {new MethodDescriptor("meth1", 
													   "meth1",
													   new DataDescriptor("return", String.class, "return"),
													   null,
													   false, MethodDescriptor.IMPACT_INFO, 10)});
	    // Three names, A, B and C, each with 20 simulated microagents whose instances are "0" to
	    // "19".
	    int size = 20;
	    MicroAgent[] maListA = new MicroAgent[size];
	    MicroAgent[] maListB = new MicroAgent[size];
	    MicroAgent[] maListC = new MicroAgent[size];

	    for (int i = 0; i < size; i++) {
		maListA[i] = simulatedMicroAgent(d, new MicroAgentID("A", "", String.valueOf(i), 0L, false, agent));
		maListB[i] = simulatedMicroAgent(d, new MicroAgentID("B", "", String.valueOf(i), 0L, false, agent));
		maListC[i] = simulatedMicroAgent(d, new MicroAgentID("C", "", String.valueOf(i), 0L, false, agent));
	    }
	    
	    lmas.addMicroAgent(maListA[0]);
	    lmas.addMicroAgent(maListA[1]);
	    lmas.addMicroAgent(maListA[2]);
	    lmas.addMicroAgent(maListA[3]);
	    lmas.addMicroAgent(maListA[4]);
	    lmas.addMicroAgent(maListA[5]);
	    lmas.addMicroAgent(maListA[6]);
	    lmas.addMicroAgent(maListB[0]);
	    // After these removals, A3 and A5 remain under A and B0 under B.
	    lmas.removeMicroAgent(maListA[4]);
	    lmas.removeMicroAgent(maListA[6]);
	    lmas.removeMicroAgent(maListA[0]);
	    lmas.removeMicroAgent(maListA[1]);
	    lmas.removeMicroAgent(maListA[2]);

	    TRACE_TEST = true;

	    SubscriptionMultiplexHandler smh1 = simulatedSMHandler("smh1");
	    SubscriptionMultiplexHandler smh2 = simulatedSMHandler("smh2");
	    SubscriptionMultiplexHandler smh3 = simulatedSMHandler("smh3");

	    MethodSubscription meth1 = new MethodSubscription("meth1", null, 5000L);
	    MethodSubscription meth2 = new MethodSubscription("meth2", null, 5000L);
	    MethodSubscription meth3 = new MethodSubscription("meth3", null, 5000L);

	    // Traced: the chain for A is A5 -> A3, so the handler sees pending calls for A5 then A3,
	    // and A3's startSubscription throws.
	    sm.subscribe(meth1, "A", smh1);
	    printResults(sm);
	    
	    TRACE_TEST = false;

	    lmas.addMicroAgent(maListA[7]);
	    lmas.addMicroAgent(maListB[1]);
	    printResults(sm);

	    // A5 is removed, so its Subscription is unlinked from the meth1/A/smh1 request.
	    lmas.removeMicroAgent(maListA[5]);
	    printResults(sm);
	
	    TRACE_TEST = false;

	    // Cancels whatever the single meth1/A/smh1 request still holds and removes the A key from
	    // allSubs.
	    sm.unsubscribe(meth1, "A", smh1);
	    printResults(sm);

	    TRACE_TEST = false;

	    lmas.removeMicroAgent(maListA[3]);
	    lmas.removeMicroAgent(maListA[7]);
	    lmas.removeMicroAgent(maListB[0]);
	    lmas.removeMicroAgent(maListB[1]);
	    printResults(sm);

	    TRACE_TEST = false;

	    // With A now empty, each request on A gets onNoDataSource but stays stored; the chain ends
	    // up newest first, meth3/smh3 at the head.
	    sm.subscribe(meth1, "A", smh1);
	    sm.subscribe(meth2, "A", smh1);
	    sm.subscribe(meth3, "A", smh1);
	    sm.subscribe(meth1, "A", smh2);
	    sm.subscribe(meth2, "A", smh2);
	    sm.subscribe(meth3, "A", smh3);
	    printResults(sm);

	    sm.subscribe(meth1, "B", smh1);
	    sm.subscribe(meth2, "B", smh1);
	    sm.subscribe(meth3, "B", smh1);
	    sm.subscribe(meth1, "B", smh2);
	    sm.subscribe(meth2, "B", smh2);
	    sm.subscribe(meth3, "B", smh3);
	    printResults(sm);

	    TRACE_TEST = false;

	    // After these adds and removals A13 and A15 remain under A and B10 under B, and each is
	    // subscribed by every stored request for its name.
	    lmas.addMicroAgent(maListA[10]);
	    lmas.addMicroAgent(maListA[11]);
	    lmas.addMicroAgent(maListA[12]);
	    lmas.addMicroAgent(maListA[13]);
	    lmas.addMicroAgent(maListA[14]);
	    lmas.addMicroAgent(maListA[15]);
	    lmas.addMicroAgent(maListA[16]);
	    lmas.addMicroAgent(maListB[10]);

	    lmas.removeMicroAgent(maListA[14]);
	    lmas.removeMicroAgent(maListA[16]);
	    lmas.removeMicroAgent(maListA[10]);
	    lmas.removeMicroAgent(maListA[11]);
	    lmas.removeMicroAgent(maListA[12]);

	    // Adds a second meth2/A/smh1 entry; the unsubscribe of meth2/A/smh1 below removes both
	    // entries.
	    sm.subscribe(meth2, "A", smh1);

	    sm.unsubscribe(meth1, "A", smh1);
	    sm.unsubscribe(meth2, "A", smh1);
	    sm.unsubscribe(meth3, "A", smh1);
	    sm.unsubscribe(meth1, "A", smh2);
	    sm.unsubscribe(meth2, "A", smh2);
	    sm.unsubscribe(meth3, "A", smh3);
	    sm.unsubscribe(meth1, "B", smh1);
	    sm.unsubscribe(meth2, "B", smh1);
	    sm.unsubscribe(meth3, "B", smh1);
	    sm.unsubscribe(meth1, "B", smh2);
	    sm.unsubscribe(meth2, "B", smh2);
	    sm.unsubscribe(meth3, "B", smh3);

	    // Waits for the queued unsubscribes to be processed before the tables are dumped.
	    try {Thread.sleep(1000);}catch (InterruptedException ie) {}
	    printResults(sm);

	    TRACE_TEST = false;
	}catch (Exception e) {
	    e.printStackTrace();
	    System.err.println();
	}
    }
}
