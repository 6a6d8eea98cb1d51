package COM.TIBCO.hawk.console.nest.shared.tibas;

import COM.TIBCO.hawk.console.nest.shared.AgentID;
import COM.TIBCO.hawk.console.nest.shared.HawkSubjectNames;
import COM.TIBCO.hawk.talon.Agent;

/**
 *  This is a facade for the HawkSubjectNames class that makes the subjects
 *  usable as ActiveSpaces Tuple fields and keys
 */
public class ASHawkSubjectNames {

  /* #####################
   * Heartbeat Subjects
   * ##################### */
  /**
   * This will replace all invalid ActiveSpaces Tuple Field Characters ('.' and '>') with '-'
   * 
   * @param aid
   * @return
   */
  public static String getAgentHBSubject4(AgentID aid) {
    // Every getter below passes the HawkSubjectNames subject through replaceSpecialChars, so
    // results are never raw subjects and cannot be matched against them directly.
    return replaceSpecialChars(HawkSubjectNames.getAgentHBSubject4(aid));
  }
  
  /**
   * This will replace all invalid ActiveSpaces Tuple Field Characters ('.' and '>') with '-'
   * 
   * @param domain
   * @return
   */
  public static String getAgentHBSubject3(String domain) {
    return replaceSpecialChars(HawkSubjectNames.getAgentHBSubject3(domain));
  }
  
  /**
   * This will replace all invalid ActiveSpaces Tuple Field Characters ('.' and '>') with '-'
   * 
   * @param domain
   * @return
   */
  public static String getAgentHBSubject4(String domain) {
    return replaceSpecialChars(HawkSubjectNames.getAgentHBSubject4(domain));
  }
  
  /**
   * This will replace all invalid ActiveSpaces Tuple Field Characters ('.' and '>') with '-'
   * 
   * @param aid
   * @return
   */
  public static String getAgentInitialSubject(AgentID aid) {
    return replaceSpecialChars(HawkSubjectNames.getAgentInitialSubject(aid));
  }
  
  /**
   * This will replace all invalid ActiveSpaces Tuple Field Characters ('.' and '>') with '-'
   * 
   * @param aid
   * @return
   */
  public static String getRetransmitAlertsSubject(AgentID aid) {
    return replaceSpecialChars(HawkSubjectNames.getRetransmitAlertsSubject(aid));
  }
  
  
  
  /* #####################
   * Rule Base Subjects
   * ##################### */
  /**
   * This will replace all invalid ActiveSpaces Tuple Field Characters ('.' and '>') with '-'
   * 
   * @param aid
   * @return
   */
  public static String getRBEventSubject4(AgentID aid) {
    return replaceSpecialChars(HawkSubjectNames.getRBEventSubject4(aid));
  }
  
  /**
   * This will replace all invalid ActiveSpaces Tuple Field Characters ('.' and '>') with '-'
   * 
   * @param domain
   * @return
   */
  public static String getRBEventSubject3(String domain) {
    return replaceSpecialChars(HawkSubjectNames.getRBEventSubject3(domain));
  }
  
  /**
   * This will replace all invalid ActiveSpaces Tuple Field Characters ('.' and '>') with '-'
   * 
   * @param domain
   * @return
   */
  public static String getRBEventSubject4(String domain) {
    return replaceSpecialChars(HawkSubjectNames.getRBEventSubject4(domain));
  }
  
  /**
   * This will replace all invalid ActiveSpaces Tuple Field Characters ('.' and '>') with '-'
   * 
   * @param aid
   * @return
   */
  public static String getMAEventSubject4(AgentID aid) {
    return replaceSpecialChars(HawkSubjectNames.getMAEventSubject4(aid));
  }
  
  /**
   * This will replace all invalid ActiveSpaces Tuple Field Characters ('.' and '>') with '-'
   * 
   * @param domain
   * @return
   */
  public static String getMAEventSubject3(String domain) {
    return replaceSpecialChars(HawkSubjectNames.getMAEventSubject3(domain));
  }
  
  /**
   * This will replace all invalid ActiveSpaces Tuple Field Characters ('.' and '>') with '-'
   * 
   * @param domain
   * @return
   */
  public static String getMAEventSubject4(String domain) {
    return replaceSpecialChars(HawkSubjectNames.getMAEventSubject4(domain));
  }
  
  /* ################################
   * Subscription Management Subjects
   * ################################ */
  /**
   * This will replace all invalid ActiveSpaces Tuple Field Characters ('.' and '>') with '-'
   * 
   * @param domain
   * @param agent
   * @return
   */
  public static String getRemoteAccessSubject(String domain, Agent agent) {
    // The agent is handed to HawkSubjectNames unchanged; only the returned text is rewritten.
    return replaceSpecialChars(HawkSubjectNames.getRemoteAccessSubject(domain, agent));
  }
  
  /**
   * This will replace all invalid ActiveSpaces Tuple Field Characters ('.' and '>') with '-'
   * 
   * @param domain
   * @return
   */
  public static String getGroupOpSubject(String domain) {
    return replaceSpecialChars(HawkSubjectNames.getGroupOpSubject(domain));
  }
  
  /**
   * This will replace all invalid ActiveSpaces Tuple Field Characters ('.' and '>') with '-'
   * 
   * @param domain
   * @param agent
   * @return
   */
  public static String getSubPrefix(String domain, Agent agent) {
    return replaceSpecialChars(HawkSubjectNames.getSubPrefix(domain, agent));
  }
  
  /* #####################
   * Duplicate Name checking
   * ##################### */
  /**
   * This will replace all invalid ActiveSpaces Tuple Field Characters ('.' and '>') with '-'
   * 
   * @param agent
   * @return
   */
  public static String getDuplicateAgentCheckSubject(Agent agent) {
    return replaceSpecialChars(HawkSubjectNames.getDuplicateAgentCheckSubject(agent));
  }
  
  /**
   * This will replace all invalid ActiveSpaces Tuple Field Characters ('.' and '>') with '-'
   * 
   * @param fqn
   * @param hawkDomain
   * @return
   */
  public static String getDuplicateEventServiceCheckSubject(String fqn, String hawkDomain) {
    return replaceSpecialChars(HawkSubjectNames.getDuplicateEventServiceCheckSubject(fqn, hawkDomain));
  }
  
  /**
   * This entry point does nothing.
   */
  public static void main(String[] args) {

  }
  
  /**
   * The order matters: '.' and '>' first become '_', and then every '_' becomes '-', including any
   * '_' that was already in the subject. For example, "a.b_c>" gives "a-b-c-". Two subjects that
   * differ only in '.', '>' or '_' at the same place map to the same key.
   */
  static String replaceSpecialChars(String str) {
    // A null subject from HawkSubjectNames throws NullPointerException here.
    return str.replace('.', '_').replace('>', '_').replace('_', '-');
  }

}
