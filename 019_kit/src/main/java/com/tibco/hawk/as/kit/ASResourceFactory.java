/*
 * Keeps one ActiveSpaces connection manager per Hawk domain: getInstance creates it lazily and
 * caches it in a static map, and destroy removes it from that map. init reads transport and tuning
 * settings from the config map, reuses or opens a metaspace connection with bounded retries, and
 * sets the prefix. getSyncService and getASyncService join that prefix with a channel suffix to
 * name the spaces they back. Services, listeners and invocation handlers are cached per instance,
 * and destroy releases them in that order before closing the metaspace. The class is also a
 * space-member listener that prints join, leave and update events.
 */
package com.tibco.hawk.as.kit;

import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import com.tibco.as.space.ASCommon;
import com.tibco.as.space.ASException;
import com.tibco.as.space.ASStatus;
import com.tibco.as.space.LogLevel;
import com.tibco.as.space.Member;
import com.tibco.as.space.MemberDef;
import com.tibco.as.space.Metaspace;
import com.tibco.as.space.Space;
import com.tibco.as.space.SpaceDef;
import com.tibco.as.space.Tuple;
import com.tibco.as.space.listener.Listener;
import com.tibco.as.space.listener.MetaspaceMemberListener;
import com.tibco.as.space.listener.SpaceMemberListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ASResourceFactory implements SpaceMemberListener {
  public static String                                                     CNAME                          = ASResourceFactory.class.getName();
  public static boolean DEBUG = false;
  /**
   * Used as the starting retry count and again whenever the configured as_connection_retry_count
   * is negative.
   */
  private final int                                                        DEFAULT_AS_CONNECTION_RETRY_COUNT = 3;
  /**
   * Set only as the last step of a successful init, so later init calls return at once, while a
   * failed init leaves it false and a new call tries again.
   */
  private boolean                                                          initialized;
  private Map                                                              config;
  private Metaspace                                                        metaspace;
  private String                                                           domainName;
  private String                                                           prefix;
  /**
   * Each constant carries the suffix that is appended to the domain prefix to name a space; the
   * RPC constants are accepted by getSyncService and the ASYNC ones by getASyncService.
   */
  public static enum Channels {
    AGENT_MANAGER_RPC_CHANNEL("_console_agent_manager_rpc_channel"),
    AGENT_MANAGER_ASYNC_CHANNEL("_agent_console_manager_updates_channel"),
    AGENT_MONITOR_RPC_CHANNEL("_console_agent_monitor_rpc_channel"),
    AGENT_MONITOR_ASYNC_CHANNEL("_agent_console_monitor_updates_channel"),
    AGENT_AMI_RPC_CHANNEL("_agent_ami_monitor_rpc_channel"),
    AMI_AGENT_RPC_CHANNEL("_ami_agent_rpc_channel"),
    AMI_AGENT_ASYNC_CHANNEL("_ami_agent_async_channel"),
    AGENT_AGENT_RPC_CHANNEL("_agent_agent_rpc_channel"),
    EVENTSERVICE_RPC_CHANNEL("_event_service_rpc_channel");
    private String name;
    Channels(String name){
      this.name = name;
    }
    public String getName() {
      return name;
    }
  }
  private long                                                             invocationTimeout              = 30000L;                                        // 30 Seconds default
  /**
   * These tuning values keep their defaults unless init finds a parseable value for them in the
   * config map.
   */
  private long                                                             receiveBufferSize              = 1000L;
  private int                                                              workerThreadCount              = 32;
  private int                                                              virtualNodeCount               = 100;
  private int                                                              connectionRetryCount           = DEFAULT_AS_CONNECTION_RETRY_COUNT;
  /**
   * Checked and set under the instance lock in destroy, so a second destroy call does nothing.
   */
  boolean                                                                  destroyed                      ;
  /**
   * Maps each listener handle to the Metaspace or Space it was registered on, so destroy can stop
   * it on the right object.
   */
  private Map<Listener, Object>                                            allListeners                   = new HashMap<Listener, Object>();
  private Map<Channels, SyncService>                                       syncServiceMap                 = new HashMap<Channels, SyncService>();
  private Map<Channels, ASyncService>                                      asyncServiceMap                = new HashMap<Channels, ASyncService>();
  /**
   * Keyed by resolved domain name and read and written by getInstance under the class lock;
   * destroy removes its own entry.
   */
  private static Map<String, ASResourceFactory>                            factories                      = new HashMap<String, ASResourceFactory>();
  private Map<String, InvocationHandler>                                   invocationHandlerRegistry;
  /**
   * A missing or empty hawk_domain resolves to "default", and the resolved name is written back
   * into the caller's map as as_metaspace_name for init to read. If a factory already exists for
   * that name, it is returned as is and keeps the map it was built with. For example, a first call
   * with hawk_domain "" builds the "default" factory, and a later call with no hawk_domain returns
   * that same object.
   */
  public static synchronized ASResourceFactory getInstance(Map config) {
    String domainName = (String) config.get("hawk_domain");
    if (domainName == null || domainName.equals("")) {
      domainName = "default";
    }
    config.put("as_metaspace_name", domainName);
    ASResourceFactory fac = factories.get(domainName);
    if (fac == null) {
      fac = new ASResourceFactory(config);
      factories.put(domainName, fac);
    }
    return fac;
  }
  /**
   * Does no "default" substitution and returns null when no factory exists for the exact name
   * given.
   */
  public static synchronized ASResourceFactory getInstance(String domainName) {
    return factories.get(domainName);
  }
  public void registerInvocationHandler(ServiceContext context, InvocationHandler invocationHandler) {
    registerInvocationHandler(context, null, invocationHandler);
  }
  /**
   * The key comes from getContextString, and registering again under the same key replaces the
   * earlier handler.
   */
  public synchronized void registerInvocationHandler(ServiceContext context, String appName, InvocationHandler invocationHandler) {
    if (Log.isOn(2)){
      Log.debug(CNAME, MsgId.MSG_ID_99,  "Registering Invocation Handler, Context="+context+" AppName="+appName+" handler="+invocationHandler);
    }
    String contextStr = getContextString(context, appName);
    invocationHandlerRegistry.put(contextStr, invocationHandler);
  }
  public InvocationHandler getInvocationHandler(ServiceContext context) {
    return getInvocationHandler(context, null);
  }
  public synchronized InvocationHandler getInvocationHandler(ServiceContext context, String appName) {
    String contextStr = getContextString(context, appName);
    InvocationHandler handler = invocationHandlerRegistry.get(contextStr);
    if (Log.isOn(2)){
      Log.debug(CNAME, MsgId.MSG_ID_99,  "Got Handler for Context="+context+" AppName="+appName+" handler="+handler);
    }
    return handler;
  }
  /**
   * Without an app name the key is the context's string form alone; with one it is context,
   * underscore, app name. For example, a context that prints as X with app A is stored under
   * "X_A", a different entry from plain "X".
   */
  private String getContextString(ServiceContext context, String appName) {
    String contextStr;
    if (appName == null){
      contextStr = "" + context;
    }else {
      contextStr = context + "_" + appName;
    }
    return contextStr;
  }
  private ASResourceFactory(Map config) {
    this.config = config;
    invocationHandlerRegistry = new ConcurrentHashMap<String, InvocationHandler>();
  }
  public synchronized void init() {
    init(null);
  }
  /**
   * The tuple is passed to MemberDef.setContext when a new connection is made; the no-argument
   * init passes null.
   */
  public synchronized void init(Tuple context) {
    if (initialized)
      return;
    domainName = (String) config.get("as_metaspace_name");
    if (domainName == null || domainName.equals("")) {
      domainName = "default";
    }
    prefix = "hawk_"+domainName;
    String listenUrl = (String) config.get("as_listen_url");
    // A config value that is literally two double-quote characters means an empty URL. A null URL
    // stays null and is logged as "default".
    if ( listenUrl!= null && listenUrl.equals("\"\""))
      listenUrl="";
    String discoverUrl = (String) config.get("as_discover_url");
    if ( discoverUrl!= null && discoverUrl.equals("\"\""))
      discoverUrl="";
    // Each setting is parsed on its own. A missing key makes the parse throw, and so does a
    // malformed value; either way the field keeps its current value without any message.
    try {
      String timeoutStr = (String) config.get("transport_timeout");
      invocationTimeout = Long.parseLong(timeoutStr);
    }catch(Exception e) {
    }
    try {
      String virtualNodeCountStr = (String) config.get("as_virtual_node_count");
      virtualNodeCount= Integer.parseInt(virtualNodeCountStr);
    }catch(Exception e) {
    }
    try {
      String receiveBufferSizeStr = (String) config.get("as_receive_buffer_size");
      receiveBufferSize= Long.parseLong(receiveBufferSizeStr);
    }catch(Exception e) {
    }
    try {
      String workerThreadCountStr = (String) config.get("as_worker_thread_count");
      workerThreadCount= Integer.parseInt(workerThreadCountStr);
    }catch(Exception e) {
    }
    try {
      String conRetryCountStr = (String) config.get("as_connection_retry_count");
      connectionRetryCount= Integer.parseInt(conRetryCountStr);
      // A negative count falls back to 3, and zero allows one connection attempt with no retries.
      if (connectionRetryCount < 0)
        connectionRetryCount = DEFAULT_AS_CONNECTION_RETRY_COUNT;
    }catch(Exception e) {
    }
    String memberName = (String) config.get("as_member_name");

    if(Log.isOn(2)) {
      Log.debug(CNAME, MsgId.MSG_ID_99,  "ActiveSpaces property: transport_timeout value: " + invocationTimeout);
      Log.debug(CNAME, MsgId.MSG_ID_99,  "ActiveSpaces property: as_virtual_node_count value: "+virtualNodeCount);
      Log.debug(CNAME, MsgId.MSG_ID_99,  "ActiveSpaces property: as_receive_buffer_size value: "+receiveBufferSize);
      Log.debug(CNAME, MsgId.MSG_ID_99,  "ActiveSpaces property: as_worker_thread_count value: "+workerThreadCount);
      Log.debug(CNAME, MsgId.MSG_ID_99,  "ActiveSpaces Connection Retry Count: as_connection_retry_count value: "+connectionRetryCount);
    }

    if ( Log.isOn(0)) Log.info(CNAME, MsgId.MSG_ID_99,
        String.format("Connecting to Metaspace:[%s] with listen url [%s] and discovery url[%s]",
                      domainName,
                      (listenUrl==null?"default":listenUrl), 
                      (discoverUrl==null?"default":discoverUrl)));


    boolean connected = false;
    try {
      // The alias is registered before any connection is made; a failure here is only printed, and
      // connecting still goes ahead.
      ASCommon.setMemberInvocableAlias(InvocableWrapper.class.getName(), new InvocableWrapper());
    } catch (Exception e1) {
      e1.printStackTrace();
    }
    // If this process already holds a metaspace for the domain, it is reused, and the connect loop
    // below is skipped once the names match.
    metaspace = ASCommon.getMetaspace(domainName);
    
    if (null != metaspace) {
        if (metaspace.getName().equals(domainName))
        connected = true;

        if(Log.isOn(2)) {
        Log.debug(CNAME, MsgId.MSG_ID_99,  "Process got connected to already existing Metaspace: " + metaspace.getName());
        }

    }
    
    // AS_LOG_ENABLED is a system property, not a config-map key, and is compared
    // case-insensitively with "true".
    boolean isASLogEnabled = "true".equalsIgnoreCase(System.getProperty("AS_LOG_ENABLED", "false"));
    int count = 0; 
    // Each failed connect increments count and waits 10 seconds. With the default count of 3, the
    // fourth failure makes count 4, which is greater than 3, so init throws after four attempts
    // and three waits of about 30 seconds in all.
    while (!connected) {
      try {
          MemberDef cd = MemberDef.create();
          cd.setDiscovery(discoverUrl);
          cd.setListen(listenUrl);
          cd.setContext(context);
          cd.setWorkerThreadCount(workerThreadCount);
          cd.setRxBufferSize(receiveBufferSize);
          if (memberName != null)
            cd.setMemberName(memberName);
          if (isASLogEnabled) {
            // AS file logging is set up again on every attempt, before Metaspace.connect.
            enableASLogging();
          }
          metaspace = Metaspace.connect(domainName, cd);
          if (metaspace.getName().equals(domainName))
            connected = true;
      } catch (Exception asex) {
        count++; 
        asex.printStackTrace();
        int sleepTimeSec = 10; 
        Log.warning(CNAME, MsgId.MSG_ID_99,
            String.format("Failed Connecting to Metaspace:[%s] with listen url [%s] and discovery url[%s].",
                          domainName,
                          (listenUrl==null?"default":listenUrl), 
                          (discoverUrl==null?"default":discoverUrl)));
        
        if(count >  connectionRetryCount ) {
          throw new RuntimeException("Failed to connect to AS transport.");
        }
        Log.info(CNAME, MsgId.MSG_ID_99,
            String.format("Retry attempt [%d] in [%d] seconds...", count, sleepTimeSec));
        try {
          // An interrupt only cuts the wait short and is printed; the loop still goes on to the
          // next attempt.
          Thread.sleep(sleepTimeSec*1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        
      }
    } 
    // The URLs logged are read back from the connected member definition, so they show the values
    // actually in effect rather than the configured ones.
    listenUrl = metaspace.getMemberDef().getListen();
    discoverUrl = metaspace.getMemberDef().getDiscovery();
    if ( Log.isOn(0)) Log.info(CNAME, MsgId.MSG_ID_99,
        String.format("ActiveSpaces Data Grid Version: [%s] - Connected to Metaspace:[%s] member-name=[%s] member-id=[%s] with listen url [%s] and discovery url[%s]",
                      Metaspace.version(), 
                      domainName,
                      metaspace.getSelfMember().getName(),
                      metaspace.getSelfMember().getId(),
                      (listenUrl==null?"default":listenUrl), 
                      (discoverUrl==null?"default":discoverUrl)));
    // Reached only after a connection with a matching name, so any exception above leaves the
    // factory uninitialized.
    initialized = true;
  }
  
  private void enableASLogging() {
    if ( Log.isOn(0)) Log.info(CNAME, MsgId.MSG_ID_99, "AS logging is enabled.");
    int level = Log.getLogLevel();
    LogLevel asLogLevel = null;
    // Hawk levels 0 and 4 map to INFO, levels 1, 3 and 5 map to WARN, and level 2 maps to FINEST.
    // Any other level leaves asLogLevel null, and that null is passed on to setFileLogging.
    switch (level) {
    case 0:
    case 4:
      asLogLevel = LogLevel.INFO;
      break;
    case 1:
    case 3:
    case 5:
      asLogLevel = LogLevel.WARN;
      break;
    case 2:
      asLogLevel = LogLevel.FINEST;
      break;
    default:
      break;
    }
    String asLogFileName = System.getProperty("AS_LOGFILE_NAME");
    String asLogFileDir = System.getProperty("AS_LOGFILE_DIR");
    // A name and a directory together select both; a name alone selects only the file name;
    // otherwise the library's default file logging is used.
    if (asLogFileName != null && asLogFileName.length() > 0 && asLogFileDir != null &&
        asLogFileDir.length() > 0) {
      ASCommon.setFileLogging(asLogFileDir, asLogFileName, asLogLevel);
    }
    else if (asLogFileName != null && asLogFileName.length() > 0) {
      ASCommon.setFileLogging(asLogFileName, asLogLevel);
    }
    else {
      ASCommon.setFileLogging(asLogLevel);
    }
  }
  
  public Metaspace getMetaspace() {
    return metaspace;
  }
  public Space defineSpace(String spaceName, SpaceDef spacedef, boolean isSeeder) throws ASException {
    return defineSpace(spaceName, spacedef, isSeeder, true);
  }
  /**
   * A space that already exists is accepted, so several members or repeated calls can define the
   * same space, while any other failure status is rethrown. The space is then fetched as a SEEDER
   * or a LEECH. When shouldWait is set, the call blocks in 5-second waits, with a warning after
   * each one, for as long as the space stays not ready.
   */
  public Space defineSpace(String spaceName, SpaceDef spacedef, boolean isSeeder, boolean shouldWait)
    throws ASException {
    try {
      metaspace.defineSpace(spacedef);
    } catch (ASException e) {
      if (e.getStatus().compareTo(ASStatus.ALREADY_EXISTS) != 0) {
        throw e;
      }
    }
    Member.DistributionRole role = Member.DistributionRole.SEEDER;
    if (!isSeeder)
      role = Member.DistributionRole.LEECH;
    Space space = metaspace.getSpace(spacedef.getName(), role);
    if (shouldWait) {
      while (!space.waitForReady(5000L)) {
        Log.warning(CNAME,MsgId.MSG_ID_99,
                       "** Waiting for space " + spaceName + " to get ready");
      }
    }
    return space;
  }
  public Member getMember(String spaceName, String memberId) {
    Member m = null;
    // Makes at most three lookups and sleeps 100 ms after each null result. An ASException goes
    // straight to the next attempt without sleeping, and null is returned if all three attempts
    // fail.
    for (int i = 0; i < 3; i++) {
      try {
        m = metaspace.getMember(memberId);
        if (m != null)
          return m;
        try {
          Thread.sleep(100);
        } catch (Exception e) {
        }
      } catch (ASException e) {
      }
    }
    return m;
  }
  /**
   * Scans the members of the named space for a matching id, and returns null when none matches or
   * when listing the members fails.
   */
  public Member getMember2(String spaceName, String memberId) {
    try {
      Iterator iterator = metaspace.getSpaceMembers(spaceName).iterator();
      while (iterator.hasNext()) {
        Member m = (Member) iterator.next();
        if (m.getId().equals(memberId)) {
          return m;
        }
      }
    } catch (ASException e) {
      e.printStackTrace();
    }
    return null;
  }
  /**
   * Services are cached per channel, so the flags passed on the first call fix the service, and
   * later calls get the cached one whatever their flags. For example, domain "default" with
   * AGENT_AGENT_RPC_CHANNEL gives space "hawk_default_agent_agent_rpc_channel". Any ASYNC channel
   * is rejected with a RuntimeException.
   */
  public SyncService getSyncService(Channels channel, boolean isServer, boolean isSeeder, boolean shouldWait) {
    SyncService service = syncServiceMap.get(channel);
    if (service == null) {
      String spaceName = prefix;
      if (channel == Channels.AGENT_MONITOR_RPC_CHANNEL) {
        spaceName += Channels.AGENT_MONITOR_RPC_CHANNEL.getName();
      } else if (channel == Channels.AGENT_MANAGER_RPC_CHANNEL) {
        spaceName += Channels.AGENT_MANAGER_RPC_CHANNEL.getName();
      } else if (channel == Channels.AGENT_AMI_RPC_CHANNEL) {
        spaceName += Channels.AGENT_AMI_RPC_CHANNEL.getName();
      } else if (channel == Channels.AMI_AGENT_RPC_CHANNEL) {
        spaceName += Channels.AMI_AGENT_RPC_CHANNEL.getName();
      } else if (channel == Channels.AGENT_AGENT_RPC_CHANNEL) {
        spaceName += Channels.AGENT_AGENT_RPC_CHANNEL.getName();
      } else if (channel == Channels.EVENTSERVICE_RPC_CHANNEL) {
        spaceName += Channels.EVENTSERVICE_RPC_CHANNEL.getName();
      } else {
        throw new RuntimeException("Cannot create service: invalid name: " + channel);
      }
      service = new SyncService(this, spaceName, isSeeder, shouldWait);
      syncServiceMap.put(channel, service);
    }
    return service;
  }
  /**
   * Cached per channel like getSyncService. For example, AMI_AGENT_ASYNC_CHANNEL in domain
   * "default" gives "hawk_default_ami_agent_async_channel". RPC channels and
   * EVENTSERVICE_RPC_CHANNEL are rejected.
   */
  public ASyncService getASyncService(Channels channel, boolean isSubscriber, boolean isSeeder, boolean shouldWait) {
    ASyncService service = asyncServiceMap.get(channel);
    if (service == null) {
      String spaceName = prefix;
      if (channel == Channels.AGENT_MONITOR_ASYNC_CHANNEL) {
        spaceName += Channels.AGENT_MONITOR_ASYNC_CHANNEL.getName();
      } else if (channel == Channels.AGENT_MANAGER_ASYNC_CHANNEL) {
        spaceName += Channels.AGENT_MANAGER_ASYNC_CHANNEL.getName();
      } else if (channel == Channels.AMI_AGENT_ASYNC_CHANNEL) {
        spaceName += Channels.AMI_AGENT_ASYNC_CHANNEL.getName();
      } else {
        throw new RuntimeException("Cannot create service: invalid name: " + channel);
      }
      service = new ASyncService(this, spaceName, isSubscriber, isSeeder, shouldWait);
      asyncServiceMap.put(channel, service);
    }
    return service;
  }
  public void registerMemberListener(MetaspaceMemberListener lsnr) {
    try {
      Listener l = metaspace.listenMetaspaceMembers(lsnr);
      // The handle is stored so that destroy can stop it; if registration fails, the error is
      // printed and nothing is stored.
      allListeners.put(l, metaspace);
    } catch (ASException e) {
      e.printStackTrace();
    }
  }
  public void registerSpaceMemberListener(Space space, SpaceMemberListener lsnr) {
    try {
      // Registered through the metaspace by space name, but stored against the Space, so destroy
      // stops it through space.stopListener.
      Listener l = metaspace.listenSpaceMembers(space.getName(), lsnr);
      allListeners.put(l, space);
    } catch (ASException e) {
      e.printStackTrace();
    }
  }
  /**
   * Manual harness that connects factories for domains "default" and "default1" using one shared
   * map, and attaches this class as member listener on an async service over space "XXX". It then
   * sleeps forever.
   */
  public static void main(String[] args) {
    Map m = new HashMap();
    m.put("hawk_domain", "default");
    m.put("as_discover_url", "tibpgm://7789");
    ASResourceFactory fac = ASResourceFactory.getInstance(m);
    fac.init();
    m.put("hawk_domain", "default1");
    m.put("as_discover_url", "tibpgm://7789");
    ASResourceFactory fac1 = ASResourceFactory.getInstance(m);
    fac1.init();
    ASyncService s = new ASyncService(fac, "XXX", true, false, false);
    s.init();
    fac.registerSpaceMemberListener(s.getSpace(), fac);
    while (true) {
      try {
        Thread.sleep(10000L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
  public void onJoin(String spaceName, Member member, Member.DistributionRole role) {
    // Pauses for the ASUtils delay before reporting the join.
    ASUtils.sleep();
    System.out.println("MEMBER JOINED SPACE> " + spaceName);
  }
  public void onLeave(String spaceName, Member member) {
    System.out.println("MEMBER LEFT SPACE> " + spaceName);
  }
  public void onUpdate(String spaceName, Member member, Member.DistributionRole role) {
    System.out.println("MEMBER UPDT SPACE> " + spaceName);
  }
  /**
   * Runs in a fixed order: it destroys the services, stops the listeners, closes the metaspace,
   * and then removes the domain entry from the factory map. Errors from stopping listeners or
   * closing the metaspace are printed, not rethrown, so the later steps still run. After this,
   * getInstance(String) returns null for the domain, and getInstance(Map) builds a fresh factory.
   */
  public void destroy() {
    synchronized (this) {
      if (destroyed)
        return;
      
      
      for (Map.Entry<Channels, SyncService> e : syncServiceMap.entrySet()) {
        e.getValue().destroy();
      }
      for (Map.Entry<Channels, ASyncService> e : asyncServiceMap.entrySet()) {
        e.getValue().destroy();
      }
      for (Map.Entry<Listener, Object> e : allListeners.entrySet()) {
        Object value = e.getValue();
        try {
          if (value instanceof Metaspace)
            ((Metaspace)value).stopListener(e.getKey());
          else if (value instanceof Space)
            ((Space)value).stopListener(e.getKey());
        } catch (ASException e1) {
          e1.printStackTrace();
        }
      }
      try {
      metaspace.close();
      }
      catch (Throwable e1) {
        e1.printStackTrace();
      }
      factories.remove(domainName);
      destroyed = true;
    }
  }
  public long getTimeout() {
    return invocationTimeout;
  }
  public int getVirtualNodeCount() {
    return virtualNodeCount;
  }
}
