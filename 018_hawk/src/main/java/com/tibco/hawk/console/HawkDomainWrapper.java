/*
 * Flattens a Hawk domain's agents into lists of agent–rulebase and agent–microagent pairs, so each
 * rulebase or microagent stays tied to the agent that owns it. The public methods walk the
 * domain's agents and append what the private per-agent helpers build, so results come out grouped
 * by agent in the domain's iteration order.
 */
package com.tibco.hawk.console;

import com.tibco.hawkconsole.core.Agent;
import com.tibco.hawkconsole.core.HawkDomain;
import com.tibco.hawkconsole.core.MicroAgent;
import com.tibco.hawkconsole.core.Rulebase;

import java.util.ArrayList;
import java.util.Iterator;

public class HawkDomainWrapper {

	public static ArrayList getAgentRulebases(HawkDomain domain) {
		ArrayList agentRulebases = new ArrayList();
		// For two agents holding 2 and 3 rulebases, the returned list has 5 entries, the first
		// agent's 2 pairs first.
		for (Iterator agentsIter = domain.getAllAgents(); agentsIter.hasNext(); ) {
			Agent agent = (Agent)agentsIter.next();
			for (Iterator iter = getAgentRulebases(agent); iter.hasNext(); ) {
				AgentRulebase ar = (AgentRulebase)iter.next();
				agentRulebases.add(ar);
			}
		}
		return agentRulebases;
	}
	
	public static ArrayList getAgentMicroAgents(HawkDomain domain) {
		ArrayList agentMicroAgents = new ArrayList();
		for (Iterator agentsIter = domain.getAllAgents(); agentsIter.hasNext(); ) {
			Agent agent = (Agent)agentsIter.next();
			for (Iterator iter = getAgentMicroAgents(agent); iter.hasNext(); ) {
				AgentMicroAgent ar = (AgentMicroAgent)iter.next();
				agentMicroAgents.add(ar);
			}
		}
		return agentMicroAgents;
	}
	
	
	private static Iterator getAgentRulebases(Agent agent) {
		ArrayList list = new ArrayList();
		// A null iterator from the agent is treated as no rulebases, so that agent adds nothing
		// instead of failing.
		for (Iterator rulesIter = agent.getRulebases(); rulesIter != null && rulesIter.hasNext(); ) {
			Rulebase rulebase = (Rulebase)rulesIter.next();
			AgentRulebase ar = new AgentRulebase(agent, rulebase);
			list.add(ar);
		}
		return list.iterator();
	}
	
	private static Iterator getAgentMicroAgents(Agent agent) {
		ArrayList list = new ArrayList();
		// Same null guard as for rulebases: an agent with no microagent iterator contributes no
		// pairs.
		for (Iterator microagentIter = agent.getMicroAgents(); microagentIter != null && microagentIter.hasNext(); ) {
			MicroAgent ma = (MicroAgent)microagentIter.next();
			AgentMicroAgent ama = new AgentMicroAgent(agent, ma);
			list.add(ama);
		}
		return list.iterator();
	}	

}
