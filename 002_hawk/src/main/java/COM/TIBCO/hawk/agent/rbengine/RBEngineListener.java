package COM.TIBCO.hawk.agent.rbengine;

/**
 * Receives rulebase engine events. Every callback except onInitial passes the full status array
 * along with the index of the entry it concerns, so a listener can update its own copy by
 * position. RBStatus.equals also compares alert IDs in array order, so two statuses with the same
 * IDs in a different order count as different. A listener that compares a new status with the
 * previous one can therefore see a change where the set of alert IDs is the same.
 */
public interface RBEngineListener
{
    /**
     * When the rulebase engine is initialized, initial values of
     * the RBstatus of all the rulebases are send to this event.
     * @param consts value of RBstatus(name, state, checksum, alertids) objects.
     */
    public void onInitial(RBStatus[] consts, int engineState);

    /**
     * OnRBAdded: When the rulebase engine is in initial or receives a new rulebase
     * this event is sent to this event.
     * @param consts value of RBStatus objects after the new rulebase is added
     * @param index current index(position) of the new rulebases's status
     * @param newRb value of RBStatus of the new rulebase which is added.
     * @param isactive flag, if true a new rulebase is add and active, otherwise - inactive
     */
    public void onRBAdded(RBStatus[] consts, int index, RBStatus newRb, boolean isactive);

    /**
     * When the rulebase engine detects removing of a rulebases from actual configuration
     * this event is send to listeners of this event.
     * @param consts value of RBStatus objects after the rulebase is removed
     * @param index current index(position) of the deleted rulebase's status
     * @param deletedRb value of RBStatus of the removed rulebases.
     * @param isactive flag, if true the deleted rulebase was active,
     *                 otherwise - inactive
     */
    public void onRBRemoved(RBStatus[] consts, int index, RBStatus deletedRb, boolean isactive);

    /**
     * Whenever a non-terminal change occures to one of the rulebases the last status
     * is stored at position 'index' and this event is sent to the users of this event.
     * @param consts value of RBStatus objects
     * @param index current index(position) of the updated status
     * @param status new value of the RBStatus
     */
    public void onRBUpdated(RBStatus[] consts, int index, RBStatus status);

    /**
     * When one of the rulebases generates an alert, this event is sent to the users of the RuleBase engine Listener.
     * @param consts value of RBStatus objects
     * @param index current index(position) of the updated status
     * @param Rbalert value of RBStatus of the the rulebases that has given the alert.
     * @param alert value that contains information for the alert itself
     * @param isterminal if isterminal = true then at least one of the rules has terminally
     *                   changed. Otherwise at least 1 rule has non-terminaly changed.
     * @param newRuleAlert  - if newRuleAlert = true this is the first time this alert is generated
     */
    public void onAlert(RBStatus[] consts, int index, RBStatus Rbalert, RBAlert alert, boolean  isterminal, boolean newRuleAlert);

    /**
     * When one of the rulebases clears an alert, this event is sent to the users of the RuleBase engine Listener.
     * @param consts value of RBStatus objects
     * @param index current index(position) of the updated status
     * @param Rbalert value of RBStatus of the the rulebases that has given the alert.
     * @param clear value of the alert that has been cleared.
     * @param isterminal if isterminal = true then at least one of the rules has terminally
     *                   changed. Otherwise at least 1 rule has non-terminaly changed.
     * @param removedAlert  - if removedAlert = true then all rules
     *                         generating this alert are not in alert.
     */
    public void onClear(RBStatus[] consts, int index, RBStatus Rbalert, RBClear clear, boolean isterminal, boolean removedAlert);

}
