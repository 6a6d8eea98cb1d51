/*
 * Runs the agent's side over a local Rvd started fresh for each test. A reply listener answers a
 * console's request for initial data with initial(), and a daemon thread dispatches that listener
 * and sends a heartbeat every 500 ms while beating is true. Each test builds a console, either
 * from the factory with tibrv properties or as a TIBHawkSharedConsole. It attaches Recorders
 * before initialize, waits for the agent to come alive, then calls sendAgentEvents and checks the
 * order and content of what each listener gets. stop() tears the agent side down after each test.
 */
package COM.TIBCO.hawk.console.hawkeye;

import COM.TIBCO.hawk.console.nest.shared.Alert;
import COM.TIBCO.hawk.console.nest.shared.AgentInitialMsg;
import COM.TIBCO.hawk.console.nest.shared.AgentInstanceID;
import COM.TIBCO.hawk.console.nest.shared.AgentStaticInfo;
import COM.TIBCO.hawk.console.nest.shared.Clear;
import COM.TIBCO.hawk.console.nest.shared.HawkSerializer;
import COM.TIBCO.hawk.console.nest.shared.HawkSerializerFactory;
import COM.TIBCO.hawk.console.nest.shared.HawkSubjectNames;
import COM.TIBCO.hawk.console.nest.shared.MicroAgentEventMsg;
import COM.TIBCO.hawk.console.nest.shared.MicroAgentStatus;
import COM.TIBCO.hawk.console.nest.shared.RuleBaseEventMsg;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvRvdTransport;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.tibrvd.Rvd;

import static org.junit.Assert.*;

/**
 * A console application over the messaging stand-in. The agent's side of the
 * exchange (heartbeats, the initial reply, microagent and rule base events) is
 * sent by the test.
 */
public class ConsoleOverRvTest {

    /**
     * Used in the agent's ID and as the console's hawk_domain; the first test asserts that the
     * console reports it back.
     */
    static final String DOMAIN = "testdom";

    Rvd rvd;
    TibrvRvdTransport agentTransport;
    TibrvQueue agentQueue;
    /**
     * Written by the test thread and read by the agent thread, hence volatile. Setting it false
     * stops heartbeats so the monitor expires the agent.
     */
    volatile boolean beating = true;
    TIBHawkSharedConsole shared;
    /**
     * Each serialize call here returns an Object that the code casts to TibrvMsg before sending.
     */
    HawkSerializer ser = HawkSerializerFactory.getInstance().getSerializer();
    AgentInstanceID aiid = new AgentInstanceID("agent1", "host1", DOMAIN, System.currentTimeMillis(), 1);

    /** Events seen by a console listener, as "kind:detail" strings. */
    static class Recorder implements AgentMonitorListener, MicroAgentListMonitorListener,
            RuleBaseListMonitorListener, AlertMonitorListener {
        /**
         * Alive, post and clear events are kept as objects so the tests can read their fields. The
         * rest become strings compared with assertEquals.
         */
        BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
        public void onAgentAlive(AgentMonitorEvent e) { events.add(e); }
        public void onAgentExpired(AgentMonitorEvent e) { events.add("expired:" + e.getAgentInstance().getAgentID().getName()); }
        public void onMicroAgentAdded(MicroAgentListMonitorEvent e) { events.add("maAdded:" + e.getMicroAgentID().getName()); }
        public void onMicroAgentRemoved(MicroAgentListMonitorEvent e) { events.add("maRemoved:" + e.getMicroAgentID().getName()); }
        public void onRuleBaseAdded(RuleBaseListMonitorEvent e) { events.add("rbAdded:" + e.getRuleBaseStatus().getName()); }
        public void onRuleBaseRemoved(RuleBaseListMonitorEvent e) { events.add("rbRemoved:" + e.getRuleBaseStatus().getName()); }
        public void onAlertMonitorEvent(AlertMonitorEvent e) { events.add(e); }
        public void onRetransmittedAlert(AlertMonitorEvent e) { events.add("retransmitted:" + e.getAlertID()); }

        /**
         * Blocks up to 20 seconds. An empty queue after that fails the test instead of hanging it.
         */
        Object next() throws InterruptedException {
            Object o = events.poll(20, TimeUnit.SECONDS);
            assertNotNull("no console event within 20 s", o);
            return o;
        }

        /**
         * Both tests call this before initialize(), so no event the monitor sends on start-up is
         * missed.
         */
        void listenTo(AgentMonitor am) throws Exception {
            am.addAgentMonitorListener(this);
            am.addMicroAgentListMonitorListener(this);
            am.addRuleBaseListMonitorListener(this);
            am.addAlertMonitorListener(this);
        }
    }

    @Before
    public void startAgentSide() throws Exception {
        // Its port is read back with getPort() to build every tcp: daemon string below.
        rvd = new Rvd(0).start();
        // Must be opened before any transport or queue is created.
        Tibrv.open(Tibrv.IMPL_NATIVE);
        agentTransport = new TibrvRvdTransport("", "", "tcp:" + rvd.getPort());
        agentQueue = new TibrvQueue();
        // The agent answers a console's request for its initial data.
        new TibrvListener(agentQueue, new TibrvMsgCallback() {
            public void onMsg(TibrvListener l, TibrvMsg request) {
                try {
                    TibrvMsg reply = (TibrvMsg)ser.serializeAgentInitialMsg(initial());
                    agentTransport.sendReply(reply, request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, agentTransport, HawkSubjectNames.getAgentInitialSubject(aiid.getAgentID()), null);
        // Loops in 0.1 second dispatch slices so the reply listener runs on this thread between
        // heartbeats. The loop ends once stop() has nulled rvd, or on the first exception, such as
        // a send on a destroyed transport.
        Thread agent = new Thread("test agent") {
            public void run() {
                long next = 0;
                while (rvd != null) {
                    try {
                        agentQueue.timedDispatch(0.1);
                        // next starts at 0, so the first heartbeat goes out at once. Each
                        // heartbeat then moves next 500 ms ahead.
                        if (beating && System.currentTimeMillis() > next) {
                            TibrvMsg hb = (TibrvMsg)ser.serializeAgentInstanceID(aiid);
                            hb.setSendSubject(HawkSubjectNames.getAgentHBSubject4(aiid.getAgentID()));
                            agentTransport.send(hb);
                            next = System.currentTimeMillis() + 500;
                        }
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        };
        // A daemon thread, so a thread still in its loop cannot keep the JVM alive.
        agent.setDaemon(true);
        agent.start();
    }

    @After
    public void stop() throws Exception {
        // rvd is cleared first so the agent loop stops. The transport is then destroyed before the
        // daemon it talks to is stopped.
        Rvd r = rvd;
        rvd = null;
        agentTransport.destroy();
        r.stop();
    }

    AgentInitialMsg initial() {
        AgentStaticInfo asi = new AgentStaticInfo(aiid, "cluster1", "_INBOX.agent1",
            new byte[] { 127, 0, 0, 1 }, new byte[] { 1 }, 5, 2, 0, "Linux", "6.1", "amd64");
        MicroAgentStatus[] mas = { maStatus("COM.TIBCO.hawk.microagent.Self", "Self") };
        COM.TIBCO.hawk.console.nest.shared.RuleBaseStatus[] rbs = { rbStatus(1, new long[0]) };
        return new AgentInitialMsg(mas, rbs, 1, asi);
    }

    static MicroAgentStatus maStatus(String name, String display) {
        return new MicroAgentStatus(
            new COM.TIBCO.hawk.console.nest.shared.MicroAgentID(name, display, "0"), 7L, false);
    }

    /**
     * Every rule base in these tests is named cpuWatch; only state and alert IDs vary.
     */
    static COM.TIBCO.hawk.console.nest.shared.RuleBaseStatus rbStatus(int state, long[] alerts) {
        return new COM.TIBCO.hawk.console.nest.shared.RuleBaseStatus("cpuWatch", 11L, state, alerts);
    }

    void publish(Object msg, String subject) throws Exception {
        TibrvMsg m = (TibrvMsg)msg;
        m.setSendSubject(subject);
        agentTransport.send(m);
    }

    /**
     * Sends three messages in this order: a microagent list that adds Process, a rule base event
     * posting alert 42, and one clearing it. checkAgentEvents expects the console events in the
     * same order.
     */
    void sendAgentEvents() throws Exception {
        publish(ser.serializeMicroAgentEventMsg(new MicroAgentEventMsg(aiid, 1,
            new MicroAgentStatus[] { maStatus("COM.TIBCO.hawk.microagent.Self", "Self"), maStatus("COM.TIBCO.hawk.hma.Process", "Process") },
            maStatus("COM.TIBCO.hawk.hma.Process", "Process"))),
            HawkSubjectNames.getMAEventSubject4(aiid.getAgentID()));
        Properties p = new Properties();
        p.put("Host", "host1");
        // Alert 42 has state 4 and Host property host1, which is what checkAgentEvents reads from
        // the PostAlertEvent.
        Alert alert = new Alert("cpu high", 4, 42L, System.currentTimeMillis(), p,
            rbStatus(4, new long[] { 42L }), true, false);
        publish(ser.serializeRuleBaseEventMsg(new RuleBaseEventMsg(aiid, 3,
            new COM.TIBCO.hawk.console.nest.shared.RuleBaseStatus[] { rbStatus(4, new long[] { 42L }) },
            rbStatus(4, new long[] { 42L }), 1, alert, null)),
            HawkSubjectNames.getRBEventSubject5(aiid.getAgentID()));
        // Clears alert 42 and returns the rule base to state 1 with no alerts, which the
        // ClearAlertEvent must report.
        publish(ser.serializeRuleBaseEventMsg(new RuleBaseEventMsg(aiid, 4,
            new COM.TIBCO.hawk.console.nest.shared.RuleBaseStatus[] { rbStatus(1, new long[0]) },
            rbStatus(1, new long[0]), 1, null, new Clear(42L, 1, "condition cleared", true, false))),
            HawkSubjectNames.getRBEventSubject5(aiid.getAgentID()));
    }

    /** Checks what a listener gets for the events of sendAgentEvents. */
    static void checkAgentEvents(Recorder r) throws Exception {
        // A wrong event type in the second or third place fails through the cast with
        // ClassCastException rather than an assertion.
        assertEquals("maAdded:COM.TIBCO.hawk.hma.Process", r.next());
        PostAlertEvent post = (PostAlertEvent)r.next();
        assertEquals(42L, post.getAlertID());
        assertEquals("cpu high", post.getAlertText());
        assertEquals(4, post.getAlertState());
        assertEquals("host1", post.getProperties().get("Host"));
        assertEquals("cpuWatch", post.getRuleBaseStatus().getName());
        assertEquals("agent1", post.getAgentInstance().getAgentID().getName());
        ClearAlertEvent clear = (ClearAlertEvent)r.next();
        assertEquals(42L, clear.getAlertID());
        assertEquals("condition cleared", clear.getReasonClearedText());
        assertEquals(1, clear.getRuleBaseStatus().getState());
    }

    @Test
    public void consoleSeesAgentLifeMicroAgentsRuleBasesAndAlerts() throws Exception {
        // Raw map of console properties; rv_daemon points the console at this test's Rvd.
        Map props = new HashMap();
        props.put("hawk_domain", DOMAIN);
        props.put("hawk_transport", "tibrv");
        props.put("rv_service", "");
        props.put("rv_network", "");
        props.put("rv_daemon", "tcp:" + rvd.getPort());
        TIBHawkConsole console = TIBHawkConsoleFactory.getInstance().createHawkConsole(props);
        AgentMonitor am = console.getAgentMonitor();
        Recorder r = new Recorder();
        r.listenTo(am);
        // The first event awaited is the agent coming alive, once heartbeats and the initial reply
        // have reached the console.
        am.initialize();
        try {
            AgentInstance ai = ((AgentMonitorEvent)r.next()).getAgentInstance();
            assertEquals("agent1", ai.getAgentID().getName());
            assertEquals(DOMAIN, ai.getAgentID().getHawkDomain());
            assertEquals(5, ai.getAgentVersion().getMajorVersion());
            assertEquals("Linux", ai.getAgentPlatform().getOsName());
            assertEquals("127.0.0.1", ai.getIPAddress());
            assertEquals("Self", ai.getStatusMicroAgents()[0].getDisplayName());
            assertEquals("cpuWatch", ai.getStatusRuleBases()[0].getName());

            sendAgentEvents();
            checkAgentEvents(r);
            // The AgentInstance taken before the events now lists both microagents, so the monitor
            // updates it in place.
            assertEquals(2, ai.getStatusMicroAgents().length);

            // No more heartbeats: the agent expires at the monitor's next check.
            beating = false;
            assertEquals("expired:agent1", r.next());
            // After expiry, the instance handed out earlier reports itself invalid.
            assertFalse(ai.isValid());
        } finally {
            // Shut down even when an assertion fails, so the console does not outlive the test.
            am.shutdown();
        }
    }

    @Test
    public void sharedConsoleHandsOneMonitorToSeveralListeners() throws Exception {
        // Empty service and network, as for the agent transport; only the daemon names this test's
        // Rvd.
        shared = new TIBHawkSharedConsole(DOMAIN, "", "", "tcp:" + rvd.getPort());
        AgentMonitor first = shared.createAgentMonitor();
        Recorder r1 = new Recorder();
        r1.listenTo(first);
        first.initialize();
        assertEquals("agent1", ((AgentMonitorEvent)r1.next()).getAgentInstance().getAgentID().getName());

        // A monitor created later is first told of the agents already alive.
        AgentMonitor second = shared.createAgentMonitor();
        Recorder r2 = new Recorder();
        r2.listenTo(second);
        second.initialize();
        // Each recorder has now used up exactly one alive event, so the next events of both are
        // the ones sendAgentEvents causes.
        assertEquals("agent1", ((AgentMonitorEvent)r2.next()).getAgentInstance().getAgentID().getName());

        // One send of the events must reach the listeners of both monitors, each in full order.
        sendAgentEvents();
        checkAgentEvents(r1);
        checkAgentEvents(r2);

        second.shutdown();
        // Registering on a monitor after shutdown must throw IllegalStateException; reaching
        // fail() means the listener was accepted.
        try {
            second.addAlertMonitorListener(r2);
            fail("a shut down monitor takes no listener");
        } catch (IllegalStateException expected) {
        }
        first.shutdown();
    }
}
