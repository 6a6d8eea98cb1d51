package COM.TIBCO.hawk.agent.msghma;

import COM.TIBCO.hawk.util.tibems.TransportFactory;

import com.tibco.tibrv.TibrvTransport;

import java.util.Hashtable;

/**
 * Creates the transport of a configuration that names an EMS server (ems_url) instead of a
 * Rendezvous daemon. The transport work is done by the agent's EMS TransportFactory; the ssl_*
 * attributes are handed on under their own names.
 */
public class MsgHmaTransportFactory implements MsgHmaTransport {

    /**
     * Created lazily on first use; getInstance is synchronized, so concurrent first calls still
     * share one instance.
     */
    private static MsgHmaTransportFactory sInstance = null;

    public static synchronized MsgHmaTransportFactory getInstance() {
        if (sInstance == null) {
            sInstance = new MsgHmaTransportFactory();
        }
        return sInstance;
    }

    /**
     * @param params the transport slots of MsgHmaPluginMaLoader (EMS slots 5 to 21).
     */
    public TibrvTransport createMsgHmaTransport(Object[] params) {
        Hashtable environment = new Hashtable();
        // Only the non-null slots from EMS_SSL_PARAM_INDEX_START to EMS_PARAM_INDEX_END,
        // inclusive, are copied, each under the attribute name at the same index. params must have
        // at least EMS_PARAM_INDEX_END + 1 entries.
        for (int i = MsgHmaPluginMaLoader.EMS_SSL_PARAM_INDEX_START; i <= MsgHmaPluginMaLoader.EMS_PARAM_INDEX_END; i++) {
            if (params[i] != null) {
                environment.put(MsgHmaPluginMaLoader.s_transport_attrs[i], params[i]);
            }
        }

        try {
            return TransportFactory.createTibrvJMSTransport(
                    (String)params[MsgHmaPluginMaLoader.EMS_PARAM_INDEX_ems_url],
                    (String)params[MsgHmaPluginMaLoader.EMS_PARAM_INDEX_ems_clientid],
                    (String)params[MsgHmaPluginMaLoader.EMS_PARAM_INDEX_ems_uid],
                    (String)params[MsgHmaPluginMaLoader.EMS_PARAM_INDEX_ems_pw],
                    environment, true);
        } catch (RuntimeException e) {
            // Runtime exceptions pass through unchanged.
            throw e;
        } catch (Exception e) {
            // Checked exceptions are wrapped, keeping the message and cause, so this method
            // declares none.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
