/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.treeview;

import com.tibco.pof.entity.Entity;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Draws tree nodes as links where the clickability model allows, an entity by its name; a click
 * tells the listeners the clicked row as the action command.
 */
public class CheckboxTreeCellRenderer
{
    private final List m_listeners = new ArrayList();
    private TreeClickabilityModel m_clickability;

    public void setClickabilityModel(TreeClickabilityModel clickability)
    {
        m_clickability = clickability;
    }

    public boolean isClickable(Object node)
    {
        return m_clickability != null && m_clickability.isClickable(node);
    }

    /** What a node's cell shows for the given value: an entity shows its name. */
    public Object getText(Object value)
    {
        return value instanceof Entity ? ((Entity)value).getName() : value;
    }

    public void addActionListener(ActionListener listener)
    {
        m_listeners.add(listener);
    }

    /** The user clicks the node of a row. */
    public void click(Object source, int row, Object node)
    {
        if (!isClickable(node))
            return;
        ActionEvent e = new ActionEvent(source, ActionEvent.ACTION_PERFORMED, Integer.toString(row));
        for (Iterator i = new ArrayList(m_listeners).iterator(); i.hasNext();)
            ((ActionListener)i.next()).actionPerformed(e);
    }
}
