package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.console.hawkeye.AgentManager;
import COM.TIBCO.hawk.console.hawkeye.AgentVersion;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.awt.Color;
import java.awt.Image;
import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Class: HawkHostNode
 * Host Node for the Class Tree
 **/

/**
 * This class represents a Hawk Host node for the display
**/

public class HawkHostNode
	implements Serializable, HawkDisplayObject, AgentQuery
{
	static final long serialVersionUID = 7500650033721118810L;
	static final String CNAME = HawkHostNode.class.getName() ;
	private AgentIdentifier   _agentID;       // newer agent identifier
	private String            _clusterName;  // cluster name - used for legacy agents
	private String            _osName;        // os name - used for legacy agents
	private Hashtable         _ruleBaseList; // list of rulebases associated with this host
	private String            _repositoryName = null; // repository that this host feeds to
	/**
	 * Transient fields are lost on serialization; getPersistanceObject copies only the persistent
	 * fields.
	 */
	private transient int                hostState;
	private transient AgentInstance      _agentInstance; // agent instance info
	private transient HawkHostComponent  hostComponent; // component for drawing
	private transient DefaultMutableTreeNode hNetCluster; // parent class tree node
	private transient HawkEventManager   hEventMgr; // associated event manager
	private transient long recoveryTime;
	private transient boolean            history = false; // history exists flag
	private transient HawkHostNodeListener hawkHostNodeListener;
	private transient Date lastHeartbeatTime = null;
        private transient Date                _startTime = null; // start time
        private transient boolean             selected = false; // if icon is selected
        private transient Hashtable           _alertIDs; // collection of msg logger db alert ids
		HawkDisplayObjectListener _hawkDisplayObjectListener;

        /**
         * Don't allow this constructor to be called except for serialization purposes
         **/
        protected HawkHostNode()
        {
        }

        /**
         * HawkHostNode
         * Constructor for a HawkHostNode
         * @param ag            the identifier of the agent,
         *        contains host info
         * @param clusterName   the cluster this host belongs to
         * @param osName        the operating system name of the host
         * @param state         initial state for this host
         * @param starttime     the time the host started
         * @param agInst        the agent instance info
         * @param parent        the parent tree node
         * @param eventMgr      the associated event manager
         **/
        public HawkHostNode(AgentIdentifier    ag,
                            String             clusterName,
                            String             osName,
                            int                state,
                            Date               starttime,
                            AgentInstance      agInst,
                            DefaultMutableTreeNode parent,
                            HawkEventManager   eventMgr)
        {
	   _agentID       = ag;
	   _agentInstance = agInst;

	   // The raw agent state is turned into a display state, the index used for colors and
	   // strings.
	   hostState = StateDefines.getDisplayStateValue(state);
		
		// Set the history flag to be true if the
		// previous host state also has history.
		if (hostState != StateDefines.OK &&
			hostState != StateDefines.NO_HEARTBEAT) {
			history = true;
		}

	   _startTime = starttime;
	   // -1 means no recovery is in progress; startRecovery stores the start in milliseconds.
	   recoveryTime = -1;
		
		hEventMgr = eventMgr;
		_clusterName = clusterName;
		_osName = osName;

		_ruleBaseList = new Hashtable(25);
		_alertIDs = new Hashtable(25);

        }

	////////////////////////////////////////////////////////////////////
	// GETTER / SETTER METHODS
	////////////////////////////////////////////////////////////////////

	/**
	 * getHostState
	 * @return the hosts last known state
	**/
	public int getHostState ()
	{
		return hostState;
	}
		
	public AgentIdentifier getAgentID()
	{
		return _agentID;
	}

	public AgentInstance getAgentInstance() 
	{
		return _agentInstance;
	}

	
	/**
	 * Returns a host component to be used on maps.
	**/
	public HawkHostComponent getHostComponent()
	{
		if (hostComponent == null) {
			// Created lazily and then reused, so every map shows the same button for this host.
			hostComponent = createHostComponent();
		}
		return hostComponent;
	}

	// test to see if the agent is legacy

	public boolean isLegacy()
	{
		// A host with no agent instance is treated as legacy and answers false to every version
		// test.
		if (_agentInstance == null) 
		{
			return true;
		}
		else 
		{
			return false;
		}
	}

	// test to see if the agent is a 3.x agent with minor version 1 or higher

	public boolean is31Agent() 
	{
		if (_agentInstance == null) {
			return false;
		}

		AgentVersion version = _agentInstance.getAgentVersion();
		// Matches 3.1 and later 3.x releases only; 4.x is handled by is4XAgent.
		if ( (version.getMajorVersion() == 3 && version.getMinorVersion() >= 1)) 
		{
			return true;
		}
		return false;
	}

	// test to see if the agent is able to support any 3x features

	public boolean is3XAgent() 
	{
		if (_agentInstance == null) {
			return false;
		}

		AgentVersion version = _agentInstance.getAgentVersion();
		if ( (version.getMajorVersion() == 3)) 
		{
			return true;
		}
		return false;
	}

	public boolean is4XAgent()
	{
		if (_agentInstance == null) {
			return false;
		}

		AgentVersion version = _agentInstance.getAgentVersion();
		// The minor version test is always true for a non-negative minor, so any major version of
		// 4 or more matches.
		if ( (version.getMajorVersion() >= 4 && version.getMinorVersion() >= 0)) 
		{
			return true;
		}
		return false;
	}

	// test to see if the agent is a 3.x or 4.x agent

	public boolean support31Rulebase() 
	{
		return (is3XAgent() || is4XAgent());
	}
	
	public boolean supportTibRV6()
	{
		return is4XAgent();
	}
	

	/*
	 * Returns the name of the repository this host feeds to.
	 */
	public String getRepositoryName ()
	{
		return _repositoryName;
	}

	/*
	 * Sets the name of the repository this host feeds to.
	 */
	public void setRepositoryName (String name)
	{
		_repositoryName = name;
	}

    
	/*
	 * This method is used to create the host component.
	 */
	private HawkHostComponent createHostComponent()
	{
		return new HawkHostComponent(
			_agentID.getHostName(),
			_agentID.getHostIP(),
			hostState, this);
	}


	/**
	 * getParent
	 * @return DefaultMutableTreeNode that this node is a part of
	**/
	public DefaultMutableTreeNode getParent()
	{
		return hNetCluster;
	}

	public HawkHostNode getPersistanceObject()
	{
		// Holds only identity, cluster, OS, rulebases and repository; the rulebase table is shared
		// with this node, not copied.
		HawkHostNode hhn = new HawkHostNode();
		hhn.setAgentID(getAgentIdentifier());
		hhn.setClusterName(getClusterName());
		hhn.setOsName(getOsName());
		hhn.setAllRuleBases(getAllRuleBases());
		hhn.setRepositoryName(getRepositoryName());
		return hhn;
	}


	/**
	 * setParent
	 * @param tn set the parent TreeNode for this node
	**/
	public void setParent(DefaultMutableTreeNode tn) 
	{
		hNetCluster = tn;
		// The cluster name follows the parent node's string form, so tn must not be null.
		_clusterName = tn.toString();
	}

	public void setAgentInstance(AgentInstance agInst)
	{
		_agentInstance = agInst;
	}

	public void setAgentID(AgentIdentifier id)
	{
		_agentID = id;
		if (hostComponent == null) {
			return;
		}
		// The component keeps its own IP from construction; only its tooltip is updated here.
		hostComponent.resetToolTipText(id.getHostIP());
	}


	public void setHistory (boolean history){
		this.history = history;
	}
	
	/*
	 * Determines if this node has any historical
	 * data associated with it.
	 */
	public boolean hasHistory()
	{
		// Legacy hosts rely on the flag; newer ones have history only while some rulebase has
		// alert IDs stored.
		if (isLegacy())
		{
			return history;
		} 
		else 
		{
			if (_alertIDs.size() > 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}	



	/**
	 * setHostState
	 * state change actions
	 * @param state the new display state of the host
	**/
	public void setHostState(int state)
	{
		hostState = state;
		if (hostState == StateDefines.NO_HEARTBEAT) 
		{
			// Entering state 0 stamps the heartbeat time before the component reads it for its
			// tooltip.
			lastHeartbeatTime = new Date();
		} 
		else 
		{
			lastHeartbeatTime = null;
		}

		if (hostComponent != null) 
		{
			hostComponent.setHostState(state);
		}

		// Listeners hear of every state change, including one to the same state.
		if (_hawkDisplayObjectListener != null) {
			_hawkDisplayObjectListener.stateChanged(
				new HawkDisplayObjectEvent(this));
		}
	}

	public Date getLastHeartbeatTime() 
	{
		return lastHeartbeatTime;
	}

        /*
	 * Returns the time that this host started.
	 */
	public Date getStartTime()
	{
		return _startTime;
	}

	public boolean isSelected() {
		return selected;
	}

        public void setSelected (boolean b) {
		selected = b;

		if (hostComponent != null) {
       			hostComponent.setSelected(selected);
		}
	}

	public String getName()
	{
		return _agentID.getHostName();
	}	

        public String getHostIP()
	{
		return _agentID.getHostIP();
	}

	public String getNetworkIP()
	{
		return _agentID.getNetworkIP();
	}

	public String getDns()
	{
		return _agentID.getDns();	
	}

	public AgentIdentifier getAgentIdentifier()
	{
		return _agentID;
	}

	public String getState()
	{
		return StateDefines.getDisplayStateString(hostState);
	}

	public JComponent getComponent()
	{
		return getHostComponent();
	}

	public Color getColor()
	{
	   Color [] c = StateDefines.getStateColors();
	   return c [hostState];
	}

	public Image getImage()
	{
		if (hostComponent == null)
		{
			return null;
		}

		// Assumes the component icon is an ImageIcon and not null; getIconFromTable can return
		// null.
		ImageIcon ii = (ImageIcon) hostComponent.getIcon();
		return ii.getImage();
	}

	public void setDisplayObjectListener(HawkDisplayObjectListener l)
	{
		_hawkDisplayObjectListener = l;
	}

	public boolean isContainer()
	{
		return false;
	}
        
        
	public ClusterViewProxy getClusterViewFrame()
	{
		return HawkDisplay.getDisplay().getFrameForCluster(
			getHawkNetworkCluster());
	}

	public HawkNetworkCluster getHawkNetworkCluster()
	{
		// Throws if no parent has been set yet.
		return (HawkNetworkCluster) hNetCluster.getUserObject();
	}

        public void setHawkHostNodeListener(HawkHostNodeListener l)
	{
		hawkHostNodeListener = l;
	}

	public HawkHostNodeListener getHawkHostNodeListener()
	{
		return hawkHostNodeListener;
	}

	public String toString() 
	{
		return _agentID.getHostName();
	}

	public String getIpString() 
	{
		return _agentID.getHostIP();
	}

	public String getOsName()
	{
		return _osName;
	}

	public void setOsName(String str)
	{
		_osName = str;	
	}

	public String getClusterName()
	{
		return _clusterName;
	}

	public void setClusterName(String str)
	{
		_clusterName = str;
	}

	/**
	 * deleteHost
	 * remove host from server and sub maps
	 **/
	public void deleteHost()
	{
		hEventMgr.hostDeleted(this);
	}
	
	/**
	 * startRecovery
	 **/
	 public void startRecovery()
	 {
	 	Date now = new Date();
		recoveryTime = now.getTime();
		// A recovery clears the history flag used by legacy hosts.
		history = false;
	 }
	 
	 /**
	  * endRecovery
	  **/
	 public void endRecovery()
	 {
	 	recoveryTime = -1;
	 }
		 
	/**
	 * whenRecoveryStarted
	 **/
	public long whenRecoveryStarted()
	{
		return recoveryTime;
	}


	/**
	 * Returns the event manager associated with this host.
	**/
	public HawkEventManager getHawkEventManager()
	{
		return hEventMgr;
	}

	/*
	 * Adds the rulebase to the list.  
	 * If it already exists, its state is updated.
	 */
	public void addRuleBaseToList(RuleBaseID rId, int state)
	{
		// Rulebase states are kept as Integer objects keyed by RuleBaseID; putting again replaces
		// the old state.
		_ruleBaseList.put(rId,new Integer(state));	
	}

	/*
	 * Removes a rulebase from the list.
	 */
	public void removeRuleBaseFromList(RuleBaseID rId)
	{
		_ruleBaseList.remove(rId);
	}

	/*
	 * Changes the state of the specified rulebase in the list.
	 * If it does not exist, the rulebase is added to the list.
	 */
	public void ruleBaseStateChanged(RuleBaseID rId, int newState)
	{
		_ruleBaseList.put(rId,new Integer(newState));
	}

	public void clearAllRuleBases()
	{
		_ruleBaseList.clear();
	}


	public int getRuleBaseState(RuleBaseID rId)
	{
		Integer val = (Integer) _ruleBaseList.get(rId);
		if (val != null) 
		{
			return val.intValue();
		}
		// -1 means the rulebase is not in this host's list.
		return -1;
	}

	public void setAllRuleBases(Hashtable l)
	{
		_ruleBaseList = l;
	}

	public Hashtable getAllRuleBases()
	{
		return _ruleBaseList;
	}


	public boolean containsRuleBase(RuleBaseID id)
	{
		return _ruleBaseList.containsKey(id);
	}


	/*
	 * Adds the collection of alertids to the collection
	 * associated with this rulebase.
	 */
	public void addAlertIDsToList(RuleBaseID rid, long [] alertids)
	{
		// Replaces any earlier array for this rulebase; the array is stored as passed.
		_alertIDs.put(rid,alertids);
	}

	/*
	 * Removes the collection of alertids associated with
	 * this rulebase.
	 */
	public void clearAlertIDsForRuleBase(RuleBaseID rid)
	{
		_alertIDs.remove(rid);
	}


	/*
	 * Returns the alert ID collection associated with
	 * this rulebase.
	 */
	public long [] getAlertIDsForRuleBase(RuleBaseID rid)
	{
		return (long []) _alertIDs.get(rid);
	}

	/*
	 * Removes all collections from all rulebases.
	 */
	public void clearAllAlertIDs()
	{
		_alertIDs.clear();
	}


	public Hashtable getAllAlertIDs()
	{
		return _alertIDs;
	}




	/*
	 * HAWKEYE related methods
	**/
	public MicroAgentData invoke(MicroAgentID maid, MethodInvocation mi) 
		throws MicroAgentException
	{
		AgentManager am = HawkDisplay.getDisplay().getAgentManager();
		return am.invoke(maid, mi);
	}

	public MicroAgentID [] getMicroAgents()
	{
		AgentInstance ai = getAgentInstance();
		// Fails for legacy hosts because their agent instance is null.
		return ai.getStatusMicroAgents();
	}

	public MicroAgentID getMicroAgentID(String microAgentName)
	{
		AgentInstance ai = getAgentInstance();
		MicroAgentID [] mids = ai.getStatusMicroAgents();
		MicroAgentID ruleMAID = null;
		for (int i=0; i< mids.length; i++)
        	{
            		// Returns the first status microagent with an exactly equal name, or null if
            		// none matches.
            		if (mids[i].getName().equals(microAgentName)) 
			{
                		ruleMAID = mids[i];
				break;
			}
        	}
		return ruleMAID;
	}

	public MicroAgentDescriptor getMicroAgentDescriptor(String microAgentName)
	{
		MicroAgentID maid = getMicroAgentID(microAgentName);
		return getMicroAgentDescriptor(maid);
	}

	public MicroAgentDescriptor getMicroAgentDescriptor(MicroAgentID maid)
	{
		if (maid == null) 
		{
			return null;
		}

		// Descriptors are cached in MADCollection; the agent manager is only asked on a cache
		// miss.
		MicroAgentDescriptor mad = 
			MADCollection.getDescriptor(maid);
		if (mad != null)
		{
			return mad;
		}
		
		AgentManager am = 
			HawkDisplay.getDisplay().getAgentManager();
		try
		{
			mad = am.describe(maid);
			MADCollection.addToCollection(maid,mad);	
		}
		catch (MicroAgentException mae)
		{
			// A failed describe is logged and gives null; nothing is cached, so the next call asks
			// again.
			mad = null;
			Log.error(CNAME, MsgId.MSG_ID_01,
			 "Unable to retrieve microagent descriptor.  Exception: " +
			 mae.toString());
		}
		return mad;
	}
}
