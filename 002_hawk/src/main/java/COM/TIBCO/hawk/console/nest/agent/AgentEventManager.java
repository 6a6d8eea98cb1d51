/*
 * Receives rulebase-engine and microagent events, keeps the latest status tables and outstanding
 * alerts, and forwards each event as a message over a transport taken from the transport factory.
 * Calls must go in the order construct, initialize (which starts the transport and then the
 * heartbeat), and later stop. Rulebase status, engine state and the current-alert table are
 * guarded by _rbLock; microagent status is guarded by _maLock. Initial-state requests are answered
 * from these cached tables under both locks. Alert retransmission requests run on a new thread
 * that reads the alert table under _rbLock.
 */
package COM.TIBCO.hawk.console.nest.agent;

import COM.TIBCO.hawk.agent.AgentTransport;
import COM.TIBCO.hawk.agent.AgentTransportFactoryProvider;
import COM.TIBCO.hawk.agent.macollection.MicroAgentEventListener;
import COM.TIBCO.hawk.agent.rbengine.RBAlert;
import COM.TIBCO.hawk.agent.rbengine.RBClear;
import COM.TIBCO.hawk.agent.rbengine.RBEngineListener;
import COM.TIBCO.hawk.agent.rbengine.RBStatus;
import COM.TIBCO.hawk.console.nest.shared.AgentInitialMsg;
import COM.TIBCO.hawk.console.nest.shared.AgentInstanceID;
import COM.TIBCO.hawk.console.nest.shared.AgentStaticInfo;
import COM.TIBCO.hawk.console.nest.shared.Alert;
import COM.TIBCO.hawk.console.nest.shared.Clear;
import COM.TIBCO.hawk.console.nest.shared.MicroAgentEventMsg;
import COM.TIBCO.hawk.console.nest.shared.MicroAgentStatus;
import COM.TIBCO.hawk.console.nest.shared.RuleBaseEventExtendedMsg;
import COM.TIBCO.hawk.console.nest.shared.RuleBaseEventMsg;
import COM.TIBCO.hawk.console.nest.shared.RuleBaseStatus;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class AgentEventManager implements RBEngineListener, MicroAgentEventListener  {
        
   public static String CNAME = AgentEventManager.class.getName();
   public static boolean DEBUG = false;

   // the static info of the agent    
   private AgentStaticInfo _asi;

   // heartbeats the agent
   private AgentAliveManager _aam;

   // _rbLock locks out access to _rbStatus and _currentAlerts fields
   private Object _rbLock = new Object();
   // _maLock locks out access to _maStatus
   private Object _maLock = new Object();

   /**
    * The table starts empty, so an initial request that arrives before any onInitial still builds
    * a message, using zero-length tables.
    */
   private RuleBaseStatus[] _rbStatus = new RuleBaseStatus[0];
   /**
    * Holds the converted state (0 to 4 from convertState), not the raw engine value.
    */
   private int _rbeState;
    
   private MicroAgentStatus[] _maStatus = new MicroAgentStatus[0];
    
   // the key is the alert id and the data is an RuleBaseEventMsg
   private Hashtable _currentAlerts = new Hashtable(10);

   /**
    * The running list of microagents, used to rebuild the full table on each add and remove. It is
    * a Vector, so each of its individual calls is synchronized.
    */
   private Vector _microAgents = new Vector(10);

   private AgentEventManagerTransport transport;

   private AgentTransport agentTransport;

   private AgentEventManager() {}

   AgentEventManager (AgentTransport agentTransport, AgentStaticInfo asi) {

       // The transport comes from the factory provider. The constructor only stores references,
       // and nothing is sent until initialize runs.
       transport = AgentTransportFactoryProvider.getInstance(null).getAgentTransportFactory().getAgentEventManagerTransport();
 
       this._asi = asi;
       this.agentTransport = agentTransport;
   }

   /**
      * This initializes the transport and starts the agent heartbeat.
      */ 
   void initialize() throws Exception
   {
       try {
          // A failure here is only printed. initialize still goes on to create the heartbeat,
          // which will then send through this transport.
          transport.initialize(agentTransport, this);
       }
       catch (Throwable t) {
           t.printStackTrace();
       }

       // this heartbeats the agent
       _aam = new AgentAliveManager(transport, _asi.getAgentInstanceID());
   }

   /**
      * This stops the heartbeat and destroys the transport.
      */
   synchronized void stop()
   {
       Log.info(CNAME, MsgId.MSG_ID_02, 
       "Stopping AgentEventManager...");
       // _aam is set only by initialize, so stop must come after it. The heartbeat timer is
       // cancelled before the transport is destroyed.
       _aam.stop();
       transport.destroy();
   }

   /**
    * Each request gets its own thread so the caller returns at once. The thread shares the live
    * alert table and _rbLock, not a copy.
    */
   public void onAlertRetransRequest(long[] ids, Object context) 
   {
       // this retransmits the alert requested
       Thread thread =
       new Thread(new AlertRetransmit(ids, transport, context, 
           _currentAlerts, _rbLock), "AlertRetransmit");
       thread.start();
   }

   public AgentInitialMsg onAgentInitialRequest(AgentInstanceID aiid, Object context) 
   {
       // A request naming a different instance is answered with null. A null aiid is accepted for
       // any instance.
       if (aiid != null && !_asi.getAgentInstanceID().equals(aiid)) {
          System.err.println("Possible duplicate agent. Received initial request for:" 
              + aiid + " This agent is: " + _asi.getAgentInstanceID()); 
          return null;
       }
         
       // Both locks are held so the reply captures the rulebase and microagent tables together.
       // Every other method in this class takes only one of the two locks.
       synchronized(_rbLock) {
          synchronized(_maLock) {
            try {
               return new AgentInitialMsg(
                   _maStatus, _rbStatus, _rbeState, _asi);
            }
            catch (Exception te) {
                   System.err.println("Unable to send initial reply " + te);
            }
            // Null is also returned when building the message throws.
            return null; 
        }
      }
   }

   /**
    * The ids are appended to _microAgents without clearing it, so calling this again adds them a
    * second time. The table is cached and no message is sent.
    */
   public void onInitial(MicroAgentID[] ids) { 
      MicroAgentStatus[] masTable = convertMicroAgentStatusTable(ids);
      for (int i = 0; i < masTable.length; i++) _microAgents.addElement(masTable[i]);     
      
      synchronized(_maLock) {
            _maStatus = masTable;
      }
   }
   
   /**
    * The new status is appended and the whole list is copied into a fresh array. The message
    * therefore carries the full table plus the changed entry, and onMAEvent stores that table as
    * _maStatus.
    */
   public void onMicroAgentAdded(MicroAgentID id) { 
      MicroAgentStatus  mas = convertMicroAgentStatus(id);
      _microAgents.addElement(mas);
      
      MicroAgentStatus[] masTable = new MicroAgentStatus[_microAgents.size()];
      _microAgents.copyInto(masTable);
      
      onMAEvent(new MicroAgentEventMsg(_asi.getAgentInstanceID(), 
         MicroAgentEventMsg.MA_ADDED, 
            masTable, mas), null);
            
   }
   
   
   public void onMicroAgentRemoved(MicroAgentID id) { 
      MicroAgentStatus  mas = convertMicroAgentStatus(id);
      // removeElement matches by equals against a freshly converted status. If nothing matches,
      // the list is unchanged but a removal message is still sent.
      _microAgents.removeElement(mas);
      
      MicroAgentStatus[] masTable = new MicroAgentStatus[_microAgents.size()];
      _microAgents.copyInto(masTable);
      
      onMAEvent(new MicroAgentEventMsg(_asi.getAgentInstanceID(), 
         MicroAgentEventMsg.MA_REMOVED, 
            masTable, mas), null);

   }
   
   /**
    * An unreachable microagent produces no message and no status change.
    */
   public void onMicroAgentUnreachable(MicroAgentID id) { }

   /**
    * Only caches the converted table and state; no message is sent.
    */
   public void onInitial(RBStatus[] s, int rbeState) {
      RuleBaseStatus[] rbs = convertRuleBaseStatusTable(s);
      int state = convertState(rbeState);
      
      synchronized(_rbLock) {
          _rbStatus = rbs;
          _rbeState = state;
      }
   }

   /**
    * An update always goes out as one extended message with no alert and no clear.
    */
   public void onRBUpdated(RBStatus[] s, int rbeState, RBStatus r) {
      onRBEvent(new RuleBaseEventExtendedMsg
      (_asi.getAgentInstanceID(), 
                   RuleBaseEventExtendedMsg.RB_UPDATED,
                   convertRuleBaseStatusTable(s),
                   convertRuleBaseStatus(r),
                   convertState(rbeState),
                   null,
                   null), 
                   null);
   }

   public void onRBAdded(RBStatus[] s, int rbeState, RBStatus r, boolean isPartOfUpdateOperation) {
       // Inside an update operation the extended message is skipped, but on TIBRV the plain
       // message below is still sent. For example, an add within an update reaches TIBRV receivers
       // only in plain form, and no message at all goes out on other transports.
       if (!isPartOfUpdateOperation)
	   onRBEvent(new RuleBaseEventExtendedMsg(_asi.getAgentInstanceID(), 
						  RuleBaseEventMsg.RB_ADDED,
						  convertRuleBaseStatusTable(s),
						  convertRuleBaseStatus(r),
						  convertState(rbeState),
						  null,
						  null), 
		     null);

       // On TIBRV the event is also sent as a plain RuleBaseEventMsg, so outside an update
       // onRBEvent runs twice and two messages go out.
       if ((transport != null) && (transport.getTransport() == Transport.TIBRV)) {
           onRBEvent(new RuleBaseEventMsg(_asi.getAgentInstanceID(), 
					  RuleBaseEventMsg.RB_ADDED,
					  convertRuleBaseStatusTable(s),
					  convertRuleBaseStatus(r),
					  convertState(rbeState),
					  null,
					  null), 
		     null);
       }
   }

   public void onRBRemoved(RBStatus[] s, int rbeState, RBStatus r, boolean isPartOfUpdateOperation) {
       // Same pattern as onRBAdded: the extended message is skipped during an update, and the
       // plain TIBRV copy is not.
       if (!isPartOfUpdateOperation) 
	   onRBEvent(new RuleBaseEventExtendedMsg(_asi.getAgentInstanceID(), 
						  RuleBaseEventMsg.RB_REMOVED,
						  convertRuleBaseStatusTable(s),
						  convertRuleBaseStatus(r),
						  convertState(rbeState),
						  null,
						  null), 
		     null);

       if ((transport != null) && (transport.getTransport() == Transport.TIBRV)) {
           onRBEvent(new RuleBaseEventMsg(_asi.getAgentInstanceID(), 
					  RuleBaseEventMsg.RB_REMOVED,
					  convertRuleBaseStatusTable(s),
					  convertRuleBaseStatus(r),
					  convertState(rbeState),
					  null,
					  null), 
		     null);
       }
   }

   public void onAlert(RBStatus[] s, int rbeState, RBStatus r, RBAlert a, 
   boolean rbStateChanged, boolean rbeStateChanged) {
      
      // An alert is always sent in extended form. convertAlert runs separately for each message,
      // so each message carries its own Alert object.
      onRBEvent(new RuleBaseEventExtendedMsg(_asi.getAgentInstanceID(), 
                   RuleBaseEventMsg.ALERT,
                   convertRuleBaseStatusTable(s),
                   convertRuleBaseStatus(r),
                   convertState(rbeState),
                   convertAlert(a, r, rbStateChanged, rbeStateChanged),
                   null), 
      null);

      // Both messages use the same alert id, so on TIBRV the second onRBEvent overwrites the
      // stored entry. _currentAlerts then holds the plain message.
      if((transport != null) && (transport.getTransport() == Transport.TIBRV))
      {
         onRBEvent(new RuleBaseEventMsg(_asi.getAgentInstanceID(), 
                   RuleBaseEventMsg.ALERT,
                   convertRuleBaseStatusTable(s),
                   convertRuleBaseStatus(r),
                   convertState(rbeState),
                   convertAlert(a, r, rbStateChanged, rbeStateChanged),
                   null), 
         null);
      }

   }

   public void onClear(RBStatus[] s, int rbeState, RBStatus r, RBClear c,
					boolean rbStateChanged, boolean rbeStateChanged) {

      onRBEvent(new RuleBaseEventExtendedMsg(_asi.getAgentInstanceID(), 
                   RuleBaseEventMsg.CLEAR,
                   convertRuleBaseStatusTable(s),
                   convertRuleBaseStatus(r),
                   convertState(rbeState),
                   null,
                   convertClear(c, rbStateChanged, rbeStateChanged)), 
      null);

      // On TIBRV the second clear removes an id that is already gone, which leaves the alert table
      // unchanged.
      if((transport != null) && (transport.getTransport() == Transport.TIBRV))
      {
         onRBEvent(new RuleBaseEventMsg(_asi.getAgentInstanceID(), 
                   RuleBaseEventMsg.CLEAR,
                   convertRuleBaseStatusTable(s),
                   convertRuleBaseStatus(r),
                   convertState(rbeState),
                   null,
                   convertClear(c, rbStateChanged, rbeStateChanged)), 
         null);
      }
   }

   /**
      * This is a method that handles rulebase engine events.
      */
   public void onRBEvent(RuleBaseEventMsg m, java.lang.Object context) 
   {
      // The cached tables are replaced before the send, and the send happens inside the lock. An
      // initial request or retransmit thread therefore waits until this event has been recorded.
      synchronized(_rbLock) {
         _rbStatus = m.getRuleBaseStatusTable();
         _rbeState = m.getRuleBaseEngineState();
            
         try {
            if (DEBUG) Log.debug(CNAME, MsgId.MSG_ID_01, "onRBEvent() sending RuleBaseEventMsg.");
            // A send failure is only printed, and the alert bookkeeping below still runs.
            transport.sendRBEMsg(m, context);
         }
         catch (Exception te) {
                System.err.println("Unable to send rb event " + te);
         }
         
         // 3 = alert, 4 = clear
         if (m.getType() == RuleBaseEventMsg.ALERT) {
            // alertSent is called whether or not the send succeeded. The message is kept under its
            // alert id so a later retransmit request can resend it.
            m.getAlert().alertSent();
            _currentAlerts.put(new Long(m.getAlert().getAlertID()), m);
         }
         else 
         if (m.getType() == RuleBaseEventMsg.CLEAR) {
            // A clear drops the stored alert; an unknown id leaves the table unchanged.
            _currentAlerts.remove(new Long(m.getClear().getAlertID()));
         } 
      }
   }

   /**
      * This is a method that handles agent's microagent events.
      */
   private void onMAEvent(MicroAgentEventMsg m, Object context) 
   {
      synchronized(_maLock) {
         // The table is replaced under the lock before the send, so an initial reply built
         // afterwards reflects this event.
         _maStatus = m.getMicroAgentStatusTable();                
            try {
               transport.sendMAEventMsg(m, context);
            }
            catch (Exception te) {
                   System.err.println("Unable to send ma event " + te);
            }
      }
   }

   /**
      * Converts a rulebase status into its nest compatible
      * representation.
      */
   private RuleBaseStatus convertRuleBaseStatus(RBStatus s)   {
      // The rulebase state goes through convertState; the name, checksum and alert ids pass
      // through as they are.
      return new RuleBaseStatus (
                s.getName(), s.getChecksum(),  
                convertState(s.getState()),
                        s.getAlertIDs());
   }

   private RuleBaseStatus[] convertRuleBaseStatusTable(RBStatus[] t)
   { 
      RuleBaseStatus[] table = null; 
      // The table is sized from the input, so an empty array gives an empty table.
      table = new RuleBaseStatus[t.length];

      for (int i = 0; i < table.length; i++) {
         table[i] = convertRuleBaseStatus(t[i]);
      }
      return table;
   }

   /**
      * Converts the hawk alert into a nest alert.
      */  
   private Alert convertAlert(RBAlert a, 
   RBStatus s, boolean rbStateChanged, boolean rbeStateChanged) {
      Properties p = new Properties();
      // Each descriptor entry is copied into Properties. The cast requires String values, and any
      // other value type throws ClassCastException.
      Enumeration e = a.getDescriptor().keys();
      
      while (e.hasMoreElements()) {
          String key = (String)e.nextElement();
          p.put(key, (String)a.getDescriptor().get(key));
      }
      return new Alert(a.getText(), 
                      convertState(a.getState()),
                      a.getAlertID(),
                      a.getTime(),
                          p,
                      convertRuleBaseStatus(s),
                      rbStateChanged, 
                      rbeStateChanged);
   }

   /**
      * converts the hawk clear into a nest clear.
      */
   private Clear convertClear(RBClear c, boolean rbStateChanged, 
   boolean rbeStateChanged){
      // The second argument is the fixed value 1 for every clear; the alert id and reason come
      // from the engine clear.
      return new Clear(c.getAlertID(),
                 1,
            c.getReason(),
            rbStateChanged, 
            rbeStateChanged);
   }

   /**
      * Converts the hawk rulebase engine state into nest's.
      */
   private int convertState(int state)
   {
      int nestAlertState = 0;
            
      // Maps 0, 25, 50 and 75 to 1, 2, 3 and 4. Any other value, for example 30, matches no case
      // and gives 0.
      switch(state) {
         case 0:      
         {
            nestAlertState = 1;
            break;
         }
         case 25:       
         {
            nestAlertState = 2;
            break;
         }
         case 50:       
         {
            nestAlertState = 3;
            break;
         }
         case 75: 
         {
            nestAlertState = 4;
            break;
         }
      }
      return nestAlertState;
   }

   /**
      * Convers the microagent id into a microagent status
      */
   private MicroAgentStatus convertMicroAgentStatus(MicroAgentID mid)
   {                   
      // Builds the shared-package MicroAgentID from the name, display name and instance, and
      // carries the checksum and service flag alongside it.
      return new MicroAgentStatus(new COM.TIBCO.hawk.console.nest.shared.MicroAgentID(
                 mid.getName(), mid.getDisplayName(), mid.getInstance()), mid.getChecksum(), mid.isService());
   }

   private MicroAgentStatus[] convertMicroAgentStatusTable(MicroAgentID[] ids)
   { 
      MicroAgentStatus[] table = null; 
      table = new MicroAgentStatus[ids.length];

      for (int i = 0; i < table.length; i++) {
         table[i] = convertMicroAgentStatus(ids[i]);
      }
      return table;
   }

   public Hashtable getCurrentAlerts()
   {
      // Returns the live table, not a copy, so its contents change as alerts and clears arrive.
      return this._currentAlerts;
   }
    
   public AgentStaticInfo getAgentStaticInfo() 
   {
      return this._asi;
   }
}
