package COM.TIBCO.hawk.agent.rbengine;

/**
 * Receives, every 5 seconds, the number of alerts posted in the last 5, 10,
 * 15, 30 and 60 seconds.
 */
public interface AlertCountListener
{
    /**
     * Counts over all rulebases.
     */
    public void onAlertCountStats(int sec5, int sec10, int sec15, int sec30, int sec60);

    /**
     * Counts of one rulebase.
     */
    public void onAlertCountStatsForRuleBase(String ruleBaseName, int sec5, int sec10, int sec15, int sec30, int sec60);
}
