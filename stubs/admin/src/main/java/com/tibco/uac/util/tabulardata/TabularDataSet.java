/* Stand-in for the administration server's tabular data library: only the members this project calls. */
package com.tibco.uac.util.tabulardata;

/**
 * Rows of a table, read when asked.
 */
public interface TabularDataSet
{
    public int getRowCount();

    public Object[][] getValues(int startRow, int endRow);

    public Object[][] getValues();
}
