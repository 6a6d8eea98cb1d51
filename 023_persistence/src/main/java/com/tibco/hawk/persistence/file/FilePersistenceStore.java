package com.tibco.hawk.persistence.file;

import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.Subscription;

import com.tibco.hawk.persistence.PersistenceStore;
import com.tibco.hawk.persistence.PersistenceStoreException;
import com.tibco.hawk.persistence.util.HawkAlert;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Writes text files in the directory named by "file.directory" (default: the working
 * directory): one file per subscribed agent, microagent and method, and alerts.txt. Each save
 * appends one tab-separated line.
 */
public class FilePersistenceStore implements PersistenceStore {

	public static final String FILE_DIRECTORY = "file.directory";

	public static final String ALERT_FILE = "alerts.txt";

	private File directory;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	@Override
	public void init(Map<String, Object> config)
			throws PersistenceStoreException {
		String dir = (String) config.get(FILE_DIRECTORY);
		directory = new File(dir == null ? "." : dir);
		if (!directory.isDirectory() && !directory.mkdirs()) {
			throw new PersistenceStoreException("Cannot create persistence directory " + directory);
		}
	}

	@Override
	public void createSubscriptionDataStore(Subscription subscription)
			throws PersistenceStoreException {
		create(subscriptionFile(subscription));
	}

	/**
	 * Line: time received, agent, microagent, method, data.
	 */
	@Override
	public void saveSubscriptionData(Subscription subscription,
			MicroAgentData agentData) throws PersistenceStoreException {
		MicroAgentID id = subscription.getMicroAgentID();
		append(subscriptionFile(subscription), format(new Date()) + "\t" + agentName(id) + "\t"
				+ id.getName() + "\t" + subscription.getMethodSubscription().getMethodName()
				+ "\t" + agentData.getData());
	}

	@Override
	public void createAlertStore() throws PersistenceStoreException {
		create(new File(directory, ALERT_FILE));
	}

	/**
	 * Line: time generated, agent, rulebase, alert id, POST or CLEAR, alert state, then the alert
	 * text, rule, test, data source, data index and action of a post or the reason of a clear.
	 */
	@Override
	public void saveAlert(HawkAlert alert) throws PersistenceStoreException {
		String line = format(new Date(alert.getTimeGenerated())) + "\t"
				+ alert.getAgentInstance().getAgentID().getName() + "\t" + alert.getRulebaseName()
				+ "\t" + alert.getAlertId() + "\t" + (alert.isClearAlert() ? "CLEAR" : "POST")
				+ "\t" + alert.getAlertState();
		if (alert.isClearAlert()) {
			line += "\t" + alert.getClearedReason();
		} else {
			line += "\t" + alert.getAlertText() + "\t" + alert.getRule() + "\t" + alert.getTest()
					+ "\t" + alert.getDataSource() + "\t" + alert.getDataIndex() + "\t"
					+ alert.getAction();
		}
		append(new File(directory, ALERT_FILE), line);
	}

	private File subscriptionFile(Subscription subscription) {
		MicroAgentID id = subscription.getMicroAgentID();
		String name = agentName(id) + "_" + id.getName() + "_"
				+ subscription.getMethodSubscription().getMethodName();
		return new File(directory, name.replaceAll("[^A-Za-z0-9._-]", "_") + ".txt");
	}

	/**
	 * A microagent ID without an agent is the local agent's.
	 */
	private static String agentName(MicroAgentID id) {
		return id.getAgent() == null ? "" : id.getAgent().getName();
	}

	private synchronized String format(Date date) {
		return dateFormat.format(date);
	}

	private static void create(File file) throws PersistenceStoreException {
		try {
			file.createNewFile();
		} catch (IOException e) {
			throw new PersistenceStoreException("Cannot create " + file, e);
		}
	}

	private static synchronized void append(File file, String line) throws PersistenceStoreException {
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			try {
				out.write(line.replace('\n', ' ') + System.getProperty("line.separator"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new PersistenceStoreException("Cannot write to " + file, e);
		}
	}
	
}
