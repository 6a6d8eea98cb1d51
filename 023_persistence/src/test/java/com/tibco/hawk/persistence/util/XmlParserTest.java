/*
 * Tests the XmlParser singleton, whose state is shared, so each test parses its own document
 * first. The getters return the result of the last parse that succeeded. Store types are checked
 * by PersistenceStoreFactory, not by the parser.
 */
package com.tibco.hawk.persistence.util;

import com.tibco.hawk.persistence.PersistenceStoreFactory;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.*;

public class XmlParserTest {

    /**
     * Encodes as UTF-8 to match the document's bytes.
     */
    static void parse(String xml) throws Exception {
        XmlParser.INSTANCE.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test
    public void readsStoreAndFiltersWithMissingNamesMatchingAll() throws Exception {
        // The subscription omits method; the first alert omits agent; the second alert gives only
        // agent.
        parse("<persistence><store><property name='store.type' value='database'/>"
            + "<property name='db.url' value='jdbc:hsqldb:mem:x'/></store>"
            + "<subscriptions><subscription agent='agent1' microagent='Self'/></subscriptions>"
            + "<alerts><alert rulebase='cpuWatch' priority='3'/><alert agent='agent2'/></alerts></persistence>");
        Map<String, Object> store = XmlParser.INSTANCE.getStoreConfig();
        assertEquals("database", store.get(PersistenceStoreFactory.PERSISTENCE_STORE_TYPE));
        assertEquals("jdbc:hsqldb:mem:x", store.get("db.url"));
        ConfigSubscription sub = XmlParser.INSTANCE.getSubscriptionConfig().get(0);
        assertEquals("agent1", sub.getAgentName());
        assertEquals("Self", sub.getMicroAgentName());
        // A missing attribute is read as "*".
        assertEquals("*", sub.getMethodName());
        ConfigAlert alert = XmlParser.INSTANCE.getAlertConfig().get(0);
        assertEquals("*", alert.getAgentName());
        assertEquals("cpuWatch", alert.getRulebaseName());
        assertEquals(3, alert.getPriority());
        // A missing priority is read as 0.
        assertEquals(0, XmlParser.INSTANCE.getAlertConfig().get(1).getPriority());
    }

    @Test
    public void badConfigIsRefusedAndTheEarlierOneKept() throws Exception {
        // A good config is parsed first so there is an earlier state to keep.
        parse("<persistence><store><property name='store.type' value='file'/></store></persistence>");
        // The first string is not well-formed; the second has a priority that is no number.
        for (String bad : new String[] { "<persistence><store>",
                "<persistence><store/><alerts><alert priority='high'/></alerts></persistence>" }) {
            try {
                parse(bad);
                fail("accepted " + bad);
            } catch (Exception expected) {
            }
        }
        // The earlier store type survives both failures.
        assertEquals("file", XmlParser.INSTANCE.getStoreConfig().get("store.type"));
        // The earlier config had no alerts, and the second bad document's alert was not applied.
        assertTrue(XmlParser.INSTANCE.getAlertConfig().isEmpty());
    }

    @Test
    public void storeTypeOtherThanDatabaseOrFileIsRefused() throws Exception {
        // The parser accepts any store.type value.
        parse("<persistence><store><property name='store.type' value='memory'/></store></persistence>");
        try {
            // The unknown type is only refused when the factory builds the store.
            PersistenceStoreFactory.getInstance(XmlParser.INSTANCE.getStoreConfig()).getPersistenceStore();
            fail("store.type memory accepted");
        } catch (RuntimeException expected) {
            // The error message names the rejected type.
            assertTrue(expected.getMessage().contains("memory"));
        }
    }
}
