/*
 * Persists subscription data and alerts over one JDBC connection that init opens and that is kept
 * for the object's lifetime. Each save first makes sure its table exists through createTable,
 * which checks the database metadata before issuing CREATE TABLE. It then inserts through a
 * prepared statement that is closed in finally. The public store methods are synchronized, so the
 * shared connection and the table flags are used by one thread at a time, and SQL errors surface
 * as PersistenceStoreException.
 */
package com.tibco.hawk.persistence.db;

import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.talon.TabularData;

import com.tibco.hawk.persistence.PersistenceStore;
import com.tibco.hawk.persistence.PersistenceStoreException;
import com.tibco.hawk.persistence.util.HawkAlert;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Map;

/**
 * Writes to a JDBC database named by "db.url" ("db.driver", "db.user" and "db.password" as
 * needed) in two tables, made on first use: SUBSCRIPTION_DATA, one record per row of the data
 * (a composite is one row, a table one per row), and ALERT_DATA, one record per posted or
 * cleared alert.
 */
public class DatabasePersistenceStore implements PersistenceStore {

	/**
	 * Keys read from the store config map handed over by the factory.
	 */
	public static final String DB_DRIVER = "db.driver";
	public static final String DB_URL = "db.url";
	public static final String DB_USER = "db.user";
	public static final String DB_PASSWORD = "db.password";

	private static final String SUBSCRIPTION_TABLE = "SUBSCRIPTION_DATA";
	private static final String ALERT_TABLE = "ALERT_DATA";

	private Connection connection;

	/**
	 * These flags skip the metadata lookup after the first success; they are set only once
	 * createTable has returned without throwing.
	 */
	private boolean hasSubscriptionTable = false;
	private boolean hasAlertTable = false;

	@Override
	public void init(Map<String, Object> config)
			throws PersistenceStoreException {
		// A named driver class is loaded so that it registers with DriverManager; if none is
		// named, getConnection must find a driver for the URL by itself.
		String driver = (String) config.get(DB_DRIVER);
		try {
			if (driver != null && driver.length() > 0) {
				Class.forName(driver);
			}
			// Missing user or password entries are passed on as null.
			connection = DriverManager.getConnection((String) config.get(DB_URL),
					(String) config.get(DB_USER), (String) config.get(DB_PASSWORD));
		} catch (Exception e) {
			throw new PersistenceStoreException("Cannot connect to the persistence database "
					+ config.get(DB_URL), e);
		}
	}

	@Override
	public synchronized void createSubscriptionDataStore(Subscription subscription)
			throws PersistenceStoreException {
		if (!hasSubscriptionTable) {
			createTable(SUBSCRIPTION_TABLE, "TIME_RECEIVED TIMESTAMP, AGENT_NAME VARCHAR(255), "
					+ "MICROAGENT_NAME VARCHAR(255), METHOD_NAME VARCHAR(255), DATA_ROW INTEGER, "
					+ "DATA VARCHAR(4000)");
			hasSubscriptionTable = true;
		}
	}

	@Override
	public synchronized void saveSubscriptionData(Subscription subscription,
			MicroAgentData agentData) throws PersistenceStoreException {
		// Saving does not rely on createSubscriptionDataStore having been called, since it runs it
		// here; the lock is reentrant, so the nested synchronized call does not block.
		createSubscriptionDataStore(subscription);
		MicroAgentID id = subscription.getMicroAgentID();
		Object data = agentData.getData();
		String[] rows;
		// Composite data with elements a and b becomes one row "a, b". A table with three rows
		// becomes three records with DATA_ROW 0, 1 and 2. A null table gives no records, and any
		// other value becomes one row of String.valueOf, "null" for null.
		if (data instanceof CompositeData) {
			rows = new String[] { join(((CompositeData) data).getDataElements()) };
		} else if (data instanceof TabularData) {
			DataElement[][] table = ((TabularData) data).getAllDataElements();
			rows = new String[table == null ? 0 : table.length];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = join(table[i]);
			}
		} else {
			rows = new String[] { String.valueOf(data) };
		}
		// All rows of one sample share this timestamp, so they can be grouped by it together with
		// DATA_ROW.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		try {
			PreparedStatement ps = connection.prepareStatement("INSERT INTO " + SUBSCRIPTION_TABLE
					+ " (TIME_RECEIVED, AGENT_NAME, MICROAGENT_NAME, METHOD_NAME, DATA_ROW, DATA)"
					+ " VALUES (?, ?, ?, ?, ?, ?)");
			try {
				// Each row is its own executeUpdate; under JDBC's default auto-commit, each one is
				// committed as it runs.
				for (int i = 0; i < rows.length; i++) {
					ps.setTimestamp(1, now);
					// A microagent ID without an agent is stored with an empty agent name.
					ps.setString(2, id.getAgent() == null ? "" : id.getAgent().getName());
					ps.setString(3, id.getName());
					ps.setString(4, subscription.getMethodSubscription().getMethodName());
					ps.setInt(5, i);
					ps.setString(6, rows[i]);
					ps.executeUpdate();
				}
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw new PersistenceStoreException("Cannot save subscription data", e);
		}
	}

	@Override
	public synchronized void createAlertStore() throws PersistenceStoreException {
		if (!hasAlertTable) {
			createTable(ALERT_TABLE, "ALERT_ID BIGINT, TIME_GENERATED TIMESTAMP, "
					+ "AGENT_NAME VARCHAR(255), RULEBASE_NAME VARCHAR(255), CLEARED INTEGER, "
					+ "ALERT_STATE INTEGER, RULEBASE_ENGINE_STATE INTEGER, ALERT_TEXT VARCHAR(4000), "
					+ "ALERT_RULE VARCHAR(255), ALERT_TEST VARCHAR(4000), DATA_SOURCE VARCHAR(255), "
					+ "DATA_INDEX VARCHAR(255), ALERT_ACTION VARCHAR(255), CLEARED_REASON VARCHAR(4000)");
			hasAlertTable = true;
		}
	}

	@Override
	public synchronized void saveAlert(HawkAlert alert) throws PersistenceStoreException {
		// Ensures ALERT_DATA exists on every save, as saveSubscriptionData does for its table.
		createAlertStore();
		try {
			PreparedStatement ps = connection.prepareStatement("INSERT INTO " + ALERT_TABLE
					+ " (ALERT_ID, TIME_GENERATED, AGENT_NAME, RULEBASE_NAME, CLEARED, ALERT_STATE,"
					+ " RULEBASE_ENGINE_STATE, ALERT_TEXT, ALERT_RULE, ALERT_TEST, DATA_SOURCE,"
					+ " DATA_INDEX, ALERT_ACTION, CLEARED_REASON)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			try {
				ps.setLong(1, alert.getAlertId());
				// timeGenerated holds milliseconds since the epoch, as Timestamp expects.
				ps.setTimestamp(2, new Timestamp(alert.getTimeGenerated()));
				ps.setString(3, alert.getAgentInstance().getAgentID().getName());
				ps.setString(4, alert.getRulebaseName());
				// CLEARED is 1 for a clear event and 0 for a post; on a clear, the post-only
				// fields of HawkAlert are unset.
				ps.setInt(5, alert.isClearAlert() ? 1 : 0);
				ps.setInt(6, alert.getAlertState());
				ps.setInt(7, alert.getRuleBaseEngineState());
				ps.setString(8, alert.getAlertText());
				ps.setString(9, alert.getRule());
				ps.setString(10, alert.getTest());
				ps.setString(11, alert.getDataSource());
				ps.setString(12, alert.getDataIndex());
				ps.setString(13, alert.getAction());
				ps.setString(14, alert.getClearedReason());
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw new PersistenceStoreException("Cannot save alert", e);
		}
	}

	/**
	 * Creates the table unless the database already has it (looked up as written, in upper and
	 * in lower case, as databases differ in how they keep names).
	 */
	private void createTable(String name, String columns) throws PersistenceStoreException {
		try {
			// The name is passed as a metadata search pattern, in which "_" matches any single
			// character.
			ResultSet rs = connection.getMetaData().getTables(null, null, name, null);
			boolean exists = rs.next();
			rs.close();
			if (!exists) {
				// Only one lowercase retry is made, covering databases that store unquoted names
				// in lower case.
				rs = connection.getMetaData().getTables(null, null, name.toLowerCase(), null);
				exists = rs.next();
				rs.close();
			}
			if (!exists) {
				Statement st = connection.createStatement();
				try {
					// If the table was found in either case, it is left untouched; otherwise it is
					// created under the name as written.
					st.executeUpdate("CREATE TABLE " + name + " (" + columns + ")");
				} finally {
					st.close();
				}
			}
		} catch (SQLException e) {
			throw new PersistenceStoreException("Cannot create table " + name, e);
		}
	}

	/**
	 * Joins the elements' toString values with ", ": three elements give "x, y, z", and an empty
	 * array gives "".
	 */
	private static String join(DataElement[] elements) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < elements.length; i++) {
			sb.append(i == 0 ? "" : ", ").append(elements[i]);
		}
		return sb.toString();
	}
	
}
