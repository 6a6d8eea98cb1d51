/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.pof.administrator.model.AdministratorPlugInFile;
import com.tibco.pof.administrator.model.ConsoleDescriptor;

/** Makes the console a descriptor names, from its plug-in file's classes. */
public class ConsoleLoader
{
    public static Console load(ConsoleDescriptor descriptor, Console parent)
    {
        String className = descriptor.getConsoleRuntimeClassName();
        if (className == null)
            return null;
        try
        {
            AdministratorPlugInFile apf = descriptor.getAdministratorPlugInFile();
            ClassLoader loader = apf != null ? apf.getClassLoader() : Thread.currentThread().getContextClassLoader();
            Console console = (Console)Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
            console.init(descriptor, parent);
            return console;
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
