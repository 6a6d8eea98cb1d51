/*
 * Carries console microagent calls over a space-based kit that offers a synchronous RPC service
 * and an asynchronous push service. initialize builds the thread pool, the resource factory and
 * both services, and every other method uses those fields, so it runs first. getMicroAgentIDs
 * broadcasts a discovery command and records which cluster member answered for each agent in
 * AgentDictionary. invoke, describe, subscribe and cancel look that member up to send
 * point-to-point requests, and fail when no member id is known for the agent. describe caches
 * per-method maximum response times, which invoke then uses as per-call timeouts. Subscriptions
 * trade a token for an ASClientSub that routes pushed tuples to the caller's handler.
 */
package COM.TIBCO.hawk.console.hawkeye.tibas;

import COM.TIBCO.hawk.console.hawkeye.AgentManagerTransport;
import COM.TIBCO.hawk.console.hawkeye.ConsoleInitializationException;
import COM.TIBCO.hawk.console.hawkeye.ConsoleLogger;
import COM.TIBCO.hawk.console.nest.shared.tibas.ASCommand;
import COM.TIBCO.hawk.console.nest.shared.tibas.CmdGetMicroAgentIds;
import COM.TIBCO.hawk.console.nest.shared.tibas.CmdInvokeMicroagentMethod;
import COM.TIBCO.hawk.console.security.HsFramework;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.MicroAgentServer;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.talon.SubscriptionHandler;

import com.tibco.as.space.Member;
import com.tibco.as.space.Tuple;
import com.tibco.hawk.as.kit.ASResourceFactory;
import com.tibco.hawk.as.kit.ASyncDataHandler;
import com.tibco.hawk.as.kit.ASyncService;
import com.tibco.hawk.as.kit.ServiceContext;
import com.tibco.hawk.as.kit.SyncService;
import com.tibco.hawk.as.kit.tuple.DataType;
import com.tibco.hawk.as.kit.tuple.DefaultTupleCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

class ASAgentManagerTransport implements AgentManagerTransport,
		MicroAgentServer {

	/**
	 * Guards every debug log line and, in makeRequest, the start-time capture used for
	 * elapsed-time messages.
	 */
	public static boolean DEBUG = false;

	public static final String CNAME = ASAgentManagerTransport.class.getName();

	private ASResourceFactory spaceMapFactory;

	private SyncService syncService;

	private ASyncService asyncService;

	/**
	 * Created in initialize and shut down in shutdown; invokeMembers2 runs one task per target on
	 * it.
	 */
	ExecutorService executorService;

	/**
	 * Keyed by "agentName.microAgentName.methodName", each value a method's maximum response time
	 * in seconds. describe fills it and invoke reads it. It is a concurrent map because group
	 * operations can call invoke from several pool threads at once.
	 */
	private ConcurrentHashMap<String, Integer> responseTimes = new ConcurrentHashMap<String, Integer>(
			16);

	public ASAgentManagerTransport() {
	}

	public void initialize(Map config) throws ConsoleInitializationException {
		if (DEBUG) {
			ConsoleLogger.log(ConsoleLogger.DEBUG_LEVEL,
					"Console initialized  with Props : " + config);
		}
		// A cached pool creates threads on demand and reuses idle ones, so a large group operation
		// can run many requests in parallel. Every thread gets the same name.
		executorService = Executors.newCachedThreadPool(new ThreadFactory() {

			public Thread newThread(Runnable r) {
				return new Thread(r, "ASAgentManagerTransport");
			}
		});
		spaceMapFactory = ASResourceFactory.getInstance(config);
		spaceMapFactory.init();
		
		 syncService = spaceMapFactory.getSyncService(ASResourceFactory.Channels.AGENT_MANAGER_RPC_CHANNEL, false, false, false);
		 asyncService = spaceMapFactory.getASyncService(ASResourceFactory.Channels.AGENT_MANAGER_ASYNC_CHANNEL, true, false, false);
		 // asyncService is registered as the invocation handler for the console async channel
		 // before either service is initialised.
		 spaceMapFactory.registerInvocationHandler(ServiceContext.CONSOLE_ASYNC_CHANNEL, asyncService);
		 
		 syncService.init();
		 asyncService.init();
		
	}

	public MicroAgentServer getMicroAgentServer() {
		return this;
	}

	/**
	 * executorService.shutdown() accepts no new tasks but lets running ones finish; the factory is
	 * destroyed right after without waiting for them.
	 */
	public void shutdown() {
		if (DEBUG) {
			ConsoleLogger.log(ConsoleLogger.DEBUG_LEVEL,
					"Invoked Console shutdown().");
		}
		executorService.shutdown();
		spaceMapFactory.destroy();

	}

	/**
	 * Asks the target agent's Self microagent to run "describe" with Name and Instance arguments.
	 * It returns null when the reply carries no data. Each method's max response time is cached
	 * the first time it is seen; later describes never overwrite it. Example: agent "hostA",
	 * microagent "Perf" and method "getCpu" with max response time 10 give the key
	 * "hostA.Perf.getCpu", and later invokes of it wait 10000 ms.
	 */
	public MicroAgentDescriptor describe(MicroAgentID id)
			throws MicroAgentException {
		if (DEBUG) {
			ConsoleLogger.log(ConsoleLogger.DEBUG_LEVEL,
					"In describe() MicroAgentID: " + id);
		}

		if (id == null) {
			throw new IllegalArgumentException("microagent id may not be null");
		}
		String microAgentName = id.getName();
		String instance = id.getInstance();

		if (microAgentName == null || microAgentName.equals("")) {
			throw new IllegalArgumentException(
					"microagent name may not be null or empty string");
		}
		if (instance == null || instance.equals("")) {
			throw new IllegalArgumentException(
					"instance may not be null or empty string");
		}

		// Goes through invoke and makeRequest, so the agent must already be known to
		// AgentDictionary from discovery.
		MicroAgentData d = invoke(new MicroAgentID(
				"COM.TIBCO.hawk.microagent.Self", "Self", "0", 0L, true, id
						.getAgent()), new MethodInvocation("describe",
				new DataElement[] { new DataElement("Name", microAgentName),
						new DataElement("Instance", instance) }));

		if (d.getData() == null) {
			return null;
		}
		if (!(d.getData() instanceof MicroAgentDescriptor)) {
			throw new MicroAgentException("invalid return type: "
					+ d.getData().getClass().getName());
		}
		
		MicroAgentDescriptor maDesc = (MicroAgentDescriptor) d.getData();
		MethodDescriptor[] mDescriptors = maDesc.getMethodDescriptors();
		for (MethodDescriptor mDesc : mDescriptors) {
			String fqMethodName = createFullyQualifiedMethodName(id.getAgent()
					.getName(), maDesc.getName(), mDesc.getName());
			if (!responseTimes.containsKey(fqMethodName)) {
				responseTimes.put(fqMethodName, mDesc.getMaxResponseTime());
			}
		}
		return maDesc;
	}

	/**
	 * Passes -1 as maxNum; only a positive maxNum limits the search below.
	 */
	public MicroAgentID[] getMicroAgentIDs(String name)
			throws MicroAgentException {
		return getMicroAgentIDs(name, -1);
	}

	public MicroAgentID[] getMicroAgentIDs(String microAgentName, int maxNum)
			throws MicroAgentException {
		return getMicroAgentIDs(null, null, null, microAgentName, maxNum);
	}

	/**
	 * Sends a "ping" command carrying the filters to every member at once and merges all the ID
	 * arrays that come back.
	 */
	public MicroAgentID[] getMicroAgentIDs(String agentName, String agentDns,
			String hawkDomain, String microAgentName, int maxNum)
			throws MicroAgentException {
		CmdGetMicroAgentIds cmdi = new CmdGetMicroAgentIds(agentName, agentDns,
				hawkDomain, microAgentName);
		ASCommand cmd = new ASCommand("ping", cmdi);

		Tuple tuple = Tuple.create();
		try {
			// A codec failure is only printed, and the tuple is sent without a "value" field.
			DefaultTupleCodec.getInstance().putInTuple(tuple, "value", cmd);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		Map<Member, Object> resultMap = new HashMap<Member, Object>();
		try {
			resultMap = syncService
					.invokeAllMembers(
							ServiceContext.CONSOLE_REQUEST_SERVER,
							tuple, spaceMapFactory.getTimeout());
		} catch (Exception e) {
			e.printStackTrace();
			throw new MicroAgentException("Exception during remote invocation "
					+ e.getMessage());
		}

		int i = 0;
		List<MicroAgentID> microAgentIDs = new LinkedList<MicroAgentID>();

		// Only MicroAgentID[] replies count. The agent of the last ID in a member's array is the
		// one mapped to that member. i counts answering members, not IDs. Example: with maxNum 2
		// and three members each returning 5 IDs, the loop stops after the second member and 10
		// IDs come back. HashMap order decides which members those are.
		for (Map.Entry<Member, Object> entry : resultMap.entrySet()) {
			Member member = entry.getKey();
			Object value = entry.getValue();
			
			if (value instanceof MicroAgentID[]) {
				Agent agent = null;
				for (MicroAgentID mid : (MicroAgentID[]) value) {
					microAgentIDs.add(mid);
					agent = mid.getAgent();
				}
				
				if (agent != null) {
					AgentDictionary.getInstance().addAgent(agent, member);
					i++;
				}
			}

			if (i >= maxNum && maxNum > 0) {
				break;
			}
		}

		return microAgentIDs.toArray(new MicroAgentID[0]);
	}

	/**
	 * An empty id array returns an empty result without any remote call; otherwise each target is
	 * invoked in parallel.
	 */
	public MicroAgentData[] groupOp(MicroAgentID[] ids, MethodInvocation mi)
			throws MicroAgentException {
		if (ids == null) {
			throw new IllegalArgumentException("Null target list");
		}
		if (mi == null) {
			throw new IllegalArgumentException("Null target list");
		}
		if (ids.length == 0) {
			return new MicroAgentData[0];
		}
		return invokeMembers2(ids, mi);
	}

	/**
	 * Calls invoke once per id on the calling thread, so results keep the order of ids. The first
	 * MicroAgentException aborts the whole batch.
	 */
	private MicroAgentData[] invokeMembers(MicroAgentID[] ids, MethodInvocation mi)
			throws MicroAgentException {
		List<MicroAgentData> l = new ArrayList<MicroAgentData>();
		for (MicroAgentID id : ids) {
			MicroAgentData mad = invoke(id, mi);
			l.add(mad);
		}
		MicroAgentData[] allData = new MicroAgentData[l.size()];
		int i = 0;
		for (MicroAgentData d : l) {
			allData[i++] = d;
		}
		return allData;
	}

	/**
	 * Builds a single command from ids[0] only and sends it to the members of all ids in one
	 * request.
	 */
	private MicroAgentData[] invokeMembers1(MicroAgentID[] ids, MethodInvocation mi)
			throws MicroAgentException {
		CmdInvokeMicroagentMethod cima = new CmdInvokeMicroagentMethod(ids[0],
				mi, HsFramework.isSecure(), false);
		ASCommand cmd = new ASCommand("invoke", cima);
		
		return makeRequest(ids, cmd, spaceMapFactory.getTimeout());
	}
	
	/**
	 * Wraps each id in a GroupOpCallable and runs them all through invokeAll, which blocks until
	 * every task is done. The user id is read once, on the calling thread, and handed to each
	 * task. Tasks are held in a HashSet, so results do not follow the order of ids. A task with
	 * neither data nor an exception, or one that threw, adds no entry, so the array can be shorter
	 * than ids.
	 */
	private MicroAgentData[] invokeMembers2(MicroAgentID[] ids,
			MethodInvocation mi) throws MicroAgentException {
		List<MicroAgentData> microAgentDataList = new ArrayList<MicroAgentData>();

		Set<GroupOpCallable> tasks = new HashSet<GroupOpCallable>();
		String user = HsFramework.getUserId();
		for (MicroAgentID id : ids) {
			GroupOpCallable groupOp = new GroupOpCallable(this, id, mi, user);
			tasks.add(groupOp);
		}

		try {
			List<Future<GroupOpTask>> taskList = executorService
					.invokeAll(tasks);
			for (Future<GroupOpTask> t : taskList) {
				try {
					GroupOpTask gt = t.get();
					if (gt.mad != null) {
						microAgentDataList.add(gt.mad);
					} else if (gt.exception != null) {
						// Failures are returned as data entries carrying the exception, so one
						// failing agent does not fail the whole group.
						microAgentDataList.add(new MicroAgentData(gt.id,
								gt.exception));
					}
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return microAgentDataList.toArray(new MicroAgentData[0]);
	}

	public MicroAgentData invoke(MicroAgentID id, MethodInvocation mi)
			throws MicroAgentException {
		return invoke(id, mi, false);
	}

	/**
	 * isGroupOp is passed through to the remote command unchanged.
	 */
	protected MicroAgentData invoke(MicroAgentID id, MethodInvocation mi,
			boolean isGroupOp) throws MicroAgentException {
		if (DEBUG) {
			ConsoleLogger.log(ConsoleLogger.DEBUG_LEVEL,
					"In invoke() MicroAgentID=" + id + " MethodInvocation="
							+ mi + " isGroupOp=" + isGroupOp);
		}
		long methodTimeout = spaceMapFactory.getTimeout();
		String fullyQualifiedMethodName = createFullyQualifiedMethodName(id
				.getAgent().getName(), id.getName(), mi.getMethodName());
		if (responseTimes.containsKey(fullyQualifiedMethodName)) {
			// The cached value is in seconds; the product is an int widened to long, so 30 becomes
			// 30000 ms. Methods never described keep the factory's default timeout.
			methodTimeout = responseTimes.get(fullyQualifiedMethodName) * 1000;// As max response time is
																		// in seconds
		}
		
		CmdInvokeMicroagentMethod cima = new CmdInvokeMicroagentMethod(id, mi,
				HsFramework.isSecure(), isGroupOp);
		ASCommand cmd = new ASCommand("invoke", cima);

		return makeRequest(id, cmd, methodTimeout);
	}

	/**
	 * Joins the three names with dots, matching the key built in describe so both sides find the
	 * same entry.
	 */
	private String createFullyQualifiedMethodName(String agentName,
			String microAgentName, String methodName) {
		StringBuilder method = new StringBuilder();
		method.append(agentName).append(".");
		method.append(microAgentName).append(".");
		method.append(methodName);

		return method.toString();
	}

	/**
	 * Sends a "subscribe" command to the agent's member and treats the reply's data as a token
	 * string. The token registers an ASClientSub with the async service, and the handle that comes
	 * back is stored so cancel can stop it.
	 */
	public Subscription subscribe(MicroAgentID id, MethodSubscription msub,
			SubscriptionHandler handler, Object handBack)
			throws MicroAgentException {
		if (DEBUG) {
			ConsoleLogger.log(ConsoleLogger.DEBUG_LEVEL,
					"In subscribe() MicroAgentID: " + id
							+ " MethodSubscription: " + msub);
		}
		if (id == null) {
			throw new IllegalArgumentException("microagent id may not be null");
		}

		String microAgentName = id.getName();
		String instance = id.getInstance();

		if (microAgentName == null || microAgentName.equals("")) {
			throw new IllegalArgumentException(
					"microagent name may not be null or empty string");
		}
		if (instance == null || instance.equals("")) {
			throw new IllegalArgumentException(
					"instance may not be null or empty string");
		}
		if (msub == null) {
			throw new IllegalArgumentException(
					"method subscription may not be null");
		}
		if (handler == null) {
			throw new IllegalArgumentException(
					"SubscriptionHandler argument may not be null");
		}

		CmdInvokeMicroagentMethod cima = new CmdInvokeMicroagentMethod(id,
				msub, HsFramework.isSecure(), false);
		ASCommand cmd = new ASCommand("subscribe", cima);

		MicroAgentData data = makeRequest(id, cmd, spaceMapFactory.getTimeout());

		// A reply whose data is not a String fails here with a ClassCastException.
		String token = (String) data.getData();

		ASClientSub clientSub = new ASClientSub(id, msub, handler, handBack);

		ASyncService.Subscription s = asyncService.subscribe(token, clientSub);
		clientSub.setSubscription(s);
		return clientSub;
	}

	/**
	 * Resolves the agent to a member through AgentDictionary and throws when no member id is
	 * known. Otherwise it encodes cmd into the "value" field, sends it to that member and decodes
	 * the reply as a serialized blob. MicroAgentData is returned. A MicroAgentException reply is
	 * thrown, but the catch below rewraps it, so callers get a new MicroAgentException carrying
	 * only the message.
	 */
	private MicroAgentData makeRequest(MicroAgentID id, ASCommand cmd,
			long timeout) throws MicroAgentException {
		long cTime = 0;
		String requestTo = AgentDictionary.getInstance().getMemberId(
				id.getAgent());

		Member member = AgentDictionary.getInstance().getMember(id.getAgent());
		MicroAgentData result = null;
		Object ret = null;

		if (DEBUG) {
			cTime = System.currentTimeMillis();
			ConsoleLogger.log(ConsoleLogger.DEBUG_LEVEL,
					"In makeRequest() MicroAgentID: " + id + " timeout="
							+ timeout + " cmd=" + cmd);
		}

		if (requestTo != null) {
			try {
				Tuple tuple = Tuple.create();
				DefaultTupleCodec.getInstance().putInTuple(tuple, "value", cmd);

				Tuple responseT = syncService.request(member, ServiceContext.CONSOLE_REQUEST_SERVER,
						tuple, timeout);
				ret = DefaultTupleCodec.getInstance().getFromTuple(responseT, "value",
						DataType.SerializedBlob);

				if (ret instanceof MicroAgentData) {
					result = (MicroAgentData) ret;
					if (DEBUG) {
						ConsoleLogger.log(ConsoleLogger.DEBUG_LEVEL,
								"makeRequest() successful, TimeTaken : "
										+ (System.currentTimeMillis() - cTime)
										+ " milliseconds For MicroAgentID: "
										+ id);
					}
					return result;
				}
				if (ret instanceof MicroAgentException) {
					if (DEBUG) {
						ConsoleLogger
								.log(
										ConsoleLogger.DEBUG_LEVEL,
										"makeRequest() returned MicroAgentException "
												+ ((MicroAgentException) ret)
														.getMessage()
												+ " TimeTaken : "
												+ (System
														.currentTimeMillis() - cTime)
												+ " milliseconds For MicroAgentID: "
												+ id);
					}
					throw (MicroAgentException) ret;
				}

			} catch (Exception e) {
				if (DEBUG) {
					ConsoleLogger.log(ConsoleLogger.DEBUG_LEVEL,
							"An error in AS makeRequest()" + e.getMessage());
					e.printStackTrace();
				}
				ConsoleLogger.log(ConsoleLogger.WARN_LEVEL,
						"Exception during remote invocation " + e.getMessage());
				throw new MicroAgentException(e.getMessage());
			}
			if (DEBUG) {
				ConsoleLogger.log(ConsoleLogger.DEBUG_LEVEL,
						"makeRequest() returned " + result + " , TimeTaken : "
								+ (System.currentTimeMillis() - cTime)
								+ " milliseconds For MicroAgentID: " + id);
			}

			// Reached only when the reply is neither MicroAgentData nor MicroAgentException;
			// result is still null then.
			return result;
		} else {
			if (DEBUG) {
				ConsoleLogger.log(ConsoleLogger.DEBUG_LEVEL,
						"Couldn't find matching agent: " + id.getAgent());
			}
			throw new MicroAgentException("Couldn't find matching agent: "
					+ id.getAgent());
		}
	}

	/**
	 * Maps each id to its member and sends one request to the whole member set. When several ids
	 * share a member, that member gets a single request and the last such id wins in memberMap, so
	 * there can be fewer results than ids. Exception replies become data entries tied to the
	 * mapped id; other reply types are dropped.
	 */
	private MicroAgentData[] makeRequest(MicroAgentID[] ids, ASCommand cmd,
			long timeout) throws MicroAgentException {

		Set<Member> memberSet = new HashSet<Member>();
		Map<Member, MicroAgentID> memberMap = new HashMap<Member, MicroAgentID>();
		for (int i = 0; i < ids.length; i++) {
			Member member = AgentDictionary.getInstance().getMember(
					ids[i].getAgent());
			memberMap.put(member, ids[i]);
			memberSet.add(member);
		}

		List<MicroAgentData> resultList = new ArrayList<MicroAgentData>();
		try {
			Tuple tuple = Tuple.create();
			DefaultTupleCodec.getInstance().putInTuple(tuple, "value", cmd);

			Map<Member, Tuple> responseT = syncService.request(memberSet,
					ServiceContext.CONSOLE_REQUEST_SERVER, tuple, timeout);
			int i = 0;
			for (Map.Entry<Member, Tuple> e : responseT.entrySet()) {
				Object ret = DefaultTupleCodec.getInstance().getFromTuple(
						e.getValue(), "value", DataType.SerializedBlob);
				if (ret instanceof MicroAgentData) {
					resultList.add((MicroAgentData) ret);
				} else if (ret instanceof MicroAgentException) {
					resultList.add(new MicroAgentData(memberMap.get(e.getKey()), ret));
					ConsoleLogger.log(ConsoleLogger.WARN_LEVEL,
							"Error executing on remote agent: "
									+ (MicroAgentException) ret);
				}
			}
		} catch (Exception e) {
			throw new MicroAgentException("Exception during remote invocation "
					+ e.getMessage());
		}

		MicroAgentData[] results = new MicroAgentData[0];
		results = resultList.toArray(results);
		return results;
	}

	/**
	 * Has an empty body; subscription pushes are handed to ASClientSub instances through
	 * asyncService.subscribe.
	 */
	public void onAsyncData(String source, Tuple data) {
	}
	

	/**
	 * Client-side subscription that turns tuples pushed on the async channel into
	 * SubscriptionHandler callbacks, passing itself as the subscription. s is set by subscribe
	 * right after registration.
	 */
	class ASClientSub implements Subscription, ASyncDataHandler {
		MicroAgentID mid;
		MethodSubscription msub;
		SubscriptionHandler h;

		Object handback;
		
		ASyncService.Subscription s;

		String token;
		
		public ASClientSub(MicroAgentID mid, MethodSubscription msub,
				SubscriptionHandler h, Object handback) {
			this.mid = mid;
			this.msub = msub;
			this.h = h;
			this.handback = handback;
		}
		
		/**
		 * Tells the agent to cancel first, then stops the local async subscription. The local stop
		 * happens even if the remote request failed, since those errors are only printed.
		 */
		public void cancel() {
			cancelSubscription();
			
			s.stop();
		}

		/**
		 * Sends "cancel_subscription" with the original MethodSubscription to the agent's member.
		 * Nothing is sent when the dictionary has no member id for the agent.
		 */
		private void cancelSubscription() {
			String requestTo = AgentDictionary.getInstance().getMemberId(
					mid.getAgent());
			
			Member member = AgentDictionary.getInstance().getMember(
					mid.getAgent());
			
			MicroAgentData result = null;

			if (requestTo != null) {
				Tuple tuple = Tuple.create();
				try {
					CmdInvokeMicroagentMethod cima = new CmdInvokeMicroagentMethod(
							mid, msub, HsFramework.isSecure(), false);
					ASCommand cmd = new ASCommand("cancel_subscription",
							cima);
					DefaultTupleCodec.getInstance().putInTuple(tuple, "value", cmd);
					syncService.request(member, ServiceContext.CONSOLE_REQUEST_SERVER,
							tuple, spaceMapFactory.getTimeout());
				} catch (MicroAgentException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public Object getHandback() {
			return handback;
		}

		public MethodSubscription getMethodSubscription() {
			return msub;
		}

		public MicroAgentID getMicroAgentID() {
			return mid;
		}

		/**
		 * Dispatches on the tuple's "command" string, with the payload in "value". An "onData"
		 * push whose payload is an exception goes to onError, and any other payload type is
		 * ignored. Heartbeats are dropped. An unknown command ends the subscription with a made-up
		 * exception, which also cancels it on the agent and locally.
		 */
		public void onAsyncData(String source, String subject, Tuple tuple) {
			Object result = DefaultTupleCodec.getInstance().getFromTuple(tuple, "value", DataType.SerializedBlob);
			
			String type = tuple.getString("command");
			
			if (type.equals("onData")) {
				if (result instanceof MicroAgentData) {
					onData((MicroAgentData)result);
				} else if (result instanceof MicroAgentException) {
					onError((MicroAgentException)result);
				}
			} else if (type.equals("hb")) {
				// heartbeats are ignored
			} else if (type.equals("onError")) {
				onError((MicroAgentException)result);
			} else if (type.equals("onErrorCleared")) {
				onErrorCleared();
			} else if (type.equals("onTermination")) {
				onTermination((MicroAgentException)result);
			} else {
				onTermination(new MicroAgentException(
						"Received illegaly formatted message, unsupported type: "
								+ type));
			}
			
		}

		public void setSubscription(ASyncService.Subscription s) {
			this.s = s;
		}

		/**
		 * Cancels before notifying, so the handler's onTermination sees a subscription that is
		 * already stopped remotely and locally.
		 */
		private void onTermination(MicroAgentException mae) {
			cancel();
			h.onTermination(this, mae);
		}

		private void onData(MicroAgentData d) {
			h.onData(this, d);
		}

		private void onError(MicroAgentException mae) {
			h.onError(this, mae);
		}

		private void onErrorCleared() {
			h.onErrorCleared(this);
		}

		@Override
		public String toString() {
			// Shows only the target and the subscription, not the handler or the handback.
			return "ASClientSub [mid=" + mid + ", msub=" + msub + "]";
		}

		
		
	}

}
