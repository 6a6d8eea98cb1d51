/* Stand-in for the administration server's console model: only the members this project calls. */
package com.tibco.pof.administrator.model.impl;

import com.tibco.pof.administrator.model.ConsoleDescriptor;
import com.tibco.pof.authorization.Authorizable;
import com.tibco.pof.entity.AbstractLogicalEntity;

public class ConsoleDescriptorImpl extends AbstractLogicalEntity implements ConsoleDescriptor, Authorizable
{
    private static final long serialVersionUID = 1L;

    protected String m_runtimeClassName;

    public String getConsoleRuntimeClassName()
    {
        return m_runtimeClassName;
    }

    public Authorizable getAuthorizable()
    {
        return this;
    }

    public String getAuthorizableName()
    {
        return getURI();
    }
}
