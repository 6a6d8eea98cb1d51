/* Stand-in for the administration server's console model: only the members this project calls. */
package com.tibco.pof.administrator.model.impl;

import com.tibco.pof.administrator.model.AdministratorPlugInFile;
import com.tibco.pof.administrator.model.TabDescriptor;
import com.tibco.pof.entity.AbstractLogicalEntity;

public class TabDescriptorImpl extends AbstractLogicalEntity implements TabDescriptor
{
    private static final long serialVersionUID = 1L;

    private String m_runtimeClassName;
    private int m_mode;
    private String m_plugInFileName;

    void init(String runtimeClassName, int mode, AdministratorPlugInFile plugIn)
    {
        m_runtimeClassName = runtimeClassName;
        m_mode = mode;
        m_plugInFileName = plugIn == null ? null : plugIn.getName();
    }

    public String getTabRuntimeClassName()
    {
        return m_runtimeClassName;
    }

    public int getMode()
    {
        return m_mode;
    }

    public AdministratorPlugInFile getAdministratorPlugInFile()
    {
        return AdministratorModelImpl.findPlugInFile(this, m_plugInFileName);
    }

    public String getAuthorizableName()
    {
        return getURI();
    }
}
