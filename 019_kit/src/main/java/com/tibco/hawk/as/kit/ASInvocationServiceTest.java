/*
 * Runs a load test against an ActiveSpaces metaspace. main connects a per-domain instance to the
 * metaspace and opens a SyncService on a space. It registers the instance as both invocation
 * handler and space-member listener, then fires paced bursts of invokeAllMembers calls from
 * short-lived threads. init must run before getSyncService or getASyncService, because both build
 * space names from the prefix that init sets. Created services and listener handles are kept in
 * maps so destroy can tear them down. onInvoke answers each call by encoding a counter tuple into
 * the request's payload field and returning the request.
 */
package com.tibco.hawk.as.kit;

import com.tibco.as.space.ASException;
import com.tibco.as.space.Member;
import com.tibco.as.space.MemberDef;
import com.tibco.as.space.Metaspace;
import com.tibco.as.space.Space;
import com.tibco.as.space.Tuple;
import com.tibco.as.space.listener.Listener;
import com.tibco.as.space.listener.MetaspaceMemberListener;
import com.tibco.as.space.listener.SpaceMemberListener;
import com.tibco.hawk.as.kit.tuple.DefaultTupleCodec;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ASInvocationServiceTest implements SpaceMemberListener, InvocationHandler {

  /**
   * Set only once a connection succeeds, so later init calls return at once without reconnecting.
   */
  private boolean initialized;
  /**
   * Caller's map, read for as_metaspace_name, as_listen_url and as_discover_url; getInstance may
   * write a default name back into it.
   */
  private Map config;
  private Logger logger;
  private Metaspace metaspace;
  private String domainName;
  /**
   * "hawk_" plus the domain name; every space name built by the service getters starts with it,
   * and it stays null until init runs.
   */
  private String prefix;
  /**
   * Each constant carries the suffix that is appended to prefix to form a space name.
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
    Channels(String name) {
      this.name = name;
    }
    public String getName() {
      return name;
    }
  }

  /**
   * Maps each listener handle to the Metaspace or Space it was registered on, so destroy knows
   * whose stopListener to call.
   */
  private Map<Listener, Object> allListeners = new HashMap<Listener, Object>();
  /**
   * One service per channel, created on first request and reused afterwards.
   */
  private Map<Channels, SyncService> syncServiceMap =
    new HashMap<Channels, SyncService>();
  private Map<Channels, ASyncService> asyncServiceMap =
    new HashMap<Channels, ASyncService>();

  /**
   * Instances keyed by metaspace name; access is guarded by the synchronized getInstance.
   */
  private static Map<String, ASInvocationServiceTest> factories =
    new HashMap<String, ASInvocationServiceTest>();

  /**
   * Creates an instance of the AS factory
   */
  public synchronized static ASInvocationServiceTest getInstance(Map config) {
    String domainName = (String)config.get("as_metaspace_name");
    // A missing or empty name becomes "default" and is written back, so init reads the same name;
    // a config without the key is cached under "default".
    if (domainName == null || domainName.equals("")) {
      domainName = "default";
      config.put("as_metaspace_name", domainName);
    }
    ASInvocationServiceTest fac = factories.get(domainName);
    if (fac == null) {
      fac = new ASInvocationServiceTest(config);
      factories.put(domainName, fac);
    }
    return fac;
  }

  /**
   * Private; instances come only from getInstance, which keeps one per domain.
   */
  private ASInvocationServiceTest(Map config) {
    this.config = config;
  }
  /**
   * Called during startup for init
   */
  public synchronized void init() {
    // Passes no context tuple, so the member definition carries none.
    init(null);
  }
  /**
   * Parses args as integers and reads them as pairs of wait interval in ms and invocation count.
   * Each outer pass builds one request, with a blob of size bytes of 'a' plus string fields. For
   * every pair it starts count threads, each calling invokeAllMembers with a 10000 ms timeout, and
   * sleeps the interval between starts. For example, args {"100","5"} start five calls 100 ms
   * apart.
   */
  public void makeRepeatedInvoke(final SyncService s, final ServiceContext sc, String[] args, final int size) {
    final int[] pattern = new int[args.length];
    for (int i =0; i < args.length; i++)
      pattern[i] = Integer.parseInt(args[i]);

    while (true) {
      // Built once per outer pass and shared by every thread started in that pass, which is why it
      // is final.
      final Tuple request = Tuple.create();
      byte[] x = new byte[size];
      for (int i = 0; i < size; i++) {
        x[i] = 'a';
      }
      request.putBlob("b1", x);    
      request.putString("f1", "v0");
      request.putString("f2", "v1");
      request.putString("f3", "v1");
      request.putString("f4", "v1");
      request.putString("f4", "v1");
      // args come in pairs: wait interval (ms), then number of invocations
      for (int j = 0; j < args.length; j++) {
        int waitInterval = pattern[j];
        int loopCnt = pattern[j+1];
        // Skips the count just read, so the loop's own increment lands on the next wait interval.
        j++;
        System.out.println("New Set: " + waitInterval +", " + loopCnt);
        for (int k = 0; k < loopCnt; k++) {
          try {
            System.out.println("Before invokemembers: ");
              // A separate thread per call keeps a slow invocation from delaying the pacing, which
              // the sleep below alone sets; errors are printed inside the worker.
              new Thread(new Runnable() {
                public void run() {
                  try {
                    s.invokeAllMembers(sc, request, 10000L);
                  }catch(Exception e) {
                    e.printStackTrace();
                  }
                }
            }).start();
          Thread.sleep(waitInterval);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      // With the property unset the default "true" keeps looping; any other value ends after one
      // pass.
      if (!System.getProperty("shouldloop", "true").equals("true"))
        break;
    }
  }

  /**
   * Called during startup for init. <b>context</b> is a Tuple Object which can be used
   * for listener registration.
   */
  public synchronized void init(Tuple context) {
    // Return if already initialized
    if (initialized) return;

    // Get the logger
    logger = Logger.getLogger("hawk.as.kit");
    // get domain name
    domainName = (String)config.get("as_metaspace_name");
    // Same default as getInstance, so the prefix for an unnamed domain is "hawk_default".
    if(domainName == null || domainName.equals("")){
      domainName = "default";
    }
    // make a prefix for all members
    prefix = "hawk_" + domainName;

    String listenUrl = (String)config.get("as_listen_url");
    // A literal pair of double quotes, as passed on a command line, means an empty URL; null stays
    // null and is logged as "default".
    if (listenUrl != null && listenUrl.equals("\"\""))
      listenUrl = "";
    String discoverUrl = (String)config.get("as_discover_url");
    if (discoverUrl != null && discoverUrl.equals("\"\""))
      discoverUrl = "";
    logger.log(Level.INFO, String.format("Connecting to [%s:%s] on listen ports [%s] and discovery [%s]",
               Metaspace.class.getSimpleName(), domainName, listenUrl == null ? "default" : listenUrl,
               discoverUrl == null ? "default" : discoverUrl));
    // wait until we join the domain
    boolean connected = false;
    String remoteListenPort = null;
    String remoteDiscoveryPort = null;
    // Retries until connected: any exception is logged and retried after 10 seconds, and a
    // connection counts only if the metaspace's name equals domainName.
    while (!connected) {
      try {
        MemberDef cd = MemberDef.create().setDiscovery(discoverUrl).setListen(
          listenUrl);
        cd.setContext(context);
        // Optional system property; when set it becomes the member's remote listen address.
        remoteListenPort = System.getProperty("remote.listen");
        if (remoteListenPort != null) {
          cd.setRemoteListen(remoteListenPort);
        }
        remoteDiscoveryPort = System.getProperty("remote.discover");
        metaspace = Metaspace.connect(domainName, cd);

        if (metaspace.getName().equals(domainName)) {
          connected = true;
        }
      } catch (Exception asex) {
        int sleepTimeSec = 10;
        logger.log(Level.WARNING, String.format("Failed connecting to [%s:%s] with error %s. Retrying in [%d] seconds",
               Metaspace.class.getSimpleName(), domainName, asex.getMessage(), sleepTimeSec));
        try {
          Thread.sleep(sleepTimeSec * 1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
    // Re-reads the values actually in effect from the connected member definition, so the log
    // shows them rather than the requested ones.
    listenUrl = metaspace.getMemberDef().getListen();
    discoverUrl = metaspace.getMemberDef().getDiscovery();
    remoteListenPort = metaspace.getMemberDef().getRemoteListen();
    remoteDiscoveryPort = metaspace.getMemberDef().getRemoteDiscovery();
    logger.log(Level.INFO, String.format("Connected to [%s:%s] member-id=%s on ports [%s] and [%s] and " + "remote discover port [%s] and remote listen port [%s]- version %s",
            Metaspace.class.getSimpleName(), domainName, metaspace.getSelfMember().getId(),
            listenUrl == null ? "default" : listenUrl, discoverUrl == null ? "default" : discoverUrl,
            remoteDiscoveryPort == null ? "default" : remoteDiscoveryPort,
           remoteListenPort == null ? "default" : remoteListenPort, Metaspace.version()));
    // Reached only after the loop exits with a connection, so a later call never skips a needed
    // connect.
    initialized = true;
  }

  public Metaspace getMetaspace() {
    return metaspace;
  }

  /**
   * Gets a synchronous service correspnding to <b>channel</b>. This is mainly used for
   * invoke.
   */
  public SyncService getSyncService(ASInvocationServiceTest.Channels channel,
                                    boolean isServer, boolean isSeeder, boolean shouldWait) {
    // Cached per channel; once created, the flags passed on later calls have no effect.
    SyncService service = syncServiceMap.get(channel);
    if(service == null) {
      String requestSpaceName = prefix;
      String replySpaceName = requestSpaceName;

      // Only the six RPC channels are accepted. For example, domain "default" with
      // AGENT_MONITOR_RPC_CHANNEL yields "hawk_default_console_agent_monitor_rpc_channel".
      if (channel == ASInvocationServiceTest.Channels.AGENT_MONITOR_RPC_CHANNEL) {
        requestSpaceName = requestSpaceName + Channels.AGENT_MONITOR_RPC_CHANNEL.getName();
      } else if (channel == ASInvocationServiceTest.Channels.AGENT_MANAGER_RPC_CHANNEL) {
        requestSpaceName = requestSpaceName + Channels.AGENT_MANAGER_RPC_CHANNEL.getName();
      } else if (channel == ASInvocationServiceTest.Channels.AGENT_AMI_RPC_CHANNEL) {
        requestSpaceName = requestSpaceName + Channels.AGENT_AMI_RPC_CHANNEL.getName();
      } else if (channel == ASInvocationServiceTest.Channels.AMI_AGENT_RPC_CHANNEL) {
        requestSpaceName = requestSpaceName + Channels.AMI_AGENT_RPC_CHANNEL.getName();
      } else if (channel == ASInvocationServiceTest.Channels.AGENT_AGENT_RPC_CHANNEL) {
        requestSpaceName = requestSpaceName + Channels.AGENT_AGENT_RPC_CHANNEL.getName();
      } else if (channel == ASInvocationServiceTest.Channels.EVENTSERVICE_RPC_CHANNEL) {
        requestSpaceName = requestSpaceName + Channels.EVENTSERVICE_RPC_CHANNEL.getName();
       } else 
        throw new RuntimeException("Cannot create service: invalid name: " + channel);
      service = new SyncService(null, requestSpaceName, isSeeder, shouldWait);
      syncServiceMap.put(channel, service);
    }
    return service;
  }

  /**
   * Gets an asynchronous service correspnding to <b>channel</b>. This is mainly used for
   * responses and publishing
   */
  public ASyncService getASyncService(ASInvocationServiceTest.Channels channel,
                                      boolean isSubscriber, boolean isSeeder, boolean shouldWait) {
    // Cached per channel like the sync services; flags from later calls are not applied to an
    // existing service.
    ASyncService service = asyncServiceMap.get(channel);
    if(service == null) {
      String spaceName = prefix;

      // Only the three async channels are accepted; for example, AMI_AGENT_ASYNC_CHANNEL with
      // domain "default" gives "hawk_default_ami_agent_async_channel".
      if (channel == ASInvocationServiceTest.Channels.AGENT_MONITOR_ASYNC_CHANNEL) {
        spaceName = spaceName + Channels.AGENT_MONITOR_ASYNC_CHANNEL.getName();
      } else if (channel == ASInvocationServiceTest.Channels.AGENT_MANAGER_ASYNC_CHANNEL) {
        spaceName = spaceName + Channels.AGENT_MANAGER_ASYNC_CHANNEL.getName();
      } else if (channel == ASInvocationServiceTest.Channels.AMI_AGENT_ASYNC_CHANNEL) {
        spaceName = spaceName + Channels.AMI_AGENT_ASYNC_CHANNEL.getName();
      } else
        throw new RuntimeException("Cannot create service: invalid name: " + channel);
      service = new ASyncService(null, spaceName, isSubscriber, isSeeder,
                                 shouldWait);
      asyncServiceMap.put(channel, service);
    }
    return service;
  }

  /**
   * Registers a listener to get membership listener on the metaspace
   */
  public void registerMemberListener(MetaspaceMemberListener lsnr) {
    try {
      // On failure the stack trace is printed and nothing is stored, so destroy has nothing to
      // stop for this listener.
      Listener l = metaspace.listenMetaspaceMembers(lsnr);
      allListeners.put(l, metaspace);
    } catch (ASException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Registers a listener to get membership listener on the space
   */
  public void registerSpaceMemberListener(Space space, SpaceMemberListener lsnr) {
    try {
      // Registered through the space's metaspace by space name, but stored against the Space so
      // destroy calls Space.stopListener.
      Listener l = space.getMetaspace().listenSpaceMembers(space.getName(), 
                                                           lsnr);                                         
      allListeners.put(l, space);
    } catch (ASException e) {
      e.printStackTrace();
    }
  }

  /**
   * Expects the metaspace name, discover URL, listen URL and blob size, followed by wait/count
   * pairs for makeRepeatedInvoke.
   */
  public static void main(String[] args) {
    Map m = new HashMap();
    m.put("as_metaspace_name", args[0]);
    m.put("as_discover_url", args[1]);
    m.put("as_listen_url", args[2]);
    final int size = Integer.parseInt(args[3]);

    // Connects with a context tuple; the same map, extended with hawk_domain, then configures the
    // ASResourceFactory.
    ASInvocationServiceTest fac = ASInvocationServiceTest.getInstance(m);
    Tuple context = Tuple.create();
    context.put("type","ASInvocationServiceTest");
    context.put("value","somevalue");
    fac.init(context);
    m.put("hawk_domain", args[0]);
    ASResourceFactory rf = ASResourceFactory.getInstance(m);
    rf.init(context);
    // Service on space "XXX" built from the resource factory; init runs before getSpace is used
    // below.
    final SyncService s =
      new SyncService(rf, "XXX", false, false);
    s.init();
    ServiceContext sc = ServiceContext.AGENT_AGENT_SERVER;
    // Registers this instance as the handler for AGENT_AGENT_SERVER invocations, and onInvoke
    // serves them.
    InvocableRegistry.getInstance().registerInvocationHandler(sc, fac);
    // Lets this instance log joins and leaves on the service's space.
    fac.registerSpaceMemberListener(s.getSpace(), fac);
    // Everything after the first four arguments is the invoke pattern.
    String[] dest = new String[args.length-4];
    System.arraycopy(args, 4, dest, 0, args.length -4);
    fac.makeRepeatedInvoke(s, sc, dest, size);
    
    // Keeps the process alive when makeRepeatedInvoke returns because shouldloop is not "true".
    while (true) {
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
  
  public void onJoin(String spaceName, Member member, 
                     Member.DistributionRole role) {
    System.out.println("Member joined space: " + member + ", space: " + spaceName + ", role: " + role);  
    // Skips this process's own join; joins by other members wake any thread waiting on this
    // instance's monitor.
    if (member.equals(getMetaspace().getSelfMember())) {
      return;
    }
    System.out.println("MEMBER JOINED SPACE> " + spaceName + ", " + member);
    // notifyAll requires holding the monitor, hence the synchronized block.
    synchronized (this) {
      this.notifyAll();
    }
  }

  public void onLeave(String spaceName, Member member) {
    System.out.println("MEMBER LEFT SPACE> " + member);
  }

  public void onUpdate(String spaceName, Member member, 
                       Member.DistributionRole role) {
    System.out.println("MEMBER UPDT SPACE> " + member);
  }

  public void destroy() {
    // Services are destroyed before listeners are stopped; a failure stopping one listener is
    // printed and the loop continues.
    for (Map.Entry<ASInvocationServiceTest.Channels, SyncService> e : syncServiceMap.entrySet()) {
       e.getValue().destroy();
    }
    for (Map.Entry<ASInvocationServiceTest.Channels, ASyncService> e : asyncServiceMap.entrySet()) {
       e.getValue().destroy();
    }
    for (Map.Entry<Listener, Object> e : allListeners.entrySet()) {
      Object value = e.getValue();
      try {
        if (value instanceof Metaspace) {
          ((Metaspace)value).stopListener(e.getKey());
        } else if (value instanceof Space) {
          ((Space)value).stopListener(e.getKey());
        }
      } catch (ASException e1) {
        e1.printStackTrace();
      }
    }
  }

   /**
    * Shared across instances; each reply carries the next value, starting from 0.
    */
   static int i = 0;
  /**
   * Builds a reply tuple holding the counter, optionally waits, then encodes that reply into the
   * request's PAYLOAD field and returns the request itself as the answer.
   */
  public Tuple onInvoke(Space space, Tuple tuple) throws Exception {
    Tuple retTuple = Tuple.create();
    retTuple.put("return", i++);
    
    // Setting system property shouldwait to "true" makes each call sleep 500 seconds before
    // replying.
    if (System.getProperty("shouldwait", "false").equals("true")) {
      System.out.println("*** SLEEEEEEEEEEEPPPPPPP ** ");
      Thread.sleep(500000);
    }
        
    tuple.getString(TupleNames.SOURCE);
    
    DefaultTupleCodec.getInstance().putInTuple(tuple, TupleNames.PAYLOAD, retTuple);
      
    return tuple;
  }

}
