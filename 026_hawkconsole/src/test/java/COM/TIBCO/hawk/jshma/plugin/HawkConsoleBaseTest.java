/*
 * Tests the console base, the administrator's alerts page and the alert log against a local
 * daemon. The test acts as one agent on its own transport. Two listeners on one queue answer the
 * initial request and the request for held alerts. A daemon thread dispatches that queue and sends
 * a heartbeat every 500 ms. Tests push rule base events on the agent's event subject and wait for
 * what the console records. stop() ends the thread by clearing rvd and destroying the transport
 * before the daemon stops.
 */
package COM.TIBCO.hawk.jshma.plugin;

import COM.TIBCO.hawk.console.hawkeye.AgentID;
import COM.TIBCO.hawk.console.nest.shared.Alert;
import COM.TIBCO.hawk.console.nest.shared.AgentInitialMsg;
import COM.TIBCO.hawk.console.nest.shared.AgentInstanceID;
import COM.TIBCO.hawk.console.nest.shared.AgentStaticInfo;
import COM.TIBCO.hawk.console.nest.shared.Clear;
import COM.TIBCO.hawk.console.nest.shared.HawkSerializer;
import COM.TIBCO.hawk.console.nest.shared.HawkSerializerFactory;
import COM.TIBCO.hawk.console.nest.shared.HawkSubjectNames;
import COM.TIBCO.hawk.console.nest.shared.MicroAgentStatus;
import COM.TIBCO.hawk.console.nest.shared.RuleBaseEventMsg;
import COM.TIBCO.hawk.console.nest.shared.RuleBaseStatus;
import COM.TIBCO.hawk.jshma.util.NamedTabularData;
import COM.TIBCO.hawk.publisher.PublisherAgent;
import COM.TIBCO.hawk.publisher.PublisherAlert;
import COM.TIBCO.hawk.publisher.PublisherListener;

import com.tibco.administrator.AdministratorHost;
import com.tibco.administrator.ApplicationFrame;
import com.tibco.administrator.ConsoleLoader;
import com.tibco.hawkconsole.PluginAlertLog;
import com.tibco.hawkconsole.PluginAlertManager;
import com.tibco.pof.admindomain.AdministrationDomain;
import com.tibco.pof.admindomain.impl.DomainSettings;
import com.tibco.pof.administrator.model.helpers.ConsoleFactory;
import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.uac.util.tabulardata.FilterCondition;
import com.tibco.uac.util.tabulardata.FilterConditionDefinition;
import com.tibco.uac.util.tabulardata.Operator;
import com.tibco.wfc.util.RequestManager;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.tibrvd.Rvd;

import static org.junit.Assert.*;

/**
 * The console base over the messaging stand-in; the test plays the agent: heartbeats, the reply
 * to the initial request and to a request for its alerts, and the alert events of a rule base.
 */
public class HawkConsoleBaseTest {

    /**
     * The agent's instance ID and the console use the same domain, so the console accepts the
     * agent's heartbeats and events.
     */
    static final String DOMAIN = "hd1";

    /**
     * Besides the daemon, this field is the agent thread's loop condition, and stop() sets it to
     * null to end that loop.
     */
    Rvd rvd;
    TibrvRvdTransport agentTransport;
    HawkSerializer ser = HawkSerializerFactory.getInstance().getSerializer();
    /**
     * Every heartbeat, reply and event carries this identity, and the assertions look for its
     * agent name "agent1".
     */
    AgentInstanceID aiid = new AgentInstanceID("agent1", "host1", DOMAIN, System.currentTimeMillis(), 1);
    /** The active alert the agent sends again when asked for its alerts. */
    Alert held;

    /**
     * The daemon starts first because the agent transport's daemon string needs its port.
     */
    @Before
    public void startAgentSide() throws Exception {
        rvd = new Rvd(0).start();
        Tibrv.open(Tibrv.IMPL_NATIVE);
        agentTransport = new TibrvRvdTransport("", "", "tcp:" + rvd.getPort());
        // Both listeners share this queue, and only the agent thread dispatches it, so replies and
        // heartbeats go out from that one thread.
        final TibrvQueue queue = new TibrvQueue();
        // Answers the initial request with one microagent, RuleBaseEngine, and one rule base
        // status with no alerts. getMicroAgentID later resolves names against this list.
        new TibrvListener(queue, new TibrvMsgCallback() {
            public void onMsg(TibrvListener l, TibrvMsg request) {
                try {
                    AgentStaticInfo asi = new AgentStaticInfo(aiid, "cluster1", "_INBOX.agent1",
                        new byte[] { 127, 0, 0, 1 }, new byte[] { 1 }, 5, 2, 0, "Linux", "6.1", "amd64");
                    MicroAgentStatus[] mas = { new MicroAgentStatus(new COM.TIBCO.hawk.console.nest.shared.MicroAgentID(
                        "COM.TIBCO.hawk.microagent.RuleBaseEngine", "RuleBaseEngine", "0"), 7L, false) };
                    agentTransport.sendReply((TibrvMsg)ser.serializeAgentInitialMsg(
                        new AgentInitialMsg(mas, new RuleBaseStatus[] { rbStatus(1, new long[0]) }, 1, asi)), request);
                } catch (Exception e) {
                    // A failure is only printed, because the callback runs on the dispatch thread.
                    // A test then fails by waiting for an event or listing that never comes.
                    e.printStackTrace();
                }
            }
        }, agentTransport, HawkSubjectNames.getAgentInitialSubject(aiid.getAgentID()), null);
        // Answers a request for the agent's alerts only while held is set. It replies with one
        // rule base event carrying that alert, and sends nothing when held is null.
        new TibrvListener(queue, new TibrvMsgCallback() {
            public void onMsg(TibrvListener l, TibrvMsg request) {
                try {
                    if (held != null)
                        agentTransport.sendReply(ruleBaseEvent(3, 4, held, null), request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, agentTransport, HawkSubjectNames.getRetransmitAlertsSubject(aiid.getAgentID()), null);
        Thread agent = new Thread("test agent") {
            public void run() {
                // next starts at 0, so the first pass sends a heartbeat at once, and later ones
                // follow 500 ms apart.
                long next = 0;
                while (rvd != null) {
                    try {
                        // The 0.1 s timeout keeps the loop turning often enough to check rvd and
                        // the heartbeat time.
                        queue.timedDispatch(0.1);
                        if (System.currentTimeMillis() > next) {
                            TibrvMsg hb = (TibrvMsg)ser.serializeAgentInstanceID(aiid);
                            hb.setSendSubject(HawkSubjectNames.getAgentHBSubject4(aiid.getAgentID()));
                            agentTransport.send(hb);
                            next = System.currentTimeMillis() + 500;
                        }
                    } catch (Exception e) {
                        // Any error, such as sending after stop() has destroyed the transport,
                        // ends the thread.
                        return;
                    }
                }
            }
        };
        // As a daemon thread it cannot keep the JVM running after the tests end.
        agent.setDaemon(true);
        agent.start();
    }

    @After
    public void stop() throws Exception {
        // rvd is cleared first so the loop stops, then the transport is destroyed, which makes a
        // pending call fail and return. Only after that is the daemon stopped through the saved
        // reference.
        Rvd r = rvd;
        rvd = null;
        agentTransport.destroy();
        r.stop();
    }

    /**
     * Every status in these tests is for the one rule base "cpuWatch"; only the state and the
     * alert ids vary.
     */
    static RuleBaseStatus rbStatus(int state, long[] alerts) {
        return new RuleBaseStatus("cpuWatch", 11L, state, alerts);
    }

    /**
     * A non-null alert always gives the alert id list {42}, whatever the alert's own id is, and a
     * clear or null alert gives an empty list.
     */
    TibrvMsg ruleBaseEvent(int seq, int state, Alert alert, Clear clear) throws Exception {
        long[] alerts = alert != null ? new long[] { 42L } : new long[0];
        return (TibrvMsg)ser.serializeRuleBaseEventMsg(new RuleBaseEventMsg(aiid, seq,
            new RuleBaseStatus[] { rbStatus(state, alerts) }, rbStatus(state, alerts), 1, alert, clear));
    }

    /**
     * This is a plain send on the agent's rule base event subject, not a reply, so the console
     * hears it through its subscription.
     */
    void sendRuleBaseEvent(int seq, int state, Alert alert, Clear clear) throws Exception {
        TibrvMsg m = ruleBaseEvent(seq, state, alert, clear);
        m.setSendSubject(HawkSubjectNames.getRBEventSubject5(aiid.getAgentID()));
        agentTransport.send(m);
    }

    /** What the publisher listener hears, as "kind:agent" strings. */
    static class Recorder implements PublisherListener {
        /**
         * Each callback appends one string here. A clear records its reason, not the agent name.
         */
        BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        public void publisherStartup() { }
        public void publisherShutdown() { }
        public void publishAgentAlive(PublisherAgent a) { events.add("alive:" + a.mAgentID.getName()); }
        public void publishAgentDead(PublisherAgent a) { events.add("dead:" + a.mAgentID.getName()); }
        public void publishAlert(PublisherAlert a) { events.add("alert:" + a.mAlertText); }
        public void publishAlertClear(AgentID id, PublisherAlert a, String reason) { events.add("clear:" + reason); }
        /**
         * Fails the test if no event arrives within 20 s, so a missed callback shows as an
         * assertion and not a hang.
         */
        String next() throws InterruptedException {
            String e = events.poll(20, TimeUnit.SECONDS);
            assertNotNull("no event within 20 s", e);
            return e;
        }
    }

    @Test
    public void consoleKeepsAgentsAndActiveAlerts() throws Exception {
        // The daemon points at the test daemon, and service and network are left empty.
        HashMap cp = new HashMap();
        cp.put("service", "");
        cp.put("network", "");
        cp.put("daemon", "tcp:" + rvd.getPort());
        Recorder r = new Recorder();
        HawkConsoleBase hcb = new HawkConsoleBase(cp, DOMAIN, null, false);
        // The listener is added right after construction, and the first event it should hear is
        // the agent coming alive from a heartbeat.
        hcb.registerPublisherListener(r);
        try {
            assertEquals("alive:agent1", r.next());
            assertTrue(hcb.isAgentAlive("agent1"));
            // The display name "RuleBaseEngine" maps to the full name sent in the initial reply.
            assertEquals("COM.TIBCO.hawk.microagent.RuleBaseEngine", hcb.getMicroAgentID("agent1", "RuleBaseEngine").getName());
            // An unknown microagent on a known agent and an unknown agent both throw
            // HawkConsoleException.
            try {
                hcb.getMicroAgentID("agent1", "Nothere");
                fail("unknown microagent");
            } catch (HawkConsoleException expected) {
            }
            try {
                hcb.getMicroAgentID("agent2", "RuleBaseEngine");
                fail("unknown agent");
            } catch (HawkConsoleException expected) {
            }
            // Cluster data comes from the agent's static info: one cluster, "cluster1", in row 0,
            // column 0.
            NamedTabularData clusters = hcb.getClusterInfo();
            assertEquals(1, clusters.rowCount);
            assertEquals("cluster1", clusters.get(0, 0));
            assertEquals("agent1", hcb.getAgentsInACluster("cluster1").get(0, 0));

            Properties p = new Properties();
            // Alert 42 should reach the listener as publishAlert, and the active alert cache keyed
            // by agent name should hold it as one PublisherAlert.
            sendRuleBaseEvent(3, 4, new Alert("cpu high", 4, 42L, System.currentTimeMillis(), p,
                rbStatus(4, new long[] { 42L }), true, false), null);
            assertEquals("alert:cpu high", r.next());
            Vector alerts = (Vector)hcb.getActiveAlertCache().get("agent1");
            assertEquals(1, alerts.size());
            assertEquals(42L, ((PublisherAlert)alerts.get(0)).mAlertID);

            // The clear for alert 42 reaches the listener with its reason. The agent's cache entry
            // is then gone altogether, not left as an empty Vector.
            sendRuleBaseEvent(4, 1, null, new Clear(42L, 1, "condition cleared", true, false));
            assertEquals("clear:condition cleared", r.next());
            assertNull(hcb.getActiveAlertCache().get("agent1"));
        } finally {
            // destroy runs even when an assertion fails, so the console's connections do not
            // outlive the test.
            hcb.destroy();
        }
        assertTrue(hcb.isDestroyed());
    }

    /** Whether the page lists the text within 20 s. */
    static boolean lists(ApplicationFrame page, String text) throws InterruptedException {
        // Polls every 250 ms for up to 20 s. The text is matched between ">" and "<", so "cpu
        // high" matches only a cell holding exactly that text.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(250))
            if (page.toHtml().contains(">" + text + "<"))
                return true;
        return false;
    }

    /** All Hawk Alerts, opened once the host has started, lists an alert raised before and one after. */
    @Test
    public void allHawkAlertsOpenedAtOnceListsTheAlertsTheAgentHeldAndNewOnes() throws Exception {
        // The administrator's home is a new temporary directory, so each run starts without
        // settings from earlier runs.
        System.setProperty("hawk.admin.home", Files.createTempDirectory("admin").toString());
        HashMap hawk = new HashMap();
        hawk.put("daemon", "tcp:" + rvd.getPort());
        // Creates the domain with a user and a daemon pointing at the test daemon, so the host
        // started below connects to this agent.
        DomainSettings.create(DOMAIN, "admin", "pw".toCharArray(), hawk);
        // The event is sent before any console exists. The held alert can therefore reach the page
        // only through the agent's answer to the request for its alerts.
        held = new Alert("cpu high", 4, 42L, System.currentTimeMillis(), new Properties(), rbStatus(4, new long[] { 42L }), true, false);
        sendRuleBaseEvent(3, 4, held, null);
        // Starts the host for the domain and installs both plug-ins before the page is opened.
        AdministratorHost.main(new String[] { "-domain", DOMAIN, "-user", "admin", "-pw", "pw",
            "-install", "com.tibco.hawkconfig.adminplugin.PlugInInstaller", "com.tibco.hawkconsole.PlugInInstaller" });
        // pages are served under the plug-in's path (found by its jar's title, which target/classes lacks)
        RequestManager.setCurrentRequest((HttpServletRequest)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { HttpServletRequest.class }, (proxy, method, args) -> "/HawkConsole"));
        // Opens the HawkDomainAlerts console as its descriptor is found in the administrator model
        // of the current domain.
        ApplicationFrame page = new ApplicationFrame();
        page.getApplicationFrameset().getConsoleFrameset().showConsole(ConsoleLoader.load(
            ConsoleFactory.getAdministratorModel(AdministrationDomain.instance()).getConsoleDescriptorByName("HawkDomainAlerts"), null));
        // The page HTML is the failure message, so a failed run shows what was listed.
        assertTrue(page.toHtml(), lists(page, "cpu high"));
        // An alert raised after the page is open must show up through the live event subscription.
        sendRuleBaseEvent(3, 4, new Alert("disk full", 4, 43L, System.currentTimeMillis(), new Properties(),
            rbStatus(4, new long[] { 42L, 43L }), true, false), null);
        assertTrue(page.toHtml(), lists(page, "disk full"));
    }

    /** The alerts of an agent's log, filtered on "rulebase rb1 or rb2", are still that agent's alone. */
    @Test
    public void agentLogFilteredOnEitherRulebaseListsOnlyItsAgent() throws Exception {
        // The rows are inserted straight through the manager's SQL statement, skipping any agent.
        PluginAlertManager am = new PluginAlertManager("mem:preset");
        Statement st = am.createStatement();
        String insert = "INSERT INTO alert_table (alert, date, isCleared, state, text, domain, agent, rulebase) VALUES ";
        // Both rows belong to rule base rb1 but to different agents, so only the agent restriction
        // can drop the second one.
        st.executeUpdate(insert + "(1, 0, 0, 4, 'cpu high', 'hd1', 'agent1', 'rb1')");
        st.executeUpdate(insert + "(2, 0, 0, 4, 'disk full', 'hd1', 'agent2', 'rb1')");
        st.close();
        PluginAlertLog log = new PluginAlertLog(am, null, "agent1", null, null);
        // Both conditions use one definition on the rule base column with the "=" operator.
        FilterConditionDefinition rulebase = new FilterConditionDefinition(PluginAlertLog.RULEBASE, String.class,
            Collections.singletonList(new Operator("=")));
        // The two conditions ask for rb1 or rb2. If the agent restriction were joined into the
        // same alternation, agent2's rb1 row would also show and the count would be 2.
        log.applyFilter(null, Arrays.asList(new FilterCondition(rulebase, new Operator("="), "rb1"),
            new FilterCondition(rulebase, new Operator("="), "rb2")), 1);
        Object[][] rows = log.getDataSet().getValues();
        assertEquals(1, rows.length);
        // Column 6 is read as the agent, matching the place of agent in the insert's column list.
        assertEquals("agent1", rows[0][6]);
    }
}
