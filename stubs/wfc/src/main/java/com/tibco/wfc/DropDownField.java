/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import com.tibco.wfc.listview.CollectionListModel;

/**
 * A choice among values. With a value model the choice is written to it; the selection model
 * tells its listeners of each choice the user makes.
 */
public class DropDownField extends Component
{
    private final ListModel m_values;
    private final ObjectValueModel m_model;
    private final DefaultListSelectionModel m_selection = new DefaultListSelectionModel();

    public DropDownField(String caption, List values, ObjectValueModel model)
    {
        setCaption(caption);
        m_values = new CollectionListModel(values);
        m_model = model;
        m_selection.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    public DropDownField(ListModel values)
    {
        m_values = values;
        m_model = null;
        m_selection.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    public ListSelectionModel getSelectionModel()
    {
        return m_selection;
    }

    public Object getSelectedElement()
    {
        if (m_model != null)
            return m_model.getValue();
        int i = m_selection.getMinSelectionIndex();
        return i < 0 || i >= m_values.getSize() ? null : m_values.getElementAt(i);
    }

    /** Shows the value as chosen; one not offered leaves the choice as it is. */
    public void setValue(Object value)
    {
        int i = indexOf(value);
        if (i >= 0)
            m_selection.setSelectionInterval(i, i);
    }

    /** The user chooses a value; one not offered is ignored. */
    public void select(Object value)
    {
        int i = indexOf(value);
        if (!isEnabled() || i < 0)
            return;
        if (m_model != null)
            m_model.setValue(value);
        m_selection.setSelectionInterval(i, i);
    }

    private int indexOf(Object value)
    {
        for (int i = 0; i < m_values.getSize(); i++)
            if (m_values.getElementAt(i) == null ? value == null : m_values.getElementAt(i).equals(value))
                return i;
        return -1;
    }

    protected void render(StringBuilder html)
    {
        Object selected = getSelectedElement();
        html.append("<select").append(attributes()).append(">");
        for (int i = 0; i < m_values.getSize(); i++)
        {
            Object v = m_values.getElementAt(i);
            html.append("<option").append(v != null && v.equals(selected) ? " selected" : "").append(">").append(escape(v)).append("</option>");
        }
        html.append("</select>");
    }
}
