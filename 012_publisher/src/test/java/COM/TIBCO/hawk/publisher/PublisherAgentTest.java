/*
 * Starts an rvd daemon in-process and a Hawk agent with RuleBaseEngine in a child JVM, then runs a
 * Publisher, configured through parsed command-line options, on the same daemon and domain. It
 * loads the rulebases diskWatch and cpuWatch, each of which raises a high alert once it is loaded.
 * The listener must receive only the cpuWatch alert, while publisher.alerts still holds both. The
 * alerts queue is filled on the publisher's callback thread and read by the test thread. stop
 * tears down the publisher, the agent and the daemon after the test.
 */
package COM.TIBCO.hawk.publisher;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import COM.TIBCO.hawk.config.rbengine.rulebase.ConsequenceAction;
import COM.TIBCO.hawk.config.rbengine.rulebase.DataSource;
import COM.TIBCO.hawk.config.rbengine.rulebase.Operator;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rule;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.rulebase.RulebaseXML;
import COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertHigh;
import COM.TIBCO.hawk.console.hawkeye.AgentID;
import COM.TIBCO.hawk.console.hawkeye.AgentManager;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.utilities.command.Command;
import COM.TIBCO.hawk.utilities.command.Parameter;

import stubs.tibrvd.Rvd;

/**
 * The publisher watching an agent that runs in a JVM of its own over the messaging stand-in:
 * the alerts the agent's rulebases post reach the publisher's listener, filtered by rulebase.
 */
public class PublisherAgentTest
{
    static final String RBE = "COM.TIBCO.hawk.microagent.RuleBaseEngine";
    static final String OPS = "COM.TIBCO.hawk.config.rbengine.rulebase.operators.";

    /**
     * Instance fields let stop reach whatever the test started. rvd is assigned first in the test,
     * so stop does not check it for null.
     */
    Rvd rvd;
    Process agent;
    Publisher publisher;
    BlockingQueue<PublisherAlert> alerts = new LinkedBlockingQueue<PublisherAlert>();

    @After
    public void stop() throws Exception
    {
	if (publisher != null)
	    publisher.stopPublisher();
	if (agent != null)
	{
	    agent.destroy();
	    agent.waitFor(10, TimeUnit.SECONDS);
	}
	rvd.stop();
    }

    /** A rulebase that posts a high alert while the engine lists it among its loaded rulebases. */
    static RulebaseXML rulebase(String name) throws Exception
    {
	// The rule compares each getRuleBaseNames row's RuleBaseName with name, so each rulebase
	// alerts only about itself. For example, rulebase("cpuWatch") posts cpuWatch is loaded.
	COM.TIBCO.hawk.config.rbengine.rulebase.Test test = new COM.TIBCO.hawk.config.rbengine.rulebase.Test(
		new ConsequenceAction[] { new ConsequenceAction(RBE, new MethodInvocation("sendAlertMessage",
			new DataElement[] { new DataElement("message", new AlertHigh(name + " is loaded")) })) },
		new Operator(OPS + "EqualsObject", new Object[] { new Operator(OPS + "RuleData", new Object[] { "RuleBaseName" }), name }));
	test.setName("loaded");
	Rule rule = new Rule(new DataSource(RBE, new MethodSubscription("getRuleBaseNames", new DataElement[0], 1000)),
		new COM.TIBCO.hawk.config.rbengine.rulebase.Test[] { test });
	return new RulebaseXML(new Rulebase(name, new Rule[] { rule }));
    }

    @Test
    public void alertsOfTheAgentsRulebasesReachTheListenerFiltered() throws Exception
    {
	rvd = new Rvd(0).start();
	String daemon = "tcp:" + rvd.getPort();
	// The domain embeds the daemon port, so runs on different ports use different domains.
	String domain = "pubagent" + rvd.getPort();
	// A fresh temporary directory is the agent's -config_path, so it starts with no rulebases from
	// earlier runs.
	File dir = Files.createTempDirectory("rb").toFile();
	File log = new File(dir, "agent.log");
	dir.deleteOnExit();
	log.deleteOnExit();
	// Prefers the surefire test class path when that property is set, so the child sees the test
	// classes.
	List<String> cmd = new ArrayList<String>(Arrays.asList(
		System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
		"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
		"-Djava.library.path=" + System.getProperty("java.library.path"),
		"COM.TIBCO.hawk.agent.HawkAgent", "-rvd_session", "", "", daemon, "-agent_name", "agent1",
		"-hawk_domain", domain, "-M", "RuleBaseEngine", "-config_path", dir.getPath()));
	agent = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();

	// PublisherCommand supplies the parameter definitions that the parse below fills in.
	Command command = new Command("PublisherAgentTest", "publisher over a running agent", new Parameter[0], null);
	command.addParameters(new PublisherCommand());
	command.parse(new String[] { "-hawk_rvd_session", "", "", daemon, "-hawk_domain", domain,
		"-filter_agent_alive", "ON", "-filter_agent_dead", "ON", "-filter_high_alerts", "ON",
		"-filter_medium_alerts", "ON", "-filter_low_alerts", "ON", "-filter_information", "OFF",
		"-filter_rulebase", "/cpu.*/", "-filter_host_name", "ALL", "-filter_dns_name", "ALL" }, true);
	// Only alerts are recorded. The other listener callbacks do nothing.
	publisher = new Publisher(command, new PublisherListener()
	{
	    public void publisherStartup() {}
	    public void publisherShutdown() {}
	    public void publishAgentAlive(PublisherAgent inPublisherAgent) {}
	    public void publishAgentDead(PublisherAgent inPublisherAgent) {}
	    public void publishAlert(PublisherAlert inPublisherAlert) { alerts.add(inPublisherAlert); }
	    public void publishAlertClear(AgentID inAgentID, PublisherAlert inPublisherAlert, String inType) {}
	}, null, null);
	publisher.startPublisher();

	// The agent is not queried until its log says it started, with the wait capped at 30 s.
	long deadline = System.currentTimeMillis() + 30000;
	while (!new String(Files.readAllBytes(log.toPath())).contains("Hawk Agent started successfully!"))
	{
	    assertTrue("agent not started", System.currentTimeMillis() < deadline);
	    Thread.sleep(200);
	}
	AgentManager manager = publisher.getConsole().getAgentManager();
	manager.initialize();
	MicroAgentID[] ids = manager.getMicroAgentIDs(RBE, 1);
	assertEquals(1, ids.length);
	// diskWatch is added before cpuWatch, so the first alert that reaches the listener is not
	// simply the first rulebase added.
	for (String name : new String[] { "diskWatch", "cpuWatch" })
	    manager.invoke(ids[0], new MethodInvocation("addRuleBase",
		    new DataElement[] { new DataElement("RulebaseXML", rulebase(name)) }));

	// Waits up to 20 s for the first alert that passes the filter.
	PublisherAlert alert = alerts.poll(20, TimeUnit.SECONDS);
	assertNotNull("no alert reached the listener", alert);
	assertEquals("cpuWatch", alert.mRuleBaseName);
	assertEquals("agent1", alert.mAgentID.getName());
	assertEquals("cpuWatch is loaded", alert.mAlertText);
	assertEquals(Publisher.STATE_ALERT_HIGH, alert.mAlertState);
	// diskWatch posts its alert too: the publisher holds it, but the rulebase filter keeps it from the listener
	List<String> held = new ArrayList<String>();
	// Rebuilds the list of held rulebase names every 200 ms for up to 10 s, until diskWatch
	// appears among them.
	deadline = System.currentTimeMillis() + 10000;
	while (!held.contains("diskWatch") && System.currentTimeMillis() < deadline)
	{
	    Thread.sleep(200);
	    held.clear();
	    for (Enumeration e = publisher.alerts(null, null, -1); e.hasMoreElements();)
		held.add(((PublisherAlert) e.nextElement()).mRuleBaseName);
	}
	assertTrue(held.toString(), held.contains("diskWatch") && held.contains("cpuWatch"));
	// Once diskWatch is held, a second listener alert within 1 s would mean the filter let it
	// through.
	assertNull(alerts.poll(1, TimeUnit.SECONDS));
	manager.shutdown();
    }
}
