/*
 * Runs application descriptions through AmiLoader against an Rvd daemon started for each test,
 * with the test answering as the agent would. Setup opens a transport to that daemon and a
 * listener that puts every message on the AMI start subject into a queue, so a test can call
 * announce and then wait for the announcement. One test sends a method call to the inbox the
 * announcement names and checks the reply. Two others build the description from an inline XML
 * string and check what happens at load time.
 */
package COM.TIBCO.hawk.ami.loader;

import static org.junit.Assert.*;

import java.io.File;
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
 * An application described by an XML file, run by the loader over the messaging stand-in; the
 * test plays the agent's side.
 */
public class AmiLoaderTest
{
    Rvd rvd;
    TibrvRvdTransport transport;
    TibrvQueue queue;
    LinkedBlockingQueue<TibrvMsg> starts = new LinkedBlockingQueue<TibrvMsg>();

    /** The application method the XML file names. */
    public static int add(int a, int b)
    {
	return a + b;
    }

    /** An application method on long values. */
    public static long twice(long a)
    {
	return 2 * a;
    }

    @Before
    public void open() throws Exception
    {
	Tibrv.open();
	// Port 0 is passed to Rvd, and the transport below reads the real port back with getPort
	// instead of assuming one.
	rvd = new Rvd(0).start();
	transport = new TibrvRvdTransport(null, null, "tcp:" + rvd.getPort());
	queue = new TibrvQueue();
	// The dispatcher thread runs the listener callbacks, so messages reach starts without the test
	// dispatching the queue itself.
	new TibrvDispatcher(queue);
	new TibrvListener(queue, new TibrvMsgCallback()
	{
	    public void onMsg(TibrvListener listener, TibrvMsg msg)
	    {
		starts.add(msg);
	    }
	}, transport, "_LOCAL._HAWK.AMI.START", null);
    }

    @After
    public void close() throws Exception
    {
	rvd.stop();
    }

    static String file(String name) throws Exception
    {
	// The description must be on the test classpath as a plain file, because File(URI) accepts
	// only file URIs and a resource inside a jar would fail here.
	return new File(AmiLoaderTest.class.getResource("/" + name).toURI()).getPath();
    }

    @Test
    public void xmlDescribedApplicationAnswers() throws Exception
    {
	AmiLoader loader = new AmiLoader(file("calc.xml"), transport, queue);
	loader.announce();
	// Waits at most ten seconds; poll returns null on timeout, which the next assertion reports as
	// no announcement.
	TibrvMsg start = starts.poll(10, TimeUnit.SECONDS);
	assertNotNull("no announcement", start);
	assertEquals("test.calc", start.get("APP_NAME"));

	TibrvMsg args = new TibrvMsg();
	args.add("a", 2);
	args.add("b", 40);
	TibrvMsg m = new TibrvMsg();
	m.setSendSubject((String) start.get("INBOX"));
	m.add("CONTEXT", 0);
	m.add("NAME", "add");
	m.add("ARGUMENTS", args);
	TibrvMsg reply = transport.sendRequest(m, 10);
	assertNotNull("add did not answer", reply);
	assertEquals(Boolean.FALSE, reply.get("ERROR"));
	// The reply nests the results in a RETURNS message; the arguments 2 and 40 sent above give
	// add's result of 42.
	assertEquals(42, ((TibrvMsg) reply.get("RETURNS")).get("sum"));
	loader.terminate();
    }

    @Test
    public void longValueBeyondIntRangeLoads() throws Exception
    {
	// 5000000000 is above Integer.MAX_VALUE (2147483647) and fits only in a long; the test passes
	// if the constructor returns without throwing.
	String xml = "<TIBHAWK_AMI><microagent name=\"x\"><method name=\"twice\""
		+ " invokeClass=\"COM.TIBCO.hawk.ami.loader.AmiLoaderTest\"><inputParameter name=\"a\" type=\"long\">"
		+ "<sampleValue value=\"5000000000\"/></inputParameter>"
		+ "<outputParameter name=\"d\" type=\"long\"/></method></microagent></TIBHAWK_AMI>";
	new AmiLoader(transport, queue, xml).terminate();
    }

    @Test
    public void methodMissingInTheInvokeClassIsReportedAtLoad() throws Exception
    {
	String xml = "<TIBHAWK_AMI><microagent name=\"x\"><method name=\"subtract\""
		+ " invokeClass=\"COM.TIBCO.hawk.ami.loader.AmiLoaderTest\"><inputParameter name=\"a\" type=\"int\"/>"
		+ "<outputParameter name=\"d\" type=\"int\"/></method></microagent></TIBHAWK_AMI>";
	try
	{
	    // No subtract method exists in this class, so the failure must come from building the
	    // description rather than from a later call.
	    new AmiLoader(transport, queue, xml);
	    fail("loaded a method that does not exist");
	}
	catch (AmiLoaderException e)
	{
	    assertTrue(e.getMessage(), e.getMessage().contains("invoke method 'subtract'"));
	}
    }
}
