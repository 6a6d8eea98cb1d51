/*
 * Runs a one-time check at agent startup to see whether another agent is already using the same
 * duplicate-check subject, and afterwards answers such checks from agents that start later. init
 * sends a request carrying this agent's inbox and start time, and listens on that same subject
 * through a private queue served by a daemon dispatch thread. Startup fails with
 * IllegalStateException if a reply arrives within TIMEOUT or if onMsg decides that this agent
 * loses. While _inStartUp is set, onMsg arbitrates between the two agents. After that, it replies
 * to every request it receives.
 */
package COM.TIBCO.hawk.console.nest.agent.tibrv;

import COM.TIBCO.hawk.agent.AgentTransport;
import COM.TIBCO.hawk.agent.DuplicateAgentCheckService;
import COM.TIBCO.hawk.agent.transport.tibrv.RVAgentTransports;
import COM.TIBCO.hawk.console.nest.shared.HawkSubjectNames;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.util.tibrv.TibrvProxy;

import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;

/**
 *Implement duplicate agent detection using rendezvous callbacks
 */
public class RVDuplicateAgentCheckService implements TibrvMsgCallback, DuplicateAgentCheckService {
	public static String CNAME = RVDuplicateAgentCheckService.class.getName();

	private String _inbox;
	private String _dupSubject;
	private long _starttime;

	private boolean _inStartUp;
	private boolean _dupFound;

	private TibrvListener _dupListener;

	/**
	 * The number of seconds init waits for a reply. sendRequest returns null when no reply arrives
	 * in this time.
	 */
	private static final double TIMEOUT=0.5;

	private TibrvTransport _transport;
	private TibrvQueue _q;

	private Thread _t;

/* Implement interface DuplicateAgentCheckService */
	public void init(Agent agent, AgentTransport trnsport)
	throws Exception {
		// A ClassCastException is thrown here for any transport that is not an RVAgentTransports.
		RVAgentTransports transport = (RVAgentTransports)trnsport;
		//only works on tibrv transports, so get that specific Transport object
		_transport = transport.getPrimaryTibrvTransport();
		_dupSubject = HawkSubjectNames.getDuplicateAgentCheckSubject(agent);
		// This inbox is the reply address for the request. onMsg also uses it as the tie-breaker
		// when two agents report the same start time.
		_inbox = _transport.createInbox();
		if (Log.isOn(Log.DEBUG)) {
			Log.debug(CNAME, MsgId.MSG_ID_01,"Agent Duplicate check, Transport="+_transport+" DuplicateSubject="+_dupSubject+" Inbox="+_inbox);
		}
		_starttime = agent.getStartTime();
		_dupFound = false;
	 	TibrvMsg msg = new TibrvMsg();
    	msg.add("inbox", _inbox);
    	msg.add("start", _starttime);
    	msg.setSendSubject(_dupSubject);

		_q = new TibrvQueue();
		_q.setName("DuplicateAgentCheck msg queue");
		// This loop dispatches the listener's callbacks forever. It catches Throwable so that one
		// failing callback does not end the thread. The thread is a daemon so it does not keep the
		// JVM alive.
		_t = new Thread(new Runnable() {
						public void run() {
							while(true)
								try {
									_q.dispatch();								
								}catch(Throwable t){
									Log.error(CNAME,MsgId.MSG_ID_01,"DuplicateAgentCheck dispatch thread caught exception: "+t.toString());
									t.printStackTrace();
								}
						}
					} , "DuplicateAgentCheck dispatch thread");
		_t.setDaemon(true);
		_t.start();

		// The flag is set before the listener is created, so every message dispatched during the
		// request window is arbitrated rather than simply answered. This includes the agent's own
		// request.
		_inStartUp = true;
		_dupListener = new TibrvListener(_q, this, _transport, _dupSubject, null);
		// The listener already exists, so peers' requests seen during this wait can set _dupFound.
		// A non-null result means an agent replied, which means it won.
		Object ret = _transport.sendRequest(msg, TIMEOUT);
		if (ret != null) 
			throw new IllegalStateException("Duplicate agent detected, startup failed");
		else if (_dupFound)
			throw new IllegalStateException("Duplicate agent detected, startup failed");
		else {
			// The listener stays open after init returns, so from now on onMsg replies to every
			// request and makes any later agent on this subject fail.
			_inStartUp = false;
			if (Log.isOn(Log.DEBUG)) 
				Log.debug(CNAME,MsgId.MSG_ID_01,"Duplicate check done, No duplicate agent detected!");
		}
	}
	public void onMsg(TibrvListener l, TibrvMsg msg) {
		if (Log.isOn(Log.DEBUG)) 
			Log.debug(CNAME, MsgId.MSG_ID_01,"Duplicate check Message Received, Msg="+msg);
		try{
			// The older agent (smaller start) wins. Example: this agent started at 100 and the
			// other at 200, so this agent replies to the other and it fails. With equal start
			// times, the agent whose inbox compares greater replies to the other, and the lesser
			// one sets _dupFound when it sees the greater one's request.
			if (_inStartUp) {
				long starttime = ((Long)msg.get("start")).longValue();
				if (starttime==_starttime) {
					String inbox = (String)msg.get("inbox");
					int comp = _inbox.compareTo(inbox);
					// An equal inbox can only be this agent's own request, because the listener
					// also hears what it sent.
					if (comp==0);  //ignore, it is my msg
					else if (comp>0) //same start time, the larger inbox wins, the other one fails
						_transport.sendReply(new TibrvMsg(), msg);
					else 
						_dupFound = true;			//fail the startup
				}else if (starttime>_starttime) //the other one is younger, it fails
					_transport.sendReply(new TibrvMsg(), msg);
				else 
					_dupFound = true;			//fail the startup
			}else
				_transport.sendReply(new TibrvMsg(), msg);
		}catch(Exception e) {e.printStackTrace();}
	}

	public static void main(String args[]) {
		try {
			TibrvProxy.open();
			new TibrvRvdTransport();
			Agent a1 = new Agent("name", "dns","domain", 100L);
			Agent a2 = new Agent("name", "dns","domain", 100L);
			new Thread(new Runnable() {
					public void run() {
						try{
							RVDuplicateAgentCheckService fork = new RVDuplicateAgentCheckService();
						}catch(IllegalStateException ise){System.out.println("Agent1 failed to start");
						}catch(Exception te){te.printStackTrace();}
					}
				} , "DuplicateAgentCheck test thread").start();
			new Thread(new Runnable() {
					public void run() {
						try{
							RVDuplicateAgentCheckService fork = new RVDuplicateAgentCheckService();
						}catch(IllegalStateException ise){System.out.println("Agent2 failed to start");
						}catch(Exception te){te.printStackTrace();}
					}
				} , "DuplicateAgentCheck test thread").start();
			Thread.sleep(1000);
		} catch(Exception e) { e.printStackTrace(); System.exit(1);}
	}
}
