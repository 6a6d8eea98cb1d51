/* Stand-in for the administration server's console model: only the members this project calls. */
package com.tibco.pof.administrator.model.build;

import com.tibco.pof.administrator.model.AdministratorModel;
import com.tibco.pof.administrator.model.AdministratorPlugInFile;
import com.tibco.util.plugin.PluginException;

import java.io.File;
import java.io.IOException;

public interface MutableAdministratorModel extends AdministratorModel
{
    public AdministratorPlugInFile addAdministratorPlugInFile(File file) throws IOException, PluginException;

    public void addResourceFactoryPlugIn(String className, AdministratorPlugInFile plugIn);

    public void removeResourceFactoryPlugIn(String className);

    public void addInitializationPlugIn(String className, AdministratorPlugInFile plugIn);

    public MutableConsoleDescriptor getMutableConsoleDescriptorByName(String name);
}
