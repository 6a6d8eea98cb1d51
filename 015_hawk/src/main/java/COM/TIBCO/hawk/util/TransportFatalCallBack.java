package COM.TIBCO.hawk.util;

/**
 * TransportFatalCallBack is a interface to signal that there is 
 * an unrecoverable condition in a connection and it needs to be reset.
 */
public interface TransportFatalCallBack {
    /**
     * Called when there is an unrecoverable error
     */
    void onUnrecoverableConnection(Exception ex);
}
