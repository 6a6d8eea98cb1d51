/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.tableview;

import com.tibco.wfc.Component;

import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Draws each cell with one component set to the cell's value; a press on that component tells
 * its row through getRowNum.
 */
public class DefaultTableCellRenderer implements TableCellRenderer
{
    private static final Map s_rows = new WeakHashMap();

    private final Component m_component;

    public DefaultTableCellRenderer(Component component)
    {
        m_component = component;
    }

    public Component getComponent()
    {
        return m_component;
    }

    public Component getTableCellComponent(Object value, int row, int column)
    {
        m_component.setValue(value);
        synchronized (s_rows)
        {
            s_rows.put(m_component, Integer.valueOf(row));
        }
        return m_component;
    }

    /** The row of the cell whose component fired the event. */
    public static int getRowNum(ActionEvent e)
    {
        synchronized (s_rows)
        {
            Integer row = (Integer)s_rows.get(e.getSource());
            return row == null ? -1 : row.intValue();
        }
    }
}
