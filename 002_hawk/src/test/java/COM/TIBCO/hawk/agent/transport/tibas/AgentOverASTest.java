/*
 * Starts a real agent process with its RuleBaseEngine on the data-grid transport, using a
 * discovery URL on a port found free just before. This JVM talks to it through the console API set
 * to the same domain, transport and URL. One listener queue collects agent-alive instances,
 * "expired <name>" strings and alert events in arrival order, and the test waits on it for each
 * kind in turn. The agent gets a rulebase that raises an alert about itself, its rulebase list is
 * read back through a subscription, and its process is finally killed so the console sees it
 * expire. The finally block shuts down the console parts and the process.
 */
package COM.TIBCO.hawk.agent.transport.tibas;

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
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The agent on the data grid (its default transport) in a process of its own, as a console
 * sees it through the console API's data-grid provider, until its process ends.
 */
public class AgentOverASTest {

    static final String RBE = "COM.TIBCO.hawk.microagent.RuleBaseEngine";
    static final String OPS = "COM.TIBCO.hawk.config.rbengine.rulebase.operators.";

    /** A free loopback port, for a discovery URL of this test's own. */
    public static int freePort() throws Exception {
        // Binding port 0 lets the system pick an unused port. The socket is closed at once,
        // leaving only the number for the discovery URL.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    /** Starts a class's main in a JVM of its own, with the classpath of the tests. */
    public static Process java(String mainClass, String... args) throws Exception {
        // Uses the java binary of the running JVM and the test classpath, so the child sees the
        // same classes. surefire.test.class.path is taken when the build sets it, and
        // java.class.path otherwise.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
            mainClass));
        cmd.addAll(Arrays.asList(args));
        // stderr is merged into stdout, and both go to a log file named after the main class in
        // the working directory, replaced on each start.
        return new ProcessBuilder(cmd).redirectErrorStream(true)
            .redirectOutput(new File("AgentOverASTest-" + mainClass + ".log")).start();
    }

    /**
     * Queues each data item or error of a subscription for timed polls.
     */
    static class Data implements SubscriptionHandler {
        BlockingQueue<Object> data = new LinkedBlockingQueue<Object>();
        public void onData(Subscription s, MicroAgentData d) { data.add(d.getData()); }
        public void onError(Subscription s, MicroAgentException e) { data.add(e); }
        public void onErrorCleared(Subscription s) {}
        public void onTermination(Subscription s, MicroAgentException e) {}
    }

    @Test
    public void consoleSeesInvokesSubscribesAndGetsAlertsOfTheAgent() throws Exception {
        String discover = "tibpgm://" + freePort() + "/";
        String domain = "gridtest";
        // -M RuleBaseEngine loads the engine this test later finds, invokes and subscribes to;
        // -config_path is the working directory.
        Process agent = java("COM.TIBCO.hawk.agent.HawkAgent", "-as_session", "", discover,
            "-agent_name", "gridagent", "-hawk_domain", domain,
            "-M", "RuleBaseEngine", "-config_path", new File(".").getAbsolutePath());
        AgentMonitor am = null;
        AgentManager man = null;
        try {
            // Console properties with the same domain and discovery URL as the agent;
            // hawk_transport tibas selects the data-grid provider.
            Map props = new HashMap();
            props.put("hawk_domain", domain);
            props.put("hawk_transport", "tibas");
            props.put("as_discover_url", discover);
            TIBHawkConsole console = TIBHawkConsoleFactory.getInstance().createHawkConsole(props);
            final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
            am = console.getAgentMonitor();
            // Both listeners feed one queue: an AgentInstance when the agent appears, a String
            // when it expires, and the alert events themselves. The waits below tell them apart by
            // type.
            am.addAgentMonitorListener(new AgentMonitorListener() {
                public void onAgentAlive(AgentMonitorEvent e) { events.add(e.getAgentInstance()); }
                public void onAgentExpired(AgentMonitorEvent e) { events.add("expired " + e.getAgentInstance().getAgentID().getName()); }
            });
            am.addAlertMonitorListener(new AlertMonitorListener() {
                public void onAlertMonitorEvent(AlertMonitorEvent e) { events.add(e); }
                public void onRetransmittedAlert(AlertMonitorEvent e) { events.add(e); }
            });
            am.initialize();
            // The first event is expected to be the agent itself, since no rulebase exists yet
            // that could raise an alert; 40 s allows for the child JVM to start.
            AgentInstance ai = (AgentInstance) events.poll(40, TimeUnit.SECONDS);
            assertNotNull("agent not seen by the console", ai);
            assertEquals("gridagent", ai.getAgentID().getName());
            assertEquals(domain, ai.getAgentID().getHawkDomain());

            man = console.getAgentManager();
            man.initialize();
            // Exactly one RuleBaseEngine is expected, the one of gridagent.
            MicroAgentID[] ids = man.getMicroAgentIDs(RBE, 1);
            assertEquals(1, ids.length);
            assertEquals("gridagent", ids[0].getAgent().getName());
            assertEquals("RuleBaseEngine", man.describe(ids[0]).getDisplayName());

            // a rule on the engine's own rulebase list: true as soon as the rulebase is in it
            Operator named = new Operator(OPS + "EqualsObject", new Object[] {
                new Operator(OPS + "RuleData", new Object[] { "RuleBaseName" }), "gridWatch" });
            // The alert text resolves ${RuleBaseName} from the matching row, giving "watching
            // gridWatch".
            COM.TIBCO.hawk.config.rbengine.rulebase.Test test = new COM.TIBCO.hawk.config.rbengine.rulebase.Test(
                new ConsequenceAction[] { new ConsequenceAction(RBE, new MethodInvocation("sendAlertMessage",
                    new DataElement[] { new DataElement("message", new AlertHigh("watching ${RuleBaseName}")) })) }, named);
            test.setName("named");
            // The rule's data source is the engine's own getRuleBaseNames, so adding the rulebase
            // is itself what makes the rule true.
            Rule rule = new Rule(new DataSource(RBE, new MethodSubscription("getRuleBaseNames", new DataElement[0], 1000)),
                new COM.TIBCO.hawk.config.rbengine.rulebase.Test[] { test });
            MicroAgentData d = man.invoke(ids[0], new MethodInvocation("addRuleBase", new DataElement[] {
                new DataElement("RulebaseXML", new RulebaseXML(new Rulebase("gridWatch", new Rule[] { rule }))) }));
            // A failed invoke returns a MicroAgentException as data, and its text becomes the
            // failure message.
            assertFalse(String.valueOf(d.getData()), d.getData() instanceof MicroAgentException);

            Data sub = new Data();
            man.subscribe(ids[0], new MethodSubscription("getRuleBaseNames", new DataElement[0], 1000), sub, null);
            Object names = sub.data.poll(20, TimeUnit.SECONDS);
            assertTrue(String.valueOf(names), names instanceof TabularData);
            // Row 0, column 0 holds the rulebase name, and gridWatch is expected as the first row.
            assertEquals("gridWatch", ((TabularData) names).getAllDataElements()[0][0].getValue());

            Object alert = null;
            // Skips any other event until a PostAlertEvent arrives, polling one second at a time
            // for up to 20 s. If none comes, alert holds null or the last other event, which the
            // next assertion reports.
            for (long end = System.currentTimeMillis() + 20000; !(alert instanceof PostAlertEvent)
                && System.currentTimeMillis() < end;)
                alert = events.poll(1, TimeUnit.SECONDS);
            assertTrue("no alert at the console", alert instanceof PostAlertEvent);
            assertEquals("watching gridWatch", ((PostAlertEvent) alert).getAlertText());
            assertEquals("gridWatch", ((PostAlertEvent) alert).getRuleBaseStatus().getName());

            // the agent's process ends: it leaves the metaspace, and the console sees it expire
            agent.destroy();
            Object expired = null;
            // Same pattern for the expiry: only a String ends the wait, and only onAgentExpired
            // adds Strings.
            for (long end = System.currentTimeMillis() + 20000; !(expired instanceof String)
                && System.currentTimeMillis() < end;)
                expired = events.poll(1, TimeUnit.SECONDS);
            assertEquals("expired gridagent", expired);
        } finally {
            // Runs even when an assertion failed. The console parts are shut down if they were
            // created, and the process is destroyed again and given 10 s to end, so no agent
            // outlives the test.
            if (man != null) man.shutdown();
            if (am != null) am.shutdown();
            agent.destroy();
            agent.waitFor(10, TimeUnit.SECONDS);
        }
    }
}
