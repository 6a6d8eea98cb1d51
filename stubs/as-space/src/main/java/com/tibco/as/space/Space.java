/* Stand-in for the data-grid client library: only the members this project calls. */
package com.tibco.as.space;

import com.tibco.as.space.listener.Listener;
import com.tibco.as.space.remote.InvokeResult;
import com.tibco.as.space.remote.InvokeResultList;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * A space this member joined: entries addressed by the key fields of the space definition, shared
 * by all members of the metaspace, and the members of the space to invoke.
 */
public class Space {
  private final Metaspace metaspace;
  private final String name;

  Space(Metaspace metaspace, String name) {
    this.metaspace = metaspace;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public Metaspace getMetaspace() throws ASException {
    return metaspace;
  }

  /**
   * Returns the entry with the key of t, or null.
   */
  public Tuple get(Tuple t) throws ASException {
    return (Tuple) metaspace.request(keyed("GET", t)).a;
  }

  /**
   * Stores t under its key and returns the entry it replaced, or null.
   */
  public Tuple put(Tuple t) throws ASException {
    Msg m = keyed("PUT", t);
    m.a = t;
    return (Tuple) metaspace.request(m).a;
  }

  /**
   * Waits until no other thread or member holds the key of t, then holds it; returns the entry.
   */
  public Tuple lock(Tuple t) throws ASException {
    Msg m = keyed("LOCK", t);
    m.a = owner();
    return (Tuple) metaspace.request(m).a;
  }

  public void unlock(Tuple t) throws ASException {
    Msg m = keyed("UNLOCK", t);
    m.a = owner();
    metaspace.request(m);
  }

  /**
   * True once a seeder has joined the space; false when none did within timeout ms.
   */
  public boolean waitForReady(long timeout) throws ASException {
    return metaspace.hasSeeder(name, timeout);
  }

  public InvokeResult invokeMember(Member member, InvokeOptions options) throws ASException {
    return metaspace.invoke(name, Collections.singleton(member), options.invocable, options.context, options.timeout).get(0);
  }

  /**
   * Runs a new instance of the invocable class on the member.
   */
  public InvokeResult invokeMember(Member member, Class<?> invocable, Tuple context) throws ASException {
    return metaspace.invoke(name, Collections.singleton(member), invocable.getName(), context, 0L).get(0);
  }

  /**
   * Invokes every member of the space, this one included.
   */
  public InvokeResultList invokeMembers(InvokeOptions options) throws ASException {
    return metaspace.invoke(name, metaspace.getSpaceMembers(name), options.invocable, options.context, options.timeout);
  }

  public InvokeResultList invokeMembers(Set<Member> members, InvokeOptions options) throws ASException {
    return metaspace.invoke(name, members, options.invocable, options.context, options.timeout);
  }

  public InvokeResultList invokeMembers(String invocable, Tuple context) throws ASException {
    return metaspace.invoke(name, metaspace.getSpaceMembers(name), invocable, context, 0L);
  }

  public void stopListener(Listener l) throws ASException {
    metaspace.stopListener(l);
  }

  private Msg keyed(String op, Tuple t) throws ASException {
    Msg m = new Msg(op);
    m.space = name;
    m.key = metaspace.spaceDef(name).keyOf(t);
    return m;
  }

  private String owner() throws ASException {
    return metaspace.getSelfMember().getId() + "/" + Thread.currentThread().getId();
  }

  @Override
  public String toString() {
    return "Space[" + name + "]";
  }
}
