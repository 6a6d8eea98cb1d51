/*
 * Round-trips a rule-base map through its XML form and checks which rulebases a host resolves to,
 * both directly and through a group it belongs to. The first test builds a map in memory, writes
 * it with toXML, reads it back through the Reader constructor and compares. The other tests read a
 * map that has no tables, and check that the agent and group tables return only the rulebases set
 * on an entry, never its group or member list.
 */
package COM.TIBCO.hawk.config.rbengine.rbmap;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;

import org.junit.Test;

import COM.TIBCO.hawk.config.rbengine.rbmap.impl.AgentMapping;
import COM.TIBCO.hawk.config.rbengine.rbmap.impl.AgentsTable;
import COM.TIBCO.hawk.config.rbengine.rbmap.impl.GroupMapping;
import COM.TIBCO.hawk.config.rbengine.rbmap.impl.GroupsTable;

public class RBMapTest {

    @Test
    public void hrmLoadsAndResolvesRulebasesOfAHost() throws Exception {
        RBMap map = new RBMap();
        // A member list mixes hosts and '+' groups: host1 gets base directly, and host2 gets it
        // through +web.
        map.setMembersForRulebase("base", new String[] {"host1", "+web"});
        map.setMembersForRulebase("webOnly", new String[] {"+web"});
        map.setMembersInGroup("+web", new String[] {"host2"});
        Attributes attributes = map.getAttributes();
        // The changed attributes are written back with setAttributes before serializing, so the
        // disabled command mapping is part of the XML and must survive the read.
        attributes.setUseCommandMapping(false, false);
        map.setAttributes(attributes);
        StringWriter hrm = new StringWriter();
        map.toXML(hrm);

        RBMap read = new RBMap(new StringReader(hrm.toString()));
        assertEquals(map, read);
        assertFalse(read.getAttributes().usingCommandMapping());
        // host1 is not a member of +web, so webOnly must not appear.
        assertEquals(Arrays.asList("base"), Arrays.asList(read.getAgentRulebases("host1", null)));
        String[] host2 = read.getAgentRulebases("host2", null);
        // Sorted first so the check does not depend on the order getAgentRulebases returns.
        Arrays.sort(host2);
        assertEquals(Arrays.asList("base", "webOnly"), Arrays.asList(host2));
        // A host in no member list yields an empty array rather than null.
        assertEquals(0, read.getAgentRulebases("host3", null).length);
    }

    @Test
    public void hrmWithoutTablesLoadsAsEmptyMap() throws Exception {
        // Only a Name element, with no agent or group tables in it.
        RBMap read = new RBMap(new StringReader("<RuleBaseMap><Name>m</Name></RuleBaseMap>"));
        assertEquals(0, read.getAgentRulebases("host1", null).length);
    }

    @Test
    public void agentsTableGivesTheAgentsRulebasesNotItsGroups() {
        // host1's second constructor argument is its group list; getRulebases must return base,
        // not +web.
        AgentMapping host = new AgentMapping("host1", new String[] {"+web"});
        host.setRulebases(new String[] {"base"});
        AgentsTable agents = new AgentsTable();
        agents.put("host1", host);
        assertEquals(Arrays.asList("base"), Arrays.asList(agents.getRulebases("host1")));
    }

    @Test
    public void groupsTableGivesTheGroupsRulebasesNotItsMembers() {
        GroupMapping web = new GroupMapping("+web", new String[] {"host2"});
        web.setRulebases(new String[] {"webOnly"});
        GroupsTable groups = new GroupsTable();
        groups.put("+web", web);
        assertEquals(Arrays.asList("webOnly"), Arrays.asList(groups.getRulebases("+web")));
    }
}
