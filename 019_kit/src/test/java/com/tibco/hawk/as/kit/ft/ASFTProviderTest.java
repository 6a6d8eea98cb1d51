package com.tibco.hawk.as.kit.ft;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.tibco.hawk.as.kit.Peer;

public class ASFTProviderTest {

  /**
   * Of two members the heavier one ends up active; when it stops the other one takes over.
   */
  @Test(timeout = 90000)
  public void higherWeightIsActiveAndTheOtherTakesOverWhenItStops() throws Exception {
    String domain = "ft" + System.nanoTime();
    String discovery = "tibpgm://" + Peer.freePort() + "/";
    // Weights 10 and 20: the second member started is the heavier one.
    Peer.Child light = new Peer.Child(FtMember.class.getName(), domain, discovery, "10");
    Peer.Child heavy = null;
    try {
      // Alone in the group, the light member becomes active.
      assertEquals("FT activate", light.await("FT .*", 20000));
      heavy = new Peer.Child(FtMember.class.getName(), domain, discovery, "20");
      // The heavier member takes over: it activates and the light member deactivates.
      assertEquals("FT activate", heavy.await("FT .*", 20000));
      assertEquals("FT deActivate", light.await("FT .*", 20000));
      // the heavy member stores the new active set right after its activate callback
      Thread.sleep(1000);
      heavy.stop();
      // With the heavy member gone, the light member is active again.
      assertEquals("FT activate", light.await("FT .*", 20000));
    } finally {
      light.stop();
      if (heavy != null)
        heavy.stop();
    }
  }
}
