package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitorEvent;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitorListener;
import COM.TIBCO.hawk.console.hawkeye.AlertMonitorEvent;
import COM.TIBCO.hawk.console.hawkeye.AlertMonitorListener;
import COM.TIBCO.hawk.console.hawkeye.ClearAlertEvent;
import COM.TIBCO.hawk.console.hawkeye.ErrorExceptionEvent;
import COM.TIBCO.hawk.console.hawkeye.ErrorExceptionListener;
import COM.TIBCO.hawk.console.hawkeye.ExtendedRuleBaseListMonitorListener;
import COM.TIBCO.hawk.console.hawkeye.MicroAgentListMonitorEvent;
import COM.TIBCO.hawk.console.hawkeye.MicroAgentListMonitorListener;
import COM.TIBCO.hawk.console.hawkeye.PostAlertEvent;
import COM.TIBCO.hawk.console.hawkeye.RuleBaseListMonitorEvent;
import COM.TIBCO.hawk.console.hawkeye.RuleBaseListMonitorListener;
import COM.TIBCO.hawk.console.hawkeye.RuleBaseStatus;
import COM.TIBCO.hawk.console.hawkeye.WarningExceptionEvent;
import COM.TIBCO.hawk.console.hawkeye.WarningExceptionListener;
import COM.TIBCO.hawk.display.msgdisplay.AlertDisplayData;
import COM.TIBCO.hawk.display.msgdisplay.MessageDisplayHandler;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.awt.Toolkit;
import java.util.Date;

import javax.swing.JOptionPane;

/**
* A ConsoleEventListener object is a listener on agent monitor and alert monitor events generated
* by the Agent console connector (Hawk Eye)
*/

public class ConsoleEventListener implements AgentMonitorListener, ExtendedRuleBaseListMonitorListener,
                                             AlertMonitorListener, MicroAgentListMonitorListener,
                                             ErrorExceptionListener, WarningExceptionListener {

  /**
   * Used as the source name on every log call from this listener.
   */
  static final String       CNAME = ConsoleEventListener.class.getName ();

  private HawkEventManager  _hEvm;
  private HostContainerCollection _hCollection;
  private MessageDisplayHandler _msgDisplayHandler;

  /**
  * Constructor
  * @param hevm The HawkEventManager for this listener
  * @param hcc host container collection
  */
  public ConsoleEventListener(HawkEventManager hevm, HostContainerCollection hcc) {
    _hEvm = hevm;
    _hCollection = hcc;
    // The message display handler is captured once at construction; later alerts, clears and
    // retransmit requests all go through this same instance.
    _msgDisplayHandler = HawkEvent.getMsgDisplayHandler();
  }

  /**
   * Called when a given Agent just joined the network, or when it is being re-activated after being flagged DEAD by
   * Hawk Eye Connector.
   * @param e Holds info about Agent on a network
   */
  public void onAgentAlive(AgentMonitorEvent e) {
    AgentInstance ais = e.getAgentInstance();
    AgentIdentifier aid = constructDisplayID(ais);
    // Engine states 1 to 4 become display values 0, 25, 50 and 75; for example a hawk eye state of
    // 3 becomes 50.
    int state = convertState(ais.getRuleBaseEngineState());

    Log.info(CNAME, MsgId.MSG_ID_01, "Agent Alive - " + aid.getHostName());

    // Check if Host Node exists in container collection
    HawkHostNode hhn = _hCollection.lookUpHostInCollection(aid);
    // Host node does not exist
    if(hhn == null) {
      // A host seen for the first time is built with its start time, OS name and converted state,
      // then registered with the event manager.
      hhn = new HawkHostNode(aid, aid.getNetworkIP(), ais.getAgentPlatform().getOsName(), state,
                             new Date(ais.getStartTime()), ais, null, _hEvm);
      // create doc, add to collection, create host node and add to map of host container
      _hEvm.addNewHost(hhn);
    }
    // Host Node exists
    else {
      // Host is dead and we are now reactivating the host
      if(hhn.getHostState() == StateDefines.NO_HEARTBEAT || hhn.getAgentInstance() == null) {
        // A host state of 0 or a missing agent instance marks a host left over from an earlier
        // expiry, so the fresh instance is attached before the state update.
        hhn.setAgentInstance(ais);
      }
      // update the state
      _hEvm.hostStateChanged(aid, state, hhn);
    }

    // Every rule base reported by the agent is re-added, so a reconnecting agent rebuilds its rule
    // base list from this snapshot.
    RuleBaseStatus[] rbs = ais.getStatusRuleBases();
    RuleBaseStatus r;
    RuleBaseID rId;
    boolean issueRetransmit = false;
    if(rbs != null) {
      for(int i=0 ; i<rbs.length ; i++) {
        r = rbs[i];
        rId = new RuleBaseID(r.getName(), r.getChecksum());

        int rbState = convertState(r.getState());
        _hEvm.ruleBaseAdded(hhn, rId, StateDefines.getDisplayStateValue(rbState));

        if (r.getAlertIDs() != null && r.getAlertIDs().length > 0) {
          // The alert IDs are copied into a new array before being handed to the host node, so the
          // node never holds the status object's own array.
          long[] ids = new long[r.getAlertIDs().length];
          System.arraycopy(r.getAlertIDs(), 0, ids, 0, ids.length);
          hhn.addAlertIDsToList(rId, ids);
          issueRetransmit = true;
        }
      }
    }
    // Request retransmission of messages for the host whose rule bases hold alerts
    if (issueRetransmit) {
      // The host is queued for retransmission at most once, even when several rule bases hold
      // alerts.
      _msgDisplayHandler.addToRetransmitList(hhn);
    }
    // Add the node's OS to the list of OS's known to exist in collection
    _hCollection.addOs(ais.getAgentPlatform().getOsName());

    // Add repository from list of microAgents
    // Look for all micro agents and if one of them is a repository agent,
    // add it
    MicroAgentID[] maids = ais.getStatusMicroAgents();
    // Only the first micro agent whose display name starts with "Repository:" is used; the name
    // after the last colon becomes the repository name, so "Repository:main" gives "main".
    if (maids != null) {
      for(int j=0; j<maids.length; j++) {
        MicroAgentID m = maids[j];
        if (m.getDisplayName().startsWith("Repository:")) {
          String str = m.getDisplayName();
          String repoName = str.substring(str.lastIndexOf(":")+ 1);
          _hEvm.addRepository(repoName, hhn);
          break;
        }
      }
    }
  }

  /**
   * Called when a given Agent expired either due to Agent just shutting down or due to its crash
   * @param e Holds info about Agent on a network
   */
  public void onAgentExpired(AgentMonitorEvent e) {
    AgentInstance ais = e.getAgentInstance();
    AgentIdentifier aid = constructDisplayID(ais);
    Log.info(CNAME, MsgId.MSG_ID_02, "Agent Dead - " + aid.getHostName());

    // Check if Host Node already exists in node cache

    HawkHostNode hhn = _hCollection.lookUpHostInCollection(aid);

    // Host bookkeeping is touched only for a known host, but messages for the agent are cleared
    // even when no host node exists.
    if(hhn != null) {
      _hEvm.hostDead(hhn);
      hhn.setHistory(false);
      hhn.clearAllAlertIDs();
    }
    _msgDisplayHandler.clearAllMsgsForDeadAgent(aid);
    // soundAlarm ignores a null node, so an unknown expired agent makes no sound.
    soundAlarm(hhn);
    aid = null;
  }

  /**
   * Called when a given Rule Base just got loaded up on an Agent.
   * @param e Holds info about Rule Base loaded up on an Agent on the network
   */
  public void onRuleBaseAdded(RuleBaseListMonitorEvent e) {
    AgentInstance ais = e.getAgentInstance();
    RuleBaseStatus rbs = e.getRuleBaseStatus();
    // The debug text is built only when logging level 2 is on, which avoids string building on
    // every event.
    if (Log.isOn(2)) {
      Log.debug(CNAME,MsgId.MSG_ID_02, "Rulebase added, RuleName=" + rbs.getName() +
                " Agent=" + ais.getAgentID().getName());
    }

    // Check if Host Node already exists in node cache

    AgentIdentifier aid = constructDisplayID(ais);
    HawkHostNode hhn = _hCollection.lookUpHostInCollection(aid);
    // Events for hosts not yet in the collection are dropped; the rule base will arrive with the
    // host's alive event instead.
    if(hhn != null) {
      RuleBaseID rId = new RuleBaseID(rbs.getName(), rbs.getChecksum());

      int state = convertState(rbs.getState());
      _hEvm.ruleBaseAdded(hhn, rId, StateDefines.getDisplayStateValue(state));
    }
  }

  /**
   * Called when a given Rule Base just got updated on an Agent.
   * @param e Holds info about Rule Base loaded up on an Agent on the network
   */
  public void onRuleBaseUpdated(RuleBaseListMonitorEvent e) {
    if (Log.isOn(2)) {
      Log.debug(CNAME,MsgId.MSG_ID_02, "Rulebase updated, RuleName=" + e.getRuleBaseStatus().getName() +
                " Agent=" + e.getAgentInstance().getAgentID().getName());
    }

    // We just remove the rulebase and re-add it. That way we will get all the required info.
    // The event carries the new version only, so the version the host holds under this name
    // is the one removed.
    HawkHostNode hhn = _hCollection.lookUpHostInCollection(constructDisplayID(e.getAgentInstance()));
    if(hhn != null) {
      Object[] ids = hhn.getAllRuleBases().keySet().toArray();
      for(int i = 0; i < ids.length; i++)
        if(((RuleBaseID) ids[i]).getName().equals(e.getRuleBaseStatus().getName()))
          _hEvm.ruleBaseRemoved(hhn, (RuleBaseID) ids[i]);
    }
    onRuleBaseAdded(e);
  }

  /**
   * Called when a given Rule Base just got removed (unloaded) from an Agent.
   * @param e Holds info about Rule Base removed from an Agent on the network
   */
  public void onRuleBaseRemoved(RuleBaseListMonitorEvent e) {
    AgentInstance ais = e.getAgentInstance();
    RuleBaseStatus rbs = e.getRuleBaseStatus();
    if (Log.isOn(2)) {
      Log.debug(CNAME,MsgId.MSG_ID_02, "Rulebase Removed, RuleName=" +  rbs.getName() +
              " Agent=" + ais.getAgentID().getName());
    }

    // Check if Host Node already exists in node cache
    AgentIdentifier aid = constructDisplayID(ais);
    HawkHostNode hhn = _hCollection.lookUpHostInCollection(aid);
    if(hhn != null) {
      RuleBaseID rId = new RuleBaseID(rbs.getName(), rbs.getChecksum());
      _hEvm.ruleBaseRemoved(hhn, rId);
    }
  }

  /**
   * Called when a given MicroAgent is deployed on an Agent.
   * @param e Holds info about MicroAgents space deployed on an Agent on the network
   */
  public void onMicroAgentAdded(MicroAgentListMonitorEvent e) {
  }

  /**
   * Called when a given MicroAgent is undeployed from an Agent.
   * @param e Holds info about MicroAgents undeployed from an Agent on the network
   */
  public void onMicroAgentRemoved(MicroAgentListMonitorEvent e) {
  }

  /**
   * Called when an Alert condition occurs in one of the loaded Rule Bases
   * and also is called when a clear alert event is generated that has corresponding
   * unclear alert event
   *
   * @param e Holds info about alerts, returns alert data and
   * via delegation provides info about Rule Base that has generated this alert
   */
  public void onAlertMonitorEvent(AlertMonitorEvent e) {
    // Check if Host Node already exists in node cache
    AgentInstance ais = e.getAgentInstance();
    AgentIdentifier aid = constructDisplayID(ais);
    if (Log.isOn(2)) {
      Log.debug(CNAME, MsgId.MSG_ID_02, "On Alert, AlertId=" + e.getAlertID() + " Agent=" + ais.getAgentID().getName() +
              " RuleName=" + e.getRuleBaseStatus().getName());
    }

    HawkHostNode hhn = _hCollection.lookUpHostInCollection(aid);
    // Alerts for unknown hosts are ignored; this return is also what makes the later uses of hhn
    // non-null.
    if(hhn == null) return;

    // Engine State changed
    if(e.ruleBaseEngineStateChanged()) {
      int state = convertState(ais.getRuleBaseEngineState());
      if(hhn != null)
        _hEvm.hostStateChanged(aid, state, hhn);
    }

    // state of the rule base changed ( caused due to an alert )
    if(e.ruleBaseStateChanged()) {
      RuleBaseStatus rbs = e.getRuleBaseStatus();
      if(hhn != null) {
        RuleBaseID rId = new RuleBaseID(rbs.getName(), rbs.getChecksum());
        int newState = convertState(rbs.getState());
        _hEvm.ruleBaseStateChanged(hhn, rId, StateDefines.getDisplayStateValue(newState));
      }
    }

    // Alert generation
    if(e instanceof PostAlertEvent) {
      PostAlertEvent pae = (PostAlertEvent) e;
      _msgDisplayHandler.msgReceived(aid, constructAlertData(hhn.getAgentID(), pae));
      soundAlarm(hhn);
    }
    // Alert is being cleared.
    else if(e instanceof ClearAlertEvent){
      ClearAlertEvent cae = (ClearAlertEvent) e;
      RuleBaseStatus rs = e.getRuleBaseStatus();
      RuleBaseID rid = new RuleBaseID(rs.getName(), rs.getChecksum());
      // Clears are matched by agent, alert ID and rule base name plus checksum.
      _msgDisplayHandler.clearReceived(hhn.getAgentID(), new Long(e.getAlertID()), cae.getReasonClearedText(), rid);
      soundAlarm(hhn);
    }
    aid = null;
  }

  /**
   * Called when an Alert has been retransmitted after Hawk Eye Connector
   * got re-activated (in order to get full alert message details back after
   * only incremental updates have been done upon Hawk Eye Connector re-activation.)
   * (while the corresponding Hawk Agent never went dead)
   *
   * @param e Holds info about alerts, returns alert data and
   * via delegation provides info about Rule Base that has generated this alert
   */
  public void onRetransmittedAlert(AlertMonitorEvent e) {
    AgentIdentifier aid = constructDisplayID(e.getAgentInstance());

    // Check if Host Node already exists in node cache

    HawkHostNode hhn = _hCollection.lookUpHostInCollection(aid);
    if (Log.isOn(2)) {
      Log.debug(CNAME, MsgId.MSG_ID_02, "onRetransmittedAlert, AlertId=" + e.getAlertID() +
                " Agent=" + aid.getHostName());
    }

    // Retransmitted alerts only rebuild the message list; no state changes and no beep.
    if(hhn == null) return;

    // Alert generation
    if(e instanceof PostAlertEvent) {
      PostAlertEvent pae = (PostAlertEvent) e;
      AlertDisplayData add = constructAlertData(hhn.getAgentID(), pae);
      // The flag marks the data as a resent copy rather than a new alert.
      add.retransmittedAlert();
      _msgDisplayHandler.msgReceived(hhn.getAgentID(), add);
    }
    aid = null;
  }

  /**
   * Called when Error generated by one of the Hawk Eye threads
   * @param e Holds the ConsoleError object, which contains the error message.
   */
  public void onErrorExceptionEvent(ErrorExceptionEvent e) {
    // Log the error and show its message to the user in a dialog
    Log.error(CNAME, MsgId.MSG_ID_04, e.getConsoleError().getMessage());
    Log.exception(CNAME, MsgId.MSG_ID_04, e.getConsoleError());
    JOptionPane.showMessageDialog(HawkDisplay.getTopLevelFrame(), e.getConsoleError().getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
  }

  /**
   * Called when a warning occurs within one of the Hawk Eye threads
   * @param e Holds the exception object
   */
  public void onWarningExceptionEvent(WarningExceptionEvent e) {
    Log.warning(CNAME, MsgId.MSG_ID_05, e.getConsoleWarning().getMessage());
    // Add the warning to the console message display
    HawkEvent.getConsoleMsgDisplay().addMessage(e.getConsoleWarning().getMessage());
  }

   /**
    * The display identity combines agent name, DNS, hawk domain, IP address and cluster.
    */
   private AgentIdentifier constructDisplayID(AgentInstance ais) {
    return new AgentIdentifier(ais.getAgentID().getName(), ais.getAgentID().getDns(),
                                              ais.getAgentID().getHawkDomain(), ais.getIPAddress(), ais.getCluster());
  }

  private AlertDisplayData constructAlertData(AgentIdentifier aid, PostAlertEvent e) {
    return new AlertDisplayData(aid, new Long(e.getAlertID()), convertState(e.getAlertState()),
                                                e.getAlertText(), e.getTimeGenerated(),
                                                new RuleBaseID(e.getRuleBaseStatus().getName(),e.getRuleBaseStatus().getChecksum()),
                                                e.getProperties());
  }

 /**
  * Convert AgentState level i.e. HAWKEYE to HAWK Display states, a value indicative of severity of level.
  * @param hawkEyeState the state of HawkEye level, etc. i.e. the Console
  * @return display value of state level
  */
  private int convertState(int hawkEyeState) {

    // The values 0, 25, 50 and 75 rise with severity; any other input also gives 0, the same as
    // state 1.
    switch (hawkEyeState) {
      case 1:
           return 0;

      case 2:
           return 25;

      case 3:
           return 50;

      case 4:
           return 75;

      default:     // unknown states map to the lowest value
           return 0;
    }
  }

  /**
  * Sound the alarm on the desktop if the host's display state calls for a beep.
  */
  private void soundAlarm(HawkHostNode hhn) {
    // A null node is accepted, since callers may pass a host that was never found.
    if (hhn == null) return;
    // The decision to beep rests on the host's overall state, not on the state of the alert or
    // rule base.
    if(StateDefines.getDisplayStateBeep(hhn.getHostState())) {
      Toolkit.getDefaultToolkit().beep();
    }
  }
}
