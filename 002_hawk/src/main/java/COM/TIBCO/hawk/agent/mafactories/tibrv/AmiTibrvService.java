package COM.TIBCO.hawk.agent.mafactories.tibrv;

import COM.TIBCO.hawk.agent.macollection.LocalMicroAgentServer;
import COM.TIBCO.hawk.agent.macollection.MicroAgent;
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

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvQueueGroup;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTimer;
import com.tibco.tibrv.TibrvTimerCallback;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * AMI support for TIBRV.  New AMI technology automatically detects
 * active AMI applications.
 * <p>
 */
public class AmiTibrvService implements AmiService
{
  /***********************************************************************
   ** Class Member Variables
   ***********************************************************************/

  /** 
   * Class name for logging 
   */
  public static String CNAME = AmiTibrvService.class.getName();

  /**
   * Enable debugging information
   */
  public static boolean DEBUG = false;

  /**
   * System component subject.
   */
  public static final String LOCAL_ANNOUNCEMENT_SUBJECT = 
    "_LOCAL._HAWK.AMI.START";
  public static final String LOCAL_PROXY_ANNOUNCEMENT_SUBJECT = 
    "_LOCAL._HAWKPROXY.AMI.START";

  /**
   * MicroAgent shutdown subject.
   */
  public static final String LOCAL_STOP_SUBJECT = 
    "_LOCAL._HAWK.AMI.STOP";
  public static final String LOCAL_PROXY_STOP_SUBJECT = 
    "_LOCAL._HAWKPROXY.AMI.STOP";

  /**
   * MicroAgent signal (aka async message) subject.
   */
  public static final String LOCAL_ASYNC_MSG_SUBJECT = 
    "_LOCAL._HAWK.AMI.INFO";
  public static final String LOCAL_PROXY_ASYNC_MSG_SUBJECT = 
    "_LOCAL._HAWKPROXY.AMI.INFO";

  /**
   * MicroAgent discovery request subject.
   */
  public static final String LOCAL_DISCOVERY_SUBJECT = 
    "_LOCAL._HAWK.AMI.DISCOVERY";
  public static final String LOCAL_PROXY_DISCOVERY_SUBJECT = 
    "_LOCAL._HAWKPROXY.AMI.DISCOVERY";

  /**
   * MicroAgent transport unreachable subject.  This is a wildcard
   * subject.
   */
  public static final String UNREACHABLE_TRANSPORT_SUBJECT = 
    "_RV.INFO.SYSTEM.UNREACHABLE.TRANSPORT.>";

  /***********************************************************************
   ** Private Class Member Variables
   ***********************************************************************/

  /*
   * true if the proxy AMI subjects are used
   */
  private boolean proxy;

  /*
   * listener to discover AMI applications that are started after
   * Agent startup
   */
  private TibrvListener unsolicitedAnnouncementListener;

  /*
   * transport unreachable listener (to determine if an AMI
   * application has gone away)
   */
  private TibrvListener unreachableTransportListener;

  /*
   * listener to discover AMI applications that are running when
   * Agent starts up
   */
  private TibrvListener requestedAnnouncementListener;

  /*
   * AMI application stop message listener
   */
  private TibrvListener stopListener;

  /*
   * AMI application signal listener
   */
  private TibrvListener unsolicitedListener;

  /*
   * Heartbeat reply listener
   */
  private TibrvListener ghostListener;

  /*
   * Timer to check the status of all MicroAgents
   */
  private TibrvTimer statusCheckTimer;

  /*
   * How frequently MicroAgents should be checked (in seconds).
   */
  private long STATUS_CHECK_INTERVAL = 5;

  /** 
   * Set when a reply arrives on the ghostListener inbox; the next
   * status check then sends another announcement request.
   */
  private boolean ghostDetected = false;

  /*
   * Hashtable of MicroAgents:
   *   key   == micro agent inbox (String)
   *   value == (AmiTibrvMicroAgent)
   */
  private Hashtable microAgents = new Hashtable(10);

  /*
   * Local MicroAgent collection
   */
  private LocalMicroAgentServer maServer;

  /*
   * TIBRV transport used to monitor MicroAgents
   */
  private TibrvRvdTransport transport;

  /*
   * Queue used for managing MicroAgents
   */
  private TibrvQueue mq;

  /*
   * Queue used for dispatching MicroAgents messages
   */
  private TibrvQueue dq;
  
  /*
   * TibrvQueueGroup containing mq and dq
   */
  private TibrvQueueGroup qg; 

  /*
   * Indicates when service should shutdown.
   */
  private boolean shutdown = false;

  /*
   * Primary Agent
   */
  private Agent agent;

  /***********************************************************************
   ** Construction Method
   ***********************************************************************/

  /**
   * Constructs service.
   * @param ma local microagent collection
   * @param tport TIBRV transport used to monitor microagents
   * @param agent Primary Agent
   */
  public AmiTibrvService(LocalMicroAgentServer ma, 
                         TibrvRvdTransport tport, Agent agent) throws MicroAgentException,
                         TibrvException
  {
    // Defaults to the normal, non-proxy AMI subjects.
    this(ma, tport, false, agent);
  } // AmiTibrvService()

  /*******************************************************************
   * Constructs service.
   * @param ma local microagent collection
   * @param tport TIBRV transport used to monitor microagents
   * @param fork true to use the proxy AMI subjects
   * @param agent Primary Agent
   */
  public AmiTibrvService(LocalMicroAgentServer ma, TibrvRvdTransport tport,
                         boolean fork, Agent agent) throws MicroAgentException,
                         TibrvException
  {
    proxy     = fork;

    transport = tport;
    maServer = ma;
    this.agent = agent; 

    // Order matters: initEvents uses mq and dq, initMessages reads the reply inbox created by
    // initEvents, and the request below needs the messages and the running dispatch thread so
    // replies get handled.
    initEventQueues();
    initEvents();
    initMessages();
    startDispatchThread();
    sendAnnouncementRequest(); // make it alive
  } // AmiTibrvService()

  /**
   * Dispatches requests to discover active AMI applications.
   */
  public void sendAnnouncementRequest() throws TibrvException
  {
    // Replies go to the requested-announcement inbox set in initMessages, so already running
    // applications are handled as requested announcements.
    transport.send(announcementRequestMsg);
  } // sendAnnouncementRequest()

  /**
   * Add a MicroAgent that responded to the announcement we requested.
   */
  private void onRequestedAnnouncementMsg(TibrvMsg msg)
  {
    onAnnouncementMsg(msg, true); // microagent requested
  } // onRequestedAnnouncementMsg(TibrvMsg)

  /**
   * Add a MicroAgent that was spontaneously announced.
   */
  private void onUnsolicitedAnnouncementMsg(TibrvMsg msg)
  {
    onAnnouncementMsg(msg, false); // microagent not requested
  } // onUnsolicitedAnnouncementMsg(TibrvMsg)

  /**
   * Add a MicroAgent that was announced.
   */
  private void onAnnouncementMsg(TibrvMsg msg, boolean requested)
  {
    String              inbox          = null;
    String              appName        = null;
    String              displayName    = null;
    String              amiVersion     = null;
    String              help           = null;
    
    MicroAgentDescriptor mad            = null;
    MicroAgentID        maid           = null;
    
    TibrvMsg            methDescriptor = null;
    
    /* parse supplied message */
    try {
      inbox = (String) AmiTibrvUtils.getVal("INBOX", String.class, 
                                            true, msg, "AMI announcement msg");
      // An inbox already registered is ignored. A repeat is only logged when it is unsolicited,
      // because replies to repeated discovery requests are expected.
      if(microAgents.get(inbox) != null)
      {
        if(requested == false)
        {
          Log.warning(CNAME, MsgId.MSG_ID_01,
                      
                                  "Multiple startup announcement messages received for " + 
                                  ((AmiTibrvMicroAgent)microAgents.get(inbox)).getMicroAgentID());
        }
        
        return;
      }

      appName     = (String) AmiTibrvUtils.getVal("APP_NAME", String.class, 
                                                  true, msg, "AMI announcement msg");
      displayName = (String) AmiTibrvUtils.getVal("DISPLAY_NAME", String.class, 
                                                  false, msg, "AMI announcement msg");
      amiVersion  = (String) AmiTibrvUtils.getVal("AMI_VERSION", String.class, 
                                                  true, msg, "AMI announcement msg");
      help        = (String) AmiTibrvUtils.getVal("HELP", String.class, 
                                                  false, msg, "AMI announcement msg");
      mad         = null;
      maid        = null;
      methDescriptor = null;
      
    } catch(TibrvException te) {
      Log.error(CNAME, MsgId.MSG_ID_02,
                "Unable to process AMI announcement message: " + te.toString());
      return;
    } catch(AmiMsgFormatError amfe){
      Log.error(CNAME, MsgId.MSG_ID_03,
                "Unable to process AMI announcement message: " + amfe.toString());
      return;
    }

    /* Determine methods provided by microagent */
    try {
      /* ensure an AMI application is actually there and will return
       * replies to messages */
      heartbeatRequestMsg.setSendSubject(inbox);
      describeMethodsMsg.setSendSubject(inbox);
      // The shared request messages are readdressed here. This works only because every handler
      // runs on the single dispatch thread. The sendRequest calls block that thread for up to 5
      // and 30 seconds, so other queued events wait during that time.
      if(transport.sendRequest(heartbeatRequestMsg, 5.0) == null)
      {
        /* an announcement may come from an application that is no
         * longer there; without a heartbeat reply it is presumed
         * dead and not registered */
          
        Log.warning(CNAME, MsgId.MSG_ID_04,
                    "Announced AMI application " + appName +
                    " did not respond to first heartbeat request. " +
                    "Presumed dead.");
        return;
      }
        
      methDescriptor = transport.sendRequest(describeMethodsMsg, 30.0);
    } catch(TibrvException te) {
      Log.error(CNAME, MsgId.MSG_ID_05,
                "Discovering methods. AMI App: " + appName +
                ", exception: " + te.toString());
      return;
    }

    if (methDescriptor == null){
      Log.error(CNAME, MsgId.MSG_ID_06,
                "Timed out waiting for reply to _describeMethods. " +
                "AMI App: " + appName);
      return;
    }

    /* wrap microagent */
    try {
      mad = AmiTibrvUtils.buildMicroAgentDescriptor(
   					 appName, displayName, help, methDescriptor );
    }catch(AmiMsgFormatError amfe){
      Log.error(CNAME, MsgId.MSG_ID_07,
                "Unable to process AMI _describeMethods reply: " + amfe.toString());
      return;
    }catch(Exception e){
      Log.error(CNAME, MsgId.MSG_ID_08,
                "Unable to process AMI _describeMethods reply: " + e.toString());
      return;
    }
    
    // Without a display name, the application name is used for display.
    if(displayName == null) {
      maid = createMicroAgentID(appName, appName,
                                mad.getChecksum(), agent);
    } else {
      maid = createMicroAgentID(appName, displayName,
                                mad.getChecksum(), agent);
    }

    AmiTibrvMicroAgent ama;
    try {
      ama = new AmiTibrvMicroAgent(mad, maid, inbox, amiVersion, transport, dq);
    }catch(MicroAgentException e){
      Log.error(CNAME, MsgId.MSG_ID_09,
                "Creating AMI microagent "+ maid.getName() + ", " + e);
      return;
    }catch(TibrvException te){
      Log.error(CNAME, MsgId.MSG_ID_10,
                "Creating AMI microagent "+ maid.getName() + ", " + te);  
      te.printStackTrace();
      return;
    }
    
    /* register microagent */
    microAgents.put(ama.getInbox(), ama);
    try{
      maServer.addMicroAgent(ama);
    }catch(MicroAgentException e){
      Log.error(CNAME, MsgId.MSG_ID_11,
                "Adding discovered AMI microagent "+ maid.getName() + ", " + e);
      ama.removed();
      microAgents.remove(ama.getInbox());
    }
  } // onAnnouncementMsg(TibrvMsg msg)

  /**
   * Remove a microagent that was about to go away.
   */
  private void onStopMsg(TibrvMsg msg)
  {
    String             inbox = null;
    Boolean            stop  = null;
    AmiTibrvMicroAgent arma    = null;

    /* parse supplied message */
    try {
      inbox = (String) AmiTibrvUtils.getVal("INBOX", String.class, 
                                            true, msg, "AMI stop msg");
      stop  = (Boolean) AmiTibrvUtils.getVal("STOP", Boolean.class, 
                                             true, msg, "AMI stop msg");
    } catch(TibrvException te) {
      Log.error(CNAME, MsgId.MSG_ID_12,
                "Unable to process AMI stop message: " + te.toString());
      return;
    } catch(AmiMsgFormatError amfe){
      Log.error(CNAME, MsgId.MSG_ID_13,
                "Unable to process AMI stop message: " + amfe.toString());
      return;
    }

    // A STOP value of false is accepted and ignored. If removal from the server fails, the entry
    // stays in the table.
    if(stop.booleanValue()){
      arma = (AmiTibrvMicroAgent)microAgents.get(inbox);
      if(arma != null) {
        try {
          maServer.removeMicroAgent(arma);
          microAgents.remove(inbox);
        }catch(MicroAgentException mae) {
          Log.error(CNAME, MsgId.MSG_ID_14,
                    "Unable to remove AMI microagent " + arma.getMicroAgentID().getName() +
                    ", " + mae.toString());
        }
      }
    }
  } // onStopMsg(TibrvMsg)

  /**
   * Indicate that a ghost may be around.
   */
  private void onGhostMsg(TibrvMsg msg)
  {
    // The flag is only acted on by the next status check, within about STATUS_CHECK_INTERVAL
    // seconds. The message itself is not looked at.
    ghostDetected = true;
  } // onGhostMsg(TibrvMsg)
  
  /**
   * Determine if an AMI application is still around.
   */
  private void onUnreachableTransportMsg(TibrvMsg msg)
  {
    try {
      // The advisory's tport value is matched as a prefix of "_INBOX." + tport against registered
      // inboxes. Only the first match is reported, and its entry stays in the table.
      String     inbox        = (String)msg.get("tport");
      String     inBoxStr     = null;
      MicroAgent ma           = null;
      
      for(Enumeration e = microAgents.keys(); e.hasMoreElements();) {
        inBoxStr = (String) e.nextElement();
        if(inBoxStr.startsWith("_INBOX." + inbox)) {
          ma = (MicroAgent) microAgents.get(inBoxStr);
          if(ma != null) {
            maServer.unreachableMicroAgent(ma);
          }
          return;
        }
      }
    }catch(Exception e){
      Log.error(CNAME, MsgId.MSG_ID_24,
                "Unable to process unreachable transport RV advisory: " +
                e.toString());
      return;
    }
  } // onUnreachableTransportMsg


  /**
   * Reused on every timer tick and cleared at the start. Keys are collected first so that the
   * table is not changed while its keys are being enumerated.
   */
  private Vector removedList = new Vector();
  private Vector noPulseList = new Vector();
  
  /**
   * check the status of each microagent
   */
  private void onStatusCheckTimer() 
  { 
    /* Force a send of an announcement request in order to possibly
     * find a microagent that got in "after" our remote listener was
     * set up. (i.e., a ghost message was received) */
    if(ghostDetected) {
      try {
        sendAnnouncementRequest();
      } catch(TibrvException te) {
        Log.error(CNAME, MsgId.MSG_ID_15,
                  "Unable to send announcment request: " + te);
      }
      ghostDetected = false;
    }

    noPulseList.removeAllElements();
    removedList.removeAllElements();
    
    for(Enumeration e = microAgents.keys(); e.hasMoreElements();){
      String inbox = (String)e.nextElement();
      AmiTibrvMicroAgent amiMicro = (AmiTibrvMicroAgent)microAgents.get(inbox);
   
      // Agents already marked removed are only dropped from the table. Live ones are checked, and
      // those that lost their pulse are deregistered below.
      if(amiMicro.isRemoved()){
        removedList.addElement(inbox);
      } else {
        amiMicro.checkAmi();
        if (!amiMicro.hasPulse()) {
          noPulseList.addElement(inbox);
        }
      }
    }
  
    for(Enumeration e = noPulseList.elements(); e.hasMoreElements();) {
      AmiTibrvMicroAgent amiMicro = (AmiTibrvMicroAgent)microAgents.remove(e.nextElement());
      if (amiMicro != null)
      {
        try {
          maServer.removeMicroAgent(amiMicro);
          if(!amiMicro.isRemoved()) {
            Log.error(CNAME, MsgId.MSG_ID_16,
                      "Internal error, AMI Microagent not successfully removed " +
                      amiMicro);
          }
        } catch(MicroAgentException mae) {
          Log.error(CNAME, MsgId.MSG_ID_17,
                    "Unable to remove " + amiMicro + " " + mae);
        }
        /* A reply to this heartbeat request arrives on the ghost
         * inbox if the AMI application is still around, which
         * triggers a new announcement request. */
        
        amiMicro.sendHbRequest(ghostListener.getSubject());
      }
    }
    for(Enumeration e = removedList.elements(); e.hasMoreElements();) {
      microAgents.remove(e.nextElement());
    }
  } // onStatusCheckTimer()

  /**
   * Not referenced within this class.
   */
  class Deceased {
    long            timeOfDeath;
    MicroAgentDescriptor mad;
    
    Deceased(long timeOfDeath, MicroAgentDescriptor mad) {
      this.timeOfDeath = timeOfDeath;
      this.mad         = mad;
    }
  }


  
  /**
   * Send signals to microagents as they arrive
   */
  private void onUnsolicitedMsg(TibrvMsg msg)
  {
    String             inbox = null;
    AmiTibrvMicroAgent ama   = null;
    String             type  = null;
    String             text  = null;
    Integer            id    = null;
    
    /* parse supplied message */
    try {
      inbox = (String) AmiTibrvUtils.getVal("INBOX",    
                                            String.class, true, msg, "unsolicited msg");
      // Data from inboxes not in the table is dropped. The check is done before the other fields
      // are parsed.
      ama = (AmiTibrvMicroAgent)microAgents.get(inbox);
      if(ama == null){
        /* presumably we will clean it up at next timer check */
        Log.debug(CNAME, MsgId.MSG_ID_18,
                  "Asynchronous message received from unregistered MicroAgent");
        return;
      }
      
      type  = (String) AmiTibrvUtils.getVal("TYPE",
                                            String.class, true, msg, "unsolicited msg");
      text  = (String) AmiTibrvUtils.getVal("TEXT",
                                            String.class, true, msg, "unsolicited msg");
      id    = (Integer) AmiTibrvUtils.getVal("ID",
                                             Integer.class, true, msg, "unsolicited msg");
      
    } catch(TibrvException te) {
      Log.error(CNAME, MsgId.MSG_ID_19,
                "Unable to process AMI unsolicited msg: " + te.toString());
      return;
    } catch(AmiMsgFormatError amfe){
      Log.error(CNAME, MsgId.MSG_ID_20,
                "Unable to process AMI unsolicited msg: " + amfe.toString());
      return;
    }
    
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
    return;
  } // onUnsolicitedMsg(TibrvMsg)

  /** 
   * Shutdown the AmiService by destroying the queues and listeners.
   */
  public void shutdown(){
    // Guarded so that a second call does nothing. Setting shutdown last also lets the dispatch
    // loop end after its current dispatch returns.
    if(!shutdown){
      mq.destroy();
      dq.destroy();
      unsolicitedAnnouncementListener.destroy();
      requestedAnnouncementListener.destroy();
      unreachableTransportListener.destroy();
      stopListener.destroy();
      unsolicitedListener.destroy();
      ghostListener.destroy();
      statusCheckTimer.destroy();
      shutdown = true;
    }
  }
    
    /**
     * Initialize the AMI TibrvQueueGroups
     */
    private void initEventQueues() throws TibrvException
  {

    /* Prioritize microagent data dispatching over service and
     * discovery management functions. */

    mq = new TibrvQueue();
    // The data queue (20) has a higher priority than the management queue (10). The group
    // dispatches signals to microagents before discovery and status work.
    mq.setPriority(10);
    mq.setName("AmiTibrvService management queue");
    
    dq = new TibrvQueue();
    dq.setPriority(20);
    dq.setName("AmiTibrvService data queue");

    qg = new TibrvQueueGroup();
    qg.add(mq);
    qg.add(dq);
  } // initEventQueues()

  /**
   * Create a dispatch thread and start it.  No handle to the thread
   * is kept; it runs until the service is shut down.
   */
  private void startDispatchThread()
  {
    new Thread(
               new Runnable(){
                 public void run(){
                   // The loop keeps going after any Throwable, so one bad callback does not stop
                   // event handling. It ends only once shutdown is set.
                   while(shutdown == false){
                     try{
                       qg.dispatch();
                     }catch(InterruptedException ie){
                       Log.warning(CNAME, MsgId.MSG_ID_21,
                                   "AmiTibrvService dispatch thread was interrupted: " + ie.toString());
                       ie.printStackTrace();
                     } catch(TibrvException tre) {
                       Log.error(CNAME, MsgId.MSG_ID_22,
                                 "AmiTibrvService dispatch thread caught exception: " + tre.toString());
                       tre.printStackTrace();
                     } catch(Throwable t) {
                       Log.error(CNAME, MsgId.MSG_ID_23,
                                 "AmiTibrvService dispatch thread caught exception: " + t.toString());
                       t.printStackTrace();
                     }
                   }
                 }
               }, "AmiTibrvService dispatch thread").start();
  } // startDispatchThread()

  /**
   * Initialize all AMI-related events.
   */
  private void initEvents() throws TibrvException
  {
    // This wildcard advisory covers every transport, so each advisory is checked against this
    // service's own table.
    String unreachableTransportSubject = UNREACHABLE_TRANSPORT_SUBJECT;
    String announcementSubject,
    stopSubject,
    unsolicitedSubject;

    if(proxy) {
      announcementSubject = LOCAL_PROXY_ANNOUNCEMENT_SUBJECT;
      stopSubject         = LOCAL_PROXY_STOP_SUBJECT;
      unsolicitedSubject  = LOCAL_PROXY_ASYNC_MSG_SUBJECT;
    } else {
      announcementSubject = LOCAL_ANNOUNCEMENT_SUBJECT;
      stopSubject         = LOCAL_STOP_SUBJECT;
      unsolicitedSubject  = LOCAL_ASYNC_MSG_SUBJECT;
    }

    unsolicitedAnnouncementListener =
      new TibrvListener(mq,
                        new TibrvMsgCallback(){
                          public void onMsg(TibrvListener listener, TibrvMsg msg) {
                            onUnsolicitedAnnouncementMsg(msg);
                          }
                        },
                        transport,
                        announcementSubject,
                        null);
        
    requestedAnnouncementListener =
      new TibrvListener(mq,
                        new TibrvMsgCallback(){
                          public void onMsg(TibrvListener listener, TibrvMsg msg) {
                            onRequestedAnnouncementMsg(msg);
                          }
                        },
                        transport,
                        transport.createInbox(),
                        null);

    stopListener =
      new TibrvListener(mq,
                        new TibrvMsgCallback(){
                          public void onMsg(TibrvListener listener, TibrvMsg msg) {
                            onStopMsg(msg);
                          }
                        },
                        transport,
                        stopSubject,
                        null);
      
    ghostListener =
      new TibrvListener(mq,
                        new TibrvMsgCallback(){
                          public void onMsg(TibrvListener listener, TibrvMsg msg) {
                            onGhostMsg(msg);
                          }
                        },
                        transport,
                        transport.createInbox(),
                        null);
        
    statusCheckTimer = 
      new TibrvTimer(mq, new TibrvTimerCallback(){
                       public void onTimer(TibrvTimer timer){
                         onStatusCheckTimer();
                       }
                     }, STATUS_CHECK_INTERVAL, null);

    unsolicitedListener =
      new TibrvListener(dq,
                        new TibrvMsgCallback(){
                          public void onMsg(TibrvListener listener, TibrvMsg msg) {
                            onUnsolicitedMsg(msg);
                          }
                        },
                        transport, 
                        unsolicitedSubject, 
                        null);

    unreachableTransportListener = 
      new TibrvListener(mq, 
                        new TibrvMsgCallback() {
                          public void onMsg(TibrvListener listener, TibrvMsg msg) {
                            onUnreachableTransportMsg(msg);
                          }
                        },
                        transport,
                        unreachableTransportSubject,
                        null);
  } // initEvents()


  TibrvMsg announcementRequestMsg;
  TibrvMsg describeMethodsMsg;
  TibrvMsg heartbeatRequestMsg;
  
  /**
   * Initialize all "base" AMI-related messages.
   */
  private void initMessages() throws TibrvException
  {
    announcementRequestMsg = new TibrvMsg();
    announcementRequestMsg.add("MANAGER_NAME", "Hawk Agent");
    if(proxy) {
      announcementRequestMsg.setSendSubject(LOCAL_PROXY_DISCOVERY_SUBJECT);
    } else {
      announcementRequestMsg.setSendSubject(LOCAL_DISCOVERY_SUBJECT);
    }
    // Replies are routed to the requested-announcement listener rather than the public
    // announcement subject.
    announcementRequestMsg.setReplySubject(requestedAnnouncementListener.getSubject());

    describeMethodsMsg = new TibrvMsg();
    describeMethodsMsg.add("NAME", "_describeMethods");
    describeMethodsMsg.add("ARGUMENTS", new TibrvMsg());
    describeMethodsMsg.add("CONTEXT", 0);

    heartbeatRequestMsg = new TibrvMsg();
    heartbeatRequestMsg.add("NAME", "_heartbeat");
    heartbeatRequestMsg.add("ARGUMENTS", new TibrvMsg());
    heartbeatRequestMsg.add("CONTEXT", 0);
  } // initMessages()

  // Hashtable of microAgentInstanceIDs [String -> Integer]
  private static Hashtable microAgentInstanceCounts = new Hashtable();

  // MicroAgent counter, maintained per application instance
  static synchronized MicroAgentID createMicroAgentID(
    String appName,
    String displayName,
    long checksum,
    Agent agent)
  {
    int instance;
    // Instance numbers per application name start at 0 and grow with each new ID: the first "app"
    // is 0, the next is 1. They are shared by all services and never reused, even after removal.
    if (microAgentInstanceCounts.containsKey(appName)) {
      int count = ((Integer)microAgentInstanceCounts.get(appName)).intValue();
      instance = count + 1;
    } else {
      instance = 0;
    }
    microAgentInstanceCounts.put(appName, new Integer(instance));
    return new MicroAgentID(appName, displayName, String.valueOf(instance),
      checksum, false, agent);
  } // createMicroAgentID()
} // class AmiTibrvService
