package com.tibco.tibrv;

import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.tibrvd.Rvd;

public class TibrvTransportTest
{
    Rvd rvd;
    String daemon;
    TibrvQueue queue;
    LinkedBlockingQueue<TibrvMsg> got = new LinkedBlockingQueue<TibrvMsg>();
    TibrvMsgCallback keep = new TibrvMsgCallback()
    {
	public void onMsg(TibrvListener listener, TibrvMsg msg)
	{
	    got.add(msg);
	}
    };

    @Before
    public void open() throws Exception
    {
	Tibrv.open();
	rvd = daemon();
	daemon = "tcp:" + rvd.getPort();
	queue = new TibrvQueue();
	new TibrvDispatcher(queue);
    }

    /** A daemon on a free port below the ephemeral range, so that it can be restarted on it. */
    static Rvd daemon() throws Exception
    {
	for (int i = 0; ; i++)
	{
	    try
	    {
		return new Rvd(20000 + (int) (Math.random() * 10000)).start();
	    }
	    catch (java.net.BindException e)
	    {
		if (i > 20)
		    throw e;
	    }
	}
    }

    @After
    public void close() throws Exception
    {
	rvd.stop();
	Tibrv.close();
    }

    TibrvMsg next() throws InterruptedException
    {
	return got.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void twoProcessesExchangeMessagesThroughTheDaemon() throws Exception
    {
	TibrvTransport transport = new TibrvRvdTransport("7474", null, daemon);
	new TibrvListener(queue, keep, transport, "TEST.>", null);
	Process peer = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
		"-cp", System.getProperty("java.class.path"),
		"-Djava.library.path=" + System.getProperty("java.library.path"),
		RvPeer.class.getName(), "7474", daemon).inheritIO().start();
	try
	{
	    TibrvMsg ready = next();
	    assertNotNull("peer did not come up", ready);
	    assertEquals("TEST.READY", ready.getSendSubject());

	    TibrvMsg request = new TibrvMsg();
	    request.setSendSubject("TEST.one.REQ");
	    request.add("text", "hello");
	    TibrvMsg reply = transport.sendRequest(request, 10);
	    assertEquals("hello from TEST.one.REQ", reply.get("echo"));
	    assertTrue(reply.getSendSubject().startsWith("_INBOX."));

	    request.setSendSubject("TEST.one.two.REQ");
	    long start = System.currentTimeMillis();
	    assertNull(transport.sendRequest(request, 0.3));
	    assertTrue(System.currentTimeMillis() - start >= 300);

	    TibrvMsg stop = new TibrvMsg();
	    stop.setSendSubject("TEST.STOP");
	    transport.send(stop);
	    assertTrue(peer.waitFor(20, TimeUnit.SECONDS));
	    assertEquals(0, peer.exitValue());
	}
	finally
	{
	    peer.destroy();
	}
    }

    @Test
    public void busesAdvisoriesAndOwnMessages() throws Exception
    {
	TibrvTransport a = new TibrvRvdTransport("7474", null, daemon);
	TibrvTransport b = new TibrvRvdTransport("7475", null, daemon);
	TibrvTransport rva = new TibrvRvaTransport("127.0.0.1", rvd.getPort(), 0);
	TibrvTransport same = new TibrvRvdTransport(String.valueOf(rvd.getPort()), null, daemon);
	new TibrvListener(queue, keep, a, "X.*", null);
	new TibrvListener(queue, keep, b, "X.*", null);
	new TibrvListener(queue, keep, same, "X.*", null);
	new TibrvListener(queue, keep, a, "_RV.>", "advisory");
	TibrvMsg msg = new TibrvMsg();
	msg.setSendSubject("X.B");
	for (TibrvTransport t : new TibrvTransport[] {b, same})
	{
	    // a sender hears itself once its listener reached the daemon
	    t.send(msg);
	    assertEquals(t, ((TibrvListener) next().getEvent()).getTransport());
	}
	msg.setSendSubject("X.Y.Z");
	a.send(msg);
	msg.setSendSubject("X.Y");
	a.send(msg);
	TibrvMsg own = next();
	assertEquals("X.Y", own.getSendSubject());
	assertEquals(a, ((TibrvListener) own.getEvent()).getTransport());
	rva.send(msg);
	assertEquals(same, ((TibrvListener) next().getEvent()).getTransport());
	assertNull(got.poll(300, TimeUnit.MILLISECONDS));

	int port = rvd.getPort();
	rvd.stop();
	TibrvMsg lost = next();
	assertEquals("_RV.WARN.SYSTEM.RVD.DISCONNECTED", lost.getSendSubject());
	assertEquals("WARN", lost.get("ADV_CLASS"));
	try
	{
	    a.send(msg);
	    fail();
	}
	catch (TibrvException e)
	{
	    assertEquals(TibrvStatus.DAEMON_NOT_CONNECTED, e.error);
	}
	rvd = new Rvd(port).start();
	TibrvMsg back = next();
	assertEquals("_RV.INFO.SYSTEM.RVD.CONNECTED", back.getSendSubject());
	assertEquals("RVD.CONNECTED", back.get("ADV_NAME"));
	a.send(msg);
	assertEquals("X.Y", next().getSendSubject());
	rvd.stop();
	try
	{
	    new TibrvRvdTransport("7474", null, daemon);
	    fail();
	}
	catch (TibrvException e)
	{
	    assertEquals(TibrvStatus.DAEMON_NOT_CONNECTED, e.error);
	}
    }

    @Test
    public void timerFiresOnTheDispatcherThread() throws Exception
    {
	final LinkedBlockingQueue<String> ticks = new LinkedBlockingQueue<String>();
	TibrvQueue q = new TibrvQueue();
	new TibrvDispatcher("ticker", q);
	TibrvTimer timer = new TibrvTimer(q, new TibrvTimerCallback()
	{
	    public void onTimer(TibrvTimer t)
	    {
		ticks.add(Thread.currentThread().getName() + " " + t.getClosure());
	    }
	}, 0.05, "c");
	assertEquals("ticker c", ticks.poll(5, TimeUnit.SECONDS));
	assertEquals("ticker c", ticks.poll(5, TimeUnit.SECONDS));
	timer.destroy();
	Thread.sleep(100);
	ticks.clear();
	assertNull(ticks.poll(200, TimeUnit.MILLISECONDS));
    }
}
