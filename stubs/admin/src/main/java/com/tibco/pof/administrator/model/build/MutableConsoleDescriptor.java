/* Stand-in for the administration server's console model: only the members this project calls. */
package com.tibco.pof.administrator.model.build;

import com.tibco.pof.administrator.model.AdministratorPlugInFile;
import com.tibco.pof.administrator.model.ConsoleDescriptor;
import com.tibco.pof.administrator.model.TabDescriptor;
import com.tibco.pof.entity.build.MutableEntity;

public interface MutableConsoleDescriptor extends ConsoleDescriptor, MutableEntity
{
    public TabDescriptor addTabDescriptor(String name, String runtimeClassName, int mode, AdministratorPlugInFile plugIn);

    public void removeTabDescriptor(String name);

    public void remove(TabDescriptor tab);
}
