/*
 * Runs one network query or action on a background thread and sorts each host's outcome into the
 * NetQueryManager reply vectors. The constructor first screens the target hosts: expired,
 * unsupported and unmatched ones are filed as errors, and for each remaining host it keeps the
 * matching microagent id and an entry in an agent-to-host table. run then sends one group
 * operation to those ids. For TEST it first wraps the chosen method and expression in an
 * evaluateOperator call, and afterwards flattens the nested replies. Each reply is mapped back to
 * its host as success, true, false or error, hosts with no reply become timeouts, and onCompletion
 * or onError ends the request.
 */
package COM.TIBCO.hawk.display.netquery;

import COM.TIBCO.hawk.config.rbengine.rulebase.data.OperatorConversion;
import COM.TIBCO.hawk.console.hawkeye.AgentManager;
import COM.TIBCO.hawk.console.rulebase.HawkTestExpression;
import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.StateDefines;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class NetQueryReplyHandler implements Runnable
{
    /**
     * The name of the class.  Used for logging.
     */
    static final String CNAME = NetQueryReplyHandler.class.getName();

    private NetQueryManager _netQMgr;
    /**
     * Hosts that were sent the request. run removes each host that replies, so whatever is left
     * has timed out.
     */
    private Vector _targetHawkHosts;
    /**
     * Maps a microagent's agent id to its host node. Replies from groupOp carry only a source id,
     * and this table traces each one back to its host.
     */
    private Hashtable _targetHostsTable;
    private Vector _targetMaids;
    private MethodInvocation _mi;
    private MicroAgentID _maid;
    private HawkTestExpression _testExpression;
    private int _requestType;

    /**
     * Must be built after NetQueryManager.sendRequest has reset the reply vectors, because
     * screening in this constructor adds error replies to them directly.
     */
    public NetQueryReplyHandler(NetQueryManager mgr, Vector targetHosts, MicroAgentID maid, MethodInvocation mi, HawkTestExpression hte, int requestType){

        _netQMgr = mgr;
        _targetMaids = new Vector(targetHosts.size());
        _targetHostsTable = new Hashtable(targetHosts.size());
        _maid = maid;
        _mi = mi;
        _testExpression = hte;
        _requestType = requestType;

        //extract the matching maids from the hawk hosts list
        maidMatchInAgents(targetHosts);
    }

	public void run(){

        AgentManager am = HawkDisplay.getAgentManager();
        MicroAgentData[] reply = null;
        // Copies the matched ids into an array for groupOp. If screening matched nothing, the
        // array is empty.
        MicroAgentID[] maidArr = new MicroAgentID[_targetMaids.size()];
        _targetMaids.copyInto(maidArr);

        if(_requestType == NetQueryManager.TEST)
        {
            // For a test, _maid is the microagent the user picked. Its name becomes an argument of
            // evaluateOperator, while the call itself goes to the rule base engine microagents
            // collected in maidArr.
            String maName = _maid.getName();

            try {
                MethodInvocation m = this.buildRunTestInvocation(maName, _mi, _testExpression);
                _mi = m;
            } catch (Exception e){
                Log.error(CNAME, MsgId.MSG_ID_01, "ERROR: building method invocation while performing network query/action: " + e.toString());
                _netQMgr.onError(e.toString());
                return;
            }
        }

        // One call reaches every matched microagent. A MicroAgentException thrown here fails the
        // whole request, whereas a single host's failure comes back as MicroAgentException data
        // inside reply.
        try {
            //group operation
            reply = am.groupOp(maidArr, _mi);
        } catch(MicroAgentException mae){
            Log.error(CNAME, MsgId.MSG_ID_02, "ERROR: performing network query/action: " + mae.toString());
            _netQMgr.onError(mae.toString());
            return;
        }


        if(_requestType == NetQueryManager.TEST)
        {
            try {
                // Test replies arrive nested. Conversion gives one MicroAgentData per evaluated
                // host, whose data the loop below reads as a Boolean unless it is an exception.
                MicroAgentData[] testReplies = convertRunTestReplies(reply);
                reply = testReplies;
            } catch (Exception exe){
                 Log.error(CNAME, MsgId.MSG_ID_03, "ERROR: parsing results while performing network query/action: " + exe.toString());
                 _netQMgr.onError(exe.toString());
                 return;
            }
        }

        //parse the replies to send it to the reply window
        int replyLength = reply.length;
        for(int ii=0; ii < replyLength; ii++){
            MicroAgentData mad = reply[ii];
            MicroAgentID mid = mad.getSource();
            Object data = mad.getData();
            // Replies whose agent id is not in the table are skipped.
            HawkHostNode hhn = (HawkHostNode) _targetHostsTable.get(mid.getAgent());
            if(hhn != null){
                // Removing the host marks it as answered, so the timeout loop below skips it.
                _targetHawkHosts.removeElement(hhn);
                if(data instanceof MicroAgentException)
                    _netQMgr.errorReplyVector.addElement(new NetQueryManager.ErrorReply(hhn, mid, data.toString()));
                else
                //check whether it is info, action or test
                if(_requestType ==  NetQueryManager.INFO)
                    _netQMgr.infoSuccessReplyVector.addElement(new NetQueryManager.InfoSuccessReply(hhn, mad));
                else if (_requestType == NetQueryManager.ACTION)
                    _netQMgr.actionSuccessReplyVector.addElement(new NetQueryManager.SuccessReply(hhn, mid));
                else if (_requestType == NetQueryManager.TEST){
                    Boolean b = (Boolean)data;

                    if (b.booleanValue())
                        _netQMgr.trueSuccessReplyVector.addElement(new NetQueryManager.SuccessReply(hhn, mid));
                    else
                        _netQMgr.falseSuccessReplyVector.addElement(new NetQueryManager.SuccessReply(hhn, mid));
                }
            }
        }

        //make the rest as timeout
        for (int j=0; j<_targetHawkHosts.size(); j++){
            // Example: if 4 hosts were matched and 3 replied, the one host still in
            // _targetHawkHosts is filed here. Timeouts store the bare host node rather than a
            // reply object.
            HawkHostNode hhn = (HawkHostNode)_targetHawkHosts.elementAt(j);
            _netQMgr.timeoutReplyVector.addElement(hhn);
        }

        _netQMgr.onCompletion();
	}

    /**
     * Screens each target host in order. Expired hosts, TEST requests to 3.x agents, and hosts
     * without an agent instance (treated as 2.x) become error replies. For the other hosts, every
     * status microagent with a matching name is kept: TEST looks for the rule base engine, while
     * INFO and ACTION look for the selected microagent's name. A host with no match is also an
     * error. Only the matched hosts and ids replace _targetHawkHosts and _targetMaids.
     */
    public void maidMatchInAgents(Vector targets){

        int size = targets.size();
        Vector targetHostVector = new Vector(size);
        Vector maidVec = new Vector(size);

        for(int i=0; i < size; i++){

            HawkHostNode hhn = (HawkHostNode)targets.elementAt(i);

            // Log an error if the host is expired
            if(hhn.getHostState() == StateDefines.NO_HEARTBEAT){
                _netQMgr.errorReplyVector.addElement(new NetQueryManager.ErrorReply(hhn, null, "Agent Expired."));
            }
            // Log an error if runtest is invoked on a 3.x agent
            else if(hhn.is3XAgent() && (_requestType == NetQueryManager.TEST)){
                _netQMgr.errorReplyVector.addElement(new NetQueryManager.ErrorReply(hhn, null, "Network Test NOT supported on 3.x agents"));
            }
            // Send the request to the agent if it is a 4.x agent
            else if(hhn.getAgentInstance() != null){

                //now get all the maids for this agent
                MicroAgentID[] maids = hhn.getAgentInstance().getStatusMicroAgents();
                boolean matchFound = false;

                // If a 4.x agent, look for the specific MicroAgent
                for(int k=0; k < maids.length; k++){
                    MicroAgentID m = maids[k];

                     //check if we have the maid we want;
                     //tests always go to the RuleBaseEngine micro agent,
                     //info and action go to the selected micro agent
                    if(_requestType ==  NetQueryManager.TEST){
                        if(m.getName().equals("COM.TIBCO.hawk.microagent.RuleBaseEngine")){
                            maidVec.addElement(m);
                            targetHostVector.addElement(hhn);
                            _targetHostsTable.put(m.getAgent(),hhn);
                            matchFound = true;
                        }
                    }else if (m.getName().equals(_maid.getName())){
                            maidVec.addElement(m);
                            targetHostVector.addElement(hhn);
                            _targetHostsTable.put(m.getAgent(),hhn);
                            matchFound = true;
                    }
                }
                if(!matchFound){
                    _netQMgr.errorReplyVector.addElement(new NetQueryManager.ErrorReply(hhn, _maid, "MicroAgent NOT found !"));
                }
            }
            // If the agent is not a 3.x agent AND the agent is not a 4.x agent, the agent is a 2.x agent
            // Log an error if NetQuery is invoked on a 2.x agent
            else {
                _netQMgr.errorReplyVector.addElement(new NetQueryManager.ErrorReply(hhn, null, "Operation NOT supported on 2.x agents"));
            }
        }

        _targetHawkHosts = targetHostVector;
        _targetMaids = maidVec;

    }

	/**
	 * Wraps the user's method in an evaluateOperator call with three named arguments: the target
	 * microagent name, the original invocation, and the operator built from the test expression. A
	 * null argument throws IllegalArgumentException, which run reports through onError.
	 */
	public MethodInvocation buildRunTestInvocation(String microName, MethodInvocation mi, HawkTestExpression hte)
		throws IOException, Exception
	{
		if (microName == null) {
			throw new IllegalArgumentException("microName is null");
		}
		if (mi == null) {
			throw new IllegalArgumentException("mi is null");
		}
		if (hte == null) {
			throw new IllegalArgumentException("hte is null");
		}

		DataElement[] dataElements = new DataElement[3];
		dataElements[0] = new DataElement ("MicroAgent", microName);
		dataElements[1] = new DataElement ("MethodInvocation", mi);
		dataElements[2] = new DataElement ("Operator", OperatorConversion.getOperator (hte));
		return new MethodInvocation("evaluateOperator", dataElements);
	}

    /**
     * Flattens test replies. A reply whose data is a MicroAgentData array contributes each of its
     * elements, an exception is kept with its source, and any other data becomes a
     * MicroAgentException reporting an invalid reply type. For example, replies holding arrays of
     * 2 and 3 plus one exception yield 6 results. Null input throws, and empty input returns an
     * empty array.
     */
    public MicroAgentData[] convertRunTestReplies (MicroAgentData[] mads)
	{
		if (mads == null) {
			throw new IllegalArgumentException("mads is null");
		}
		if (mads.length == 0) {
			return new MicroAgentData[0];
		}

		// one source reply may expand to several results
		Vector allresults = new Vector(mads.length);

		for (int i = 0; i < mads.length; i++) {
			Object data = mads[i].getData();
			// an array of MicroAgentData is flattened into the results
                        if(data instanceof MicroAgentData[]) {
				MicroAgentData[] madsReturned = (MicroAgentData[])data;
                                for (int x=0; x<madsReturned.length; x++) {
                                    allresults.addElement (madsReturned[x]);
                                }
			} else if (data instanceof MicroAgentException) {
				allresults.addElement (new MicroAgentData (mads[i].getSource(), data));
			} else {
				allresults.addElement (new MicroAgentData (mads[i].getSource(), new MicroAgentException("Received invalid reply type: " + data)));
			}
		}

		MicroAgentData[] replies = new MicroAgentData[allresults.size()];
                allresults.copyInto (replies);
		return replies;
	}

}
