/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.pof.administrator.model.AdministratorPlugInFile;
import com.tibco.pof.administrator.model.ConsoleDescriptor;
import com.tibco.pof.administrator.model.TabDescriptor;
import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.Button;
import com.tibco.wfc.Component;
import com.tibco.wfc.TabbedPane;
import com.tibco.wfc.modaldialog.ErrorDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

/**
 * One entity's page: tabs (those the console's tab descriptors add for this pane's mode, and
 * the subclass's) and the Save, Apply, Cancel and Done buttons.
 */
public abstract class AbstractEntityDetailPane extends AbstractContainer
{
    private final EntityAdapter m_entityAdapter;
    private final AbstractConsole m_console;
    private final int m_mode;
    private final TabbedPane m_tabbedPane = new TabbedPane();
    protected Button m_saveButton = new Button("Save");
    protected Button m_applyButton = new Button("Apply");
    protected Button m_cancelButton = new Button("Cancel");
    protected Button m_doneButton = new Button("Done");

    public AbstractEntityDetailPane(EntityAdapter entityAdapter, AbstractConsole console, int mode)
    {
        m_entityAdapter = entityAdapter;
        m_console = console;
        m_mode = mode;
        add(m_tabbedPane);
        add(m_saveButton);
        add(m_applyButton);
        add(m_cancelButton);
        add(m_doneButton);
        m_saveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onSave();
            }
        });
        m_applyButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onApply();
            }
        });
        m_cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onCancel();
            }
        });
        m_doneButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onDone();
            }
        });
        boolean readOnly = console.isReadOnly() || !entityAdapter.isMutable();
        m_saveButton.setVisible(!readOnly);
        m_applyButton.setVisible(!readOnly);
        m_cancelButton.setVisible(!readOnly);
        m_doneButton.setVisible(readOnly);
        init(entityAdapter, console, mode);
        createTabs(console, entityAdapter, readOnly);
    }

    protected abstract void init(EntityAdapter entityAdapter, Console console, int mode);

    public abstract String getEntityType();

    public EntityAdapter getEntityAdapter()
    {
        return m_entityAdapter;
    }

    public AbstractConsole getConsole()
    {
        return m_console;
    }

    public TabbedPane getTabbedPane()
    {
        return m_tabbedPane;
    }

    /** Adds the tabs of the console's tab descriptors whose mode shares a bit with this pane's. */
    protected void createTabs(Console console, EntityAdapter entityAdapter, boolean readOnly)
    {
        ConsoleDescriptor cd = console.getConsoleDescriptor();
        if (cd == null)
            return;
        for (Iterator i = cd.getTabDescriptors().iterator(); i.hasNext();)
        {
            TabDescriptor td = (TabDescriptor)i.next();
            if ((td.getMode() & m_mode) == 0)
                continue;
            try
            {
                AdministratorPlugInFile apf = td.getAdministratorPlugInFile();
                ClassLoader loader = apf != null ? apf.getClassLoader() : Thread.currentThread().getContextClassLoader();
                DetailPaneTab tab = (DetailPaneTab)Class.forName(td.getTabRuntimeClassName(), true, loader).getDeclaredConstructor().newInstance();
                if (!tab.isAvailable(UserContextManager.getCurrentUserContext(), entityAdapter))
                    continue;
                tab.init(entityAdapter, console, readOnly);
                m_tabbedPane.addTab((Component)tab);
            }
            catch (Exception e)
            {
                add(new com.tibco.wfc.MessageBox(e));
            }
        }
    }

    /** Stores the entity and goes back to the list; a failure is shown and the pane stays. */
    protected void onSave()
    {
        try
        {
            m_entityAdapter.store(UserContextManager.getCurrentUserContext());
            m_console.closeEntityDetail();
        }
        catch (EntityAdapter.EntityException e)
        {
            openModalDialog(new ErrorDialog(e));
        }
    }

    protected void onApply()
    {
        try
        {
            m_entityAdapter.apply(UserContextManager.getCurrentUserContext());
        }
        catch (EntityAdapter.EntityException e)
        {
            openModalDialog(new ErrorDialog(e));
        }
    }

    protected void onCancel()
    {
        m_console.closeEntityDetail();
    }

    protected void onDone()
    {
        m_console.closeEntityDetail();
    }
}
