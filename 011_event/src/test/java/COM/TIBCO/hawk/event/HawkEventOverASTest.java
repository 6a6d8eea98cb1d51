/*
 * Starts a Hawk agent and the HawkEvent service as two child JVMs that join the same data-grid
 * discovery URL, then drives the agent from a console created in the test. It loads a rulebase
 * into the agent's RuleBaseEngine so that the agent posts an alert. It polls the service's
 * Event.dat until that alert is recorded. It then starts a second HawkEvent on the same data
 * directory and expects exit status 1 and a duplicate-service message. The java and read helpers
 * share the static dir, so child output and the event file all sit under hawkevent-as.
 */
package COM.TIBCO.hawk.event;

import COM.TIBCO.hawk.config.rbengine.rulebase.ConsequenceAction;
import COM.TIBCO.hawk.config.rbengine.rulebase.DataSource;
import COM.TIBCO.hawk.config.rbengine.rulebase.Operator;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rule;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.rulebase.RulebaseXML;
import COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertHigh;
import COM.TIBCO.hawk.console.hawkeye.AgentManager;
import COM.TIBCO.hawk.console.hawkeye.TIBHawkConsoleFactory;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentID;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The event service on the data grid, beside an agent on the data grid, each in a process of its
 * own: it records the agent's events and alerts, and a second instance on the same data directory
 * is refused.
 */
public class HawkEventOverASTest {

    static final String RBE = "COM.TIBCO.hawk.microagent.RuleBaseEngine";
    static final String OPS = "COM.TIBCO.hawk.config.rbengine.rulebase.operators.";
    static final String DOMAIN = "evgrid";
    static File dir = new File("hawkevent-as");

    /**
     * Runs mainClass in a fresh JVM with this test's java executable and class path, so the child
     * loads the same classes. Its stdout and stderr are merged into the file named out under dir,
     * where read can inspect them later. The caller owns the returned Process and must destroy it.
     */
    static Process java(String out, String mainClass, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"), mainClass));
        cmd.addAll(Arrays.asList(args));
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(dir, out)).start();
    }

    /**
     * Uses the platform default charset and returns an empty string while the file does not exist
     * yet, so polling loops can call it before the service has created the file.
     */
    static String read(String name) throws Exception {
        File f = new File(dir, name);
        return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
    }

    @Test
    public void serviceRecordsTheAgentsEventsAndRefusesASecondInstance() throws Exception {
        // Both directories must exist before java opens its output redirects and before the
        // service is pointed at data with -datadir.
        dir.mkdirs();
        File data = new File(dir, "data");
        data.mkdirs();
        // Removing the previous run's Event.dat keeps the contains checks below from matching
        // stale lines.
        new File(data, "Event.dat").delete();
        // Binding port 0 lets the OS pick a free port, and the socket is closed at once so the
        // children can use that port in the shared discovery URL.
        ServerSocket s = new ServerSocket(0);
        String discover = "tibpgm://" + s.getLocalPort() + "/";
        s.close();
        Process agent = java("agent.out", "COM.TIBCO.hawk.agent.HawkAgent", "-as_session", "", discover,
            "-agent_name", "evagent", "-hawk_domain", DOMAIN, "-M", "RuleBaseEngine", "-config_path", dir.getAbsolutePath());
        Process service = java("service.out", "COM.TIBCO.hawk.event.HawkEvent", "-hawk_domain", DOMAIN,
            "-as_session", "", discover, "-agent_name", "evagent", "-datadir", data.getAbsolutePath());
        // Stays null if console creation fails, which the finally block checks before shutting it
        // down.
        AgentManager man = null;
        try {
            Map props = new HashMap();
            props.put("hawk_domain", DOMAIN);
            props.put("hawk_transport", "tibas");
            props.put("as_discover_url", discover);
            man = TIBHawkConsoleFactory.getInstance().createHawkConsole(props).getAgentManager();
            man.initialize();
            MicroAgentID[] ids = new MicroAgentID[0];
            // Checks once immediately, then every 300 ms (the sleep sits in the for-update) for up
            // to 30 s, until the agent's RuleBaseEngine microagent is visible to the console.
            for (long end = System.currentTimeMillis() + 30000; ids.length == 0
                && System.currentTimeMillis() < end; Thread.sleep(300))
                ids = man.getMicroAgentIDs(RBE);
            // Only the one agent runs in this domain, so exactly one RuleBaseEngine is expected.
            assertEquals(1, ids.length);
            // an alert as soon as the rulebase is loaded
            Operator named = new Operator(OPS + "EqualsObject", new Object[] {
                new Operator(OPS + "RuleData", new Object[] { "RuleBaseName" }), "evWatch" });
            // The test fires when the rule data's RuleBaseName equals evWatch, and the assertions
            // below expect its alert text to reach the event file as watching evWatch.
            COM.TIBCO.hawk.config.rbengine.rulebase.Test test = new COM.TIBCO.hawk.config.rbengine.rulebase.Test(
                new ConsequenceAction[] { new ConsequenceAction(RBE, new MethodInvocation("sendAlertMessage",
                    new DataElement[] { new DataElement("message", new AlertHigh("watching ${RuleBaseName}")) })) }, named);
            test.setName("named");
            // The data source subscribes to getRuleBaseNames with a 1000 ms interval, so the test
            // is re-evaluated about once a second after addRuleBase.
            Rule rule = new Rule(new DataSource(RBE, new MethodSubscription("getRuleBaseNames", new DataElement[0], 1000)),
                new COM.TIBCO.hawk.config.rbengine.rulebase.Test[] { test });
            man.invoke(ids[0], new MethodInvocation("addRuleBase", new DataElement[] {
                new DataElement("RulebaseXML", new RulebaseXML(new Rulebase("evWatch", new Rule[] { rule }))) }));

            // Waits up to 40 s, polling every 300 ms. On timeout the asserts below fail with the
            // file contents as their message.
            String events = "";
            for (long end = System.currentTimeMillis() + 40000; !events.contains("ALERT_RECEIVED")
                && System.currentTimeMillis() < end; Thread.sleep(300))
                events = read("data/Event.dat");
            // The agent's name evagent shows up in the host-name field of the recorded AGENT_ALIVE
            // event.
            assertTrue(events, events.contains("AGENT_ALIVE : agent={ hawk-domain=" + DOMAIN + ", host-name=evagent"));
            assertTrue(events, events.contains("ALERT_RECEIVED"));
            assertTrue(events, events.contains("watching evWatch"));

            // Same domain, discovery URL and data directory as the running service, but no
            // -agent_name. It is expected to exit by itself.
            Process second = java("second.out", "COM.TIBCO.hawk.event.HawkEvent", "-hawk_domain", DOMAIN,
                "-as_session", "", discover, "-datadir", data.getAbsolutePath());
            // waitFor returns false on timeout, so a second service that keeps running fails the
            // test here instead of hanging it.
            assertTrue(second.waitFor(30, TimeUnit.SECONDS));
            assertEquals(1, second.exitValue());
            assertTrue(read("second.out"), read("second.out").contains("Duplicate Event Service check failed"));
        } finally {
            // Both processes are signalled before either is awaited, so they shut down in parallel
            // and each wait is capped at 10 s.
            if (man != null) man.shutdown();
            service.destroy();
            agent.destroy();
            service.waitFor(10, TimeUnit.SECONDS);
            agent.waitFor(10, TimeUnit.SECONDS);
        }
    }
}
