/*
 * One Hawk domain as the console sees it: its transport, security policy and state, its agents,
 * its cluster and rulebase views, and calls that invoke a microagent method across many agents at
 * once.
 */
package com.tibco.hawkconsole.core;

import COM.TIBCO.hawk.jshma.plugin.HawkConsoleBase;
import COM.TIBCO.hawk.jshma.plugin.HawkConsoleException;
import COM.TIBCO.hawk.jshma.util.NamedArray;
import COM.TIBCO.hawk.jshma.util.NamedTabularData;
import COM.TIBCO.hawk.talon.MicroAgentException;

import com.tibco.uac.monitor.AlertValue;

import java.util.Iterator;
import java.util.List;

public interface HawkDomain {

  public String getHawkDomainName();
  public String getTransportType();
  public String getSecurityPolicy();
  public AlertValue getState();


  public int getNumberOfAgents();
  public Agent getAgent(String agentName);
  public Iterator getAllAgents();
  public List getAllAgentList();
  
  public Iterator getClusterViews();

  public Iterator getRulebaseViews();
 
	/** Returns a HawkConsoleBase instance which can be used for
	 * accessing the Hawk APIs. */
  
	public HawkConsoleBase getHawkConsoleBase();
  
  /**
   * Targets agents whose label matches the pattern and returns an array of tables; argument names
   * and values come paired in the NamedArray, with their types listed separately.
   */
  public NamedTabularData[] invokeHawkMethodOnNetwork(String agentLabelMatchPattern,
                                         NamedArray hmArgNameValueList,
                                         List hmArgTypes)
                                         throws MicroAgentException,
                                         HawkConsoleException;

  /**
   * Targets the agents in the list and the microagents that match the regular expression, and
   * sorts the outcome into a GroupOpResult.
   */
  public GroupOpResult invokeHawkMethodOnNetwork(List agentParam,
                                         String mAgentRegExp,
                                         NamedArray hmArgNameValueList)
                                         throws MicroAgentException,
                                         HawkConsoleException;
}
