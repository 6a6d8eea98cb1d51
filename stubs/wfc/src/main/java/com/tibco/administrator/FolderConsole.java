/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.pof.administrator.model.ConsoleDescriptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A console holding the consoles of its descriptor's children; a child whose class cannot be
 * loaded is left out.
 */
public class FolderConsole extends AbstractConsole
{
    protected String createName()
    {
        return getConsoleDescriptor().getName();
    }

    protected ConsoleContentPane createConsoleContentPane()
    {
        return null;
    }

    /** The consoles of the descriptor's children, each made and initialised anew. */
    public List getChildren(ConsoleDescriptor descriptor)
    {
        List consoles = new ArrayList();
        for (Iterator i = descriptor.getConsoleDescriptors().iterator(); i.hasNext();)
        {
            ConsoleDescriptor cd = (ConsoleDescriptor)i.next();
            Console c = ConsoleLoader.load(cd, this);
            if (c != null)
                consoles.add(c);
        }
        return consoles;
    }

    public String toString()
    {
        return getName();
    }
}
