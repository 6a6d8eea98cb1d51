package COM.TIBCO.hawk.publisher;

/**
 * Interface to receive notifications about events concerning the observed agent as extension to <CODE>PublisherListener</CODE>.
 */
public interface ExtPublisherListener extends PublisherListener
{
	/**
     * Called when a <CODE>PublisherRulebase</CODE> is added to the agent.
     */
    public void publishRulebaseAdded(PublisherRulebase inRulebase);
    
    /**
     * Called when a <CODE>PublisherRulebase</CODE> is removed from the agent.
     */
    public void publishRulebaseRemoved(PublisherRulebase inRulebase);

    /**
     * Called when a <CODE>PublisherMicroAgent</CODE> is added to the agent.
     */
    public void publishMicroAgentAdded(PublisherMicroAgent inAgent);
    
    /**
     * Called when a <CODE>PublisherMicroAgent</CODE> is removed from the agent.
     */
    public void publishMicroAgentRemoved(PublisherMicroAgent inAgent);    
}
