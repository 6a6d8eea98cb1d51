/*
 * Connects the console's agent event callbacks to a space-based transport. initialize takes the
 * transport's native resource factory, opens a synchronous request channel and an asynchronous
 * subscription channel, and registers itself as a space member listener. When an agent member
 * joins, it sends an "agentinitial" request; the reply is recorded in AgentDictionary and passed
 * to the listener. When a member leaves, it becomes an expired event. Async tuples carrying rule
 * base or micro agent events are decoded and dispatched by type, and AgentDictionary links members
 * to instance ids for joins, leaves and alert requests.
 */
package COM.TIBCO.hawk.console.hawkeye.tibas;

import COM.TIBCO.hawk.console.hawkeye.AgentMonitor;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitorTransport;
import COM.TIBCO.hawk.console.nest.console.AbstractAgentEventMonitor;
import COM.TIBCO.hawk.console.nest.console.AgentEventMonitorListener;
import COM.TIBCO.hawk.console.nest.shared.AgentExpiredMsg;
import COM.TIBCO.hawk.console.nest.shared.AgentInitialMsg;
import COM.TIBCO.hawk.console.nest.shared.AgentInstanceID;
import COM.TIBCO.hawk.console.nest.shared.MicroAgentEventMsg;
import COM.TIBCO.hawk.console.nest.shared.RuleBaseEventMsg;
import COM.TIBCO.hawk.console.nest.shared.tibas.ASCommand;
import COM.TIBCO.hawk.util.log.Log;

import com.tibco.as.space.Member;
import com.tibco.as.space.Tuple;
import com.tibco.as.space.listener.SpaceMemberListener;
import com.tibco.hawk.as.kit.ASResourceFactory;
import com.tibco.hawk.as.kit.ASUtils;
import com.tibco.hawk.as.kit.ASyncDataHandler;
import com.tibco.hawk.as.kit.ASyncService;
import com.tibco.hawk.as.kit.ServiceContext;
import com.tibco.hawk.as.kit.SyncService;
import com.tibco.hawk.as.kit.tuple.DataType;
import com.tibco.hawk.as.kit.tuple.DefaultTupleCodec;

class ASAgentEventMonitor extends AbstractAgentEventMonitor implements
		SpaceMemberListener, ASyncDataHandler {

	public static String CNAME = ASAgentEventMonitor.class.getName();
	
	/**
	 * Public, mutable and on by default; it gates only the debug logging in onJoin and onLeave.
	 */
	public static boolean DEBUG = true;
	
	private ASAgentMonitorTransport transport;
	private ASResourceFactory spaceMapFactory;
	private SyncService requestorService;
	private ASyncService asyncService;
	private ASyncService.Subscription subs;
	
	public ASAgentEventMonitor() {
	}
		
	@Override
	public void initialize(AgentMonitor am, AgentMonitorTransport transport,
			String hawkDomain, AgentEventMonitorListener aml) throws Exception {

		// The cast runs first, so a transport of another type throws ClassCastException before any
		// channel is opened.
		this.transport = (ASAgentMonitorTransport) transport;
		
		init(hawkDomain, aml);
		
		// A repeat call still stores the transport and reruns init, but it returns here without
		// reopening channels.
		if (initialized) {
			return;
		}
				
		shutdown = false;

		initialize();
		
		// This runs only after initialize() succeeds, so an exception there leaves the monitor
		// uninitialized.
		setInitializedState(true);

	}
	
	@Override
	public void shutdown() {

		// Repeat calls are no-ops; only the flag changes.
		if (shutdown)
			return;

		shutdown = true;

	}
	
	@Override
	public void onAgentAlive(AgentInstanceID aiid) {
	}

	@Override
	public void onAgentExpired(AgentExpiredMsg msg) {
		handleAgentExpiredMsg(msg);
	}

	@Override
	public void handleInitial(AgentInitialMsg aim) {
		agentEventMonitorListener.onAgentInitialEvent(aim);
	}


	@Override
	public void handleAgentExpiredMsg(AgentExpiredMsg aexm) {
		agentEventMonitorListener.onAgentExpiredEvent(aexm);
	}

	@Override
	public void requestAlerts(AgentInstanceID aiid, long[] ids) {
		
		try {
			
			// An instance id with no recorded member is silently ignored.
			Member member = AgentDictionary.getInstance().getMember(aiid);
			if (member == null) {
				return;
			}
			
			ASCommand request = new ASCommand("requestAlerts", ids);
			Tuple tuple = Tuple.create();
			DefaultTupleCodec.getInstance().putInTuple(tuple, "value", request);
			
			// The reply tuple is discarded, and any failure, including a timeout, is printed and
			// swallowed.
			this.requestorService.request(member,
					ServiceContext.CONSOLE_AGENTMONITOR_REQUEST_SERVER,
					tuple, spaceMapFactory.getTimeout());
			
			System.out.println("RequestAlerts response received...");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	private void initialize() throws Exception {
		
		spaceMapFactory = (ASResourceFactory) transport.getNativeTransport();
				
		this.requestorService = spaceMapFactory.getSyncService(
				ASResourceFactory.Channels.AGENT_MONITOR_RPC_CHANNEL, 
				false, false, false);
		
		this.asyncService =  spaceMapFactory.getASyncService(
				ASResourceFactory.Channels.AGENT_MONITOR_ASYNC_CHANNEL, 
				true, false, false);
		
		// Async tuples from this subscription arrive in onAsyncData.
		subs = asyncService
				.subscribe(this);
		
		spaceMapFactory.registerInvocationHandler(ServiceContext.
				AGENT_MONITOR_ASYNC_CHANNEL, asyncService);
		
		asyncService.init();
		requestorService.init();

		// The member listener is registered last, so onJoin and onLeave always see the factory and
		// both services set.
		requestorService.registerSpaceMemberListener(this);
	}
	
	public void onLeave(String spaceName, final Member memberLeft) {
		
		// This monitor's own departure never produces an expired event.
		if (memberLeft.equals(this.spaceMapFactory.getMetaspace().getSelfMember())) 
			return;
		
		if (DEBUG) Log.debug (CNAME, 99, "Member left space: "
				+ memberLeft + ", space: " + requestorService.getSpaceName());
		
		AgentInstanceID aiid = AgentDictionary.getInstance()
				.getAgentInstanceID(memberLeft);

		// Members never recorded as agents, such as consoles, produce no event.
		if (aiid != null) {
			onAgentExpired(new AgentExpiredMsg(aiid, false));
		}
		
	}

	public void onUpdate(String spaceName, Member joinedMember,
			Member.DistributionRole role) {
	}

	
	public void onAsyncData(String source, String subject, Tuple tuple) {

		// The payload sits under "value" as a serialized blob; anything other than the two handled
		// message types is dropped.
		Object data = DefaultTupleCodec.getInstance().getFromTuple(tuple,
				"value", DataType.SerializedBlob);
		
		if (data instanceof RuleBaseEventMsg) {
			onRuleBaseEvent((RuleBaseEventMsg) data);
		} else if (data instanceof MicroAgentEventMsg) {
			onMicroAgentEvent((MicroAgentEventMsg) data);
		}		
	}
	
	public void onJoin(String spaceName, Member joinedMember,
			Member.DistributionRole role) {

		// This pause comes before even the self check, so it delays every join callback.
		ASUtils.sleep();
		
		if (joinedMember.equals(this.spaceMapFactory.getMetaspace().getSelfMember())) 
			return;
		
		if (DEBUG) Log.debug (CNAME, 99,
				"Member joined space: " + joinedMember + ", space: "
				+ requestorService.getSpaceName() + ", role: " + role);

		try {
		
			// A member with no context, no "component" value, or a "hawkeventconsole" component is
			// skipped, and only "agent" members are queried.
			Tuple context = joinedMember.getContext();
			
			if (context == null) {
				return;
			}
			
			String component = context.getString("component");
	
			if (component == null) {
				return ;
			}
			
			if (component.equals("hawkeventconsole")) {
				if (DEBUG) Log.debug(CNAME, 99, "Ignoring notification from: " + component);
				return;
			}
			
			if (component.equals("agent")) {
				
				ASCommand request = new ASCommand("agentinitial", null);
				
				Tuple tuple = Tuple.create();

				DefaultTupleCodec.getInstance().putInTuple(tuple, "value", request);
								
				// The request blocks until the reply or the factory timeout; if the reply decodes
				// to null, nothing is recorded.
				Tuple responseT = this.requestorService.request(joinedMember,
						ServiceContext.CONSOLE_AGENTMONITOR_REQUEST_SERVER,
						tuple, spaceMapFactory.getTimeout());

				AgentInitialMsg aim = (AgentInitialMsg) DefaultTupleCodec.getInstance().
					getFromTuple(responseT, "value", DataType.SerializedBlob);
			
				if (aim != null) {
					// The member is recorded before the listener is notified, so later leaves and
					// alert requests can resolve this agent.
					AgentDictionary.getInstance().addAgentInfo(aim,	joinedMember);
					handleInitial(aim);
					return;
				}
			}
			
			return;
			
		} catch (Exception e) {
			// On failure the agent stays unrecorded, so its later departure goes unreported.
			e.printStackTrace();
		}
	}
	
}
