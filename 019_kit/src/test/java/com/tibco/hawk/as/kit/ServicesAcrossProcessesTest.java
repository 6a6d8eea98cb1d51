/*
 * Each test starts a Peer child with a fresh domain name from nanoTime and a discovery url on a
 * free port, so runs do not share a metaspace. It waits for the child's READY line, then joins the
 * same metaspace in this JVM with the same config, opens the agent-agent sync service and makes
 * requests across the two processes. The child is stopped and the factory destroyed in finally,
 * even when an assertion fails.
 */
package com.tibco.hawk.as.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.as.space.Member;
import com.tibco.as.space.Tuple;
import com.tibco.as.space.listener.SpaceMemberListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ServicesAcrossProcessesTest {

  /**
   * A member in another process is found, answers a request and requests this one; a context it
   * serves no handler for comes back as an error; when its process ends (it was the meeting
   * point) it is seen leaving and can no longer be reached.
   */
  @Test(timeout = 60000)
  public void membersInTwoProcessesInvokeEachOtherAndSeeLeave() throws Exception {
    String domain = "svc" + System.nanoTime();
    String discovery = "tibpgm://" + Peer.freePort() + "/";
    Peer.Child child = new Peer.Child(Peer.class.getName(), domain, discovery);
    ASResourceFactory fac = null;
    try {
      // The child prints "READY " and its id, six characters before the id, so for "READY abc"
      // substring(6) gives "abc".
      String ready = child.await("READY .*", 20000);
      assertNotNull("peer did not join", ready);
      String childId = ready.substring(6);

      fac = ASResourceFactory.getInstance(Peer.config(domain, discovery));
      fac.init();
      fac.registerInvocationHandler(ServiceContext.AGENT_AGENT_SERVER, new Peer.Pong("parent"));
      SyncService s = fac.getSyncService(ASResourceFactory.Channels.AGENT_AGENT_RPC_CHANNEL, true, true, true);
      s.init();
      final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
      // The join and leave events are queued as strings so that awaitEvent can wait for one of
      // them with a timeout.
      fac.registerSpaceMemberListener(s.getSpace(), new SpaceMemberListener() {
        public void onJoin(String space, Member m, Member.DistributionRole role) {
          events.add("join " + m.getId());
        }
        public void onLeave(String space, Member m) {
          events.add("leave " + m.getId());
        }
        public void onUpdate(String space, Member m, Member.DistributionRole role) {
        }
      });
      // Requests are sent only after the child is seen joining the service space, so the request
      // has a member to reach.
      assertTrue(awaitEvent(events, "join " + childId));

      Member peer = fac.getMember(s.getSpaceName(), childId);
      Tuple req = Tuple.create();
      req.putString("ping", "from-parent");
      // The child's Pong("child") answers this request; the child's own loop requests this member,
      // whose Pong("parent") answers, and the child prints that reply.
      assertEquals("pong:from-parent:child", s.request(peer, ServiceContext.AGENT_AGENT_SERVER, req, 5000L).getString("value"));
      assertEquals("REPLY pong:from-child:parent", child.await("REPLY .*", 10000));

      try {
        // The child registers handlers only for AGENT_AGENT_SERVER and AGENT_REPO_DISCOVERY, so
        // this context has no handler on its side.
        s.request(peer, ServiceContext.AGENT_REPO_SERVER, req, 5000L);
        fail("no handler for the context, yet a reply");
      } catch (Exception e) {
        assertTrue(e.getMessage(), e.getMessage().contains("Remote Handler not found"));
      }

      // The child was started first, the meeting point of discovery; stopping it here and again in
      // finally covers the failure paths too.
      child.stop();
      assertTrue(awaitEvent(events, "leave " + childId));
      try {
        // The Member obtained before the leave is reused, so the error comes from that member
        // being gone.
        s.request(peer, ServiceContext.AGENT_AGENT_SERVER, req, 5000L);
        fail("member left, yet a reply");
      } catch (Exception e) {
        assertTrue(e.getMessage(), e.getMessage().contains("peer_not_found"));
      }
    } finally {
      child.stop();
      if (fac != null)
        fac.destroy();
    }
  }

  /**
   * A member that answers with no payload, or gives no answer (this member, to itself), is listed
   * with no value; the answers of the others still come back.
   */
  @Test(timeout = 60000)
  public void membersWithoutReplyPayloadLeaveTheOtherAnswers() throws Exception {
    String domain = "svc" + System.nanoTime();
    String discovery = "tibpgm://" + Peer.freePort() + "/";
    Peer.Child child = new Peer.Child(Peer.class.getName(), domain, discovery);
    ASResourceFactory fac = null;
    try {
      String ready = child.await("READY .*", 20000);
      assertNotNull("peer did not join", ready);
      fac = ASResourceFactory.getInstance(Peer.config(domain, discovery));
      fac.init();
      fac.registerInvocationHandler(ServiceContext.AGENT_AGENT_SERVER, new Peer.Pong("parent"));
      SyncService s = fac.getSyncService(ASResourceFactory.Channels.AGENT_AGENT_RPC_CHANNEL, true, true, true);
      s.init();
      Member peer = null;
      // Polls every 100 ms until the child's member is found; only the 60 s test timeout bounds
      // this loop.
      while (peer == null) {
        Thread.sleep(100L);
        peer = fac.getMember2(s.getSpaceName(), ready.substring(6));
      }

      // The child's Silent handler returns null for this context, so its key is present with a
      // null value.
      Map<Member, Object> all = s.invokeAllMembers(ServiceContext.AGENT_REPO_DISCOVERY, Tuple.create(), 5000L);
      assertTrue(all.containsKey(peer));
      assertNull(all.get(peer));

      Tuple req = Tuple.create();
      req.putString("ping", "from-parent");
      // The set holds this member and the child; only the child's reply is checked.
      Map<Member, Tuple> replies = s.request(new HashSet<Member>(Arrays.asList(fac.getMetaspace().getSelfMember(), peer)),
          ServiceContext.AGENT_AGENT_SERVER, req, 5000L);
      assertEquals("pong:from-parent:child", replies.get(peer).getString("value"));
    } finally {
      child.stop();
      if (fac != null)
        fac.destroy();
    }
  }

  /**
   * Waits up to 15 s in all; each event polled that is not the one wanted is dropped, and a null
   * poll result never matches.
   */
  private static boolean awaitEvent(BlockingQueue<String> events, String event) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 15000;
    for (long left = 15000; left > 0; left = deadline - System.currentTimeMillis()) {
      if (event.equals(events.poll(left, TimeUnit.MILLISECONDS)))
        return true;
    }
    return false;
  }
}
