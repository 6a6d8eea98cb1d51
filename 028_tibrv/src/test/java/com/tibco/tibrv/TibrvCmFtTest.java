package com.tibco.tibrv;

import static org.junit.Assert.*;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.tibrvd.Rvd;

public class TibrvCmFtTest
{
    Rvd rvd;
    TibrvRvdTransport transport;
    TibrvQueue queue;

    @Before
    public void open() throws Exception
    {
	Tibrv.open();
	rvd = TibrvTransportTest.daemon();
	transport = new TibrvRvdTransport("7474", null, "tcp:" + rvd.getPort());
	queue = new TibrvQueue();
	new TibrvDispatcher(queue);
    }

    @After
    public void close() throws Exception
    {
	rvd.stop();
	Tibrv.close();
    }

    @Test
    public void certifiedMessagesAreNumberedConfirmedAndInTheLedger() throws Exception
    {
	TibrvCmTransport pub = new TibrvCmTransport(transport, "PUB", true, null, true);
	TibrvCmTransport sub = new TibrvCmTransport(new TibrvRvdTransport("7474", null, "tcp:" + rvd.getPort()), "SUB", true, null, true);
	final LinkedBlockingQueue<String> got = new LinkedBlockingQueue<String>();
	new TibrvCmListener(queue, new TibrvMsgCallback()
	{
	    public void onMsg(TibrvListener listener, TibrvMsg msg)
	    {
		try
		{
		    got.add(TibrvCmMsg.getSender(msg) + " " + TibrvCmMsg.getSequence(msg));
		}
		catch (TibrvException e)
		{
		    got.add(e.toString());
		}
	    }
	}, sub, "CM.DATA", null);
	pub.addListener("LATE", "CM.DATA");
	TibrvMsg msg = new TibrvMsg();
	msg.setSendSubject("CM.DATA");
	sub.send(msg);
	assertEquals("SUB 1", got.poll(5, TimeUnit.SECONDS));
	pub.send(msg);
	pub.send(msg);
	assertEquals("PUB 1", got.poll(5, TimeUnit.SECONDS));
	assertEquals("PUB 2", got.poll(5, TimeUnit.SECONDS));

	final TibrvMsg[] item = new TibrvMsg[1];
	TibrvCmReviewCallback review = new TibrvCmReviewCallback()
	{
	    public boolean onLedgerMsg(TibrvCmTransport cm, String subject, TibrvMsg m, Object closure)
	    {
		item[0] = m;
		return false;
	    }
	};
	long end = System.currentTimeMillis() + 5000;
	do
	{
	    Thread.sleep(20);
	    pub.reviewLedger(review, "CM.>", null);
	}
	while (item[0].getFieldInstance("listener", 2) == null && System.currentTimeMillis() < end);
	assertEquals(Long.valueOf(2), item[0].get("total_msgs"));
	assertEquals(Long.valueOf(2), item[0].get("seqno_last_sent"));
	TibrvMsg late = (TibrvMsg) item[0].getFieldInstance("listener", 1).data;
	TibrvMsg confirmed = (TibrvMsg) item[0].getFieldInstance("listener", 2).data;
	assertEquals("LATE", late.get("name"));
	assertEquals(Long.valueOf(0), late.get("last_confirmed"));
	assertEquals("SUB", confirmed.get("name"));
	assertEquals(Long.valueOf(2), confirmed.get("last_confirmed"));
	assertNull(item[0].getFieldInstance("listener", 3));
    }

    @Test
    public void theHeaviestLiveMemberIsActive() throws Exception
    {
	final LinkedBlockingQueue<String> actions = new LinkedBlockingQueue<String>();
	TibrvFtMemberCallback cb = new TibrvFtMemberCallback()
	{
	    public void onFtAction(TibrvFtMember member, String group, int action)
	    {
		actions.add(member.getWeight() + ":" + action);
	    }
	};
	TibrvFtMember light = new TibrvFtMember(queue, cb, transport, "G", 10, 1, 0.05, 0, 0.3, null);
	TibrvFtMember heavy = new TibrvFtMember(queue, cb, transport, "G", 20, 1, 0.05, 0.1, 0.3, null);
	assertEquals("20:1", actions.poll(5, TimeUnit.SECONDS));
	assertEquals("20:2", actions.poll(5, TimeUnit.SECONDS));
	assertNull(actions.poll(500, TimeUnit.MILLISECONDS));
	heavy.destroy();
	assertEquals("10:2", actions.poll(5, TimeUnit.SECONDS));
	TibrvFtMember heavier = new TibrvFtMember(queue, cb, transport, "G", 30, 1, 0.05, 0, 0.3, null);
	assertEquals("10:3", actions.poll(5, TimeUnit.SECONDS));
	assertEquals("30:2", actions.poll(5, TimeUnit.SECONDS));
	light.destroy();
	heavier.destroy();
    }
}
