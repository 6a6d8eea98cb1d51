package com.tibco.hawk.console;

import com.tibco.administrator.AbstractConsole;
import com.tibco.administrator.AbstractEntityDetailPane;
import com.tibco.administrator.Console;
import com.tibco.administrator.EntityAdapter;

/**
 * <code>HawkDomainDetailPane</code> is the detail pane of a Hawk domain, extending <code>AbstractEntityDetailPane</code>
 */
public class HawkDomainDetailPane extends AbstractEntityDetailPane {
    /**
     * Parameterised constructor
     *
     * @param userAdapter
     * @param console
     */
    public HawkDomainDetailPane(EntityAdapter userAdapter, AbstractConsole console) {
        // The view mode is fixed at 1 for every domain detail pane.
        super(userAdapter, console, 1);
    }

    /**
     * Does nothing.
     *
     * @param entity
     * @param console
     * @param viewMode
     */
    protected void init(EntityAdapter entity, Console console, int viewMode)
    {
    }

    /**
     * Returns entity type
     */
    public String getEntityType() {
        // This type string matches the DOMAIN filter key used by AllAlertsConsoleHelper.
        return "Domain";
    }
}
