package com.tibco.hawkconsole;

import COM.TIBCO.hawk.talon.DataDescriptor;

import com.tibco.wfc.listview.NamedListElement;
import com.tibco.wfc.tableview.AbstractTableModel;

import java.util.HashMap;

/**
 * Extension of AbstractTableModel which implements methods to retrieve parameter values.
 */

class ArgumentsDisplayModel extends AbstractTableModel
{
    /**
     * These are the column indexes getValueAt understands. Only the first two are shown, because
     * getColumnCount returns 2.
     */
    static final int COL_PARAM_NAME = 0;
    static final int COL_PARAM_VALUE = 1;
    static final int COL_PARAM_TYPE = 2;
    static final int COL_PARAM_DESCRIPTION = 3;

    HashMap m_parameters = new HashMap();
    DataDescriptor[] m_dataDescriptors;

    /**
     * Main constructor.
     *
     * @param columnNames A list of column names for the table.
     * @param parameters Parameter values keyed by parameter name.
     * @param dataDescriptors An array of data descriptors, one per row.
     */
    public ArgumentsDisplayModel(Object[] columnNames, HashMap parameters, DataDescriptor[] dataDescriptors)
    {
        super(columnNames);
        m_parameters = parameters;
        m_dataDescriptors = dataDescriptors;
    }

    /**
     * Alternative constructor that builds and uses standard column names.
     */
    public ArgumentsDisplayModel(HashMap parameters, DataDescriptor[] dataDescriptors)
    {
        this(PluginLabel.getStringArray("Arguments.table.columns"), parameters, dataDescriptors);
    }

    /**
     * Gets the number of columns in this table model.
     *
     * @return The number of columns; only the name and value columns are shown.
     */
    public int getColumnCount()
    {
        // The type and description columns are served by getValueAt but are not counted here.
        return 2;
    }

    /**
     * Gets the number of rows in this table model.
     *
     * @return The number of rows. This could be zero, signifying an empty table.
     */
    public int getRowCount()
    {
        // There is one row per data descriptor, and the array must not be null.
        return m_dataDescriptors.length;
    }

    /**
     * Determines whether the specified cell is editable.
     *
     * @param rowIndex The zero-based row.
     * @param columnIndex The zero-based column.
     *
     * @return true if the cell is editable, false if it is not editable.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return false;
    }

    /**
     * Gets the value at the specified row and column.
     *
     * @param rowIndex The zero-based row.
     * @param columnIndex The zero-based column.
     *
     * @return The value at the specified location.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        Object result;

        if(columnIndex == COL_PARAM_NAME)
        {
            result = new NamedListElement(m_dataDescriptors[rowIndex].getName(), m_dataDescriptors[rowIndex]);
        }
        else if(columnIndex == COL_PARAM_VALUE)
        {
            // Values are looked up by descriptor name. A parameter with no entry gives a null
            // cell.
            result = m_parameters.get(m_dataDescriptors[rowIndex].getName());
        }
        else if(columnIndex == COL_PARAM_TYPE)
        {
            result = PluginHelper.getType(m_dataDescriptors[rowIndex]);
        }
        else if(columnIndex == COL_PARAM_DESCRIPTION)
        {
            result = m_dataDescriptors[rowIndex].getDescription();
        }
        else
        {
            // Any column index above 3 is rejected.
            throw new IllegalArgumentException(String.valueOf(columnIndex));
        }

        return result;
    }

    /**
     * Does nothing; the table is read-only.
     *
     * @param aValue The new value.
     * @param rowIndex The zero-based row.
     * @param columnIndex The zero-based column.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
    }
}
