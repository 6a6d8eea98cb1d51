package com.tibco.hawk.as.kit;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class ProgramsTest {

  /**
   * Two ASInvocationServiceTest programs on one metaspace see each other join and the later one
   * gets the earlier one's counter back from its invocations.
   */
  @Test(timeout = 60000)
  public void invocationServiceTestProgramsInvokeEachOther() throws Exception {
    // A fresh domain and port, so that runs cannot join each other's metaspace.
    String domain = "prog" + System.nanoTime();
    String discovery = "tibpgm://" + Peer.freePort() + "/";
    String main = ASInvocationServiceTest.class.getName();
    Peer.Child first = new Peer.Child(main, domain, discovery, "\"\"", "16", "60000", "1");
    Peer.Child second = null;
    try {
      assertNotNull(first.await("New Set: 60000, 1", 20000));
      // Started only after the first child has printed its set, so the first child is there to see
      // the second one join.
      second = new Peer.Child(main, domain, discovery, "\"\"", "16", "200", "3");
      assertNotNull(first.await("MEMBER JOINED SPACE> XXX, .*", 20000));
      assertNotNull(second.await(".*Result PAYLOAD from member: \\d+ is Tuple\\{return=0\\}.*", 20000));
    } finally {
      first.stop();
      if (second != null)
        second.stop();
    }
  }
}
