package COM.TIBCO.hawk.microagent;

import COM.TIBCO.hawk.agent.macollection.MicroagentCollection;
import COM.TIBCO.hawk.agent.nest.AsyncDataHandler;
import COM.TIBCO.hawk.agent.nest.AsyncMethodHandler;
import COM.TIBCO.hawk.agent.nest.DynamicMicroAgent;
import COM.TIBCO.hawk.agent.nest.MicroAgent;
import COM.TIBCO.hawk.agent.nest.MicroAgentContainer;
import COM.TIBCO.hawk.agent.nest.ServiceMicroAgent;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * Base class for service microagents: keeps a table from each subscription to its AsyncDataHandler
 * so data, errors and cleared errors can be sent to it later.
 */
public abstract class AbstractServiceMicroAgent implements MicroAgent,
    AsyncMethodHandler, DynamicMicroAgent, ServiceMicroAgent {
	public MicroAgentDescriptor       microAgentDescriptor=null; 
	private MicroagentCollection microagentCollection;

	public static boolean             DEBUG = false;

	//Maps each subscription to its AsyncDataHandler,
	//so the handler can be found later on to send data and status
	private Hashtable subscriptionHandlerList = new Hashtable();

	//return class name in String
	abstract protected String getClassName();

	protected MicroagentCollection getMicroagentCollection()
	{
		return microagentCollection;
	}

	protected Agent getAgent()
	{
		return microagentCollection.getAgent();
	}

	protected Hashtable getSubscriptionHandlerList()
	{
		return subscriptionHandlerList;
	}
	
	public void initializeMicroAgent(String[] args) throws MicroAgentException {
		if (DEBUG) {
			Log.debug(
				getClassName(),
				MsgId.MSG_ID_31,
				"InitializeMicroAgent with Parameters= " + Arrays.asList(args));
		}
	}
	public void setMicroAgentContainer(MicroAgentContainer container){
		microagentCollection = (MicroagentCollection)container;
	}

	public MicroAgentDescriptor describeMicroAgent()
			throws MicroAgentException {
		return getMicroAgentDescriptor();
	}

	abstract public MicroAgentDescriptor getMicroAgentDescriptor() throws MicroAgentException;
	
	
	protected abstract void startSubscription(MethodSubscription msub, AsyncDataHandler handler) throws MicroAgentException;
	
	protected abstract void stopSubscription(MethodSubscription msub) throws MicroAgentException;
	

	public void thisMicroAgentAdded(MicroAgentID mid) {
	}

	public void thisMicroAgentRemoved() {
	}
	
	public void startAsyncMethodSubscription(MethodSubscription msub,
			AsyncDataHandler h) {
		String method = msub.getMethodName();
		// A null method name is reported right away; the handler is put in the table only for that
		// call, because onAsyncErrorStatus looks it up there and drops the report when it is
		// missing. The subscription is then not started.
		if (method == null) {
			MicroAgentException mae = new MicroAgentException("Subscription is not valid.");
			subscriptionHandlerList.put(msub, h);
			onAsyncErrorStatus(msub, mae);
			subscriptionHandlerList.remove(msub);
			return;
		}
		// An unsupported method is registered only while its error is sent, and is not started.
		if ( isSupportSubscriptionMethod(method)){
			subscriptionHandlerList.put(msub, h);
		} else {
			MicroAgentException mae = new MicroAgentException("Subscription is not supported for this method: " + method);
			subscriptionHandlerList.put(msub, h);
			onAsyncErrorStatus(msub, mae);
			subscriptionHandlerList.remove(msub);
			return;
		}

		try {
			// Called only for supported methods; any error it throws reaches the handler
			// registered above.
			startSubscription(msub, h);
		} catch (MicroAgentException e) {
			onAsyncErrorStatus(msub, e);
		}

	}
	
	protected abstract boolean isSupportSubscriptionMethod(String methodname);

	public void stopAsyncMethodSubscription(MethodSubscription msub) {
		try {
			stopSubscription(msub);
		} catch (MicroAgentException e) {
			onAsyncErrorStatus(msub, e);
		}
		// Removed after stopSubscription, so an error raised while stopping can still reach the
		// handler.
		subscriptionHandlerList.remove(msub);
	}

	protected void onErrorCleared (Object obj) {
		if (obj instanceof MethodSubscription) {
			MethodSubscription s = (MethodSubscription) obj;
			onAsyncStatusOK(s);
		}
	}

	protected void onAsyncStatusOK(MethodSubscription s) {
		AsyncDataHandler h = (AsyncDataHandler) subscriptionHandlerList
				.get(s);
		// Subscriptions not in the table (stopped or never registered) are ignored without error,
		// and the same holds in the two methods below.
		if (h == null)
			return;
		h.onErrorCleared();
	}

	protected void onAsyncErrorStatus(MethodSubscription s,
			MicroAgentException microAgentException) {
		AsyncDataHandler h = (AsyncDataHandler) subscriptionHandlerList
				.get(s);
		if (h == null)
			return;
		h.onError(microAgentException);
	}
	

	protected void onAsyncData(MethodSubscription s, Object result) {
		AsyncDataHandler h = (AsyncDataHandler) subscriptionHandlerList
				.get(s);
		if (h == null)
			return;
		h.onData(result);
	}
	

	// Get the argument with the name from the method invocation
	protected Object getArg(MethodInvocation mi, String argName) {
		Object argValue = null;
		DataElement[] de = mi.getArguments();
		if (de != null) {
			// There is no break, so when names repeat the last match wins; with no match or no
			// arguments the result is null.
			for (int i = 0; i < de.length; i++) {
				if (de[i].getName().equals(argName)) {
					argValue = de[i].getValue();
				}
			}
		}
		return argValue;
	}	

}
