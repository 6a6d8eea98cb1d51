/* Stand-in for the administration server's console model: only the members this project calls. */
package com.tibco.pof.administrator.model.helpers;

import com.tibco.pof.admindomain.AdminDomain;
import com.tibco.pof.admindomain.impl.AdminDomainImpl;
import com.tibco.pof.administrator.model.ConsoleDescriptor;
import com.tibco.pof.entity.impl.EntityStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The consoles of a domain, as its plug-ins installed them.
 */
public class ConsoleFactory
{
    /**
     * Every console descriptor of the domain, folders and the consoles in them.
     */
    public static List getAllConsoleDescriptors(AdminDomain domain)
    {
        List result = new ArrayList();
        EntityStore store = AdminDomainImpl.getDomain(domain.getName()).getStore();
        for (Iterator i = store.getReadOnlyView().searchEntities(ConsoleDescriptor.class, ""); i.hasNext();)
            result.add(i.next());
        return result;
    }
}
