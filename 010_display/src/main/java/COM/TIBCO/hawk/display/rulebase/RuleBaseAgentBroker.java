package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.console.rulebase.HawkRuleBase;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.RepositoryComponent;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentException;

/**
 * This interface handles rulebase communications with a Hawk Agent.
 *
 * @see RuleBase31AI
 */
interface RuleBaseAgentBroker {
  /**
   * Retrieves a HawkRuleBase with the specified name.
   * @param hhn HawkHostNode containing the rulebase or script
   * @param repositoryComp repository component, or null to use the
   *  rulebase engine microagent
   * @param rbName rulebase or script name to retrieve
   * @return the retrieved rulebase, or null
   * @exception MicroAgentException if the microagent invocation fails
   */
  public HawkRuleBase retrieveRuleBase(HawkHostNode hhn,
                                       RepositoryComponent repositoryComp,
                                       String rbName)
    throws MicroAgentException;

  /**
   * Add the rulebase or script to the remote host's agent.
   *
   * @param hhn HawkHostNode containing the rulebase or script
   * @param repositoryComp repository component, or null to use the
   *  rulebase engine microagent
   * @param hrb the rulebase or script to add
   * @return MicroAgentData result of add execution
   * @exception MicroAgentException if either microagent is not found.
   */
  public MicroAgentData addRuleBase(HawkHostNode hhn,
                                    RepositoryComponent repositoryComp,
                                    HawkRuleBase hrb)
    throws MicroAgentException;

  /**
   * Update the rulebase or script on the remote host's agent.
   *
   * @param hhn HawkHostNode containing the rulebase or script
   * @param repositoryComp repository component, or null to use the
   *  rulebase engine microagent
   * @param hrb the rulebase or script to update
   * @return MicroAgentData result of update execution
   * @exception MicroAgentException if either microagent is not found.
   */
  public MicroAgentData updateRuleBase(HawkHostNode hhn,
                                       RepositoryComponent repositoryComp,
                                       HawkRuleBase hrb)
    throws MicroAgentException;

  /**
   * Delete the rulebase or script from the remote host's agent.
   *
   * @param hhn HawkHostNode containing the rulebase or script
   * @param repositoryComp repository component, or null to use the
   *  rulebase engine microagent
   * @param hrb the rulebase or script to delete
   * @return MicroAgentData result of delete execution
   * @exception MicroAgentException if either microagent is not found.
   */
  public MicroAgentData deleteRuleBase(HawkHostNode hhn,
                                       RepositoryComponent repositoryComp,
                                       HawkRuleBase hrb)
    throws MicroAgentException;

  /**
   * Create a method invocation for the given rulebase method.
   * @param hrb HawkRuleBase contained in the editor
   * @param methodName name of the method for this Method Invocation
   * @param isReqToRepository true if sent to Repository microagent
   * @return the constructed method invocation
   * @exception MicroAgentException if the arguments cannot be built
   */
  public MethodInvocation constructMethodInvocation(HawkRuleBase hrb,
                                                    String methodName,
                                                    boolean
                                                    isReqToRepository)
    throws MicroAgentException;

}
