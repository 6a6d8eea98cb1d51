package COM.TIBCO.hawk.display.msgdisplay;

import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.RuleBaseID;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
  A class to retrieve messages by calling retransmit.
  This class blocks further concurrent calls for the
  same node while a retransmit request is in progress
  and for a few seconds afterwards.
*/
public class GetMessages implements Runnable
{
    static final String CNAME = GetMessages.class.getName();

    /**
       handler to update with progress and results
     */
    private MessageDisplayHandler _msgHandler;
    /**
       We can issue the retransmit request to this
       node.
     */
    private HawkHostNode _hhn;
    /**
       if specified, the rule base id which
       identifies what alerts to retransmit.
     */
    private RuleBaseID _ruleBaseID = null;

    public GetMessages(MessageDisplayHandler msgHandler, 
		       HawkHostNode hhn, 
		       RuleBaseID rid)
    {
	_msgHandler = msgHandler;
	_hhn = hhn;
	_ruleBaseID = rid;
    }

    public GetMessages(MessageDisplayHandler msgHandler, HawkHostNode hhn)
    {
	this(msgHandler, hhn, null);
    }
    /**
       Retrieve all the messages.
    */
    public void run()
    {
	// Skips the node entirely while any retransmit for it is still in flight or cooling down.
	if(GetAllMessages._retransmitNodes.get(_hhn) != null)
	    return;
	if(_hhn.getAgentInstance() != null){
	    this.retrieveAlertsFrom3XAgents();
	    _msgHandler.getProgressPanel().writeText("");
	    _msgHandler.getProgressPanel().stopProgressBar();
	    _msgHandler.getMsgDisplay().updateMsgDisplay();

	}
    }

    /**
       Issues the retransmit request for alerts to the agent.
       Thread will block itself for a few seconds
       and then unblock itself, so a second call to this
       routine will result in a second retransmit request.
    */
    public synchronized void retrieveAlertsFrom3XAgents()
    {
	// Marks the node busy before anything is sent, so parallel runs for the same node return
	// early.
	GetAllMessages._retransmitNodes.put(_hhn, new Integer(0));
	long[] ids = null;
	int sleepTime = 5000;
	_msgHandler.getProgressPanel().writeText("Retrieving Alerts from "+_hhn.toString()+"...");
	_msgHandler.getProgressPanel().startProgressBar();
	if(_ruleBaseID != null){
	    ids = _hhn.getAlertIDsForRuleBase(_ruleBaseID);
	    if(ids != null && ids.length > 0)
	    {
		_hhn.getAgentInstance().retransmitAlerts(ids);
		if(ids.length > 100)
		    sleepTime = 10000;
	    }else{
		// With nothing to ask for, the mark is cleared at once and no wait takes place, leaving
		// the progress bar to be stopped by run.
		GetAllMessages._retransmitNodes.remove(_hhn);
		return;
	    }
	}else{
	    Hashtable ht = _hhn.getAllAlertIDs();
	    Enumeration e = ht.keys();
	    int i,j, arrLength = 0,size;
	    long[] aids;
	    Vector rbVec = new Vector(10);
	    while(e.hasMoreElements()){
		RuleBaseID rid = (RuleBaseID)e.nextElement();
		ids = (long[])ht.get(rid);
		arrLength += ids.length;
		rbVec.addElement(rid);
	    }
	    if(arrLength == 0)
	    {
		// An empty id set is sent as null, as in GetAllMessages.
		_hhn.getAgentInstance().retransmitAlerts(null);
	    }else{
		long[] allids = new long[arrLength];
		size = rbVec.size();
		int k = 0;
		for(i = 0; i<size;i++)
		{
		    RuleBaseID rid = (RuleBaseID)rbVec.elementAt(i);
		    aids = (long[])ht.get(rid);
		    for(j = 0; j<aids.length;j++)
			allids[k++] = aids[j];
		}
		_hhn.getAgentInstance().retransmitAlerts(allids);
		// Only the all rule bases path takes the node off the handler's pending list.
		_msgHandler.removeFromRetransmitList(_hhn);
		if(allids.length > 100)
		    sleepTime = 10000;
	    }

	}
	try{
	    // The node stays blocked for 5 seconds, or 10 when more than 100 ids were requested.
	    Thread.sleep(sleepTime);
	}catch(InterruptedException ie){}
	GetAllMessages._retransmitNodes.remove(_hhn);
    }

}
