package COM.TIBCO.hawk.display.msgdisplay;

import COM.TIBCO.hawk.display.AgentIdentifier;
import COM.TIBCO.hawk.display.HawkEvent;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.RuleBaseID;
import COM.TIBCO.hawk.display.StatusProgressPanel;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Routes alert arrivals, clears and purges into the alert container and, when a message display
 * exists and is visible, into its table model for the current mode: 0 = all, 1 = agent, 2 = rule
 * base.
 */
public class MessageDisplayHandler
{
	static final String CNAME = MessageDisplayHandler.class.getName();
	
	private HawkEvent			_hEvent;
	private MessageDisplay		_msgDisplay;
	private AlertContainer		_alertContainer;
	private AlertMessageQueue	_alertMessageQueue;

	private Vector				_dataVector = new Vector();

 	// Agent IDs mapped to their HawkHostNode
	private Hashtable			_retransmitList = new Hashtable(50);
	
	public MessageDisplayHandler(HawkEvent eventObj) {
		_hEvent = eventObj;
		_msgDisplay = null;
		_alertContainer  = new AlertContainer (this);
		_alertMessageQueue  = new AlertMessageQueue (this);
		// The queue is started in the constructor, so msgReceived and clearReceived can be called
		// as soon as the handler exists.
		_alertMessageQueue.start();
	}
	
	public void displayAlertsForAgent (AgentIdentifier id)
	{
		// The display is created once, in the mode of the first call; later calls reuse it and
		// switch its mode.
		if (_msgDisplay == null) {
			// agent mode
			_msgDisplay = new MessageDisplay(1, this);
		}
		
		// A null agent falls back to showing every alert, with a warning dialog.
		if (id == null) {
			issueWarningAndDisplayAll(null);
			return;
		}
		_msgDisplay.setAgentID(id);
		// Get the alerts for the agent from the alert container
		_dataVector = _alertContainer.getAlertsForAgent(id, _msgDisplay.getFilterType());
				
		// Set the vector of data objects to be displayed
		_msgDisplay.getTableModel().setDataVector (_dataVector);
			
		// Set the counters 
		_msgDisplay.setNumOfUnReadActive(_alertContainer.getUnReadActiveCount());
		
		// Clear the selection. 
		_msgDisplay.getTable().getSelectionModel().clearSelection();
		
		// Remove the host name column
		_msgDisplay.removeHostNameColumn ();
		
		// Display the message display table
		_msgDisplay.makeMsgDisplayVisible();
		
		// Only agents on the retransmit list get a background fetch of their messages after the
		// table has been filled.
		HawkHostNode hn = (HawkHostNode)_retransmitList.get(id);
		if (hn != null) {
			Thread run = new Thread(new GetMessages(this, hn), "GetMessages");
			run.start();
		} 
	}	// displayAlertsForAgent
	
	public void displayAlerts () {
		// Throws a NullPointerException if no display has been created yet; an unknown mode does
		// nothing.
		switch (_msgDisplay.getMode()) {
			case 0: // all alerts
						displayAllAlerts ();
						break;
			case 1: // agent
						displayAlertsForAgent(_msgDisplay.getAgentID ());
						break;
			case 2: // rule base
						displayAlertsForRuleBase(_msgDisplay.getRuleBaseID ());
						break;
		}
	}
	public void displayAllAlerts ()
	{
		if (_msgDisplay == null) {
			// all mode
			_msgDisplay = new MessageDisplay(0, this);
		}
		_msgDisplay.setModeToAll ();
				
		// Get all the alerts 
		_dataVector = _alertContainer.getAllAlerts(_msgDisplay.getFilterType ());
		
		// Set the vector of data objects to be displayed
		_msgDisplay.getTableModel().setDataVector (_dataVector);
		
		_msgDisplay.setNumOfUnReadActive(_alertContainer.getUnReadActiveCount());
	
		// Clear the selection. 
		_msgDisplay.getTable().getSelectionModel().clearSelection();
		
		// Add the host name column
		_msgDisplay.addHostNameColumn ();
						
		// Set the mode
		_msgDisplay.setModeToAll ();

		// Display the message display table
		_msgDisplay.makeMsgDisplayVisible();
		
		// The fetch runs only while at least one host is on the retransmit list; a null rule base
		// means all of them.
		if (_retransmitList.size() > 0) {
			Thread run = new Thread(new GetAllMessages(this, null), "GetAllMessages");
			run.start();
		}
		
	} //  displayAllAlerts()
	
	public void displayAlertsForRuleBase(RuleBaseID rID) {
		if (_msgDisplay == null) {
			// rule base mode
			_msgDisplay = new MessageDisplay(2, this);
		}
		
		_msgDisplay.setRuleBaseID (rID);
		// Get the alert objects for this rule base from the alert container
		_dataVector = _alertContainer.getAlertsForRuleBase(rID, _msgDisplay.getFilterType ());
		
		// Set the vector of data objects to be displayed
		_msgDisplay.getTableModel().setDataVector (_dataVector);
		
		// Set the counters 
		_msgDisplay.setNumOfUnReadActive(_alertContainer.getUnReadActiveCount());
		
		// Clear the selection. 
		_msgDisplay.getTable().getSelectionModel().clearSelection();
		
		// Add the host name column
		_msgDisplay.addHostNameColumn ();
				
		// Display the message display table
		_msgDisplay.makeMsgDisplayVisible();	
	
		if (_retransmitList.size() > 0) {
			Thread run = new Thread(new GetAllMessages(this, rID), "GetAllMessages");
			run.start();
		}
	} // displayAlertsForRuleBase
	
	public void issueWarningAndDisplayAll (String hostName) {
		// Needs an existing display; with a null host name the dialog shows "null".
		_msgDisplay.setModeToAll();
		displayAllAlerts ();
		
		JOptionPane.showMessageDialog(_msgDisplay.getMsgDisplayFrame(), 
			"Unable to find host -  " + hostName + " " +
			"in any container.\n", "Warning",  JOptionPane.WARNING_MESSAGE);
	}
		
	public void msgReceived (AgentIdentifier id,  AlertDisplayData aData) {
		// Work is only queued here; the dispatch methods do the container and table updates.
		_alertMessageQueue.enqueue(id, aData);
	}
	
	public void clearReceived (AgentIdentifier id, Long alertID, String reason, RuleBaseID rid) {
		_alertMessageQueue.enqueue(id, alertID, reason, rid);
	}
	
	public void clearAllMsgsForDeadAgent (AgentIdentifier aid) {
		clearAllMsgsForAgent (aid, "Agent Expired");
	}
	
	public void clearAllMsgsForTransportRecovery (HawkHostNode hhn) {
		AgentIdentifier aid = hhn.getAgentID ();
		clearAllMsgsForAgent (aid, "Transport reconnected");
		// The host is put back on the retransmit list after clearAllMsgsForAgent, because that
		// call removes it first.
		_retransmitList.put(hhn.getAgentID (), hhn);
	}
	// This method does the following:
	// -	Calls the alert Container to Clear all the entries for this agent.
	// - 	Gets a vector back of all the AlertDisplayData (alert objects) that were cleared
	// - 	Gets the current mode.
	// - 	If the message display is currently displaying content:
	//		- 	Checks the existing mode in which the message display is in: If mode is 
	//			- 	all mode, use GUI table object directly and pass the vector of cleared items to be manipulated
	//			-	Agent-specific mode, similar to all mode but after checking that the AgentID's match.
	//			- 	Rulebase-specific mode:
	//				-	Walk through the rule bases of the agent's host and check whether one of them
	//					is the rule base shown by the msg display.
	public void clearAllMsgsForAgent (AgentIdentifier aId, String reason) 
	{
		// Dropping the agent from the retransmit list stops later fetches for it.
		_retransmitList.remove(aId);
		Vector clearedVec = _alertContainer.clearAll(aId, reason);
		
		// The container is cleared even when no display exists, so the stored alerts stay right.
		if (_msgDisplay == null) return;
		
		if (clearedVec == null || clearedVec.size() == 0)
			return;
		else {
			if (_msgDisplay.isMsgDisplayVisible ()) {
				int mode = _msgDisplay.getMode ();
				switch (mode) {
					case 0 	: _msgDisplay.getTableModel().messagesCleared(clearedVec); break;
					case 1 	: if (_msgDisplay.getAgentID().equals (aId))
																	_msgDisplay.getTableModel().messagesCleared(clearedVec);
											    				break;
					case 2 	: {
																	// In rule base mode the table is updated only if the
																	// agent's host carries the rule base being shown.
																	HawkHostNode hhn = _hEvent.getCollection ().lookUpHostInCollection(aId);
																	if (hhn != null) {
																		Hashtable h  = hhn.getAllRuleBases ();
																		Enumeration e = h.keys ();
																		RuleBaseID rid;
																		while (e.hasMoreElements ()) {
																			rid = (RuleBaseID)e.nextElement();
																			if (rid.equals (_msgDisplay.getRuleBaseID ())) {
																				_msgDisplay.getTableModel().messagesCleared(clearedVec);
																				break;
																			}
																		}
																	}// if hhn
											    				}
											    				break;
				}
			}
		}
	}
	
	public void dispatchMsgReceived (AgentIdentifier id, AlertDisplayData alert)
	{
		_alertContainer.add(id, alert);
		
		// The alert's ID is taken off its host's pending list for that rule base before any
		// display check.
		purgeAlertIDsFromList(alert);
				
		if (_msgDisplay == null) return;
		
		if (_msgDisplay.isMsgDisplayVisible ()) {
			int mode = _msgDisplay.getMode ();
			switch (mode) {
				case 0: 
					// Row 0 is only a hint; the sorter picks the real position.
					_msgDisplay.getTableModel().insertRow (alert, 0);
									break;
				case 1: 
									if (_msgDisplay.getAgentID().equals (id))
										_msgDisplay.getTableModel().insertRow (alert, 0);	
									break;
										
				case 2:
									if (_msgDisplay.getRuleBaseID().equals(alert.getRuleBaseID ()))
										_msgDisplay.getTableModel().insertRow (alert, 0);
									break;
			}
		}
	}
	
	public void dispatchClearReceived (AgentIdentifier id, Long alertID, String reason, RuleBaseID rID)
	{
		Vector clearedVec = _alertContainer.clear(id, alertID, reason);
		HawkHostNode hhn;
		
		// Nothing was cleared, so only the pending alert ID is dropped from the host's list;
		// alertID must not be null here.
		if (clearedVec == null || clearedVec.size() == 0)
		{
			hhn  = _hEvent.getCollection().lookUpHostInCollection(id);
			purgeAlertIDsFromList (hhn, rID, alertID.longValue());
		}
		else {
			// This return is only reached after the container has been cleared.
			if (_msgDisplay == null) return;
		
			if (_msgDisplay.isMsgDisplayVisible ()) {
				int mode = _msgDisplay.getMode ();
				switch (mode) {
					case 0	: 
						_msgDisplay.getTableModel().messagesCleared(clearedVec);
						break;
					case 1 	: 
						if (_msgDisplay.getAgentID().equals (id)) 
							_msgDisplay.getTableModel().messagesCleared(clearedVec);
						break;
					case 2 : {
																	hhn  = _hEvent.getCollection().lookUpHostInCollection(id);
																	if (hhn != null) {
																		Hashtable h  = hhn.getAllRuleBases ();
																		Enumeration e = h.keys ();
																		RuleBaseID rid;
																		while (e.hasMoreElements ()) {
																			rid = (RuleBaseID)e.nextElement();
																			if (rid.equals (_msgDisplay.getRuleBaseID ())) {
																				_msgDisplay.getTableModel().messagesCleared(clearedVec);
																				break;
																			}
																		}
																	}// if hhn
											    				}
											    				break;
				}
			}
		}
	}
	
	public void messagesPurged () {
		if (_msgDisplay == null) return;
		
		if (_msgDisplay.isMsgDisplayVisible ()) {
			// The whole view is rebuilt in its current mode instead of removing purged rows one by
			// one.
			displayAlerts ();
		}
	}
	
	public void addAlerts (AgentIdentifier agentID, AlertDisplayData [] alerts) {
		_alertContainer.add (agentID, alerts);
	}
	
	public AlertContainer getAlertContainer () {
		return _alertContainer;
	}
	
	public MessageDisplay getMsgDisplay () {
		return _msgDisplay;
	}

	public StatusProgressPanel getProgressPanel () {
		// Needs an existing display; throws a NullPointerException otherwise.
		return _msgDisplay.getProgressPanel();
	}
	
    public HawkEvent getHawkEvent(){
        return _hEvent;
    }

	//
	// 	Uses the alert (AlertDisplayData object) to get host and rulebase
	//
	
	public void purgeAlertIDsFromList (AlertDisplayData add) {
		long alertid;
		RuleBaseID rid;
		HawkHostNode hhn;
		
		hhn = _hEvent.getCollection().lookUpHostInCollection(add.getAgentID ());
		rid = add.getRuleBaseID();
		alertid = add.getAlertID();
		
		purgeAlertIDsFromList (hhn, rid, alertid);
	}
	
	public void purgeAlertIDsFromList (HawkHostNode hhn, RuleBaseID rid, long alertid) {
		// Unknown host or missing rule base leaves the list unchanged.
		if ((hhn == null) || (rid == null))
			return;
			
		long alertids[];
		long newids[];
		long matchFound;
		int i,j;
			
		alertids = hhn.getAlertIDsForRuleBase(rid);
		if (alertids == null) return;
		matchFound = -1;
			
		for (i = 0; i < alertids.length; i++) {
			if (alertids[i] == alertid) {
				matchFound = i;
				break;
			}
		}
			
		// Only the first matching ID is removed. For ids {5, 7, 9} and alertid 7 the array {5, 9}
		// is stored; a list of one is cleared instead of being left empty.
		if (matchFound != -1) {
			if (alertids.length == 1) {
				hhn.clearAlertIDsForRuleBase(rid);
			} else {
				newids = new long[alertids.length - 1];
				for (i = 0, j = 0; i < alertids.length; i++) {
					if (i == matchFound) continue;
					newids[j++] = alertids[i];
				}
				hhn.addAlertIDsToList(rid, newids);
			}
		}
	}
	
	public void addToRetransmitList (HawkHostNode hhn) {
		_retransmitList.put(hhn.getAgentID (), hhn);
		// The host is recorded even without a visible display, so later display calls can start
		// its fetch.
		if (_msgDisplay  == null) return;
		if (_msgDisplay.isMsgDisplayVisible ()) {
			int mode = _msgDisplay.getMode ();
			switch (mode) {
				case 0 	: {
					 								Thread run = new Thread(new GetAllMessages(this, null), "GetAllMessages");
													run.start();
												}
												break;
				case 1 	: 
								 				if (_msgDisplay.getAgentID().equals(hhn.getAgentID())) {
													Thread run = new Thread(new GetMessages(this, hhn), "GetMessages");
													run.start();
								 				}
								 				break;
				case 2 	: {
					 							Hashtable h  = hhn.getAllRuleBases ();
												Enumeration e = h.keys ();
												RuleBaseID rid;
												while (e.hasMoreElements ()) {
													rid = (RuleBaseID)e.nextElement();
													if (rid.equals (_msgDisplay.getRuleBaseID ())) {
														Thread run = new Thread(new GetAllMessages(this, rid), "GetAllMessages");
														run.start();
														
														break;
													}
												}// while
				 							}
    									 	break;
			}
		}
	}
	
	public void removeFromRetransmitList (HawkHostNode hhn) {
		_retransmitList.remove(hhn.getAgentID ());
	}
	
	public void clearRetransmitList () {
		_retransmitList.clear();
	}
	
	public Hashtable getRetransmitList () {
		// Returns the live table, not a copy, so changes by callers affect retransmit decisions.
		return _retransmitList;
	}

	public void resetContent() {
		// Clear message display contents
		if (_msgDisplay != null && _msgDisplay.isMsgDisplayVisible ()) {
			_msgDisplay.removeAllRows();
		}
				
		// Stop the retransmit for all hosts. 
		clearRetransmitList ();
		// Everything is cleared, the table rows, the retransmit list and the container, whether or
		// not a display exists.
		_alertContainer.clearAll ();
	}
}
