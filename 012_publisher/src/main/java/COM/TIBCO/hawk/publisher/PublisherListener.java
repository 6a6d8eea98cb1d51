package COM.TIBCO.hawk.publisher;

import COM.TIBCO.hawk.console.hawkeye.AgentID;

/**
 * The PublisherListener interface specifies a callback interface which is
 * used to provide notification of Hawk events to an application.  An instance
 * of the Publisher class will invoke appropriate methods on an application
 * object to notify the application that an alert or alert clear has occurred.
 */

public interface PublisherListener {
    /**
     * This method is called after the Hawk alert publisher has started and
     * is ready to receive alerts.
     */
    public void publisherStartup();

    /**
     * This method is called when the Hawk alert publisher is shutting down.
     */
    public void publisherShutdown();

    /**
     * This method is called by the Hawk alert publisher to notify the
     * publisher listener that an agent has become active and is now
     * being monitored for publishing of alerts.
     *
     * @param inPublisherAgent An object which identifies the Hawk agent.
     */
    public void publishAgentAlive(PublisherAgent inPublisherAgent);

    /**
     * This method is called by the Hawk alert publisher to notify the
     * publisher listener that an agent is no longer being monitored for
     * publishing of alerts.
     *
     * @param inPublisherAgent An object which identifies the Hawk agent.
     */
    public void publishAgentDead(PublisherAgent inPublisherAgent);

    /**
     * This method is called by the Hawk alert publisher to notify the
     * publisher listener that an alert has been received from a Hawk agent.
     *
     * @param inPublisherAlert An object which identifies the alert.
     */
    public void publishAlert(PublisherAlert inPublisherAlert);

    /**
     * This method is called by the Hawk alert publisher to notify the
     * publisher listener that an alert has been cleared by a Hawk agent.
     *
     * @param inAgentID        An object which identifies the Hawk agent
     *                         which raised the alert.
     * @param inPublisherAlert An object which identifies the cleared alert.
     * @param inType           A string which describes the type of clear alert.
     */
    public void publishAlertClear(AgentID inAgentID,
                                  PublisherAlert inPublisherAlert, String inType);
}
