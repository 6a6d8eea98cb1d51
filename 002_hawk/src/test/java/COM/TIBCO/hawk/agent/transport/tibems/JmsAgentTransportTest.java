package COM.TIBCO.hawk.agent.transport.tibems;

import COM.TIBCO.hawk.config.rbengine.rulebase.ConsequenceAction;
import COM.TIBCO.hawk.config.rbengine.rulebase.DataSource;
import COM.TIBCO.hawk.config.rbengine.rulebase.Operator;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rule;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.rulebase.RulebaseXML;
import COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertHigh;
import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.console.hawkeye.AgentManager;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitor;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitorEvent;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitorListener;
import COM.TIBCO.hawk.console.hawkeye.AlertMonitorEvent;
import COM.TIBCO.hawk.console.hawkeye.AlertMonitorListener;
import COM.TIBCO.hawk.console.hawkeye.PostAlertEvent;
import COM.TIBCO.hawk.console.hawkeye.TIBHawkConsole;
import COM.TIBCO.hawk.console.hawkeye.TIBHawkConsoleFactory;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.talon.SubscriptionHandler;
import COM.TIBCO.hawk.talon.TabularData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.tibjms.Broker;
import stubs.tibrvd.Rvd;

import static org.junit.Assert.*;

/**
 * The agent started in a JVM of its own with -ems_transport over a JMS server, and a
 * console API application with hawk_transport=tibems talking to it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JmsAgentTransportTest {

    static final String RBE = "COM.TIBCO.hawk.microagent.RuleBaseEngine";
    static final String OPS = "COM.TIBCO.hawk.config.rbengine.rulebase.operators.";

    /**
     * Replaced by b_ with a new broker on the same port; stopAgent stops whichever one is current.
     */
    static Broker broker;
    /**
     * The port the first broker picked. It is kept so the restarted broker, the expected log lines
     * and the domain names all reuse it.
     */
    static int port;
    static Rvd rvd;
    static File out;
    static Process agent;
    static AgentMonitor am;
    static AgentManager man;
    /**
     * Console properties, kept so b_ can create a second console for the same domain and broker.
     */
    static final Map props = new HashMap();
    /**
     * Agent-alive instances and alert events from the class's console, in arrival order; expiries
     * and retransmitted alerts are not queued.
     */
    static final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

    /** Starts a class's main in a JVM of its own, its output going to a file. */
    static Process java(File output, String mainClass, String... args) throws Exception {
        // Uses this JVM's java binary and test classpath, passes on its native library path, and
        // sets a reconnect property whose 60 matches the "Attempt 1 of 60" line b_ waits for.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
            "-Djava.library.path=" + System.getProperty("java.library.path"),
            "-Dtibco.tibjms.reconnect.attempts=60,250", mainClass));
        cmd.addAll(Arrays.asList(args));
        // redirectOutput to a File replaces the file's content, so a file reused for a second
        // process holds only that process's output.
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(output).start();
    }

    static String read(File f) throws Exception {
        // Returns empty text while the child has not created the file yet, so callers can poll
        // from the start.
        return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
    }

    static void waitForOutput(File f, String text, int seconds) throws Exception {
        // Rereads the whole file every 200 ms until text appears or the time is up. On timeout it
        // fails with the file's content so far.
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(200))
            if (read(f).contains(text))
                return;
        fail("no \"" + text + "\" within " + seconds + " s:\n" + read(f));
    }

    @BeforeClass
    public static void startAgent() throws Exception {
        // Port 0 lets the stub choose a free port, read back with getPort.
        broker = new Broker(0).start();
        port = broker.getPort();
        rvd = new Rvd(0).start();
        // The domain carries the broker port, so it differs between runs on different ports; c_
        // and d_ build their domains the same way with other prefixes.
        String domain = "jmstest" + port;
        // Temporary file for the agent's output, deleted when this JVM exits.
        out = File.createTempFile("jmsagent", ".out");
        out.deleteOnExit();
        // After -ami_rvd_session come the rvd stub's port, an empty argument and a tcp: address on
        // that same port.
        agent = java(out, "COM.TIBCO.hawk.agent.HawkAgent", "-ems_transport", "tcp://localhost:" + port,
            "-agent_name", "agent1", "-hawk_domain", domain,
            "-M", "AMIService", "-ami_rvd_session", "" + rvd.getPort(), "", "tcp:" + rvd.getPort(),
            "-M", "RuleBaseEngine", "-config_path", System.getProperty("java.io.tmpdir"));

        props.put("hawk_domain", domain);
        props.put("hawk_transport", "tibems");
        props.put("ems_server_url", "tcp://localhost:" + port);
        TIBHawkConsole console = TIBHawkConsoleFactory.getInstance().createHawkConsole(props);
        am = console.getAgentMonitor();
        am.addAgentMonitorListener(new AgentMonitorListener() {
            public void onAgentAlive(AgentMonitorEvent e) { events.add(e.getAgentInstance()); }
            public void onAgentExpired(AgentMonitorEvent e) {}
        });
        am.addAlertMonitorListener(new AlertMonitorListener() {
            public void onAlertMonitorEvent(AlertMonitorEvent e) { events.add(e); }
            public void onRetransmittedAlert(AlertMonitorEvent e) {}
        });
        // a_ then waits up to 30 s for the agent to show up on this monitor.
        am.initialize();
        man = console.getAgentManager();
        man.initialize();
    }

    @AfterClass
    public static void stopAgent() throws Exception {
        if (man != null) man.shutdown();
        if (am != null) am.shutdown();
        if (agent != null) {
            agent.destroy();
            agent.waitFor(10, TimeUnit.SECONDS);
        }
        broker.stop();
        rvd.stop();
    }

    /**
     * Expects exactly one RuleBaseEngine in the domain and returns its ID.
     */
    static MicroAgentID rbe() throws Exception {
        MicroAgentID[] ids = man.getMicroAgentIDs(RBE, 1);
        assertEquals(1, ids.length);
        return ids[0];
    }

    @Test
    public void a_consoleSeesTheAgentInvokesSubscribesAndGetsItsAlert() throws Exception {
        // The agent's output is attached to each failure message, to show how far its start got.
        AgentInstance ai = (AgentInstance) events.poll(30, TimeUnit.SECONDS);
        assertNotNull("agent not seen by the console:\n" + read(out), ai);
        assertEquals("agent1", ai.getAgentID().getName());
        // The agent's log line with the broker URL shows it reached the JMS server at the stub's
        // port.
        assertTrue(read(out), read(out).contains("Connected to: tcp://localhost:" + port));

        MicroAgentID id = rbe();
        MicroAgentData d = man.invoke(id, new MethodInvocation("getConfigInfo", new DataElement[0]));
        assertTrue(String.valueOf(d.getData()), d.getData() instanceof TabularData);

        final BlockingQueue<Object> posted = new LinkedBlockingQueue<Object>();
        Subscription s = man.subscribe(id, new MethodSubscription("onAlertPosted", new DataElement[0]),
            new SubscriptionHandler() {
                public void onData(Subscription s, MicroAgentData md) { posted.add(md.getData()); }
                public void onError(Subscription s, MicroAgentException e) { posted.add(e); }
                public void onErrorCleared(Subscription s) {}
                public void onTermination(Subscription s, MicroAgentException e) {}
            }, null);

        // a rule on the engine's own rulebase names: true once this rulebase is loaded
        COM.TIBCO.hawk.config.rbengine.rulebase.Test test = new COM.TIBCO.hawk.config.rbengine.rulebase.Test(
            new ConsequenceAction[] { new ConsequenceAction(RBE, new MethodInvocation("sendAlertMessage",
                new DataElement[] { new DataElement("message", new AlertHigh("loaded ${RuleBaseName}")) })) },
            new Operator(OPS + "StartsWith", new Object[] {
                new Operator(OPS + "RuleData", new Object[] { "RuleBaseName" }), "jms" }));
        test.setName("loaded");
        // The rule polls the engine's own getRuleBaseNames. StartsWith "jms" is true for the
        // jmsWatch row, and ${RuleBaseName} turns the alert text into "loaded jmsWatch".
        Rule rule = new Rule(new DataSource(RBE, new MethodSubscription("getRuleBaseNames", new DataElement[0], 500)),
            new COM.TIBCO.hawk.config.rbengine.rulebase.Test[] { test });
        man.invoke(id, new MethodInvocation("addRuleBase", new DataElement[] {
            new DataElement("RulebaseXML", new RulebaseXML(new Rulebase("jmsWatch", new Rule[] { rule }))) }));

        PostAlertEvent alert = null;
        // Each poll waits up to 20 s and skips events that are not alerts. The loop ends when an
        // alert arrives or a poll times out empty.
        for (Object e; alert == null && (e = events.poll(20, TimeUnit.SECONDS)) != null; )
            if (e instanceof PostAlertEvent)
                alert = (PostAlertEvent) e;
        assertNotNull("no alert:\n" + read(out), alert);
        assertEquals("loaded jmsWatch", alert.getAlertText());
        assertEquals("jmsWatch", alert.getRuleBaseStatus().getName());
        // The same alert seen through the engine's onAlertPosted subscription, whose data is a
        // Hashtable.
        Object data = posted.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(data), data instanceof Hashtable);
        // Cancelled so this subscription does not stay active for the later tests.
        s.cancel();
    }

    @Test
    public void b_agentTransportReconnectsWhenTheServerReturns() throws Exception {
        // Stopping the broker drops the agent's connection. The agent logs its recovery attempts,
        // and the first one must show within 20 s.
        broker.stop();
        waitForOutput(out, "Recovering connection.  Attempt 1 of 60", 20);
        // Restarted on the same port so the agent's configured URL reaches it again; 30 s allows
        // for the retries in between.
        broker = new Broker(port).start();
        waitForOutput(out, "Connection restored: TibrvJMSTransport[url=tcp://localhost:" + port, 30);

        // a console connecting now finds the agent answering on the restored listeners
        AgentManager again = TIBHawkConsoleFactory.getInstance().createHawkConsole(props).getAgentManager();
        again.initialize();
        try {
            MicroAgentID[] ids = again.getMicroAgentIDs(RBE, 1);
            assertEquals(1, ids.length);
            MicroAgentData d = again.invoke(ids[0], new MethodInvocation("getRuleBaseNames", new DataElement[0]));
            // jmsWatch comes from a_, so this needs a_ to have run first in the same agent
            // process.
            assertEquals("jmsWatch", ((TabularData) d.getData()).getAllDataElements()[0][0].getValue());
        } finally {
            // Shut down in finally, so the extra console does not linger after a failed assertion.
            again.shutdown();
        }
    }

    @Test
    public void c_mistakenSslOptionsAreReported() throws Exception {
        File f = File.createTempFile("jmsssl", ".out");
        // an option SSLHelper does not know: refused at once, with the agent's usage
        Process p = java(f, "COM.TIBCO.hawk.agent.HawkAgent", "-ems_transport", "tcp://localhost:" + port,
            "-agent_name", "agent2", "-ssl_cipher", "x");
        // waitFor returns false if the process still runs after 30 s, which fails here before
        // exitValue is read.
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        assertEquals(read(f), 1, p.exitValue());
        assertTrue(read(f), read(f).contains("Property -ssl_cipher is not a supported SSL option."));

        // ssl options for a tcp:// server: the transport refuses them and the agent stops
        p = java(f, "COM.TIBCO.hawk.agent.HawkAgent", "-ems_transport", "tcp://localhost:" + port,
            "-agent_name", "agent2", "-hawk_domain", "jmsssl" + port, "-ssl_trusted", "ca.pem",
            "-M", "AMIService", "-ami_rvd_session", "" + rvd.getPort(), "", "tcp:" + rvd.getPort());
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        assertEquals(read(f), 1, p.exitValue());
        assertTrue(read(f), read(f).contains("Fatal Error: java.lang.IllegalArgumentException: Invalid SSL options for EMS transport specified."));
        // Deleted only when the assertions pass; otherwise the file keeps the output.
        f.delete();
    }

    @Test
    public void d_aRefusedLoginStopsTheAgent() throws Exception {
        // A broker that accepts one user name and password; the agent below gives that user with
        // another password.
        Broker users = new Broker(0, "hawk:secret").start();
        File f = File.createTempFile("jmsuser", ".out");
        try {
            Process p = java(f, "COM.TIBCO.hawk.agent.HawkAgent", "-ems_transport", "tcp://localhost:" + users.getPort(),
                "hawk", "wrong", "-agent_name", "agent3", "-hawk_domain", "jmsuser" + port,
                "-M", "AMIService", "-ami_rvd_session", "" + rvd.getPort(), "", "tcp:" + rvd.getPort());
            assertTrue(p.waitFor(30, TimeUnit.SECONDS));
            assertEquals(read(f), 1, p.exitValue());
            assertTrue(read(f), read(f).contains("invalid name or password"));
            // No retry line: the refused login must stop the agent without any attempt to connect
            // again.
            assertFalse(read(f), read(f).contains("Retry connecting"));
        } finally {
            // The extra broker and the output file are removed whether or not the assertions hold.
            users.stop();
            f.delete();
        }
    }
}
