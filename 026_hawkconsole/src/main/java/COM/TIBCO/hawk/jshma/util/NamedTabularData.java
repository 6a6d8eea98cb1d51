package COM.TIBCO.hawk.jshma.util;

import java.util.Hashtable;

/**
 * A table of method results: named columns, rows of values, and attributes of the table as a
 * whole (for example the agent and microagent that returned it).
 */
public class NamedTabularData
{
    /** The number of rows. */
    public int rowCount;

    private String[] mColumnNames;
    private Object[][] mData;
    private Hashtable mTableAttrs = new Hashtable();

    public NamedTabularData()
    {
        this(new String[0], new Object[0][0]);
    }

    public NamedTabularData(String[] columnNames, Object[][] data)
    {
        // Null arrays become empty ones, so the getters and toString never see null.
        mColumnNames = columnNames == null ? new String[0] : columnNames;
        mData = data == null ? new Object[0][0] : data;
        // Set here from the row array; nothing in this class updates it later.
        rowCount = mData.length;
    }

    public String[] getColumnNames()
    {
        return mColumnNames;
    }

    /**
     * The column headings shown to users: the column names.
     */
    public String[] getColumnDisplayNames()
    {
        return mColumnNames;
    }

    public Object[][] getData()
    {
        return mData;
    }

    /**
     * Returns the held row array itself, so writes to it change the table.
     */
    public Object[] getRow(int row)
    {
        return mData[row];
    }

    public Object get(int row, int column)
    {
        return mData[row][column];
    }

    /**
     * A null value removes the attribute.
     */
    public void setTableAttr(String name, Object value)
    {
        // Hashtable rejects null values, so null is mapped to removal.
        if (value == null)
            mTableAttrs.remove(name);
        else
            mTableAttrs.put(name, value);
    }

    public Object getTableAttr(String name)
    {
        return mTableAttrs.get(name);
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(java.util.Arrays.asList(mColumnNames));
        for (int i = 0; i < mData.length; i++) {
            sb.append(java.util.Arrays.asList(mData[i]));
        }
        return sb.toString();
    }
}
