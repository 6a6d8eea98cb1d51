/*
 * Runs a single SELECT over either alert_table or clear_table, appending an optional WHERE clause,
 * and keeps the Statement and ResultSet open as a cursor. A caller loops on hasMoreData, which
 * advances one row per call, and reads the current row with getAlertID, getData or getClearData,
 * then calls close. Rows are copied into 16-slot arrays by fixed column positions, and the two
 * tables use different layouts.
 */
package com.tibco.hawkconsole;

import com.tibco.uac.monitor.AlertValue;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 *  Alert Data "query" object.
 */
public class AlertQuery
{
    AlertQuery(PluginAlertManager alertManager, String filter) throws SQLException
    {
        // Defaults to the active alert table.
        this(alertManager, filter, true);
    }

    AlertQuery(PluginAlertManager alertManager, String filter, boolean alertTable) throws SQLException
    {
        String table = (alertTable? "alert_table" : "clear_table");

        m_alertManager = alertManager;
        try
        {
            m_st = (alertManager.createStatement());

            StringBuffer query = new StringBuffer("SELECT * FROM " + table);
            // The filter is inserted verbatim as the WHERE condition; null or empty selects every
            // row.
            if (filter != null && filter.length() > 0)
            {
                query.append(" WHERE ").append(filter);
            }

            m_rs = m_st.executeQuery(query.toString());
        }
        catch (SQLException e)
        {
            // Closes the statement before rethrowing, and leaves m_rs null so any later
            // hasMoreData returns false.
            close();
            throw e;
        }
    }

    /**
     * Closing a JDBC Statement also closes its current ResultSet, so only the statement is closed
     * here. Errors are ignored and both fields are nulled in finally, so repeated calls do no
     * harm.
     */
    void close()
    {
        try
        {
            if (m_st != null)
            {
                m_st.close();
            }
        }
        catch (SQLException e)
        {
            /* ignore */
        }
        finally
        {
            m_st = null;
            m_rs = null;
        }
    }

    boolean hasMoreData()
    {
        try
        {
            if (m_rs == null)
            {
                return false;
            }
            else
            {
                // Each call moves the cursor forward one row, so it must return true before any
                // row is read. An SQL error is treated as the end of the data.
                return m_rs.next();
            }
        }
        catch (SQLException e)
        {
            return false;
        }
    }

    String getAlertID()
    {
        try
        {
            // Column 2 is the same value getData places in slot 0; a read error yields null.
            return m_rs.getObject(2).toString();
        }
        catch (SQLException sqle)
        {
            return null;
        }
    }

    Object[] getData()
    {
        Object[] data = null;

        try
        {
            data = new Object[16];

            data[0] = m_rs.getObject(2);
            // Column 3 must come back as a Long of epoch milliseconds; any other type throws a
            // ClassCastException, which this catch does not handle.
            data[1] = new java.sql.Date(((Long)m_rs.getObject(3)).longValue());
            data[2] = m_rs.getObject(7);
            // A column 4 value of 0 maps to false and any other value maps to true;
            // AlertDetailViewer reads this slot as the cleared flag.
            data[3] = toBoolean((Integer)m_rs.getObject(4));
            data[4] = toAlertValue((Integer)m_rs.getObject(5));
            data[5] = m_rs.getObject(6);
            data[6] = m_rs.getObject(8);
            data[7] = m_rs.getObject(9);
            data[8] = m_rs.getObject(10);
            data[9] = m_rs.getObject(11);
            // Slots 10 to 12 are left at their default null, as are these three; all are filled
            // later outside this query.
            data[13] = null;
            data[14] = null;
            data[15] = null;
        }
        catch (SQLException e)
        {
            PluginTrace.debug("AlertQuery", "getData", e);
            data = null;
        }

        return data;
    }

    Object[] getClearData()
    {
        Object[] data = null;

        try
        {
            data = new Object[16];
            data[0] = m_rs.getObject(2);
            data[1] = new java.sql.Date(((Long)m_rs.getObject(3)).longValue());
            // The clear table puts its values in columns 4 and 5, which land in slots 2 and 3
            // here.
            data[2] = m_rs.getObject(4);
            data[3] = m_rs.getObject(5);
            data[13] = null;
            data[14] = null;
            data[15] = null;
        }
        catch (SQLException e)
        {
            PluginTrace.debug("AlertQuery", "getData", e);
            data = null;
        }

        return data;
    }

    private Boolean toBoolean(Integer b)
    {
        // A null column value fails here on unboxing.
        int i = (int)b;
        if (i == 0)
        {
            return new Boolean(false);
        }
        else
        {
            return new Boolean(true);
        }
    }

    private AlertValue toAlertValue(Integer level)
    {
        // For example, 3 gives MEDIUM, while 0, 5 or any value outside 1 to 4 gives UNKNOWN.
        switch ((int)level)
        {
        case 1:
            return AlertValue.OK;
        case 2:
            return AlertValue.LOW;
        case 3:
            return AlertValue.MEDIUM;
        case 4:
            return AlertValue.HIGH;
        default:
            return AlertValue.UNKNOWN;
        }
    }


    private PluginAlertManager m_alertManager;
    private Statement m_st = null;
    private ResultSet m_rs = null;
}
