package COM.TIBCO.hawk.agent;

/**
 * A singleton class for accessing the AgentTransportFactory
 */
public class AgentTransportFactoryProvider {
	private AgentTransportFactory factory;
	private static AgentTransportFactoryProvider instance;

    /**
	 *  Get an instace of class AgentTransportFactoryProvider
	 *  @param aa AgentArgs
	 */
	public static synchronized AgentTransportFactoryProvider getInstance(AgentArgs aa) {
		// Later calls ignore their argument and return the first instance, whatever transport it
		// chose.
		if (instance == null)
			instance = new AgentTransportFactoryProvider(aa);

		return instance;
	}

    /**
	 * Get the factory for creating transport.
	 */
	public AgentTransportFactory getAgentTransportFactory() {
		return factory;
	}

	/**
	 * Create a AgentTransportFactoryProvider object based on the given AgentArgs
	 * @param aa AgentArgs
	 */
	private AgentTransportFactoryProvider(AgentArgs aa) {
		String clsNm = null;

		// AS is the default when no transport is selected; when several are set, AS, then RV, then
		// EMS wins.
		if (!aa.isAS() && !aa.isRV() && !aa.isEMS())
			aa.setAS(true);
		if (aa.isAS())
			clsNm = "COM.TIBCO.hawk.agent.transport.tibas.ASAgentTransportFactory";
		else if (aa.isRV())
			clsNm = "COM.TIBCO.hawk.agent.transport.tibrv.RVAgentTransportFactory";
		else if (aa.isEMS())
			clsNm = "COM.TIBCO.hawk.agent.transport.tibems.JmsAgentTransportFactory";

		try {
			// Failures are only printed, which leaves factory null; callers of
			// getAgentTransportFactory then fail with NullPointerException.
			factory = (AgentTransportFactory)Class.forName(clsNm).newInstance();
		}
        catch (InstantiationException e) {
        	e.printStackTrace();
        }
        catch (IllegalAccessException e) {
        	e.printStackTrace();
        }
        catch (ClassNotFoundException e) {
        	e.printStackTrace();
        }
	}
}
