/* Stand-in for the data-grid client library: only the members this project calls. */
package com.tibco.as.space;

/**
 * How a member joins a metaspace. The discovery URL names the loopback port where the members of
 * this machine meet (tibpgm://PORT/ or tcp://HOST:PORT; 8989 when empty); the other settings are
 * kept and reported.
 */
public class MemberDef {
  private String discovery;
  private String listen;
  private String remoteListen;
  private String remoteDiscovery;
  private String memberName;
  private Tuple context;
  private int workerThreadCount;
  private long rxBufferSize;

  public static MemberDef create() {
    return new MemberDef();
  }

  public MemberDef setDiscovery(String discovery) {
    this.discovery = discovery;
    return this;
  }

  public String getDiscovery() {
    return discovery;
  }

  public MemberDef setListen(String listen) {
    this.listen = listen;
    return this;
  }

  public String getListen() {
    return listen;
  }

  public MemberDef setRemoteListen(String remoteListen) {
    this.remoteListen = remoteListen;
    return this;
  }

  public String getRemoteListen() {
    return remoteListen;
  }

  public String getRemoteDiscovery() {
    return remoteDiscovery;
  }

  public MemberDef setMemberName(String memberName) {
    this.memberName = memberName;
    return this;
  }

  public String getMemberName() {
    return memberName;
  }

  public MemberDef setContext(Tuple context) {
    this.context = context;
    return this;
  }

  public Tuple getContext() {
    return context;
  }

  /**
   * This stub keeps the count but never reads it, and invocations run on a cached pool of any
   * size. The library sizes its worker threads from this count.
   */
  public MemberDef setWorkerThreadCount(int count) {
    workerThreadCount = count;
    return this;
  }

  public MemberDef setRxBufferSize(long size) {
    rxBufferSize = size;
    return this;
  }

  /**
   * The port part of the discovery URL; 8989 when the URL names none, INVALID_ARG when it does not parse.
   */
  int discoveryPort() throws ASException {
    String s = discovery == null ? "" : discovery.trim();
    int i = s.indexOf("://");
    if (i >= 0)
      s = s.substring(i + 3);
    s = s.split("[/;,]", 2)[0];
    int c = s.lastIndexOf(':');
    if (c >= 0)
      s = s.substring(c + 1);
    if (s.trim().length() == 0)
      return 8989;
    try {
      return Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
      throw new ASException(ASStatus.INVALID_ARG, "invalid discovery URL " + discovery);
    }
  }
}
