package COM.TIBCO.hawk.display;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HostContainerCollection {


    final static String CNAME = HostContainerCollection.class.getName();

    private Hashtable _hostCollection;
    private Vector _Oses;

    public HostContainerCollection() {
        // Initial capacity 300 only sizes the table; it is not a limit on hosts.
        _hostCollection = new Hashtable(300);
	_Oses           = new Vector();
    }


    /**
     * add a host to the collection keyed with the agent identifier
     */
    public synchronized void addHostToCollection(AgentIdentifier ag,
                                                 HawkHostNode    hhn) {
        _hostCollection.put(ag, hhn);
    }

    /**
     * remove a host from the collection
     */
    public synchronized void removeHostFromCollection(AgentIdentifier ag) {
       // Adds and removes are synchronized, but lookups, clear and enumeration are not, so
       // concurrent changes can race with readers.
       _hostCollection.remove(ag);
    }

    /**
     * lookup the host in the collection
     */
    public HawkHostNode lookUpHostInCollection(AgentIdentifier ag) {
        if (_hostCollection.containsKey(ag))
           return (HawkHostNode) _hostCollection.get(ag);
        return null;
    }

    /**
     * clear all hosts from the collection
     */
    public void clearCollection() {
        _hostCollection.clear();
    }

    public boolean isCollectionEmpty() {
	if (_hostCollection.size() > 0)
	    return false;
        return true;
    }

    /**
     * Get this collection
     */
    protected Hashtable getCollection() {
        return _hostCollection;
    }

    /**
     * Get the agent id for this host
     */
    public AgentIdentifier getAgentIDForHost(String hostName) {
        // Scan the keys to find if this host is present
        Enumeration e = _hostCollection.keys();
        while(e.hasMoreElements()) {
           AgentIdentifier ag = (AgentIdentifier) e.nextElement();
           // Returns the first matching key; if several agents share a host name, which one is
           // returned depends on hashtable order.
           if (ag.getHostName().equals(hostName))
              return ag;
        }
        return null;
    }

    /**
     * Get all the agents in this view
     */
    public Vector getAllAgents() {
        Vector allAgents = new Vector();

        Enumeration e = _hostCollection.keys();
        while(e.hasMoreElements()) {
            AgentIdentifier ag = (AgentIdentifier) e.nextElement();
            allAgents.addElement(ag.getHostName());
        }
        return allAgents;
    }

    /**
    * Get all agents in the list except this list. Used to complete
    * the view.
    */
    public Vector getAllAgentsExcept(Vector notInList) {
        Vector allAgents = new Vector();
        Enumeration exceptList;

        Enumeration e = _hostCollection.keys();
        while(e.hasMoreElements()) {
            AgentIdentifier ag = (AgentIdentifier) e.nextElement();
            exceptList = notInList.elements();
            String hostName = ag.getHostName();
            while(exceptList.hasMoreElements()) {
                // Each host is compared against the whole exclusion list, so cost is hosts times
                // list size; matching uses equals with the host name.
                if (exceptList.nextElement().equals(hostName)) {
                    hostName = null;
                    break;
                }
            }
            if (hostName != null)
                allAgents.addElement(hostName);
        }
        return allAgents;
    }

    public void addOs(String os) {
	// Every stored OS name gets a "++" prefix, e.g. "Linux" is kept as "++Linux".
	_Oses.addElement(("++"+os));
    }

    public Vector getOSes() {
	// The live vector is returned, so callers' changes affect this collection.
	return _Oses;
    }
}
