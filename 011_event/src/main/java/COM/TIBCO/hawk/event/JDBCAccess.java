package COM.TIBCO.hawk.event;

import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.console.hawkeye.ClearAlertEvent;
import COM.TIBCO.hawk.console.hawkeye.PostAlertEvent;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Writes hawk agent instance events to JDBC tables. The following data is inserted into a specific table upon
 * getting the corresponding callbacks:
 *
 * Hawk Agent state information e.g Agent Start time, Agent IP address, is inserted into a table called HawkAgentInfo.
 * 
 * onAgentAlive  -> insert information into HawkAgentInfo table with alert type tag - onAgentAlive
 * onAgentExpired -> insert information into HawkAgentInfo table with alert type tag - onAgentExpired
 * onMicroAgentChange -> insert information into HawkAgentInfo table with the given event type tag
 * onRulebaseChange -> insert information into HawkAgentInfo table with the given event type tag
 *
 * Alert/Clear information is inserted into a table called HawkAlertClearInfo.
 * 
 * onAlert -> insert information into HawkAlertClearInfo table with alert type tag - onAlert
 * onClear -> insert information into HawkAlertClearInfo table with alert type tag - onClear
 *
 */

public class JDBCAccess implements Runnable
{
  public static String CNAME = JDBCAccess.class.getName();
  
  /*
   * The following are DataDirect supported JDBC data sources
   */
  public static final String TI_SQL_SERVER_DATASOURCE = "tibcosoftwareinc.jdbcx.sqlserver.SQLServerDataSource";
  public static final String TI_ORACLE_DATASOURCE     = "tibcosoftwareinc.jdbcx.oracle.OracleDataSource";
  public static final String TI_SYBASE_DATASOURCE     = "tibcosoftwareinc.jdbcx.sybase.SybaseDataSource";
  public static final String TI_DB2_DATASOURCE        = "tibcosoftwareinc.jdbcx.db2.DB2DataSource";

 
  /*
   * DataDirect drivers have to be unlocked before use. 
   */
  
  private boolean needsMerantLock(String jdbcDriver)
  {
      // Only the DataDirect driver and data source class names get the unlock step. Any other
      // driver is used as is.
      if (jdbcDriver.equals("tibcosoftwareinc.jdbc.sqlserver.SQLServerDriver") ||
          jdbcDriver.equals("tibcosoftwareinc.jdbc.oracle.OracleDriver") ||
          jdbcDriver.equals("tibcosoftwareinc.jdbc.sybase.SybaseDriver") ||
          jdbcDriver.equals("tibcosoftwareinc.jdbc.db2.DB2Driver") ||
          jdbcDriver.equals(TI_SQL_SERVER_DATASOURCE) ||
          jdbcDriver.equals(TI_ORACLE_DATASOURCE) ||
          jdbcDriver.equals(TI_SYBASE_DATASOURCE) ||
          jdbcDriver.equals(TI_DB2_DATASOURCE))
      {
          try {
              // The unlock needs the DataDirect extension class. If it is not on the classpath,
              // the connection is used without unlocking and only a console message is printed.
              Class.forName("com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection");
              return true;
          } catch (ClassNotFoundException ce)
          {
              System.out.println("Missing access to Merant JAR file");
          }
      }
      return false;
  }
  
  public static void merantUnlock(Connection conn)
  {
      try
      {
          // Reflection is used so this class compiles and loads without the DataDirect jar. The
          // connection must implement the extension interface for invoke to succeed.
          Class  cl = Class.forName("com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection");
          Method m = cl.getMethod("unlock",  String.class);
          m.invoke(conn, new String("MERANT_UNLOCK_KEY_PLACEHOLDER"));

      } catch (Exception te) 
      {
          Throwable ce = te;
          // Reports the exception raised inside unlock rather than its reflective wrapper. Unlock
          // failures are printed but not thrown, so the connection stays in use.
          if (te instanceof InvocationTargetException)
              ce = ((InvocationTargetException) te).getTargetException();
          System.out.println("Failed to unlock merant driver because of " + ce);
          ce.printStackTrace();
      }
  }

  private Connection _connection = null;
  private String     _url = null; 
  private String _userName = null;
  private String _password = null;
  private String _driverClassName = null;
  private String _hawkDomain = null;
  private String _dbType = null;
  private Vector  _alertTableFields = null;
  private EventLogger     logger ;
  private Settings        settings ;    // Event publisher settings

  /**
   * The constructor for this class for initializing the JDBC DriverManager
   * @param username the username for connecting to the database
   * @param drivername the driverclass name to load
   * @param url the driver url to connect to
   * @exception Exception if the database type is not supported or the JDBC driver cannot be loaded using driver class name specified.
   */
  public JDBCAccess(String username, String passwd, String drivername, String url, String dbType, 
		  	Vector alertFields, String hawkdomain, EventLogger logger, Settings settings) throws Exception
  {
    _userName = username;
    _password = passwd;
    _driverClassName = drivername;
    _url = url;
    _dbType = dbType;
    _hawkDomain = hawkdomain;
    _alertTableFields = alertFields;
    this.logger = logger ;
    this.settings = settings ;

    // The dbType is checked before the driver is loaded, so an unsupported type fails even when
    // the driver class is present.
    if (!isDbTypeSupported())
    {
	throw new Exception("The dbType specified: " + dbType + " is not supported");
    }

    //Load JDBC driver class
    try
    {
      Class.forName(_driverClassName);
    } catch (ClassNotFoundException e) {
       throw new Exception("Unable to load JDBC driver - " + _driverClassName + ":" + e);
    }
    // Returns right away. The connection is opened asynchronously by run().
    openConnection();
  }
  
  public void onAgentAlive(AgentInstance ais)
  {
    // No connection yet, or a reconnect is in progress: the event is dropped.
    if (_connection == null)
      return;

    try
    {
      PreparedStatement psmt = _connection.prepareStatement(getAgentInfoInsertString());
      psmt.setString(1, _hawkDomain);
      psmt.setString(2, ais.getAgentID().getName());
      psmt.setString(3, ais.getAgentID().getDns());
      psmt.setString(4, ais.getIPAddress());
      // The start time is stored in both agent event rows. The event time is the local clock at
      // the moment of writing, not a time taken from the event.
      psmt.setTimestamp(5, new Timestamp(ais.getStartTime()));
      psmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
      psmt.setString(7, "onAgentAlive");
      psmt.setString(8, "NA");
      psmt.setString(9, "NA");
      psmt.executeUpdate();
      // Commits explicitly after each insert.
      commit();
      psmt.close();
    } catch (SQLException ex) { 
      Log.exception(CNAME, MsgId.MSG_ID_02, ex.getMessage());
      resetConnection();
    }
  }
  
  public void onAgentExpired(AgentInstance ais)
  {
    if (_connection == null)
      return;

    try
    {
      PreparedStatement psmt = _connection.prepareStatement(getAgentInfoInsertString());
      psmt.setString(1, _hawkDomain);
      psmt.setString(2, ais.getAgentID().getName());
      psmt.setString(3, ais.getAgentID().getDns());
      psmt.setString(4, ais.getIPAddress());
      psmt.setTimestamp(5, new Timestamp(ais.getStartTime()));
      psmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
      psmt.setString(7, "onAgentExpired");
      psmt.setString(8, "NA");
      psmt.setString(9, "NA");
      psmt.executeUpdate();
      psmt.close();
      commit();
    } catch (SQLException ex) { 
      Log.exception(CNAME, MsgId.MSG_ID_03, ex.getMessage());
      resetConnection();
    }
  }
 
  public void onAlert(PostAlertEvent pae)
  {
    if (_connection == null)
      return;

    String astate = ConsoleListener.getAlertStateString(pae.getAlertState());
    StringBuffer buf = new StringBuffer();
    Properties aprop = pae.getProperties();
    Enumeration e = aprop.keys();
    while (e.hasMoreElements())
    {
      String key = (String) e.nextElement();
      // Rule, Test and RuleBase have their own columns, so they are left out of the combined
      // property text. Every other property is added as "key=value; ", in the order the Properties
      // enumeration returns them.
      if (!key.equals("Rule") && !key.equals("Test") && !key.equals("RuleBase"))
        buf.append(key + "=" + aprop.getProperty(key) + "; ");
    }

    try
    {
      PreparedStatement psmt = _connection.prepareStatement(getAlertClearInfoInsertString());
      psmt.setString(1, _hawkDomain);
      psmt.setString(2, pae.getAgentInstance().getAgentID().getName());
      psmt.setString(3, pae.getAgentInstance().getAgentID().getDns());
      psmt.setString(4, pae.getAgentInstance().getIPAddress());
      // The alert ID is narrowed to int to fit the INTEGER column, so an ID above
      // Integer.MAX_VALUE wraps around to a negative value.
      psmt.setInt(5, (int) pae.getAlertID());
      psmt.setTimestamp(6, new Timestamp(pae.getTimeGenerated()));
      psmt.setString(7, "onAlert");
      psmt.setString(8, astate);
      psmt.setString(9, pae.getAlertText());
      psmt.setString(10, pae.getRuleBaseStatus().getName());
      psmt.setString(11, pae.getProperties().getProperty("Rule"));
      psmt.setString(12, pae.getProperties().getProperty("Test"));
      psmt.setString(13, buf.toString()); 
      psmt.setString(14, "NA");
      // The values for the configured extra fields start at placeholder 15, matching the fourteen
      // fixed columns. The placeholder count in getAlertClearInfoInsertString and the columns from
      // getExtraAlertFields must list the same fields in the same order. For example, with two
      // fields the statement has 16 placeholders and they take parameters 15 and 16.
      if (_alertTableFields != null && _alertTableFields.size()>0)
      {
        for (int i=0; i<_alertTableFields.size(); i++)
        {
          String prop = (String) _alertTableFields.elementAt(i);
          String val = aprop.getProperty("Action."+prop);
          // Each extra field is read from the alert property "Action." plus the field name. A
          // missing property is stored as an empty string rather than SQL NULL.
          psmt.setString(15+i, ((val == null)?new String():val)); 
        }
      }
      psmt.executeUpdate();
      commit();
      psmt.close();
    } catch (SQLException ex) { 
      Log.exception(CNAME, MsgId.MSG_ID_04, ex.getMessage());
      resetConnection();
    }
  }
 

  public void onClear(ClearAlertEvent cae)
  {
    if (_connection == null)
      return;


    try
    {
      PreparedStatement psmt = _connection.prepareStatement(getAlertClearInfoInsertString());
      psmt.setString(1, _hawkDomain);
      psmt.setString(2, cae.getAgentInstance().getAgentID().getName());
      psmt.setString(3, cae.getAgentInstance().getAgentID().getDns());
      psmt.setString(4, cae.getAgentInstance().getIPAddress());
      psmt.setInt(5, (int) cae.getAlertID());
      psmt.setTimestamp(6, new Timestamp(cae.getTimeGenerated()));
      psmt.setString(7, "onClear");
      // Clears are written to the same table as alerts. Columns that apply only to alerts get
      // fixed markers ("NO_ALERT" and "NA"), so the row keeps the same number of columns.
      psmt.setString(8, "NO_ALERT");
      psmt.setString(9, "NA");
      psmt.setString(10, cae.getRuleBaseStatus().getName());
      psmt.setString(11, "NA");
      psmt.setString(12, "NA");
      psmt.setString(13, "NA"); 
      psmt.setString(14, cae.getReasonClearedText());	/* CLEAR REASON TEXT */
      if (_alertTableFields != null && _alertTableFields.size()>0)
      {
        // A clear carries no action values, but every extra placeholder must still be bound or the
        // insert fails. Each one gets an empty string.
        for (int i=0; i<_alertTableFields.size(); i++)
          psmt.setString(15+i, new String());
      }
      psmt.executeUpdate();
      commit();
      psmt.close();
    } catch (SQLException ex) { 
      Log.exception(CNAME, MsgId.MSG_ID_05, ex.getMessage());
      resetConnection();
    }

  }



  public void onMicroAgentChange(AgentInstance ais, String evType, MicroAgentID maid)
  {
    if (_connection == null)
      return;

    try
    {
      PreparedStatement  psmt = _connection.prepareStatement(getAgentInfoInsertString());
      psmt.setString(1, _hawkDomain);
      psmt.setString(2, ais.getAgentID().getName());
      psmt.setString(3, ais.getAgentID().getDns());
      psmt.setString(4, ais.getIPAddress());
      psmt.setTimestamp(5, new Timestamp(ais.getStartTime()));
      psmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
      psmt.setString(7, evType); // alert type - onMicroAgentChange
      // The micro agent is stored as "name:instance" in the MicroAgentID column.
      psmt.setString(8, maid.getName()+":"+maid.getInstance());
      psmt.setString(9, "NA");
      psmt.executeUpdate();
      commit();
      psmt.close();
    } catch (SQLException ex) { 
      Log.exception(CNAME, MsgId.MSG_ID_06, ex.getMessage());
      resetConnection();
    } 
  }

  public void onRulebaseChange(AgentInstance ais, String evType, String name)
  {
    if (_connection == null)
      return;

    try
    { 
      PreparedStatement psmt = _connection.prepareStatement(getAgentInfoInsertString());
      psmt.setString(1, _hawkDomain);
      psmt.setString(2, ais.getAgentID().getName());
      psmt.setString(3, ais.getAgentID().getDns());
      psmt.setString(4, ais.getIPAddress());
      psmt.setTimestamp(5, new Timestamp(ais.getStartTime()));
      psmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
      psmt.setString(7, evType); // alert type - onRuleBaseChange
      psmt.setString(8, "NA");
      psmt.setString(9, name); // rule base
      psmt.executeUpdate();
      commit();
      psmt.close();
    } catch (SQLException ex) { 
      Log.exception(CNAME, MsgId.MSG_ID_07, ex.getMessage());
      resetConnection();
    } 
  }
 
public void createAgentInfoTable()
  {
/*
 *  HawkAgentInfo Table
 *   COLUMN NAME	 DATATYPE
 * Hawk_Domain	 VARCHAR(128)
 * Agent_Name	 VARCHAR(128)	 
 * Agent_Domain	 VARCHAR(128)	 
 * Agent_IP_Address	 VARCHAR(64)	 
 * Agent_StartTime	 date type of the database
 * Event_Time	 date type of the database
 * Event_Type     VARCHAR(32)     - eg. onAgentAlive, onAgentExpired
 * MicroAgentID VARCHAR(128)    - eg. micro agent name
 * Rulebase       VARCHAR(128)    - eg. name of the rule base
 * 
 */
    if (_connection == null)
	return;

    if (isTableExists("HawkAgentInfo"))
	return;

    String dbTypeStr = getDateTypeString();

    String createString = "create table HawkAgentInfo (" +
        "Hawk_Domain VARCHAR(128), " + 
	"Agent_Name VARCHAR(128), " + 
	"Agent_Domain VARCHAR(128), " + 
	"Agent_IP_Address VARCHAR(64), " +
	"Agent_StartTime " + dbTypeStr + ", " +
	"Event_Time "+ dbTypeStr + ", " +
	"Event_Type VARCHAR(32), " +
	"MicroAgentID VARCHAR(128), " +
	"Rulebase VARCHAR(128))"; 

    try
    { 
      Statement stmt = _connection.createStatement();
      stmt.executeUpdate(createString);
      stmt.close();
      Log.info(CNAME, MsgId.MSG_ID_10, "Successfully created table HawkAgentInfo in database.");

    } catch (SQLException ex ) {
      Log.exception(CNAME, MsgId.MSG_ID_08, ex.getMessage());
      resetConnection();
    }
    
  }


public String getAgentInfoInsertString()
{
 	// Relies on the column order of HawkAgentInfo as created in createAgentInfoTable, since no
 	// column names are listed. Changing either one means changing the other and every setter
 	// index.
 	return "INSERT INTO HawkAgentInfo VALUES(?, ?, ?, ?, ?, ?, ?, ?, ? )";
}

public void createAlertClearInfoTable()
{
/*
 * HawkAlertClearInfo Table
 *                   COLUMN NAME	 DATATYPE
 * Hawk_Domain	     VARCHAR(128)
 * Agent_Name	     VARCHAR(128)	 
 * Agent_Domain	     VARCHAR(128)	 
 * Agent_IP_Address  VARCHAR(64)	 
 * AlertID	     INTEGER	 
 * Event_Time        date type of the database
 * Event_Type	     VARCHAR(32)     - eg. onAlert, onClear
 * Alert_State	     VARCHAR(32)
 * Alert_Text	     VARCHAR(1024)
 * Rulebase	         VARCHAR(128)    - eg. name of the rule base
 * RuleName	         VARCHAR(512)    - eg. anyJStatRule
 * Test	             VARCHAR(512)    - eg. overInst(JVM-DSM, >0)
 * Alert_Properties	 VARCHAR(512)    - eg. temp=hot
 * Clear_Reason	     VARCHAR(512)    - eg. user cleared alert
 * followed by one VARCHAR(256) column per configured alert field
 * 
 */

   if (_connection == null)
     return;

   if (isTableExists("HawkAlertClearInfo"))
     return;

   String dbTypeStr = getDateTypeString();

   String alertClearStr = "create table HawkAlertClearInfo (" + 
     "Hawk_Domain VARCHAR(128), " + 
     "Agent_Name VARCHAR(128), " + 
     "Agent_Domain VARCHAR(128), " + 
     "Agent_IP_Address VARCHAR(64), " + 
     "AlertID INTEGER, " + 
	"Event_Time " + dbTypeStr + ", " +
     "Event_Type VARCHAR(32), " + 
     "Alert_State VARCHAR(32), " + 
     "Alert_Text VARCHAR(1024), " + 
     "Rulebase VARCHAR(128), " + 
     "RuleName VARCHAR(512), " + 
     "Test VARCHAR(512), " + 
     "Alert_Properties VARCHAR(512), " +
     "Clear_Reason VARCHAR(512)" +  getExtraAlertFields() + ")"; 

    try
    {
      Statement stmt = _connection.createStatement();
      stmt.executeUpdate(alertClearStr);
      stmt.close();
      Log.info(CNAME, MsgId.MSG_ID_11, "Successfully created table HawkAlertClearInfo in database.");

    } catch (SQLException ex ) {
      Log.exception(CNAME, MsgId.MSG_ID_09, ex.getMessage());
      resetConnection();
    }

  }

public String getExtraAlertFields()
{
    if(_alertTableFields != null && _alertTableFields.size()>0)
    {
      String alertFields = new String();
        for (int i=0; i<_alertTableFields.size(); i++)
        {
          // Each configured field name is put directly into the DDL as a column name. It must
          // therefore be a valid identifier for the target database.
          alertFields+= ", " + _alertTableFields.elementAt(i) + " VARCHAR(256)";
        }
        return alertFields;
    }
    return new String();
}

public String getDateTypeString()
{
    // Chooses the column type used for timestamps. Any dbType other than ORACLE or DB2 falls back
    // to DATETIME. The constructor allows only the four types in dbTypeList.
    if(_dbType.equals("SQLSERVER"))
	return "DATETIME";
    else if (_dbType.equals("ORACLE"))
	return "DATE";
    else if (_dbType.equals("DB2"))
	return "TIMESTAMP";
    else if(_dbType.equals("SYBASE"))
	return "DATETIME";
    else
	return "DATETIME";
}
public String getAlertClearInfoInsertString( )
{
    // The closing parenthesis is added only after any extra placeholders, one per configured alert
    // field.
    String updStr = "INSERT INTO HawkAlertClearInfo VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";

    if(_alertTableFields != null && _alertTableFields.size()>0)
    {
      for (int i=0; i<_alertTableFields.size(); i++)
        updStr += ", ?";
    }
    return updStr + " )";
}


//check if a table exists
public boolean isTableExists(String tableName)
{
    if((_connection == null) || (tableName == null || tableName.isEmpty()))
	return false;

    ResultSet rs = null;

    try {
	String []types = {"TABLE"};
	// Lists every table visible to the connection, in all catalogs and schemas, and matches names
	// without regard to case. This copes with databases that store names in upper case. It also
	// means a table with the same name in another schema counts as existing.
	rs = _connection.getMetaData().getTables(null, null, null, types);
	while(rs.next())
	{
	    if(tableName.equalsIgnoreCase(rs.getString("TABLE_NAME")))
		return true;
	}
    } catch (SQLException e) {
    } finally {
        if (rs != null)
          try { rs.close(); } catch (SQLException e) {}
    }

    return false;
}

/**
 * Opens the JDBC connection, retrying after the reconnect interval while it fails,
 * and then creates the tables if they do not exist yet.
 */
  @Override
  public void run() 
  {

    while (_connection == null)
    {
      try
      {
        // Runs on the thread started by openConnection, so the constructor returns before the
        // database is reachable. Until this assignment succeeds every event method sees a null
        // connection and drops its event without writing anything.
        _connection=DriverManager.getConnection(_url, _userName, _password);
        // Unlocking happens right after connect and before the tables are created, because the
        // DataDirect drivers accept no statements until unlocked.
        if (_connection != null) {
          Log.info(CNAME, MsgId.MSG_ID_01, "Successfully initialized JDBC connection using URL - " + _url);
          if (needsMerantLock(_driverClassName))
            merantUnlock(_connection);
        }
      } catch (SQLException e)
      {
        // The failure is logged only when an event logger was supplied, but the retry happens
        // either way.
        if (logger != null) {
          Log.exception(CNAME, MsgId.MSG_ID_12, "Unable to initialize JDBC Connection - " + _url + ":" + e.getMessage());
        }
        try {
          // Waits the configured reconnect interval between attempts, so an unreachable database
          // causes a slow retry loop instead of a busy one. An interrupt only cuts the current
          // wait short; the loop keeps trying.
          Thread.sleep(settings.getJDBCReconnectInterval());
        } catch (InterruptedException e1) {}
        continue;
      }
      break;
    }

    // Tables are created only once a connection exists. Each create method first checks for an
    // existing table, so a reconnect never tries to create the same table twice.
    if ( _connection != null )
    {
      createAgentInfoTable(); 
      createAlertClearInfoTable(); 
    }	

  }


  /**
   * In auto-commit mode the insert is already committed, so the explicit commit is skipped.
   */
  private void commit() throws SQLException
  {
    if (!_connection.getAutoCommit())
      _connection.commit();
  }

  /**
   * Every SQL failure closes the connection and starts a fresh connect thread. Events that arrive
   * while that thread is still connecting are dropped, not queued.
   */
  private void resetConnection()
  {
    closeConnection();
    openConnection();
  }

  private void openConnection()
  {
    // A new thread is started on every open, so several resets in a row can leave more than one
    // connect loop running against the same field.
    Thread openConnectionThread = new Thread(this);
    openConnectionThread.setName("Open Connection Thread");
    openConnectionThread.start();
  }
  
  private void closeConnection()
  {
    try
    {
      if (_connection != null)
      {
        _connection.close();
        _connection = null;
      }
    }
    catch (Exception e)
    {
      Log.exception(CNAME, MsgId.MSG_ID_10, e.getMessage());
    }
  }
  
  public boolean isDbTypeSupported()
  {
    for (int i=0; i<dbTypeList.length; i++)
      if (dbTypeList[i].equals(_dbType))
        return true;
    return false;
  }
  
  private final static String[] dbTypeList =
  {
    "SQLSERVER", "ORACLE", "DB2", "SYBASE"
  };

}
