/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.tableview;

import com.tibco.wfc.Component;

import java.util.HashMap;
import java.util.Map;

/** Draws each row's cell with its own component, made by the factory for that row. */
public class FactoryTableCellRenderer implements TableCellRenderer
{
    public interface ComponentFactory
    {
        public Component getComponent(int index);
    }

    private final ComponentFactory m_factory;
    private final Map m_components = new HashMap();

    public FactoryTableCellRenderer(ComponentFactory factory)
    {
        m_factory = factory;
    }

    public Component getTableCellComponent(Object value, int row, int column)
    {
        Integer key = Integer.valueOf(row);
        Component c = (Component)m_components.get(key);
        if (c == null)
        {
            c = m_factory.getComponent(row);
            m_components.put(key, c);
        }
        c.setValue(value);
        return c;
    }
}
