/* Stand-in for the data-grid client library: the meeting point of the members on this machine. */
package com.tibco.as.space;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The first member process to find the discovery port free listens on it (loopback only) and
 * relays for every metaspace: it keeps the members, their space roles, the space definitions,
 * the space data and the locks, and routes invocations. Every member keeps a copy of the data, so
 * when the hub's process ends the first survivor to take the port rebuilds it from the copies the
 * members bring when they link again; members that do not come back within SETTLE_MS are reported
 * as having left.
 */
final class Hub {
  static final long SETTLE_MS = 1500L;

  private static final Map<Integer, Hub> hubs = new HashMap<Integer, Hub>();

  /**
   * Listens on the port when it is free; false when another process (or this one) holds it.
   */
  static synchronized boolean start(int port) {
    if (hubs.containsKey(port))
      return false;
    ServerSocket ss = null;
    try {
      ss = new ServerSocket();
      ss.setReuseAddress(true);
      ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    } catch (IOException e) {
      try {
        ss.close();
      } catch (IOException e1) {
      }
      return false;
    }
    final Hub hub = new Hub(ss);
    hubs.put(port, hub);
    Metaspace.thread("as-hub-" + port, new Runnable() {
      public void run() {
        hub.accept();
      }
    }, true).start();
    ASCommon.LOG.info("metaspace hub listening on loopback port " + port);
    return true;
  }

  private static final class State {
    final Map<String, Conn> conns = new LinkedHashMap<String, Conn>();
    final Map<String, Map<String, Member.DistributionRole>> roles = new HashMap<String, Map<String, Member.DistributionRole>>();
    final Map<String, SpaceDef> defs = new HashMap<String, SpaceDef>();
    final Map<String, Map<String, Tuple>> data = new HashMap<String, Map<String, Tuple>>();
    final Map<String, Lock> locks = new HashMap<String, Lock>();
    final Map<String, Member> expected = new HashMap<String, Member>();
  }

  private static final class Lock {
    String owner;
    String ownerMember;
    final LinkedList<Object[]> waiting = new LinkedList<Object[]>();
  }

  private final ServerSocket server;
  private final long settleAt = System.currentTimeMillis() + SETTLE_MS;
  private final Map<String, State> states = new HashMap<String, State>();
  private final Timer timer = new Timer("as-hub-settle", true);

  private Hub(ServerSocket server) {
    this.server = server;
  }

  private void accept() {
    while (true) {
      try {
        final Conn c = new Conn(server.accept());
        Metaspace.thread("as-hub-link", new Runnable() {
          public void run() {
            c.run();
          }
        }, true).start();
      } catch (IOException e) {
        ASCommon.LOG.warning("hub accept failed: " + e);
      }
    }
  }

  private final class Conn {
    final Socket socket;
    ObjectOutputStream out;
    String ms;
    Member member;

    Conn(Socket socket) {
      this.socket = socket;
    }

    void run() {
      try {
        socket.setTcpNoDelay(true);
        out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        out.flush();
        ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
        while (true)
          handle(this, (Msg) in.readObject());
      } catch (Exception e) {
        // the member closed its link or its process ended
      } finally {
        close();
        gone(this);
      }
    }

    synchronized void send(Msg m) {
      try {
        out.writeObject(m);
        out.reset();
        out.flush();
      } catch (IOException e) {
        close();
      }
    }

    void close() {
      try {
        socket.close();
      } catch (IOException e) {
      }
    }
  }

  private synchronized void handle(Conn c, Msg m) {
    State st = states.get(c.ms == null ? m.ms : c.ms);
    if (st == null) {
      st = new State();
      states.put(m.ms, st);
    }
    if (m.op.equals("HELLO")) {
      hello(st, c, m);
      return;
    }
    if (c.member == null)
      return;
    if (m.op.equals("DEFINE")) {
      SpaceDef def = (SpaceDef) m.a;
      if (st.defs.containsKey(def.getName())) {
        c.send(m.reply(null, new ASException(ASStatus.ALREADY_EXISTS, "space " + def.getName() + " already defined")));
      } else {
        st.defs.put(def.getName(), def);
        Msg d = new Msg("DEF");
        d.a = def;
        broadcast(st, d, null);
        c.send(m.reply(null, null));
      }
    } else if (m.op.equals("JOIN_SPACE")) {
      SpaceDef def = st.defs.get(m.space);
      if (def == null) {
        c.send(m.reply(null, new ASException(ASStatus.SYS_ERROR, "space " + m.space + " is not defined")));
        return;
      }
      roles(st, m.space).put(c.member.getId(), (Member.DistributionRole) m.a);
      Msg j = new Msg("SPACE_JOIN");
      j.from = c.member.getId();
      j.space = m.space;
      j.a = m.a;
      broadcast(st, j, null);
      c.send(m.reply(def, null));
    } else if (m.op.equals("PUT")) {
      Map<String, Tuple> d = st.data.get(m.space);
      if (d == null)
        st.data.put(m.space, d = new HashMap<String, Tuple>());
      Tuple prev = d.put(m.key, (Tuple) m.a);
      Msg u = new Msg("DATA");
      u.space = m.space;
      u.key = m.key;
      u.a = m.a;
      broadcast(st, u, null);
      c.send(m.reply(prev, null));
    } else if (m.op.equals("GET")) {
      c.send(m.reply(get(st, m.space, m.key), null));
    } else if (m.op.equals("LOCK")) {
      String lk = m.space + '\u0000' + m.key;
      Lock l = st.locks.get(lk);
      if (l == null)
        st.locks.put(lk, l = new Lock());
      if (l.owner == null || l.owner.equals(m.a)) {
        l.owner = (String) m.a;
        l.ownerMember = c.member.getId();
        c.send(m.reply(get(st, m.space, m.key), null));
      } else {
        l.waiting.add(new Object[] { c, m });
      }
    } else if (m.op.equals("UNLOCK")) {
      Lock l = st.locks.get(m.space + '\u0000' + m.key);
      if (l != null && m.a.equals(l.owner))
        release(st, l);
      c.send(m.reply(null, null));
    } else if (m.op.equals("INVOKE")) {
      Conn target = st.conns.get(m.to);
      if (target == null) {
        Msg r = new Msg("RESULT");
        r.id = m.id;
        r.from = m.to;
        r.b = new ASException(ASStatus.SYS_ERROR, "peer_not_found: member " + m.to + " is not in metaspace " + c.ms);
        c.send(r);
      } else {
        target.send(m);
      }
    } else if (m.op.equals("RESULT")) {
      Conn origin = st.conns.get(m.to);
      if (origin != null)
        origin.send(m);
    }
  }

  private void hello(final State st, Conn c, Msg m) {
    Object[] a = (Object[]) m.a;
    Member member = (Member) a[0];
    c.ms = m.ms;
    c.member = member;
    Conn old = st.conns.put(member.getId(), c);
    if (old != null && old != c)
      old.close();
    st.expected.remove(member.getId());
    @SuppressWarnings("unchecked")
    Map<String, Member.DistributionRole> myRoles = (Map<String, Member.DistributionRole>) a[1];
    for (Map.Entry<String, Member.DistributionRole> e : myRoles.entrySet())
      roles(st, e.getKey()).put(member.getId(), e.getValue());
    @SuppressWarnings("unchecked")
    List<Member> prevView = (List<Member>) a[2];
    for (Member p : prevView)
      if (!st.conns.containsKey(p.getId()))
        st.expected.put(p.getId(), p);
    @SuppressWarnings("unchecked")
    Map<String, SpaceDef> defs = (Map<String, SpaceDef>) a[3];
    for (Map.Entry<String, SpaceDef> e : defs.entrySet())
      if (!st.defs.containsKey(e.getKey()))
        st.defs.put(e.getKey(), e.getValue());
    @SuppressWarnings("unchecked")
    Map<String, Map<String, Tuple>> data = (Map<String, Map<String, Tuple>>) a[4];
    for (Map.Entry<String, Map<String, Tuple>> e : data.entrySet()) {
      Map<String, Tuple> d = st.data.get(e.getKey());
      if (d == null)
        st.data.put(e.getKey(), d = new HashMap<String, Tuple>());
      for (Map.Entry<String, Tuple> t : e.getValue().entrySet())
        if (!d.containsKey(t.getKey()))
          d.put(t.getKey(), t.getValue());
    }

    List<Member> members = new ArrayList<Member>();
    for (Conn o : st.conns.values())
      members.add(o.member);
    Msg w = new Msg("WELCOME");
    w.a = new Object[] { members, copyRoles(st), new HashMap<String, SpaceDef>(st.defs), copyData(st) };
    c.send(w);
    Msg j = new Msg("MEMBER_JOIN");
    j.a = member;
    j.b = new HashMap<String, Member.DistributionRole>(myRoles);
    broadcast(st, j, c);
    ASCommon.LOG.info("member " + member + " linked to metaspace " + m.ms);

    if (!st.expected.isEmpty()) {
      timer.schedule(new TimerTask() {
        public void run() {
          settle(st);
        }
      }, Math.max(0L, settleAt - System.currentTimeMillis()));
    }
  }

  /**
   * Members the survivors knew of that have not linked again by now have left.
   */
  private synchronized void settle(State st) {
    for (Iterator<Member> it = st.expected.values().iterator(); it.hasNext();) {
      Member p = it.next();
      it.remove();
      if (!st.conns.containsKey(p.getId())) {
        Msg l = new Msg("MEMBER_LEAVE");
        l.from = p.getId();
        broadcast(st, l, null);
      }
    }
  }

  private synchronized void gone(Conn c) {
    if (c.member == null)
      return;
    State st = states.get(c.ms);
    String id = c.member.getId();
    if (st == null || st.conns.get(id) != c)
      return;
    st.conns.remove(id);
    for (Map<String, Member.DistributionRole> r : st.roles.values())
      r.remove(id);
    for (Lock l : st.locks.values()) {
      for (Iterator<Object[]> it = l.waiting.iterator(); it.hasNext();)
        if (it.next()[0] == c)
          it.remove();
      if (id.equals(l.ownerMember))
        release(st, l);
    }
    Msg l = new Msg("MEMBER_LEAVE");
    l.from = id;
    broadcast(st, l, null);
    ASCommon.LOG.info("member " + c.member + " left metaspace " + c.ms);
  }

  private void release(State st, Lock l) {
    l.owner = null;
    l.ownerMember = null;
    while (!l.waiting.isEmpty()) {
      Object[] w = l.waiting.removeFirst();
      Conn c = (Conn) w[0];
      Msg m = (Msg) w[1];
      if (st.conns.get(c.member.getId()) == c) {
        l.owner = (String) m.a;
        l.ownerMember = c.member.getId();
        c.send(m.reply(get(st, m.space, m.key), null));
        return;
      }
    }
  }

  private static Tuple get(State st, String space, String key) {
    Map<String, Tuple> d = st.data.get(space);
    return d == null ? null : d.get(key);
  }

  private static Map<String, Member.DistributionRole> roles(State st, String space) {
    Map<String, Member.DistributionRole> r = st.roles.get(space);
    if (r == null)
      st.roles.put(space, r = new LinkedHashMap<String, Member.DistributionRole>());
    return r;
  }

  private static Map<String, Map<String, Member.DistributionRole>> copyRoles(State st) {
    Map<String, Map<String, Member.DistributionRole>> r = new HashMap<String, Map<String, Member.DistributionRole>>();
    for (Map.Entry<String, Map<String, Member.DistributionRole>> e : st.roles.entrySet())
      r.put(e.getKey(), new LinkedHashMap<String, Member.DistributionRole>(e.getValue()));
    return r;
  }

  private static Map<String, Map<String, Tuple>> copyData(State st) {
    Map<String, Map<String, Tuple>> r = new HashMap<String, Map<String, Tuple>>();
    for (Map.Entry<String, Map<String, Tuple>> e : st.data.entrySet())
      r.put(e.getKey(), new HashMap<String, Tuple>(e.getValue()));
    return r;
  }

  private void broadcast(State st, Msg m, Conn except) {
    for (Conn o : new ArrayList<Conn>(st.conns.values()))
      if (o != except)
        o.send(m);
  }
}
