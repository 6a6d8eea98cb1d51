package com.tibco.hawkconsole.core;

import com.tibco.uac.monitor.AlertValue;

import java.util.Iterator;

/**
 * Groups the agents that hold one rulebase, together with the highest alert level among them.
 */
public interface RulebaseView {
	
	public String getRulebaseID();
  public String getRulebaseName(); 

  public Iterator getAgents();
  public AlertValue getHighestAlertValue();
}
