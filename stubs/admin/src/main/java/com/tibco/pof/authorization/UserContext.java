/* Stand-in for the administration server's authorization: only the members this project calls. */
package com.tibco.pof.authorization;

import com.tibco.pof.admindomain.impl.DomainSettings;
import com.tibco.pof.util.SystemEnvironment;

/**
 * A user and password, checked against the domain of this process.
 */
public class UserContext implements AuthenticationContext
{
    private final String m_user;
    private final PasswordCredential m_credential;

    public UserContext(String user, PasswordCredential credential)
    {
        m_user = user;
        m_credential = credential;
    }

    public String getUserName()
    {
        return m_user;
    }

    /**
     * True only for the user and password the domain was created with.
     */
    public boolean isAuthenticated()
    {
        String domain = SystemEnvironment.getDomainName();
        if (!DomainSettings.exists(domain) || m_credential == null)
            return false;
        return DomainSettings.load(domain).checkPassword(m_user, m_credential.getPassword());
    }
}
