/*
 * Stops an agent from starting when another agent with the same name, DNS and Hawk domain is
 * already on the agent-to-agent channel. init joins the channel, registers as a member listener
 * and then waits up to ten seconds. onJoin reads each other member's context tuple, rebuilds an
 * Agent from it and, for an older duplicate, records it in otherAgent and wakes init, which then
 * throws. otherAgent is shared between the listener thread and the init thread through
 * synchronized accessors.
 */
package COM.TIBCO.hawk.console.nest.agent.tibas;

import COM.TIBCO.hawk.agent.AgentTransport;
import COM.TIBCO.hawk.agent.DuplicateAgentCheckService;
import COM.TIBCO.hawk.agent.transport.tibas.ASAgentTransports;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.util.log.Log;

import com.tibco.as.space.Member;
import com.tibco.as.space.Tuple;
import com.tibco.as.space.listener.SpaceMemberListener;
import com.tibco.hawk.as.kit.ASResourceFactory;
import com.tibco.hawk.as.kit.ASUtils;
import com.tibco.hawk.as.kit.SyncService;
import com.tibco.hawk.as.kit.tuple.DefaultTupleCodec;

public class ASDuplicateAgentCheckService implements DuplicateAgentCheckService, SpaceMemberListener {

    public static String CNAME = ASDuplicateAgentCheckService.class.getName();
    public static boolean DEBUG = false;

    private SyncService agentToAgent;
    private ASAgentTransports agentTransport;
    private Agent agent;
    private Agent otherAgent;

    @Override
    public void init(Agent agent, AgentTransport agentTrnsport) throws Exception {
        this.agent = agent;
        agentTransport = (ASAgentTransports)agentTrnsport;
        agentToAgent = agentTransport.getResourceFactory().getSyncService(ASResourceFactory.Channels.AGENT_AGENT_RPC_CHANNEL, false, true, true);
        agentToAgent.init();
        agentToAgent.registerSpaceMemberListener(this);
        // notifyAll in onJoin can end the wait early. If the notify comes before the wait starts,
        // the check below still reads otherAgent, so detection is not lost; only the full ten
        // seconds elapse.
        synchronized (this) {
            this.wait(10000);
        }
        if (getOtherAgent() != null) {
            throw new IllegalStateException("Duplicate agent detected, startup failed");
        }
    }


    @Override
    public void onJoin(String spaceName, Member member, Member.DistributionRole role) {
        ASUtils.sleep();
        // The agent sees its own join and must skip it, or it would match itself as a duplicate.
        if (member.equals(agentTransport.getResourceFactory().getMetaspace().getSelfMember())) {
            return;
        }

        if (DEBUG) {
            Log.debug(CNAME, 99, "Member joined space: " + member + ", space: " + agentToAgent.getSpaceName() + ", role: " + role);
        }
        try {
            Tuple context = member.getContext();
            // Members that publish no context, such as non-agent components, are ignored.
            if (context == null) {
                return;
            }
            String component = context.getString("component");
            // A context without a "component" string throws here, and the catch below swallows it.
            if (component.equals("agent")) {
                Tuple agentTuple = DefaultTupleCodec.getInstance().getAsTupleFromTuple(context, "value");
                Agent othrAgent = deserializeAgent(agentTuple);
                if (isDuplicateAgent(othrAgent)) {
                    // Only the agent that started later gives way. For example, if this agent
                    // started at 2000 and the other at 1000, the other is recorded and init
                    // throws; the older agent keeps running.
                    if (agent.getStartTime() > othrAgent.getStartTime()) {
                        setOtherAgent(othrAgent);
                        synchronized (this) {
                            this.notifyAll();
                        }
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * All three of name, DNS and Hawk domain must be equal for a match.
     */
    private boolean isDuplicateAgent(Agent other) {
        if (agent.getName().equals(other.getName()) && agent.getDns().equals(other.getDns()) && agent.getHawkDomain().equals(other.getHawkDomain())) {
            return true;
        }
        return false;
    }

    /**
     * The first non-null agent wins. It returns false when one is already stored or the argument
     * is null.
     */
    synchronized boolean setOtherAgent(Agent agent) {
        if (otherAgent == null && agent != null) {
            otherAgent = agent;
            return true;
        }
        return false;
    }

    synchronized Agent getOtherAgent() {
        return otherAgent;
    }

    @Override
    public void onLeave(String s, Member member) {
        System.out.println("New Agent left...");
    }

    @Override
    public void onUpdate(String s, Member member, Member.DistributionRole distributionRole) {
        System.out.println("New Agent update...");
    }

    /**
     * Reads the "name", "dns", "domain" and "starttime" fields that other agents put in their
     * member context.
     */
    private Agent deserializeAgent(Tuple agentTuple) {
        String agentName = agentTuple.getString("name");
        String dns = agentTuple.getString("dns");
        String domain = agentTuple.getString("domain");
        long startTime = agentTuple.getLong("starttime");
        return new Agent(agentName, dns, domain, startTime);
    }

}
