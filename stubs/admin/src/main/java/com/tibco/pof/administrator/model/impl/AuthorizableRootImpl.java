/* Stand-in for the administration server's console model: only the members this project calls. */
package com.tibco.pof.administrator.model.impl;

import com.tibco.pof.administrator.model.authorization.build.MutableAuthorizableRoot;
import com.tibco.pof.authorization.Authorizable;
import com.tibco.pof.entity.AbstractLogicalEntity;

import java.util.ArrayList;
import java.util.List;

/** The root of what permissions are granted on: the names of the consoles added to it. */
public class AuthorizableRootImpl extends AbstractLogicalEntity implements MutableAuthorizableRoot
{
    private static final long serialVersionUID = 1L;

    private ArrayList m_authorizables = new ArrayList();

    public void addAuthorizable(Authorizable authorizable)
    {
        if (!m_authorizables.contains(authorizable.getAuthorizableName()))
            m_authorizables.add(authorizable.getAuthorizableName());
    }

    public boolean containsAuthorizable(String authorizableName)
    {
        return m_authorizables.contains(authorizableName);
    }

    public List getAuthorizableNames()
    {
        return m_authorizables;
    }

    public String getAuthorizableName()
    {
        return getURI();
    }
}
