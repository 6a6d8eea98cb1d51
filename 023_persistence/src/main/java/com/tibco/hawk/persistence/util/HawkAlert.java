package com.tibco.hawk.persistence.util;

import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.console.hawkeye.AlertMonitorEvent;
import COM.TIBCO.hawk.console.hawkeye.ClearAlertEvent;
import COM.TIBCO.hawk.console.hawkeye.PostAlertEvent;
import COM.TIBCO.hawk.console.hawkeye.RuleBaseStatus;

import java.util.Properties;

/**
 * Flat copy of a post or clear alert event for the store and the alert filter. Fields that belong
 * only to the other event kind stay null or 0.
 */
public class HawkAlert {

	private boolean isClearAlert;
	
	private AgentInstance agentInstance;

	private String alertText;

	private int alertState;

	private long alertId;

	private long timeGenerated;

	private int ruleBaseEngineState;

	private RuleBaseStatus rulebaseStatus;
	private String rulebaseName;
	
	private String rule;

	private String test;

	private String dataSource;

	private String dataIndex;

	private String action;

	private Properties postAlertProperties;

	private String clearedReason;
	
	public HawkAlert() {
		this.alertState = 0;
		this.alertId = 0;
		this.timeGenerated = 0;
		this.ruleBaseEngineState = 0;
		this.rulebaseName = null;
	}

	/**
	 * Post events fill state, text and properties. Clear events fill only the cleared reason and
	 * keep alertState at 0. Any other event type leaves both sets unset and isClearAlert false.
	 */
	public HawkAlert(AlertMonitorEvent event) {
		agentInstance = event.getAgentInstance();
		alertId = event.getAlertID();
		timeGenerated = event.getTimeGenerated();
		ruleBaseEngineState = event.getRuleBaseEngineState();
		rulebaseStatus = event.getRuleBaseStatus();
		// Assumes the event always carries a rulebase status; a null one throws here.
		rulebaseName = rulebaseStatus.getName();
		if(event instanceof PostAlertEvent){
			isClearAlert = false;
			alertState = ((PostAlertEvent) event).getAlertState();
			alertText = ((PostAlertEvent) event).getAlertText();
			postAlertProperties = ((PostAlertEvent) event).getProperties();
			// Rule, Test, DataSource, DataIndex and Action are read from the post properties by
			// these exact keys and are null when absent.
			rule = (String) ((PostAlertEvent) event).getProperties().get("Rule");
			test = (String) ((PostAlertEvent) event).getProperties().get("Test");
			dataSource = (String) ((PostAlertEvent) event).getProperties().get("DataSource");
			dataIndex = (String) ((PostAlertEvent) event).getProperties().get("DataIndex");
			action = (String) ((PostAlertEvent) event).getProperties().get("Action");
		}else if (event instanceof ClearAlertEvent){
			isClearAlert = true;
			clearedReason = ((ClearAlertEvent) event).getReasonClearedText();
		}
	}
	
	/**
	 * @return the isClearAlert
	 */
	public boolean isClearAlert() {
		return isClearAlert;
	}

	/**
	 * @param isClearAlert the isClearAlert to set
	 */
	public void setClearAlert(boolean isClearAlert) {
		this.isClearAlert = isClearAlert;
	}

	/**
	 * @return the agentInstance
	 */
	public AgentInstance getAgentInstance() {
		return agentInstance;
	}

	/**
	 * @param agentInstance
	 *            the agentInstance to set
	 */
	public void setAgentInstance(AgentInstance agentInstance) {
		this.agentInstance = agentInstance;
	}

	/**
	 * @return the alertText
	 */
	public String getAlertText() {
		return alertText;
	}

	/**
	 * @param alertText
	 *            the alertText to set
	 */
	public void setAlertText(String alertText) {
		this.alertText = alertText;
	}

	/**
	 * @return the alertState
	 */
	public int getAlertState() {
		return alertState;
	}

	/**
	 * @param alertState
	 *            the alertState to set
	 */
	public void setAlertState(int alertState) {
		this.alertState = alertState;
	}

	/**
	 * @return the alertId
	 */
	public long getAlertId() {
		return alertId;
	}

	/**
	 * @param alertId
	 *            the alertId to set
	 */
	public void setAlertId(long alertId) {
		this.alertId = alertId;
	}

	/**
	 * @return the timeGenerated
	 */
	public long getTimeGenerated() {
		return timeGenerated;
	}

	/**
	 * @param timeGenerated
	 *            the timeGenerated to set
	 */
	public void setTimeGenerated(long timeGenerated) {
		this.timeGenerated = timeGenerated;
	}

	/**
	 * @return the ruleBaseEngineState
	 */
	public int getRuleBaseEngineState() {
		return ruleBaseEngineState;
	}

	/**
	 * @param ruleBaseEngineState
	 *            the ruleBaseEngineState to set
	 */
	public void setRuleBaseEngineState(int ruleBaseEngineState) {
		this.ruleBaseEngineState = ruleBaseEngineState;
	}

	/**
	 * @return the rulebaseStatus
	 */
	public RuleBaseStatus getRulebaseStatus() {
		return rulebaseStatus;
	}

	/**
	 * @param rulebaseStatus
	 *            the rulebaseStatus to set
	 */
	public void setRulebaseStatus(RuleBaseStatus rulebaseStatus) {
		this.rulebaseStatus = rulebaseStatus;
	}

	/**
	 * @return the rulebaseName
	 */
	public String getRulebaseName() {
		return rulebaseName;
	}

	/**
	 * @param rulebaseName
	 *            the rulebaseName to set
	 */
	public void setRulebaseName(String rulebaseName) {
		this.rulebaseName = rulebaseName;
	}

	/**
	 * @return the rule
	 */
	public String getRule() {
		return rule;
	}

	/**
	 * @param rule
	 *            the rule to set
	 */
	public void setRule(String rule) {
		this.rule = rule;
	}

	/**
	 * @return the test
	 */
	public String getTest() {
		return test;
	}

	/**
	 * @param test
	 *            the test to set
	 */
	public void setTest(String test) {
		this.test = test;
	}

	/**
	 * @return the dataSource
	 */
	public String getDataSource() {
		return dataSource;
	}

	/**
	 * @param dataSource
	 *            the dataSource to set
	 */
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * @return the dataIndex
	 */
	public String getDataIndex() {
		return dataIndex;
	}

	/**
	 * @param dataIndex
	 *            the dataIndex to set
	 */
	public void setDataIndex(String dataIndex) {
		this.dataIndex = dataIndex;
	}

	/**
	 * @return the action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * @param action
	 *            the action to set
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * @return the postAlertProperties
	 */
	public Properties getPostAlertProperties() {
		return postAlertProperties;
	}

	/**
	 * @param postAlertProperties
	 *            the postAlertProperties to set
	 */
	public void setPostAlertProperties(Properties postAlertProperties) {
		this.postAlertProperties = postAlertProperties;
	}

	/**
	 * @return the clearedReason
	 */
	public String getClearedReason() {
		return clearedReason;
	}

	/**
	 * @param clearedReason
	 *            the clearedReason to set
	 */
	public void setClearedReason(String clearedReason) {
		this.clearedReason = clearedReason;
	}
	
	@Override
	public String toString() {
		return "HawkAlert [AgentInstance="+agentInstance+" isClearAlert=" + isClearAlert + ", alertText=" + alertText + ", alertState="
				+ alertState + ", alertId=" + alertId + ", timeGenerated="
				+ timeGenerated + ", ruleBaseEngineState="
				+ ruleBaseEngineState + ", rulebaseStatus=" + rulebaseStatus
				+ ", rulebaseName=" + rulebaseName + ", rule=" + rule
				+ ", test=" + test + ", dataSource=" + dataSource
				+ ", dataIndex=" + dataIndex + ", action=" + action
				+ ", postAlertProperties=" + postAlertProperties
				+ ", clearedReason=" + clearedReason + "]";
	}

}
