/*
 * Filters Hawk subscription data and alert events against an XML configuration and passes the
 * matching ones to a persistence store. init must run first. It reads the config from the file
 * named by the system property persistence_config_file_path, or else from the classpath resource.
 * It then asks the factory for a store and loads the subscription and alert filters. While the
 * static isInitialized flag is false, every public create or save call returns at once, and store
 * failures are only printed, never passed to callers.
 */
package com.tibco.hawk.persistence;

import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.console.hawkeye.AlertMonitorEvent;
import COM.TIBCO.hawk.console.hawkeye.ConsoleLogger;
import COM.TIBCO.hawk.console.hawkeye.PersistenceManager;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.Subscription;

import com.tibco.hawk.persistence.util.ConfigAlert;
import com.tibco.hawk.persistence.util.ConfigSubscription;
import com.tibco.hawk.persistence.util.HawkAlert;
import com.tibco.hawk.persistence.util.XmlParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * 
 * Implementation of Persistence Manager Impl
 * 
 *
 */
public class PersistenceManagerImpl implements PersistenceManager {

	public static boolean DEBUG = false;
	
	/**
	 * Shared instance built at class load; it still needs init before it stores anything.
	 */
	public static PersistenceManager INSTANCE = new PersistenceManagerImpl();
	
	
	/**
	 * Static, so every instance shares its value; parseConfig sets it, and any failed step,
	 * including the store lookup, clears it.
	 */
	private static boolean isInitialized = false;
	
	private PersistenceStore ps; 

	/**
	 * Both filter lists stay null until init succeeds, and a null or empty list lets every
	 * subscription or alert through.
	 */
	private List<ConfigSubscription> configSubs;
	private List<ConfigAlert> configAlerts;
	
	@Override
	public void init() {
		// Order matters: initializeStore reads the store section the parser has just loaded, and
		// the filters are read only if both steps succeeded.
		parseConfig();
		initializeStore();
		if(isInitialized){
			configSubs = XmlParser.INSTANCE.getSubscriptionConfig();
			configAlerts = XmlParser.INSTANCE.getAlertConfig();
		}
	}


	private void parseConfig() {
		try {
			InputStream stream = null;

			// A set property is used on its own: a missing file throws, is caught below, and
			// leaves the manager inactive without falling back to the classpath resource.
			String filePath = System.getProperty("persistence_config_file_path");

			if (filePath != null) {
				File file = new File(filePath);
				stream = new FileInputStream(file);
			}

			if (stream == null) {
				stream = XmlParser.class.getResourceAsStream("/persistence_config.xml");
			}
			if (stream != null) {
				XmlParser.INSTANCE.parse(stream);
				isInitialized = true;
			} else {
				ConsoleLogger.log(ConsoleLogger.ERROR_LEVEL, "No persistence_config.xml found.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			isInitialized = false;
		}
	}
	
	
	private void initializeStore() {
		if(isInitialized){
			Map<String, Object> config = XmlParser.INSTANCE.getStoreConfig();
			if(DEBUG){
				ConsoleLogger.log(ConsoleLogger.DEBUG_LEVEL, "Initializing Persistence Store with Config : "+config);
			}
			try {
				// The factory is a process-wide singleton, so the config passed here only takes
				// effect on the first call.
				ps = PersistenceStoreFactory.getInstance(config).getPersistenceStore();
				if(ps == null){
					isInitialized = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				isInitialized  = false;
			}
		}
	}

	public void createSubscriptionDataStore(Subscription sub) {
		if(!isInitialized){
			return;
		}
		if(!isToSave(sub)){
			return;
		}
		try {
			ps.createSubscriptionDataStore(sub);
		} catch (PersistenceStoreException e) {
			e.printStackTrace();
		}
	}

	public void saveSubscriptionData(Subscription sub,
			MicroAgentData agentData) {
		if(!isInitialized){
			return;
		}
		if(!isToSave(sub)){
			return;
		}
		try {
			ps.saveSubscriptionData(sub, agentData);
		} catch (PersistenceStoreException e) {
			e.printStackTrace();
		}
	}

	public void createAlertStore() {
		if(!isInitialized){
			return;
		}
		try {
			ps.createAlertStore();
		} catch (PersistenceStoreException e) {
			e.printStackTrace();
		}
	}
	
	public void saveAlert(AlertMonitorEvent event) {
		if(!isInitialized){
			return;
		}
		HawkAlert alert = new HawkAlert(event);
		if(!isToSave(alert)){
			return;
		}
		try {
			ps.saveAlert(alert);
		} catch (PersistenceStoreException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * A subscription is kept when any entry matches agent, microagent and method, each equal or
	 * "*". For example, the entry agent "*", microagent "Self", method "getUptime" keeps that
	 * method's data from every agent.
	 */
	private boolean isToSave(Subscription sub){
		if(configSubs == null || configSubs.size() == 0){
			return true;
		}
		
		for (ConfigSubscription configSub:configSubs){
			String agentName = configSub.getAgentName();
			if(agentName.equals("*") || agentName.equals(sub.getMicroAgentID().getAgent().getName())){
				String microAgentName = configSub.getMicroAgentName();
				if(microAgentName.equals("*") || microAgentName.equals(sub.getMicroAgentID().getName())){
					String methodName =  configSub.getMethodName();
					if(methodName.equals("*") || methodName.equals(sub.getMethodSubscription().getMethodName())){
						return true;
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * Agent and rulebase match as for subscriptions, then priority 0 accepts any state, otherwise
	 * the alert state must reach it. With priority 2, states 2 and 3 pass and 1 does not.
	 * HawkAlert leaves the state 0 for clear events, so clears pass only entries with priority 0.
	 */
	private boolean isToSave(HawkAlert alert){
		if(configAlerts == null || configAlerts.size() == 0){
			return true;
		}
		
		for (ConfigAlert configAlert:configAlerts){
			String agentName = configAlert.getAgentName();
			AgentInstance instance = alert.getAgentInstance();
			if(agentName.equals("*") || agentName.equals(instance.getAgentID().getName())){
				String rulebaseName = configAlert.getRulebaseName();
				if(rulebaseName.equals("*") || rulebaseName.equals(alert.getRulebaseName())){
					int priority = configAlert.getPriority();
					if(priority == 0 || priority <= alert.getAlertState()){
						return true;
					}
				}
			}
		}		
		return false;
	}
	
	public static void main(String[] args){
	}
	
}
