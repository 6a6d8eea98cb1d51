/*
 * Process-wide lookup table linking console Agent objects, agent instance IDs and space Members.
 * addAgentInfo fills all three maps from one initial message, and removeAgent clears all three by
 * first finding the member's AgentInfo. Both writers are synchronized, while readers query the
 * concurrent maps without a lock. An entry added through addAgent has no AgentInfo, so
 * removeAgent(member) does not clear it.
 */
package COM.TIBCO.hawk.console.hawkeye.tibas;

import COM.TIBCO.hawk.console.nest.shared.AgentInitialMsg;
import COM.TIBCO.hawk.console.nest.shared.AgentInstanceID;
import COM.TIBCO.hawk.talon.Agent;

import com.tibco.as.space.Member;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AgentDictionary {
	
	private static AgentDictionary instance = null;
	
	/**
	 * Lazily creates the single instance; the method lock stops two first callers from each
	 * building one.
	 */
	public synchronized static AgentDictionary getInstance() {
		if (instance == null) instance = new AgentDictionary();
		return instance;
	}
	
	Map<Agent, Member> agentMap = new ConcurrentHashMap<Agent, Member>();
	Map<Member, AgentInfo> memberMap = new ConcurrentHashMap<Member, AgentInfo>();
	Map<AgentInstanceID, Member> aidMap = new ConcurrentHashMap<AgentInstanceID, Member>();
	
	public String getMemberId(Agent id) {
		Member member = agentMap.get(id);
		if (member == null) {
			return null;
		}
		// Returns null when the agent is unknown, rather than failing on member.
		return member.getId();
	}
	
	public Member getMember(Agent id) {
		return agentMap.get(id);
	}
	
	public Member getMember(AgentInstanceID aid) {
		return aidMap.get(aid);
	}
    
	/**
	 * An unknown member is a no-op; the stored AgentInfo supplies the agent and instance-ID keys
	 * for the other two maps.
	 */
	public synchronized void removeAgent(Member member) {
		AgentInfo aInfo = memberMap.get(member);
		if (aInfo != null) {
			memberMap.remove(member);
			agentMap.remove(aInfo.agent);
			aidMap.remove(aInfo.aim.getAgentInstanceID());
		}
	}
	
	public Agent getAgent(Member member) {
		AgentInfo aInfo = memberMap.get(member);
		if (aInfo != null) {
			return aInfo.agent;
		}
		return null;
	}

	public AgentInstanceID getAgentInstanceID(Member member) {
		AgentInfo aInfo = memberMap.get(member);
		if (aInfo != null) {
			return aInfo.aim.getAgentInstanceID();
		}
		return null;

	}

	/**
	 * Rewriting the same member replaces its AgentInfo, but keys from the previous AgentInfo stay
	 * in agentMap and aidMap. ConcurrentHashMap rejects null keys, so a null member throws.
	 */
	public synchronized void addAgentInfo(AgentInitialMsg aim, Member member) {
		AgentInfo aInfo = new AgentInfo(aim);
		memberMap.put(member, aInfo);
		agentMap.put(aInfo.agent, member);
		aidMap.put(aInfo.aim.getAgentInstanceID(), member);
	}
	
	public synchronized void addAgent(Agent agent, Member member) {
		agentMap.put(agent, member);
	}
	
	class AgentInfo {
		Agent agent;
		AgentInitialMsg aim;
		
		AgentInfo(AgentInitialMsg aim) {
			// The Agent is derived from the instance ID's name, DNS, Hawk domain and start time.
			this.agent = new Agent(aim.getAgentInstanceID().getName(), aim.getAgentInstanceID().getDns(), aim.getAgentInstanceID().getHawkDomain(), aim.getAgentInstanceID().getStartTime());
			this.aim = aim;
		}
	}
}
