package com.tibco.tibrv;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.util.Date;

import org.junit.Test;

public class TibrvMsgTest
{
    @Test
    public void everyFieldTypeRoundTripsThroughBytes() throws Exception
    {
	TibrvMsg inner = new TibrvMsg();
	inner.add("x", "y");
	Object[][] values = {
	    {inner, TibrvMsg.MSG}, {new Date(12345L), TibrvMsg.DATETIME}, {new byte[] {1, 2}, TibrvMsg.OPAQUE},
	    {"text \u00e9", TibrvMsg.STRING}, {Boolean.TRUE, TibrvMsg.BOOL}, {(byte) -3, TibrvMsg.I8},
	    {(short) 200, TibrvMsg.U8}, {(short) -300, TibrvMsg.I16}, {65000, TibrvMsg.U16},
	    {-70000, TibrvMsg.I32}, {4000000000L, TibrvMsg.U32}, {-5L, TibrvMsg.I64}, {6L, TibrvMsg.U64},
	    {1.5f, TibrvMsg.F32}, {2.25, TibrvMsg.F64}, {7474, TibrvMsg.IPPORT16},
	    {InetAddress.getByName("127.0.0.1"), TibrvMsg.IPADDR32}, {new byte[] {3}, TibrvMsg.I8ARRAY},
	    {new short[] {1}, TibrvMsg.U8ARRAY}, {new short[] {-1}, TibrvMsg.I16ARRAY}, {new int[] {2}, TibrvMsg.U16ARRAY},
	    {new int[] {-2}, TibrvMsg.I32ARRAY}, {new long[] {3}, TibrvMsg.U32ARRAY}, {new long[] {-3}, TibrvMsg.I64ARRAY},
	    {new long[] {4}, TibrvMsg.U64ARRAY}, {new float[] {.5f}, TibrvMsg.F32ARRAY}, {new double[] {.25}, TibrvMsg.F64ARRAY},
	    {new TibrvXml("<a/>".getBytes()), TibrvMsg.XML}, {new String[] {"s", "t"}, TibrvMsg.STRINGARRAY},
	    {new TibrvMsg[] {inner}, TibrvMsg.MSGARRAY}};
	TibrvMsg msg = new TibrvMsg();
	for (int i = 0; i < values.length; i++)
	    msg.add("f" + i, values[i][0], (Short) values[i][1]);
	msg.setSendSubject("A.B");
	msg.setReplySubject("_INBOX.x.1");

	TibrvMsg back = new TibrvMsg(msg.getAsBytes());
	assertEquals("A.B", back.getSendSubject());
	assertEquals("_INBOX.x.1", back.getReplySubject());
	assertEquals(values.length, back.getNumFields());
	for (int i = 0; i < values.length; i++)
	{
	    TibrvMsgField f = back.getFieldByIndex(i);
	    assertEquals("f" + i, f.name);
	    assertEquals(TibrvMsg.getTypeName(f.type), ((Short) values[i][1]).shortValue(), f.type);
	    assertEquals(f.name, TibrvMsg.format(msg.get(f.name)), TibrvMsg.format(f.data));
	}
	assertEquals("y", ((TibrvMsg[]) back.get("f29"))[0].get("x"));
	assertEquals(String.valueOf(65000), String.valueOf(back.get("f8")));
    }

    @Test
    public void repeatedNamesKeepTheirOrder() throws Exception
    {
	TibrvMsg msg = new TibrvMsg();
	msg.add("listener", "a");
	msg.add("other", 1);
	msg.add("listener", "b");
	TibrvMsg back = new TibrvMsg(msg.getAsBytes());
	assertEquals("a", back.getFieldInstance("listener", 1).data);
	assertEquals("b", back.getFieldInstance("listener", 2).data);
	assertNull(back.getFieldInstance("listener", 3));
	assertNull(back.getField("missing"));
	assertNull(back.get("missing"));

	back.update("listener", "c");
	assertEquals("c", back.get("listener"));
	assertTrue(back.removeField("listener"));
	assertEquals("b", back.get("listener"));
	assertFalse(back.removeField("missing"));
    }

    @Test
    public void valuesThatDoNotFitTheirTypeAreRefused() throws Exception
    {
	TibrvMsg msg = new TibrvMsg();
	try
	{
	    msg.add("n", "not a number", TibrvMsg.I32);
	    fail();
	}
	catch (TibrvException e)
	{
	    assertEquals(TibrvStatus.CONVERSION_FAILED, e.error);
	}
	try
	{
	    msg.add("o", new Object());
	    fail();
	}
	catch (TibrvException e)
	{
	    assertEquals(TibrvStatus.INVALID_TYPE, e.error);
	}
	try
	{
	    msg.getFieldByIndex(0);
	    fail();
	}
	catch (TibrvException e)
	{
	    assertNotNull(e.getMessage());
	}
    }
}
