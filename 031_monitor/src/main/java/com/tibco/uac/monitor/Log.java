package com.tibco.uac.monitor;

/**
 * A log shown as a table by the log viewers: its columns, and which of them the summary shows.
 */
public interface Log {
    public int getColumnCount();

    public String getColumnName(int col);

    public Class getColumnClass(int col);

    public boolean showColumnInSummary(int col);

    public boolean summaryOnly(int col);

    public void close();
}
