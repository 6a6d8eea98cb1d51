package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.rulebase.RulebaseXML;
import COM.TIBCO.hawk.config.rbengine.rulebase.data.RulebaseConversion;
import COM.TIBCO.hawk.console.rulebase.HawkRuleBase;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.RepositoryComponent;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;

/**
 * This class implements the RuleBaseAgentBroker interface.
 *
 * @see HawkRuleBase
 * @see RuleBaseAgentBroker
 */
public class RuleBase31AI implements RuleBaseAgentBroker {
  /** Class name */
  static final String CNAME = RuleBase31AI.class.getName();

  /**
   * Set up and return the microagent ID for RuleBase microagent or
   * Repository microagent.
   * @param hhn HawkHostNode containing the rulebase or script
   * @param repositoryComp repository component; if non-null the Repository
   *  microagent ID is returned, otherwise the RuleBaseEngine microagent ID
   * @return microagent ID for either RuleBase or Repository
   * @exception MicroAgentException if either microagent is not found.
   */
  MicroAgentID getMAID(HawkHostNode hhn,
                       RepositoryComponent repositoryComp)
    throws MicroAgentException {
    // Stays null only until one of the two branches below assigns it; a null lookup result is
    // turned into an exception rather than returned.
    MicroAgentID maid = null;
    // check for presence of repository, if yes;
    // use the repository microagent
    if(repositoryComp != null)  {
      maid = hhn.getMicroAgentID("COM.TIBCO.hawk.microagent.Repository");
    } else {
      maid = hhn.getMicroAgentID("COM.TIBCO.hawk.microagent.RuleBaseEngine");
    }
    if(maid == null)  {
      // The same null test that chose the microagent picks the message, so the error names the
      // microagent that was actually looked up.
      if (repositoryComp != null)
        throw new MicroAgentException("Repository microagent not found!");
      else
        throw new MicroAgentException("Rulebase microagent not found!");
    }
    return maid;
  }

  /**
   * Retrieves a HawkRuleBase with the specified name.
   * @param hhn HawkHostNode containing the rulebase or script
   * @param repositoryComp repository component, or null to use the
   *  rulebase engine microagent
   * @param rbName rulebase or script name to retrieve
   * @return the retrieved rulebase, or null
   * @exception MicroAgentException if the microagent invocation fails
   * @see #getMAID
   */
  public HawkRuleBase retrieveRuleBase(HawkHostNode hhn,
                                       RepositoryComponent repositoryComp,
                                       String rbName)
    throws MicroAgentException    {
    HawkRuleBase retrievedHrb = null;

    try {
      // Runs inside the try, so a missing microagent reaches the caller as a new
      // MicroAgentException carrying only the original message.
      MicroAgentID maid = getMAID(hhn, repositoryComp);

      DataElement [] args = new DataElement[1];
      args[0] = new DataElement("RuleBase", rbName);
      MethodInvocation mi = new MethodInvocation("getRuleBases", args);
      MicroAgentData mad = hhn.invoke(maid, mi);

      // The cast assumes the reply data is a RulebaseXML array; any other type raises a
      // ClassCastException, which the catch below rewraps.
      RulebaseXML rbXMLs[] = (RulebaseXML [])mad.getData();

      // Only an exact single match is converted; an empty result or several results leave the
      // return value null rather than failing.
      if(rbXMLs.length == 1)  {
        Rulebase rb = new Rulebase(rbXMLs[0].getXMLReader());
        retrievedHrb = RulebaseConversion.getHawkRuleBase(rb);
      }
    }
    catch (Exception e) {
      // Every failure, including a null reply or conversion errors, is rewrapped with just the
      // message, so the original exception type and stack trace are lost.
      throw new MicroAgentException(e.getMessage());
    }
    return retrievedHrb;
  }

  /**
   * Add the rulebase or script to the remote host's agent.
   *
   * @param hhn HawkHostNode containing the rulebase or script
   * @param repositoryComp repository component, or null to use the
   *  rulebase engine microagent
   * @param hrb the rulebase or script to add
   * @return MicroAgentData result of add execution
   * @exception MicroAgentException if either microagent is not found.
   * @see #getMAID
   */
  public MicroAgentData addRuleBase(HawkHostNode hhn,
                                    RepositoryComponent repositoryComp,
                                    HawkRuleBase hrb)
    throws MicroAgentException {
    // check for presence of repository, if yes;
    // add to repository
    MicroAgentID maid = getMAID(hhn, repositoryComp);
    // The Repository microagent takes an extra "Notify" argument; this flag makes
    // constructMethodInvocation add it.
    boolean reqFlag = (repositoryComp != null)? true: false;
    MethodInvocation mi = constructMethodInvocation(hrb,"addRuleBase", reqFlag);
    return hhn.invoke(maid, mi);
  }

  /**
   * Update the rulebase or script on the remote host's agent.
   *
   * @param hhn HawkHostNode containing the rulebase or script
   * @param repositoryComp repository component, or null to use the
   *  rulebase engine microagent
   * @param hrb the rulebase or script to update
   * @return MicroAgentData result of update execution
   * @exception MicroAgentException if either microagent is not found.
   * @see #getMAID
   */
  public MicroAgentData updateRuleBase(HawkHostNode hhn,
                                       RepositoryComponent repositoryComp,
                                       HawkRuleBase hrb)
    throws MicroAgentException {
    // check for presence of repository, if yes;
    // update in repository
    MicroAgentID maid = getMAID(hhn, repositoryComp);
    boolean reqFlag = (repositoryComp != null)? true: false;
    MethodInvocation mi =
      constructMethodInvocation(hrb,"updateRuleBase", reqFlag);
    return hhn.invoke(maid, mi);
  }

    /**
   * Delete the rulebase or script from the remote host's agent.
   *
   * @param hhn HawkHostNode containing the rulebase or script
   * @param repositoryComp repository component, or null to use the
   *  rulebase engine microagent
   * @param hrb the rulebase or script to delete
   * @return MicroAgentData result of delete execution
   * @exception MicroAgentException if either microagent is not found.
   * @see #getMAID
   */
  public MicroAgentData deleteRuleBase(HawkHostNode hhn,
                                       RepositoryComponent repositoryComp,
                                       HawkRuleBase hrb)
    throws MicroAgentException {
    // check for presence of repository, if yes;
    // get microagent ID for either Repository or RuleBaseEngine
    MicroAgentID maid = getMAID(hhn, repositoryComp);
    // Delete sends only the rulebase name, so hrb needs a name but need not convert to XML.
    boolean reqFlag = (repositoryComp != null)? true: false;
    MethodInvocation mi = constructMethodInvocation(hrb,"deleteRuleBase",reqFlag);
    return hhn.invoke(maid, mi);
  }

  /**
   * Create a method invocation for the given rulebase method.
   * If the request method is "addRuleBase" or "updateRuleBase",
   * generate a RulebaseXML object for the rulebase.
   * If the request method is "deleteRuleBase",
   * only the rulebase name is passed.
   * @param hrb HawkRuleBase contained in the editor
   * @param methodName name of the method for this Method Invocation
   * @param isReqToRepository true if sent to Repository microagent,
   *  in which case a "Notify" argument set to false is added
   * @return the constructed method invocation
   * @exception MicroAgentException if the arguments cannot be built
   */
  public MethodInvocation constructMethodInvocation(HawkRuleBase hrb,
                                                    String methodName,
                                                    boolean
                                                    isReqToRepository)
    throws MicroAgentException {
    DataElement [] dataElements = null;
    try {
      // Only "deleteRuleBase" is special-cased; every other method name, including unknown ones,
      // gets the full rulebase XML as its argument.
      if(methodName.equals("deleteRuleBase")) {
        if(isReqToRepository) {
          dataElements = new DataElement[2];
          dataElements[0] = new DataElement("RuleBaseName", hrb.getName());
          // Repository requests always carry Notify set to false; engine requests never carry the
          // argument.
          dataElements[1] = new DataElement("Notify", new Boolean(false));
        } else {
          dataElements = new DataElement[1];
          dataElements[0] = new DataElement("RuleBaseName", hrb.getName());
        }
      } else {
        // Conversion happens inside the try, so a rulebase that cannot be converted surfaces as a
        // MicroAgentException.
        Rulebase rb = RulebaseConversion.getRulebase(hrb);
        RulebaseXML rbXML;
        rbXML = new RulebaseXML(rb);

        if(isReqToRepository) {
          dataElements = new DataElement[2];
          dataElements[0] = new DataElement("RulebaseXML", rbXML);
          dataElements[1] = new DataElement("Notify", new Boolean(false));
        } else {
          dataElements = new DataElement[1];
          dataElements[0] = new DataElement("RulebaseXML", rbXML);
        }
      }
    }
    catch (Exception e) {
      throw new MicroAgentException(e.getMessage());
    }
    return new MethodInvocation(methodName, dataElements);
  }
}
