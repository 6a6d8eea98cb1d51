/*
 * Runs HawkEvent and an agent as child JVMs that use a JMS broker, plus an rvd daemon that the
 * test starts in-process. It checks that Event.dat records the agent's AGENT_ALIVE event and an
 * entry for the service's own EventService microagent. The service is started first, and the agent
 * only after the service has written its initialization line, so the service is listening before
 * the agent appears. The finally block stops the children before the broker and the daemon.
 */
package COM.TIBCO.hawk.event;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubs.tibjms.Broker;
import stubs.tibrvd.Rvd;

import static org.junit.Assert.*;

/**
 * HawkEvent with -ems_transport and an agent with -ems_transport, each in a JVM of its own,
 * over a JMS server (its microagent goes over the messaging daemon, as the code sets it up).
 */
public class HawkEventOverJmsTest {

    /**
     * Like the helper in the data-grid test, but it also passes java.library.path so the child can
     * load the native messaging libraries.
     */
    static Process java(File dir, String out, String mainClass, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
            "-Djava.library.path=" + System.getProperty("java.library.path"), "-cp", System.getProperty("java.class.path"),
            mainClass));
        cmd.addAll(Arrays.asList(args));
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(dir, out)).start();
    }

    static String read(File f) throws Exception {
        return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
    }

    /**
     * Polls every 200 ms for up to 30 s. On timeout it fails with the file's current contents.
     */
    static void waitFor(File f, String text) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200))
            if (read(f).contains(text))
                return;
        fail("no \"" + text + "\" within 30 s:\n" + read(f));
    }

    @Test
    public void serviceRecordsAnAgentThatComesAliveOverJms() throws Exception {
        // Port 0 lets the broker and daemon pick free ports. The domain embeds the broker port, so
        // runs on different ports use different domains.
        Broker broker = new Broker(0).start();
        Rvd rvd = new Rvd(0).start();
        String url = "tcp://localhost:" + broker.getPort();
        String domain = "evjms" + broker.getPort();
        String daemon = "" + rvd.getPort();
        File dir = new File("hawkevent-jms");
        dir.mkdirs();
        File events = new File(dir, "data/Event.dat");
        events.delete();
        Process service = null, agent = null;
        try {
            // The three values after -ami_rvd_session follow the tibrv transport's service,
            // network, daemon order, with the network left empty.
            service = java(dir, "service.out", "COM.TIBCO.hawk.event.HawkEvent", "-hawk_domain", domain, "-ems_transport", url,
                "-ami_rvd_session", daemon, "", "tcp:" + daemon, "-datadir", new File(dir, "data").getPath());
            waitFor(events, "Initialized TIBCO Hawk Event Service");
            agent = java(dir, "agent.out", "COM.TIBCO.hawk.agent.HawkAgent", "-ems_transport", url,
                "-agent_name", "agent1", "-hawk_domain", domain,
                "-M", "AMIService", "-ami_rvd_session", daemon, "", "tcp:" + daemon, "-M", "TIBProtocolAdapter", "-interval", "2");
            waitFor(events, "AGENT_ALIVE : agent={ hawk-domain=" + domain + ", host-name=agent1");
            // the service's own microagent reached the agent over the daemon
            waitFor(events, "MicroAgentID=COM.TIBCO.hawk.event.EventService:0");
        } finally {
            // The agent is stopped before the service. The null checks cover a failure before
            // either process was started.
            for (Process p : new Process[] { agent, service })
                if (p != null) {
                    p.destroy();
                    p.waitFor(10, TimeUnit.SECONDS);
                }
            broker.stop();
            rvd.stop();
        }
    }
}
