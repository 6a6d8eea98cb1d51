/*
 * Builds AgentMicroAgent and AgentRulebase from a single name string, checks that the name comes
 * back from getName and toString, and that an object built from a different name is unequal.
 */
package com.tibco.hawk.console;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Agent-microagent and agent-rulebase pairs built with only a name.
 */
public class AgentMicroAgentTest {

    @Test
    public void nameOnlyPairsKeepTheirName() {
        AgentMicroAgent a = new AgentMicroAgent("host1:Self");
        assertEquals("host1:Self", a.getName());
        assertEquals("host1:Self", a.toString());
        assertFalse(a.equals(new AgentMicroAgent("host2:Self")));
        AgentRulebase r = new AgentRulebase("host1:base");
        assertEquals("host1:base", r.toString());
        assertFalse(r.equals(new AgentRulebase("host2:base")));
    }
}
