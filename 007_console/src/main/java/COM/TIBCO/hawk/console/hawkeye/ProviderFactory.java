package COM.TIBCO.hawk.console.hawkeye;

import java.util.Map;

/**
 * Picks the Provider for the transport named by the "hawk_transport" setting:
 * "tibrv" (the default), "tibems" or "tibas". Providers are loaded by class name,
 * so a transport's classes are needed only when it is used.
 */
public class ProviderFactory
{
    private static ProviderFactory instance;

    private ProviderFactory() {}

    public static synchronized ProviderFactory getInstance()
    {
        if (instance == null) {
            instance = new ProviderFactory();
        }
        return instance;
    }

    public Provider getProvider(Map config)
    {
        // config must not be null. A missing key selects RV, but a value that is not a String
        // fails the cast.
        String transport = (String)config.get("hawk_transport");
        if (transport == null) {
            transport = "tibrv";
        }
        String clsNm;
        if (transport.equals("tibrv")) {
            clsNm = "COM.TIBCO.hawk.console.hawkeye.tibrv.RVProvider";
        } else if (transport.equals("tibems")) {
            clsNm = "COM.TIBCO.hawk.console.hawkeye.tibems.JmsProvider";
        } else if (transport.equals("tibas")) {
            clsNm = "COM.TIBCO.hawk.console.hawkeye.tibas.ASProvider";
        } else {
            // Matching is exact, so any other value, including "TIBRV" in another letter case, is
            // rejected here.
            throw new RuntimeException("hawk_transport not recognized: " + transport);
        }
        try {
            // Each call creates a new Provider; only the factory itself is kept.
            return (Provider)Class.forName(clsNm).newInstance();
        } catch (Exception e) {
            // Load and instantiation failures are wrapped, so a transport whose classes are absent
            // fails only when it is selected.
            throw new RuntimeException("Cannot create Provider for hawk_transport " + transport + ": " + e, e);
        }
    }
}
