/*
 * Sets up the AS transport for an agent. initTransports first builds a configuration map from the
 * agent arguments and hands it to an ASResourceFactory. It then initializes that factory with a
 * tuple describing the agent, and only after that starts the protocol adapter on a separate
 * thread. The map, the transport arguments and the factory live in fields exposed through getters,
 * which return null or an empty map until initTransports has run. Agent details travel as a tuple
 * whose "value" field carries the encoded name, DNS, domain and start time.
 */
package COM.TIBCO.hawk.agent.transport.tibas;

import COM.TIBCO.hawk.agent.AgentArgs;
import COM.TIBCO.hawk.agent.AgentRefreshHandler;
import COM.TIBCO.hawk.agent.AgentTransport;
import COM.TIBCO.hawk.agent.HawkAgent;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import com.tibco.as.space.Tuple;
import com.tibco.hawk.as.kit.ASResourceFactory;
import com.tibco.hawk.as.kit.tuple.DefaultTupleCodec;

import java.util.HashMap;
import java.util.Map;

public class ASAgentTransports implements AgentTransport {

	/**
	 * Log entries from this class are tagged with the HawkAgent class name rather than this
	 * class's own name.
	 */
	public static String CNAME = HawkAgent.class.getName();

	/**
	 * Used when the agent arguments give no AS transport arguments; index 0, the listen URL, is
	 * left null.
	 */
	private static final String[] DEFAULT_AS_SESSION = { null, "tibpgm://8989/" };

	/**
	 * AS configuration parameters
	 */
	private Map config = new HashMap();

	private String[] transportArgs;

	private AgentRefreshHandler agentRefreshHandler;

	private String listenUrl;

	private String discoverUrl;

	private String metaspaceName;

	private ASResourceFactory resourceFactory;

	/**
	 * @param agentArgs
	 * @param agent
	 */
	private void initASTransport(AgentArgs agentArgs, Agent agent) {

		/*
		 * Args[0] & [1]
		 */
		transportArgs = agentArgs.getASTransportArgs();
		if (transportArgs == null) {
			transportArgs = DEFAULT_AS_SESSION;
		}

		// Precondition: the arguments array has at least two entries; index 0 is read as the
		// listen URL and index 1 as the discover URL, and any further entries are ignored.
		listenUrl = transportArgs[0];
		discoverUrl = transportArgs[1];

		/*
		 * Optional params
		 */
		String asInvocationTimeout = agentArgs.getAsInvocationTimeout();
		String asReceiveBufferSize = agentArgs.getAsReceiveBufferSize();
		String asVirtualNodeCount = agentArgs.getAsVirtualNodeCount();
		String asConnectionRetryCount = agentArgs.getAsConnectionRetryCount();

		/* primary name */
		metaspaceName = agentArgs.getHawkDomain();

		// A null or empty domain falls back to "default", which is then stored both as the hawk
		// domain and as the metaspace name below.
		if (metaspaceName == null || (metaspaceName != null && metaspaceName.equals(""))) {
			metaspaceName = "default"; /* use default metaspace name */
		}
		config.put("hawk_domain", metaspaceName);
		config.put("as_listen_url", listenUrl);
		config.put("as_discover_url", discoverUrl);
		config.put("as_metaspace_name", metaspaceName);
		// Any of the four optional settings may be null; HashMap keeps null values, so their keys
		// are still present in the logged map.
		config.put("transport_timeout", asInvocationTimeout);
		config.put("as_receive_buffer_size", asReceiveBufferSize);
		config.put("as_virtual_node_count", asVirtualNodeCount);
		config.put("as_connection_retry_count", asConnectionRetryCount);

		Log.info(CNAME, MsgId.MSG_ID_01, "Configured AS Transport = " + config);

		/* initialize as resources */
		resourceFactory = ASResourceFactory.getInstance(config);

		/* get agent context in tuple */
		Tuple contextTuple = serializeAgent(agent);

		// The factory was obtained with the finished map, so every key must already be in place,
		// and it is initialized with the agent tuple before the protocol adapter starts.
		resourceFactory.init(contextTuple);
	}

	public void initTransports(final AgentRefreshHandler agentRefreshHandler, AgentArgs aa, Agent agent)
			throws Exception {

		Log.debug(CNAME, MsgId.MSG_ID_11, "initTransports...");

		initASTransport(aa, agent);

		// Stored before the thread starts because run reads the handler through this field. The
		// method returns without waiting for the adapter, and an exception from
		// startProtocolAdapter is only printed, never passed back to the caller.
		this.agentRefreshHandler = agentRefreshHandler;

		/* start the protocol adapter in its own thread */
		new Thread(new Runnable() {
			public void run() {
				try {
					ASAgentTransports.this.agentRefreshHandler.startProtocolAdapter();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "protocol-handler-thread").start();

		} /* end initTransports */

	/*
	 * use this method to get AS transport configuration
	 */
	public Map getASTransportMap() {
		// Returns the live map rather than a copy, so changes made by callers alter this
		// transport's configuration.
		return config;
	}

	public Object getASTransportArgs() {
		return transportArgs;
	}

	public ASResourceFactory getResourceFactory() {
		return  resourceFactory;
	}
	/**
	 * Returns the same factory as getResourceFactory.
	 */
	public ASResourceFactory getAsResourceFactory() {
		return  resourceFactory;
	}

	/**
	 * Build agent object from tuple.
	 * 
	 * @param agentTuple
	 *            Agent context in tuple
	 * @return Agent object
	 */
	private Agent deserializeAgent(Tuple agentTuple) {

		// Reads the same four keys that serializeAgent writes into the inner agent tuple, so the
		// argument must be that inner tuple, not the wrapper holding "component" and "value".
		String agentName = agentTuple.getString("name");
		String dns = agentTuple.getString("dns");
		String domain = agentTuple.getString("domain");
		long startTime = agentTuple.getLong("starttime");

		return new Agent(agentName, dns, domain, startTime);
	}

	/**
	 * Set agent object in tuple.
	 * 
	 * @return Agent context in tuple
	 */
	private Tuple serializeAgent(Agent agent) {

		Tuple tuple = Tuple.create();
		tuple.putString("component", "agent");
		Tuple agentTuple = Tuple.create();
		agentTuple.putString("name", agent.getName());
		agentTuple.putString("dns", agent.getDns());
		agentTuple.putString("domain", agent.getHawkDomain());
		agentTuple.putLong("starttime", agent.getStartTime());

		try {
			// If encoding fails, the stack trace is printed and the wrapper is still returned,
			// carrying only its "component" field.
			DefaultTupleCodec.getInstance().putInTuple(tuple, "value", agentTuple);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tuple;

	}
}
