/*
 * Sends a configuration object to the agents behind a set of selected tree targets and reports the
 * outcome in the console and in a dialog. The constructor turns the targets into a map from status
 * microagent ID to the target it came from, and puts expired or unsupported hosts on an error list
 * instead. run is meant for its own thread. It sends one group operation to every mapped
 * microagent and removes each one that replied. It then logs exceptions found in replies, every
 * error-list entry and every map entry still left as timed out. Subclasses supply the message
 * texts and the method invocation to send.
 */
package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.console.hawkeye.AgentManager;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

public abstract class SendConfigObject implements Runnable
{
    static final String CNAME = SendConfigObject.class.getName();
    private TopLevelFrame _parentFrame ;
    private String _coName;
    private boolean _deleteRBFlag = false;
    private boolean _applyChange = false;
    /**
     * Maps each target microagent ID to the host node, repository component or repository data it
     * was chosen for; run removes entries as replies arrive, so whatever remains afterwards got no
     * reply.
     */
    private Hashtable _maidMap;
    /**
     * Targets that were never sent to: host nodes whose agent had no heartbeat or was neither 3.1
     * nor 4.x, and the host nodes of expired repositories.
     */
    private Vector _errorList;
    /**
     * The invocation run hands to groupOp; a subclass sets it through set31MethodInvocation before
     * the thread runs.
     */
    private MethodInvocation _mi31;
    

    public SendConfigObject(TopLevelFrame parentFrame, Vector hosts, String rbName,
        String methName) throws MicroAgentException
    {
        _parentFrame = parentFrame;
        _coName = rbName;
        _maidMap = new Hashtable(1);
        _errorList = new Vector();
        // methName must not be null; only the exact name deleteRuleBase turns on the delete flag.
        if ( methName.equals("deleteRuleBase") ) {
            _deleteRBFlag = true; }

        // Runs after _errorList is created, because computeTargetMaids appends to it; the result
        // replaces the map made above.
        _maidMap = computeTargetMaids(hosts);
    
    }
    
    protected void set31MethodInvocation(MethodInvocation mi)    
    {
        _mi31 = mi;
    }
    
    protected abstract String getSendMsg();

    protected abstract String getHostMsg();

    protected abstract String getTitleMsg();

    protected abstract String getAddMsg();
    
    protected String getCoName()
    {
        return _coName;
    }
    
    protected boolean isDelete()
    {
        return _deleteRBFlag;
    }
    
    public boolean isApplyChange()
    {
        return _applyChange;
    }
    
    public void setApplyChange(boolean applyChange)
    {
        _applyChange = applyChange;
    }
    
    /**
     * For each target, picks the first status microagent whose display name starts with
     * RuleBaseEngine (hosts) or Repository (repository components and data). A live 3.1 or 4.x
     * host with no such microagent ends up neither in the map nor on the error list, so it gets no
     * message at all. Objects of any other type are ignored. The capacity of 2 * size leaves room
     * for one entry per target.
     */
    protected Hashtable computeTargetMaids(Vector _targetNodes )
    {
        
        int size = _targetNodes.size();
        Hashtable computeTargets = new Hashtable(2 * size);
        for (int i = 0; i < size; i++) {
            Object o = _targetNodes.elementAt(i);

            if (o instanceof HawkHostNode) {
                HawkHostNode hhn = (HawkHostNode) o;

                // host state 0 means the agent has expired
                if (hhn.getHostState() == StateDefines.NO_HEARTBEAT) {
                    _errorList.addElement(hhn);
                    continue;
                }

                if (hhn.is31Agent() || hhn.is4XAgent()) {
                    MicroAgentID[] maids = hhn.getAgentInstance()
                        .getStatusMicroAgents();
                    for (int k = 0; k < maids.length; k++) {
                        MicroAgentID m = maids[k];

                        if (m.getDisplayName().startsWith("RuleBaseEngine")) {
                            computeTargets.put(m, hhn);

                            break;
                        }
                    }
                } else {
                    _errorList.addElement(hhn);
                }
            } else if (o instanceof RepositoryComponent) {
                RepositoryComponent rcomp = (RepositoryComponent) o;

                if (rcomp.getHawkHostNode().getHostState() != StateDefines.NO_HEARTBEAT) {
                    MicroAgentID[] maids = rcomp.getHawkHostNode()
                        .getAgentInstance().getStatusMicroAgents();
                    for (int k = 0; k < maids.length; k++) {
                        MicroAgentID m = maids[k];
                        if (m.getDisplayName().startsWith("Repository")) {
                            computeTargets.put(m, rcomp);

                            break;
                        }
                    }
                } else {
                    _errorList.addElement(rcomp.getHawkHostNode());
                }
            } else if (o instanceof RepositoryData) {
                RepositoryData rd = (RepositoryData) o;

                if (rd.getHawkHostNode().getHostState() != StateDefines.NO_HEARTBEAT) {
                    MicroAgentID[] maids = rd.getHawkHostNode()
                        .getAgentInstance().getStatusMicroAgents();
                    for (int k = 0; k < maids.length; k++) {
                        MicroAgentID m = maids[k];
                        if (m.getDisplayName().startsWith("Repository")) {
                            computeTargets.put(m, rd);

                            break;
                        }
                    }
                } else {
                    _errorList.addElement(rd.getHawkHostNode());
                }
            }
        }
       
        return computeTargets;
    }

    
    /**
     * Looks the ID up in _maidMap and treats the value as an AgentQuery; returns true when it is a
     * 3.1 or 4.x agent. The ID must be a key of the map.
     */
    protected boolean is31Maid(MicroAgentID maid)
    {
        AgentQuery aq = (AgentQuery) _maidMap.get(maid);

        if (!aq.is31Agent() && !aq.is4XAgent()) {
            return false;
        }

        return true;
    }
    
    /**
     * Appends to maids31 every mapped ID whose agent passes is31Maid, in the Hashtable's
     * unspecified key order.
     */
    protected void getMaids(Vector maids31)
    {
        Enumeration e = _maidMap.keys();

        while (e.hasMoreElements()) {
            MicroAgentID maid = (MicroAgentID) e.nextElement();

            if ( is31Maid(maid) ) {
                      maids31.addElement(maid);
            } 
        }
    }

    
    public void run()
    {
        MicroAgentData[] reply = new MicroAgentData[0];
        
        // With no targets the reply stays empty, so only the error list below gets reported.
        if ( _maidMap.size() > 0 ) {
            
            try {
                AgentManager am = HawkDisplay.getAgentManager();
    
                Vector maids31 = new Vector();
                MicroAgentData[] mad31 = new MicroAgentData[0];
                getMaids(maids31);
            
                if ( maids31.size() > 0 ) {
                    MicroAgentID[] maidArr = new MicroAgentID[maids31.size()];
                    maids31.copyInto(maidArr);
                    // One group call covers all targets. A MicroAgentException here ends run after
                    // a log entry and an error dialog, so none of the per-target messages below
                    // are written.
                    mad31 = am.groupOp(maidArr, _mi31) ;
                } 
                
                int idx = 0;
                reply = new MicroAgentData[mad31.length];
                for( int i=0; i<mad31.length; i++ ) {
                     reply[idx++] = mad31[i];
                }
                
            } catch (MicroAgentException mae) {
                
                Log.error(CNAME, MsgId.MSG_ID_01,
                    "Unable to send config object. - Error: " + mae.toString());

                ShowMessageDialog smd = new ShowMessageDialog(_parentFrame,
                        "Operation Failed.\n" + mae.toString(), "Error", 
                        JOptionPane.ERROR_MESSAGE);
                (new Thread(smd, "ShowMessageDialog")).start(); 
                return;
            }
        }
        String sendMsg = getSendMsg();
        String hostMsg = getHostMsg();
        // addDelMsg holds getTitleMsg and titleMsg holds getAddMsg: the first starts the dialog
        // text and the second forms the dialog title.
        String addDelMsg = getTitleMsg();
        String titleMsg = getAddMsg();
        
        boolean errorFlag = false ;
        // process reply data
        int replyLength = reply.length;

        for (int ii = 0; ii < replyLength; ii++) {
            MicroAgentData mad = reply[ii];
            MicroAgentID mid = mad.getSource();
            Object data = mad.getData();
            Object o = _maidMap.get(mid);

            if (o != null) {
                // Removing the replied ID is what lets the later loop treat leftover entries as
                // timeouts; replies from IDs not in the map are ignored.
                _maidMap.remove(mid);

                if (data instanceof MicroAgentException) {
                    errorFlag = true;

                    String msg = sendMsg + " " + _coName + " " + hostMsg +
                        " - " + o.toString() + " - " + data.toString();
                    HawkEvent.getConsoleMsgDisplay().addMessage(msg);
                }
            }
        }

        // Every error-list entry counts as a failure. The message says Agent Expired when its host
        // has no heartbeat and gives the not-supported text otherwise.
        for (int kk = 0; kk < _errorList.size(); kk++) {
            Object o = _errorList.elementAt(kk);

            errorFlag = true;

            String msg = sendMsg + " " + _coName + " " + hostMsg + " - " +
                o.toString() + " - ";
            HawkHostNode hhn = null;

            if (o instanceof HawkHostNode) {
                hhn = (HawkHostNode) o;
            } else if (o instanceof RepositoryData) {
                RepositoryData rd = (RepositoryData) o;
                hhn = rd.getHawkHostNode();
            } else if (o instanceof RepositoryComponent) {
                RepositoryComponent comp = (RepositoryComponent) o;
                hhn = comp.getHawkHostNode();
            }

            if ((hhn != null) &&
                    (hhn.getHostState() == StateDefines.NO_HEARTBEAT)) {
                msg += "Agent Expired";
            } else {
                msg += "Operation NOT supported on 2.x or 3.0 agents";
            }

            HawkEvent.getConsoleMsgDisplay().addMessage(msg);
        }

        // entries still left in the map got no reply
        Enumeration e = _maidMap.elements();
        // Must run after the reply loop. For example, three targets with two replies leave one
        // entry, which is reported as timed out.
        while (e.hasMoreElements()) {
            Object hn = e.nextElement();

            errorFlag = true;

            String msg = sendMsg + " " + _coName + " " + hostMsg + " - " +
                hn.toString() + " - " + "Operation timed out !";
            HawkEvent.getConsoleMsgDisplay().addMessage(msg);
        }

        // Dialogs open on separate threads so run does not wait for them. The success dialog
        // appears only when isApplyChange is false.
        if (errorFlag) {
            ShowMessageDialog smd = new ShowMessageDialog(_parentFrame,
                    addDelMsg + " ... Failed.\n" +
                    "Click on View->Console Warning Messages for detailed infomation.",
                    "Warning", JOptionPane.WARNING_MESSAGE);
            (new Thread(smd, "ShowMessageDialog")).start();
        } else if ( !isApplyChange() ) {
            ShowMessageDialog smd = new ShowMessageDialog(_parentFrame,
                    addDelMsg + "... Succeeded.", titleMsg +
                    " Information Dialog", JOptionPane.INFORMATION_MESSAGE);
            (new Thread(smd, "ShowMessageDialog")).start();
        }
    }

    
}
