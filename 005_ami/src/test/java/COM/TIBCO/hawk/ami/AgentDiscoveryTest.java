/*
 * Runs the agent's AMI service against a local rvd, with an application session on the same
 * daemon, then uses the microagent the service discovers. A proxy for the microagent collection
 * records addMicroAgent and removeMicroAgent calls into events, and subscription handlers push
 * data into that same queue, so next returns discovery, data and removal in the order they arrive.
 * open starts the daemon and the service before each test, and close shuts them down.
 */
package COM.TIBCO.hawk.ami;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import COM.TIBCO.hawk.agent.macollection.LocalMicroAgentServer;
import COM.TIBCO.hawk.agent.macollection.MicroAgent;
import COM.TIBCO.hawk.agent.mafactories.tibrv.AmiTibrvService;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.talon.SubscriptionHandler;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvRvdTransport;

import stubs.tibrvd.Rvd;

/**
 * The agent's AMI service (002's mafactories/tibrv) discovers an application's session over the
 * messaging stand-in, and its microagent answers as any microagent does.
 */
public class AgentDiscoveryTest
{
    Rvd rvd;
    AmiTibrvService service;
    LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

    /** The agent's microagent collection, as far as the AMI service uses it: it records what it is told. */
    LocalMicroAgentServer collection = (LocalMicroAgentServer) Proxy.newProxyInstance(getClass().getClassLoader(),
	    new Class[] { LocalMicroAgentServer.class }, new InvocationHandler()
	    {
		public Object invoke(Object proxy, Method m, Object[] args)
		{
		    // An addition queues the MicroAgent itself, and a removal queues a string with the
		    // microagent's name, so the test can compare it as text.
		    if (m.getName().equals("addMicroAgent"))
			events.add(args[0]);
		    else if (m.getName().equals("removeMicroAgent"))
			events.add("removed " + ((MicroAgent) args[0]).getMicroAgentID().getName());
		    return null;
		}
	    });

    @Before
    public void open() throws Exception
    {
	Tibrv.open();
	// Port 0 lets the daemon choose a free port; the service's transport and the session's
	// rv_daemon both use getPort, so they meet on the same daemon.
	rvd = new Rvd(0).start();
	service = new AmiTibrvService(collection, new TibrvRvdTransport(null, null, "tcp:" + rvd.getPort()),
		new Agent("agent1", "host1", "dom", System.currentTimeMillis()));
    }

    @After
    public void close() throws Exception
    {
	// The service is shut down before its daemon stops.
	service.shutdown();
	rvd.stop();
    }

    Object next() throws Exception
    {
	// poll waits up to 20 seconds and returns null on timeout, which fails the assertion.
	Object o = events.poll(20, TimeUnit.SECONDS);
	assertNotNull("nothing from the agent within 20 s", o);
	return o;
    }

    @Test
    public void agentListsInvokesSubscribesAndRemovesTheApplication() throws Exception
    {
	Map config = new HashMap();
	config.put("hawk_transport", "tibrv");
	config.put("rv_daemon", "tcp:" + rvd.getPort());
	AmiSession session = AmiSessionFactory.getInstance().getAmiSession(config, "test.app", "Test App", "help");
	session.addMethod(new AmiSessionTest.Add());
	AmiSessionTest.Ticks ticks = new AmiSessionTest.Ticks();
	session.addMethod(ticks);
	// Both methods are added before announce; AmiSessionTest shows that addMethod after announce
	// is refused.
	session.announce();

	MicroAgent ma = (MicroAgent) next();
	assertEquals("test.app", ma.getMicroAgentID().getName());
	assertEquals("Test App", ma.getMicroAgentID().getDisplayName());
	assertEquals(3, ma.getMicroAgentDescriptor().getMethodDescriptors().length); // add, ticks, _onUnsolicitedMsg

	MicroAgentData d = ma.invoke(new MethodInvocation("add",
		new DataElement[] { new DataElement("a", Integer.valueOf(20)), new DataElement("b", Integer.valueOf(22)) }));
	// 20 + 22 = 42, read from the reply's composite under the declared return name sum.
	assertEquals(d.toString(), 42, ((CompositeData) d.getData()).getValue("sum"));

	SubscriptionHandler handler = new SubscriptionHandler()
	{
	    public void onData(Subscription sub, MicroAgentData data)
	    {
		events.add(data.getData());
	    }

	    public void onError(Subscription sub, MicroAgentException error)
	    {
		events.add(error);
	    }

	    public void onErrorCleared(Subscription sub)
	    {
	    }

	    public void onTermination(Subscription sub, MicroAgentException reason)
	    {
	    }
	};
	// The subscription to _onUnsolicitedMsg routes the session's unsolicited messages to handler,
	// which queues their data; the text is read back under TEXT.
	ma.subscribe(ma.getMicroAgentID(), new MethodSubscription("_onUnsolicitedMsg", null), handler, null);
	session.sendUnsolicitedMsg(AmiConstants.ALERT_TYPE_ERROR, "queue full", 9);
	assertEquals("queue full", ((CompositeData) next()).getValue("TEXT"));

	ma.subscribe(ma.getMicroAgentID(), new MethodSubscription("ticks", null), handler, null);
	// The tick is fired only once the subscription has reached the session, which shows as a
	// non-empty async context list; waiting up to 10 s keeps onData from running before anyone is
	// subscribed.
	long deadline = System.currentTimeMillis() + 10000;
	while (session.getAsyncContextList().isEmpty() && System.currentTimeMillis() < deadline)
	    Thread.sleep(50);
	ticks.onData();
	Object tick = next();
	// Ticks counts from zero, so the first published value is 1.
	assertEquals(String.valueOf(tick), 1, ((CompositeData) tick).getValue("n"));

	session.stop();
	// Stopping the session makes the service remove the microagent, which the proxy reports as
	// this string.
	assertEquals("removed test.app", next());
    }
}
