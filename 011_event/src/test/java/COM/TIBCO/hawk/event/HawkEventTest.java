/*
 * Runs HawkEvent as a child process over an rvd daemon, with a data directory, an in-memory HSQLDB
 * server as its JDBC target and a heartbeat-loss script. The test itself plays the agent through
 * the static agent transport: it publishes heartbeats, answers the service's initial-state request
 * and publishes rulebase events. The NAME_ASCENDING order matters: a_ needs the agent alive, b_
 * and d_ start extra services that must exit or be killed, and c_ switches the heartbeats off for
 * good. All state is static and set up once in start. stop kills the service, then the daemon,
 * which also ends the heartbeat thread, and then the database.
 */
package COM.TIBCO.hawk.event;

import COM.TIBCO.hawk.console.nest.shared.Alert;
import COM.TIBCO.hawk.console.nest.shared.AgentInitialMsg;
import COM.TIBCO.hawk.console.nest.shared.AgentInstanceID;
import COM.TIBCO.hawk.console.nest.shared.AgentStaticInfo;
import COM.TIBCO.hawk.console.nest.shared.Clear;
import COM.TIBCO.hawk.console.nest.shared.HawkSerializer;
import COM.TIBCO.hawk.console.nest.shared.HawkSerializerFactory;
import COM.TIBCO.hawk.console.nest.shared.HawkSubjectNames;
import COM.TIBCO.hawk.console.nest.shared.MicroAgentID;
import COM.TIBCO.hawk.console.nest.shared.MicroAgentStatus;
import COM.TIBCO.hawk.console.nest.shared.RuleBaseEventMsg;
import COM.TIBCO.hawk.console.nest.shared.RuleBaseStatus;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvDispatcher;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvRvdTransport;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.hsqldb.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.tibrvd.Rvd;

import static org.junit.Assert.*;

/**
 * HawkEvent started as its own process over the messaging stand-in, with a data directory, a
 * database (HSQLDB server) and a heartbeat-loss script. The agent's side (heartbeats, the reply
 * to the initial request, alert events) is sent by the test.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HawkEventTest {

    static final String DOMAIN = "evdom";
    static File dir = new File("hawkevent");
    static Rvd rvd;
    static Server db;
    static String dbUrl;
    static TibrvRvdTransport agent;
    /**
     * Written by the test thread and read by the heartbeat thread, hence volatile.
     */
    static volatile boolean beating = false;
    static HawkSerializer ser = HawkSerializerFactory.getInstance().getSerializer();
    /**
     * The one identity the test agent uses in heartbeats, the initial reply and rulebase events.
     * The agent1 name and the evdom domain are what the event-file and table assertions look for.
     */
    static AgentInstanceID aiid = new AgentInstanceID("agent1", "host1", DOMAIN, System.currentTimeMillis(), 1);
    /**
     * Filled from the dispatcher thread with every message on the local AMI subjects. start takes
     * the service's announcement from it, and a_ takes the onAlert data.
     */
    static LinkedBlockingQueue<TibrvMsg> ami = new LinkedBlockingQueue<TibrvMsg>();
    /**
     * The inbox the service's microagent announced. invoke sends its requests there.
     */
    static String amiInbox;
    static Process service;

    @BeforeClass
    public static void start() throws Exception {
        // Tries consecutive ports from a start chosen from the clock, until one is free. An
        // IOException from start means the port is busy.
        for (int port = 20000 + (int)(System.nanoTime() % 10000); rvd == null; port++) {
            try { rvd = new Rvd(port).start(); } catch (java.io.IOException busy) { }
        }
        // The native implementation has to be open before any transport, queue or listener is
        // created.
        Tibrv.open(Tibrv.IMPL_NATIVE);
        // Arguments are service, network (empty) and daemon, the same ones hawkEvent passes to the
        // service.
        agent = new TibrvRvdTransport("" + rvd.getPort(), "", "tcp:" + rvd.getPort());
        TibrvQueue q = new TibrvQueue();
        // The dispatcher runs the callbacks on its own thread, so messages are collected and
        // requests answered while the test thread blocks.
        new TibrvDispatcher(q);
        new TibrvListener(q, new TibrvMsgCallback() {
            public void onMsg(TibrvListener l, TibrvMsg m) { ami.add(m); }
        }, agent, "_LOCAL._HAWK.AMI.>", null);
        // Answers the service's initial request for agent1 with initial(): one Self microagent and
        // the rulebase cpuWatch in state 1.
        new TibrvListener(q, new TibrvMsgCallback() {
            public void onMsg(TibrvListener l, TibrvMsg request) {
                try {
                    agent.sendReply((TibrvMsg)ser.serializeAgentInitialMsg(initial()), request);
                } catch (Exception e) { e.printStackTrace(); }
            }
        }, agent, HawkSubjectNames.getAgentInitialSubject(aiid.getAgentID()), null);

        // The database is served on the daemon's port plus one, with its logs silenced.
        db = new Server();
        db.setLogWriter(null);
        db.setErrWriter(null);
        db.setDatabaseName(0, "ev");
        db.setDatabasePath(0, "mem:ev");
        db.setAddress("127.0.0.1");
        db.setPort(rvd.getPort() + 1);
        db.setSilent(true);
        db.start();
        dbUrl = "jdbc:hsqldb:hsql://127.0.0.1:" + db.getPort() + "/ev";
        Class.forName("org.hsqldb.jdbcDriver");
        // Creates, as SA, the HAWK admin user that the service is given with -JDBCuserName.
        try (Connection c = DriverManager.getConnection(dbUrl, "SA", "")) {
            c.createStatement().execute("CREATE USER HAWK PASSWORD 'secret' ADMIN");
        }

        // Clears the previous run's event file and script output, so a_ and c_ cannot match stale
        // content.
        for (File f : new File[] { new File(dir, "data/Event.dat"), new File(dir, "lost.txt") })
            f.delete();
        dir.mkdirs();
        File script = new File(dir, "lost.sh");
        // The script writes its first two arguments to lost.txt. c_ expects the agent name and the
        // address from initial().
        Files.write(script.toPath(), ("#!/bin/sh\necho \"$1 $2\" > " + new File(dir, "lost.txt").getAbsolutePath() + "\n").getBytes());
        script.setExecutable(true);
        // -JDBCalertTableFields Owner is what a_'s Owner column checks rely on. For the alert,
        // that column holds the Action.Owner property, ops.
        service = hawkEvent("service.out", "-datadir", new File(dir, "data").getPath(), "-script", script.getAbsolutePath(),
            "-JDBCurl", dbUrl, "-JDBCdriverClassName", "org.hsqldb.jdbcDriver", "-JDBCdbType", "SQLSERVER",
            "-JDBCuserName", "HAWK", "-JDBCpassword", "secret", "-JDBCalertTableFields", "Owner");

        // The microagent announces itself; the tables exist before the agent shows up.
        for (TibrvMsg m; amiInbox == null && (m = ami.poll(20, TimeUnit.SECONDS)) != null; )
            if ("_LOCAL._HAWK.AMI.START".equals(m.getSendSubject()) && "COM.TIBCO.hawk.event.EventService".equals(m.get("APP_NAME")))
                amiInbox = (String)m.get("INBOX");
        // amiInbox stays null if no START message with the EventService APP_NAME arrived before a
        // 20 s poll came back empty.
        assertNotNull("the event service microagent did not announce itself", amiInbox);
        // count throws until the table exists, and waitFor treats that as not yet, so the >= 0
        // check only means the query succeeded.
        waitFor("tables", () -> count("HawkAlertClearInfo", "1=1") >= 0);

        // Publishes aiid every 500 ms while beating is set. The loop ends once stop clears rvd or
        // a send fails, and it runs as a daemon thread so it cannot keep the JVM alive.
        beating = true;
        Thread hb = new Thread(() -> {
            while (rvd != null) {
                try {
                    if (beating) publish(ser.serializeAgentInstanceID(aiid), HawkSubjectNames.getAgentHBSubject4(aiid.getAgentID()));
                    Thread.sleep(500);
                } catch (Exception e) { return; }
            }
        });
        hb.setDaemon(true);
        hb.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        // The service is killed and awaited before the daemon it talks to is stopped.
        if (service != null) service.destroyForcibly().waitFor();
        // rvd is cleared before stopping, so the heartbeat loop sees null and returns.
        Rvd r = rvd;
        rvd = null;
        if (r != null) r.stop();
        if (db != null) db.stop();
    }

    /**
     * Every service launched here shares the domain and daemon. Callers add the rest of the
     * options.
     */
    static Process hawkEvent(String out, String... options) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
            "-Djava.library.path=" + System.getProperty("java.library.path"), "-cp", System.getProperty("java.class.path"),
            "COM.TIBCO.hawk.event.HawkEvent", "-hawk_domain", DOMAIN, "-rvd_session", "" + rvd.getPort(), "", "tcp:" + rvd.getPort()));
        cmd.addAll(Arrays.asList(options));
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(dir, out)).start();
    }

    interface Check { boolean ok() throws Exception; }

    /**
     * Retries every 200 ms for up to 30 s. An exception from the check counts as not yet rather
     * than a failure.
     */
    static void waitFor(String what, Check c) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            try { if (c.ok()) return; } catch (Exception notYet) { }
        }
        fail("no " + what + " within 30 s");
    }

    static String read(String name) throws Exception {
        File f = new File(dir, name);
        return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
    }

    /**
     * Opens a new SA connection per call and concatenates table and where into the query, so where
     * must be valid SQL.
     */
    static int count(String table, String where) throws Exception {
        try (Connection c = DriverManager.getConnection(dbUrl, "SA", "")) {
            ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM " + table + " WHERE " + where);
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * Assumes the serializer's output is a TibrvMsg. It sets the subject and sends it from the
     * agent transport.
     */
    static void publish(Object msg, String subject) throws Exception {
        ((TibrvMsg)msg).setSendSubject(subject);
        agent.send((TibrvMsg)msg);
    }

    /**
     * The address bytes 127, 0, 0, 1 are the address that c_ expects the heartbeat-loss script to
     * receive after agent1.
     */
    static AgentInitialMsg initial() {
        AgentStaticInfo asi = new AgentStaticInfo(aiid, "cluster1", "_INBOX.agent1",
            new byte[] { 127, 0, 0, 1 }, new byte[] { 1 }, 5, 2, 0, "Linux", "6.1", "amd64");
        MicroAgentStatus[] mas = { new MicroAgentStatus(new MicroAgentID("COM.TIBCO.hawk.microagent.Self", "Self", "0"), 7L, false) };
        return new AgentInitialMsg(mas, new RuleBaseStatus[] { rb(1) }, 1, asi);
    }

    /**
     * State 1 carries no alert ids, and any other state lists alert 42. For example, rb(4) holds
     * {42}, which matches the Alert built in a_.
     */
    static RuleBaseStatus rb(int state) {
        return new RuleBaseStatus("cpuWatch", 11L, state, state == 1 ? new long[0] : new long[] { 42L });
    }

    /**
     * Sends a request with context 0 to the announced inbox and waits up to 10 s. It asserts that
     * a reply came and that its ERROR field is false.
     */
    static TibrvMsg invoke(String name, TibrvMsg args) throws Exception {
        TibrvMsg m = new TibrvMsg();
        m.setSendSubject(amiInbox);
        m.add("CONTEXT", 0);
        m.add("NAME", name);
        m.add("ARGUMENTS", args == null ? new TibrvMsg() : args);
        TibrvMsg reply = agent.sendRequest(m, 10);
        assertNotNull(name + " did not answer", reply);
        assertEquals(Boolean.FALSE, reply.get("ERROR"));
        return reply;
    }

    @Test
    public void a_agentAndAlertEventsReachDataFilesAndTablesAndMicroagent() throws Exception {
        waitFor("AGENT_ALIVE line", () -> read("data/Event.dat").contains("AGENT_ALIVE : agent={ hawk-domain=evdom, host-name=agent1"));
        waitFor("onAgentAlive row", () -> count("HawkAgentInfo", "Event_Type='onAgentAlive' AND Agent_Name='agent1'") == 1);

        // A subscriber to the microagent's onAlert gets the alert under its context.
        TibrvMsg method = new TibrvMsg();
        // The subscription context 7 is echoed back in each data message, which the checks below
        // assert.
        method.add("NAME", "onAlert");
        method.add("CONTEXT", 7);
        method.add("ARGUMENTS", new TibrvMsg());
        TibrvMsg start = new TibrvMsg();
        start.add("DURATION", 900);
        // The reply subject lies under the _LOCAL._HAWK.AMI prefix, so the data messages land in
        // the ami queue.
        start.add("REPLY_SUBJECT", "_LOCAL._HAWK.AMI.DATA.test");
        start.add("METHOD", method);
        invoke("_startAsyncMethod", start);

        // The Action.Owner property becomes the Owner column through -JDBCalertTableFields.
        Properties p = new Properties();
        p.put("Rule", "cpu");
        p.put("Host", "host1");
        p.put("Action.Owner", "ops");
        // Alert id 42 matches the id that rb(4) lists as active.
        Alert alert = new Alert("cpu high", 4, 42L, System.currentTimeMillis(), p, rb(4), true, false);
        // Sequence 3 posts the alert, and sequence 4 clears id 42 with the rulebase back at state
        // 1. Both go to the rulebase event subject in that order.
        publish(ser.serializeRuleBaseEventMsg(new RuleBaseEventMsg(aiid, 3, new RuleBaseStatus[] { rb(4) }, rb(4), 1, alert, null)),
            HawkSubjectNames.getRBEventSubject5(aiid.getAgentID()));
        publish(ser.serializeRuleBaseEventMsg(new RuleBaseEventMsg(aiid, 4, new RuleBaseStatus[] { rb(1) }, rb(1), 1, null,
            new Clear(42L, 1, "condition cleared", true, false))), HawkSubjectNames.getRBEventSubject5(aiid.getAgentID()));

        waitFor("alert lines", () -> read("data/Event.dat").contains("ALERT_RECEIVED : alert={ agent={ hawk-domain=evdom")
            && read("data/Event.dat").contains("alert-id=42, reason=condition cleared"));
        // The clear row is expected to have an empty Owner, since the Clear carries no properties.
        waitFor("alert rows", () -> count("HawkAlertClearInfo", "Event_Type='onAlert' AND AlertID=42 AND Alert_State='ALERT_HIGH'"
            + " AND Alert_Text='cpu high' AND RuleName='cpu' AND Alert_Properties LIKE '%Host=host1; %' AND Owner='ops'") == 1
            && count("HawkAlertClearInfo", "Event_Type='onClear' AND Clear_Reason='condition cleared' AND Owner=''") == 1);

        // Drops other AMI messages until one arrives on the test's reply subject, waiting at most
        // 10 s per poll.
        TibrvMsg data = null;
        for (TibrvMsg m; data == null && (m = ami.poll(10, TimeUnit.SECONDS)) != null; )
            if (m.getSendSubject().equals("_LOCAL._HAWK.AMI.DATA.test"))
                data = m;
        assertNotNull("no onAlert data", data);
        assertEquals(7, data.get("CONTEXT"));
        assertEquals("cpu high", ((TibrvMsg)data.get("RETURNS")).get("Alert Text"));
        // Invoked once, a method returns the last event of its kind.
        TibrvMsg cleared = (TibrvMsg)invoke("onClear", null).get("RETURNS");
        assertEquals("condition cleared", cleared.get("Clear Reason"));
        assertEquals("agent1", cleared.get("Agent Name"));
    }

    @Test
    public void b_secondServiceWithTheSameDataDirIsRefused() throws Exception {
        // The first service still runs on this data directory, so this one is expected to exit by
        // itself with status 1.
        Process second = hawkEvent("second.out", "-datadir", new File(dir, "data").getPath());
        assertTrue(second.waitFor(30, TimeUnit.SECONDS));
        assertEquals(1, second.exitValue());
        assertTrue(read("second.out"), read("second.out").contains("Duplicate Event Service detected on host = "));
    }

    @Test
    public void c_lostHeartbeatRunsScriptAndIsRecorded() throws Exception {
        // Heartbeats stay off for the rest of the class, and d_ does not need the agent.
        beating = false;
        waitFor("AGENT_EXPIRED line", () -> read("data/Event.dat").contains("AGENT_EXPIRED : agent={ hawk-domain=evdom, host-name=agent1"));
        // The script receives the agent name and the address from initial(), written as agent1
        // 127.0.0.1.
        waitFor("script output", () -> read("lost.txt").equals("agent1 127.0.0.1\n"));
        waitFor("onAgentExpired row", () -> count("HawkAgentInfo", "Event_Type='onAgentExpired'") == 1);
    }

    @Test
    public void d_harmlessMistakesAreReported() throws Exception {
        // An unsupported -JDBCdbType is fatal: the process exits with status 1.
        Process p = hawkEvent("dbtype.out", "-JDBCurl", "jdbc:hsqldb:mem:x", "-JDBCdriverClassName", "org.hsqldb.jdbcDriver",
            "-JDBCdbType", "MYSQL");
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        assertEquals(1, p.exitValue());
        assertTrue(read("dbtype.out"), read("dbtype.out").contains("The dbType specified: MYSQL is not supported"));

        // With only -JDBCurl the service keeps running without persistence. It is killed in
        // finally because it will not exit by itself.
        p = hawkEvent("nodriver.out", "-JDBCurl", "jdbc:hsqldb:mem:x");
        try {
            waitFor("missing options warning", () -> read("nodriver.out").contains(
                "Missing -datadir and JDBC command line options. TIBCO Hawk events will not be persistent."));
            assertTrue(p.isAlive());
        } finally {
            p.destroyForcibly().waitFor();
        }
    }
}
