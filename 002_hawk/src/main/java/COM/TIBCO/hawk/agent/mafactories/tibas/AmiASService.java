package COM.TIBCO.hawk.agent.mafactories.tibas;

import COM.TIBCO.hawk.agent.macollection.LocalMicroAgentServer;
import COM.TIBCO.hawk.agent.mafactories.AmiMsgFormatError;
import COM.TIBCO.hawk.agent.mafactories.AmiService;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import com.tibco.as.space.Member;
import com.tibco.as.space.Space;
import com.tibco.as.space.Tuple;
import com.tibco.as.space.listener.SpaceMemberListener;
import com.tibco.hawk.as.kit.ASResourceFactory;
import com.tibco.hawk.as.kit.ASyncDataHandler;
import com.tibco.hawk.as.kit.ASyncService;
import com.tibco.hawk.as.kit.AbstractServer;
import com.tibco.hawk.as.kit.ServiceContext;
import com.tibco.hawk.as.kit.SyncService;
import com.tibco.hawk.as.kit.TupleNames;
import com.tibco.hawk.as.kit.tuple.DefaultTupleCodec;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * AMI support for ActiveSpaces.  AMI applications of the metaspace
 * announce themselves to this agent when they see it join their space;
 * each announced application gets an AmiASMicroAgent.
 * <p>
 */
public class AmiASService extends AbstractServer implements AmiService, ASyncDataHandler, SpaceMemberListener
{
  /** 
   * Class name for logging 
   */
  public static String CNAME = AmiASService.class.getName();

  /**
   * Enable debugging information
   */
  public static boolean DEBUG = false;

  /**
   * Milliseconds to wait for the reply to _describeMethods.
   */
  private static final long DESCRIBE_TIMEOUT = 30 * 1000;

  /*
   * Hashtable of MicroAgents:
   *   key   == AMI session id, the INBOX of the announcement (String)
   *   value == (AmiASMicroAgent)
   */
  private Hashtable microAgents = new Hashtable(10);

  /*
   * Local MicroAgent collection
   */
  private LocalMicroAgentServer maServer;

  /*
   * Resources of the agent's metaspace
   */
  private ASResourceFactory resourceFactory;

  /*
   * Requests from AMI applications (AGENT_AMICLIENT_SERVER) and
   * requests to them (AMI_AGENTREQUEST_SERVER)
   */
  private SyncService syncService;

  /*
   * Data and unsolicited messages from AMI applications
   * (AMI_AGENT_ASYNC_CHANNEL)
   */
  private ASyncService asyncService;

  /**
   * Returned by asyncService.subscribe; shutdown stops it so onAsyncData receives no more data.
   */
  private ASyncService.Subscription subscription;

  /*
   * Indicates when service should shutdown.
   */
  private boolean shutdown = false;

  /*
   * Primary Agent
   */
  private Agent agent;

  /**
   * Constructs service.
   * @param ma local microagent collection
   * @param resourceFactory resources of the agent's metaspace
   * @param agent Primary Agent
   */
  public AmiASService(LocalMicroAgentServer ma, ASResourceFactory resourceFactory, Agent agent)
  {
    maServer = ma;
    this.resourceFactory = resourceFactory;
    this.agent = agent;

    syncService = resourceFactory.getSyncService(ASResourceFactory.Channels.AMI_AGENT_RPC_CHANNEL, true, true, true);
    asyncService = resourceFactory.getASyncService(ASResourceFactory.Channels.AMI_AGENT_ASYNC_CHANNEL, true, true, true);
    // handleRequest serves AGENT_AMICLIENT_SERVER requests; asyncService serves the async channel
    // and passes data to onAsyncData through the subscription below.
    resourceFactory.registerInvocationHandler(ServiceContext.AGENT_AMICLIENT_SERVER, this);
    resourceFactory.registerInvocationHandler(ServiceContext.AMI_AGENT_ASYNC_CHANNEL, asyncService);

    syncService.init();
    asyncService.init();
    subscription = asyncService.subscribe(this);
    // AMI applications announce when they see this member join; the
    // listener tells when they leave.
    syncService.registerSpaceMemberListener(this);
  } // AmiASService()

  /**
   * AMI applications on ActiveSpaces announce themselves when this agent
   * joins their space, so there is nothing to request.
   */
  public void sendAnnouncementRequest()
  {
    if (DEBUG)
      Log.debug(CNAME, MsgId.MSG_ID_01, "AMI applications announce on join, " + microAgents.size() + " known");
  } // sendAnnouncementRequest()

  /**
   * Invokes the AMI application of the member; a negative timeout takes
   * the transport's.
   */
  public Tuple invoke(Member member, Tuple request, long timeout) throws Exception
  {
    // Only a negative timeout is replaced; zero is passed on as is.
    if (timeout < 0)
      timeout = resourceFactory.getTimeout();
    return syncService.request(member, ServiceContext.AMI_AGENTREQUEST_SERVER, request, timeout);
  } // invoke()

  /**
   * Requests of AMI applications: their announcement and stop messages.
   */
  protected Tuple handleRequest(Space space, String source, long requestId, Tuple request)
      throws Exception
  {
    // After shutdown, requests get a null reply and are otherwise ignored.
    if (shutdown)
      return null;
    String command = request.getString("command");
    // The payload is the tuple encoded in "value"; a decode failure propagates to the caller.
    Tuple msg = DefaultTupleCodec.getInstance().getAsTupleFromTuple(request, "value");
    if ("announce".equals(command))
      onAnnouncementMsg(source, msg);
    else if ("stopmsg".equals(command))
      onStopMsg(msg);
    else
      Log.warning(CNAME, MsgId.MSG_ID_02, "Unknown AMI request " + command + " from member " + source);
    // Announcements and stop messages are one-way, so the reply is always null.
    return null;
  } // handleRequest()

  /**
   * Add a MicroAgent that was announced.
   */
  private void onAnnouncementMsg(String memberId, Tuple msg)
  {
    String inbox, appName, displayName, amiVersion, help;

    /* parse supplied message */
    try {
      inbox = (String) AmiASUtils.getVal("INBOX", String.class, 
                                         true, msg, "AMI announcement msg");
      // Sessions are keyed by INBOX; a repeated announcement keeps the first microagent and is
      // only logged.
      if(microAgents.get(inbox) != null)
      {
        Log.warning(CNAME, MsgId.MSG_ID_01,
                    "Multiple startup announcement messages received for " + 
                    ((AmiASMicroAgent)microAgents.get(inbox)).getMicroAgentID());
        return;
      }
      appName     = (String) AmiASUtils.getVal("APP_NAME", String.class, 
                                               true, msg, "AMI announcement msg");
      // false marks DISPLAY_NAME and HELP as optional; the other fields are required.
      displayName = (String) AmiASUtils.getVal("DISPLAY_NAME", String.class, 
                                               false, msg, "AMI announcement msg");
      amiVersion  = (String) AmiASUtils.getVal("AMI_VERSION", String.class, 
                                               true, msg, "AMI announcement msg");
      help        = (String) AmiASUtils.getVal("HELP", String.class, 
                                               false, msg, "AMI announcement msg");
    } catch(AmiMsgFormatError amfe){
      Log.error(CNAME, MsgId.MSG_ID_03,
                "Unable to process AMI announcement message: " + amfe.toString());
      return;
    }

    /* Determine methods provided by microagent */
    Member member = resourceFactory.getMember(syncService.getSpaceName(), memberId);
    // The member is looked up by the request's source id; null means it already left.
    if (member == null) {
      Log.warning(CNAME, MsgId.MSG_ID_04,
                  "Announced AMI application " + appName + " is no member of the metaspace. Presumed dead.");
      return;
    }
    Tuple methDescriptor = null;
    try {
      // A _describeMethods call with no arguments and context 0, sent serialized as "value" of a
      // describe_methods command.
      Tuple describeMethodsMsg = Tuple.create();
      describeMethodsMsg.put("NAME", "_describeMethods");
      describeMethodsMsg.put("ARGUMENTS", Tuple.create().serialize());
      describeMethodsMsg.put("CONTEXT", 0);
      Tuple t = Tuple.create();
      t.putString("command", "describe_methods");
      t.putString(TupleNames.APP_NAME, appName);
      t.putBlob("value", describeMethodsMsg.serialize());
      // Blocks this request handler for up to DESCRIBE_TIMEOUT, 30 s.
      Tuple reply = invoke(member, t, DESCRIBE_TIMEOUT);
      // A null reply or one with another command leaves methDescriptor null, which is logged as no
      // reply.
      if (reply != null && "describe_methods_reply".equals(reply.getString("command")))
        methDescriptor = DefaultTupleCodec.getInstance().getAsTupleFromTuple(reply, "value");
    } catch(Exception e) {
      Log.error(CNAME, MsgId.MSG_ID_05,
                "Discovering methods. AMI App: " + appName +
                ", exception: " + e.toString());
      return;
    }

    if (methDescriptor == null){
      Log.error(CNAME, MsgId.MSG_ID_06,
                "No reply to _describeMethods. AMI App: " + appName);
      return;
    }

    /* wrap microagent */
    MicroAgentDescriptor mad;
    try {
      mad = AmiASUtils.buildMicroAgentDescriptor(appName, displayName, help, methDescriptor);
    }catch(Exception e){
      Log.error(CNAME, MsgId.MSG_ID_07,
                "Unable to process AMI _describeMethods reply: " + e.toString());
      return;
    }
    
    // Without a display name, the application name is used for display.
    MicroAgentID maid = maServer.createMicroAgentID(appName, displayName == null ? appName : displayName,
                                                    mad.getChecksum(), false, agent);

    AmiASMicroAgent ama;
    try {
      // The member and this service are handed over so the microagent can reach its application
      // through invoke.
      ama = new AmiASMicroAgent(mad, maid, inbox, amiVersion, new Object[] { member, this });
    }catch(Exception e){
      Log.error(CNAME, MsgId.MSG_ID_09,
                "Creating AMI microagent "+ maid.getName() + ", " + e);
      return;
    }
    
    /* register microagent */
    microAgents.put(inbox, ama);
    try{
      maServer.addMicroAgent(ama);
    }catch(MicroAgentException e){
      Log.error(CNAME, MsgId.MSG_ID_11,
                "Adding discovered AMI microagent "+ maid.getName() + ", " + e);
      ama.removed();
      microAgents.remove(inbox);
    }
  } // onAnnouncementMsg()

  /**
   * Remove a microagent that was about to go away.
   */
  private void onStopMsg(Tuple msg)
  {
    String  inbox;
    Boolean stop;
    try {
      inbox = (String) AmiASUtils.getVal("INBOX", String.class, 
                                         true, msg, "AMI stop msg");
      stop  = (Boolean) AmiASUtils.getVal("STOP", Boolean.class, 
                                          true, msg, "AMI stop msg");
    } catch(AmiMsgFormatError amfe){
      Log.error(CNAME, MsgId.MSG_ID_13,
                "Unable to process AMI stop message: " + amfe.toString());
      return;
    }
    // STOP false is accepted and does nothing.
    if(stop.booleanValue())
      remove(inbox);
  } // onStopMsg()

  private void remove(String inbox)
  {
    AmiASMicroAgent ama = (AmiASMicroAgent)microAgents.get(inbox);
    if(ama != null) {
      try {
        maServer.removeMicroAgent(ama);
        // The entry is dropped only after a successful removal, so a failed one stays and a later
        // stop or leave tries again.
        microAgents.remove(inbox);
      }catch(MicroAgentException mae) {
        Log.error(CNAME, MsgId.MSG_ID_14,
                  "Unable to remove AMI microagent " + ama.getMicroAgentID().getName() +
                  ", " + mae.toString());
      }
    }
  } // remove()

  /**
   * Data of async methods and unsolicited messages, sent by the member
   * source for its application APP_NAME.
   */
  public void onAsyncData(String filter, String source, Tuple data)
  {
    if (shutdown)
      return;
    String appName = data.getString("APP_NAME");
    AmiASMicroAgent ama = null;
    for(Enumeration e = microAgents.elements(); e.hasMoreElements();) {
      AmiASMicroAgent m = (AmiASMicroAgent)e.nextElement();
      // Both member id and application name must match; if several match, the last one enumerated
      // gets the data.
      if (m.getMemberId().equals(source) && m.getMicroAgentID().getName().equals(appName))
        ama = m;
    }
    if(ama == null){
      Log.debug(CNAME, MsgId.MSG_ID_18,
                "Asynchronous message received from unregistered MicroAgent " + appName);
      return;
    }
    Tuple msg;
    try {
      msg = DefaultTupleCodec.getInstance().getAsTupleFromTuple(data, "value");
    } catch(Exception e) {
      Log.error(CNAME, MsgId.MSG_ID_19,
                "Unable to process AMI async msg: " + e.toString());
      return;
    }
    // Unsolicited messages carry TYPE and TEXT; method data carries CONTEXT.
    if (msg.get("TEXT") == null) {
      ama.asyncDataHandler(msg, null);
      return;
    }
    String  type, text;
    Integer id;
    try {
      type  = (String) AmiASUtils.getVal("TYPE", String.class, true, msg, "unsolicited msg");
      text  = (String) AmiASUtils.getVal("TEXT", String.class, true, msg, "unsolicited msg");
      // ID is required as an Integer; a missing or mistyped field drops the whole message.
      id    = (Integer) AmiASUtils.getVal("ID", Integer.class, true, msg, "unsolicited msg");
    } catch(AmiMsgFormatError amfe){
      Log.error(CNAME, MsgId.MSG_ID_20,
                "Unable to process AMI unsolicited msg: " + amfe.toString());
      return;
    }
    // Unsolicited messages reach subscribers as _onUnsolicitedMsg data with TYPE, TEXT and ID.
    MethodSubscription s =
        new MethodSubscription("_onUnsolicitedMsg", null);
    MicroAgentData     d =
      new MicroAgentData(ama.getMicroAgentID(),
                         new CompositeData(new DataElement[] {
              new DataElement("TYPE",  type),
              new DataElement("TEXT", text),
              new DataElement("ID", id)
            }));
    ama.onAmiAsyncData(s, d);
  } // onAsyncData()

  /**
   * Nothing to do here: applications answer a join with an announcement request.
   */
  public void onJoin(String spaceName, Member member, Member.DistributionRole role)
  {
  }

  /**
   * Remove the microagents of a member that left.
   */
  public void onLeave(String spaceName, Member left)
  {
    // Inboxes are collected first so the table is not changed while its keys are enumerated.
    Vector inboxes = new Vector();
    for(Enumeration e = microAgents.keys(); e.hasMoreElements();) {
      String inbox = (String)e.nextElement();
      if (((AmiASMicroAgent)microAgents.get(inbox)).getMemberId().equals(left.getId()))
        inboxes.addElement(inbox);
    }
    for(Enumeration e = inboxes.elements(); e.hasMoreElements();)
      remove((String)e.nextElement());
  } // onLeave()

  public void onUpdate(String spaceName, Member member, Member.DistributionRole role)
  {
  }

  /** 
   * Shutdown the AmiService: no more requests, data or member events.
   */
  public void shutdown(){
    // Only the first call acts; later calls do nothing.
    if(!shutdown){
      subscription.stop();
      syncService.destroy();
      shutdown = true;
    }
  }
} // class AmiASService
