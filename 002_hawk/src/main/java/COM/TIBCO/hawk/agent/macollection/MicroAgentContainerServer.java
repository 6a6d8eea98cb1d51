package COM.TIBCO.hawk.agent.macollection;

import COM.TIBCO.hawk.agent.maloader.MAWrapper;
import COM.TIBCO.hawk.agent.nest.ContainerEventListener;
import COM.TIBCO.hawk.agent.nest.MicroAgentContainer;
import COM.TIBCO.hawk.agent.nest.ServiceMicroAgent;
import COM.TIBCO.hawk.console.nest.agent.AgentConfiguration;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.MicroAgentNotFoundException;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.talon.SubscriptionHandler;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
* An implementation of a collection of MicroAgents. This implementation
* is tied to the local machine.
*
*/
public class MicroAgentContainerServer implements LocalMicroAgentServer,
        MicroAgentContainer, MicroagentCollection {
    
    /**
    * The class name of the micro agent container server, used in log messages.
    * 
    */
    public static String CNAME = MicroAgentContainerServer.class.getName();

    /**
    * Enables debug logging.
    * 
    */    
    public static boolean DEBUG = false;

    /**
    * The local Agent object.
    * 
    */
    private Agent tAgent = null;
    
    /**
    * The container for AMI factories.
    * 
    */    
    private Vector amiFactories = new Vector(4, 4);
    
    /**
    * The container for local MicroAgent objects.  Keyed by MicroAgentID.
    * 
    */    
    private ConcurrentHashMap<MicroAgentID, MicroAgent> maCollection;
    
    /**
    * The container for MicroAgentEventListener listeners.  
    * 
    */    
    private Vector maEventListeners = new Vector(5);
    
    /**
    * The agent configuration parameters.
    * 
    */
    private AgentConfiguration agentConfig = null;
    
    /**
    * Create a MicroAgentContainerServer.
    *
    * @param tAgent the Talon Agent this is associated with.
    */

    public MicroAgentContainerServer(Agent tAgent) {
        this.tAgent = tAgent;
        maCollection = new ConcurrentHashMap<MicroAgentID, MicroAgent>();
    }

    /**
    * Accessor method to obtain the Agent reference.
    *
    * @return The Agent that is associated with this MicroagentCollection. 
    */
    public Agent getAgent(){
        return this.tAgent;
    }
    
    /**
    * Accessor method to obtain the handle to the AMI factory
    * object vector.
    *
    * @return The Vector of AMI factory objects. 
    */
    public Vector getAmiFactories(){
        return this.amiFactories;
    }    
    
    /**
    * Accessor method to obtain the handle to the Agent
    * Configuration object.
    *
    * @return The AgentConfiguration object. 
    */
    public AgentConfiguration getAgentConfig(){
        return this.agentConfig;
    } 
    
    
    /**
    * Accessor method to store the Agent Configuration object.
    *
    * @param agentConfig The AgentConfiguration object to be stored by Hawk.
    */
    public void setAgentConfig(AgentConfiguration agentConfig){
        this.agentConfig = agentConfig;
    }
    
    /**
    * Accessor method to store the AMI factory object vector.
    *
    * @param amiFactories The Vector of AMI factories to store.
    */
    public void setAmiFactories(Vector amiFactories){
        this.amiFactories = amiFactories;
    }       

    /**
    * Add a MicroAgent to this collection. Notify all the MicroAgentEventListeners
    * that this MicroAgent was added.
    *
    * @param m The MicroAgent to add. Its MicroAgentID cannot already exist
    * in this collection, or an MicroAgentException will be thrown.
    *
    * @exception MicroAgentException An error occurrred during the addition.
    */

    synchronized public void addMicroAgent(MicroAgent m) throws MicroAgentException {

	// The log line dereferences the ID before the duplicate check, so a MicroAgent with a null ID
	// fails here with a NullPointerException rather than a MicroAgentException.
	Log.info(CNAME, MsgId.MSG_ID_01, "Adding MicroAgent: " + m.getMicroAgentID().getName() + ":" + m.getMicroAgentID().getInstance());
        // The check and the put both run under the instance lock, so two concurrent adds of the
        // same ID cannot both pass; the first one wins and the second throws.
        if (maCollection.get(m.getMicroAgentID()) != null) {
            throw new MicroAgentException("Adding MicroAgent that already exists: " + m.getMicroAgentID());
        }
	
        maCollection.put(m.getMicroAgentID(), m);

	// Call all the listeners on this object...
	Enumeration e = maEventListeners.elements();
	// Listeners are called while the lock is held, so a listener that blocks stalls every other
	// add, remove and listener registration.
	while (e.hasMoreElements()) {
	    ((MicroAgentEventListener)e.nextElement()).onMicroAgentAdded(m.getMicroAgentID());
	}
    }

    /**
    * Remove a MicroAgent from this collection. Notify all listeners that
    * the MicroAgent was removed, then tell the MicroAgent that it was removed.
    *
    * @param m The MicroAgent to remove. Its MicroAgentID must exist in the
    * in the collection before it is removed, or else an MicroAgentNotFoundException
    * is thrown.
    *
    * @exception MicroAgentException An error occurrred during the removal.
    */

    public void removeMicroAgent(MicroAgent m) throws MicroAgentException {

	Log.info(CNAME, MsgId.MSG_ID_02, "Removing MicroAgent: " + m.getMicroAgentID().getName() + ":" + m.getMicroAgentID().getInstance());
        
	MicroAgentID maid = m.getMicroAgentID();

        // Only the map removal and listener notification are locked; wasRemoved runs after the
        // lock is released, so listeners always hear of the removal before the MicroAgent itself
        // does.
        synchronized (this) {
        
	    if (maCollection.remove(maid) == null) {
		throw new MicroAgentNotFoundException("Attempted to remove a MicroAgent that was not registered: " + maid);
	    }
    	
	
	    // Call all the listeners on this object...
	    Enumeration e = maEventListeners.elements();
	    while (e.hasMoreElements()) {
	        ((MicroAgentEventListener)e.nextElement()).onMicroAgentRemoved(maid);
	    }
        }
	
	// This is reached only when the ID was registered, because a missing ID throws above.
	m.wasRemoved();
    }

    /**
    * Notify the listeners that a particular MicroAgent's proxy is unreachable.
    *
    * @param m The MicroAgent that has an unreachable MicroAgent proxy.
    *
    * @exception MicroAgentException An error occurrred during the report.
    */
    public void unreachableMicroAgent(MicroAgent m) throws MicroAgentException {

	Log.warning(CNAME, MsgId.MSG_ID_03, "Unreachable MicroAgent: " + m.getMicroAgentID().getName() + ":" + m.getMicroAgentID().getInstance());
	
	// Unlike add and remove, this walk runs without the instance lock and skips any element that
	// is not a MicroAgentEventListener.
	Enumeration e = maEventListeners.elements();

	while (e.hasMoreElements()) {
	    Object o = e.nextElement();
		if (o instanceof MicroAgentEventListener) {
			((MicroAgentEventListener)o).onMicroAgentUnreachable(m.getMicroAgentID());
		}
	}
    }

    /**
    * Get all the MicroAgentIDs of a given name registered on this server.
    *
    * @param name The name of the MicroAgentID to get.
    *
    * @return All the MicroAgentIDs of the given name registered on this server.
    */

    public MicroAgentID[] getMicroAgentIDs(String name) {
        if (DEBUG){
		    Log.debug(CNAME, MsgId.MSG_ID_03, "Invoked getMicroAgentIDs() "
            + "with Name= "+name);
	    }   
        // The map may change during the walk; the ConcurrentHashMap key enumeration does not
        // throw, but it may or may not reflect concurrent adds and removes.
        Vector reply = new Vector(maCollection.size());
        Enumeration<MicroAgentID> e = maCollection.keys();
        while (e.hasMoreElements()) {
            MicroAgentID id = e.nextElement();
            // Matching is on name only, so every instance of that name is returned; an unknown
            // name gives an empty array, never null.
            if (id.getName().equals(name)) {
                reply.addElement(id);
            }
        }
        if (DEBUG){
		    Log.debug(CNAME, MsgId.MSG_ID_03, "Returning Reply ="+reply);
	    }   
        MicroAgentID[] replyArray = new MicroAgentID[reply.size()];
        reply.copyInto(replyArray);
        return replyArray;
    }

    /**
    * Get the descriptor for a given MicroagentID.
    *
    * @param id The MicroagentID identifing the microagent to operate on.
    *
    * @return The descriptor for this microagent.
    */

    public MicroAgentDescriptor describe(MicroAgentID id) {
        if (DEBUG){
		    Log.debug(CNAME, MsgId.MSG_ID_03, "Invoked describe() "
            + "with MicroAgentID= "+id);
	    }   
        if (id == null) {
            return null;
        }
        MicroAgent m = maCollection.get(id);
        if (m != null) {
            return m.describe();
        } else if (id.getName().equals("COM.TIBCO.hawk.microagent.Self")) {
            MicroAgentID mid = null;
            Enumeration e = maCollection.keys();
            while (e.hasMoreElements()) {
                MicroAgentID candidate = (MicroAgentID)e.nextElement();
                if (candidate.getName().equals(id.getName())) {
                    mid = candidate;
                    break;
                }
            }
            MicroAgent ma = (mid == null) ? null : maCollection.get(mid);
            if (ma != null) {
                return ma.describe();
            }
        }
        Log.warning(CNAME, MsgId.MSG_ID_03, "No descriptor found with "
        + "MicroAgentID="+id);
        // A null ID, an unknown ID, or a Self name with no registered instance all return null
        // rather than throwing.
        return null;
    }

    /**
    * Perform a method invocation on a given MicroagentID.
    *
    * @param id The MicroagentID identifing the microagent to operate on.
    * @param mi The MethodInvocation to perform.
    *
    * @return The MicroAgentData returned from the method invocation.
    *
    * @exception MicroAgentException An error occurrred processing the method.
    */

    public MicroAgentData invoke(MicroAgentID id, MethodInvocation mi) throws MicroAgentException {

        // Self:describe("Name","Instance") is answered directly from this collection.
        String microAgentName = id.getName();
        // A Self describe call is answered from this collection and never reaches the Self
        // MicroAgent itself. It matches on name alone, so a Self ID that is not registered still
        // works here.
        if (microAgentName.equals("COM.TIBCO.hawk.microagent.Self") && mi.getMethodName().equals("describe")) {
            DataElement[] args = mi.getArguments();
            String d_name=null;
            String d_instance=null;
            // If an argument is repeated, the last one wins. Values are cast to String, so a
            // non-string value throws ClassCastException.
            for (int i = 0; i < args.length; i++) {
                if (args[i].getName().equals("Name")) {
                    d_name = (String)args[i].getValue();
                } else if (args[i].getName().equals("Instance")) {
                    d_instance = (String)args[i].getValue();
                }
            }
            if (d_name == null) {
                throw new MicroAgentException("Method self:describe() invoked without \"Name\" parameter");
            }
            if (d_instance == null) {
                throw new MicroAgentException("Method self:describe() invoked without \"Instance\" parameter");
            }
            MicroAgentID mid = null;
            Enumeration e = maCollection.keys();
            while (e.hasMoreElements()) {
                MicroAgentID candidate = (MicroAgentID)e.nextElement();
                if (candidate.getName().equals(d_name) && candidate.getInstance().equals(d_instance)) {
                    mid = candidate;
                    break;
                }
            }
            // An unknown Name/Instance pair is not an error; it returns data with a null
            // descriptor.
            if (mid == null) {
                return new MicroAgentData(id,null);
            } else {
                // The looked-up ID can be removed between the scan and this get, which would then
                // return null.
                return new MicroAgentData(id,maCollection.get(mid).describe());
            }
        }
        MicroAgent m = maCollection.get(id);
        if (m == null) {
            throw new MicroAgentNotFoundException("MicroAgent not found");
        }
	 
        return m.invoke(mi);
    }

    /**
    * Subscribe to a subscription on a microagent.
    *
    * @param id The MicroagentID identifing the microagent to operate on.
    * @param msub The MethodSubscription to create.
    * @param h The handler for the subscription outputs.
    * @param handback The token to pass to the handler.
    *
    * @return The Subscription created by the microagent.
    *
    * @exception MicroAgentException An error occurrred processing the method.
    */

    public Subscription subscribe(MicroAgentID id, MethodSubscription msub, SubscriptionHandler h, Object handback) throws MicroAgentException {

        MicroAgent m = maCollection.get(id);
        if (m == null) {
            throw new MicroAgentNotFoundException("MicroAgent not found");
        }
    	
        return m.subscribe(id, msub, h, handback);
    }

    /**
    * Add a MicroagentEventListener to this MicroagentContainerServer.
    * The MicroagentEventListener will be notified when MicroAgents are
    * added or removed from this MicroagentContainerServer.
    *
    * @param l The <code>MicroagentEventListener</code> listener
    * that will be notified when a MicroagentID is added or removed.
    * from this <code>MicroagentContainerServer</code> collection.
    * <ul>
    * <li><b>Preconditions:</b><br>There are no preconditions on calling
    * this method.</li>
    * <li><b>Postconditions:</b><br>When MicroAgents are added or removed
    * from the metaagent, the specified <code>MicroagentEventListener</code>
    * reference is notified.</li>
    * </ul>
    */
    
    public void addMicroAgentEventListener(MicroAgentEventListener l) {
    
        // Null listeners are ignored silently instead of being stored.
        if (l == null) return;

        Vector maids = new Vector(maCollection.size());
        synchronized (this) {
            // Registering the same listener twice is a no-op, so it never receives a second
            // onInitial.
            if (!maEventListeners.contains(l)) {
                maEventListeners.addElement(l);
            
                // now call back the listener to synchronize...
                Enumeration e = maCollection.keys();
                while (e.hasMoreElements()) {
                    maids.addElement(e.nextElement());
                }
            
                MicroAgentID[] ids = new MicroAgentID[maids.size()];
                maids.copyInto(ids);
            
                // The snapshot and onInitial happen under the same lock that add and remove use,
                // so the listener sees no add or remove event between its initial list and its
                // first later event.
                l.onInitial(ids);
            }
        }
    }


    /**
    * Remove a MicroagentEventListener from this metaagent.
    *
    * @param l The <code>MicroagentEventListener</code> listener
    * to remove from this <code>MicroagentContainerServer</code> container.
    * <ul>
    * <li><b>Preconditions:</b><br>There are no preconditions.</li>
    * <li><b>Postconditions:</b><br>The given existing 
    * <code>MicroagentEventListener</code> listener is removed
    * so its <code>onMicroAgentsAdded</code> and <code>onMicroAgentsRemoved</code>
    * methods will no longer be called.</li>
    * </ul>
    */
    
    public void removeMicroAgentEventListener(MicroAgentEventListener l) {
   
        if (l == null) return;
    
        synchronized (this) {
            maEventListeners.removeElement(l);
        }
    }

    private Hashtable microAgentInstanceCounts = new Hashtable();
    /**
     * Create a MicroAgentID for a given name.
     */
    synchronized public MicroAgentID createMicroAgentID(String name,
                                                        String displayName,
                                                        long checksum,
                                                        boolean isService,
                                                        Agent agent) {
        // Instances count from 0 for each name and are never reused or decremented. For example,
        // adding a MicroAgent with the same name three times gives instances "0", "1", "2", even
        // if one was removed in between.
        int instance = 0;
            
        if (microAgentInstanceCounts.containsKey(name)) {
            Integer value = (Integer) microAgentInstanceCounts.get(name);
            instance = value.intValue() + 1;
        }
        microAgentInstanceCounts.put(name,new Integer(instance));
        return new MicroAgentID(name, displayName,
                                String.valueOf(instance), checksum,
                                isService, agent);
    }

    /**
     * This command is used to add a MicroAgent into the micro agent container. 
     * Once added all data and methods of the MicroAgent will visible to the 
     * agent. A unique MicroAgentID is returned.
     *
     * @param micro the instance to add
     * @param args the arguments passed to the MicroAgent's initialization
     * @return A unique identifier for this MicroAgent
     */
    public MicroAgentID addMicroAgent(COM.TIBCO.hawk.agent.nest.MicroAgent micro, String[] args)
            throws MicroAgentException {

		if (DEBUG){
	        Log.debug(CNAME, MsgId.MSG_ID_03,"Invoking initializeMicroAgent(" 
                    + ") for "  + micro.getClass() );
	    }
        // Initialization runs before the descriptor is read, because the ID, display name and
        // checksum all come from the descriptor the MicroAgent returns after it is initialized.
        micro.initializeMicroAgent(args);
		boolean isService = micro instanceof ServiceMicroAgent;
        MicroAgentDescriptor d = micro.describeMicroAgent();
        // A null descriptor aborts registration before an instance number is used up.
        if (d == null) {
            throw new MicroAgentException("MicroAgent returned null descriptor");
        }
		if (DEBUG){
	        Log.debug(CNAME, MsgId.MSG_ID_03,"Got MicroAgent Descriptor, "
            + "DisplayName=" + d.getDisplayName() + " Name=" + d.getName() );
	    }
        // The ID is created under its own lock separately from addMicroAgent, so two agents with
        // the same name always get distinct instances.
        MicroAgentID mid = createMicroAgentID(d.getName(), d.getDisplayName(),
                                              d.getChecksum(),
                                              isService, tAgent);
        // A service MicroAgent is given this container before it is registered, so it can use the
        // container as soon as listeners learn of it.
        if (isService) {
            ((ServiceMicroAgent) micro).setMicroAgentContainer(this);
        }
        MicroAgent m = new MAWrapper(micro, mid, d);
        addMicroAgent(m);
        // The MicroAgent is told its ID only after registration has succeeded and listeners have
        // been notified.
        micro.thisMicroAgentAdded(mid);
        return mid;
    }

    /**
    * Remove a MicroAgent from this Agent.
    *
    * @param micro The MicroAgent to remove
    * 
    */
    public void removeMicroAgent(COM.TIBCO.hawk.agent.nest.MicroAgent micro)
            throws MicroAgentException {
	boolean found = false;
        synchronized (this) {
            Enumeration e = maCollection.elements();
            while (e.hasMoreElements()) {
                MicroAgent m = (MicroAgent) e.nextElement();
                // The search compares the wrapped object, so only MicroAgents added through the
                // nest addMicroAgent overload can be found this way.
                if ((m instanceof MAWrapper) && 
			    (((MAWrapper) m).getMicroAgent().equals(micro))) {
		    found = true;
                    // This nested call re-enters the instance lock, which is legal because Java
                    // monitors are reentrant. Breaking right away avoids continuing the
                    // enumeration after the map has changed.
                    removeMicroAgent(m);
                    break;
                }
            }
        }
	if (!found) {
	    // For an unregistered MicroAgent, describeMicroAgent is called again only to build this
	    // message.
	    throw new MicroAgentNotFoundException("Attempted to remove a MicroAgent that was not registered: " + micro.describeMicroAgent().getName());
	}
        // This runs after the lock is released and only if the MicroAgent was found, so it comes
        // after both the listeners and the wrapper have been told of the removal.
        micro.thisMicroAgentRemoved();
    }

    /**
     * Add a handler to this MicroAgentContainer.
     *
     * @param c the handler to add to the container.
     */
    public void addContainerEventListener(ContainerEventListener c) {
		// Each call creates a new adapter, and adapters do not override equals, so adding the same
		// ContainerEventListener twice registers it twice.
		addMicroAgentEventListener(new ContainerEventListenerAdapter(c));
    }

    /**
     * Remove a handler from this MicroAgentContainer.
     *
     * @param c the handler to remove from the container.
     */
    public void removeContainerEventListener(ContainerEventListener c) {
		int i;		
		MicroAgentEventListener mael = null;
		synchronized (this) {
			for (i=0;i<maEventListeners.size();i++) {
				if (maEventListeners.elementAt(i) instanceof ContainerEventListenerAdapter) {
					// Matching uses identity (==) and removes only the first adapter found; a
					// listener that was added twice must be removed twice.
					if (((ContainerEventListenerAdapter)maEventListeners.elementAt(i)).cel == c) {
						mael = (MicroAgentEventListener)maEventListeners.elementAt(i);
						break;
					}
				}
			}
			if (mael != null) {
				removeMicroAgentEventListener(mael);
			}
		}
    }
    
	class ContainerEventListenerAdapter implements MicroAgentEventListener {
		ContainerEventListener cel;
		
		ContainerEventListenerAdapter(ContainerEventListener l) {
			cel = l;
		}
		
		public void onInitial(MicroAgentID[] ids) {
			cel.onInitial(ids);
		}
		public void	onMicroAgentAdded(MicroAgentID id) {
			cel.onMicroAgentAdded(id);
		}
		public void	onMicroAgentRemoved(MicroAgentID id) {
			cel.onMicroAgentRemoved(id);
		}
		/**
		 * A ContainerEventListener has no unreachable callback, so that event is dropped here.
		 */
		public void	onMicroAgentUnreachable(MicroAgentID id) {
		}
	}
	
    /**
     * The methods below do nothing and return null rather than an empty array.
     */
    public void shutdown() {}

    public MicroAgentID[] getMicroAgentIDs(String microAgentName, int minNum)
            throws MicroAgentException {
        return null;
    }    

    public MicroAgentID[] getMicroAgentIDs(String agentName, String agentDns, String hawkDomain, String microAgentName, int minNum) throws MicroAgentException{
        return null;
    }
    
    public MicroAgentData[] groupOp(MicroAgentID[] targets,
                                    MethodInvocation mi)
            throws MicroAgentException {
        return null;
    }
    
}
