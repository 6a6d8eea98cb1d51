package COM.TIBCO.hawk.agent.mafactories.tibas;

import COM.TIBCO.hawk.agent.macollection.MicroAgent;
import COM.TIBCO.hawk.agent.mafactories.AmiMsgFormatError;
import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.CompositeDataDescriptor;
import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.TabularData;
import COM.TIBCO.hawk.talon.TabularDataDescriptor;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import com.tibco.as.space.ASException;
import com.tibco.as.space.ASStatus;
import com.tibco.as.space.Member;
import com.tibco.as.space.Tuple;
import com.tibco.hawk.as.kit.TupleNames;
import com.tibco.hawk.as.kit.tuple.DefaultTupleCodec;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * MicroAgent that forwards invocations and subscriptions to a remote AMI
 * application through an AmiASService.
 */
public class AmiASMicroAgent extends MicroAgent {

	public static String CNAME = AmiASMicroAgent.class.getName();
	public static boolean DEBUG = false;

	/** Value the agent sends in the CONTEXT field in an async method control msg. */
	private static final Integer ASYNC_METHOD_CONTROL = new Integer(0);

	/** Marker value for async method data messages. */
	private static final Integer ASYNC_METHOD_DATA   = new Integer(1);

	/** Minimum quiet time (30 seconds) for a microagent. */
	private static final long MIN_QUIET_TIME = 30 * 1000;

	/** Maximum quiet time (1 minute) for a microagent. */
	private static final long MAX_QUIET_TIME = 60 * 1000;
	
	/** Amount of time to allow an async method's subscription to last. */
	private static final int ASYNC_DURATION = 900;

	/** Interval between async method refresh notices. */
	private static final long ASYNC_REFRESH_INTERVAL = 10 * 60 * 1000;

	/** Subject agent listens on for AMI to
	* send messages about other micro agents.
	*/
	private String amcListenerSubject;

	/** Async AMI subscriptions.  Integer (subscription context) -> async method
	 * subscription data (AsyncMethSub object).
	 */
	private Hashtable asyncDataSubscriptions;
	
	// Accessed only through getNextContext().
	private int uniqueContext = 1;
	private Object contextLock = new Object();
	
	/**
	 * Increments under a lock so that concurrent subscriptions never share a context value. Values
	 * start at 1, keeping 0 free for synchronous calls.
	 */
	private int getNextContext() {
		int tmp;
		synchronized(contextLock) {
			tmp = uniqueContext++;
		}
		return tmp;
	}

	/** Responsiveness check hook; currently does nothing. */
	public void checkAmi() {
	}

	/** Keep track of last data received from onUnsolicitedMsg method
	 * subscription so we can return it when the AmiASCluster is
	 * polled for that method value.
	 */
	private MicroAgentData lastUnsolicitedData;

	/** Keep track of AmiASMicroAgent's receive AMI message methods processed successfully. If
	 * a replyCheck value == 1 then only the first message's data was checked and success
	 * can not be guaranteed. If the value == 2 then a reply format check for the method
	 * was successfully completed.
	 */
	private Hashtable replyCheck;

	/** Most recent time a message was received from the remote microagent.
	 * Updated when async data arrives and when an invoke reply is received.
	 */
	private long lastMsgTime;

	private Object lastMsgTimeLock = new Object();
	
	private long getLastMsgTime(){
		synchronized(lastMsgTimeLock){
			return lastMsgTime;
		}
	}
	
	private void setLastMsgTime(long time){
		synchronized(lastMsgTimeLock){
			lastMsgTime = time;
		}
	}

	/** AMI agent is still responding */
	private boolean pulse = true;

	/**
	 * Returns a boolean indicating if the ASCluster has a pulse at this time.
	 * @return true if the agent is still responding, false otherwise.
	 */
	boolean hasPulse() {
		return pulse;
	}

	/** Microagent has been shutdown and no longer sends invokes to AMI or
	* manages subscriptions.
	*/
	private boolean shutdown=false;

	private boolean isShutdown(){
		return shutdown;
	}

	/** Microagent has been removed from an agent so no further activity should take place. */
	private boolean removed=false;
	
	/**
	 * Returns true if agent has been removed.
	 * @return true if agent has been removed, false otherwise.
	 */
	boolean isRemoved(){ return removed; }

	/** AMI session ID. */
	private String amiSessionId;

	/** AMI version. */
	private String amiVersion;

	/** AMI Agent has 3.0 semantics */
	private boolean mode3_0;

	/** AS member representing other side of connection */
	private Member amiMember = null;

	/** Underlying AmiASService used to reach the AMI member. */
	private AmiASService transport = null;

	/** Maximum response time in seconds per method name. */
	protected Hashtable responseTimes;


	/** Creates an instance of the AmiASMicroAgent class based on the specified 
	 * MicroAgentDescriptor value and MicroAgentID.
	 * @param descriptor The MicroAgentDescriptor used.
	 * @param maid Instance identifying information for the agent.
	 * @param amiSessionId AMI session of the agent.
	 * @param amiVersion AMI version of the remote agent.
	 * @param transport Object array holding the AMI Member and the AmiASService.
	 */
   	public AmiASMicroAgent(MicroAgentDescriptor descriptor, MicroAgentID maid,
		String amiSessionId, String amiVersion, Object transport)
		throws MicroAgentException, Exception {

		super(descriptor, maid);
		this.lastUnsolicitedData = new MicroAgentData(getMicroAgentID(), null);

		this.amiSessionId = amiSessionId;
		this.amiVersion = amiVersion;

		// transport must be an Object[] with the Member at index 0 and the AmiASService at index
		// 1. Any other shape fails with a cast or index exception.
		Object args[] = (Object[])transport;
		amiMember = (Member)args[0];
		this.transport = (AmiASService)args[1];

		// Versions 1.0, 1.1 and 1.2 switch on mode3_0, which in turn sends DURATION 0 when an
		// async subscription starts.
		if(amiVersion != null &&
		  (amiVersion.equals("1.0")
		   || amiVersion.equals("1.1")
		   || amiVersion.equals("1.2")))
			mode3_0 = true;
		else
			mode3_0 = false;

		asyncDataSubscriptions = new Hashtable();

		responseTimes = new Hashtable(5); // enough for four method invocations
		replyCheck = new Hashtable(5); // enough for four method invocations

		this.lastMsgTime = System.currentTimeMillis();
    }
	private long lastHbRequestTime = 0;

	/**
	 * Holds async subscription information used to manage refreshing async method
	 * subscriptions.
	 */
	class AsyncMethSub {
		/** ami method in _startAsyncMethod form */
		Tuple refreshMsg;
		/** last time the method subscription refresh msg was sent to AMI */
		long lastRefreshTime;
		/** subscription method refresh msg was sent for */
		MethodSubscription method;
		/** AMI context subscription was made with */
		int context;

		AsyncMethSub(Tuple m, long t, MethodSubscription s, int c) {
			refreshMsg = m;
			lastRefreshTime = t;
			method = s;
			context = c;
		}

	}

	public void asyncDataHandler(Tuple reply, Object closure) {
		if(isShutdown())
			return;

		setLastMsgTime(System.currentTimeMillis());

		Integer context;
		Tuple results=null;
		AsyncMethSub ams;
		// isData is never changed, so every message is handled as data. The control-message
		// branches below do not run.
		boolean isData=true;

		try {
			context = (Integer) AmiASUtils.getVal("CONTEXT", Integer.class, true, reply, "AMI reply");
		} catch(AmiMsgFormatError amfe) {
			Log.error(CNAME, MsgId.MSG_ID_04, amfe.toString());
			return;
		} catch(Exception te) {
			Log.error(CNAME, MsgId.MSG_ID_03, "Unable to get CONTEXT field in AMI reply message for " + getMicroAgentID() + ", " + te.toString());
			return;
		}

		// Context 0 does not belong to an async subscription
		if (context.intValue() == 0) {
			return;
		}

		// The Hashtable is keyed by the Integer context that startSubscription stored. An unknown
		// or already stopped context is dropped with only a warning.
		ams = (AsyncMethSub) asyncDataSubscriptions.get(context);
		if( ams == null ){
			if(isData)
				Log.warning(CNAME, MsgId.MSG_ID_06, "Received asynchronous data message for non-existant subscription in : " + getMicroAgentID());
			return;
		}

		MethodSubscription s = ams.method;

		Boolean error = null;
		String errorMsg = null;
		try {
			error = (Boolean) AmiASUtils.getVal("ERROR", Boolean.class, true, reply, "AMI reply");
			errorMsg = (String) AmiASUtils.getVal("ERROR_MSG", String.class, false, reply, "AMI reply");
			// Returns may not be empty on a control message!
			results = (Tuple) AmiASUtils.getVal("RETURNS", Tuple.class, false, reply, "AMI reply");
		}
		catch(AmiMsgFormatError amfe){
			Log.error(CNAME, MsgId.MSG_ID_08, amfe.toString());
			onAmiAsyncError(s, new MicroAgentException(amfe.toString()));
			return;
		}
		catch(Exception te){
			Log.error(CNAME, MsgId.MSG_ID_07, "Unable to process AMI reply message in: " + getMicroAgentID() + ", " + te.toString());
			onAmiAsyncError(s, new MicroAgentException("Unable to process AMI reply: " + te.toString()));
			return;
		}

		// ERROR is required, so after the catch blocks above error is non-null here.
		if(error.booleanValue()) {
			onAmiAsyncError(s, new MicroAgentException((isData ? "data" : "control") + " error:" + errorMsg));
			if(!isData){
				asyncDataSubscriptions.remove(context);
			}
			return;
		}

		if( !isData ) {
			/* Programming error, method should have sent its data to the reply-subject,
			* not the originating control channel, sanity check.
			*/
			if (results != null)
				Log.warning(CNAME, MsgId.MSG_ID_09, "Async method control msg reply contained non-empty RETURN field, Async method may have sent data to incorrect reply-subject");
			return;
		}

		MethodDescriptor md = findMethodDescriptor(getMicroAgentDescriptor(),
												   s.getMethodName());
		try{
			if (DEBUG)
			{
				Log.debug(CNAME, MsgId.MSG_ID_15, "Subscription: " + s);
				Log.debug(CNAME, MsgId.MSG_ID_16, "Reply: " + reply);
			}
			onAmiAsyncData(s, getDataFromReply(reply, md));
		}
		catch(AmiMsgFormatError amfe){
			Log.error(CNAME, MsgId.MSG_ID_10, getMicroAgentID() + ":" + amfe.toString());
			onAmiAsyncError(s, new MicroAgentException("AmiMsgFormatError: " + amfe.getMessage()));
			return;
		}
		catch(MicroAgentException mae){
			Log.error(CNAME, MsgId.MSG_ID_11, getMicroAgentID() + ":" + mae.toString());
			onAmiAsyncError(s, mae);
			return;
		}
	}

	/**
	 * Shuts the microagent down and marks it as removed; later calls do nothing.
	 */
	protected void removed() {
		// removed is set only after shutdown, so a second call returns early and shutdown runs
		// only once.
		if(isRemoved())
			return;

		shutdown();

		removed=true;
	}

	/**
	 * Builds a stop message for every outstanding async subscription and
	 * marks the microagent as shut down.
	 */
	private void shutdown() {
		if ( isShutdown() ) {
			return;
		}

		// This holds the table lock while it iterates. The stop tuples are built but never sent,
		// and the entries stay in the table.
		synchronized (asyncDataSubscriptions) {
			Enumeration e = asyncDataSubscriptions.keys();

			while (e.hasMoreElements()) {
				Integer context = (Integer)e.nextElement();
				try{
					Tuple args = Tuple.create();
					args.put("REPLY_SUBJECT", amiMember.getId());
					args.put("CONTEXT", context);
					Tuple stopMsg = Tuple.create();
					stopMsg.put("NAME", "_stopAsyncMethod");
					stopMsg.put("CONTEXT", context);
					stopMsg.put("ARGUMENTS", args.serialize());
				}
				catch(Exception rve)
				{
					Log.error(CNAME, MsgId.MSG_ID_12, "Unable to stop subscription: " + rve);
				}
			}
		}
		// The flag is set last. From then on, invocations return an error, new subscription starts
		// and stops report an async error, and async data is ignored.
		shutdown=true;
	}
	

	/**
	 * Starts an asynchronous AMI method.
	 */
	protected void startSubscription(MethodSubscription s)
		throws MicroAgentException {

		MethodDescriptor methodDescriptor = null;
		
		methodDescriptor = findMethodDescriptor(getMicroAgentDescriptor(),
												s.getMethodName());

		if( methodDescriptor == null){
			throw new MicroAgentException("Invalid method");
		}

		// nothing to do for synchronous methods
		if( !methodDescriptor.isAsync() ) {
			return;
		}

		// A remote onUnsolicitedMsg is not an async method, but it shouldnt ever be
		// subscribed to by a remote agent. As onUnsolicitedMsg is just the cached
		// last unsolicited message from AMI and not a live microagent method we
		// can safely skip starting a subscription for this 'method'.
		if(methodDescriptor.getName().equals("_onUnsolicitedMsg"))
			return;

		if(isShutdown())
		{
			onAmiAsyncError(s, new MicroAgentException("Microagent has shutdown."));
			return;
		}
		
		// A context is taken even if the start fails. The gap in numbering is harmless because
		// contexts only need to be unique.
		int asyncSubContext = getNextContext();
		AsyncMethSub ams;

		try {
			Tuple asyncMsg = Tuple.create();
			Tuple asyncArgMsg = Tuple.create();
			Tuple invocationMsg = Tuple.create();
			Tuple invocationArgMsg = Tuple.create();

			/* build _startAsyncMethod msg */
			DataElement elements[] = s.getArguments();
			if(elements != null){
				for (int i = 0; i < elements.length; i++){
					DefaultTupleCodec.getInstance().putInTuple(invocationArgMsg, elements[i].getName(), elements[i].getValue());
				}
			}

			invocationMsg.put("NAME", s.getMethodName()); // the method to invoke asynchronously
			invocationMsg.put("CONTEXT", asyncSubContext); // the context value AMI replies to
			invocationMsg.put("ARGUMENTS", invocationArgMsg.serialize()); // args to call method with

			// mode3_0 agents get an indefinite duration
			if( mode3_0 ) {
				asyncArgMsg.put("DURATION", 0);
			} else {
				asyncArgMsg.put("DURATION", ASYNC_DURATION);
			}
			asyncArgMsg.put("REPLY_SUBJECT", amiMember.getId()); // async values are sent here

			asyncArgMsg.put("METHOD", invocationMsg.serialize());

			asyncMsg.put("NAME", "_startAsyncMethod");
			asyncMsg.put("CONTEXT", asyncSubContext); // the context value AMI replies on
			asyncMsg.put("ARGUMENTS", asyncArgMsg.serialize()); // the method name, duration and args
			asyncMsg.put("INBOX", amiSessionId); // current session id
			asyncMsg.put("APP_NAME", getMicroAgentID().getName());

			ams = new AsyncMethSub(asyncMsg, System.currentTimeMillis(), s, asyncSubContext);

			Tuple aResponse = null;

			Tuple t = Tuple.create();
			t.put("command", "start_subscription");
			t.putBlob("value", asyncMsg.serialize());
			t.putString(TupleNames.APP_NAME, getMicroAgentID().getName());

			// A timeout of -1 is passed for subscription control messages, unlike invokeMethod,
			// which passes the method's response time in milliseconds.
			aResponse = transport.invoke(amiMember, t, -1);
			String cmd = aResponse.getString("command");

			if (cmd != null && cmd.equals("start_subscription_reply")){
				DefaultTupleCodec.getInstance().getAsTupleFromTuple(aResponse, "value");
			}

		} catch(Exception te) {
			// The subscription was never made, so no async error is reported
			// for it; the caller gets the exception instead.
			throw new MicroAgentException("Unable to start subscription: " + te);
		}

		// record async data subscription so we can monitor and refresh
		asyncDataSubscriptions.put(new Integer(asyncSubContext), ams);

	}


	/**
	 * Stops an asynchronous AMI method (subscription). 
	 */
	protected void stopSubscription(MethodSubscription s)
		throws MicroAgentException {
		MethodDescriptor m = findMethodDescriptor(getMicroAgentDescriptor(), s.getMethodName());

		if (!m.isAsync()) {
			// nothing to do for synchronous methods
			return;
		}
		
		/* calling remove on an onUnsolicited message results in
		* no error, which is the desired behavior.
		*/
		if(m.getName().equals("_onUnsolicitedMsg"))
			return;

		if(isShutdown())
		{
			onAmiAsyncError(s, new MicroAgentException("Microagent has shutdown."));
			return;
		}
		
		AsyncMethSub ams;
		// 0 serves as the not-found marker, which is safe because real contexts start at 1.
		int context=0;

		synchronized (asyncDataSubscriptions) {
			for (Enumeration e=asyncDataSubscriptions.elements();
				 e.hasMoreElements();) {
				ams = (AsyncMethSub)e.nextElement();
				// This is a linear search matching on the subscription object. If more than one
				// entry matches, only the first one found is stopped.
				if( s.equals(ams.method)) {
					context = ams.context;
					break;
				}
			}

		}

		if(context==0) {
			Log.warning(CNAME, MsgId.MSG_ID_13, "stopSubscription called for  for non-existent subscription : " + s + " in " + getMicroAgentID());
			return;
		}

		Tuple asyncMsg = Tuple.create();
		Tuple asyncArgMsg = Tuple.create();

		try{
			asyncArgMsg.put("CONTEXT", context);
			asyncArgMsg.put("REPLY_SUBJECT", amiMember.getId());

			asyncMsg.put("NAME", "_stopAsyncMethod");
			asyncMsg.put("CONTEXT", context);
			asyncMsg.put("ARGUMENTS", asyncArgMsg.serialize());
			asyncMsg.put("INBOX", amiSessionId);
			asyncMsg.put("APP_NAME", getMicroAgentID().getName());

				Tuple tuple = Tuple.create();
				tuple.put("command", "stop_sub_request");
				tuple.putString(TupleNames.APP_NAME, getMicroAgentID().getName());
				tuple.putBlob("value", asyncMsg.serialize());
				try {
					Tuple aResponse = transport.invoke(amiMember, tuple, -1);

					String cmd = aResponse.getString("command");
					if (cmd != null && cmd.equals("stop_sub_request_reply")){
						DefaultTupleCodec.getInstance().getAsTupleFromTuple(aResponse, "value");
					}
				} catch(ASException ase) {
					if (ase.getStatus() == ASStatus.SYS_ERROR &&
						ase.getMessage().startsWith("peer_not_found"))
							Log.warning(CNAME, MsgId.MSG_ID_13, "stopSubscription called for  for non-existent AMI applciation : " + s + " in " + getMicroAgentID());
				}
		}
		catch (Exception te) {
			// Failed to stop the method subscription; the caller gets the
			// exception instead of an async error.
			throw new MicroAgentException("Unable to stop subscription: " + te);
		}

		// The entry is removed only after the stop request went out. When the outer catch throws,
		// the subscription stays recorded.
		asyncDataSubscriptions.remove(new Integer(context));
	}

	/**
	 * Invoke a synchronous microagent method (command).
	 */
	protected MicroAgentData invokeMethod(MethodInvocation mi) {
		if (DEBUG)
			Log.debug(CNAME, MsgId.MSG_ID_14, "AmiASMicroAgent, In invokeMethod for: " + mi);

		if(isShutdown())
		{
			if (DEBUG)
				Log.debug(CNAME, MsgId.MSG_ID_14, "AmiASMicroAgent, MicroAgent has shutdown");

			return new MicroAgentData(
					getMicroAgentID(), 
					new MicroAgentException("Microagent has shutdown.")
					);
		}
		
		// This returns the cached last unsolicited data, or an error, without contacting the AMI
		// application. Until the first message arrives it holds data-less success built in the
		// constructor.
		if(mi.getMethodName().equals("_onUnsolicitedMsg")) 
		{
			if (DEBUG)
				Log.debug(CNAME, MsgId.MSG_ID_14, "AmiASMicroAgent, _onUnsolicitedMsg returning Last UnsolicitedData");
			return lastUnsolicitedData;
		}

		// Find the descriptor for this method
		MethodDescriptor md = findMethodDescriptor(describe(), mi.getMethodName());
		int maxResponseTime = 0;

		// Find max response time for this method
		Integer mrt = (Integer)responseTimes.get(mi.getMethodName());

		// first access has mrt == null, use the method max response time
		if (mrt == null) {
			if (md != null) {
				maxResponseTime = md.getMaxResponseTime();
				responseTimes.put(mi.getMethodName(), new Integer(maxResponseTime));
			}
		} else
			maxResponseTime = mrt.intValue();


		// if no max response time found set it to a default value (10 seconds)
		if (maxResponseTime == 0) {
			maxResponseTime = 10;
			responseTimes.put(mi.getMethodName(), new Integer(maxResponseTime));
		}

		if (DEBUG)
			Log.debug(CNAME, MsgId.MSG_ID_14, "AmiASMicroAgent, MaxResponseTime: " + maxResponseTime);

		// Send the invocation with a timeout so the call can't block the agent indefinitely.
		Tuple methReplyMsg = null;
		try {
			Tuple arguments = Tuple.create();
			DataElement elements[] = mi.getArguments();
			Object val = null;

			if (elements != null) {
				for (int i = 0; i < elements.length; i++) {
					val = elements[i].getValue();
					// BigInteger values are sent as byte arrays
					if (val instanceof BigInteger){
						val = ((BigInteger)val).toByteArray();
						DefaultTupleCodec.getInstance().putInTuple(arguments, elements[i].getName(), val);
					} else
						DefaultTupleCodec.getInstance().putInTuple(arguments, elements[i].getName(), val);
				}
			}

			Tuple methInvocationMsg = Tuple.create();

			// set the CONTEXT field to zero for synchronous invocations
			methInvocationMsg.put("INBOX", amiSessionId);
			// Context 0 marks the call as synchronous, so asyncDataHandler ignores any reply that
			// carries it.
			methInvocationMsg.put("CONTEXT", 0);
			methInvocationMsg.put("NAME", mi.getMethodName());
			methInvocationMsg.put("ARGUMENTS", arguments.serialize());
			methInvocationMsg.put("APP_NAME", getMicroAgentID().getName());

			Tuple aResponse = null;

			Tuple t = Tuple.create();
			t.put("command", "invoke");
			t.putString(TupleNames.APP_NAME, getMicroAgentID().getName());
			t.putBlob("value", methInvocationMsg.serialize());

			aResponse = transport.invoke(amiMember, t, maxResponseTime * 1000);

			String cmd = aResponse.getString("command");
			// If the reply command is anything other than invoke_reply, methReplyMsg stays null
			// and the call reports a timeout.
			if (cmd != null && cmd.equals("invoke_reply")){
				methReplyMsg = DefaultTupleCodec.getInstance().getAsTupleFromTuple(aResponse, "value");
			}

			if (DEBUG)
			{
				Log.debug(CNAME, MsgId.MSG_ID_15, "Invocation: " + methInvocationMsg);
				Log.debug(CNAME, MsgId.MSG_ID_16, "Reply: " + methReplyMsg);
			}

		}
		catch (Exception te) {
			if (DEBUG)
				Log.debug(CNAME, MsgId.MSG_ID_14, "AmiASMicroAgent, invokeMethod() Got exception: " + te.getMessage());
			return new MicroAgentData(
					getMicroAgentID(), 
					new MicroAgentException("Unable to invoke method: " + te.toString())
					);
		}

		if(methReplyMsg == null){
			if (DEBUG)
				Log.debug(CNAME, MsgId.MSG_ID_14, "AmiASMicroAgent, invokeMethod() AMI Method Invocation timed out.");
			return new MicroAgentData(
					getMicroAgentID(), 
					new MicroAgentException("AMI Method Invocation timed out.")
					);
		} else
			setLastMsgTime(System.currentTimeMillis());

		Boolean error = null;
		String errorMsg = null;

		// check reply for errors and data
		try {
			// ERROR is optional in _heartbeat replies
			error = (Boolean) AmiASUtils.getVal("ERROR", Boolean.class, !mi.getMethodName().equals("_heartbeat"), methReplyMsg, "AMI method invocation reply");
			Integer context = (Integer) AmiASUtils.getVal("CONTEXT", Integer.class, true, methReplyMsg, "AMI method invocation reply");

			// Error messages are optional and may not exist
			errorMsg = (String) AmiASUtils.getVal("ERROR_MSG", String.class, false, methReplyMsg, "AMI method invocation reply");

		} catch (AmiMsgFormatError amfe) {
			if (DEBUG)
				Log.debug(CNAME, MsgId.MSG_ID_14, "AmiASMicroAgent, invokeMethod() AMI Message format error, ErrorMessage:" + amfe.getMessage());
			return new MicroAgentData(
					getMicroAgentID(), 
					new MicroAgentException(amfe.toString())
					);
		}
		catch(Exception te)
		{
			if (DEBUG)
				Log.debug(CNAME, MsgId.MSG_ID_14, "AmiASMicroAgent, invokeMethod() Unable to process AMI method invocation reply:" + te.getMessage());
			return new MicroAgentData(
					getMicroAgentID(), 
					new MicroAgentException("Unable to process AMI method invocation reply: " + te.toString())
					);
		}

		if(error != null && error.booleanValue()) {
			// Pass the ERROR_MSG field on to the caller
			if (DEBUG)
				Log.debug(CNAME, MsgId.MSG_ID_14, "AmiASMicroAgent, invokeMethod() AMI application returned an error. Error msg " + errorMsg);
			return new MicroAgentData(
					getMicroAgentID(), 
					new MicroAgentException("AMI application returned error. Error msg: " + errorMsg)
					);
		}

		// Get data from reply

		try{
			return getDataFromReply(methReplyMsg, md);
		} catch(AmiMsgFormatError amfe) {
			if (DEBUG)
				Log.debug(CNAME, MsgId.MSG_ID_14, "AmiASMicroAgent, invokeMethod() AmiMsgFormatError: " + amfe.getMessage());
			return new MicroAgentData(
					getMicroAgentID(), 
					new MicroAgentException("AmiMsgFormatError: " + amfe.getMessage())
					);
		}
		catch(MicroAgentException mae){
			if (DEBUG)
				Log.debug(CNAME, MsgId.MSG_ID_14, "AmiASMicroAgent, invokeMethod() MicroAgentException: " + mae.getMessage());
			return new MicroAgentData(
					getMicroAgentID(), 
					mae
					);
		}
	}

	/** Forwards data received from an asynchronous method. */
	void onAmiAsyncData(MethodSubscription s, MicroAgentData data) {
		if (DEBUG)
			Log.debug(CNAME, MsgId.MSG_ID_17, "In onAmiAsyncData for subscription: " + s);

		// Data for _onUnsolicitedMsg is cached before it is forwarded so that invokeMethod can
		// return it.
		if(s.getMethodName().equals("_onUnsolicitedMsg")){
			lastUnsolicitedData = data;
		}
		super.onAsyncData(s, data);
	}
	
	/** Published when an error occurs in asynchronous operation. */
	void onAmiAsyncError(MethodSubscription s, MicroAgentException e) {
		if (DEBUG)
		{
			Log.debug(CNAME, MsgId.MSG_ID_18, "In onAmiAsyncError for subscription: " + s + " Microagent=" + getMicroAgentID() + " Exception: " + e);
			Log.exception(CNAME, MsgId.MSG_ID_18, e);
		}
		
		// An error replaces the cached data, so later polls of _onUnsolicitedMsg see the error
		// until new data arrives.
		if(s.getMethodName().equals("_onUnsolicitedMsg"))
			lastUnsolicitedData = new MicroAgentData(getMicroAgentID(), e);
		
		super.onAsyncErrorStatus(s, e);
	}

	/** Reports an OK status for an asynchronous subscription. */
	void onAmiAsyncOK(MethodSubscription s) {
		if (DEBUG)
			Log.debug(CNAME, MsgId.MSG_ID_19, "In onAmiAsyncOK for subscription: " + s);

		super.onAsyncStatusOK(s);
	}

	/** Return sessionless id used in AMI msgs */
	String getAmiSessionId() {
		return amiSessionId;
	}

	/** return cluster member id of this support class */
	String getMemberId() {
		return amiMember.getId();
	}

	/** Return the AMI version of the agent. Used to determine if
	 * a agent is 3.0 compliant or not.
	 */
	String getAmiVersion() {
		return amiVersion;
	}

	/** Returns the tuple unchanged. */
	Tuple sign(Tuple msg) {
		return msg;
	}

	/**
	 * validate AMI reply message and build the data.
	 *
	 * @param reply actual AMI reply sub message that is checked and packaged
	 * in AmiASMicroAgent.
	 */
	private MicroAgentData getDataFromReply(Tuple reply, MethodDescriptor methodDescriptor) throws AmiMsgFormatError,
		MicroAgentException {

		if (methodDescriptor == null)
			return new MicroAgentData(getMicroAgentID(), null);
		DataDescriptor rdesc=methodDescriptor.getReturnDescriptor();
		// If a method declares no returns, any RETURNS field in the reply is treated as a format
		// error. Only a reply without that field yields data-less success.
		if( rdesc == null) {
			// verify descriptor does not describe returns but the actual
			// reply does contain returns.
			try {
				Object cmpDesc = null;

				cmpDesc = reply.get("RETURNS");

				if (cmpDesc != null){
					throw new AmiMsgFormatError("Method "+methodDescriptor.getName()+" returned data but its descriptor does not describe any returns.");
				}
			}
		catch (Exception te) {
			throw new AmiMsgFormatError("Trying to examine method reply for method: " + methodDescriptor.getName() + ", exception: " + te);
		}

			return new MicroAgentData(getMicroAgentID(), null);
		}

		// RETURNS: only composite (and tabular) return descriptors are supported.
		if( !(rdesc instanceof CompositeDataDescriptor )) {
			throw new AmiMsgFormatError("Method "+methodDescriptor.getName()+" returns an unsupported type: "+rdesc);
		}

		CompositeDataDescriptor returnDescriptor=(CompositeDataDescriptor)rdesc;
		if(DEBUG)
		{
			Log.debug(CNAME, MsgId.MSG_ID_20, "Extracting data from reply: " + methodDescriptor.getName());
		}

		// Ignore datatype checking after two successful replies.
		boolean passedReplyCheck = false;
		// Type checks run until a method has had two successful replies; after that the stored
		// value is 2 and checkData is passed as false, so later rows are built without
		// Class.forName or isInstance checks.
		if (	(replyCheck.get(methodDescriptor.getName()) instanceof Integer) &&
			((Integer)replyCheck.get(methodDescriptor.getName())).intValue() == 2 ) {
			passedReplyCheck = true;
		}

		// Keep track of all rows in RETURNS field (one or more)
		Vector dataVector = new Vector(4, 4); // vector of hashtables

		// get number of rows
		Integer num=reply.getInt("RETURNS_CNT");

		for(int i=0; num !=null && i < num.intValue(); i++) {
			Object retI;
			try
			{
				retI = reply.getBlob("RETURNS-"+i);

				if(retI ==null) {
					throw new AmiMsgFormatError("Null field in reply from method "+
						methodDescriptor.getName());
				}
				if(!(retI instanceof byte[])) {
					throw new AmiMsgFormatError("Null field in reply from method "+
						methodDescriptor.getName());
				}

				// remember information about the returned field
				Hashtable row = new Hashtable();

				Tuple fieldsT = Tuple.create();
				fieldsT.deserialize((byte[])retI);

				for (String fName : fieldsT.getFieldNames()) {
					row.put(fName, fieldsT.get(fName));
				}

				if( (Object) returnDescriptor instanceof TabularDataDescriptor) {
					// check returned index in case agent died unexpectedly and
					// it forgot what it should contain and put some bogus data
					// in RETURNS.
					String[] indexes =
						((TabularDataDescriptor)(Object)returnDescriptor).getIndexNames();

					for(int j=0; j<indexes.length; j++) {
						if(!row.containsKey(indexes[j])) {
							throw new AmiMsgFormatError("Invalid AMI Reply. INDEX "+
								indexes[j]+" not present in reply to "+
								methodDescriptor.getName());
						}
					}
				}

				dataVector.addElement(row);
			}
			catch (Exception te) {
				throw new AmiMsgFormatError("Unable to extract argument descriptor from msg for method: " + methodDescriptor.getName() + ", exception: " + te);
			}
		}

		// convert our hashtable to one of the data types MicroAgent knows about
		Object returnData;
		try{
		// An empty reply gives null data, not an empty table or composite, for both tabular and
		// composite descriptors.
		if(dataVector.size() == 0)
		{
			returnData = null;
		} else if( (Object) returnDescriptor instanceof TabularDataDescriptor) {
			returnData = buildTabularData(
				methodDescriptor.getName(),
				!passedReplyCheck,
				dataVector,
				((TabularDataDescriptor)(Object)returnDescriptor).getColumnNames(),
				((TabularDataDescriptor)(Object)returnDescriptor).getColumnTypes(),
				((TabularDataDescriptor)(Object)returnDescriptor).getIndexNames());

		} else {
			// It's not tabular data, so only the first row can be used.
			if(dataVector.size() > 1){
				Log.error(CNAME, MsgId.MSG_ID_21,
					"Method "+methodDescriptor.getName()+" returned tabular data but INDEX was not specified. "
					+"Ignoring all but first RETURNS field");
			}
			returnData = buildCompositeData(
				methodDescriptor.getName(),
				!passedReplyCheck,
				(Hashtable)dataVector.elementAt(0),
				returnDescriptor.getElementDescriptors());

		}
		} catch(IllegalArgumentException iae) {
			throw new AmiMsgFormatError(iae.toString());
		}

		// Update status of AMI data format checking.
		if(!passedReplyCheck) {
			if( replyCheck.get(methodDescriptor.getName()) == null ){
				// this is reply format check #1; after the second successful
				// check the reply format is no longer verified.
				replyCheck.put(methodDescriptor.getName(), new Integer(1));
			}
			else {
				replyCheck.put(methodDescriptor.getName(), new Integer(2));
			}
		}
		return new MicroAgentData(getMicroAgentID(), returnData);
	}

	/** Convert the information out of a row in an AMI return into a CompositeData.
	 * @param descriptors used to verify the row contains all fields it's
	 *	supposed to and the data is of the declared type.
	 * @param row Hashtable contains String -> Objects for fieldnames and
	 *	values of the declared type.
	 */
	private CompositeData buildCompositeData(String methName, boolean checkData, Hashtable row,
			DataDescriptor[] descriptors) throws AmiMsgFormatError{
		DataElement elements[] = new DataElement[descriptors.length];

		for(int i=0; i < elements.length; i++){
			String name = descriptors[i].getName();
			String type = descriptors[i].getType();

			Object obj = row.get(name);

			if(obj ==null){
				throw new AmiMsgFormatError("Method "+methName
					+" reply doesn't contain field "+name);
			}

			// convert the byte array back to a BigInteger.
			if (type.equals( "java.math.BigInteger" )){
				obj = new BigInteger( (byte[])obj );
			}

			try {
				// When checkData is false the class is never loaded, so an unknown type name only
				// fails while checks are still on.
				if(checkData && !Class.forName(type).isInstance(obj)){
					throw new AmiMsgFormatError("Method "+methName
						+" reply field "+ name + " is of type "+obj.getClass()
						+", expected "+ type);
				}
			}
			catch(ClassNotFoundException cnfe){
				throw new AmiMsgFormatError("Method "+methName
					+" returns a type for which the Class cannot be found: "+type+", "+cnfe);
			}
			elements[i] = new DataElement(name, obj);
		}
		return new CompositeData(elements);
	}

	/**
	 * Convert the information out of a RETURN field in an AMI return into a
	 * TabularData.
	 *
	 * @param methName name of the method that was called, used for error messages.
	 * @param checkData if <strong>true</strong>, this routine verifies each
	 *	datatype of each column.
	 * @param rows holds each RETURN field as a hashtable with colname -> Object pairs.
	 */
	private TabularData buildTabularData(String methName, boolean checkData, Vector rows, String[] colNames,
		String[] colTypes, String[] indexNames) throws AmiMsgFormatError{
		Object[][] data = new Object[rows.size()][colNames.length];
		Class colClass = null; // only used if checkData==true
		for(int j=0; j<colNames.length; j++) {
			if(checkData){
				try {
					colClass = Class.forName(colTypes[j]);
				}
				catch(ClassNotFoundException cnfe){
					throw new AmiMsgFormatError("Method "+methName
						+" returns a type for which the Class cannot be found: "
						+colTypes[j]+", "+cnfe);
				}
			}
			for(int i=0; i<rows.size(); i++) {
				Object obj = ((Hashtable)rows.elementAt(i)).get(colNames[j]);

				if(obj == null){
					// may be that the agent died and it's no longer aware
					// of the correct column names
					throw new AmiMsgFormatError("Method "+methName
						+" returned invalid result. Row "+i+" is missing column "
						+colNames[j]);
				}

				// convert the byte array back to a BigInteger.
				if (colTypes[j].equals( "java.math.BigInteger" )){
					obj = new BigInteger( (byte[])obj );
				}				
				if(checkData && !colClass.isInstance(obj)) {
					throw new AmiMsgFormatError("Method "+methName
						+" returned invalid result. Row "+i+" column "
						+colNames[j]+" is "+obj+", expected "+colTypes[j]);
				}

				data[i][j]=obj;
			}
		}

		return new TabularData( colNames, indexNames, data );
	}

	private MethodDescriptor findMethodDescriptor(MicroAgentDescriptor mad,
		String name)
	{
		if(mad==null)
			return null;

		MethodDescriptor[] all = mad.getMethodDescriptors();
		for(int i=0;i<all.length;i++){
			// the descriptor array may contain null entries; skip them
			if(all[i] != null && all[i].getName().equals(name))
			{
				return all[i];
			}
		}
		return null;
	}
}
