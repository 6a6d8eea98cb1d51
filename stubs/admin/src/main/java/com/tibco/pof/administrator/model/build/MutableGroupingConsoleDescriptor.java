/* Stand-in for the administration server's console model: only the members this project calls. */
package com.tibco.pof.administrator.model.build;

import com.tibco.pof.administrator.model.AdministratorPlugInFile;

public interface MutableGroupingConsoleDescriptor extends MutableConsoleDescriptor
{
    public MutableConsoleDescriptor addConsoleDescriptor(String name, String runtimeClassName, int mode, AdministratorPlugInFile plugIn);

    public void removeConsoleDescriptor(String name);
}
