package COM.TIBCO.hawk.jshma.plugin;

import COM.TIBCO.hawk.console.hawkeye.AgentID;
import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.console.hawkeye.AgentManager;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitor;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitorEvent;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitorListener;
import COM.TIBCO.hawk.console.hawkeye.AlertMonitorEvent;
import COM.TIBCO.hawk.console.hawkeye.AlertMonitorListener;
import COM.TIBCO.hawk.console.hawkeye.ClearAlertEvent;
import COM.TIBCO.hawk.console.hawkeye.ConsoleException;
import COM.TIBCO.hawk.console.hawkeye.ConsoleInitializationException;
import COM.TIBCO.hawk.console.hawkeye.MicroAgentListMonitorEvent;
import COM.TIBCO.hawk.console.hawkeye.MicroAgentListMonitorListener;
import COM.TIBCO.hawk.console.hawkeye.PostAlertEvent;
import COM.TIBCO.hawk.console.hawkeye.TIBHawkConsole;
import COM.TIBCO.hawk.console.hawkeye.TIBHawkConsoleFactory;
import COM.TIBCO.hawk.console.security.HsConsoleInterface;
import COM.TIBCO.hawk.jshma.util.ContextControl;
import COM.TIBCO.hawk.jshma.util.NamedArray;
import COM.TIBCO.hawk.jshma.util.NamedTabularData;
import COM.TIBCO.hawk.publisher.PublisherAgent;
import COM.TIBCO.hawk.publisher.PublisherAlert;
import COM.TIBCO.hawk.publisher.PublisherListener;
import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.TabularData;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TooManyListenersException;
import java.util.TreeMap;
import java.util.Vector;

/**
 * One console session on a Hawk domain, shared by the plug-ins and tools of a process. It keeps
 * the agents that are alive, the agents that expired and the active alerts of each agent, hands
 * the agent, alert and microagent events on to the registered listeners, and invokes microagent
 * methods by agent and microagent name.
 */
public class HawkConsoleBase
implements AgentMonitorListener, AlertMonitorListener, MicroAgentListMonitorListener {

	/** The keys of a domain configuration that set up SSL for an EMS transport. */
	public static final String[] s_ems_ssl_transport_parameters = {
		"ssl_vendor", "ssl_trusted", "ssl_expected_hostname", "ssl_identity", "ssl_private_key",
		"ssl_password", "ssl_verify_hostname", "ssl_verify_host", "ssl_ciphers" };

	private String mDomain;
	private TIBHawkConsole mConsole;
	private AgentMonitor mAgentMonitor;
	private AgentManager mAgentManager;
	private boolean mDestroyed = false;

	private Hashtable mAliveAgents = new Hashtable();      // key: agent name, value: AgentInstance
	private Hashtable mDeadAgents = new Hashtable();       // key: agent name, value: AgentInstance
	private Hashtable mActiveAlertCache = new Hashtable(); // key: agent name, value: Vector of PublisherAlert
	private Vector mPublisherListeners = new Vector();
	private Vector mMicroAgentListeners = new Vector();

	/**
	 * Starts a console on the Hawk domain. The configuration holds "service", "network" and
	 * "daemon" for Rendezvous, or "emsTransport" ("url user password") and the SSL keys for EMS.
	 * A security class, when given, is set up for a console running in a server (plugIn true)
	 * or on the command line.
	 */
	public HawkConsoleBase(HashMap cp, String domain, String security, boolean plugIn)
	throws ConsoleException
	{
		mDomain = domain;

		Map props = new HashMap();
		props.put("hawk_domain", domain);
		String ems = (String)cp.get("emsTransport");
		if (ems != null) {
			String[] e = (ems + "  ").split(" ", 3);
			props.put("hawk_transport", "tibems");
			props.put("ems_server_url", e[0]);
			props.put("ems_user_name", e[1].trim());
			props.put("ems_password", e[2].trim());
			Hashtable ssl = new Hashtable();
			// Only keys present in the configuration are copied; a Hashtable does not accept null
			// values.
			for (int i = 0; i < s_ems_ssl_transport_parameters.length; i++) {
				Object v = cp.get(s_ems_ssl_transport_parameters[i]);
				if (v != null)
					ssl.put(s_ems_ssl_transport_parameters[i], v);
			}
			props.put("ssl_params", ssl);
		} else {
			props.put("hawk_transport", "tibrv");
			props.put("rv_service", cp.get("service"));
			props.put("rv_network", cp.get("network"));
			props.put("rv_daemon", cp.get("daemon"));
		}

		try {
			mConsole = TIBHawkConsoleFactory.getInstance().createHawkConsole(props);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new ConsoleInitializationException(e.toString(), e);
		}
		mAgentMonitor = mConsole.getAgentMonitor();
		mAgentManager = mConsole.getAgentManager();

		// A blank security string counts as none.
		if (security != null && security.trim().length() > 0)
			mAgentManager.initialize(security.trim(), plugIn ? HsConsoleInterface.DAEMON : HsConsoleInterface.CONSOLE);
		else
			mAgentManager.initialize();

		// The three listeners are added before the monitor is initialized.
		try {
			mAgentMonitor.addAgentMonitorListener(this);
			mAgentMonitor.addAlertMonitorListener(this);
			mAgentMonitor.addMicroAgentListMonitorListener(this);
		} catch (TooManyListenersException e) {
			throw new ConsoleInitializationException(e.toString(), e);
		}
		mAgentMonitor.initialize();
	}

	public String getDomain()
	{
		return mDomain;
	}

	public TIBHawkConsole getTIBHawkConsole()
	{
		return mConsole;
	}

	public void registerPublisherListener(PublisherListener listener)
	{
		mPublisherListeners.add(listener);
	}

	public void registerMicroAgentListMonitorListener(MicroAgentListMonitorListener listener)
	{
		mMicroAgentListeners.add(listener);
	}

	/**
	 * Idempotent and synchronized: only the first call shuts the monitor, then the manager, down.
	 * The agent and alert caches are left as they are.
	 */
	public synchronized void destroy()
	{
		if (mDestroyed)
			return;
		mDestroyed = true;
		mAgentMonitor.shutdown();
		mAgentManager.shutdown();
		// With the listener lists cleared, later console events reach no plug-in.
		mPublisherListeners.clear();
		mMicroAgentListeners.clear();
	}

	public boolean isDestroyed()
	{
		return mDestroyed;
	}

	//========================================
	// agents
	//========================================

	/** The agent if it is alive, else null. */
	public AgentInstance getAgentInstance(String agentName)
	{
		return (AgentInstance)mAliveAgents.get(agentName);
	}

	public boolean isAgentAlive(String agentName)
	{
		return mAliveAgents.containsKey(agentName);
	}

	public AgentInstance[] getAllAgentInstances()
	{
		// Hashtable locks on itself, so holding the lock keeps the size and the copied values
		// consistent.
		synchronized (mAliveAgents) {
			return (AgentInstance[])mAliveAgents.values().toArray(new AgentInstance[mAliveAgents.size()]);
		}
	}

	/** Key: agent name, value: Vector of the PublisherAlert posted and not yet cleared. */
	public Hashtable getActiveAlertCache()
	{
		return mActiveAlertCache;
	}

	/**
	 * One row per cluster: Cluster, then the number of its agents whose state is High, Medium,
	 * Low, without alert, and Dead.
	 */
	public NamedTabularData getClusterInfo()
	{
		// A TreeMap, so the rows come out sorted by cluster name.
		TreeMap clusters = new TreeMap();
		AgentInstance[] alive = getAllAgentInstances();
		for (int i = 0; i < alive.length; i++) {
			int state = alive[i].getRuleBaseEngineState();
			// State 4 or more is High (column 1), 3 is Medium, 2 is Low. Any other state, 0 and 1
			// included, is NoAlert (column 4). Dead agents go to column 5.
			countCluster(clusters, alive[i].getCluster(), state >= 4 ? 1 : state == 3 ? 2 : state == 2 ? 3 : 4);
		}
		for (Enumeration e = mDeadAgents.elements(); e.hasMoreElements();) {
			countCluster(clusters, ((AgentInstance)e.nextElement()).getCluster(), 5);
		}
		Object[][] data = new Object[clusters.size()][];
		int row = 0;
		for (Iterator i = clusters.entrySet().iterator(); i.hasNext(); row++) {
			Map.Entry entry = (Map.Entry)i.next();
			int[] counts = (int[])entry.getValue();
			data[row] = new Object[] { entry.getKey(), new Integer(counts[1]), new Integer(counts[2]),
				new Integer(counts[3]), new Integer(counts[4]), new Integer(counts[5]) };
		}
		return new NamedTabularData(new String[] { "Cluster", "High", "Medium", "Low", "NoAlert", "Dead" }, data);
	}

	private static void countCluster(TreeMap clusters, String cluster, int column)
	{
		// Agents without a cluster are counted under "".
		if (cluster == null)
			cluster = "";
		int[] counts = (int[])clusters.get(cluster);
		if (counts == null) {
			// Six slots, with index 0 unused, so a column number is also the index in the row
			// built above. For example, Dead is counts[5] and the sixth cell.
			counts = new int[6];
			clusters.put(cluster, counts);
		}
		counts[column]++;
	}

	/**
	 * One row per agent of the cluster, alive or dead: Agent and State (the rulebase engine
	 * state of a live agent, 5 for a dead one).
	 */
	public NamedTabularData getAgentsInACluster(String cluster)
	{
		ArrayList rows = new ArrayList();
		AgentInstance[] alive = getAllAgentInstances();
		for (int i = 0; i < alive.length; i++) {
			// cluster must not be null.
			if (cluster.equals(alive[i].getCluster()))
				rows.add(new Object[] { alive[i].getAgentID().getName(), new Integer(alive[i].getRuleBaseEngineState()) });
		}
		for (Enumeration e = mDeadAgents.elements(); e.hasMoreElements();) {
			AgentInstance ai = (AgentInstance)e.nextElement();
			if (cluster.equals(ai.getCluster()))
				rows.add(new Object[] { ai.getAgentID().getName(), new Integer(5) });
		}
		return new NamedTabularData(new String[] { "Agent", "State" }, (Object[][])rows.toArray(new Object[rows.size()][]));
	}

	//========================================
	// microagents
	//========================================

	/**
	 * Finds a microagent of a live agent by its name or by its display name, e.g.
	 * "COM.TIBCO.hawk.microagent.RuleBaseEngine" or "RuleBaseEngine", either followed by
	 * ":instance" to name one instance.
	 */
	public MicroAgentID getMicroAgentID(String agentName, String microAgentName)
	throws HawkConsoleException
	{
		AgentInstance ai = getAgentInstance(agentName);
		if (ai == null)
			throw new HawkConsoleException(PluginResources.getResources().getFormattedString(
				PluginResources.AGENT_NOT_FOUND, new String[] { agentName, mDomain }));
		MicroAgentID mid = findMicroAgent(ai, microAgentName);
		if (mid == null)
			throw new HawkConsoleException(PluginResources.getResources().getFormattedString(
				PluginResources.MICROAGENT_NOT_FOUND, new String[] { agentName, microAgentName }));
		return mid;
	}

	public boolean hasMicroAgent(String agentName, String microAgentName)
	{
		AgentInstance ai = getAgentInstance(agentName);
		return ai != null && findMicroAgent(ai, microAgentName) != null;
	}

	private static MicroAgentID findMicroAgent(AgentInstance ai, String microAgentName)
	{
		// "name:instance" addresses one instance, e.g. "RuleBaseEngine:0"
		int colon = microAgentName.lastIndexOf(':');
		// The instance is the text after the last colon. For example, "RuleBaseEngine:0" gives the
		// name "RuleBaseEngine" and the instance "0".
		String name = colon < 0 ? microAgentName : microAgentName.substring(0, colon);
		MicroAgentID[] mids = ai.getStatusMicroAgents();
		for (int i = 0; mids != null && i < mids.length; i++) {
			// A whole-string match on the name or display name is tried first, so a microagent
			// whose own name contains ':' is still found. The first match in the agent's order is
			// returned.
			if (mids[i].getName().equals(microAgentName) || microAgentName.equals(mids[i].getDisplayName()))
				return mids[i];
			if (colon >= 0 && microAgentName.substring(colon + 1).equals(mids[i].getInstance())
			    && (mids[i].getName().equals(name) || name.equals(mids[i].getDisplayName())))
				return mids[i];
		}
		return null;
	}

	public MicroAgentDescriptor getMicroAgentDescriptor(String agentName, String microAgentName)
	throws HawkConsoleException, MicroAgentException
	{
		return mAgentManager.describe(getMicroAgentID(agentName, microAgentName));
	}

	/** The descriptor, or null when the microagent cannot be described. */
	public MicroAgentDescriptor getMicroAgentDescriptor(MicroAgentID microAgentID)
	{
		try {
			return mAgentManager.describe(microAgentID);
		} catch (MicroAgentException e) {
			ContextControl.getTrace().log(8, "describe " + microAgentID + " failed", e);
			return null;
		}
	}

	/**
	 * Invokes a method of a microagent of a live agent. The arguments are taken by name, and a
	 * string argument is converted to the type the method declares. The result is null when the
	 * method returns nothing; a failure reported by the microagent is thrown.
	 */
	public NamedTabularData invokeHawkMethod(String agentName, String microAgentName, String methodName, NamedArray inputParameters)
	throws MicroAgentException, HawkConsoleException
	{
		MicroAgentID mid = getMicroAgentID(agentName, microAgentName);
		// The method is described again on every call, to learn its argument and return types.
		MethodDescriptor md = findMethod(mAgentManager.describe(mid), methodName);
		MicroAgentData reply = mAgentManager.invoke(mid, new MethodInvocation(methodName, getArguments(md, inputParameters)));
		Object data = reply == null ? null : reply.getData();
		// A failure can come back as the reply's data rather than as a thrown exception. It is
		// rethrown here.
		if (data instanceof MicroAgentException)
			throw (MicroAgentException)data;
		return toNamedTabularData(data, md);
	}

	static MethodDescriptor findMethod(MicroAgentDescriptor mad, String methodName)
	throws HawkConsoleException
	{
		MethodDescriptor[] mds = mad.getMethodDescriptors();
		for (int i = 0; mds != null && i < mds.length; i++) {
			if (mds[i].getName().equals(methodName))
				return mds[i];
		}
		throw new HawkConsoleException(PluginResources.getResources().getFormattedString(
			PluginResources.METHOD_NOT_FOUND, new String[] { mad.getName(), methodName }));
	}

	static DataElement[] getArguments(MethodDescriptor md, NamedArray inputParameters)
	throws HawkConsoleException
	{
		DataDescriptor[] dds = md.getArgumentDescriptors();
		if (dds == null || dds.length == 0)
			return new DataElement[0];
		String[] names = new String[dds.length];
		for (int i = 0; i < dds.length; i++)
			names[i] = dds[i].getName();
		// The values come out in the descriptor's argument order. Without input parameters, every
		// argument is null.
		Object[] values = inputParameters == null ? new Object[dds.length] : inputParameters.extractOrderedArray(names);
		DataElement[] args = new DataElement[dds.length];
		for (int i = 0; i < dds.length; i++)
			args[i] = new DataElement(names[i], convert(dds[i].getType(), values[i]));
		return args;
	}

	private static Object convert(String type, Object value)
	throws HawkConsoleException
	{
		// Non-strings, nulls and arguments declared as String pass through unchanged.
		if (!(value instanceof String) || type == null || type.equals(String.class.getName()))
			return value;
		try {
			// The declared type's static valueOf(String) is called on the trimmed text. For
			// example, "java.lang.Integer" with " 42 " gives 42. A type without valueOf, or one
			// that cannot be loaded, leaves the string as is. A parse failure such as "4x" arrives
			// wrapped as an invocation exception and is reported as an extract failure.
			return Class.forName(type).getMethod("valueOf", new Class[] { String.class }).invoke(null, new Object[] { ((String)value).trim() });
		} catch (NoSuchMethodException e) {
			return value;
		} catch (ClassNotFoundException e) {
			return value;
		} catch (Exception e) {
			throw new HawkConsoleException(PluginResources.getResources().getFormattedString(
				PluginResources.EXTRACT_FAILED, new String[] { type + ": " + value }), e);
		}
	}

	/**
	 * A table keeps its columns and rows, a composite gives one row of its elements, and any
	 * other value gives one cell named after the method's return value.
	 */
	static NamedTabularData toNamedTabularData(Object data, MethodDescriptor md)
	{
		if (data == null)
			return null;
		if (data instanceof TabularData) {
			TabularData td = (TabularData)data;
			return new NamedTabularData(td.getColumnNames(), td.getAllData());
		}
		if (data instanceof CompositeData) {
			DataElement[] des = ((CompositeData)data).getDataElements();
			String[] names = new String[des.length];
			Object[] row = new Object[des.length];
			for (int i = 0; i < des.length; i++) {
				names[i] = des[i].getName();
				row[i] = des[i].getValue();
			}
			return new NamedTabularData(names, new Object[][] { row });
		}
		DataDescriptor rd = md.getReturnDescriptor();
		// The single column takes the return value's name, or the method's name when there is no
		// return descriptor.
		return new NamedTabularData(new String[] { rd != null ? rd.getName() : md.getName() }, new Object[][] { { data } });
	}

	//========================================
	// console listeners
	//========================================

	public void onAgentAlive(AgentMonitorEvent e)
	{
		AgentInstance ai = e.getAgentInstance();
		String agentName = ai.getAgentID().getName();
		// Removed from the dead agents before being added as alive, so an agent is never listed in
		// both.
		mDeadAgents.remove(agentName);
		mAliveAgents.put(agentName, ai);
		PublisherAgent agent = new PublisherAgent(e, mConsole);
		// Listeners are called on a copy, so registering or destroy() during the calls does not
		// disturb this loop.
		Object[] listeners = mPublisherListeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			((PublisherListener)listeners[i]).publishAgentAlive(agent);
		// Asks for the agent's alerts again. Those arriving through onRetransmittedAlert replace
		// cached alerts of the same ID.
		ai.retransmitAlerts(null);
	}

	public void onAgentExpired(AgentMonitorEvent e)
	{
		AgentInstance ai = e.getAgentInstance();
		String agentName = ai.getAgentID().getName();
		mAliveAgents.remove(agentName);
		// An expired agent's active alerts are dropped. Only the rebroadcast after it comes alive
		// again refills them.
		mActiveAlertCache.remove(agentName);
		mDeadAgents.put(agentName, ai);
		PublisherAgent agent = new PublisherAgent(e, mConsole);
		Object[] listeners = mPublisherListeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			((PublisherListener)listeners[i]).publishAgentDead(agent);
	}

	public void onAlertMonitorEvent(AlertMonitorEvent e)
	{
		PublisherAlert alert = new PublisherAlert(e);
		AgentID agentID = e.getAgentInstance().getAgentID();
		String agentName = agentID.getName();
		Object[] listeners = mPublisherListeners.toArray();
		if (e instanceof PostAlertEvent) {
			synchronized (mActiveAlertCache) {
				Vector alerts = (Vector)mActiveAlertCache.get(agentName);
				if (alerts == null) {
					alerts = new Vector();
					mActiveAlertCache.put(agentName, alerts);
				}
				// Any cached alert with the same ID is removed first, so a repost or
				// retransmission replaces it rather than adding a second entry.
				removeAlert(alerts, alert.mAlertID);
				alerts.add(alert);
			}
			for (int i = 0; i < listeners.length; i++)
				((PublisherListener)listeners[i]).publishAlert(alert);
		} else if (e instanceof ClearAlertEvent) {
			synchronized (mActiveAlertCache) {
				Vector alerts = (Vector)mActiveAlertCache.get(agentName);
				if (alerts != null) {
					removeAlert(alerts, alert.mAlertID);
					// An agent keeps a cache entry only while it has active alerts.
					if (alerts.isEmpty())
						mActiveAlertCache.remove(agentName);
				}
			}
			// The clear is published even when no matching alert was cached.
			String reason = ((ClearAlertEvent)e).getReasonClearedText();
			for (int i = 0; i < listeners.length; i++)
				((PublisherListener)listeners[i]).publishAlertClear(agentID, alert, reason);
		}
	}

	private static void removeAlert(Vector alerts, long alertID)
	{
		for (Iterator i = alerts.iterator(); i.hasNext();) {
			// Removes every cached alert with this ID, not just the first.
			if (((PublisherAlert)i.next()).mAlertID == alertID)
				i.remove();
		}
	}

	/** A retransmitted alert replaces the cached alert of the same ID. */
	public void onRetransmittedAlert(AlertMonitorEvent e)
	{
		onAlertMonitorEvent(e);
	}

	public void onMicroAgentAdded(MicroAgentListMonitorEvent e)
	{
		Object[] listeners = mMicroAgentListeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			((MicroAgentListMonitorListener)listeners[i]).onMicroAgentAdded(e);
	}

	public void onMicroAgentRemoved(MicroAgentListMonitorEvent e)
	{
		Object[] listeners = mMicroAgentListeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			((MicroAgentListMonitorListener)listeners[i]).onMicroAgentRemoved(e);
	}

	public String toString()
	{
		return "HawkConsoleBase[" + mDomain + "]";
	}
}
