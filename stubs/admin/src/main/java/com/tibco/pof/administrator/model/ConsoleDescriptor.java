/* Stand-in for the administration server's console model: only the members this project calls. */
package com.tibco.pof.administrator.model;

import com.tibco.pof.authorization.Authorizable;

import java.util.List;

/**
 * A console that plug-ins installed into the domain, kept in the domain's store.
 */
public interface ConsoleDescriptor extends ComponentDescriptor
{
    public String getConsoleRuntimeClassName();

    /** What permissions on this console are granted on. */
    public Authorizable getAuthorizable();

    /** The consoles in this one (a folder), in the order they were added. */
    public List getConsoleDescriptors();

    public ConsoleDescriptor getConsoleDescriptorByName(String name);

    public List getTabDescriptors();

    public TabDescriptor getTabDescriptorByName(String name);
}
