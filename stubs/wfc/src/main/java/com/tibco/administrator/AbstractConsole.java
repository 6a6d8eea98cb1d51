/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.pof.administrator.model.ConsoleDescriptor;
import com.tibco.pof.authorization.AuthorizationDomain;

/**
 * A console: its name and content pane come from the subclass; it is read-only for a user not
 * granted Write on its descriptor.
 */
public abstract class AbstractConsole implements Console
{
    private ConsoleDescriptor m_descriptor;
    private Console m_parent;
    private String m_name;
    private ConsoleContentPane m_contentPane;

    public void init(ConsoleDescriptor descriptor, Console parent)
    {
        m_descriptor = descriptor;
        m_parent = parent;
        m_name = createName();
        m_contentPane = null;
    }

    protected abstract String createName();

    protected abstract ConsoleContentPane createConsoleContentPane();

    protected boolean hasHelpButton()
    {
        return false;
    }

    public ConsoleDescriptor getConsoleDescriptor()
    {
        return m_descriptor;
    }

    public Console getParent()
    {
        return m_parent;
    }

    public String getName()
    {
        return m_name;
    }

    public boolean isReadOnly()
    {
        if (AdministratorServlet.isReadOnly() || m_descriptor == null)
            return true;
        return !AuthorizationDomain.instance().isAuthorized(m_descriptor.getAuthorizable(), "Write",
                                                            UserContextManager.getCurrentUserContext(), "Administrator");
    }

    public synchronized ConsoleContentPane getContentPane()
    {
        if (m_contentPane == null)
            m_contentPane = createConsoleContentPane();
        return m_contentPane;
    }

    public void showEntityDetail(EntityAdapter entityAdapter)
    {
        getContentPane().showEntityDetail(entityAdapter);
    }

    public void closeEntityDetail()
    {
        getContentPane().closeEntityDetail();
    }
}
