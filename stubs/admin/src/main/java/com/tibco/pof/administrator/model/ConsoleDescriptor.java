/* Stand-in for the administration server's console model: only the members this project calls. */
package com.tibco.pof.administrator.model;

import com.tibco.pof.authorization.Authorizable;
import com.tibco.pof.entity.Entity;

/**
 * A console that plug-ins installed into the domain, kept in the domain's store.
 */
public interface ConsoleDescriptor extends Entity
{
    public String getConsoleRuntimeClassName();

    /** What permissions on this console are granted on. */
    public Authorizable getAuthorizable();
}
