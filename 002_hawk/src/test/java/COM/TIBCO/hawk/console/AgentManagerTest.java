/*
 * Starts an Rvd and two HawkAgent JVMs, agentA and agentB, on the Rvd's port and a shared domain,
 * then builds a console AgentManager on the same daemon and domain. engines() waits until both
 * agent logs report startup and then looks up their RuleBaseEngine microagents. The test
 * subscribes to getConfigInfo on the first engine, expects two tabular deliveries from it, then
 * cancels and runs a groupOp on both engines. stop() shuts down the manager first, then the agent
 * processes, then the Rvd.
 */
package COM.TIBCO.hawk.console;

import COM.TIBCO.hawk.console.hawkeye.AgentManager;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.tibrvd.Rvd;

import static org.junit.Assert.*;

/**
 * A console's AgentManager against two agents running in JVMs of their own
 * over the messaging stand-in: a subscription delivers data repeatedly, and a
 * group operation collects the replies of both agents.
 */
public class AgentManagerTest {

    static final String RBE = "COM.TIBCO.hawk.microagent.RuleBaseEngine";

    Rvd rvd;
    List<Process> agents = new ArrayList<Process>();
    List<File> logs = new ArrayList<File>();
    AgentManager man;

    /**
     * The child JVM uses surefire's test class path when that property is set and falls back to
     * java.class.path otherwise.
     */
    void agent(String name, String daemon, String domain) throws Exception {
        File dir = Files.createTempDirectory("rb").toFile();
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
            "-Djava.library.path=" + System.getProperty("java.library.path"),
            "COM.TIBCO.hawk.agent.HawkAgent", "-rvd_session", "", "", daemon, "-agent_name", name,
            "-hawk_domain", domain, "-M", "RuleBaseEngine",
            "-config_path", dir.getPath()));
        File log = new File(dir, name + ".log");
        // deleteOnExit removes entries in reverse order of registration, so the log goes before
        // its directory, which must be empty to be deleted.
        dir.deleteOnExit();
        log.deleteOnExit();
        // Merging stderr into the log file lets engines() find the startup line whichever stream
        // it is written to.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
        logs.add(log);
        agents.add(p);
    }

    @Before
    public void start() throws Exception {
        rvd = new Rvd(0).start();
        String daemon = "tcp:" + rvd.getPort();
        // The domain carries the port, for example port 7500 gives mantest7500, so the agents and
        // the console share it.
        String domain = "mantest" + rvd.getPort();
        agent("agentA", daemon, domain);
        agent("agentB", daemon, domain);
        Map props = new HashMap();
        props.put("hawk_domain", domain);
        props.put("hawk_transport", "tibrv");
        props.put("rv_service", "");
        props.put("rv_network", "");
        props.put("rv_daemon", daemon);
        TIBHawkConsole console = TIBHawkConsoleFactory.getInstance().createHawkConsole(props);
        man = console.getAgentManager();
        // The manager must be initialized before engines(), subscribe or groupOp are called on it.
        man.initialize();
    }

    @After
    public void stop() throws Exception {
        // man stays null if start() failed before the console was built.
        if (man != null) man.shutdown();
        for (Process p : agents) {
            p.destroy();
            // Each agent gets at most ten seconds to exit before teardown moves on.
            p.waitFor(10, TimeUnit.SECONDS);
        }
        rvd.stop();
    }

    /** The RuleBaseEngine of each agent, once both have started. */
    MicroAgentID[] engines() throws Exception {
        // One thirty-second deadline covers both logs together, not each log separately.
        long deadline = System.currentTimeMillis() + 30000;
        for (File log : logs)
            while (!new String(Files.readAllBytes(log.toPath())).contains("Hawk Agent started successfully!")) {
                assertTrue("agent not started: " + log, System.currentTimeMillis() < deadline);
                Thread.sleep(200);
            }
        // The assertion below demands exactly two engines, one per agent.
        MicroAgentID[] ids = man.getMicroAgentIDs(RBE, 2);
        assertEquals(2, ids.length);
        return ids;
    }

    @Test
    public void subscriptionDeliversDataRepeatedlyAndGroupOpCollectsBothAgents() throws Exception {
        MicroAgentID[] ids = engines();

        final BlockingQueue<Object> data = new LinkedBlockingQueue<Object>();
        Subscription s = man.subscribe(ids[0], new MethodSubscription("getConfigInfo", new DataElement[0], 500),
            new SubscriptionHandler() {
                // Data and errors both go into the queue, so a failure shows up in the assertion
                // message instead of as a bare timeout.
                public void onData(Subscription s, MicroAgentData d) { data.add(d); }
                public void onError(Subscription s, MicroAgentException e) { data.add(e); }
                public void onErrorCleared(Subscription s) {}
                public void onTermination(Subscription s, MicroAgentException e) { data.add(e); }
            }, "handback");
        for (int i = 0; i < 2; i++) {
            // poll returns null after ten seconds, which fails the instanceof check with the
            // message "null".
            Object d = data.poll(10, TimeUnit.SECONDS);
            assertTrue(String.valueOf(d), d instanceof MicroAgentData);
            assertEquals(ids[0], ((MicroAgentData) d).getSource());
            assertTrue(String.valueOf(d), ((MicroAgentData) d).getData() instanceof TabularData);
        }
        // The subscription is cancelled before the group operation, so further deliveries cannot
        // reach the queue.
        s.cancel();

        MicroAgentData[] replies = man.groupOp(ids, new MethodInvocation("getConfigInfo", new DataElement[0]));
        assertEquals(2, replies.length);
        Set<String> from = new HashSet<String>();
        for (MicroAgentData d : replies) {
            assertTrue(String.valueOf(d.getData()), d.getData() instanceof TabularData);
            from.add(d.getSource().getAgent().getName());
        }
        // With exactly two replies and this two-name set, each agent replied once, in either
        // order.
        assertEquals(new HashSet<String>(Arrays.asList("agentA", "agentB")), from);
    }
}
