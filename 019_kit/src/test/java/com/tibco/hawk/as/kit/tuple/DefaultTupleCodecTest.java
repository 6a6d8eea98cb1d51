package com.tibco.hawk.as.kit.tuple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tibco.as.space.Tuple;

import java.util.Date;

import org.junit.Test;

public class DefaultTupleCodecTest {

  /**
   * Plain values stay readable by name, objects and tuples come back as they went in, and a null
   * value leaves no field behind.
   */
  @Test
  public void valuesComeBackAsPut() throws Exception {
    DefaultTupleCodec codec = DefaultTupleCodec.getInstance();
    Tuple t = Tuple.create();
    codec.putInTuple(t, "i", 7);
    codec.putInTuple(t, "s", "x");
    assertEquals(Integer.valueOf(7), t.getInt("i"));
    assertEquals("x", codec.getFromTuple(t, "s", DataType.SerializedBlob));

    Date d = new Date(1234L);
    codec.putInTuple(t, "obj", d);
    assertTrue(t.get("obj") instanceof byte[]);
    assertEquals(d, codec.getFromTuple(t, "obj", DataType.SerializedBlob));

    Tuple inner = Tuple.create();
    inner.putString("command", "error");
    codec.putInTuple(t, "payload", inner);
    assertEquals("error", codec.getAsTupleFromTuple(t, "payload").getString("command"));
    Tuple copy = Tuple.create();
    copy.deserialize(t.getBlob("payload"));
    assertEquals("error", copy.getString("command"));

    codec.putInTuple(t, "payload", null);
    assertNull(codec.getAsTupleFromTuple(t, "payload"));
  }
}
