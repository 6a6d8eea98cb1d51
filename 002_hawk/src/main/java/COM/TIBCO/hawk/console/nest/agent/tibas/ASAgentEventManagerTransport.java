/*
 * Connects the agent's event manager to the ActiveSpaces kit. initialize must run first: it builds
 * the resource factory from the transport's map, opens sync and async services on the agent
 * monitor channels, and registers this object as the request handler. handleRequest decodes each
 * incoming tuple into an ASCommand and either returns the event manager's initial message or
 * forwards an alert retransmission request. Rule base and micro agent events are published on the
 * async channel as tuples carrying a "command" tag and a codec-encoded "value". Every send method
 * depends on the factory and async service that initialize sets.
 */
package COM.TIBCO.hawk.console.nest.agent.tibas;

import COM.TIBCO.hawk.agent.AgentTransport;
import COM.TIBCO.hawk.agent.transport.tibas.ASAgentTransports;
import COM.TIBCO.hawk.console.nest.agent.AgentEventManager;
import COM.TIBCO.hawk.console.nest.agent.AgentEventManagerTransport;
import COM.TIBCO.hawk.console.nest.agent.Transport;
import COM.TIBCO.hawk.console.nest.shared.AgentInitialMsg;
import COM.TIBCO.hawk.console.nest.shared.AgentInstanceID;
import COM.TIBCO.hawk.console.nest.shared.AgentStaticInfo;
import COM.TIBCO.hawk.console.nest.shared.MicroAgentEventMsg;
import COM.TIBCO.hawk.console.nest.shared.RuleBaseEventMsg;
import COM.TIBCO.hawk.console.nest.shared.tibas.ASCommand;

import com.tibco.as.space.Metaspace;
import com.tibco.as.space.Space;
import com.tibco.as.space.Tuple;
import com.tibco.hawk.as.kit.ASResourceFactory;
import com.tibco.hawk.as.kit.ASyncService;
import com.tibco.hawk.as.kit.AbstractServer;
import com.tibco.hawk.as.kit.ServiceContext;
import com.tibco.hawk.as.kit.SyncService;
import com.tibco.hawk.as.kit.tuple.DataType;
import com.tibco.hawk.as.kit.tuple.DefaultTupleCodec;

import java.util.Map;

/**
 * AsAgentEventManagerTransport does the following
 *
 * 1.) Answers agent initial requests arriving on the agent monitor request server
 * 2.) Publishes RuleBaseEventMsg on the agent monitor async channel
 * 3.) Answers alert retransmission requests
 * 4.) Publishes MicroAgent changes on the agent monitor async channel
 */
public class ASAgentEventManagerTransport extends AbstractServer  implements AgentEventManagerTransport {

    public static String CNAME = ASAgentEventManagerTransport.class.getName();
    public static boolean DEBUG = false;

    private AgentEventManager aem;
    private AgentStaticInfo _asi;
    private Metaspace metaspace;
    private SyncService syncService;
    private ASyncService asyncService;
    private ASAgentTransports transport;
    ASResourceFactory spaceMapFactory;

    /**
     * The config must be an ASAgentTransports, or the cast throws ClassCastException. Both
     * handlers are registered before the two services' init calls.
     */
    @Override
    public void initialize(AgentTransport config, AgentEventManager agentEventManagerCallback) throws Exception {
        transport = (ASAgentTransports) config;
        aem = agentEventManagerCallback;
        Map config_map = transport.getASTransportMap();
        spaceMapFactory = ASResourceFactory.getInstance(config_map);
        spaceMapFactory.init();
        metaspace = spaceMapFactory.getMetaspace();
        syncService = spaceMapFactory.getSyncService(ASResourceFactory.Channels.AGENT_MONITOR_RPC_CHANNEL, true, true, false);
        asyncService = spaceMapFactory.getASyncService(ASResourceFactory.Channels.AGENT_MONITOR_ASYNC_CHANNEL, false, true, false);
        spaceMapFactory.registerInvocationHandler(ServiceContext.CONSOLE_AGENTMONITOR_REQUEST_SERVER, this);
        spaceMapFactory.registerInvocationHandler(ServiceContext.AGENT_MONITOR_ASYNC_CHANNEL, asyncService);
        syncService.init();
        asyncService.init();
    }

    @Override
    public void destroy() {}

    /**
     * This is a no-op. On this transport the initial message is returned from handleRequest when a
     * console asks for it.
     */
    @Override
    public void sendAgentInitialMsg(AgentInitialMsg ais, Object reason) throws Exception {}

    @Override
    public void sendRBEMsg(RuleBaseEventMsg ruleBaseEventMsg, Object reason) throws Exception {
        // The "command" tag lets a receiver on the shared async channel tell rule base events from
        // micro agent events, which use the same "value" field.
        Tuple wrapper = Tuple.create();
        wrapper.putString("command", "rulebaseevent");
        DefaultTupleCodec.getInstance().putInTuple(wrapper, "value", ruleBaseEventMsg);
        // The reason argument is ignored. The publish timeout comes from the resource factory's
        // configuration.
        asyncService.publish(ServiceContext.AGENT_MONITOR_ASYNC_CHANNEL, wrapper, spaceMapFactory.getTimeout());
    }

    @Override
    public void sendMAEventMsg(MicroAgentEventMsg microAgentEventMsg, Object reason) throws Exception {
        Tuple wrapper = Tuple.create();
        wrapper.putString("command", "microagentevent");
        DefaultTupleCodec.getInstance().putInTuple(wrapper, "value", microAgentEventMsg);
        asyncService.publish(ServiceContext.AGENT_MONITOR_ASYNC_CHANNEL, wrapper, spaceMapFactory.getTimeout());
    }

    /**
     * Heartbeats are a no-op on this transport.
     */
    @Override
    public void sendHB(AgentInstanceID aiid, Object reason) throws Exception {}

    /**
     * The request's "value" field must decode to an ASCommand, or the cast fails. The command type
     * picks the branch, and only "agentinitial" yields a reply tuple.
     */
    public Tuple handleRequest(Space space, String sourceMember, long l, Tuple request) throws Exception {
        AgentInitialMsg aim = null;
        ASCommand command = (ASCommand) DefaultTupleCodec.getInstance().getFromTuple(request, "value", DataType.SerializedBlob);
        if (command.getType().equals("agentinitial")) {
            // Both arguments are null because an AS request has no RV-style inbox or message to
            // pass on.
            aim = aem.onAgentInitialRequest(null, null);
            Tuple tuple = Tuple.create();
            tuple.putString("command", "agentinitial_response");
            DefaultTupleCodec.getInstance().putInTuple(tuple, "value", aim);
            return tuple;
        } else if (command.getType().equals("requestAlerts")) {
            Object data = command.getData();
            // A command with no data becomes an empty id array, so the event manager always gets a
            // non-null array.
            long[] ids = new long[0];
            if (data != null) {
                ids = (long[]) data;
            }
            aem.onAlertRetransRequest(ids, null);
            // An alert request gets no reply tuple. The retransmitted alerts are left to the event
            // manager.
            return null;
        }

        // Unknown command types are ignored and get a null reply.
        return null;
    }


    @Override
    public Transport getTransport() {
        return Transport.TIBAS;
    }
}
