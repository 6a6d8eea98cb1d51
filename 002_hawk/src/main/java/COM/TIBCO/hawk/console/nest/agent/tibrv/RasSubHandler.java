/*
 * Forwards the results of one subscription as Rendezvous messages on a fixed subject. Each
 * callback stores a TYPE and a serialized RESULT in a single reused message and sends it. After
 * each send it tells the RasSubManager, using the message's send subject as the key. The last
 * error is kept so that reIssueStatus can send it again until onErrorCleared runs.
 */
package COM.TIBCO.hawk.console.nest.agent.tibrv;

import COM.TIBCO.hawk.agent.transport.tibrv.RVAgentTransports;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.talon.SubscriptionHandler;
import COM.TIBCO.hawk.util.serialize.Serialization;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;

import java.io.IOException;

class RasSubHandler implements SubscriptionHandler
{
	MicroAgentException _error=null;
	RVAgentTransports _transport;
	RasSubManager _rsm;
	TibrvMsg _msg;

	RasSubHandler(RVAgentTransports transport, String subject, RasSubManager rsm)
		throws TibrvException
	{
		_transport = transport;
		_rsm = rsm;
		// One message is reused for every send. The synchronized methods keep concurrent callbacks
		// from mixing up its fields.
		_msg = new TibrvMsg();
		_msg.setSendSubject(subject);
	}

	public synchronized void onData(Subscription s, MicroAgentData data)
	{
		try {
			sendMsg("onData", data);
		} catch(Exception e) {
			System.err.println("RasSubHandler error delivering subscription results" + e.toString());
		}
	}

	public synchronized void onError(Subscription s, MicroAgentException me)
	{
		try {
			sendMsg("onError", me);
			// The error is recorded only after a successful send, and onErrorCleared resets it.
			// This means reIssueStatus repeats only an error that has not been cleared.
			_error = me;
		} catch(Exception e) {
			System.err.println("RasSubHandler error delivering subscription results" + e.toString());
		}
	}

	public synchronized void onErrorCleared(Subscription s)
	{
		try {
			sendMsg("onErrorCleared", null);
			_error = null;
		} catch(Exception e) {
			System.err.println("RasSubHandler error delivering subscription results" + e.toString());
		}
	}

	public synchronized void onTermination(Subscription s, MicroAgentException me)
	{
		try {
			sendMsg("onTermination", me);
		} catch(Exception e) {
			System.err.println("RasSubHandler error delivering subscription results" + e.toString());
		}
		// The subscription is dropped from the manager even when the termination notice could not
		// be sent.
		_rsm.drop(_msg.getSendSubject());
	}

	synchronized void reIssueStatus()
	{
		if (_error != null)
			try {
				sendMsg("onError", _error);
			} catch(Exception e) {
				System.err.println("RasSubHandler error delivering subscription results" + e.toString());
			}
	}


	private void sendMsg(String type, Object obj)
		throws IOException, TibrvException
	{
		_msg.update("TYPE",type);
		// Because _msg is reused, the RESULT from an earlier send has to be removed. Otherwise a
		// null payload would go out with the stale result.
		if (obj == null)
			_msg.removeField("RESULT");
		else {
			_msg.update("RESULT", Serialization.serialize(obj, false));	
		}
		
		_transport.send(_msg);
		_rsm.sentMsg(_msg.getSendSubject());
	}
}
