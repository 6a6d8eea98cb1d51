/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.Component;

/** A console's list of entities, shown by its collection viewer. */
public abstract class AbstractEntityCollectionPane extends AbstractContainer
{
    protected AbstractConsole m_console;
    private Component m_collectionViewer;

    public AbstractEntityCollectionPane(Console console)
    {
        m_console = (AbstractConsole)console;
    }

    public AbstractConsole getConsole()
    {
        return m_console;
    }

    public void setCollectionViewer(Component viewer)
    {
        if (m_collectionViewer != null)
            removeComponent(m_collectionViewer);
        m_collectionViewer = viewer;
        add(viewer);
    }

    public Component getCollectionViewer()
    {
        return m_collectionViewer;
    }
}
