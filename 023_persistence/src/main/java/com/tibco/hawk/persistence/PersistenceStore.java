/*
 * Contract for the backends the factory builds and the manager drives: init once with the store
 * config, create methods to prepare storage, save methods per record, with failures reported as
 * PersistenceStoreException.
 */
package com.tibco.hawk.persistence;

import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.Subscription;

import com.tibco.hawk.persistence.util.HawkAlert;

import java.util.Map;

public interface PersistenceStore {

	public void init(Map<String, Object> config) throws PersistenceStoreException;

	public void createSubscriptionDataStore(Subscription subscription) throws PersistenceStoreException;

	public void saveSubscriptionData(Subscription subscription, MicroAgentData agentData) throws PersistenceStoreException;

	public void createAlertStore() throws PersistenceStoreException;
	
	public void saveAlert(HawkAlert alert) throws PersistenceStoreException;
	
}
