/*
 * Serves console requests that arrive over the ActiveSpaces RPC channel. Each request tuple is
 * decoded into a command and run against the local microagent server. `init` must run first: it
 * takes the transport map, sets up the security framework when a policy is given, builds the
 * resource factory, registers this object as metaspace member listener and console request
 * handler, and starts the sync and async services. `handleRequest` routes invoke, subscribe, ping
 * and cancel commands. Subscriptions are shared per token in the sub manager and tied to the
 * members that asked for them, and `onLeave` drops a member's share when that member leaves the
 * metaspace.
 */
package COM.TIBCO.hawk.console.nest.agent.tibas;

import COM.TIBCO.hawk.agent.AgentTransport;
import COM.TIBCO.hawk.agent.transport.tibas.ASAgentTransports;
import COM.TIBCO.hawk.console.nest.agent.AgentAuthorization;
import COM.TIBCO.hawk.console.nest.agent.RemoteAccessService;
import COM.TIBCO.hawk.console.nest.shared.HawkSubjectNames;
import COM.TIBCO.hawk.console.nest.shared.tibas.ASCommand;
import COM.TIBCO.hawk.console.nest.shared.tibas.CmdGetMicroAgentIds;
import COM.TIBCO.hawk.console.nest.shared.tibas.CmdInvokeMicroagentMethod;
import COM.TIBCO.hawk.console.security.HsException;
import COM.TIBCO.hawk.console.security.HsFramework;
import COM.TIBCO.hawk.console.security.HsFrameworkException;
import COM.TIBCO.hawk.console.security.HsPackedOperation;
import COM.TIBCO.hawk.console.security.HsUnpackedOperation;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.MicroAgentServer;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import com.tibco.as.space.Member;
import com.tibco.as.space.Space;
import com.tibco.as.space.Tuple;
import com.tibco.as.space.listener.MetaspaceMemberListener;
import com.tibco.hawk.as.kit.ASResourceFactory;
import com.tibco.hawk.as.kit.ASyncService;
import com.tibco.hawk.as.kit.AbstractServer;
import com.tibco.hawk.as.kit.ServiceContext;
import com.tibco.hawk.as.kit.SyncService;
import com.tibco.hawk.as.kit.tuple.DataType;
import com.tibco.hawk.as.kit.tuple.DefaultTupleCodec;

import java.util.Map;

public class ASRemoteAccessServer extends AbstractServer implements RemoteAccessService, MetaspaceMemberListener
{
    public static String CNAME = ASRemoteAccessServer.class.getName();        
    /**
     * Mutable static flag shared by every instance; it gates all debug logging and the invoke
     * timing below.
     */
    public static boolean DEBUG = false;
    
    /**
     * Transport map taken from the ActiveSpaces transport in `init` and handed to the resource
     * factory.
     */
    private Map config;
    private MicroAgentServer microagentServer;
    private Agent agent;
    /**
     * Keeps each subscription under its token together with the members using it; used by
     * subscribe, cancel and member-drop handling.
     */
    private ASRasSubManager subManager;
    private ASResourceFactory spaceMapFactory;
    private SyncService syncService;
    private ASyncService asyncService;

    public ASRemoteAccessServer() 
    {
    }
    
    /**
     * The transport must be an `ASAgentTransports`, or the cast throws. The sub manager is
     * assigned before this object is registered as member listener, so `onLeave` never sees it
     * unset. A null policy skips both security framework calls.
     */
    public void init(AgentTransport agentTransport, MicroAgentServer microagentServer, Agent agent, String securityPolicy) throws HsException, HsFrameworkException, Exception
    {
    	ASAgentTransports transport = (ASAgentTransports)agentTransport;
        config = transport.getASTransportMap();     
        this.microagentServer = microagentServer;                
        this.agent = agent;

        if (securityPolicy != null)
        {
            HsFramework.init(securityPolicy);
            HsFramework.initialize();
        }
        spaceMapFactory = ASResourceFactory.getInstance(config);
        spaceMapFactory.init();
        
        subManager = new ASRasSubManager(this);
        spaceMapFactory.registerMemberListener(this);
        syncService = spaceMapFactory.getSyncService(
        		ASResourceFactory.Channels.AGENT_MANAGER_RPC_CHANNEL, 
        		true, true, true);
        asyncService = spaceMapFactory.getASyncService(
        		ASResourceFactory.Channels.AGENT_MANAGER_ASYNC_CHANNEL, 
        		false, true, true);
        // Registers this object as the handler for console requests, the entry point that
        // `handleRequest` serves.
        spaceMapFactory.registerInvocationHandler(
        		ServiceContext.CONSOLE_REQUEST_SERVER, this);
        
        syncService.init();
        asyncService.init();
    }

    /**
     * Pairs the subscription token with a fixed `MicroAgentID` named "self" whose agent has null
     * fields. Only the token differs from one call to the next.
     */
    private MicroAgentData buildSubReturn(String resultsSubject)
    {
        return new MicroAgentData(
            new MicroAgentID("self", "self", "0", 1, false, new Agent(null, null, null, 0)),
            resultsSubject);
    }
    
    /**
     * The request's "value" field holds a serialized `ASCommand`. The reply tuple gets "command"
     * set to the type plus "_reply" and "value" set to the result. An unknown type yields a tuple
     * with no "command" and a null value. Only invoke and subscribe pass the security check; ping
     * and cancel are never checked.
     */
    public Tuple handleRequest(Space space, String replyTo, long id, Tuple request)
            throws Exception {
    	ASCommand asCmd = (ASCommand)DefaultTupleCodec.getInstance().getFromTuple(request, "value", DataType.SerializedBlob);
    	
        if (DEBUG)
            Log.debug(CNAME, MsgId.MSG_ID_86, "ASRemoteAccessServer, Received ASCommand="+asCmd);
        Object reply = null;
        Tuple tuple = Tuple.create();
        if (asCmd.getType().equals("invoke") || asCmd.getType().equals("subscribe"))
        {
        	CmdInvokeMicroagentMethod cmd = (CmdInvokeMicroagentMethod)asCmd.getData();
            // With security on, the command must carry packed operations that have contents and
            // decrypt to an unpacked operation; otherwise a `MicroAgentException` is thrown before
            // anything runs. The decrypted operation is then checked against the target
            // microagent, method name and group flag.
            if (HsFramework.isSecure())
            {
                if (cmd.getPackedOps() == null)
                    throw new MicroAgentException("Unsecured request made of secure agent");
                HsPackedOperation packedOperation = new HsPackedOperation(cmd.getPackedOps());
                if (packedOperation.contents == null)
                    throw new MicroAgentException("Unsecured request made of secure agent");
                HsUnpackedOperation authentic = HsFramework.decrypt(packedOperation);
                if (authentic == null)
                    throw new MicroAgentException("Unsecured request made of secure agent, HsUnpackedOperation was null.");

                if (authentic != null)
                {
                    if (DEBUG)
                        Log.debug(CNAME, MsgId.MSG_ID_86, "Security Enabled, cmd="+cmd+" Authentic.Operation()="+authentic.operation());
                    AgentAuthorization.permission(microagentServer, cmd.getId(), cmd.getMi().getMethodName(), cmd.isGroupOp(), authentic);
                }
            }
        	
            if (asCmd.getType().equals("invoke"))
            {
                reply = invokeRequested(replyTo, asCmd);
                tuple.putString("command", "invoke_reply");
            }
            else if (asCmd.getType().equals("subscribe"))
            {
                reply = subscribeRequested(replyTo, asCmd);                
                tuple.putString("command", "subscribe_reply");
            }
        }
        else if (asCmd.getType().equals("ping"))
        {        	
        	reply = getMicroAgentIDs(asCmd.getData());
        	tuple.putString("command", "ping_reply");
        }
        else if (asCmd.getType().equals("cancel_subscription"))
        {
        	// Cancellation produces no result, so its reply "value" is null.
        	cancelSubscription(replyTo, asCmd);
        	tuple.putString("command", "cancel_subscription_reply");
        }        

        DefaultTupleCodec.getInstance().putInTuple(tuple, "value", reply);
        return tuple;
    }
    
    /**
     * The caller's `replyTo` serves as the member, so only that member's interest in the
     * subscription is cancelled. A null microagent id or a null subscription fails before the sub
     * manager is touched.
     */
    private void cancelSubscription(String member, ASCommand request) throws MicroAgentException
    {
    	CmdInvokeMicroagentMethod cimm = (CmdInvokeMicroagentMethod)request.getData();    	
    	MicroAgentID mid = cimm.getId();
        if (mid == null)
        	throw new MicroAgentException("Received null microagent");

        MethodSubscription msub = (MethodSubscription)cimm.getMi();
        if (msub == null)
        	throw new MicroAgentException("Received null method subscription");
        
        if (DEBUG)
            Log.debug(CNAME, MsgId.MSG_ID_86, "ASRemoteAccessServer, cancelSubscription() MicroAgentId: " + mid + " Subscription: " + msub);
        
        subManager.onCancelSubscription(member, mid, msub);
    }

    /**
     * The start time is read only when debugging; otherwise `cTime` stays 0 and no timing is
     * logged.
     */
    private Object invokeRequested(String replyTo, ASCommand cmd) throws MicroAgentException
    {
    	CmdInvokeMicroagentMethod cmdi = (CmdInvokeMicroagentMethod)cmd.getData();
		
		long cTime = 0;
        if (DEBUG)
        {
            cTime = System.currentTimeMillis();
            Log.debug(CNAME, MsgId.MSG_ID_14, "ASRemoteAccessServer, invokeRequested() MicroAgentId: " + cmdi.getId() + " Method: " + cmdi.getMi());
        }
        
        Object reply = microagentServer.invoke(cmdi.getId(), cmdi.getMi());               
                
        if (DEBUG) 
        {
        	Log.debug(CNAME, MsgId.MSG_ID_14, "ASRemoteAccessServer, invokeRequested() TimeTaken : "+(System.currentTimeMillis()-cTime)+" milliseconds for Method: " + cmdi.getMi());
        }
        
        return reply;
    }
    
    /**
     * The token is built from the microagent id, the subscription and the domain subject prefix.
     * Identical requests from different members therefore map to one token and share one
     * underlying subscription, and only the first request creates it. Any failure while
     * subscribing is logged and rethrown as a `MicroAgentException` carrying just the message. The
     * member is added even when the token already existed.
     */
    private MicroAgentData subscribeRequested(String member, ASCommand request) throws MicroAgentException
    {
    	CmdInvokeMicroagentMethod cimm = (CmdInvokeMicroagentMethod)request.getData();    	
    	MicroAgentID mid = cimm.getId();
        if (mid == null)
        	throw new MicroAgentException("Received null microagent");
        
        MethodSubscription msub = (MethodSubscription)cimm.getMi();
        if (msub == null)
        	throw new MicroAgentException("Received null method subscription");
        
        if (DEBUG)
            Log.debug(CNAME, MsgId.MSG_ID_86, "ASRemoteAccessServer, subscribeRequested() MicroAgentId: " + mid + " Subscription: " + msub);
        
        // this is the request that'll be issued to fulfil the subscription
        String token = subManager.generateId(mid,msub,
            HawkSubjectNames.getSubPrefix(agent.getHawkDomain(),agent));
                
        // Register the subscription if not already registered.
        if (!subManager.exists(token))
        {
            try
            {                
	            // Have the agent setup a subscription to the thing of interest
                ASRasSubHandler h = new ASRasSubHandler(null, 
                		token, 
                		subManager, 
                		asyncService, 
                		spaceMapFactory);
	            Subscription s = microagentServer.subscribe(mid,msub,h,null);
	            // Register the subscription so it can be canceled
	            subManager.register(token,s,h,mid,msub);
            }
            catch (Exception e) 
            {
                Log.warning(CNAME, MsgId.MSG_ID_99, "Error registering subscription: " + e.toString());
                throw new MicroAgentException(e.getMessage());
			}
        } 
        // Keep track of this member so they can be dropped if necessary.
        subManager.addMember(
            token,
            member);

        // Return the request used to communicate with this subscription.
        return buildSubReturn(token);
    }
    
    /**
     * Anything other than a `CmdGetMicroAgentIds` yields an empty array, as does a non-matching
     * agent, no matching microagents or any exception.
     */
    private MicroAgentID[] getMicroAgentIDs(Object request)
    {
        if (request instanceof CmdGetMicroAgentIds)
        {
            try
            {
                // Get the target microagent class name.
                CmdGetMicroAgentIds cmd = (CmdGetMicroAgentIds)request;
                String microAgentName = cmd.getName();
            
                // See if this agent should respond
                String agentName = cmd.getAgentName();
                String agentDns = cmd.getAgentDns();
                String hawkDomain = cmd.getHawkDomain();
                
                // Each of agent name, DNS name and domain acts as a filter. A null or empty
                // request value matches anything; otherwise it must equal the agent's value after
                // `lwcName`. For example, a request name "host_a" matches an agent named "host.a".
                if (!match(agentName, lwcName(agent.getName())) 
                        || !match(agentDns, lwcName(agent.getDns()))
                        || !match(hawkDomain, lwcName(agent.getHawkDomain())))
                {
                    return new MicroAgentID[0];
                }
                
                MicroAgentID[] mids = microagentServer.getMicroAgentIDs(microAgentName);
                if (mids.length != 0)
                    return mids;
            }
            catch (Exception e)
            {
                Log.error(CNAME, MsgId.MSG_ID_08, "processing pingRequest: " + e);
                return new MicroAgentID[0];
            }
        }
        return new MicroAgentID[0];
    }
    
    /**
     * Replaces '.', '*' and '>' with '_', so "a.b*c>" becomes "a_b_c_".
     */
    private String lwcName(String part) {
    	if (part.indexOf(".") != -1) {
            part = part.replace('.', '_');
        }
    	if (part.indexOf("*") != -1) {
            part = part.replace('*', '_');
        }
    	if (part.indexOf(">") != -1) {
            part = part.replace('>', '_');
        }
		return part;
	}

	/**
	 * Exact, case-sensitive comparison in which a null or empty `s` acts as a wildcard.
	 */
	private boolean match(String s, String value)
    {
        if (s == null) return true;
        if (s.equals("")) return true;
        if (s.equals(value)) return true;
        return false;        
    }

	@Override
	public void onJoin(Member member, Member.ManagementRole role) {
		if (DEBUG)
            Log.debug(CNAME, 99, "Member joined metaspace: " + member + ", role: " + role);
	}

	/**
	 * Drops the departing member's share of every subscription by its member id. Exceptions are
	 * printed and not passed back to the listener caller.
	 */
	@Override
	public void onLeave(Member memberLeft) {
		if (DEBUG)
            Log.debug(CNAME, 99, "Member left metaspace: " + memberLeft);
		try {
			subManager.onMemberDrop(memberLeft.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Updates need no action.
	 */
	@Override
	public void onUpdate(Member member, Member.ManagementRole role) {		
	}    
}
