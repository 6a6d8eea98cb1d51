package com.tibco.tibrv;

/**
 * The second process of TibrvTransportTest: answers requests on TEST.*.REQ, says TEST.READY
 * once it listens, and ends on TEST.STOP.
 */
public class RvPeer
{
    public static void main(String[] args) throws Exception
    {
	Tibrv.open();
	final TibrvTransport transport = new TibrvRvdTransport(args[0], null, args[1]);
	TibrvQueue queue = new TibrvQueue();
	new TibrvListener(queue, new TibrvMsgCallback()
	{
	    public void onMsg(TibrvListener listener, TibrvMsg msg)
	    {
		try
		{
		    TibrvMsg reply = new TibrvMsg();
		    reply.add("echo", msg.get("text") + " from " + msg.getSendSubject());
		    transport.sendReply(reply, msg);
		}
		catch (TibrvException e)
		{
		    e.printStackTrace();
		}
	    }
	}, transport, "TEST.*.REQ", null);
	final boolean[] stop = new boolean[1];
	new TibrvListener(queue, new TibrvMsgCallback()
	{
	    public void onMsg(TibrvListener listener, TibrvMsg msg)
	    {
		stop[0] = true;
	    }
	}, transport, "TEST.STOP", null);
	TibrvMsg ready = new TibrvMsg();
	ready.setSendSubject("TEST.READY");
	transport.send(ready);
	while (!stop[0])
	    if (!queue.timedDispatch(20))
		break;
	Tibrv.close();
    }
}
