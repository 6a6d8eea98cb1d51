/*
 * Fails event-service startup when another instance with the same host name and data directory is
 * already running, using membership of a shared space. init turns the settings into transport
 * properties and publishes this instance's host name, data directory and start time as its member
 * context. It then joins the RPC channel and registers itself as member listener. onJoin decodes
 * each other member's context, records the first matching instance that started earlier in
 * otherESI, and wakes init. init waits up to ten seconds for that, and throws if a duplicate was
 * recorded; shutdown destroys the resource factory.
 */
package COM.TIBCO.hawk.event.tibas;

import COM.TIBCO.hawk.event.DuplicateEventServiceCheck;
import COM.TIBCO.hawk.event.Settings;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.utilities.misc.ConfigHelper;

import com.tibco.as.space.Member;
import com.tibco.as.space.Tuple;
import com.tibco.as.space.listener.SpaceMemberListener;
import com.tibco.hawk.as.kit.ASResourceFactory;
import com.tibco.hawk.as.kit.ASUtils;
import com.tibco.hawk.as.kit.SyncService;
import com.tibco.hawk.as.kit.tuple.DefaultTupleCodec;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ASDuplicateEventServiceCheck implements DuplicateEventServiceCheck,
    SpaceMemberListener {
  public static String CNAME =
    ASDuplicateEventServiceCheck.class.getName();

  /**
   * When true, onJoin and onLeave log every member join and leave at debug level.
   */
  public static boolean DEBUG = true;
  private SyncService eventService;
  private ASResourceFactory resourceFac;
  /**
   * First earlier-started duplicate reported by onJoin; written only through setOtherESE, read by
   * init after its wait, both under this object's monitor.
   */
  private EventServiceInstance otherESI;
  private Settings settings;

  private String fqn;
  private String dataDir;
  /**
   * Start time in milliseconds taken in init; the older of two matching instances is the one with
   * the smaller value.
   */
  private long timestamp;

  private EventServiceInstance esi;

  public ASDuplicateEventServiceCheck() {
  }

  @Override
  public void init(Settings settings) throws Exception {
    this.settings = settings;

    // Filled only when session args are set; otherwise the factory receives an empty map.
    Map config = new HashMap();

    String hawkDomain = settings.getHawkDomain();

    if (hawkDomain == null) {
      hawkDomain = "default";
    }

    if (settings.getASSessionArgs() != null) {
      String[] asSessionArgs = settings.getASSessionArgs();

      // Only optional settings that are non-null are added, so unset ones are simply absent from
      // the properties.
      Properties asProps = new Properties();

      if (settings.getAsInvocationTimeout() != null) {
        asProps.put("transport_timeout",
          settings.getAsInvocationTimeout());
      }

      if (settings.getAsReceiveBufferSize() != null) {
        asProps.put("as_receive_buffer_size",
          settings.getAsReceiveBufferSize());
      }

      if (settings.getAsVirtualNodeCount() != null) {
        asProps.put("as_virtual_node_count",
          settings.getAsVirtualNodeCount());
      }

      if (settings.getAsWorkerThreadCount() != null) {
        asProps.put("as_worker_thread_count",
          settings.getAsWorkerThreadCount());
      }

      if (settings.getAsConnectionRetryCount() != null) {
        asProps.put("as_connection_retry_count",
          settings.getAsConnectionRetryCount());
      }

      ConfigHelper.setASTransportProps(config,
        hawkDomain,
        asSessionArgs,
        asProps);
    }

    fqn = getFQN();
    dataDir = settings.getDataDir();
    timestamp = System.currentTimeMillis();

    // Must be built before getContextTuple, which serializes esi into the context.
    esi = new EventServiceInstance(fqn, dataDir, timestamp);

    resourceFac = ASResourceFactory.getInstance(config);
    Tuple context = getContextTuple();

    // The context carries the same "component" and "value" keys that onJoin reads from other
    // members' contexts.
    resourceFac.init(context);

    eventService = resourceFac.getSyncService(ASResourceFactory.Channels.EVENTSERVICE_RPC_CHANNEL,
      false,
      true,
      true);

    eventService.init();

    // Registered only after resourceFac and eventService are set, because onJoin uses both.
    eventService.registerSpaceMemberListener(this);

    // wait needs the monitor held; it returns after 10000 ms or when onJoin calls notifyAll after
    // recording a duplicate.
    synchronized (this) {
      this.wait(10000);
    }

    // check for duplicate
    if (getOtherESE() != null) {
      throw new IllegalStateException("Duplicate event service detected, startup failed");
    }
  }

  /**
   * Builds {"component": "eventservice", "value": encoded esi}; if encoding throws, the stack
   * trace is printed and the tuple goes out without "value".
   */
  private Tuple getContextTuple() {
    Tuple tuple = Tuple.create();

    tuple.putString("component", "eventservice");

    try {
      Tuple esiT = serialize(esi);

      DefaultTupleCodec.getInstance().putInTuple(tuple, "value", esiT);
    }

    catch (Exception e) {
      e.printStackTrace();
    }

    return tuple;
  }

  /**
   * The keys "fqn", "datadir" and "timestamp" must match those read back in deserialize.
   */
  private Tuple serialize(EventServiceInstance esi) {
    Tuple tuple = Tuple.create();

    tuple.putString("fqn", esi.fqn);
    tuple.putString("datadir", esi.dataDir);
    tuple.putLong("timestamp", esi.timestamp);

    return tuple;
  }

  private EventServiceInstance deserialize(Tuple tuple) {
    String fqn = tuple.getString("fqn");
    String datadir = tuple.getString("datadir");
    long timestamp = tuple.getLong("timestamp");

    return new EventServiceInstance(fqn, datadir, timestamp);
  }

  @Override
  public void onJoin(String spaceName, Member member,
      Member.DistributionRole role) {
    ASUtils.sleep();
    // always ignore when you are the one that is joining!
    if (member.equals(resourceFac.getMetaspace().getSelfMember())) {
      return;
    }

    if (DEBUG) {
      Log.debug(CNAME,
        99,
        "Member joined space: " + member + ", space: " +
          eventService.getSpaceName() +
          ", role: " + role);
    }

    try {
      Tuple context = member.getContext();

      if (context != null) {
        String component = context.getString("component");

        // Members whose context lacks the "eventservice" marker are other kinds of component and
        // are ignored.
        if (component != null && component.equals("eventservice")) {
          Tuple esiT =
            DefaultTupleCodec.getInstance().getAsTupleFromTuple(context,
              "value");
          EventServiceInstance othrESE = deserialize(esiT);

          // isDuplicate matches host and data directory only. Example: this started at 2000 and
          // the other at 1500, so 2000 > 1500 and it is recorded. The other instance sees 1500 >
          // 2000 as false and keeps running. With equal timestamps, neither is flagged.
          if (isDuplicate(othrESE)) {
            // check timestamp and set othrESE accordingly.

            // only consider it a duplicate if the other event service
            // came online before this one
            if (this.esi.getTimestamp() > othrESE.getTimestamp()) {
              setOtherESE(othrESE);
              synchronized (this) {
                this.notifyAll();
              }
            }
          }
        }
      }
    }

    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private boolean isDuplicate(EventServiceInstance other) {
    return esi.equals(other);
  }

  /**
   * Keeps only the first non-null instance and returns true just in that case; later calls return
   * false and change nothing.
   */
  synchronized boolean setOtherESE(EventServiceInstance ese) {
    if ((otherESI == null) && (ese != null)) {
      otherESI = ese;

      return true;
    }

    return false;
  }

  synchronized EventServiceInstance getOtherESE() {
    return otherESI;
  }

  @Override
  public void onLeave(String spaceName, Member memberLeft) {
    if (DEBUG) {
      Log.debug(CNAME,
        99,
        "Member left space: " + memberLeft + ", space: " +
          eventService.getSpaceName());
    }
  }

  @Override
  public void onUpdate(String spaceName, Member member,
      Member.DistributionRole role) {
  }

  /**
   * Identity is host name plus data directory; timestamp is left out of equals and hashCode, so
   * instances started at different times still compare equal.
   */
  public static class EventServiceInstance implements Serializable {
    private static final long serialVersionUID = -1012664931217660784L;
    private long timestamp;
    private String fqn;
    private String dataDir;

    public EventServiceInstance() {
    }

    public EventServiceInstance(String fqn, String dataDir,
        long timestamp) {
      this.fqn = fqn;
      this.dataDir = dataDir;
      this.timestamp = timestamp;
    }

    public long getTimestamp() {
      return timestamp;
    }

    public String getFqn() {
      return fqn;
    }

    public String getDataDir() {
      return dataDir;
    }

    @Override
    public boolean equals(Object instance) {
      if (this == instance) {
        return true;
      }

      if (instance instanceof EventServiceInstance) {
        EventServiceInstance ese = (EventServiceInstance) instance;

        return ese.fqn.equals(fqn) && ese.dataDir.equals(dataDir);
      }

      return false;
    }

    @Override
    public int hashCode() {
      // Hashes the same two fields equals compares, keeping equal instances in the same hash
      // bucket.
      return (fqn + dataDir).hashCode();
    }
  }

  /**
   * Canonical name of the local host; any exception yields "Unknown".
   */
  public String getFQN() {
    try {
      InetAddress.getLocalHost();
      return InetAddress.getLocalHost().getCanonicalHostName();
    }

    catch (Exception e) {
      return "Unknown";
    }
  }

  @Override
  public void shutdown() {
    // The null check makes calls after the first shutdown do nothing.
    if (resourceFac != null) {
      resourceFac.destroy();
      resourceFac = null;
    }
  }
}
