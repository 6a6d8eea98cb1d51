package com.tibco.hawkconsole;

import com.tibco.administrator.AbstractConsole;
import com.tibco.administrator.AbstractEntityDetailPane;
import com.tibco.administrator.ConsoleContentPane;
import com.tibco.administrator.EntityAdapter;
import com.tibco.pof.authorization.AuthenticationContext;
import com.tibco.wfc.Component;

/**
 * A console for viewing alerts for a whole domain.
 */
public class DomainAlertsConsole extends AbstractConsole
{
    private boolean m_allowTearOff;

    /**
     * Creates a new console to represent domain alerts.
     *
     * @param allowTearOff true to allow tear off viewers.
     */
    public DomainAlertsConsole(boolean allowTearOff)
    {
        m_allowTearOff = allowTearOff;
    }

    /**
     * Creates a new console to represent domain alerts.
     */
    public DomainAlertsConsole()
    {
        this(false);
    }

    /**
     * Check if the console/user settings allows AllAlerts to be viewed.
     *
     * @param context the authentication context.
     * @param entity the entity to view.
     *
     * @return true if the console is available.
     */
    public boolean isAvailable(AuthenticationContext context, EntityAdapter entity)
    {
        if (PluginHelper.isAuthorized(this, "Read"))
            return true;
        else
            return false;
    }
    
    
    /**
     * Creates the name for this console.
     *
     * @return The name for this console.
     *
     * @see com.tibco.administrator.AbstractConsole#createName
     */
    protected String createName()
    {
        return PluginLabel.getString("All.Alerts.Console");
    }

    /**
     * Creates the content pane for this console.
     *
     * @return The content pane for this console.
     *
     * @see com.tibco.administrator.ConsoleContentPane
     */
    protected ConsoleContentPane createConsoleContentPane()
    {
        ConsoleContentPane consoleContentPane = new ConsoleContentPane(this)
        {
            protected Component createEntityListPane()
            {
                return new DomainAlertsCollectionPane(DomainAlertsConsole.this, m_allowTearOff);
            }

            protected AbstractEntityDetailPane createEntityDetailPane(EntityAdapter entityAdapter)
            {
                return null;
            }
        };

        consoleContentPane.showEntityList();
        return consoleContentPane;
    }
}
