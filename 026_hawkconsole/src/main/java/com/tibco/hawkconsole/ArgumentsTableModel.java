package com.tibco.hawkconsole;

import COM.TIBCO.hawk.talon.DataDescriptor;

import java.util.HashMap;

/**
 * Extension of ArgumentsDisplayModel whose value column is edited: a value entered in a row is kept
 * in the parameter map under that row's parameter name.
 */
class ArgumentsTableModel extends ArgumentsDisplayModel
{
    /**
     * Main constructor.
     *
     * @param parameters Parameter values keyed by parameter name, filled as values are entered.
     * @param dataDescriptors An array of data descriptors, one per row.
     */
    public ArgumentsTableModel(HashMap parameters, DataDescriptor[] dataDescriptors)
    {
        super(parameters, dataDescriptors);
    }

    /**
     * Determines whether the specified cell is editable.
     *
     * @return true for the value column only.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return columnIndex == COL_PARAM_VALUE;
    }

    /**
     * Keeps the value entered in the value column under the row's parameter name.
     *
     * @param aValue The new value.
     * @param rowIndex The zero-based row.
     * @param columnIndex The zero-based column.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        // Edits to other columns are dropped without a table event.
        if(isCellEditable(rowIndex, columnIndex))
        {
            // Stored under the descriptor name of that row. Entering a value again replaces the
            // earlier one, and two rows with the same name share one entry.
            m_parameters.put(m_dataDescriptors[rowIndex].getName(), aValue);
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    /**
     * Gets a read-only model of the same parameters, for showing them beside the results.
     *
     * @return The display model.
     */
    public ArgumentsDisplayModel getDisplayModel()
    {
        return new ArgumentsDisplayModel(m_parameters, m_dataDescriptors);
    }
}
