package COM.TIBCO.hawk.agent.rbengine;

/**
 * Receives each alert the rulebase engine posts.
 */
public interface AlertPostedListener
{
    /**
     * @param r status of the rulebase that posted the alert.
     * @param a the alert.
     * @param engineState the state of the engine after the alert.
     * @param stateChanged true when the alert changed the engine's state.
     */
    public void onAlert(RBStatus r, RBAlert a, int engineState, boolean stateChanged);
}
