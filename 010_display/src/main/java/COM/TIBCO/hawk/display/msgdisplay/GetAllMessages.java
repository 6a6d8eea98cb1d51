package COM.TIBCO.hawk.display.msgdisplay;

import COM.TIBCO.hawk.display.AgentIdentifier;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.RuleBaseID;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
   Handles a retransmit request by issuing only
   one request for retransmit to an agent.
   If a request is issued for an agent, then 
   secondary requests are blocked.
 */
public class GetAllMessages implements Runnable
{
    static final String CNAME = GetAllMessages.class.getName();

    /**
       handler to update with progress and results
     */
    private MessageDisplayHandler _msgHandler;
    
    /**
       If this is not null, then get messages
       for only this RuleBaseID
    */
    private RuleBaseID _ruleBaseID;

    /**
       keep track of nodes that are retransmitting
       messages.
    */
    static Hashtable _retransmitNodes = new Hashtable(); //<HawkHostNode, Int>

    public GetAllMessages(MessageDisplayHandler msgHandler, RuleBaseID rid)
    {
	_msgHandler = msgHandler;
	_ruleBaseID = rid;
    }

    /**
       Retrieve all the messages from a list of Agents.
       If an agent is already retransmitting,
       then we do not retransmit again.
    */
    public void run()
    {
	Hashtable ht= _msgHandler.getRetransmitList();
	Enumeration e = ht.keys();
	while(e.hasMoreElements()){
	    AgentIdentifier aid = (AgentIdentifier)e.nextElement();
	    HawkHostNode hhn = (HawkHostNode)ht.get(aid);
	    // An entry without a node or agent instance is skipped, so later agents
	    // in the list are still asked.
	    if(hhn == null || hhn.getAgentInstance() == null)
		continue;
	    if(_retransmitNodes.get(hhn) == null){
		_msgHandler.getProgressPanel().writeText("Retrieving Alerts from "+hhn.toString()+"...");
		_msgHandler.getProgressPanel().startProgressBar();
		issueRetransmitRequest(hhn);
	    }
	}
	_msgHandler.getProgressPanel().writeText("");
	_msgHandler.getProgressPanel().stopProgressBar();
	_msgHandler.getMsgDisplay().updateMsgDisplay();
	// The list is only cleared after a full retrieval; a request limited to one rule base leaves
	// it in place.
	if(_ruleBaseID == null)
	    _msgHandler.clearRetransmitList();
    }

    public synchronized void issueRetransmitRequest(HawkHostNode hhn)
    {
	// Marking the node first blocks other GetAllMessages and GetMessages runs for this node until
	// it is removed at the end.
	_retransmitNodes.put(hhn, new Integer(0));
	long[] ids = null;
	int sleepTime = 5000;

	if(_ruleBaseID != null){
	    ids = hhn.getAlertIDsForRuleBase(_ruleBaseID);
	    if(ids != null && ids.length > 0)
	    {
		hhn.getAgentInstance().retransmitAlerts(ids);
		// Larger batches hold the node for 10 seconds instead of 5, for example 150 ids give a 10
		// second block.
		if(ids.length > 100)
		    sleepTime = 10000;
	    }
	}else{
	    Hashtable ht = hhn.getAllAlertIDs();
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
		// With no known ids, null is passed to the agent rather than an empty array.
		hhn.getAgentInstance().retransmitAlerts(null);
	    }else{
		// Collects the ids of every rule base into one array; the rule base order comes from the
		// first enumeration.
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
		hhn.getAgentInstance().retransmitAlerts(allids);
		if(allids.length > 100)
		    sleepTime = 10000;
	    }

	}
	try{
	    // The wait runs on this thread, so the caller is held for the whole block period.
	    Thread.sleep(sleepTime);
	}catch(InterruptedException ie){}
	_retransmitNodes.remove(hhn);
    }



}
