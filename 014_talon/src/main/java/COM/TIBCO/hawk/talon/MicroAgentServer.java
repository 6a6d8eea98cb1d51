package COM.TIBCO.hawk.talon;

/**
 *  This {@code MicroAgentServer} interface provides a handle to multiple
 *  microagents.
 *
 */
public interface MicroAgentServer {

    /**
     * Remotely describes a microagent.
     *
     * @param maId the microagent ID
     * @return a microagent descriptor, which is never null
     * @throws MicroAgentNotFoundException if the specified microagent
     * is not found
     * @throws IllegalArgumentException if arguments are invalid.
     */
    MicroAgentDescriptor describe(MicroAgentID maId)
            throws MicroAgentException;

    /**
     * Remotely invokes a method on a microagent.
     *
     * @param maId the microagent ID
     * @param mi the method invocation
     * @return a microagent data described by the result of this method invocation
     * @throws MicroAgentException if method invocation fails
     * @throws IllegalArgumentException if arguments are invalid
     */
    MicroAgentData invoke(MicroAgentID maId, MethodInvocation mi)
            throws MicroAgentException;

    /**
     * Retrieves the list of microagent IDs that meet the specified
     * criteria.
     * The MicroAgentServer keeps track of all microagents currently
     * loaded and returns a list of microagent IDs based on filtering
     * specified by input parameters.
     * 
     * @param searchExpression the search expression for the microagent IDs
     * @return an array of serializable MicroAgentID objects showing all of the
     * hosted MicroAgents that match this selection criteria.
     * @throws MicroAgentException if this call is not supported
     */
    MicroAgentID[] getMicroAgentIDs(String searchExpression)
            throws MicroAgentException;

    /**
     * Retrieves the list of microagent IDs that meet the specified
     * criteria.
     * 
     * @param searchExpression the search expression for the microagent IDs
     * @param option an additional lookup option
     * @return an array of serializable MicroAgentID objects showing all of the
     * hosted MicroAgents that match this selection criteria.
     * @throws MicroAgentException if this call is not supported
     */
    MicroAgentID[] getMicroAgentIDs(String searchExpression, int option)
            throws MicroAgentException;

    /**
     * Invoke a method on each of the specified microagents.
     * The resulting information from each microagent in the
     * list returned is enclosed in a {@link MicroAgentData} object.
     * 
     * @param type the microagent IDs
     * @param mi the MethodInvocation
     * @return an array that contains a MicroAgentData object with the results
     * obtained by invoking the method on each specified microagent.
     * @throws MicroAgentException if this call is not supported
     */
    MicroAgentData[] groupOp(MicroAgentID[] type, MethodInvocation mi)
            throws MicroAgentException;

    /**
     * Create a subscription to pull microagent method.
     * 
     * @param maId the microagent ID
     * @param ms the method subscription
     * @param mh the subscription handler; never null
     * @param handback a handback object given to the handler in each callback;
     * may be null
     * @return a subscription; never null
     * @throws MicroAgentNotFoundException if the specified microagent
     * is not found
     * @throws IllegalArgumentException if arguments are invalid
     */
    Subscription subscribe(MicroAgentID maId, MethodSubscription ms,
            SubscriptionHandler mh, Object handback)
            throws MicroAgentException;
    
    /**
     * Retrieves the list of microagent IDs that meet the specified
     * criteria.
     * The MicroAgentServer keeps track of all microagents currently
     * loaded and returns a list of microagent IDs based on filtering
     * specified by input parameters.
     * 
     * @param name the microagent type
     * @param displayName the microagent localized name
     * @param instance the microagent instance
     * @param serviceName service name or pattern
     * @param serviceInstance the service instance
     * @return an array of serializable MicroAgentID objects showing all of the
     * hosted MicroAgents that match this selection criteria.
     * @throws MicroAgentException if this call is not supported
     */
    MicroAgentID[] getMicroAgentIDs(String name, String displayName,
            String instance, String serviceName, int serviceInstance)
            throws MicroAgentException;

    /**
     * Shuts down this microagent server.
     */
    void shutdown();

}
