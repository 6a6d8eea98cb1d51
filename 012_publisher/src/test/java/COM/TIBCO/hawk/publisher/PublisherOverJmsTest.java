/*
 * Runs an agent and the publisher test program in two child JVMs that share a JMS broker and an
 * rvd daemon, then drives the publisher through the agent from a console in this JVM. The agent
 * reaches the broker with -ems_transport and hosts the AMI service on the daemon. The publisher
 * joins that AMI session and uses its -ems_* options for its own console. Progress is followed by
 * polling output files, and the finally block stops the console, both processes, the broker and
 * the daemon.
 */
package COM.TIBCO.hawk.publisher;

import COM.TIBCO.hawk.console.hawkeye.AgentManager;
import COM.TIBCO.hawk.console.hawkeye.TIBHawkConsole;
import COM.TIBCO.hawk.console.hawkeye.TIBHawkConsoleFactory;
import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentID;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubs.tibjms.Broker;
import stubs.tibrvd.Rvd;

import static org.junit.Assert.*;

/**
 * The publisher started with its -ems_* options and an agent with -ems_transport, each in a JVM
 * of its own; a console over the JMS server starts the publisher through the agent.
 */
public class PublisherOverJmsTest
{
    /**
     * Starts mainClass with this JVM's java binary, library path and class path, working in dir.
     * Stdout and stderr are merged into dir/out, which is overwritten.
     */
    static Process java(File dir, String out, String mainClass, String... args) throws Exception
    {
	List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
		"-Djava.library.path=" + System.getProperty("java.library.path"), "-cp", System.getProperty("java.class.path"),
		mainClass));
	cmd.addAll(Arrays.asList(args));
	return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, out)).start();
    }

    /**
     * Returning an empty string for a missing file lets waitFor poll before the child process has
     * created it.
     */
    static String read(File f) throws Exception
    {
	return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
    }

    /**
     * Checks every 200 ms for 30 seconds (the sleep sits in the loop's update clause) and puts the
     * file's content in the failure message.
     */
    static void waitFor(File f, String text) throws Exception
    {
	for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200))
	    if (read(f).contains(text))
		return;
	fail("no \"" + text + "\" within 30 s:\n" + read(f));
    }

    @Test
    public void publisherWithEmsOptionsPublishesTheAgentOverJms() throws Exception
    {
	Broker broker = new Broker(0).start();
	Rvd rvd = new Rvd(0).start();
	String url = "tcp://localhost:" + broker.getPort();
	// Adding the broker port makes the domain distinct for each broker port.
	String domain = "pubjms" + broker.getPort();
	// Used bare as the AMI service argument and with "tcp:" as the daemon argument of both
	// processes.
	String daemon = "" + rvd.getPort();
	// Working directory of both children, so Publisher.log is written here; the old log is deleted
	// so waitFor cannot match a previous run.
	File dir = new File("publisher-jms").getAbsoluteFile();
	dir.mkdirs();
	File log = new File(dir, "Publisher.log");
	log.delete();
	Process agent = null, publisher = null;
	AgentManager man = null;
	try
	{
	    agent = java(dir, "agent.out", "COM.TIBCO.hawk.agent.HawkAgent", "-ems_transport", url,
		    "-agent_name", "agent1", "-hawk_domain", domain,
		    "-M", "AMIService", "-ami_rvd_session", daemon, "", "tcp:" + daemon, "-M", "TIBProtocolAdapter", "-interval", "2");
	    publisher = java(dir, "publisher.out", "COM.TIBCO.hawk.publisher.PublisherTest",
		    "-ami_rvd_session", daemon, "", "tcp:" + daemon, "-ems_url", url, "-ems_id", "hawk", "-ems_pw", "secret",
		    "-hawk_domain", domain, "-filter_agent_alive", "ON", "-filter_agent_dead", "ON", "-filter_high_alerts", "ON",
		    "-filter_medium_alerts", "ON", "-filter_low_alerts", "ON", "-filter_information", "OFF",
		    "-filter_rulebase", "ALL", "-filter_host_name", "ALL", "-filter_dns_name", "ALL");
	    // The console is built only after the publisher reports it has started.
	    waitFor(log, "Successfully started.");

	    // The console uses the same domain and reaches the broker through the tibems transport and
	    // the server URL.
	    Map props = new HashMap();
	    props.put("hawk_domain", domain);
	    props.put("hawk_transport", "tibems");
	    props.put("ems_server_url", url);
	    TIBHawkConsole console = TIBHawkConsoleFactory.getInstance().createHawkConsole(props);
	    man = console.getAgentManager();
	    man.initialize();
	    waitFor(new File(dir, "agent.out"), "Hawk Agent started successfully!");
	    // The publisher registers with the agent as a microagent of instance 0; querying before
	    // this line appears could find nothing.
	    waitFor(new File(dir, "agent.out"), "Adding MicroAgent: COM.TIBCO.hawk.publisher.test:0");
	    MicroAgentID[] ids = man.getMicroAgentIDs("COM.TIBCO.hawk.publisher.test", 1);
	    assertEquals("the publisher's microagent is not on the agent", 1, ids.length);

	    // The result is ignored; success is judged by the isRunning field of the next call's
	    // CompositeData.
	    man.invoke(ids[0], new MethodInvocation("startPublisher", new DataElement[0]));
	    CompositeData running = (CompositeData) man.invoke(ids[0],
		    new MethodInvocation("isPublisherRunning", new DataElement[0])).getData();
	    assertEquals(Boolean.TRUE, running.getValue("isRunning"));
	    // the publisher's own console (hawk_transport tibems from -ems_url) sees the agent
	    waitFor(log, "Agent Alive: agent1");
	    man.invoke(ids[0], new MethodInvocation("stopPublisher", new DataElement[0]));
	}
	finally
	{
	    // The console shuts down first. The publisher is destroyed before the agent, each getting
	    // up to 10 seconds to exit, and the broker and daemon go last.
	    if (man != null)
		man.shutdown();
	    for (Process p : new Process[] { publisher, agent })
		if (p != null)
		{
		    p.destroy();
		    p.waitFor(10, TimeUnit.SECONDS);
		}
	    broker.stop();
	    rvd.stop();
	}
    }
}
