/* Stand-in for the administration server's console model: only the members this project calls. */
package com.tibco.pof.administrator.model;

import com.tibco.pof.entity.Entity;

/** A plug-in file added to the domain, described by its manifest. */
public interface AdministratorPlugInFile extends Entity
{
    public String getSpecificationTitle();

    public String getSpecificationVersion();

    public long getImplementationVersionNumber();

    /** Where the plug-in's web resources are served, relative to the server's root. */
    public String getRelativePath();

    public ClassLoader getClassLoader();
}
