/*
 * Checks that a message sent on one daemon transport reaches a wildcard listener on a second
 * transport when both connect to the same stub daemon. A dispatcher runs the listener's callback
 * on the queue, and the callback hands each message to a blocking queue that the test polls. Sends
 * are repeated until a message arrives, because the listener's subscription may not have reached
 * the daemon yet.
 */
package com.tibco.tibrv;

import static org.junit.Assert.*;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubs.tibrvd.Rvd;

public class TibrvTransportTest
{
    @Test
    public void twoTransportsExchangeAMessageThroughTheDaemon() throws Exception
    {
	// The daemon is created with 0, and the port it actually listens on is read back with getPort
	// for both transports.
	Rvd rvd = new Rvd(0).start();
	Tibrv.open();
	try
	{
	    TibrvTransport a = new TibrvRvdTransport("7474", null, "tcp:" + rvd.getPort());
	    TibrvTransport b = new TibrvRvdTransport("7474", null, "tcp:" + rvd.getPort());
	    TibrvQueue queue = new TibrvQueue();
	    new TibrvDispatcher(queue);
	    final LinkedBlockingQueue<TibrvMsg> got = new LinkedBlockingQueue<TibrvMsg>();
	    new TibrvListener(queue, new TibrvMsgCallback()
	    {
		public void onMsg(TibrvListener listener, TibrvMsg msg)
		{
		    got.add(msg);
		}
	    }, a, "TEST.>", null);
	    TibrvMsg msg = new TibrvMsg();
	    msg.setSendSubject("TEST.ONE");
	    msg.add("text", "hello");
	    // the listener's subscription reaches the daemon on a connection of its own
	    TibrvMsg in = null;
	    // The loop runs at most 50 rounds of send then a 200 ms poll, so the test gives up after
	    // about 10 seconds (50 × 200 ms).
	    for (int i = 0; i < 50 && in == null; i++)
	    {
		b.send(msg);
		in = got.poll(200, TimeUnit.MILLISECONDS);
	    }
	    assertNotNull("no message through the daemon", in);
	    assertEquals("TEST.ONE", in.getSendSubject());
	    assertEquals("hello", in.get("text"));
	}
	finally
	{
	    // The daemon is stopped and the library closed even when an assertion fails, so a failed
	    // run leaves no daemon behind.
	    rvd.stop();
	    Tibrv.close();
	}
    }
}
