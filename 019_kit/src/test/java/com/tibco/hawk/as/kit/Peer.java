/*
 * Runs a metaspace member in its own JVM for the cross-process tests, and gives the helpers that
 * start such JVMs. main joins with the given domain and discovery url, registers its two handlers,
 * opens the sync service and prints READY with its member id, which the parent reads from the
 * child's output. Child starts a JVM on this class path and queues each line of its merged output,
 * which await then reads.
 */
package com.tibco.hawk.as.kit;

import com.tibco.as.space.Member;
import com.tibco.as.space.Space;
import com.tibco.as.space.Tuple;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A second process of the metaspace: args domain, discovery url. It answers AGENT_AGENT_SERVER
 * requests with "pong:" and the request's ping, AGENT_REPO_DISCOVERY requests with no payload, and
 * once another member joins the agent-agent space it sends that member a ping and prints the reply.
 */
public class Peer {

  public static void main(String[] args) throws Exception {
    ASResourceFactory fac = ASResourceFactory.getInstance(config(args[0], args[1]));
    fac.init();
    fac.registerInvocationHandler(ServiceContext.AGENT_AGENT_SERVER, new Pong("child"));
    fac.registerInvocationHandler(ServiceContext.AGENT_REPO_DISCOVERY, new Silent());
    SyncService s = fac.getSyncService(ASResourceFactory.Channels.AGENT_AGENT_RPC_CHANNEL, true, true, true);
    s.init();
    String self = fac.getMetaspace().getSelfMember().getId();
    System.out.println("READY " + self);
    // Polls every 100 ms because the other member may join later; after the first request the
    // thread sleeps for Long.MAX_VALUE, so only one ping is sent and the process runs until it is
    // stopped.
    while (true) {
      for (Object o : fac.getMetaspace().getSpaceMembers(s.getSpaceName())) {
        Member m = (Member) o;
        if (!m.getId().equals(self)) {
          Tuple req = Tuple.create();
          req.putString("ping", "from-child");
          Tuple reply = s.request(m, ServiceContext.AGENT_AGENT_SERVER, req, 5000L);
          System.out.println("REPLY " + reply.getString("value"));
          Thread.sleep(Long.MAX_VALUE);
        }
      }
      Thread.sleep(100L);
    }
  }

  /**
   * The parent test builds its member from this same map, so both processes join one metaspace.
   */
  static Map config(String domain, String discovery) {
    Map m = new HashMap();
    m.put("hawk_domain", domain);
    m.put("as_discover_url", discovery);
    m.put("as_listen_url", "\"\"");
    return m;
  }

  static class Pong extends AbstractServer {
    private final String who;

    Pong(String who) {
      this.who = who;
    }

    protected Tuple handleRequest(Space space, String source, long requestId, Tuple request) {
      Tuple t = Tuple.create();
      // For example, a request with ping "from-parent" answered by Pong("child") gives
      // "pong:from-parent:child", the value the parent test checks.
      t.putString("value", "pong:" + request.getString("ping") + ":" + who);
      return t;
    }
  }

  static class Silent extends AbstractServer {
    protected Tuple handleRequest(Space space, String source, long requestId, Tuple request) {
      // Returning no tuple is what the requester sees as a member listed with no payload.
      return null;
    }
  }

  // ---- used by the tests to run members in their own processes

  public static int freePort() throws IOException {
    // Port 0 lets the system choose a free port; the socket is closed before returning, so the
    // caller can use the number, as the tests do in the discovery url.
    ServerSocket ss = new ServerSocket(0);
    int port = ss.getLocalPort();
    ss.close();
    return port;
  }

  public static final class Child {
    final Process process;
    public final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

    public Child(String mainClass, String... args) throws IOException {
      // The four leading slots hold the java binary, -cp, the class path and the main class; the
      // caller's args are copied in from index 4.
      String[] cmd = new String[args.length + 4];
      cmd[0] = System.getProperty("java.home") + "/bin/java";
      cmd[1] = "-cp";
      cmd[2] = System.getProperty("java.class.path");
      cmd[3] = mainClass;
      System.arraycopy(args, 0, cmd, 4, args.length);
      // Merging stderr into stdout lets one reader thread see every line.
      process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
      final InputStream in = process.getInputStream();
      Thread t = new Thread() {
        public void run() {
          try {
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            for (String l = r.readLine(); l != null; l = r.readLine())
              lines.add(l);
          } catch (IOException e) {
          }
        }
      };
      // A daemon thread, so the reader never keeps the test JVM alive.
      t.setDaemon(true);
      t.start();
    }

    /**
     * The first line matching regex within timeout ms, or null.
     */
    public String await(String regex, long timeout) throws InterruptedException {
      long deadline = System.currentTimeMillis() + timeout;
      // left is recomputed from the deadline on each pass, so lines that do not match use up the
      // time and are taken off the queue for good; a timeout of 0 returns null without polling.
      for (long left = timeout; left > 0; left = deadline - System.currentTimeMillis()) {
        String l = lines.poll(left, TimeUnit.MILLISECONDS);
        if (l != null && l.matches(regex))
          return l;
      }
      return null;
    }

    public void stop() throws InterruptedException {
      process.destroyForcibly();
      process.waitFor(10, TimeUnit.SECONDS);
    }
  }
}
