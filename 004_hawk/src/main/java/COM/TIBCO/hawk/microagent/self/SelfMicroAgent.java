/*
 * Answers management queries about the agent that hosts it: release and component versions, the
 * installed microagents, the security policy, uptime and time zone. It also handles commands that
 * install or remove a diagnostics microagent and that trigger AMI discovery. invokeMethod
 * dispatches each MethodInvocation by method name to a private helper, and each helper builds a
 * CompositeData or TabularData result. setMicroAgentContainer must run first, because it fetches
 * the local microagent server and registers this object as its event listener. From then on
 * onInitial, onMicroAgentAdded and onMicroAgentRemoved keep the shared _currentMids list current,
 * and getMicroAgentInfo and saveDescriptors read locked snapshots of that list. Added, removed and
 * unreachable events are also pushed to every subscription of onMicroAgentEvent.
 */
package COM.TIBCO.hawk.microagent.self;

import COM.TIBCO.hawk.agent.macollection.LocalMicroAgentServer;
import COM.TIBCO.hawk.agent.macollection.MicroAgentEventListener;
import COM.TIBCO.hawk.agent.mafactories.AmiService;
import COM.TIBCO.hawk.agent.nest.AsyncDataHandler;
import COM.TIBCO.hawk.agent.nest.AsyncMethodHandler;
import COM.TIBCO.hawk.agent.nest.DynamicMicroAgent;
import COM.TIBCO.hawk.agent.nest.MicroAgent;
import COM.TIBCO.hawk.agent.nest.MicroAgentContainer;
import COM.TIBCO.hawk.agent.nest.ServiceMicroAgent;
import COM.TIBCO.hawk.config.rbengine.util.MicroAgentDescriptorXML;
import COM.TIBCO.hawk.console.security.HsFramework;
import COM.TIBCO.hawk.microagent.AbstractServiceMicroAgent;
import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.TabularData;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.util.release.Release;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Self Management MicroAgent.
 *
 * This MicroAgent is useful for providing management information about this agent.
 * 
 */


public class SelfMicroAgent extends AbstractServiceMicroAgent 
    implements MicroAgentEventListener,
	       MicroAgent,	      
	       AsyncMethodHandler,
	       DynamicMicroAgent,
	       ServiceMicroAgent            
{
    public static String CNAME = SelfMicroAgent.class.getName();
    public static boolean DEBUG = false;
    /**
     * Built lazily by diagnostics(); diagMicroInstalled records whether that instance is currently
     * registered with the server.
     */
    private DiagMicroAgent _diagMicro;
    private boolean diagMicroInstalled = false;
    /**
     * Vector of MicroAgentID kept by the listener callbacks; readers synchronize on it so that
     * size() and copyInto() see the same contents.
     */
    private Vector _currentMids = new Vector();
    /**
     * Stays null until setMicroAgentContainer runs, so the query helpers and diagnostics need the
     * container to be set first.
     */
    private LocalMicroAgentServer _lmas;

    protected String getClassName() {
	return CNAME;
    }

    public SelfMicroAgent() {
    }   

    public void setMicroAgentContainer(MicroAgentContainer c) {
	super.setMicroAgentContainer(c);
	// The cast requires the container's collection to be a LocalMicroAgentServer; after
	// registration the server starts calling the onInitial and onMicroAgent* callbacks below.
	_lmas = (LocalMicroAgentServer)getMicroagentCollection();
	_lmas.addMicroAgentEventListener(this);
    }

    protected boolean isSupportSubscriptionMethod (String method) {
	// Only onMicroAgentEvent is a subscription method; its data is pushed from the listener
	// callbacks, which is why the start and stop hooks do nothing.
	if (method.equals("onMicroAgentEvent")) return true;
	else return false;
    }
    
    /**
     * SelfMicroAgent does not care about this.
     */
    protected void startSubscription(MethodSubscription s, AsyncDataHandler h)
	throws MicroAgentException {
	return;
    }
    
    /**
     * SelfMicroAgent does not care about this.
     */
    protected void stopSubscription(MethodSubscription s)
	throws MicroAgentException {
	return;
    }
    
	
    /**
     * Carries out the action specified by the MethodInvocation 
     * {@link COM.TIBCO.hawk.talon.MethodInvocation mi} and returns the 
     * result.   
     * @return an Object containing provided data based on the supplied parameters
     * @param mi the MethodInvocation (action to be carried out)
     * @exception MicroAgentException an error occurred during process
     * @see MethodInvocation
     */
    public Object invokeMethod (MethodInvocation mi)
	throws MicroAgentException
    {
	String methodName = mi.getMethodName();
	
	if (DEBUG) Log.debug(CNAME, MsgId.MSG_ID_01, "In SelfMicroAgent.invokeMethod(), mi: " + mi);

	// MicroAgentExceptions pass through unchanged; any other exception is wrapped in a
	// MicroAgentException carrying its text.
	try {
	    if (methodName.equals("getReleaseVersion")) {
		return getReleaseVersion();
	    }
	    else if (methodName.equals("getComponentInfo")) {
		return getComponentInfo(mi);
	    }
	    else if (methodName.equals("getMicroAgentInfo")) {
		return getMicroAgentInfo(mi);
	    }
	    else if (methodName.equals("getSecurityInfo")) {
		return getSecurityInfo();
	    }
	    else if (methodName.equals("getUptime")) {
		return getUptime();
	    }
	    else if (methodName.equals("turnDiagnosticsOn")) {
		diagnostics(true);
		return null;
	    }
	    else if (methodName.equals("turnDiagnosticsOff")) {
		diagnostics(false);
		return null;
	    }
	    else if (methodName.equals("doAMIDiscovery")) {
		doAMIDiscovery();
		return null;
	    }
	    // subscription start / stop
	    else if (methodName.equals("onMicroAgentEvent")) {
		// A direct invocation of the subscription method returns nothing; event data only reaches
		// callers through onAsyncData.
		return null;
	    }

	    else if (methodName.equals("getAgentTimeZone")) {
		return getTimeZone();
	    }

	    else {
		throw new MicroAgentException("unsupported method: " + methodName);
	    }
	}
	catch (MicroAgentException mae) {
	    throw mae;
	}
	catch (Exception e) {
	    throw new MicroAgentException(e + " " + e.getMessage());
	}
    }

    /**
     * Get the Timezone.
     * returns a CompositeData object populated with needed data.
     */
    private Object getTimeZone() {
	// The reported offset is the raw offset plus the zone's DST amount, whatever the current date;
	// a zone with raw -18000000 and DST savings 3600000 reports -14400000.
	TimeZone timeZone = TimeZone.getDefault();
	return new CompositeData(new DataElement[] {
	    new DataElement("TimeZone ID", timeZone.getID()),
	    new DataElement("TimeZone Name", timeZone.getDisplayName()),
	    new DataElement("TimeZone offset", timeZone.getRawOffset()+timeZone.getDSTSavings()),
	    new DataElement("TimeZone String", timeZone.toString()),
	    });
    }

    /**
     * Turn agent diagnostics on/off
     * @param requestOn boolean indicating if the diag microagent is to be turned on or off
     */
    private void diagnostics(boolean requestOn) throws MicroAgentException {
	// A failed construction is only logged and leaves _diagMicro null; a later request to turn
	// diagnostics on then throws.
	if (_diagMicro == null) {
	    try {
		_diagMicro = new DiagMicroAgent(this, getAgent());
	    }
	    catch (Exception e) {
		Log.debug(CNAME, MsgId.MSG_ID_01, "Unable to construct the DiagMicroAgent. Exception: " + e);
	    }
	}
	// A request to turn on when already installed falls through both branches and does nothing.
	if (requestOn && !diagMicroInstalled) {
	    if (_diagMicro == null) {
		throw new MicroAgentException("DiagMicroAgent is not loaded.");
	    }
	    _lmas.addMicroAgent (_diagMicro);
	    diagMicroInstalled = true;
	}
	else if (diagMicroInstalled && !requestOn) {
	    if (_diagMicro != null) {
		_lmas.removeMicroAgent(_diagMicro);
	    }
	    diagMicroInstalled = false;
	    _diagMicro = null;
	}
    }

    /**
     * Have the agent do an AMI discovery
     * This would have to call the AMI service and perform the discovery
     * @exception MicroAgentException if discovery failed to do the discovery
     */
    private void doAMIDiscovery() throws MicroAgentException {
	AmiService svc = null;
	// Each element of the factory list is cast to AmiService; a null or empty list makes discovery
	// a no-op.
	Vector _amiFactory = getMicroagentCollection().getAmiFactories();

	if (_amiFactory == null || _amiFactory.isEmpty()) {
	    return;
	}

	// The first factory that throws aborts the loop: earlier factories have already sent their
	// requests, later ones send none.
	for (int i = 0; i < _amiFactory.size(); i++) {
	    svc = (AmiService) _amiFactory.elementAt(i);

	    try {
		svc.sendAnnouncementRequest();
	    }
	    catch (Exception e) {
		throw new MicroAgentException("Failed to perform AMI discovery. Exception: " + e.getMessage());
	    }
	}
    }

    /**
     * Get agent's version.  Returns version & release date.
     */
    private Object getReleaseVersion() {
	
	// Version and Date come from the release hashtable, and a missing key yields a null value in
	// that element.
	Hashtable releaseInfo = Release.getReleaseInfo();
	return new CompositeData(new DataElement[] {
	    new DataElement("Name", "TIBCO Hawk Agent"),
	    new DataElement("Version", releaseInfo.get("Version")),
	    new DataElement("Date", releaseInfo.get("Date")),
	    new DataElement("Major", new Integer(Release.getMajor())),
	    new DataElement("Minor", new Integer(Release.getMinor())),
	    new DataElement("Update", new Integer(Release.getUpdate()))
	    });
    }

    /**
     * Get component release information.  
     * The method takes a parameter that is the component name
     *
     *    component - of the component to get information for.
     *   				 specifying an empty name will return
     *					 information about all the components
     *
     * A single entry is returned in the form of a table (1 row by 3 columns) with:
     * 1. component name
     * 2. component version
     * 3. component release date
     *
     * Multiple components are returned as a n row (1 per component) by 3 columns
     */
    private Object getComponentInfo(MethodInvocation mi) {
	// A null or empty Component argument selects every component; otherwise only the named entry
	// is looked up.
	String arg = (String)getArg(mi, "Component");
	Hashtable componentInfo = Release.getComponentInfo();

	Vector results = new Vector();
	String[] colNames = { "Name", "Version", "Date" };
	String[] indxNames = {"Name" };
	Object[][] table = (Object[][]) null;

	if (arg != null && !arg.equals("")) {
	    // An unknown component name adds no row and is not an error.
	    Hashtable elements = (Hashtable) componentInfo.get(arg);
	    if (elements != null) {
		results.addElement(new Object[] {
		    elements.get("Name"), 
		    elements.get("Version"),
		    elements.get("Date") });
	    }
	}
	else {
	    Enumeration e = componentInfo.elements();
	    while (e.hasMoreElements()) {
		Hashtable elements = (Hashtable)e.nextElement();
		results.addElement(new Object[] {
	    	    elements.get("Name"),
	    	    elements.get("Version"),
		    elements.get("Date") });
	    }
	}
	
	// The rows are copied into an array, and no results give a zero-row table rather than a null
	// one.
	table = new Object[results.size()][];
	for (int i=0; i < results.size(); i++) {
	    table[i] = (Object[])results.elementAt(i);
	}
	
	return new TabularData(colNames, indxNames, table);	
    }

    /**
     * Get information of the MicroAgents on this agent.
     * Returns a table displaying information about each MicroAgent on the agent.
     */
    private Object getMicroAgentInfo(MethodInvocation mi) throws MicroAgentException {
        String[] colNames = { "Name", "Display Name", "Count", "Help" };
        String colIndexes[] = { "Name" };

        // A non-empty Name asks the server for matching IDs; otherwise the locked snapshot of
        // _currentMids is used.
        String  arg     = (String) getArg(mi, "Name");
        MicroAgentID[] mids;
	
	if (arg != null && !arg.equals("")) {
	    mids = _lmas.getMicroAgentIDs(arg);
	} else {
	    synchronized (_currentMids) {
		mids = new MicroAgentID[_currentMids.size()];
		_currentMids.copyInto(mids);
	    }
	}

        // Rows are keyed by descriptor name, so several instances collapse into one row. Three
        // instances named X become a single row with count 3, whose display name and help come
        // from the first instance seen.
        Hashtable infoTable = new Hashtable();
	//	if the user was looking for a specific microagent name, however that microagent is not found...
	if (arg != null && !arg.equals("") && mids.length == 0) {
	    MicroAgentInfo info = new MicroAgentInfo();
	    info.name           = arg;
	    info.displayName    = "";
	    info.count          = 0;
	    info.help           = "MicroAgent not found";
	    infoTable.put(info.name, info);
	} else {
	    for (int i = 0; i < mids.length; i++) {
		MicroAgentDescriptor desc = _lmas.describe(mids[i]);
		// IDs for which describe returns null are left out of the table and of every count.
		if (desc != null) {
		    MicroAgentInfo info = (MicroAgentInfo) infoTable.get(desc.getName());
		    if (info == null) {
			info = new MicroAgentInfo();
			info.name           = desc.getName();
			info.displayName    = mids[i].getDisplayName();
			info.count          = 1;
			info.help           = desc.getDescription();

			infoTable.put(info.name, info);
		    } else {
			info.count++;
		    }
		}
	    }
	}

        Object[][] data = new Object[infoTable.size()][];
        int j = 0;
        // The row order follows Hashtable enumeration, not the order of the IDs.
        Enumeration e = infoTable.elements();
        while(e.hasMoreElements()) {
	    MicroAgentInfo info = (MicroAgentInfo) e.nextElement();
	    data[j] = new Object[] {
		info.name,
		info.displayName,
		new Integer(info.count),
                info.help
	    };
	    j++;
        }

	TabularData mdata;
	// An empty result passes a null table instead of a zero-row array, which differs from
	// getComponentInfo.
	if (data.length == 0) {
	    mdata = new TabularData(colNames, colIndexes, (Object[][])null);
	} else {
	    mdata = new TabularData(colNames, colIndexes, data);
	}
        return mdata;
    }

    /**
     * Per-name accumulator that getMicroAgentInfo uses before turning the entries into table rows.
     */
    private class MicroAgentInfo {
        String name;
        String displayName;
        int count;
        String help;
    }


    /**
     * Get information about the agents security policy
     */
    private Object getSecurityInfo() {
	String name = HsFramework.getAgentSecurityPolicyClassName();
	String description = HsFramework.describeAgentSecurityPolicyClass();
	CompositeData data = null;
        // Without a policy class name a placeholder row is returned, and the description from
        // HsFramework is not used.
        if (name == null) {
	    data = new CompositeData(new DataElement[] {
		new DataElement("Policy Class", "<none>"),
		new DataElement("Description", "No security policy loaded")
		});
        }
	else {
	    data = new CompositeData(new DataElement[] {
		new DataElement("Policy Class", name),
		new DataElement("Description", description)
		});
	}
	return data;
    }

    /**
     * Get the Agent's uptime.
     * returns a CompositeData object with the Agent's uptime.
     */
    private Object getUptime() {
	// Seconds are truncated away. For 90061000 ms, minutes are 1501 % 60 = 1, totalHours is 25,
	// remainderHours is 1 and totalDays is 1, giving "1 day, 1 hour, 1 minute".
	long millisec = System.currentTimeMillis() - 
	    getAgent().getStartTime();
	int remainderMinutes = (int)(millisec / 60000) % 60;
	int totalHours = (int)(millisec / 3600000);
	int remainderHours = totalHours % 24;
	int totalDays = totalHours / 24;
	String dstring = new String(totalDays + " day" + (totalDays == 1 ? ", " : "s, ") + 
				    remainderHours + " hour" + (remainderHours == 1 ? ", " : "s, ") +
				    remainderMinutes + " minute" + (remainderMinutes == 1 ? "" : "s"));
	return new CompositeData(new DataElement[] {
	    new DataElement("Uptime", dstring),
	    new DataElement("Total days", new Integer(totalDays)),
	    new DataElement("Total hours", new Integer(totalHours)),
	    new DataElement("Total millisec", new Long(millisec))
	    });
    }

    /**
     * Writes each known microagent's formatted descriptor into the given directory, falling back
     * to the JVM working directory when the argument is null or empty; the directory must exist,
     * be writable and be a directory.
     */
    void saveDescriptors(String directory) throws MicroAgentException, IOException {
	if (directory == null || directory.equals("")) {
	    directory = System.getProperty("user.dir");
	}
	File dir = new File(directory);
	if (!dir.exists()) {
	    throw new MicroAgentException("Directory doesn't exist: " + directory);
	}
	if (!dir.canWrite()) {
	    throw new MicroAgentException("Can't write to directory: " + directory);
	}
	if (!dir.isDirectory()) {
	    throw new MicroAgentException("Not a directory: " + directory);
	}
	
	MicroAgentID[] mids;
	MicroAgentDescriptor[] descriptors;
	// Both arrays are sized inside the same lock as the copy, so their lengths match the snapshot.
	synchronized (_currentMids) {
	    mids = new MicroAgentID[_currentMids.size()];
	    descriptors = new MicroAgentDescriptor[_currentMids.size()];
	    _currentMids.copyInto(mids);
	}
	// The describe calls run outside the lock, so the listener callbacks are not blocked while
	// descriptors are fetched.
	for (int i = 0; i < mids.length; i++) {
	    descriptors[i] = _lmas.describe(mids[i]);

	}

	for (int k = 0; k < descriptors.length; k++) {
	    if (descriptors[k] != null) {
		// The file name is the bare descriptor name, so several instances with the same name
		// overwrite one another and the last one wins.
		File f = new File(directory, descriptors[k].getName());
		FileWriter fw = new FileWriter(f);
		String descriptor = descriptors[k].toFormattedString();
		fw.write(descriptor, 0, descriptor.length());
		fw.flush();
		fw.close();
	    }
	}
    }

    public MicroAgentDescriptor getMicroAgentDescriptor() throws MicroAgentException{
	// The descriptor is parsed once from a classpath resource and cached in the inherited field;
	// later calls return that same object.
	if (microAgentDescriptor == null) {
	    try {
		String descriptorFileName = "/COM/TIBCO/hawk/agent/mads/SelfMicroAgent.mad";
		InputStream is =  
		    SelfMicroAgent.class.getResourceAsStream(descriptorFileName); 
		// getResourceAsStream returns null when the resource is absent, and that case is turned
		// into a MicroAgentException.
		if (is == null) {
		    throw new MicroAgentException("Unable to locate " + descriptorFileName);
		}
		Reader r = new InputStreamReader(is);
		microAgentDescriptor = MicroAgentDescriptorXML.fromXML(r);
	    }
	    catch (IOException ioe) {
		// Read and parse IOExceptions reach the caller as a MicroAgentException built from their
		// text.
		throw new MicroAgentException(ioe.toString());
	    }
	}
	return microAgentDescriptor;
    }

    /**
     * Records the initial set of MicroAgents.
     */
    public void onInitial(MicroAgentID[] ids) {
	// IDs are appended to whatever the list already holds, without any duplicate check.
	for (int i = 0; i < ids.length; i++) {
	    _currentMids.addElement(ids[i]);
	}
   }

    /**
     * onMicroAgentAdded is called when a MicroAgent is added to the agent.
     */
    public void onMicroAgentAdded(MicroAgentID id) {
	// The ID is recorded before subscribers are notified, so a getMicroAgentInfo call made while
	// notifying already sees it.
	_currentMids.addElement(id);

	// notify subscribers through SelfMA.OnMicroAgentEvent
	Iterator i = getSubscriptionHandlerList().keySet().iterator();
	// Each subscription receives its own record with Name, Display Name and Event Type; with no
	// subscriptions only the list is updated.
	while (i.hasNext()) {
	    MethodSubscription ms = (MethodSubscription) i.next();
	    DataElement[] tabledata = new DataElement[3];
	    tabledata[0] = new DataElement("Name", id.getName());
	    tabledata[1] = new DataElement("Display Name", id.getDisplayName());
	    tabledata[2] = new DataElement("Event Type", "Added");
	    onAsyncData(ms, new CompositeData(tabledata));
	}
   }

    /** 
     * onMicroAgentRemoved is called when a MicroAgent is removed from the agent.
     */
    public void onMicroAgentRemoved(MicroAgentID id) {
	// Vector.removeElement removes only the first entry equal to id, and does nothing if the ID is
	// not in the list.
	_currentMids.removeElement(id);

	// notify subscribers
	Iterator i = getSubscriptionHandlerList().keySet().iterator();
	while (i.hasNext()) {
	    MethodSubscription ms = (MethodSubscription) i.next();
	    DataElement[] tabledata = new DataElement[3];
	    tabledata[0] = new DataElement("Name", id.getName());
	    tabledata[1] = new DataElement("Display Name", id.getDisplayName());
	    tabledata[2] = new DataElement("Event Type", "Removed");
	    onAsyncData(ms, new CompositeData(tabledata));
	}
    }

    /**
     * Notifies subscribers that a MicroAgent is unreachable.
     */
    public void onMicroAgentUnreachable(MicroAgentID id) {
	// notify subscribers
	Iterator i = getSubscriptionHandlerList().keySet().iterator();
	// Unreachable events leave _currentMids unchanged, so the microagent still appears in
	// getMicroAgentInfo and saveDescriptors.
	while (i.hasNext()) {
	    MethodSubscription ms = (MethodSubscription) i.next();
	    DataElement[] tabledata = new DataElement[3];
	    tabledata[0] = new DataElement("Name", id.getName());
	    tabledata[1] = new DataElement("Display Name", id.getDisplayName());
	    tabledata[2] = new DataElement("Event Type", "Unreachable");
	    onAsyncData(ms, new CompositeData(tabledata));
	}
    }
}
