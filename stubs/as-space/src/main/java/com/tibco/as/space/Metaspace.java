/* Stand-in for the data-grid client library: only the members this project calls. */
package com.tibco.as.space;

import com.tibco.as.space.listener.Listener;
import com.tibco.as.space.listener.MetaspaceMemberListener;
import com.tibco.as.space.listener.SpaceMemberListener;
import com.tibco.as.space.remote.InvokeResult;
import com.tibco.as.space.remote.InvokeResultList;
import com.tibco.as.space.remote.MemberInvocable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This process's membership of a metaspace. Members on this machine meet over loopback TCP at the
 * discovery port (see Hub); listeners are called in order on one event thread, invocations run on
 * worker threads.
 */
public class Metaspace {
  private static final AtomicLong counter = new AtomicLong();

  private final String name;
  private final MemberDef memberDef;
  private final Member self;
  private final int port;
  private final AtomicLong ids = new AtomicLong();
  private final Object sendLock = new Object();
  private Socket socket;
  private ObjectOutputStream out;
  private volatile boolean closed;
  private CountDownLatch welcome;

  // the view of the metaspace, guarded by this
  private final Map<String, Member> members = new LinkedHashMap<String, Member>();
  private final Map<String, Map<String, Member.DistributionRole>> roles = new HashMap<String, Map<String, Member.DistributionRole>>();
  private final Map<String, SpaceDef> defs = new HashMap<String, SpaceDef>();
  private final Map<String, Map<String, Tuple>> data = new HashMap<String, Map<String, Tuple>>();
  private final Map<String, Member.DistributionRole> myRoles = new HashMap<String, Member.DistributionRole>();
  private final Map<String, Space> spaces = new HashMap<String, Space>();
  private final List<Reg> listeners = new java.util.concurrent.CopyOnWriteArrayList<Reg>();

  private final Map<Long, Call> pending = new ConcurrentHashMap<Long, Call>();
  private final ExecutorService events = Executors.newSingleThreadExecutor(daemons("as-events"));
  private final ExecutorService workers = Executors.newCachedThreadPool(daemons("as-worker"));

  private static final class Reg implements Listener {
    final String space;
    final Object listener;

    Reg(String space, Object listener) {
      this.space = space;
      this.listener = listener;
    }
  }

  private static final class Call extends CompletableFuture<Msg> {
    final String target;

    Call(String target) {
      this.target = target;
    }
  }

  private Metaspace(String name, MemberDef memberDef) throws ASException {
    this.name = name;
    this.memberDef = memberDef;
    this.port = memberDef.discoveryPort();
    String id = Long.toHexString(ProcessHandle.current().pid()) + "-" + Long.toHexString(System.nanoTime())
        + "-" + counter.incrementAndGet();
    String memberName = memberDef.getMemberName();
    if (memberName == null || memberName.length() == 0)
      memberName = "member_" + ProcessHandle.current().pid() + "_" + counter.get();
    self = new Member(id, memberName, memberDef.getContext());
  }

  public static Metaspace connect(String name, MemberDef memberDef) throws ASException {
    if (ASCommon.getMetaspace(name) != null)
      throw new ASException(ASStatus.ALREADY_EXISTS, "already connected to metaspace " + name);
    Metaspace ms = new Metaspace(name, memberDef);
    try {
      ms.link();
      ASCommon.register(ms);
    } catch (ASException e) {
      ms.close();
      throw e;
    }
    ASCommon.LOG.info("connected to metaspace " + name + " as " + ms.self + " at loopback port " + ms.port);
    return ms;
  }

  public static String version() {
    return "loopback stand-in 1.0";
  }

  public String getName() {
    return name;
  }

  public MemberDef getMemberDef() {
    return memberDef;
  }

  public Member getSelfMember() {
    return self;
  }

  public synchronized Member getMember(String id) throws ASException {
    return members.get(id);
  }

  public synchronized Collection<Member> getMetaspaceMembers() throws ASException {
    return new ArrayList<Member>(members.values());
  }

  public synchronized Collection<Member> getSpaceMembers(String spaceName) throws ASException {
    List<Member> l = new ArrayList<Member>();
    Map<String, Member.DistributionRole> r = roles.get(spaceName);
    if (r != null)
      for (String id : r.keySet())
        if (members.containsKey(id))
          l.add(members.get(id));
    return l;
  }

  public void defineSpace(SpaceDef def) throws ASException {
    Msg m = new Msg("DEFINE");
    m.a = def;
    request(m);
  }

  public Space getSpace(String spaceName, Member.DistributionRole role) throws ASException {
    Msg m = new Msg("JOIN_SPACE");
    m.space = spaceName;
    m.a = role;
    SpaceDef def = (SpaceDef) request(m).a;
    synchronized (this) {
      myRoles.put(spaceName, role);
      defs.put(spaceName, def);
      return space(spaceName);
    }
  }

  synchronized Space space(String spaceName) {
    Space s = spaces.get(spaceName);
    if (s == null)
      spaces.put(spaceName, s = new Space(this, spaceName));
    return s;
  }

  synchronized SpaceDef spaceDef(String spaceName) throws ASException {
    SpaceDef def = defs.get(spaceName);
    if (def == null)
      throw new ASException(ASStatus.SYS_ERROR, "space " + spaceName + " is not defined");
    return def;
  }

  /**
   * The listener first hears of every current member, this one included.
   */
  public synchronized Listener listenMetaspaceMembers(final MetaspaceMemberListener l) throws ASException {
    Reg r = new Reg(null, l);
    listeners.add(r);
    for (Member m : members.values())
      fire(r, m, null, null, true);
    return r;
  }

  /**
   * The listener first hears of every current member of the space, this one included.
   */
  public synchronized Listener listenSpaceMembers(String spaceName, SpaceMemberListener l) throws ASException {
    Reg r = new Reg(spaceName, l);
    listeners.add(r);
    Map<String, Member.DistributionRole> sr = roles.get(spaceName);
    if (sr != null)
      for (Map.Entry<String, Member.DistributionRole> e : sr.entrySet())
        if (members.containsKey(e.getKey()))
          fire(r, members.get(e.getKey()), spaceName, e.getValue(), true);
    return r;
  }

  public synchronized void stopListener(Listener l) throws ASException {
    listeners.remove(l);
  }

  /**
   * Leaves the metaspace; the other members see this member leave.
   */
  public void close() throws ASException {
    closed = true;
    ASCommon.unregister(this);
    synchronized (sendLock) {
      out = null;
      try {
        if (socket != null)
          socket.close();
      } catch (IOException e) {
      }
    }
    fail(null, new ASException(ASStatus.SYS_ERROR, "metaspace " + name + " closed"));
    events.shutdown();
    workers.shutdown();
  }

  // ---- data and invocation, used by Space

  Msg request(Msg m) throws ASException {
    Call c = new Call(null);
    m.id = ids.incrementAndGet();
    pending.put(m.id, c);
    try {
      send(m);
      Msg r = c.get();
      if (r.b != null)
        throw (ASException) r.b;
      return r;
    } catch (ASException e) {
      throw new ASException(e.getStatus(), e.getMessage());
    } catch (Exception e) {
      throw new ASException(ASStatus.SYS_ERROR, String.valueOf(e));
    } finally {
      pending.remove(m.id);
    }
  }

  /**
   * Invokes each target and waits for every reply, each at most timeout ms (0 or less: until it
   * arrives or its member leaves).
   */
  InvokeResultList invoke(String space, Collection<Member> targets, String invocable, Tuple context, long timeout) {
    List<Call> calls = new ArrayList<Call>();
    List<Member> ms = new ArrayList<Member>(targets);
    for (Member t : ms) {
      Call c = new Call(t.getId());
      Msg m = new Msg("INVOKE");
      m.id = ids.incrementAndGet();
      m.from = self.getId();
      m.to = t.getId();
      m.space = space;
      m.a = invocable;
      m.b = context;
      pending.put(m.id, c);
      calls.add(c);
      try {
        send(m);
      } catch (ASException e) {
        pending.remove(m.id);
        c.complete(m.reply(null, e));
      }
    }
    long deadline = System.currentTimeMillis() + timeout;
    InvokeResultList results = new InvokeResultList();
    for (int i = 0; i < calls.size(); i++) {
      Call c = calls.get(i);
      Tuple ret = null;
      ASException err = null;
      try {
        Msg r = timeout > 0 ? c.get(Math.max(1L, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS) : c.get();
        ret = (Tuple) r.a;
        err = (ASException) r.b;
      } catch (TimeoutException e) {
        err = new ASException(ASStatus.OPERATION_TIMEOUT, "no reply from " + ms.get(i) + " within " + timeout + " ms");
      } catch (Exception e) {
        err = new ASException(ASStatus.SYS_ERROR, String.valueOf(e));
      }
      pending.values().remove(c);
      results.add(new InvokeResult(ms.get(i), ret, err));
    }
    return results;
  }

  private void runInvocable(Msg m) {
    Tuple ret = null;
    ASException err = null;
    try {
      MemberInvocable inv = ASCommon.invocable((String) m.a);
      ret = inv.invoke(space(m.space), (Tuple) m.b);
    } catch (Throwable t) {
      err = new ASException(ASStatus.SYS_ERROR, String.valueOf(t));
    }
    Msg r = new Msg("RESULT");
    r.id = m.id;
    r.from = self.getId();
    r.to = m.from;
    r.a = ret;
    r.b = err;
    try {
      send(r);
    } catch (ASException e) {
      ASCommon.LOG.warning("cannot reply to " + m.from + ": " + e);
    }
  }

  // ---- link to the hub

  private void send(Msg m) throws ASException {
    m.ms = name;
    synchronized (sendLock) {
      if (out == null)
        throw new ASException(ASStatus.SYS_ERROR, "not linked to metaspace " + name);
      try {
        out.writeObject(m);
        out.reset();
        out.flush();
      } catch (IOException e) {
        throw new ASException(ASStatus.SYS_ERROR, "link to metaspace " + name + " failed: " + e);
      }
    }
  }

  /**
   * Links to the hub on the discovery port, becoming the hub when nobody listens there, and says
   * hello with what this member knows, so that a new hub can rebuild the metaspace.
   */
  private void link() throws ASException {
    Socket s = null;
    for (int attempt = 0; s == null; attempt++) {
      try {
        // Members are reached only over loopback TCP on this machine, and the discovery URL
        // supplies nothing but the port. The real client library instead discovers members on
        // other hosts too, over the transport that the discovery URL names.
        s = new Socket(InetAddress.getLoopbackAddress(), port);
      } catch (IOException e) {
        if (Hub.start(port))
          continue;
        if (attempt >= 50 || closed)
          throw new ASException(ASStatus.SYS_ERROR, "cannot reach metaspace " + name + " at loopback port " + port + ": " + e);
        sleep(100);
      }
    }
    final ObjectInputStream in;
    try {
      s.setTcpNoDelay(true);
      ObjectOutputStream o = new ObjectOutputStream(new BufferedOutputStream(s.getOutputStream()));
      o.flush();
      in = new ObjectInputStream(new BufferedInputStream(s.getInputStream()));
      synchronized (sendLock) {
        if (closed) {
          s.close();
          throw new ASException(ASStatus.SYS_ERROR, "metaspace " + name + " closed");
        }
        socket = s;
        out = o;
      }
    } catch (IOException e) {
      throw new ASException(ASStatus.SYS_ERROR, "cannot link to metaspace " + name + ": " + e);
    }
    Msg h = new Msg("HELLO");
    synchronized (this) {
      List<Member> view = new ArrayList<Member>(members.values());
      view.remove(self);
      Map<String, Map<String, Tuple>> copy = new HashMap<String, Map<String, Tuple>>();
      for (Map.Entry<String, Map<String, Tuple>> e : data.entrySet())
        copy.put(e.getKey(), new HashMap<String, Tuple>(e.getValue()));
      h.a = new Object[] { self, new HashMap<String, Member.DistributionRole>(myRoles), view,
          new HashMap<String, SpaceDef>(defs), copy };
      welcome = new CountDownLatch(1);
    }
    final CountDownLatch w = welcome;
    final Socket linked = s;
    thread("as-link-" + name, new Runnable() {
      public void run() {
        read(in, linked);
      }
    }, false).start();
    boolean answered = false;
    try {
      send(h);
      answered = w.await(10, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
    } finally {
      if (!answered)
        unlink(s);
    }
    if (!answered)
      throw new ASException(ASStatus.SYS_ERROR, "no answer from metaspace " + name + " at loopback port " + port);
  }

  /**
   * Drops the link s; false when s is no longer the current link.
   */
  private boolean unlink(Socket s) {
    synchronized (sendLock) {
      try {
        s.close();
      } catch (IOException e) {
      }
      if (socket != s)
        return false;
      socket = null;
      out = null;
      return true;
    }
  }

  private void read(ObjectInputStream in, Socket s) {
    try {
      while (true)
        handle((Msg) in.readObject());
    } catch (Exception e) {
      if (closed || !unlink(s))
        return;
      ASCommon.LOG.warning("link to metaspace " + name + " lost: " + e);
    }
    fail(null, new ASException(ASStatus.SYS_ERROR, "link to metaspace " + name + " lost"));
    while (!closed) {
      try {
        link();
        return;
      } catch (ASException e) {
        sleep(500);
      }
    }
  }

  /**
   * Fails the pending calls to target (all of them when null).
   */
  private void fail(String target, ASException e) {
    for (Iterator<Call> it = pending.values().iterator(); it.hasNext();) {
      Call c = it.next();
      if (target == null || target.equals(c.target)) {
        it.remove();
        Msg r = new Msg("REPLY");
        r.b = e;
        c.complete(r);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private void handle(Msg m) {
    String op = m.op;
    if (op.equals("REPLY") || op.equals("RESULT")) {
      Call c = pending.remove(m.id);
      if (c != null)
        c.complete(m);
    } else if (op.equals("INVOKE")) {
      workers.execute(new Runnable() {
        public void run() {
          runInvocable(m);
        }
      });
    } else if (op.equals("WELCOME")) {
      Object[] a = (Object[]) m.a;
      synchronized (this) {
        defs.putAll((Map<String, SpaceDef>) a[2]);
        data.putAll((Map<String, Map<String, Tuple>>) a[3]);
        for (Member mem : (List<Member>) a[0])
          joined(mem);
        for (Map.Entry<String, Map<String, Member.DistributionRole>> e : ((Map<String, Map<String, Member.DistributionRole>>) a[1]).entrySet())
          for (Map.Entry<String, Member.DistributionRole> r : e.getValue().entrySet())
            joinedSpace(r.getKey(), e.getKey(), r.getValue());
        welcome.countDown();
      }
    } else if (op.equals("MEMBER_JOIN")) {
      synchronized (this) {
        Member mem = (Member) m.a;
        joined(mem);
        for (Map.Entry<String, Member.DistributionRole> r : ((Map<String, Member.DistributionRole>) m.b).entrySet())
          joinedSpace(mem.getId(), r.getKey(), r.getValue());
      }
    } else if (op.equals("SPACE_JOIN")) {
      synchronized (this) {
        joinedSpace(m.from, m.space, (Member.DistributionRole) m.a);
      }
    } else if (op.equals("MEMBER_LEAVE")) {
      left(m.from);
    } else if (op.equals("DEF")) {
      synchronized (this) {
        SpaceDef def = (SpaceDef) m.a;
        defs.put(def.getName(), def);
      }
    } else if (op.equals("DATA")) {
      synchronized (this) {
        Map<String, Tuple> d = data.get(m.space);
        if (d == null)
          data.put(m.space, d = new HashMap<String, Tuple>());
        d.put(m.key, (Tuple) m.a);
        notifyAll();
      }
    }
  }

  private void joined(Member mem) {
    if (members.containsKey(mem.getId()))
      return;
    members.put(mem.getId(), mem);
    for (Reg r : listeners)
      if (r.space == null)
        fire(r, mem, null, null, true);
  }

  private void joinedSpace(String id, String space, Member.DistributionRole role) {
    Member mem = members.get(id);
    if (mem == null)
      return;
    Map<String, Member.DistributionRole> r = roles.get(space);
    if (r == null)
      roles.put(space, r = new LinkedHashMap<String, Member.DistributionRole>());
    Member.DistributionRole old = r.put(id, role);
    if (old != role)
      for (Reg l : listeners)
        if (space.equals(l.space))
          fire(l, mem, space, role, old == null);
    notifyAll();
  }

  private void left(String id) {
    synchronized (this) {
      Member mem = members.remove(id);
      if (mem == null)
        return;
      for (Map.Entry<String, Map<String, Member.DistributionRole>> e : roles.entrySet())
        if (e.getValue().remove(id) != null)
          for (Reg l : listeners)
            if (e.getKey().equals(l.space))
              fire(l, mem, e.getKey(), null, false);
      for (Reg l : listeners)
        if (l.space == null)
          fire(l, mem, null, null, false);
    }
    fail(id, new ASException(ASStatus.SYS_ERROR, "peer_not_found: member " + id + " left metaspace " + name));
  }

  /**
   * Queues one listener call: a join (or a role update of a known member) when join is set,
   * otherwise a leave.
   */
  private void fire(final Reg r, final Member mem, final String space, final Member.DistributionRole role, final boolean join) {
    if (events.isShutdown())
      return;
    events.execute(new Runnable() {
      public void run() {
        if (!listeners.contains(r))
          return;
        try {
          if (r.space == null) {
            MetaspaceMemberListener l = (MetaspaceMemberListener) r.listener;
            if (join)
              l.onJoin(mem, Member.ManagementRole.MEMBER);
            else
              l.onLeave(mem);
          } else {
            SpaceMemberListener l = (SpaceMemberListener) r.listener;
            if (join)
              l.onJoin(space, mem, role);
            else if (role != null)
              l.onUpdate(space, mem, role);
            else
              l.onLeave(space, mem);
          }
        } catch (Throwable t) {
          t.printStackTrace();
        }
      }
    });
  }

  /**
   * Waits until the space has a seeder, at most timeout ms.
   */
  synchronized boolean hasSeeder(String space, long timeout) {
    long deadline = System.currentTimeMillis() + timeout;
    while (true) {
      Map<String, Member.DistributionRole> r = roles.get(space);
      if (r != null && r.containsValue(Member.DistributionRole.SEEDER))
        return true;
      long left = deadline - System.currentTimeMillis();
      if (left <= 0)
        return false;
      try {
        wait(left);
      } catch (InterruptedException e) {
        return false;
      }
    }
  }

  static Thread thread(String name, Runnable r, boolean daemon) {
    Thread t = new Thread(r, name);
    t.setDaemon(daemon);
    return t;
  }

  private static ThreadFactory daemons(final String name) {
    return new ThreadFactory() {
      public Thread newThread(Runnable r) {
        return thread(name, r, true);
      }
    };
  }

  private static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
    }
  }

  @Override
  public String toString() {
    return "Metaspace[" + name + ", " + self + "]";
  }
}
