/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.Component;

/**
 * A console's page: its entity list, or the detail pane of one entity.
 */
public abstract class ConsoleContentPane extends AbstractContainer
{
    private final AbstractConsole m_console;
    private Component m_entityListPane;
    private AbstractEntityDetailPane m_detailPane;

    public ConsoleContentPane(AbstractConsole console)
    {
        m_console = console;
        setCaption(console.getName());
    }

    protected abstract Component createEntityListPane();

    protected abstract AbstractEntityDetailPane createEntityDetailPane(EntityAdapter entityAdapter);

    public AbstractConsole getConsole()
    {
        return m_console;
    }

    public void showEntityList()
    {
        removeComponents();
        m_detailPane = null;
        if (m_entityListPane == null)
            m_entityListPane = createEntityListPane();
        add(m_entityListPane);
    }

    public void showEntityDetail(EntityAdapter entityAdapter)
    {
        AbstractEntityDetailPane pane = createEntityDetailPane(entityAdapter);
        if (pane == null)
            return;
        removeComponents();
        m_detailPane = pane;
        add(pane);
    }

    public void closeEntityDetail()
    {
        if (m_detailPane != null)
            m_detailPane.getEntityAdapter().release();
        showEntityList();
    }

    public Component getEntityListPane()
    {
        return m_entityListPane;
    }

    public AbstractEntityDetailPane getEntityDetailPane()
    {
        return m_detailPane;
    }
}
