package COM.TIBCO.hawk.agent.rbengine;

/**
 * Receives each alert clear of the rulebase engine.
 */
public interface AlertClearedListener
{
    /**
     * @param r status of the rulebase whose alert cleared.
     * @param c the clear.
     */
    public void onClear(RBStatus r, RBClear c);
}
