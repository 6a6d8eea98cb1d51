package COM.TIBCO.hawk.util;

/**
 * TransportRecoveryCallBack is a interface used by transport implementations
 * to indicate problems in a connection
 */
public interface TransportRecoveryCallBack {
    /**
     * called when the transport is in the recovery mode.
     */
    void		onTransportDisconnected();

    /**
     * called when the transport goes back to be connected again
     */
    void		onTransportRecovered();

}
