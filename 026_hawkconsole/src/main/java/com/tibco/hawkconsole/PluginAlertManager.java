/*
 * Stores alerts published by monitoring agents in an HSQLDB database and answers GUI queries
 * against it. The database has four tables: alerts, clear records, serialized alert properties and
 * agent details. Incoming events go through process_publishAlert, process_publishAlertClear and
 * process_publishAgentDead. Each of these first refreshes the agent row via update_agentInstance,
 * then inserts rows or marks alerts cleared, with every alert keyed by alert id, domain and agent.
 * In-memory name sets collect the domains, clusters, agents, rulebases, deployments and instances
 * seen so far. A background thread started by the constructor repeatedly deletes alerts whose
 * clear records are older than a keep period.
 */
package com.tibco.hawkconsole;

import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.publisher.PublisherAlert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/** A alert information holder class that records the incoming 
 * alert, query alerts, and provides the mean to access historical data.
 */
public class PluginAlertManager
{
    /**
     * Column lists in the order the matching tables declare them, leaving out the leading IDENTITY
     * id column.
     */
    static final String alertColumns
        = "alert, date, isCleared, state, text, domain, agent, rulebase, deployment, instance";
    static final String clearColumns
        = "alert, date, domain, agent, text";
    static final String propsColumns
        = "alert, domain, agent, properties";
    static final String agentColumns
        = "domain, dns, cluster, name, platform, starttime, ip, rbeState";

    /**
     * Also serves as the lower bound for both intervals of the purge thread.
     */
    private static final int m_oneMinute = 60*1000;
    /**
     * Cleared alerts whose clear record is older than this many milliseconds (1,800,000) are
     * deleted by the purge thread.
     */
    private static final int m_keepPeriod = 30*60*1000;  // 30 minutes

    /**
     * Null when openDatabase failed or after closeDatabase; most methods check it and then do
     * nothing or return empty results.
     */
    private Connection m_connection;
    /**
     * Path of the database file; openDatabase rewrites it into a JDBC URL, and a null value
     * selects an in-memory database instead.
     */
    private String m_dbFile;

    /**
     * Names seen so far, offered through the get methods below; entries are only ever added, so
     * names stay listed after their alerts are purged.
     */
    private Set m_domains;
    private Set m_clusters;
    private Set m_agents;
    private Set m_rulebases;
    private Set m_deployments;
    private Set m_instances;

    /** construct a minimum alert data hold. It caches the internal data 
     * in memory and responds to incoming query from GUI. A background
     * thread purges old cleared alerts.
     */
    public PluginAlertManager(String dbFile)
    {
      m_dbFile = dbFile;
      m_domains = new HashSet();
      m_clusters = new HashSet();
      m_agents = new HashSet();
      m_rulebases = new HashSet();
      m_deployments = new HashSet();
      m_instances = new HashSet();
      // A failure to open is only logged, leaving m_connection null, so the manager keeps working
      // but stores and returns nothing.
      try {
         openDatabase();
      } catch(Exception e) {
         PluginTrace.debug("PluginAlertManager", "openDatabase", e);
      }

      // The thread starts even when opening failed; each purge pass then returns at once because
      // there is no connection.
      PurgeAlertThread purgeAlertThread = new PurgeAlertThread(
           m_oneMinute, m_keepPeriod);
      purgeAlertThread.start();
    }

    /** Purging all the cleared alerts.
     */
    public void purgeAllClearedAlert() {
        // A period of -1 drops the date condition, so every clear record selects its alert for
        // deletion.
        purgeClearedAlerts(-1);
    }

    /** Query database given a query string 
     */
    public Object[][] queryAlerts(String filter)
    {
        if (m_connection == null) {
            return new Object[][]{};
        }
        // getAlertQuery logs and returns null when the query cannot be built, which is reported to
        // the GUI as no rows.
        AlertQuery aq = getAlertQuery(filter);
        if (aq == null) {
            return new Object[][]{};
        }

        // Each getData call yields one row as an array; the rows are gathered and then copied into
        // the outer array.
        Vector v = new Vector();
        while (aq.hasMoreData()) {
            v.addElement(aq.getData());
        }
        
        if (v.size() == 0) {
            aq.close();
            return new Object[][]{};
        }

        Object result[][] = new Object[v.size()][];
        v.copyInto(result);
        return result;
    }

    /** Fill up extra entries for the alert data given database query. It 
     * would take AlertData and fill up detailed info from the interal 
     * database.
     */
    public void fillAlertDetails(Object data[])
    {
      // Expects data[0] alert id, data[2] domain, data[3] a Boolean cleared flag and data[6]
      // agent, and fills slots 10 to 14. For alert 42, domain d and agent a the key is " alert=42
      // AND domain='d' AND agent='a' ".
      String alertID = " alert=" + data[0]
                     +" AND domain='" + escapeSql(data[2]) + "'"
                     +" AND agent='" + escapeSql(data[6]) + "' ";

      // Get AlertData
      Statement st = null;
      ResultSet rs = null;
      do {
        try {
            String select =
                "SELECT * FROM props_table WHERE (" + alertID + ") ";
            st = createStatement();
            rs = st.executeQuery(select);
            if (rs != null) {
              // Reads the first matching row, whose column 5 holds the stored properties bytes. If
              // no row matches, getObject throws, the exception is swallowed and data[10] keeps
              // its old value.
              rs.next();
              data[10] = rs.getObject(5);
            }
        } catch (SQLException sqle) {
        } finally {
            try { if (st != null) st.close(); } catch (SQLException sqle) {}
        }
      } while(false);

      // Get clear info
      if (((Boolean)data[3]).booleanValue()) {
        Statement st1 = null;
        ResultSet rs1 = null;
        do {
          try {
              String select =
                  "SELECT * FROM clear_table WHERE (" + alertID + ") ";
              st1 = createStatement();
              rs1 = st1.executeQuery(select);
              if (rs1 != null) {
                rs1.next();
                data[11] = new Date(((Long)rs1.getObject(3)).longValue());
                data[12] = rs1.getObject(6);
              }
          } catch (SQLException sqle) {
          } finally {
              try { if (st1 != null) st1.close(); } catch (SQLException sqle) {}
          }
        } while(false);
      }
      // Defaults when nothing was found: an empty Byte array for properties, and the current time
      // with an empty reason for clear info.
      if (data[10] == null) data[10] = new Byte[0];
      if (data[11] == null) {
        data[11] = new Date(System.currentTimeMillis());
        data[12] = "";
      }

      // Get Agent Info
      Object agentData[] = getAgent(data[2].toString(), data[6].toString());
      data[13] = agentData[2];
      data[14] = agentData[7];
    }

    // ------------------------------------------------------------------------
    // Database API

    /** Open the alert database and create the tables
     */
    public synchronized void openDatabase() throws Exception {
      if (m_dbFile != null) {
        // Turns the path into an HSQLDB URL, for example alerts becomes jdbc:hsqldb:alerts.
        m_dbFile = "jdbc:hsqldb:" + m_dbFile;
      }
      // Loads the HSQLDB driver class so DriverManager can resolve the jdbc:hsqldb URLs.
      Class.forName("org.hsqldb.jdbcDriver");
      if (m_dbFile != null) {
        PluginTrace.trace("PluginAlertManager", "openDatabase", "m_dbFile="+m_dbFile);
        m_connection = DriverManager.getConnection(m_dbFile, "sa", "");
        // A file database keeps tables from earlier runs, so they are dropped to start empty; drop
        // failures, such as a missing table, are only logged by update.
        update("DROP TABLE alert_table");
        update("DROP TABLE clear_table");
        update("DROP TABLE props_table");
        update("DROP TABLE agent_table");
      } else {
        // With no file, an in-memory database named hawk is used; it starts empty, so nothing
        // needs dropping.
        m_connection = DriverManager.getConnection("jdbc:hsqldb:mem:hawk", "sa", "");
      }

      // create new tables
      update(
        "CREATE TABLE alert_table ("
        +"id INTEGER IDENTITY, alert BIGINT, date BIGINT, isCleared INTEGER, state INTEGER, text VARCHAR(1024), "
        +"domain VARCHAR(64), agent VARCHAR(64), rulebase VARCHAR(64), deployment VARCHAR(128),  instance VARCHAR(128))");
      update(
        "CREATE TABLE clear_table ("
        +"id INTEGER IDENTITY, alert BIGINT, date BIGINT, domain VARCHAR(64), agent VARCHAR(64), text VARCHAR(1024) )");
      update(
        "CREATE TABLE props_table ("
        +"id INTEGER IDENTITY, alert BIGINT, domain VARCHAR(64), agent VARCHAR(64), properties BINARY  )");
      // Column positions 2 to 9 here are copied into slots 1 to 8 by getAgent.
      update(
        "CREATE TABLE agent_table ("
        +"id INTEGER IDENTITY, domain VARCHAR(32), dns VARCHAR(32), cluster VARCHAR(32), name VARCHAR(64), "
        +"platform VARCHAR(32), starttime BIGINT, ip VARCHAR(32), rbeState INTEGER)");
    }

    /** Close a database
     */
    public synchronized void closeDatabase() throws SQLException {
      if (m_connection == null)
      {
          return;
      }

      // Nulling the field makes later calls return early and makes a second close a no-op.
      m_connection.close();
      m_connection = null;
    }

    /** create a sql statement 
     */
    public Statement createStatement() throws SQLException {
      // Callers get null rather than an exception when no connection is open.
      if (m_connection == null) return null;
      return m_connection.createStatement();
    }

    /** Database update 
     */
    private synchronized void update(String expression) {
      // Synchronized on the manager, together with openDatabase, getAgent and
      // update_agentInstance. SQL errors are only logged, so callers cannot tell whether a write
      // happened.
      if (m_connection == null) {
        return;
      }
      try {
        Statement st = null;
        st = m_connection.createStatement();
        int i = st.executeUpdate(expression);
        if (i == -1) {
          PluginTrace.trace("PluginAlertManager", "update", "db error : "+expression);
        }
        st.close();
      } catch(SQLException e) {
        PluginTrace.debug("PluginAlertManager", "update", e);
      }
    }

    /** Doubles single quotes so a value can sit inside an SQL string literal
     */
    private static String escapeSql(Object value) {
      // Turns it's into it''s, so the value stays one SQL string literal; a null value becomes the
      // text null.
      return String.valueOf(value).replace("'", "''");
    }
 
    /** Get AlertQuery 
     */
    private AlertQuery getAlertQuery(String select) {
      try {
        // The filter string is handed unchanged to AlertQuery; any exception from building it is
        // logged and null returned.
        return new AlertQuery(this, select);
      } catch(Exception e) {
        PluginTrace.debug("PluginAlertManager", "getAlertQuery", e);
        return null;
      }
    }

    /** Get ClearQuery 
     */
    private AlertQuery getClearQuery(String select) {
      try {
        // Built with a false third argument; purgeClearedAlerts reads its rows through
        // getClearData.
        return new AlertQuery(this, select, false);
      } catch(Exception e) {
        PluginTrace.debug("PluginAlertManager", "getAlertQuery", e);
        return null;
      }
    }

    /** Converts a Properties collection to a byte[] for database storage
     *
     * @param inAlert The alert whose properties will be saved
     * @return Byte array of the stored properties
     */
    private byte[] getPropertiesAsByteArray(PublisherAlert inAlert)
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      try {
        // Properties.store writes the text form headed by the comment PublisherAlert; the bytes go
        // into the BINARY properties column.
        inAlert.mPostAlertEventProperties.store(baos, "PublisherAlert");
      } catch(IOException ioe) {
      }
      byte[] result = baos.toByteArray();
      try {
        baos.close();
      } catch(IOException ioe) {
      }

      return result;
    }

    /**
     * Each getter returns a fresh array snapshot of the current set contents.
     */
    protected Object[] getClusters() {
      return m_clusters.toArray();
    }
    protected Object[] getDomains() {
      return m_domains.toArray();
    }
    protected Object[] getRulebases() {
      return m_rulebases.toArray();
    }
    protected Object[] getDeployments() {
      return m_deployments.toArray();
    }
    protected Object[] getInstances() {
      return m_instances.toArray();
    }
    protected Object[] getAgents() {
      Set set = new HashSet();
      set.addAll(m_agents);
      return set.toArray();
    }

    /** Fetch agent data from database
     */
    protected synchronized Object[] getAgent(String domain, String name) 
    {
      // Looks up the stored row first, then falls back to the live agent instance, then to empty
      // strings; slot i mirrors table column i+1 and slot 0 is unused.
      Object result[] = null;
      Statement st = null;
      do {
        try {
            String Query =
                "SELECT * FROM agent_table WHERE (domain='"+escapeSql(domain)+"' AND name='"+escapeSql(name)+"')";
            st = createStatement();
            ResultSet rs = st.executeQuery(Query);
            if (rs != null) {
              // The fallback further down runs only while result is still null, that is, when
              // creating or running the query itself failed.
              rs.next();
              result = new Object[9];
              result[1] = rs.getObject(2);
              result[2] = rs.getObject(3);
              result[3] = rs.getObject(4);
              result[4] = rs.getObject(5);
              result[5] = rs.getObject(6);
              result[6] = rs.getObject(7);
              result[7] = rs.getObject(8);
              result[8] = rs.getObject(9);
            }
        } catch (Exception e) {
          // PluginTrace.trace is a flag checked first so the message string is only built when
          // tracing is on.
          if (PluginTrace.trace) PluginTrace.trace("PluginAlertManager", "getAgent", "["+domain+":"+name+"]" + e.toString());
        } finally {
            try { if (st != null) st.close(); st = null; } catch (SQLException sqle) {}
        }
      } while(false);

      if (result == null) {
        result = new Object[9];
        // Copies the live instance's fields into the same slot layout as a table row, boxing start
        // time as Long and engine state as Integer to match the column types.
        AgentInstance ai =
           PluginConsole.getHawkConsole(domain)
            .getAgentInstance(domain, name);
        if (ai != null) {
          result[1] = ai.getAgentID().getHawkDomain();
          result[2] = ai.getAgentID().getDns();
          result[3] = ai.getCluster();
          result[4] = ai.getAgentID().getName();
          result[5] = ai.getAgentPlatform().getOsName();
          result[6] = new Long(ai.getStartTime());
          result[7] = ai.getIPAddress();
          result[8] = new Integer(ai.getRuleBaseEngineState());
        } else {
          // fill it according
          for (int i=0; i<9; i++) {
            // An unknown agent gets empty strings in all nine slots, so callers such as
            // fillAlertDetails never read null here.
            result[i] = "";
          }
        }
      }
      return result;
    }


    // ------------------------------------------------------------------------
    // Update the state of agent up to date

    /** Update the state of agent
     */
    protected synchronized void update_agentInstance(AgentInstance ai) 
    {
        if (m_connection == null)
        {
            return;
        }

        // determine whether it's updating or insertion
        int rowChange = 0;
        // Names are recorded before the database write, so they are listed even when the write
        // fails.
        m_domains.add(ai.getAgentID().getHawkDomain());
        m_clusters.add(ai.getCluster());
        m_agents.add(ai.getAgentID().getName());
        PreparedStatement pstmt = null;
        do {
          try {
              // Agents are matched on domain, DNS, cluster and name; only rbeState is refreshed,
              // so platform, start time and IP keep the values first inserted.
              String Query =
                  "UPDATE agent_table SET rbeState=? WHERE (domain=? AND "
                  +"dns=? AND cluster=? AND name=?)";
              pstmt = m_connection.prepareStatement(Query);
              pstmt.setInt(1, ai.getRuleBaseEngineState());
              pstmt.setString(2, ai.getAgentID().getHawkDomain());
              pstmt.setString(3, ai.getAgentID().getDns());
              pstmt.setString(4, ai.getCluster());
              pstmt.setString(5, ai.getAgentID().getName());
              // Number of matched rows; a new agent gives 0 and is inserted below, a known one
              // gives 1. An exception also leaves 0, so an insert is then attempted.
              rowChange = pstmt.executeUpdate();
              pstmt.close();
          } catch (Exception e) {
          } finally {
              // Closing an already closed JDBC statement has no effect, so the second close here
              // is harmless.
              try { if (pstmt != null) pstmt.close(); pstmt = null; } catch (SQLException sqle) {}
          }
        } while (false);

        // insert a new row
        if (rowChange == 0) {
          do {
            try {
            String Query =
                "INSERT INTO agent_table"
                +"(domain, dns, cluster, name, platform, starttime, ip, rbeState)"
                +" VALUES(?,?,?,?,?,?,?,?)";
            pstmt = m_connection.prepareStatement(Query);
            pstmt.setString(1, ai.getAgentID().getHawkDomain());
            pstmt.setString(2, ai.getAgentID().getDns());
            pstmt.setString(3, ai.getCluster());
            pstmt.setString(4, ai.getAgentID().getName());
            pstmt.setString(5, ai.getAgentPlatform().getOsName());
            pstmt.setLong(6, ai.getStartTime());
            pstmt.setString(7, ai.getIPAddress());
            pstmt.setInt(8, ai.getRuleBaseEngineState());
            pstmt.executeUpdate();
            pstmt.close();
            } catch(Exception e) {
               PluginTrace.debug("PluginAlertManager", "update_agentInstance", e);
            } finally {
              try { if (pstmt != null) pstmt.close(); pstmt = null; } catch (SQLException sqle) {}
            }
          } while (false);
        }
    }

    /** Process publish alert from agent
     * @param agentName name of the agent
     * @param inAlert PublishAlert object
     */
    protected void process_publishAlert(String agentName, PublisherAlert inAlert)
    {
      if (m_connection == null)
      {
          return;
      }
            
      if (PluginTrace.trace) PluginTrace.trace("PluginAlertManager", "process_publishAlert", agentName + ": " + inAlert.mAlertText);

      // refresh agent state, then record rulebase, deployment and instance names
      update_agentInstance(inAlert.mAgentInstance);
      // Deployment and instance names come from the alert's properties and may be absent; only
      // non-null names are added to the sets.
      String deployment = (String)inAlert.mPostAlertEventProperties.get("Action.Deployment");
      String instance = (String)inAlert.mPostAlertEventProperties.get("Action.ComponentInstance");
      m_rulebases.add(inAlert.mRuleBaseName);
      if (deployment != null) {
        m_deployments.add(deployment);
      }
      if (instance != null) {
        m_instances.add(instance);
      }
      if (m_connection == null)
      {
          return;
      }

      try {
        String Query =
            "INSERT INTO alert_table"
            +"(alert, date, isCleared, state, text, domain, agent, rulebase, deployment, instance)"
            +" VALUES(?,?,?,?,?,?,?,?,?,?)";                           
        PreparedStatement pstmt = m_connection.prepareStatement(Query);
        pstmt.setLong(1, inAlert.mAlertID);
        pstmt.setLong(2, inAlert.mTimeGenerated);
        // New alerts start with isCleared 0; the clear and agent-dead handlers later set it to 1.
        pstmt.setInt(3, 0);
        pstmt.setInt(4, inAlert.mAlertState);
        pstmt.setString(5, inAlert.mAlertText);
        pstmt.setString(6, inAlert.mAgentInstance.getAgentID().getHawkDomain());
        pstmt.setString(7, inAlert.mAgentID.getName());
        pstmt.setString(8, inAlert.mRuleBaseName);
        pstmt.setString(9, deployment);
        pstmt.setString(10, instance);
        pstmt.executeUpdate();
        pstmt.close();
        // write props data
        Query =
              "INSERT INTO props_table"
              +"(alert, domain, agent, properties)"
              +" VALUES(?,?,?,?)";
        pstmt = m_connection.prepareStatement(Query);
        pstmt.setLong(1, inAlert.mAlertID);
        pstmt.setString(2, inAlert.mAgentInstance.getAgentID().getHawkDomain());
        pstmt.setString(3, inAlert.mAgentID.getName());
        pstmt.setBytes(4, getPropertiesAsByteArray(inAlert));
        pstmt.executeUpdate();
        pstmt.close();
      } catch(Exception e) {
        PluginTrace.debug("PluginAlertManager", "process_publishAlert", e);
      }
    }

    /** Process publish alert clear
     * @param agentName name of the agent
     * @param inAlert PublishAlert object
     * @param inReason Text clearing message
     */
    protected void process_publishAlertClear(String agentName, PublisherAlert inAlert, String inReason)
    {
      if (m_connection == null)
      {
          return;
      }

      // mark the alert as cleared
      update_agentInstance(inAlert.mAgentInstance);
      // The same three-part key used by fillAlertDetails and purgeClearedAlerts, with quotes in
      // names doubled.
      String alertID = " alert="+inAlert.mAlertID
                         +" AND domain='"+escapeSql(inAlert.mAgentInstance.getAgentID().getHawkDomain())+"'"
                         +" AND agent='"+escapeSql(inAlert.mAgentID.getName())+"' ";
      update("UPDATE alert_table SET isCleared = '1' WHERE ("+alertID+")");
      // record the clear time and reason
      String alertData =
            "INSERT INTO clear_table(alert, date, domain, agent, text) VALUES("
            + inAlert.mAlertID + "," + System.currentTimeMillis() + ","
            + "'" + escapeSql(inAlert.mAgentInstance.getAgentID().getHawkDomain()) + "',"
            + "'" + escapeSql(inAlert.mAgentID.getName()) + "',"
            + "'" + escapeSql(inReason) + "'"
            + ")";
      update(alertData);
      if (PluginTrace.trace) PluginTrace.trace("PluginAlertManager", "process_publishAlertClear", alertData);
    }    

    /** Process agent dead
     * @param ai The agent instance object
     */
    protected void process_publishAgentDead(AgentInstance ai)
    {
      if (m_connection == null)
      {
          return;
      }
      // mark all alerts of the agent as cleared
      update_agentInstance(ai);
      // Marks every alert of the agent cleared but writes no clear_table rows, so fillAlertDetails
      // then falls back to the current time and an empty reason.
      String alertData =
            "UPDATE alert_table SET isCleared = '1' WHERE ("
            +" domain='"+escapeSql(ai.getAgentID().getHawkDomain())+"'"
            +" AND agent='"+escapeSql(ai.getAgentID().getName())+"')";
      update(alertData);
      PluginTrace.trace("PluginAlertManager", "process_publishAgentDead", alertData);
    }

    /** Set all alerts from a domain to cleared
     * @param domain The domain name
     */
    void clearAlertFromDomain(String domain)
    {
      try
      {
        // Same as the agent-dead case, but for every alert of the domain; SQL errors are already
        // caught and logged inside update.
        String alertData =
              "UPDATE alert_table SET isCleared = '1' WHERE ( domain='"+escapeSql(domain)+"')";
        update(alertData);
        PluginTrace.trace("PluginAlertManager", "clearAlertFromDomain", alertData);
      }
      catch (Exception e)
      {
      }
    }

    /**
     * Remove the specified alert from the alert, props and clear tables
     * @param alertID The SQL condition identifying the alert
     */
    private void purgeAlert(String alertID)
    {
      try {
        // Deletes the alert's rows from the three alert tables with the same condition;
        // agent_table rows are left alone.
        update("DELETE FROM alert_table WHERE("+alertID+")");
        update("DELETE FROM props_table WHERE("+alertID+")");
        update("DELETE FROM clear_table WHERE("+alertID+")");
      } catch (Exception e) {}
    }

    /**
     * Removes cleared alerts older than the given period
     * @param period Age in milliseconds; -1 removes all cleared alerts
     */
    private void purgeClearedAlerts(int period)
    {
      if (m_connection == null)
      {
          return;
      }
      String select = null;
      // For a period of 1,800,000 at a current time of 10,000,000,000 the filter is
      // (date<9998200000); -1 leaves it null.
      if (period != -1)
      {
        long passTime = System.currentTimeMillis() - period;
        select = "(date<"+passTime+")";
      }
      AlertQuery aq = getClearQuery(select);
      if (aq == null) return;

      while (aq.hasMoreData()) {
        // Slots follow the clear table's column order after id: 0 alert, 1 date, 2 domain, 3
        // agent, 4 text.
        Object data[] = aq.getClearData();
        String alertID = " alert="+data[0]
                         +" AND domain='"+escapeSql(data[2])+"'"
                         +" AND agent='"+escapeSql(data[3])+"' ";
        purgeAlert(alertID);
      }
    }


    /****************************************************************************
     *Inner class that runs the alert purge loop in a separate thread of control
     */
    private class PurgeAlertThread extends Thread
    {
        int m_purgeInterval;
        int m_keepPeriod;

        PurgeAlertThread(int purgeInterval, int keepPeriod)
        {
            // Values below one minute are raised to it, so 10,000 becomes 60,000; the
            // constructor's 60,000 and 1,800,000 pass unchanged.
            m_purgeInterval = (purgeInterval < m_oneMinute) ? m_oneMinute : purgeInterval;
            m_keepPeriod = (keepPeriod < m_oneMinute) ? m_oneMinute : keepPeriod;
        }

        @Override
        public void run()
        {
            // The loop purges before its first sleep, so one pass runs right after construction;
            // it runs for the life of the process, and an interrupt only cuts a sleep short.
            while (true)
            {
                purgeClearedAlerts(m_keepPeriod);

                try
                {
                    PurgeAlertThread.sleep(m_purgeInterval);
                }
                catch (InterruptedException ie)
                {
                }
            }
        }
    };
}
