package com.tibco.hawk.persistence.file;

import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.Subscription;

import com.tibco.hawk.persistence.PersistenceStore;
import com.tibco.hawk.persistence.PersistenceStoreException;
import com.tibco.hawk.persistence.util.HawkAlert;

import java.util.Map;

/**
 * Every operation is a no-op; selecting "file" accepts data and stores nothing.
 */
public class FilePersistenceStore implements PersistenceStore {

	@Override
	public void init(Map<String, Object> config)
			throws PersistenceStoreException {
	}

	@Override
	public void createSubscriptionDataStore(Subscription subscription)
			throws PersistenceStoreException {
	}

	@Override
	public void saveSubscriptionData(Subscription subscription,
			MicroAgentData agentData) throws PersistenceStoreException {
	}

	@Override
	public void createAlertStore() throws PersistenceStoreException {
	}

	@Override
	public void saveAlert(HawkAlert alert) throws PersistenceStoreException {
	}
	
}
