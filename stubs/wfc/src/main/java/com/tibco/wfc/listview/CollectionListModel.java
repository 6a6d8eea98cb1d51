/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.listview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractListModel;

/** A list model over a copy of the given elements. */
public class CollectionListModel extends AbstractListModel
{
    private final List m_elements;

    public CollectionListModel(Collection elements)
    {
        m_elements = new ArrayList(elements);
    }

    public CollectionListModel(Object[] elements)
    {
        m_elements = new ArrayList(Arrays.asList(elements));
    }

    public int getSize()
    {
        return m_elements.size();
    }

    public Object getElementAt(int index)
    {
        return m_elements.get(index);
    }
}
