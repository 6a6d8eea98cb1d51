/*
 * Runs the publisher test program in this JVM as an AMI application and plays the agent's side
 * over one Tibrv transport. The @Before step starts a daemon and answers the publisher's
 * agent-initial request. It also sends heartbeats from a daemon thread, calls PublisherTest.main,
 * and waits for the AMI start announcement that carries the publisher's inbox. Each test calls AMI
 * methods on that inbox through invoke or returns, posts rule base events with postAlert, and
 * reads Publisher.log. The @After step clears running, stops the publisher and stops the daemon.
 */
package COM.TIBCO.hawk.publisher;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import COM.TIBCO.hawk.console.nest.shared.AgentInitialMsg;
import COM.TIBCO.hawk.console.nest.shared.AgentInstanceID;
import COM.TIBCO.hawk.console.nest.shared.AgentStaticInfo;
import COM.TIBCO.hawk.console.nest.shared.Alert;
import COM.TIBCO.hawk.console.nest.shared.HawkSerializer;
import COM.TIBCO.hawk.console.nest.shared.HawkSerializerFactory;
import COM.TIBCO.hawk.console.nest.shared.HawkSubjectNames;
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

import stubs.tibrvd.Rvd;

/**
 * The publisher test program as an AMI application over the messaging stand-in. The test plays
 * the agent's side: the AMI requests an agent sends to an application, and the heartbeats, initial
 * reply and rule base events a monitored agent publishes.
 */
public class PublisherAmiTest
{
    /**
     * Used both as the -hawk_domain option and as the domain of aiid, so the simulated agent and
     * the publisher share one domain.
     */
    static final String DOMAIN = "pubdom";

    Rvd rvd;
    TibrvRvdTransport agent;
    TibrvQueue queue;
    /**
     * Read by the heartbeat thread and cleared by close on the test thread; volatile makes the
     * heartbeat loop see the change.
     */
    volatile boolean running = true;
    /**
     * Filled by the dispatcher thread and drained by open, which blocks on it for the first
     * announcement.
     */
    LinkedBlockingQueue<TibrvMsg> starts = new LinkedBlockingQueue<TibrvMsg>();
    HawkSerializer ser = HawkSerializerFactory.getInstance().getSerializer();
    /**
     * Identity of the simulated agent; the heartbeats, the initial reply and every posted rule
     * base event carry it.
     */
    AgentInstanceID aiid = new AgentInstanceID("agent1", "host1", DOMAIN, System.currentTimeMillis(), 1);
    /**
     * Taken from the INBOX field of the start announcement; every AMI request goes to this
     * subject.
     */
    String inbox;

    @Before
    public void open() throws Exception
    {
	Tibrv.open();
	rvd = new Rvd(0).start();
	// Empty service and network strings; only the daemon argument points the transport at the
	// daemon's port.
	agent = new TibrvRvdTransport("", "", "tcp:" + rvd.getPort());
	queue = new TibrvQueue();
	// The dispatcher thread runs the callbacks of both listeners below; without it nothing would
	// ever reach starts or the initial-request handler.
	new TibrvDispatcher(queue);
	new TibrvListener(queue, new TibrvMsgCallback()
	{
	    public void onMsg(TibrvListener listener, TibrvMsg msg)
	    {
		starts.add(msg);
	    }
	}, agent, "_LOCAL._HAWK.AMI.START", null);
	// Replies to requests on agent1's initial subject with an AgentInitialMsg holding one Self
	// microagent status, no rule base statuses and the static info built below.
	new TibrvListener(queue, new TibrvMsgCallback()
	{
	    public void onMsg(TibrvListener listener, TibrvMsg request)
	    {
		try
		{
		    MicroAgentStatus[] mas = { new MicroAgentStatus(
			    new COM.TIBCO.hawk.console.nest.shared.MicroAgentID("COM.TIBCO.hawk.microagent.Self", "Self", "0"), 7L, false) };
		    AgentStaticInfo asi = new AgentStaticInfo(aiid, "cluster1", "_INBOX.agent1", new byte[] { 127, 0, 0, 1 },
			    new byte[] { 1 }, 5, 2, 0, "Linux", "6.1", "amd64");
		    agent.sendReply((TibrvMsg) ser.serializeAgentInitialMsg(new AgentInitialMsg(mas, new RuleBaseStatus[0], 1, asi)), request);
		}
		catch (Exception e)
		{
		    // A failure is only printed, so the requester simply gets no reply.
		    e.printStackTrace();
		}
	    }
	}, agent, HawkSubjectNames.getAgentInitialSubject(aiid.getAgentID()), null);
	// Sends the serialized aiid on agent1's heartbeat subject every 500 ms. It stops when running
	// turns false or on any exception, including an interrupted sleep.
	Thread beat = new Thread("test agent heartbeat")
	{
	    public void run()
	    {
		while (running)
		{
		    try
		    {
			TibrvMsg hb = (TibrvMsg) ser.serializeAgentInstanceID(aiid);
			hb.setSendSubject(HawkSubjectNames.getAgentHBSubject4(aiid.getAgentID()));
			agent.send(hb);
			Thread.sleep(500);
		    }
		    catch (Exception e)
		    {
			return;
		    }
		}
	    }
	};
	// A daemon thread cannot keep the JVM alive if it is still sleeping after the last test.
	beat.setDaemon(true);
	beat.start();

	// Deleted so listenerLog sees only lines written in this run; the path is relative to the
	// working directory.
	new File("Publisher.log").delete();
	String daemon = "tcp:" + rvd.getPort();
	PublisherTest.main(new String[] { "-ami_rvd_session", "", "", daemon, "-hawk_rvd_session", "", "", daemon,
		"-hawk_domain", DOMAIN, "-filter_agent_alive", "ON", "-filter_agent_dead", "ON", "-filter_high_alerts", "ON",
		"-filter_medium_alerts", "ON", "-filter_low_alerts", "ON", "-filter_information", "OFF",
		"-filter_rulebase", "/cpu.*/", "-filter_host_name", "ALL", "-filter_dns_name", "ALL" });
	// poll returns null after 10 seconds with no announcement, which the next assertion reports.
	TibrvMsg start = starts.poll(10, TimeUnit.SECONDS);
	assertNotNull("the publisher did not announce itself", start);
	assertEquals("COM.TIBCO.hawk.publisher.test", start.get("APP_NAME"));
	inbox = (String) start.get("INBOX");
    }

    @After
    public void close() throws Exception
    {
	running = false;
	// Uses invoke, not returns, so an error reply does not fail a test that already stopped the
	// publisher.
	invoke("stopPublisher", null);
	rvd.stop();
    }

    /**
     * Builds an AMI request with CONTEXT 0, NAME and ARGUMENTS (an empty message when args is
     * null). It sends the request to the publisher's inbox and waits up to 20 seconds; sendRequest
     * yields null on timeout. The whole reply comes back, ERROR field included.
     */
    TibrvMsg invoke(String name, TibrvMsg args) throws Exception
    {
	TibrvMsg m = new TibrvMsg();
	m.setSendSubject(inbox);
	m.add("CONTEXT", 0);
	m.add("NAME", name);
	m.add("ARGUMENTS", args == null ? new TibrvMsg() : args);
	TibrvMsg reply = agent.sendRequest(m, 20);
	assertNotNull(name + " did not answer", reply);
	return reply;
    }

    /**
     * Requires ERROR to be exactly Boolean.FALSE (a missing field fails too), prints the reply on
     * failure and hands back the RETURNS submessage.
     */
    TibrvMsg returns(String name, TibrvMsg args) throws Exception
    {
	TibrvMsg reply = invoke(name, args);
	assertEquals(reply.toString(), Boolean.FALSE, reply.get("ERROR"));
	return (TibrvMsg) reply.get("RETURNS");
    }

    /**
     * The alert text is rulebase + " high", which is what the getActiveAlerts check in the first
     * test searches for.
     */
    void postAlert(long id, String rulebase) throws Exception
    {
	RuleBaseStatus rb = new RuleBaseStatus(rulebase, 11L, 4, new long[] { id });
	Properties p = new Properties();
	Alert alert = new Alert(rulebase + " high", 4, id, System.currentTimeMillis(), p, rb, true, false);
	TibrvMsg m = (TibrvMsg) ser.serializeRuleBaseEventMsg(new RuleBaseEventMsg(aiid, 3, new RuleBaseStatus[] { rb }, rb, 1, alert, null));
	m.setSendSubject(HawkSubjectNames.getRBEventSubject5(aiid.getAgentID()));
	agent.send(m);
    }

    /** The test program's listener writes what it is handed to its log. */
    static String listenerLog() throws Exception
    {
	// Files.readAllBytes throws if the log has not been created yet, which ends the calling test.
	return new String(Files.readAllBytes(new File("Publisher.log").toPath()));
    }


    @Test
    public void publisherRunsAsAmiApplicationAndFiltersAlerts() throws Exception
    {
	// main has run, but the publisher is only started through the AMI call below.
	assertEquals(Boolean.FALSE, returns("isPublisherRunning", null).get("isRunning"));
	returns("startPublisher", null);
	assertEquals(Boolean.TRUE, returns("isPublisherRunning", null).get("isRunning"));

	TibrvMsg filters = returns("getAlertFilters", null);
	assertEquals("/cpu.*/", filters.get("Rulebase"));
	assertEquals("OFF", filters.get("Information"));

	// One 20-second deadline is shared by both waits that follow.
	long deadline = System.currentTimeMillis() + 20000;
	// Waits until the publisher has logged agent1 as alive before posting alerts; if the deadline
	// passes, the loop ends anyway and the later assertions report it.
	while (!listenerLog().contains("Agent Alive: agent1") && System.currentTimeMillis() < deadline)
	    Thread.sleep(200);
	postAlert(42L, "cpuWatch");
	postAlert(43L, "diskWatch");
	TibrvMsg all = new TibrvMsg();
	all.add("Alert Type", "ALL");
	all.add("Host Name", "ALL");
	all.add("Host DNS Name", "ALL");
	TibrvMsg active = null;
	// Polls with invoke so an error reply is retried until both alert texts appear or the deadline
	// passes.
	while (System.currentTimeMillis() < deadline)
	{
	    active = invoke("getActiveAlerts", all); // one RETURNS row per alert
	    if (String.valueOf(active).contains("diskWatch high") && String.valueOf(active).contains("cpuWatch high"))
		break;
	    Thread.sleep(200);
	}
	assertTrue(String.valueOf(active), active.toString().contains("diskWatch high"));
	assertTrue(String.valueOf(active), active.toString().contains("cpuWatch high"));

	// both alerts are held, but only the one of a rule base the filter lets through reaches the listener
	String log = listenerLog();
	assertTrue(log, log.contains("Alert[42]"));
	assertFalse(log, log.contains("Alert[43]"));
	TibrvMsg stats = returns("getEventStatistics", null);
	assertTrue(stats.toString(), ((Integer) stats.get("Alerts Processed")).intValue() >= 3);

	returns("stopPublisher", null);
	assertEquals(Boolean.FALSE, returns("isPublisherRunning", null).get("isRunning"));
    }

    @Test
    public void badFilterPatternIsReportedAndKeepsTheFilter() throws Exception
    {
	TibrvMsg args = new TibrvMsg();
	for (String name : new String[] { "Agent Alive", "Agent Dead", "Alert High", "Alert Medium", "Alert Low", "Information",
		"Host Name", "Host DNS Name" })
	    args.add(name, "CURRENT");
	args.add("Rulebase", "/cpu[/");
	TibrvMsg reply = invoke("setAlertFilters", args);
	assertEquals(Boolean.TRUE, reply.get("ERROR"));
	assertEquals("/cpu.*/", returns("getAlertFilters", null).get("Rulebase"));

	// update replaces the fields in the same message, so the second call differs only in Rulebase
	// and Information.
	args.update("Rulebase", "/mem.*/");
	args.update("Information", "ON");
	returns("setAlertFilters", args);
	TibrvMsg filters = returns("getAlertFilters", null);
	assertEquals("/mem.*/", filters.get("Rulebase"));
	assertEquals("ON", filters.get("Information"));
    }
}
