package COM.TIBCO.hawk.agent.mafactories;

/**
 * A service that discovers applications speaking AMI over one transport and
 * adds a microagent for each of them.
 */
public interface AmiService {

    /**
     * Ask every AMI application on the transport to announce itself.
     */
    public void sendAnnouncementRequest() throws Exception;

    /**
     * Stop the service.
     */
    public void shutdown();
}
