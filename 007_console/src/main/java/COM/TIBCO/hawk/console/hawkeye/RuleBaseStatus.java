package COM.TIBCO.hawk.console.hawkeye;

/**
 * The status of a rule base loaded on an agent: its name, checksum, state and
 * the IDs of its active alerts.
 */
public class RuleBaseStatus
{
    private COM.TIBCO.hawk.console.nest.shared.RuleBaseStatus nestRbs;

    /**
     * Every getter reads through to nestRbs, so a null argument fails on first use rather than
     * here.
     */
    public RuleBaseStatus(COM.TIBCO.hawk.console.nest.shared.RuleBaseStatus nestRbs)
    {
        this.nestRbs = nestRbs;
    }

    /**
     * Return the unique name of the rule base.
     * @return Name of the rule base.
     */
    public String getName()
    {
        return nestRbs.getName();
    }

    /**
     * Return the checksum of the rule base.
     * @return Checksum of the rule base.
     */
    public long getChecksum()
    {
        return nestRbs.getChecksum();
    }

    /**
     * Return the alert state of the rule base, 1 (NO_ALERT) to 4 (ALERT_HIGH).
     * @return State of the rule base.
     */
    public int getState()
    {
        // The raw nest state is never returned; it is always mapped through AlertMonitorEvent
        // first.
        return AlertMonitorEvent.mapAlertState(nestRbs.getState());
    }

    /**
     * Return the IDs of the alerts active in the rule base.
     * @return Active alert IDs.
     */
    public long[] getAlertIDs()
    {
        return nestRbs.getAlertIDs();
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof RuleBaseStatus))
        {
            return false;
        }
        // equals and hashCode both delegate to nestRbs, so wrappers of equal nest statuses are
        // equal and hash alike.
        return nestRbs.equals(((RuleBaseStatus)obj).nestRbs);
    }

    public int hashCode()
    {
        return nestRbs.hashCode();
    }

    public String toString()
    {
        return "RuleBaseStatus [name=" + getName() + ", state="
            + AlertMonitorEvent.stateToString(getState()) + "]";
    }
}
