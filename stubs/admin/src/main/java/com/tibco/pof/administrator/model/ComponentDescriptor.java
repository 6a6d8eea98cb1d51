/* Stand-in for the administration server's console model: only the members this project calls. */
package com.tibco.pof.administrator.model;

import com.tibco.pof.authorization.Authorizable;
import com.tibco.pof.entity.Entity;

/** A console or tab a plug-in added: the class that runs it and its plug-in file. */
public interface ComponentDescriptor extends Entity, Authorizable
{
    /** Where it shows: a console's tab is shown in a detail pane whose mode shares a bit with it. */
    public int getMode();

    public AdministratorPlugInFile getAdministratorPlugInFile();
}
