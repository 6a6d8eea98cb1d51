/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/** A list of elements of which the user selects one. */
public class ListBox extends Component
{
    private final ListModel m_model;
    private final DefaultListSelectionModel m_selection = new DefaultListSelectionModel();

    public ListBox(ListModel model)
    {
        m_model = model;
        m_selection.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    public ListModel getModel()
    {
        return m_model;
    }

    public ListSelectionModel getSelectionModel()
    {
        return m_selection;
    }

    public int getSelectedIndex()
    {
        return m_selection.getMinSelectionIndex();
    }

    /** Selects the element (the user's click does the same); -1 clears the selection. */
    public void setSelectedIndex(int index)
    {
        if (index < 0)
            m_selection.clearSelection();
        else
            m_selection.setSelectionInterval(index, index);
    }

    protected void render(StringBuilder html)
    {
        html.append("<select size=\"5\"").append(attributes()).append(">");
        for (int i = 0; i < m_model.getSize(); i++)
            html.append("<option").append(i == getSelectedIndex() ? " selected" : "").append(">")
                .append(escape(m_model.getElementAt(i))).append("</option>");
        html.append("</select>");
    }
}
