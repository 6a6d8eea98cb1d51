/*
 * Checks the agent program from the outside. Argument parsing is checked in-process by capturing
 * what AgentArgs.main prints. Mistaken arguments are checked by running HawkAgent and AgentArgs in
 * child JVMs, reading their output and exit codes. A full run starts an Rvd on a free port,
 * launches HawkAgent against it in a child JVM with three modules, and then uses a console on the
 * same daemon and domain to see the agent's heartbeat, call the RuleBaseEngine microagent, and
 * store and read back a rulebase through the Repository microagent.
 */
package COM.TIBCO.hawk.agent;

import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.console.hawkeye.AgentManager;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitor;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitorEvent;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitorListener;
import COM.TIBCO.hawk.console.hawkeye.TIBHawkConsole;
import COM.TIBCO.hawk.console.hawkeye.TIBHawkConsoleFactory;
import COM.TIBCO.hawk.config.rbengine.rulebase.ConsequenceAction;
import COM.TIBCO.hawk.config.rbengine.rulebase.DataSource;
import COM.TIBCO.hawk.config.rbengine.rulebase.Operator;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rule;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.rulebase.RulebaseXML;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.TabularData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubs.tibrvd.Rvd;

import static org.junit.Assert.*;

/**
 * The agent program: its arguments, and the agent started over the messaging
 * stand-in as a console sees it.
 */
public class HawkAgentTest {

    /**
     * The RuleBaseEngine microagent name, expected among the agent's status microagents and looked
     * up through the AgentManager.
     */
    static final String RBE = "COM.TIBCO.hawk.microagent.RuleBaseEngine";

    /** Starts a class's main in a JVM of its own, with the classpath of the tests. */
    static Process java(String mainClass, String... args) throws Exception {
        // The child runs the same java binary as the test. It gets surefire.test.class.path when
        // Maven Surefire sets it, or else java.class.path, so it sees the same classes as the
        // test, and it gets the same native library path.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
            "-Djava.library.path=" + System.getProperty("java.library.path"), mainClass));
        cmd.addAll(Arrays.asList(args));
        // stderr is merged into stdout, so output() reads both through one stream.
        return new ProcessBuilder(cmd).redirectErrorStream(true).start();
    }

    static String output(Process p) throws Exception {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
        // Reading to EOF before waiting keeps the child from blocking on a full pipe; EOF comes
        // once the child's output is closed.
        for (String line; (line = r.readLine()) != null;)
            sb.append(line).append('\n');
        // The 30 s limit fails the test instead of hanging it when the child does not exit.
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        return sb.toString();
    }

    @Test
    public void argumentsAreParsedIntoTheirModules() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // AgentArgs.main reports its parse on System.out, so the stream is swapped for a buffer
        // and restored in finally, even if main throws.
        System.setOut(new PrintStream(buf));
        try {
            // -rvd_session takes three values: service, network and daemon. The empty network
            // value comes out as null in the printed transport arguments: "7474", "", "tcp:7474"
            // becomes "7474, null, tcp:7474".
            AgentArgs.main(new String[] { "-agent_name", "a1", "-rvd_session", "7474", "", "tcp:7474",
                "-M", "RuleBaseEngine", "-config_path", "/tmp/rb", "-variables", "/tmp/v.txt" });
        } finally {
            System.setOut(out);
        }
        String s = buf.toString();
        assertTrue(s, s.contains("\tname: a1\n"));
        assertTrue(s, s.contains("\trvTransportArgs: 7474, null, tcp:7474\n"));
        assertTrue(s, s.contains("\tconfigPath: /tmp/rb"));
    }

    @Test
    public void mistakenArgumentsAreReportedAndStopTheAgent() throws Exception {
        // Two session options at once must stop the agent with exit code 1 and a message naming
        // the options that exclude each other.
        Process p = java("COM.TIBCO.hawk.agent.HawkAgent", "-rvd_session", "7474", "", "tcp:7474",
            "-as_session", "m", "d", "l");
        String s = output(p);
        assertEquals(1, p.exitValue());
        assertTrue(s, s.contains("Only one of -rvd_session or -proxy_rvd_transport or -as_session may be specified."));

        // An option the Self module does not know must also stop AgentArgs with exit code 1.
        p = java("COM.TIBCO.hawk.agent.AgentArgs", "-agent_name", "a1", "-no_such_option", "x");
        s = output(p);
        assertEquals(1, p.exitValue());
        assertTrue(s, s.contains("Property no_such_option not supported for module Self."));
    }

    @Test
    public void agentSendsHeartbeatsAndAnswersAConsole() throws Exception {
        // Port 0 lets the Rvd pick a free port. The daemon address and the Hawk domain are both
        // built from that port, so the agent and the console meet only each other.
        Rvd rvd = new Rvd(0).start();
        String daemon = "tcp:" + rvd.getPort();
        String domain = "agenttest" + rvd.getPort();
        File repoDir = Files.createTempDirectory("repo").toFile();
        // The agent runs three modules. RuleBaseEngine reads rulebases from the system temp
        // directory, the second module gets -interval 2, and Repository stores its files in a new
        // temp directory that is checked below.
        Process agent = java("COM.TIBCO.hawk.agent.HawkAgent", "-rvd_session", "", "", daemon,
            "-agent_name", "agent1", "-hawk_domain", domain,
            "-M", "RuleBaseEngine", "-config_path", System.getProperty("java.io.tmpdir"),
            "-M", "TIBProtocolAdapter", "-interval", "2",
            "-M", "Repository", "-repository_name", "repo1", "-repository_dir", repoDir.getPath());
        AgentMonitor am = null;
        AgentManager man = null;
        try {
            // The console's properties name the same domain and daemon as the agent, with empty
            // service and network values.
            Map props = new HashMap();
            props.put("hawk_domain", domain);
            props.put("hawk_transport", "tibrv");
            props.put("rv_service", "");
            props.put("rv_network", "");
            props.put("rv_daemon", daemon);
            TIBHawkConsole console = TIBHawkConsoleFactory.getInstance().createHawkConsole(props);
            final BlockingQueue<AgentInstance> alive = new LinkedBlockingQueue<AgentInstance>();
            am = console.getAgentMonitor();
            // Each alive agent is queued. The poll below waits up to 30 s for the first one, and
            // null there means no heartbeat was seen.
            am.addAgentMonitorListener(new AgentMonitorListener() {
                public void onAgentAlive(AgentMonitorEvent e) { alive.add(e.getAgentInstance()); }
                public void onAgentExpired(AgentMonitorEvent e) {}
            });
            am.initialize();
            AgentInstance ai = alive.poll(30, TimeUnit.SECONDS);
            assertNotNull("agent not seen by the console", ai);
            assertEquals("agent1", ai.getAgentID().getName());
            assertEquals(domain, ai.getAgentID().getHawkDomain());
            List<String> names = new ArrayList<String>();
            for (MicroAgentID id : ai.getStatusMicroAgents())
                names.add(id.getName());
            assertTrue(names.toString(), names.contains(RBE));

            man = console.getAgentManager();
            man.initialize();
            // One agent runs in this domain, so exactly one RuleBaseEngine microagent is expected,
            // and it must belong to agent1.
            MicroAgentID[] ids = man.getMicroAgentIDs(RBE, 1);
            assertEquals(1, ids.length);
            assertEquals("agent1", ids[0].getAgent().getName());
            assertEquals("RuleBaseEngine", man.describe(ids[0]).getDisplayName());
            MicroAgentData d = man.invoke(ids[0], new MethodInvocation("getConfigInfo", new DataElement[0]));
            assertTrue(String.valueOf(d.getData()), d.getData() instanceof TabularData);

            // the Repository microagent stores a rulebase and gives it back
            String ops = "COM.TIBCO.hawk.config.rbengine.rulebase.operators.";
            // A minimal rulebase named stored: one rule whose data source subscribes to
            // getRuleBaseNames with an interval of 60000, and one test with no actions whose
            // operator compares the RuleBaseName field with "x".
            Rulebase rb = new Rulebase("stored", new Rule[] { new Rule(new DataSource(RBE, new MethodSubscription(
                "getRuleBaseNames", new DataElement[0], 60000)), new COM.TIBCO.hawk.config.rbengine.rulebase.Test[] {
                new COM.TIBCO.hawk.config.rbengine.rulebase.Test(new ConsequenceAction[0], new Operator(ops + "EqualsObject",
                    new Object[] { new Operator(ops + "RuleData", new Object[] { "RuleBaseName" }), "x" })) }) });
            MicroAgentID repo = man.getMicroAgentIDs("COM.TIBCO.hawk.microagent.Repository", 1)[0];
            d = man.invoke(repo, new MethodInvocation("addRuleBase",
                new DataElement[] { new DataElement("RulebaseXML", new RulebaseXML(rb)) }));
            // A successful addRuleBase returns null data, and the rulebase is written to the
            // repository directory as stored.hrb.
            assertNull(String.valueOf(d.getData()), d.getData());
            assertTrue(new File(repoDir, "stored.hrb").isFile());
            d = man.invoke(repo, new MethodInvocation("getRuleBaseNames", new DataElement[0]));
            // The stored name is read from the first row and first column of the table that
            // getRuleBaseNames returns.
            assertEquals("stored", ((TabularData) d.getData()).getAllDataElements()[0][0].getValue());
            d = man.invoke(repo, new MethodInvocation("getRuleBases",
                new DataElement[] { new DataElement("RuleBase", "stored") }));
            // Both sides are parsed back from their XML readers, so the check is that the rulebase
            // survives the round trip through the repository.
            assertEquals(new Rulebase(new RulebaseXML(rb).getXMLReader()),
                new Rulebase(((RulebaseXML[]) d.getData())[0].getXMLReader()));
        } finally {
            // Teardown runs even when an assertion fails: the console's manager and monitor are
            // shut down, the agent process is killed with up to 10 s to exit, and the Rvd is
            // stopped last.
            if (man != null) man.shutdown();
            if (am != null) am.shutdown();
            agent.destroy();
            agent.waitFor(10, TimeUnit.SECONDS);
            rvd.stop();
        }
    }
}
