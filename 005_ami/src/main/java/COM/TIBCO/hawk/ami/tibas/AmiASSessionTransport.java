/*
 * Bridges an AMI session to a Hawk agent over ActiveSpaces. init builds a resource factory, a sync
 * service and an async service from the config map, then registers this object as both the
 * agent-request handler and the space member listener. onJoin binds the agent whose name matches
 * the configured one, and onLeave unbinds it and clears the session's async contexts. Announce and
 * stop messages go to the agent as sync requests, while alerts and data or error replies go out on
 * the async channel. Agent requests reach handleRequest, which unwraps the inner tuple and
 * dispatches to method description, async start or stop, or a plain user method call, wrapping
 * each reply under its own command name.
 */
package COM.TIBCO.hawk.ami.tibas;

import COM.TIBCO.hawk.ami.AmiAlertType;
import COM.TIBCO.hawk.ami.AmiAsyncMethodInterface;
import COM.TIBCO.hawk.ami.AmiErrors;
import COM.TIBCO.hawk.ami.AmiException;
import COM.TIBCO.hawk.ami.AmiMethodContext;
import COM.TIBCO.hawk.ami.AmiMethodInterface;
import COM.TIBCO.hawk.ami.AmiMethodList;
import COM.TIBCO.hawk.ami.AmiParameterList;
import COM.TIBCO.hawk.ami.AmiSession;
import COM.TIBCO.hawk.ami.AmiSessionTransport;
import COM.TIBCO.hawk.ami.AmiTraceInterface;
import COM.TIBCO.hawk.util.log.Log;

import com.tibco.as.space.Member;
import com.tibco.as.space.Metaspace;
import com.tibco.as.space.Space;
import com.tibco.as.space.Tuple;
import com.tibco.as.space.listener.SpaceMemberListener;
import com.tibco.hawk.as.kit.ASResourceFactory;
import com.tibco.hawk.as.kit.ASUtils;
import com.tibco.hawk.as.kit.ASyncService;
import com.tibco.hawk.as.kit.AbstractServer;
import com.tibco.hawk.as.kit.ServiceContext;
import com.tibco.hawk.as.kit.SyncService;
import com.tibco.hawk.as.kit.tuple.DefaultTupleCodec;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Map;

/**
 * The <code>AmiASSessionTransport</code> does the ActiveSpaces
 * aspects of <code>AmiSession</code>
 */
public class AmiASSessionTransport extends AbstractServer implements AmiSessionTransport, SpaceMemberListener {

	/**
	 * Debug name
	 */
	static public String CNAME = AmiASSessionTransport.class.getName();

	/**
	 * Activate debugging messages
	 */
	static public boolean DEBUG = true;

	/**
	 * The owning session, set in init. It supplies the name, trace, method list, announced flag
	 * and the async context list that start, stop and onLeave change.
	 */
	private AmiSession session;

	/**
	 * Cached announce message
	 */
	private Tuple m_announceMsg;

	/**
	 * Message builder for this session
	 */
	private AmiTupleBuilder m_msgBuilder;

	/**
	 * Listen to incoming request/reply messages from the agent
	 */
	private SyncService syncService;

	/**
	 * Send async messages to the agent
	 */
	private ASyncService asyncService;

	/**
	 * Agent name
	 */
	private String agentName;

	/**
	 * Static, so every instance shares it; handleRequest increments it once for each request that
	 * is not "agentinitial".
	 */
	private static volatile int m_globalContext = 0;

	/**
	 * The Hawk Agent
	 */
	private Member member;

	/**
	 * This process's own metaspace member, taken in init. It supplies the default session id, and
	 * onLeave compares against it so its own departure is ignored.
	 */
	private Member self;

	/**
	 * The session id for this AMI session
	 */
	private String amiSessionId;

	/**
	 * Factory built from the config in init. It supplies the metaspace, both services and the
	 * request timeout, and stop destroys it.
	 */
	private ASResourceFactory resourceFac;

	/**
	 * Initializes the <code>AmiASSessionTransport</code>.
	 * 
	 * @exception AmiException
	 *                thrown when init issues are present
	 */
	public void init(AmiSession session, Map config) throws AmiException {
		this.session = session;
		m_announceMsg = null;
		// Create the MessageBuilder helper class with config properties
		m_msgBuilder = new AmiTupleBuilder(this.session);

		// An absent "agent_name" falls back to this host's name, so by default onJoin accepts only
		// an agent that reports that name.
		agentName = (String) config.get("agent_name");
		if (agentName == null) {
			agentName = getHostName();
		}

		// The Hawk domain, "default" when absent, is written back into the caller's map as
		// "as_metaspace_name" before the factory is created from that same map.
		String domain = (String) config.get("hawk_domain");
		if (domain == null) {
			domain = "default";
		}
		config.put("as_metaspace_name", domain);

		resourceFac = ASResourceFactory.getInstance(config);
		resourceFac.init();

		// The self member is read first because an absent "ami_sessionId" falls back to this
		// member's id.
		Metaspace metaspace = resourceFac.getMetaspace();
		self = metaspace.getSelfMember();

		amiSessionId = (String) config.get("ami_sessionId");
		if (amiSessionId == null) {
			amiSessionId = self.getId();
		}

		// The RPC channel carries requests and replies with the agent, and the async channel
		// carries one-way sends; the boolean flags go straight to the factory.
		syncService = resourceFac.getSyncService(ASResourceFactory.Channels.AMI_AGENT_RPC_CHANNEL, true, false, false);
		asyncService = resourceFac.getASyncService(ASResourceFactory.Channels.AMI_AGENT_ASYNC_CHANNEL, false, false,
				false);

		// Registers this object, keyed by the session name, as the handler whose requests arrive
		// in handleRequest.
		resourceFac.registerInvocationHandler(ServiceContext.AMI_AGENTREQUEST_SERVER, session.getName(), this);

		// The member listener is added only after both services are initialized, so an onJoin that
		// calls sendAnnounce finds the sync service ready.
		syncService.init();
		asyncService.init();
		syncService.registerSpaceMemberListener(this);
	}

	/**
	 * Wraps a tuple for the agent's async channel with command "async_data", the session name as
	 * APP_NAME and the serialized tuple as the "value" blob, then sends it to the bound agent
	 * member using the factory timeout. Alerts and data or error replies all go through here.
	 */
	private void send(Tuple tuple) throws Exception {
		Tuple wrapper = Tuple.create();
		wrapper.putString("command", "async_data");
		wrapper.put("APP_NAME", session.getName());
		wrapper.putBlob("value", tuple.serialize());
		asyncService.send(member, ServiceContext.AMI_AGENT_ASYNC_CHANNEL, "all", wrapper,
				resourceFac.getTimeout());

	}

	/**
	 * Sends the command, with the serialized message as "value", to the agent's AMI client server
	 * and waits up to the factory timeout. announce and stop ignore the returned tuple.
	 */
	private Tuple makeSyncRequestToAgent(String command, Tuple msg) throws Exception {
		Tuple tuple = Tuple.create();
		tuple.putString("command", command);
		tuple.putBlob("value", msg.serialize());
		return syncService.request(member, ServiceContext.AGENT_AMICLIENT_SERVER, tuple, resourceFac.getTimeout());
	}

	/**
	 * Returns host name. If not available, it will set it to "localhost".
	 * 
	 * @return the host name
	 */

	private String getHostName() {
		String hostName = null;
		String hostIpAddress = null;
		InetAddress hostInetInfo = null;

		try {
			hostInetInfo = InetAddress.getLocalHost();
			hostName = hostInetInfo.getHostName();
			hostIpAddress = hostInetInfo.getHostAddress();

		} catch (Throwable e) {
			// Any Throwable from the local host lookup lands here, so the fallback name is
			// "localhost"; only the host name is returned.
			hostName = "localhost";
			hostIpAddress = "127.0.0.1";
		}

		return hostName;
	}

	/**
	 * Sends an unsolicited alert message.
	 * 
	 * @param type
	 *            the alert type
	 * @param text
	 *            the alert text message
	 * @param id
	 *            the alert code
	 * 
	 * @exception AmiException
	 *                thrown when method call fails
	 */
	public void sendUnsolicitedMsg(AmiAlertType type, String text, Integer id) throws AmiException {
		// The alert carries the type as text, the message, the code and the session id, and goes
		// out on the async channel. Any failure, including building the tuple, becomes an
		// AmiException with AMI_RV_ERR.
		try {
			Tuple alertMsg = m_msgBuilder.newAlertMsg(type.toString(), // Alert
					// type
					text, // Alert text
					id, // Alert code
					amiSessionId);

			send(alertMsg);

		} catch (Exception re) {
			throw new AmiException(AmiErrors.AMI_RV_ERR,
					"Unable to send alert due to TIBCO Active Spaces error: " + re.getMessage());
		}
	}

	/**
	 * Stops the transport.
	 * 
	 */
	public void stop() throws AmiException {

		try {
			// A stop message is sent only while an agent is bound; without one, stop goes straight
			// to tearing down the factory.
			if (member != null) {
				Tuple stopMsg = m_msgBuilder.newStopMsg(amiSessionId, true);
				makeSyncRequestToAgent("stopmsg", stopMsg);
			}
		} catch (Exception re) {
			// A failed stop request throws before destroy() runs, so the factory stays up and the
			// session stays marked as announced.
			throw new AmiException(AmiErrors.AMI_RV_ERR,
					"Unable to send stop message due to TIBCO Rendezvous error: " + re.getMessage());
		}

		resourceFac.destroy();
		// Clearing the cached announce tuple and the announced flag lets a later announce build
		// and send a fresh tuple.
		m_announceMsg = null;
		session.setAnnounced(false);

	}

	/**
	 * Reply to a method invocation.
	 * 
	 * @param context
	 *            the method context
	 * @param data
	 *            the parameters or data to return
	 * 
	 * @exception AmiException
	 *                thrown when method call fails
	 */
	final public void sendData(AmiMethodContext context, AmiParameterList data) throws AmiException {
		AmiTraceInterface trace = session.getTrace();
		AmiTupleBuilder msgBuilder = getMsgBuilder();
		Tuple replyMsg = null;

		try {
			// The reply is built from the caller's context and data and pushed on the async
			// channel, unlike invoke, which returns its reply to the request. A failure message
			// names the context's reply subject.
			replyMsg = msgBuilder.newMethodInvokeReplyMsg(context, data);
			send(replyMsg);

		} catch (Exception re) {
			String errText = "Sending msg on subject[" + context.getReplySubject() + "] failed because: "
					+ re.getMessage();
			throw new AmiException(AmiErrors.AMI_RV_ERR, errText);
		}

	}

	/**
	 * Sends an error reply to the async method indicated by the given method
	 * context.
	 * 
	 * @param context
	 *            the method context (invocation information)
	 * @param error
	 *            the error text
	 * 
	 * @exception AmiException
	 *                thrown when method call fails
	 */
	final public void sendError(AmiMethodContext context, String error) throws AmiException {
		AmiTraceInterface trace = session.getTrace();
		AmiTupleBuilder msgBuilder = getMsgBuilder();
		Tuple replyMsg = null;
		// The error reply uses only the context's integer id and the error text.
		Integer ctx = context.getContext();

		try {
			replyMsg = msgBuilder.newMethodErrorReplyMsg(ctx, error);
			send(replyMsg);

		} catch (Exception re) {
			String errText = "Sending msg on subject[" + context.getReplySubject() + "] failed because: "
					+ re.getMessage();
			throw new AmiException(AmiErrors.AMI_RV_ERR, errText);
		}

	}

	/**
	 * Re-announcing is not done by this transport.
	 */
	public void re_announce() throws Exception {
	}

	/**
	 * Announce the session
	 * 
	 * @exception AmiException
	 *                thrown when method call fails
	 */
	public void announce() throws AmiException {
		try {
			// If already announced, return
			if (session.getAnnounced()) {
				return;
			}

			// Only send when the agent is connected
			if (member != null) {
				sendAnnounce();
			}

			session.setAnnounced(true);

		} catch (Exception re) {

			// The failure is traced with a stack trace at debug level, or with only the message at
			// AMI level, then rethrown; the announced flag stays unset.
			AmiTraceInterface trace;
			trace = session.getTrace();
			if (trace.isLevelOn(AmiTraceInterface.AMI_AMI | AmiTraceInterface.AMI_DEBUG)) {
				trace.log(AmiTraceInterface.AMI_DEBUG, Thread.currentThread().getName()
						+ ": SESSION ANNOUNCE FAILED APP_NAME={" + session.getName() + "} EXCEPTION=", re);
			} else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
				trace.log(AmiTraceInterface.AMI_AMI, Thread.currentThread().getName()
						+ ": SESSION ANNOUNCE FAILED APP_NAME={" + session.getName() + "} EXCEPTION={"
						+ re.getMessage() + "}");
			}

			String errText = "Unable to send AMI announcement message. " + re.getMessage();
			throw new AmiException(AmiErrors.AMI_RV_ERR, errText);
		}
	}

	private void sendAnnounce() throws Exception {
		// getAnnounceMsg caches the tuple, so every send after the first reuses it until stop
		// clears the cache.
		m_announceMsg = getAnnounceMsg();
		makeSyncRequestToAgent("announce", m_announceMsg);

		AmiTraceInterface trace = session.getTrace();
		if (trace.isLevelOn(AmiTraceInterface.AMI_AMI | AmiTraceInterface.AMI_DEBUG)) {
			trace.log(AmiTraceInterface.AMI_DEBUG, Thread.currentThread().getName()
					+ ": ANNOUNCING SESSION AS_TUPLE=" + m_announceMsg.toString());
		} else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
			trace.log(AmiTraceInterface.AMI_AMI, Thread.currentThread().getName() + ": ANNOUNCING SESSION APP_NAME={"
					+ session.getName() + "}");
		}
	}

	public String getName() {
		return session.getName();
	}

	public AmiTraceInterface getTrace() {
		return session.getTrace();
	}

	protected AmiTupleBuilder getMsgBuilder() {
		return m_msgBuilder;
	}

	/**
	 * This transport keeps no queue object.
	 */
	public Object getQueue() {
		return null;
	}

	/**
	 * Generic object sends are ignored; tuples leave through the private send(Tuple).
	 */
	public void send(Object obj) throws Exception {
	}

	public void checkMethodSpec(AmiMethodInterface inMethod) throws AmiException {
		m_msgBuilder.checkMethodSpec(inMethod);
	}

	/**
	 * Message invoked when receiving a method invocation.
	 * 
	 * @param invoker
	 *            the method context to invoke.
	 * @return Tuple reply message to send to user who invoked the method call
	 */
	public Tuple invoke(AmiMethodContext invoker) {

		// Runs a user method synchronously and returns the reply tuple instead of sending it.
		// invokeUserMethod calls it here, and handleRequest wraps the result as "invoke_reply".
		AmiTraceInterface trace = session.getTrace();
		AmiMethodInterface method = null;
		AmiParameterList argList = null;
		AmiParameterList retList = null;
		Tuple retMsg = null;
		Integer context = null;
		String replySubject = null;

		if (trace.isLevelOn(AmiTraceInterface.AMI_AMI | AmiTraceInterface.AMI_DEBUG)) {
			trace.log(AmiTraceInterface.AMI_DEBUG, "AmiASSessionTransport, invoke() " + session.getName() + ": STARTED  ");
		}

		method = invoker.getMethod();
		argList = invoker.getArguments();
		context = invoker.getContext();
		replySubject = invoker.getReplySubject();

		if (trace.isLevelOn(AmiTraceInterface.AMI_AMI | AmiTraceInterface.AMI_DEBUG)) {
			trace.log(AmiTraceInterface.AMI_DEBUG, session.getName() + ": INVOKING " + " METHOD={" + method.getName()
					+ "} CONTEXT={" + context + "} PARAMETERS=" + invoker._getMethodMsg().toString());
		} else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
			trace.log(AmiTraceInterface.AMI_AMI, session.getName() + ": INVOKING " + " METHOD={" + method.getName()
					+ "} CONTEXT={" + context + "}");
		}

		// Any exception from onInvoke or from building the reply becomes an error reply carrying
		// the exception message, so a failing user method does not make invoke throw.
		try {
			// Invoke the method
			retList = method.onInvoke(argList);

			// Create the reply message
			retMsg = m_msgBuilder.newMethodInvokeReplyMsg(invoker, retList);

		} catch (Exception caughtException) {
			if (trace.isLevelOn(AmiTraceInterface.AMI_AMI | AmiTraceInterface.AMI_DEBUG)) {
				trace.log(AmiTraceInterface.AMI_DEBUG, session.getName() + ": FAILED   " + " METHOD={"
						+ method.getName() + "} CONTEXT={" + context + "} STACK TRACE=", caughtException);
			} else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
				trace.log(AmiTraceInterface.AMI_AMI, session.getName() + ": FAILED   " + " METHOD={"
						+ method.getName() + "} CONTEXT={" + context + "} EXCEPTION={"
						+ caughtException.getMessage() + "}");
			}

			// Create error reply
			retMsg = _userMethodErrorReply(invoker, method, context, caughtException);
		}

		if (trace.isLevelOn(AmiTraceInterface.AMI_AMI | AmiTraceInterface.AMI_DEBUG)) {
			trace.log(AmiTraceInterface.AMI_DEBUG, session.getName() + ": INVOKE SUCCESSFUL " + " METHOD={"
					+ method.getName() + "} RETURNED MSG=" + retMsg.toString());
		} else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
			trace.log(AmiTraceInterface.AMI_AMI, session.getName() + ": INVOKE SUCCESSFUL " + " METHOD={"
					+ method.getName() + "} CONTEXT={" + context + "}");
		}

		return retMsg;
	}

	/**
	 * Builds an error reply from the context id and the exception message. If the builder itself
	 * throws, the failure is traced and null is returned instead of an exception.
	 */
	private Tuple _userMethodErrorReply(AmiMethodContext invoker, AmiMethodInterface method, Integer context,
			Exception ex) {
		AmiTraceInterface trace = session.getTrace();
		AmiTupleBuilder msgBuilder = getMsgBuilder();

		try {
			// Create error reply
			return msgBuilder.newMethodErrorReplyMsg(context, ex.getMessage());

		} catch (Exception re) {

			if (trace.isLevelOn(AmiTraceInterface.AMI_AMI | AmiTraceInterface.AMI_DEBUG)) {
				trace.log(AmiTraceInterface.AMI_DEBUG, session.getName() + ": EXCEPTION" + " METHOD={"
						+ method.getName() + "} CONTEXT={" + context
						+ "} AMI ERROR={Tuple.send() failed sending AMI error reply." + "} STACK TRACE=", re);
			} else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
				trace.log(AmiTraceInterface.AMI_AMI, session.getName() + ": EXCEPTION" + " METHOD={"
						+ method.getName() + "} CONTEXT={" + context
						+ "} AMI ERROR={send() failed sending AMI error reply.}" + " EXCEPTION={" + re.getMessage()
						+ "}");
			}

			return null;
		}
	}

	/**
	 * 
	 * Used for returning synchronous method invocations.
	 * 
	 * @param currContext
	 *            AmiMethodContext -- the method calls context
	 * @param resultParamList
	 *            AmiParameterList -- results parameters list
	 */
	public Object sendMessage(AmiMethodContext currContext, AmiParameterList resultParamList) throws Exception {

		// Builds the success reply, sends it on the async channel, and also returns the same tuple
		// to the caller.
		Tuple replyMsg = m_msgBuilder.newMethodInvokeReplyMsg(currContext, resultParamList);
		send(replyMsg);
		return replyMsg;
	}

	/**
	 * Used for sending exception information.
	 * 
	 * @param invoker
	 *            AmiMethodContext -- the method calls context
	 * @param context
	 *            Integer -- the calls associated integer id
	 * @param ex
	 *            Exception -- the exception that the method encountered
	 * @throws Exception
	 * 
	 * 
	 */
	public void sendErrorMsg(AmiMethodContext invoker, Integer context, Exception ex) throws Exception {
		// The error reply is built from the context id and the exception message alone.
		Tuple errMsg = m_msgBuilder.newMethodErrorReplyMsg(context, ex.getMessage());
		send(errMsg);
	}

	public Tuple handleRequest(Space space, String replyTo, long id, Tuple requestTuple) throws Exception {
		
		// Dispatch incoming request tuple to appropriate handler
		AmiTraceInterface trace = session.getTrace();

		// The outer tuple carries a "command" string; for commands other than "agentinitial", the
		// real request is serialized in its "value" field.
		String command = requestTuple.getString("command");
		// "agentinitial" requests get a null reply and are not counted in m_globalContext.
		if (command.equals("agentinitial")) {
			//ignore
			if(DEBUG){
				Log.debug(CNAME, 99, "Agentinitial request ignored from member: "+replyTo);
			}
			return null;
		}
		
		// The inner tuple decoded from "value" holds the CONTEXT and NAME that select what happens
		// next.
		Tuple request = DefaultTupleCodec.getInstance().getAsTupleFromTuple(requestTuple, "value");
		Object msgField = null;
		Integer context = null;
		if (trace.isLevelOn(AmiTraceInterface.AMI_AMI | AmiTraceInterface.AMI_DEBUG)) {
			trace.log(AmiTraceInterface.AMI_DEBUG, Thread.currentThread().getName() + ": "
					+ "AmiASSessionTransport, METHOD INVOCATION AS_TUPLE=" + request);
		}
		m_globalContext++;

		// getInt yields an Integer or null, and the instanceof test leaves context null when
		// CONTEXT is absent.
		msgField = request.getInt("CONTEXT");
		if (msgField instanceof Integer) {
			context = (Integer) msgField;
		}

		msgField = request.getString("NAME");
		if ((msgField != null) && (msgField instanceof String)) {

			String mName = (String) msgField;

			// Each built-in name gets its own reply command around the serialized inner reply. For
			// example, NAME "_describeMethods" returns a wrapper with command
			// "describe_methods_reply".
			if (mName.equals("_describeMethods")) {
				Tuple reply = _sendMethodDescMsg();
				Tuple wrapper = Tuple.create();
				wrapper.putString("command", "describe_methods_reply");
				wrapper.putBlob("value", reply.serialize());
				return wrapper;
			}
			// These names match no branch that returns, so control reaches the end and the request
			// gets a null reply.
			if (mName.equals("_startRepeatingMethod")
					|| mName.equals("_stopRepeatingMethod")) {
				// Nothing to do, _startAsyncMethod and _stopAsyncMethod
				// cover these
			} else if (mName.equals("_startAsyncMethod")) {
				Tuple reply = _startAsyncMethod(request, context);
				Tuple wrapper = Tuple.create();
				wrapper.putString("command", "start_async_reply");
				wrapper.putBlob("value", reply.serialize());
				return wrapper;
			} else if (mName.equals("_stopAsyncMethod")) {
				Tuple reply = _stopAsyncMethod(request, context);
				Tuple wrapper = Tuple.create();
				wrapper.putString("command", "stop_async_reply");
				wrapper.putBlob("value", reply.serialize());
				return wrapper;
			} else {
				// Any other NAME is a user method. An unknown method or unparsable arguments throw
				// out of handleRequest, while failures inside the method come back as an error
				// reply.
				Tuple reply = invokeUserMethod(mName, request, context);
				Tuple wrapper = Tuple.create();
				wrapper.putString("command", "invoke_reply");
				wrapper.putBlob("value", reply.serialize());
				return wrapper;
			}

		} else {
			// A request without a string NAME is logged as illegal and gets a null reply.
			trace.logError("Received an illegal method invocation! Message ignored: " + request);
		}
		
		return null;
	}

	/**
	 * Builds the AMI Method description
	 */

	private Tuple _sendMethodDescMsg() throws Exception {
		// Builds the description tuple from the session's method list; handleRequest wraps it as
		// "describe_methods_reply".
		AmiTraceInterface trace = session.getTrace();
		AmiMethodList methodList = session.getMethodList();
		Tuple reply = null;

		// Create the method description reply message
		reply = m_msgBuilder.newMethodDescMsg(methodList);

		if (trace.isLevelOn(AmiTraceInterface.AMI_AMI | AmiTraceInterface.AMI_DEBUG)) {
			trace.log(AmiTraceInterface.AMI_DEBUG, Thread.currentThread().getName() + ": METHOD DESCRIPTION AS_TUPLE="
					+ reply.toString());
		} else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
			trace.log(AmiTraceInterface.AMI_AMI, Thread.currentThread().getName() + ": METHOD DESCRIPTION APP_NAME={"
					+ session.getName() + "}");
		}
		return reply;
	}

	/**
	 * Start asynchronous method.
	 * 
	 * @param msg
	 *            AmiStartMethod message.
	 */
	private Tuple _startAsyncMethod(Tuple msg, Integer inContext) throws AmiException, Exception {
		AmiTraceInterface trace = session.getTrace();
		AmiTupleParser m_msgParser = new AmiTupleParser(session);
		AmiMethodInterface method = null;
		AmiAsyncMethodInterface methodAsync = null;
		String methodName = null;
		Tuple methodMsg = Tuple.create();
		Tuple argsMsg = Tuple.create();
		Tuple retMsg = Tuple.create();
		AmiParameterList args = null;
		Integer duration = null;
		AmiMethodContext methodContext = null;
		// inContext is only a starting value: it is replaced below by the CONTEXT inside the
		// nested METHOD tuple, which is what identifies the async invocation.
		Integer context = inContext;
		AmiMethodContext tmpContext = null;
		AmiMethodContext currContext = null;
		Enumeration iterator = null;
		boolean isFound = false;

		// The request's ARGUMENTS blob holds DURATION, REPLY_SUBJECT (the requesting member's id)
		// and a METHOD blob. That METHOD blob in turn holds NAME, CONTEXT and its own ARGUMENTS
		// blob.
		Tuple tmpMsg = Tuple.create();
		tmpMsg.deserialize(msg.getBlob("ARGUMENTS"));
		duration = (Integer) tmpMsg.get("DURATION");
		String memberId = (String) tmpMsg.get("REPLY_SUBJECT");

		methodMsg.deserialize(tmpMsg.getBlob("METHOD"));
		methodName = (String) methodMsg.get("NAME");
		// Check that the it is a method that exists
		method = session.getMethod(methodName);

		// Only methods implementing AmiAsyncMethodInterface can be started; a missing or
		// synchronous method throws AmiException out through handleRequest.
		if ((method == null) || !(method instanceof AmiAsyncMethodInterface)) {
			throw new AmiException(AmiErrors.AMI_METHOD_FORMAT_ERR, "Requested method is not asynchronous");
		}
		methodAsync = (AmiAsyncMethodInterface) method;

		// Context of the invocation
		context = (Integer) methodMsg.get("CONTEXT");

		// Get the arguments
		argsMsg.deserialize(methodMsg.getBlob("ARGUMENTS"));

		if (trace.isLevelOn(AmiTraceInterface.AMI_AMI | AmiTraceInterface.AMI_DEBUG)) {
			trace.log(AmiTraceInterface.AMI_DEBUG, Thread.currentThread().getName() + ": START ASYNC METHOD"
					+ " METHOD={" + method.getName() + "} CONTEXT={" + context + "} PARAMETERS="
					+ argsMsg.toString());
		} else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
			trace.log(AmiTraceInterface.AMI_AMI, Thread.currentThread().getName() + ": START ASYNC METHOD"
					+ " METHOD={" + method.getName() + "} CONTEXT={" + context + "}");
		}
		// Check if the Async Context Object is there, if it is then just
		// adjust
		// the duration if not create one
		tmpContext = new AmiMethodContext(session, context, memberId);
		// An existing context equal to one built from the invocation context and reply member only
		// has its duration updated; nothing is restarted and a reply for the existing context is
		// returned.
		iterator = session.getAsyncContextList().elements();
		while (iterator.hasMoreElements()) {
			currContext = (AmiMethodContext) iterator.nextElement();
			if (currContext.equals(tmpContext)) {
				currContext.setDuration(duration);
				isFound = true;
				break;
			}
		}

		// A new context is built only when no match was found. It holds the name, method, method
		// tuple, context, duration and reply member, with the parsed arguments attached so onStop
		// can receive them later.
		if (!isFound) {
			args = m_msgParser.newParamListFromTuple(method, argsMsg);
			// Create the MethodContext
			methodContext = new AmiMethodContext(session, methodName, methodAsync, methodMsg, context, duration,
					memberId);
			methodContext._setArguments(args);
		} else {
			return m_msgBuilder.newMethodInvokeReplyMsg(currContext, null);
		}
		// If onStart throws, the traced failure turns into an error reply carrying the exception
		// message in place of the success reply.
		try {
			// Start the method
			methodAsync.onStart(methodContext, args);

			// Create the reply message
			retMsg = m_msgBuilder.newMethodInvokeReplyMsg(methodContext, null);
		} catch (Exception caughtException) {
			if (trace.isLevelOn(AmiTraceInterface.AMI_AMI | AmiTraceInterface.AMI_DEBUG)) {
				trace.log(AmiTraceInterface.AMI_DEBUG, Thread.currentThread().getName() + ": FAILED   "
						+ " METHOD={" + method.getName() + "} CONTEXT={" + context + "} STACK TRACE=",
						caughtException);
			} else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
				trace.log(AmiTraceInterface.AMI_AMI, Thread.currentThread().getName() + ": FAILED   "
						+ " METHOD={" + method.getName() + "} CONTEXT={" + context + "} EXCEPTION={"
						+ caughtException.getMessage() + "}");
			}

			// Send back an exception
			return _userMethodErrorReply("dummy", method, context, caughtException);
		} finally {
			// The finally adds the new context to the session list whether onStart succeeded or
			// threw, so a later stop with the same context and member finds it either way.
			session.getAsyncContextList().addElement(methodContext);
		}
		return retMsg;
	}

	/**
	 * Stop asynchronous method
	 * 
	 * @param msg
	 *            AmiStopMethod message.
	 */
	private Tuple _stopAsyncMethod(Tuple msg, Integer context) throws AmiException, Exception {
		AmiTraceInterface trace = session.getTrace();
		AmiMethodContext tmpContext = null;
		Enumeration iterator = null;
		AmiMethodContext currContext = null;
		AmiAsyncMethodInterface methodAsync = null;
		Tuple retMsg = null;

		// The stop request's ARGUMENTS blob names the target by CONTEXT and REPLY_SUBJECT. The
		// context passed in appears only in traces and error replies.
		Tuple tmpMsg = Tuple.create();
		tmpMsg.deserialize((byte[]) msg.get("ARGUMENTS"));
		Integer stopContext = (Integer) tmpMsg.get("CONTEXT");
		String replySubject = (String) tmpMsg.get("REPLY_SUBJECT");

		tmpContext = new AmiMethodContext(session, stopContext, replySubject);
		iterator = session.getAsyncContextList().elements();

		while (iterator.hasMoreElements()) {
			currContext = (AmiMethodContext) iterator.nextElement();
			if (currContext.equals(tmpContext)) {
				// Contexts in this list come from _startAsyncMethod, whose method passed the
				// asynchronous check, so the cast matches what was stored.
				methodAsync = (AmiAsyncMethodInterface) currContext.getMethod();

				if (trace.isLevelOn(AmiTraceInterface.AMI_AMI | AmiTraceInterface.AMI_DEBUG)) {
					trace.log(AmiTraceInterface.AMI_DEBUG, Thread.currentThread().getName() + ": STOP ASYNC METHOD"
							+ " METHOD={" + methodAsync.getName() + "} CONTEXT={" + context + "} STOP CONTEXT={"
							+ stopContext);
				} else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
					trace.log(AmiTraceInterface.AMI_AMI, Thread.currentThread().getName() + ": STOP ASYNC METHOD"
							+ " METHOD={" + methodAsync.getName() + "} CONTEXT={" + context + "} STOP CONTEXT={"
							+ stopContext);
				}

				// Removal happens before onStop, so the context leaves the list even when onStop
				// throws. Both branches return, so only the first match is handled.
				session.getAsyncContextList().removeElement(currContext);

				try {
					// Stop the method
					methodAsync.onStop(currContext, currContext.getArguments());

					// Create the reply message
					retMsg = m_msgBuilder.newMethodInvokeReplyMsg(currContext, null);
					return retMsg;

				} catch (Exception caughtException) {
					if (trace.isLevelOn(AmiTraceInterface.AMI_AMI | AmiTraceInterface.AMI_DEBUG)) {
						trace.log(AmiTraceInterface.AMI_DEBUG, Thread.currentThread().getName() + ": FAILED   "
								+ " METHOD={" + methodAsync.getName() + "} CONTEXT={" + context + "} STACK TRACE=",
								caughtException);
					} else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
						trace.log(AmiTraceInterface.AMI_AMI, Thread.currentThread().getName() + ": FAILED   "
								+ " METHOD={" + methodAsync.getName() + "} CONTEXT={" + context + "} EXCEPTION={"
								+ caughtException.getMessage() + "}");
					}

					// Send back an exception
					return _userMethodErrorReply("dumyy", methodAsync, context, caughtException);
				}
			}
		}
		// No matching context means an error reply.
		return m_msgBuilder.newMethodErrorReplyMsg(context, "Async method context not found");
	}

	/**
	 * Create user method error reply
	 */

	private Tuple _userMethodErrorReply(String replySubject, AmiMethodInterface method, Integer context, Exception ex) {
		// Builds the same error reply as the other overload but traces with the thread name; if
		// building fails, it returns null.
		AmiTraceInterface trace = session.getTrace();

		try {
			// Create error reply
			return m_msgBuilder.newMethodErrorReplyMsg(context, ex.getMessage());

		} catch (Exception re) {

			if (trace.isLevelOn(AmiTraceInterface.AMI_AMI | AmiTraceInterface.AMI_DEBUG)) {
				trace.log(AmiTraceInterface.AMI_DEBUG, Thread.currentThread().getName() + ": EXCEPTION" + " METHOD={"
						+ method.getName() + "} CONTEXT={" + context + "} AMI ERROR={send() failed sending "
						+ "AMI error reply.} STACK TRACE=", re);
			} else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
				trace.log(AmiTraceInterface.AMI_AMI, Thread.currentThread().getName() + ": EXCEPTION" + " METHOD={"
						+ method.getName() + "} CONTEXT={" + context + "} AMI ERROR={send() failed "
						+ "sending AMI error reply.}" + " EXCEPTION={" + re.getMessage() + "}");
			}

			return null;
		}
	}

	/**
	 * Invoke the User Method
	 * 
	 * @param methodName
	 *            Name of the target user method.
	 * @param msg
	 *            the method invocation message.
	 * @param context
	 *            Id context for the method call.
	 */
	private Tuple invokeUserMethod(String methodName, Tuple msg, Integer context) throws AmiException, Exception {
		AmiTraceInterface trace = session.getTrace();
		AmiMethodInterface method = null;
		Tuple argMsg = null;
		Tuple retMsg = null;
		AmiParameterList argList = null;
		AmiParameterList retList = null;
		AmiMethodContext mContext = null;
		// Synchronous calls carry no duration, so zero is stored in their context.
		Integer duration = Integer.valueOf(0);

		// Check that the it is a method that exists
		method = session.getMethod(methodName);
		if (trace.isLevelOn(AmiTraceInterface.AMI_AMI | AmiTraceInterface.AMI_DEBUG)) {
			trace.log(AmiTraceInterface.AMI_DEBUG, Thread.currentThread().getName() + ": " + "AmiASSessionTransport, "
					+ "Method=" + method);
		}

		// An unknown name throws AmiException, which leaves handleRequest as an exception rather
		// than an error reply.
		if ((method == null) || !(method instanceof AmiMethodInterface)) {
			throw new AmiException(AmiErrors.AMI_METHOD_FORMAT_ERR, "Requested method is not defined as asynchronous");
		}

		// Get the arguments
		argMsg = Tuple.create();
		// For user methods the ARGUMENTS blob holds the argument tuple directly, unlike start
		// requests, where it holds a further METHOD blob.
		argMsg.deserialize((byte[]) msg.get("ARGUMENTS"));
		AmiTupleParser m_msgParser = new AmiTupleParser(session);
		argList = m_msgParser.newParamListFromTuple(method, argMsg);
		// Create the MethodContext
		mContext = new AmiMethodContext(session, methodName, method, argMsg, context, duration, "dummy");
		mContext._setArguments(argList);
		// invoke runs the method and turns its failures into an error reply tuple.
		return invoke(mContext);
	}

	private Tuple getAnnounceMsg() throws Exception {
		// Built once from the session name, help text and session id, then reused; stop resets the
		// cache.
		if (m_announceMsg == null) {
			m_announceMsg = m_msgBuilder.newAnnounceMsg(session.getName(), // Name
					session.getHelp(), // Help
					amiSessionId, // Session id
					"5.0.0" // Version
			);
		}
		return m_announceMsg;
	}

	@Override
	public void onJoin(String spaceName, Member joined, Member.DistributionRole role) {

		// Pauses through ASUtils.sleep before examining the joining member.
		ASUtils.sleep();
		try {
			// The process's own join is ignored.
			if (joined.equals(resourceFac.getMetaspace().getSelfMember())) {
				return;
			}
			if (DEBUG) {
				Log.debug(CNAME, 99, "Member joined space: " + joined + ", space: " + syncService.getSpaceName()
						+ ", role: " + role);
			}
			// Only while no agent is bound is a joining member considered, so the first matching
			// agent stays bound until onLeave clears it.
			if (member == null) {
				Tuple context = joined.getContext();
				if (context != null) {
					String component = context.getString("component");
					if (component != null) {
						if (component.equals("agent")) {
							// The agent name comes from the "name" field of the tuple nested in
							// the context's "value" field.
							String agentName = getAgentNameFromContextTuple(context);
							if (agentName != null) {

								if (agentName.equals(this.agentName)) {
									// This is the agent that we are
									// looking for
									member = joined;
									Log.info(CNAME, 99, "Agent connected: " + agentName);
									// If announce ran while no agent was bound, it only set the
									// flag, so the announcement is sent now.
									if (session.getAnnounced()) {
										sendAnnounce();
									}
								} else {
									Log.warning(CNAME, 99, "Ignoring agent response: " + agentName + " agent configured: "
											+ this.agentName);
								}
							} else {
								// Reached when the name could not be read, so the warning shows
								// null for it.
								Log.warning(CNAME, 99, "Ignoring agent response: " + agentName + " agent configured: "
										+ this.agentName);
							}
						}
					}
				}
			}

		} catch (Exception e) {
			// Errors, including a failed announce, are printed and swallowed, so the listener
			// callback never throws.
			e.printStackTrace();
		}
	}

	@Override
	public void onLeave(String spaceName, Member left) {
		if (DEBUG) {
			Log.debug(CNAME, 99, "Member left space: " + left + ", space: " + syncService.getSpaceName());
		}
		// The process's own departure is ignored.
		if (self.equals(left)) {
			return;
		}
		Member leavingMember = left;
		// Only the bound agent's departure matters. member is cleared, so later announces only set
		// the flag, and all async contexts are dropped without calling onStop.
		if (leavingMember.equals(this.member)) {
			Log.info(CNAME, 99, "Agent disconnected: " + this.agentName);
			this.member = null;
			session.getAsyncContextList().clear();
		}
	}

	@Override
	public void onUpdate(String arg0, Member arg1, Member.DistributionRole arg2) {
		// do nothing
	}

	/**
	 * Returns null when the context is absent, belongs to something other than an agent, or its
	 * nested "value" tuple cannot be decoded.
	 */
	private String getAgentNameFromContextTuple(Tuple context) {
		try {
			if (context == null) {
				return null;
			}
			String component = context.getString("component");
			if (component == null || !component.equals("agent")) {
				return null;
			}
			Tuple agentTuple = null;
			agentTuple = DefaultTupleCodec.getInstance().getAsTupleFromTuple(context, "value");
			return agentTuple.getString("name");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
