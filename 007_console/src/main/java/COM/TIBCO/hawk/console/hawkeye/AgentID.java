package COM.TIBCO.hawk.console.hawkeye;

/**
 * Identifies an agent by its name, DNS name and Hawk domain. Agent IDs are
 * typically compared using the .equals() method.
 */
public class AgentID
{
    /**
     * Every call delegates to this wrapped ID, so a null value fails on the first getter, on
     * equals and on hashCode.
     */
    private COM.TIBCO.hawk.console.nest.shared.AgentID nestAid;
    
    public AgentID(COM.TIBCO.hawk.console.nest.shared.AgentID nestAid)
    {
        this.nestAid = nestAid;
    }
    
    /**
     * Return the name of the agent.
     * @return Name of the agent.
     */
    public String getName()
    {
        return nestAid.getName();
    }
    
    /**
     * Return the DNS name of the agent.
     * @return DNS name of the agent.
     */
    public String getDns()
    {
        return nestAid.getDns();
    }

    /**
     * Return the hawk domain of the agent.
     * @return Hawk domain of the agent.
     */
    public String getHawkDomain()
    {
        return nestAid.getHawkDomain();
    }

    /**
     * Two IDs are equal only when their wrapped IDs are equal; a subclass instance can compare
     * equal too, since the test is instanceof.
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof AgentID))
        {
            return false;
        }
        return nestAid.equals(((AgentID)obj).nestAid);
    }
    
    /**
     * Kept in step with equals so that IDs work as keys in hash-based maps and sets.
     */
    public int hashCode()
    {
        return nestAid.hashCode();
    }

    public String toString()
    {
        return "AgentID [nestAid=" + nestAid + "]";
    }
}
