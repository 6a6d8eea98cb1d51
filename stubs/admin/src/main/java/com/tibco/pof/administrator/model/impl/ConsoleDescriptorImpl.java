/* Stand-in for the administration server's console model: only the members this project calls. */
package com.tibco.pof.administrator.model.impl;

import com.tibco.pof.administrator.model.AdministratorPlugInFile;
import com.tibco.pof.administrator.model.ConsoleDescriptor;
import com.tibco.pof.administrator.model.TabDescriptor;
import com.tibco.pof.administrator.model.build.MutableConsoleDescriptor;
import com.tibco.pof.administrator.model.build.MutableGroupingConsoleDescriptor;
import com.tibco.pof.authorization.Authorizable;
import com.tibco.pof.entity.AbstractLogicalEntity;
import com.tibco.pof.entity.Entity;

import java.util.Iterator;
import java.util.List;

/**
 * A console kept in the domain's store: its runtime class, its plug-in file, the consoles in it
 * (a folder) and the tabs of its detail pane, each a child entity.
 */
public class ConsoleDescriptorImpl extends AbstractLogicalEntity implements MutableGroupingConsoleDescriptor, Authorizable
{
    private static final long serialVersionUID = 1L;

    protected String m_runtimeClassName;
    private int m_mode;
    private String m_plugInFileName;

    void init(String runtimeClassName, int mode, AdministratorPlugInFile plugIn)
    {
        m_runtimeClassName = runtimeClassName;
        m_mode = mode;
        m_plugInFileName = plugIn == null ? null : plugIn.getName();
    }

    public String getConsoleRuntimeClassName()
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

    public Authorizable getAuthorizable()
    {
        return this;
    }

    public String getAuthorizableName()
    {
        return getURI();
    }

    public List getConsoleDescriptors()
    {
        return getChildren(ConsoleDescriptor.class);
    }

    public ConsoleDescriptor getConsoleDescriptorByName(String name)
    {
        return (ConsoleDescriptor)getChildByName(ConsoleDescriptor.class, name);
    }

    public MutableConsoleDescriptor addConsoleDescriptor(String name, String runtimeClassName, int mode, AdministratorPlugInFile plugIn)
    {
        ConsoleDescriptorImpl cd = (ConsoleDescriptorImpl)addChild(ConsoleDescriptorImpl.class, name);
        cd.init(runtimeClassName, mode, plugIn);
        return cd;
    }

    public void removeConsoleDescriptor(String name)
    {
        remove(getConsoleDescriptorByName(name));
    }

    public List getTabDescriptors()
    {
        return getChildren(TabDescriptor.class);
    }

    public TabDescriptor getTabDescriptorByName(String name)
    {
        return (TabDescriptor)getChildByName(TabDescriptor.class, name);
    }

    public TabDescriptor addTabDescriptor(String name, String runtimeClassName, int mode, AdministratorPlugInFile plugIn)
    {
        TabDescriptorImpl td = (TabDescriptorImpl)addChild(TabDescriptorImpl.class, name);
        td.init(runtimeClassName, mode, plugIn);
        return td;
    }

    public void removeTabDescriptor(String name)
    {
        remove(getTabDescriptorByName(name));
    }

    public void remove(TabDescriptor tab)
    {
        remove((Entity)tab);
    }

    private void remove(Entity child)
    {
        if (child == null)
            return;
        ((AbstractLogicalEntity)child).markForDeletion();
        removeChild(child);
    }

    /** The descriptor of this name among the given ones and the consoles in them. */
    static ConsoleDescriptor find(List descriptors, String name)
    {
        for (Iterator i = descriptors.iterator(); i.hasNext();)
        {
            ConsoleDescriptor cd = (ConsoleDescriptor)i.next();
            if (cd.getName().equals(name))
                return cd;
            ConsoleDescriptor found = find(cd.getConsoleDescriptors(), name);
            if (found != null)
                return found;
        }
        return null;
    }
}
