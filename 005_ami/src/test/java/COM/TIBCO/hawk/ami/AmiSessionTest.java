/*
 * Plays the agent's side of the AMI protocol over a local rvd: it listens on the AMI announcement
 * subjects, sends requests to the session's inbox, and checks the replies, the published data and
 * the unsolicited messages. Add and Ticks are sample methods that the other AMI tests reuse. open
 * creates a new session for each test, which the test announces itself, and methods must be added
 * before announce. Apart from a few getter checks, the session is reached only through messages
 * sent on the agent transport.
 */
package COM.TIBCO.hawk.ami;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvDispatcher;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvRvdTransport;

import stubs.tibrvd.Rvd;

/**
 * An application's AMI session over the messaging stand-in; the test plays the agent's side with
 * the messages 002's mafactories/tibrv classes send.
 */
public class AmiSessionTest
{
    Rvd rvd;
    TibrvRvdTransport agent;
    TibrvQueue queue;
    AmiSession session;
    /**
     * Every message heard by any listener on queue lands here, and next filters by subject.
     */
    LinkedBlockingQueue<TibrvMsg> got = new LinkedBlockingQueue<TibrvMsg>();

    @Before
    public void open() throws Exception
    {
	Tibrv.open();
	rvd = new Rvd(0).start();
	agent = new TibrvRvdTransport(null, null, "tcp:" + rvd.getPort());
	queue = new TibrvQueue();
	// The dispatcher thread delivers messages from queue to the listener callbacks; without it
	// nothing reaches got.
	new TibrvDispatcher(queue);
	// The trailing wildcard covers the START, INFO and STOP announcements checked below.
	listen("_LOCAL._HAWK.AMI.>");
	Map config = new HashMap();
	config.put("hawk_transport", "tibrv");
	config.put("rv_daemon", "tcp:" + rvd.getPort());
	session = AmiSessionFactory.getInstance().getAmiSession(config, "test.app", "Test App", "An AMI test application.");
    }

    @After
    public void close() throws Exception
    {
	// Only the daemon is stopped here; each test stops its own sessions.
	rvd.stop();
    }

    String listen(String subject) throws Exception
    {
	new TibrvListener(queue, new TibrvMsgCallback()
	{
	    public void onMsg(TibrvListener listener, TibrvMsg msg)
	    {
		got.add(msg);
	    }
	}, agent, subject, null);
	return subject;
    }

    TibrvMsg next(String subject) throws Exception
    {
	// Messages on other subjects are dropped while searching, so a later call cannot find them;
	// each wait lasts up to 10 s.
	for (TibrvMsg m; (m = got.poll(10, TimeUnit.SECONDS)) != null; )
	    if (m.getSendSubject().equals(subject))
		return m;
	// fail throws, so the return after it only satisfies the compiler.
	fail("nothing on " + subject);
	return null;
    }

    /** Announces the session and returns its inbox, as the agent learns it. */
    String announce() throws Exception
    {
	session.announce();
	// INBOX is the subject on which the session answers requests, and every later request is sent
	// there.
	TibrvMsg start = next("_LOCAL._HAWK.AMI.START");
	assertEquals("test.app", start.get("APP_NAME"));
	assertEquals("Test App", start.get("DISPLAY_NAME"));
	return (String) start.get("INBOX");
    }

    TibrvMsg invoke(String inbox, String name, TibrvMsg args) throws Exception
    {
	TibrvMsg m = new TibrvMsg();
	m.setSendSubject(inbox);
	// A request carries CONTEXT, NAME and ARGUMENTS, and a null args becomes an empty message.
	m.add("CONTEXT", 0);
	m.add("NAME", name);
	m.add("ARGUMENTS", args == null ? new TibrvMsg() : args);
	// sendRequest waits up to 10 seconds and returns null on timeout, which the assertion turns
	// into a failure.
	TibrvMsg reply = agent.sendRequest(m, 10);
	assertNotNull(name + " did not answer", reply);
	return reply;
    }

    /**
     * Joins the NAME of each RETURNS field in field order, each followed by a space, so two
     * methods give "add ticks ".
     */
    static String names(TibrvMsg describe) throws Exception
    {
	StringBuffer s = new StringBuffer();
	for (int i = 0; i < describe.getNumFields(); i++)
	    if ("RETURNS".equals(describe.getFieldByIndex(i).name))
		s.append(((TibrvMsg) describe.getFieldByIndex(i).data).get("NAME")).append(' ');
	return s.toString();
    }

    static class Add extends AmiMethod
    {
	Add()
	{
	    super("add", "Adds two numbers.", AmiConstants.METHOD_TYPE_INFO);
	}

	public AmiParameterList getArguments()
	{
	    AmiParameterList l = new AmiParameterList();
	    l.add(new AmiParameter("a", "first", 0));
	    l.add(new AmiParameter("b", "second", 0));
	    return l;
	}

	public AmiParameterList getReturns()
	{
	    AmiParameterList l = new AmiParameterList();
	    l.add(new AmiParameter("sum", "a + b", 0));
	    return l;
	}

	public AmiParameterList onInvoke(AmiParameterList args) throws Exception
	{
	    // Arguments are read by position, index 0 being a and 1 being b as getArguments declares;
	    // with a = -5 and b = 3 the sum is -2, and the exception text becomes the reply's error
	    // message.
	    int sum = args.getInteger(0).intValue() + args.getInteger(1).intValue();
	    if (sum < 0)
		throw new AmiException(AmiErrors.AMI_REPLY_ERR, "negative sum");
	    AmiParameterList l = new AmiParameterList();
	    l.add(new AmiParameter("sum", sum));
	    return l;
	}
    }

    static class Ticks extends AmiAsyncMethod
    {
	/**
	 * n goes up on each onInvoke, so the first value published is 1.
	 */
	int n;

	Ticks()
	{
	    super("ticks", "Counts.", AmiConstants.METHOD_TYPE_INFO);
	}

	public AmiParameterList getArguments()
	{
	    return null;
	}

	public AmiParameterList getReturns()
	{
	    AmiParameterList l = new AmiParameterList();
	    l.add(new AmiParameter("n", "count", 0));
	    return l;
	}

	public AmiParameterList onInvoke(AmiParameterList args)
	{
	    AmiParameterList l = new AmiParameterList();
	    l.add(new AmiParameter("n", ++n));
	    return l;
	}
    }

    @Test
    public void applicationAnnouncesAnswersPublishesAndStops() throws Exception
    {
	session.addMethod(new Add());
	Ticks ticks = new Ticks();
	session.addMethod(ticks);
	String inbox = announce();

	// _describeMethods lists the two added methods in the order they were added.
	assertEquals("add ticks ", names(invoke(inbox, "_describeMethods", null)));

	TibrvMsg args = new TibrvMsg();
	args.add("a", 2);
	args.add("b", 3);
	TibrvMsg reply = invoke(inbox, "add", args);
	// On success ERROR is FALSE, and RETURNS holds sum = 2 + 3 = 5.
	assertEquals(Boolean.FALSE, reply.get("ERROR"));
	assertEquals(5, ((TibrvMsg) reply.get("RETURNS")).get("sum"));

	// an asynchronous subscription: data goes to its reply subject under its context
	String data = listen(agent.createInbox());
	// The start request nests the method to run, with its own CONTEXT 7, and supplies a DURATION
	// and the REPLY_SUBJECT on which data is published.
	TibrvMsg method = new TibrvMsg();
	method.add("NAME", "ticks");
	method.add("CONTEXT", 7);
	method.add("ARGUMENTS", new TibrvMsg());
	TibrvMsg startArgs = new TibrvMsg();
	startArgs.add("DURATION", 900);
	startArgs.add("REPLY_SUBJECT", data);
	startArgs.add("METHOD", method);
	assertEquals(Boolean.FALSE, invoke(inbox, "_startAsyncMethod", startArgs).get("ERROR"));
	// onData makes the session publish to that reply subject, tagged with context 7 and holding n
	// = 1.
	ticks.onData();
	TibrvMsg tick = next(data);
	assertEquals(7, tick.get("CONTEXT"));
	assertEquals(1, ((TibrvMsg) tick.get("RETURNS")).get("n"));

	session.sendUnsolicitedMsg(AmiConstants.ALERT_TYPE_WARNING, "disk low", 3);
	TibrvMsg info = next("_LOCAL._HAWK.AMI.INFO");
	// INFO carries the session's inbox, so the agent can tell which application sent it.
	assertEquals(inbox, info.get("INBOX"));
	assertEquals("WARNING", info.get("TYPE"));
	assertEquals("disk low", info.get("TEXT"));

	session.stop();
	// STOP carries the inbox together with STOP set to TRUE.
	TibrvMsg stop = next("_LOCAL._HAWK.AMI.STOP");
	assertEquals(inbox, stop.get("INBOX"));
	assertEquals(Boolean.TRUE, stop.get("STOP"));
    }

    @Test
    public void builtInMethodsAnswer() throws Exception
    {
	// createCommonMethods builds the built-in methods, and addMethods(session) registers them;
	// both happen before announce.
	session.createCommonMethods("test.app", "1.2.3", "2024-01-01", 1, 2, 3);
	session.addMethods(session);
	String inbox = announce();
	String described = names(invoke(inbox, "_describeMethods", null));
	for (String m : new String[] { "getReleaseVersion", "getTraceLevel", "setTraceLevel", "getTraceParameters",
		"setTraceParameters", "getMaxThreads", "setMaxThreads" })
	    assertTrue(described, described.contains(m + " "));

	TibrvMsg version = invoke(inbox, "getReleaseVersion", null);
	assertEquals(Boolean.FALSE, version.get("ERROR"));
	assertTrue(version.toString(), version.toString().contains("1.2.3"));

	TibrvMsg set = new TibrvMsg();
	set.add("Maximum Threads", 3);
	// Setting Maximum Threads to 3 changes the session's value, which is read back both directly
	// and through a getMaxThreads request.
	assertEquals(Boolean.FALSE, invoke(inbox, "setMaxThreads", set).get("ERROR"));
	assertEquals(3, session.getMaxThreads());
	assertEquals(3, ((TibrvMsg) invoke(inbox, "getMaxThreads", null).get("RETURNS")).getFieldByIndex(0).data);

	assertEquals(Boolean.FALSE, invoke(inbox, "getTraceLevel", null).get("ERROR"));
	assertEquals(Boolean.FALSE, invoke(inbox, "getTraceParameters", null).get("ERROR"));
	session.stop();
    }

    @Test
    public void methodWithoutDeclaredReturnsStillAnswers() throws Exception
    {
	// onInvoke returns an x that getReturns does not declare, and the session still replies
	// without error.
	session.addMethod(new AmiMethod("poke", "Returns a value it does not declare.", AmiConstants.METHOD_TYPE_ACTION)
	{
	    public AmiParameterList getArguments() { return null; }
	    public AmiParameterList getReturns() { return null; }
	    public AmiParameterList onInvoke(AmiParameterList args)
	    {
		AmiParameterList l = new AmiParameterList();
		l.add(new AmiParameter("x", 1));
		return l;
	    }
	});
	assertEquals(Boolean.FALSE, invoke(announce(), "poke", null).get("ERROR"));
	session.stop();
    }

    @Test
    public void stopBeforeAnnounceAndSuppliedQueueSurvivesStop() throws Exception
    {
	// Stopping a session that was never announced must not throw.
	session.stop();
	Map config = new HashMap();
	config.put("hawk_transport", "tibrv");
	config.put("rv_daemon", "tcp:" + rvd.getPort());
	// rv_queue hands the caller's queue to the session: getRvQueue returns that same object, and
	// stop leaves it valid.
	config.put("rv_queue", queue);
	AmiSession own = AmiSessionFactory.getInstance().getAmiSession(config, "queue.app", "Queue App", "help");
	assertSame(queue, own.getRvQueue());
	own.announce();
	own.stop();
	assertTrue("the caller's queue was destroyed", queue.isValid());
    }

    @Test
    public void methodFailureIsRepliedAsError() throws Exception
    {
	session.addMethod(new Add());
	String inbox = announce();
	TibrvMsg args = new TibrvMsg();
	args.add("a", -5);
	args.add("b", 3);
	TibrvMsg reply = invoke(inbox, "add", args);
	assertEquals(Boolean.TRUE, reply.get("ERROR"));
	assertEquals("negative sum", reply.get("ERROR_MSG"));
	try
	{
	    // Once the session is announced, addMethod throws AmiException.
	    session.addMethod(new Add());
	    fail("a method was added after announce");
	}
	catch (AmiException e)
	{
	}
	session.stop();
    }
}
